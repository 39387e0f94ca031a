/*
 * Converts dates between yyyy-MM-dd and dd/MM/yyyy, and gives the current time, today's date and
 * the date 15 days ahead. It also formats numbers with or without grouping, parses comma-grouped
 * text into numbers, and builds colored HTML spans and a styled info dialog. Each result is also
 * stored in a field, fecEsp, fecIng, hora, entero or decimal. The two date converters return that
 * stored value when their input is empty.
 */
package com.fentalix.losnumerosquedanlossuenos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ModFecha {
    SimpleDateFormat sdfEsp = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat sdfIng = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat stfHora = new SimpleDateFormat("HH:mm:ss");
    /**
     * Groups thousands with the default locale's separator and shows no decimals, rounding
     * half-even, so 1234.5 gives "1,234" where the separator is a comma.
     */
    DecimalFormat dfEnt = new DecimalFormat("#,###,###,###");
    /**
     * Always two decimals, so 0.5 gives "0.50" and 1234567.891 gives "1,234,567.89" where the
     * separator is a comma.
     */
    DecimalFormat dfDec = new DecimalFormat("#,###,###,##0.00");
    /**
     * US symbols make the decimal point "." in any locale, and there is no grouping, so 1234.5
     * gives "1234.50".
     */
    DecimalFormat dfDecSinCom = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private DecimalFormat dfEntSinCom = new DecimalFormat("#####");
    private String fecIng = "";
    private String fecEsp = "";
    private String hora = "";
    private String numEntero;
    private String entero;
    private String decimal;
    Calendar c1 = Calendar.getInstance();
    String getFecEsp(String fecIng) {
        // On null or empty input, this returns the last value this instance produced, which
        // starts as ""; unparseable input gives "". Input is yyyy-MM-dd and output is dd/MM/yyyy.
        if (fecIng != null && !fecIng.equals("")) {
            try {
                fecEsp = sdfEsp.format(sdfIng.parse(fecIng));
            } catch (ParseException e) {
                fecEsp = "";
                e.printStackTrace();
            }
        }
        return fecEsp;
    }
    /**
     * The mirror of getFecEsp: dd/MM/yyyy in, yyyy-MM-dd out. Null or empty input returns the
     * previous fecIng, and a parse failure gives "". The parse is lenient, so day 32 rolls into
     * the next month.
     */
    String getFecIng(String fecEsp) {
        if (fecEsp != null && !fecEsp.equals("")) {
            try {
                fecIng = sdfIng.format(sdfEsp.parse(fecEsp));
            } catch (ParseException e) {
                fecIng = "";
                e.printStackTrace();
            }
        }
        return fecIng;
    }

    String getHora() {
        // Each method that reads c1 first sets it to the current moment.
        c1 = Calendar.getInstance();
        hora = stfHora.format(c1.getTime());
        return hora;
    }

    // Fecha Actual
    String getFecActEsp() {
        c1 = Calendar.getInstance();
        fecEsp = sdfEsp.format(c1.getTime());
        return fecEsp;
    }

    String getFecActIng() {
        c1 = Calendar.getInstance();
        fecIng = sdfIng.format(c1.getTime());
        return fecIng;
    }

    // Fecha Actual + 15 dias
    String getFec15Ing() {
        // c1 starts from the current moment, so each call gives today plus 15 days.
        c1 = Calendar.getInstance();
        // Calendar.add carries over month and year ends.
        c1.add(Calendar.DATE ,15);
        fecIng = sdfIng.format(c1.getTime());
        return fecIng;
    }

    String getFec15Esp() {
        c1 = Calendar.getInstance();
        c1.add(Calendar.DATE,15);
        fecEsp = sdfEsp.format(c1.getTime());
        return fecEsp;
    }

    /**
     * The float argument carries about seven significant digits, so 16777217 formats as
     * "16,777,216".
     */
    String getNumEnt(float num) {
        entero = dfEnt.format(num);
        return entero;
    }

    String getNumDec(double num) {
        decimal = dfDec.format(num);
        return decimal;
    }

    String getNumDecSinCom(double num) {
        decimal = dfDecSinCom.format(num);
        // A "0.00" pattern with US symbols puts no commas in, so the replace leaves the text as it
        // is.
        decimal = decimal.replace(",","");
        return decimal;
    }

    /**
     * Removes commas and parses, so "1,234" gives 1234 and "" gives 0. Null input throws
     * NullPointerException, and non-digits throw NumberFormatException.
     */
    int getNumEntSinCom(String num){
        int res = 0;
        if (!(num.equals(""))) {
            res = Integer.parseInt(num.replace(",",""));
        }
        return res;
    }
    /**
     * "1,234.5" gives 1234.5, and the float is boxed to Float on return.
     */
    Float getTextFloatVal(String value){
        float val = 0;
        if (!(value.equals(""))){
            val = Float.parseFloat(value.replace(",", ""));
        }
        return val;
    }

    /**
     * Same rule as getNumEntSinCom, so text with a decimal point such as "12.5" throws
     * NumberFormatException.
     */
    int getTextIntVal(String value) {
        int val = 0;
        if (!(value.equals(""))){
            val = Integer.parseInt(value.replace(",",""));
        }
        return val;
    }

    /**
     * Same as DatosEquipos.showMsg, but titled "Info" and with amber message text. The OK button
     * is colored after show(), since it does not exist before.
     */
    void ShowMsg(String mensaje, Context context) {
        AlertDialog alertDialog = new android.app.AlertDialog
                .Builder(context).setTitle(getHtmlTitleColor("Info"))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(getHtmlText(mensaje))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                context.getResources().getColor(R.color.color_fondoapp)));
        alertDialog.show();
        TextView textMessage = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        textMessage.setTextColor(Color.GREEN);
    }
    public String getStrUrl(String value){
        // Only spaces are encoded and CR/LF removed, so "a b\n" gives "a%20b", and other reserved
        // characters pass through.
        return value.replace(" ","%20").replaceAll("[\n\r]","");
    }
    public Spanned getHtmlTitleColor(String texto){
        return  Html.fromHtml("<font color='#" + "FFFFFF" + "'>" + texto + "</font>");
    }
    public Spanned getHtmlPosColor(String texto){
        return  Html.fromHtml("<font color='#" + "FFFFFF" + "'>" + texto + "</font>");
    }
    public Spanned getHtmlNegColor(String texto){
        return  Html.fromHtml("<font color='#" + "FFFFFF" + "'>" + texto + "</font>");
    }
    public Spanned getHtmItemColor(String[] texto){
        // Joins the items with ", ", so {"1","2"} gives "1, 2" in orange.
        return  Html.fromHtml("<font color='#" + "FF9800" + "'>" + TextUtils.join(", ", texto) + "</font>");
    }

    public Spanned getHtmlText(String texto){
        return  Html.fromHtml("<font color='#" + "FFC300" + "'>" + texto + "</font>");
    }

    public void Log(String mensa, Context context) {
    }

    /**
     * Pads values below 10 with a leading zero, so 7 gives "07" and 12 gives "12".
     */
    public String isMenor(int value){
        if (value < 10) {
            return "0" + value;
        } else {
            return value + "";
        }
    }

    public Spanned getHtml(String htm) {
        return  Html.fromHtml(htm);
    }
}
