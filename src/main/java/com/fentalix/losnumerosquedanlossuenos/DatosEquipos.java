/*
 * Keeps a device profile in the private "perfil" preferences and reads it back through getters
 * that each supply a default. It also checks the device state: external storage, active network,
 * wifi association, the Bluetooth adapter and its enable request. It shows info dialogs in the
 * app's styled or plain form. The preferences object is opened once in the constructor and shared
 * by every read and by setCerrAlSel. The dlg, infInternet and mBluetoothAdapter fields are
 * overwritten by the calls that set them.
 */
package com.fentalix.losnumerosquedanlossuenos;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

public class DatosEquipos {
    Context cxt;
    /**
     * Replaced by each setSms overload and by getSmsNoIntDisp, so it holds the builder of the most
     * recently shown dialog.
     */
    AlertDialog.Builder dlg;
    private SharedPreferences settings;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by every isInternetHab call to the current active network info, or null when there is
     * none.
     */
    NetworkInfo infInternet;
    /**
     * All preference reads and writes go through the SharedPreferences opened here, so the context
     * passed in must stay usable for the object's lifetime.
     */
    public DatosEquipos(Context cxt) {
        this.cxt = cxt;
        settings = this.cxt.getSharedPreferences("perfil",Context.MODE_PRIVATE);
    }
    /**
     * Port, session and registration number default to null, so callers get null until a value has
     * been stored under these keys.
     */
    public String getPort() {
        return settings.getString("port",null);
    }

    public String getSesion() {
        return settings.getString("sesion",null);
    }
    public String getNumReg() {
        return settings.getString("noregapp",null);
    }
    public String getNomEqp() {
        return settings.getString("nomequ","F000");
    }
    public String getZona() {
        return settings.getString("zon","");
    }

    /**
     * Only the fully mounted state counts, so storage mounted read-only gives false.
     */
    boolean isSDMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else
            return false;
    }
    /**
     * Any active network counts as internet, whatever its connection state, and the info is kept
     * in infInternet.
     */
    protected boolean isInternetHab() {
        infInternet = ((ConnectivityManager) cxt.getSystemService(cxt.CONNECTIVITY_SERVICE)).
                getActiveNetworkInfo();
        if (infInternet != null)
            return true;
        else
            return false;
    }

    // A network id of -1 means the wifi is on but not associated to any network
    boolean checkWifiOnAndConnected() {
        WifiManager wifiMgr = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
        // When wifi is disabled this returns false without reading the connection info.
        if (wifiMgr.isWifiEnabled()) {
            return wifiMgr.getConnectionInfo().getNetworkId() != -1;
        }
        return false;
    }
    
    public String getSoporte() {
        return settings.getString("support","");
    }

    /**
     * Reads the secure ANDROID_ID setting and upper-cases it, so callers always see the same
     * letter case for this device.
     */
    public String getIdEqp() {
        return Settings.Secure.getString(cxt.getContentResolver(),
                Settings.Secure.ANDROID_ID).toUpperCase();
    }

    public boolean getCerrAlSel() {
        return settings.getBoolean("cerrsel", false);
    }
    /**
     * commit() writes synchronously and returns only once the value is stored, so a getCerrAlSel
     * right after sees the new value.
     */
    public void setCerrAlSel(boolean cerrar) {
        Log.e("DEVLOG: ","..... setCerrAlSel " + cerrar);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("cerrsel", cerrar);
        editor.commit();
    }

    //Obtiene Bluetooth
    public BluetoothAdapter getBlueTSupport() {
        // getDefaultAdapter returns null on a device without Bluetooth, so callers must check the
        // result before using it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter;
    }
    public void blueTIsOff() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // NEW_TASK is needed because cxt may not be an Activity, and starting an activity from a
        // non-Activity context requires it.
        enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(enableBtIntent);
    }
    public String getDirImp() {
        return settings.getString("dirimp","bth://00:00:00:00:00:00");
    }
    /**
     * Compares against the same default that getDirImp returns, so an unset address, or one equal
     * to that default, means no printer is selected.
     */
    public boolean isPrintSel() {
        return !getDirImp().equals("bth://00:00:00:00:00:00");
    }

    /**
     * Builds the dialog with create() so the window background can be set, then looks up the OK
     * button after show(), because AlertDialog only builds its buttons when shown.
     */
    public void showMsg(String mensaje) {
        final AlertDialog alertDialog = new android.app.AlertDialog
                .Builder(this.cxt).setTitle(getHtmlTitleColor(
                        cxt.getResources().getString(R.string.app_name)))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(getHtmlText(mensaje))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                this.cxt.getResources().getColor(R.color.color_fondoapp)));
        alertDialog.show();
        TextView textMessage = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        textMessage.setTextColor(Color.GREEN);
    }

    /**
     * The text goes inside the font tag unescaped, so any HTML it contains is also interpreted.
     */
    public Spanned getHtmlTitleColor(String texto) {
        return Html.fromHtml("<font color='#FFFFFF'>" + texto + "</font>");
    }
    public Spanned getHtmlText(String texto) {
        return Html.fromHtml("<font color='#FFFFFF'>" + texto + "</font>");
    }
    /**
     * The empty listener still closes the dialog, because AlertDialog buttons dismiss it after the
     * click.
     */
    public void setSms(String msg) {
        dlg = new AlertDialog.Builder(cxt);
        dlg.setTitle("Info")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
    /**
     * Same as the one-argument form, but with a caller-chosen title.
     */
    public void setSms(String titulo, String msg){
        dlg = new AlertDialog.Builder(cxt);
        dlg.setTitle(titulo)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
    /**
     * Unlike the setSms overloads, this does not keep the builder in dlg.
     */
    void showMsg(String titulo, String msg, int icono) {
        new AlertDialog.Builder(cxt).setTitle(titulo)
                .setIcon(icono)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
    void setSms(String titulo, String msg, int icono) {
        dlg = new AlertDialog.Builder(cxt);
        // setCancelable(false) stops back and outside taps from closing it, so only OK closes it.
        dlg.setTitle(titulo)
                .setCancelable(false)
                .setIcon(icono)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
    /**
     * Shows a fixed message for when there is no internet connection.
     */
    public void getSmsNoIntDisp() {
        dlg = new AlertDialog.Builder(cxt);
        dlg.setTitle("Info")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("No hay conexion a internet disponible.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    public CharSequence getVersion() {
        return cxt.getString(R.string.version);
    }

    /**
     * Returns 1 when no print mode has been stored.
     */
    public int getModPrint() {
        return settings.getInt("modprin",1);
    }
    public String getUrl() {
        // The stored "url" wins, and the built-in address is used only while that key is unset.
        return settings.getString("url", "https://app-host.example/loterias/");
    }

    /**
     * Fixed addresses that, unlike getUrl, are not read from preferences.
     */
    public String getUrlA() { return "https://lotteryplus.net/"; }

    public String getUrlB() {
        return "https://premiosdelaloteria.com/";
    }

    public String getUrlC() {
        return "https://loteriasymas.net/";
    }
}
