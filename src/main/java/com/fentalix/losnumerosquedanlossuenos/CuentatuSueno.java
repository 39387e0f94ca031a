/*
 * Lets the user type a description of a dream and shows the numbers linked to the words in it. The
 * text is split into words, and only words longer than two characters are kept. Each kept word is
 * looked up in the SUENOS table of the local suenos.db, and each distinct match appears once in a
 * list dialog. The Back button and the back key show the inherited interstitial if it has loaded,
 * or return straight to MainActivity; closing that interstitial also returns there through the
 * listener passed to showAds in onStart. A layout listener guesses when the soft keyboard is open
 * and hides the controls and banner while it is.
 */
package com.fentalix.losnumerosquedanlossuenos;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class CuentatuSueno extends AllFunciones {
    /**
     * These fields hide the same-named ones in AllFunciones. Inherited methods such as showAds,
     * and the interstitial listener that sets adLoaded, still use the superclass copies assigned
     * in super.onCreate, not these.
     */
    DatosEquipos datosEqp;
    ModFecha modfecha;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Class goClass;
    Button btnEnviar, btnLimp,btnVolver;
    LinearLayout lybtnControl;
    EditText edtMensaje;
    int ads,serverResponseCode=0;
    TextView tvname;
    boolean adLoaded = false;
    boolean isAdVideo = false;
    /**
     * Last known keyboard state, so onKeyboardVisibilityChanged fires only when the state actually
     * changes, not on every layout pass.
     */
    boolean isKeyboardShowing = false;
    LinearLayout lyContent;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuentatu_sueno);
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        ads = settings.getInt("ads",1);
        datosEqp=new DatosEquipos(this);
        modfecha=new ModFecha();
        // Must run before any search, since the click handler queries Conn with no null check.
        OpendbConn();

        tvname = findViewById(R.id.tvname);
        lybtnControl = findViewById(R.id.lybtnControl);
        lyContent = findViewById(R.id.lyContent);
        edtMensaje = findViewById(R.id.edtMensaje);
        btnEnviar = findViewById(R.id.btnEnviar);
        btnLimp = findViewById(R.id.btnLimp);
        btnVolver = findViewById(R.id.btnVolver);

        btnEnviar.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {

                                             // Only an exactly empty field is rejected here; text
                                             // made only of spaces or short words goes on to the
                                             // search and ends in the "not found" dialog.
                                             if (edtMensaje.getText().toString().equals("")) {
                                                 final androidx.appcompat.app.AlertDialog.Builder alerta_Aviso = new androidx.appcompat.app.AlertDialog.Builder(CuentatuSueno.this);
                                                 alerta_Aviso.setTitle(modfecha.getHtmlTitleColor("Numeros que dan tu Sueño"))
                                                         .setIcon(android.R.drawable.ic_dialog_info)
                                                         .setMessage(modfecha.getHtmlText("Escriba lo que paso en el sueño"))
                                                         .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                                                             @Override
                                                             public void onClick(DialogInterface dialog, int which) {
                                                                 dialog.cancel();
                                                             }
                                                         });
                                                 AlertDialog alertDialog = alerta_Aviso.create();
                                                 alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_fondoapp)));
                                                 alertDialog.show();
                                                 alertDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
                                             }else {

                                             String palabras = edtMensaje.getText().toString();
                                             modfecha.Log("palabras: " + palabras, CuentatuSueno.this);

                                             // Commas become spaces, so "perro,gato" splits into
                                             // two words. Once this line has run no comma is left,
                                             // so the later comma replacements leave the text
                                             // unchanged.
                                             palabras = palabras.replace(",", " ");
                                             palabras = palabras.replace(",", "");
                                             palabras = palabras.replace(";", "");
                                             palabras = palabras.replace(",", "");
                                             // A single left-to-right pass, so three spaces shrink
                                             // to two and split still yields empty tokens; the
                                             // length filter below drops them.
                                             palabras = palabras.replace("  ", " ");
                                             palabras = palabras.replace(",", "     ");
                                             palabras = palabras.replace(",", "    ");
                                             palabras = palabras.replace(",", "   ");
                                             palabras = palabras.replace(",", "  ");

                                             String[] arrPal = palabras.split(" ");

                                             modfecha.Log("palabras LIMP : " + palabras, CuentatuSueno.this);
                                             String palValidas = "";
                                             // Keeps tokens longer than two characters, joined
                                             // with a trailing comma. Example: "El perro gato y
                                             // casa" yields "perro,gato,casa,". Short words such
                                             // as "El" and "y" are skipped.
                                             for (int i = 0; i < arrPal.length; i++) {
                                                 if (arrPal[i].length() > 2)
                                                     palValidas = palValidas + arrPal[i] + ",";
                                             }
                                             modfecha.Log("palValidas: " + palValidas, CuentatuSueno.this);

                                             Cursor miCursor;
                                             // String.split drops trailing empty strings, so
                                             // "perro,gato,casa," gives three words. If no word
                                             // was kept, the result is one empty element and the
                                             // loop runs once with it.
                                             String[] arreglo = palValidas.split(",");
                                             final String[] from = {"p1", "p2"};
                                             final int[] to = {R.id.tvs, R.id.tvn};
                                             final ArrayList<HashMap<String, String>> row = new ArrayList<HashMap<String, String>>();
                                             HashMap<String, String> map;
                                             String desc = ",";
                                             String salida = "";
                                             for (int l = 0; l < arreglo.length; l++) {
                                                 modfecha.Log("SQL: " + "SELECT SUENO, NUMERO FROM SUENOS WHERE SUENO='" + arreglo[l] + "' ", CuentatuSueno.this);
                                                 // The word is bound as a parameter. NOCASE in SQLite
                                                 // folds only ASCII letters, so "Perro" matches
                                                 // "perro"; limpiar strips the accents that stored
                                                 // names lost.
                                                 miCursor = Conn.rawQuery("SELECT SUENO, NUMERO FROM SUENOS WHERE  SUENO  = ?  COLLATE NOCASE ", new String[]{MainActivity.limpiar(arreglo[l])});
                                                 if (miCursor != null) {
                                                     // Only the first matching row per word is used, even
                                                     // if the table holds several rows for that word.
                                                     if (miCursor.moveToFirst()) {
                                                         // desc starts as "," and grows as ",perro,gato,";
                                                         // testing for ",name," means a word typed twice, or
                                                         // two words matching the same entry, adds one row,
                                                         // and one name cannot match inside another.
                                                         if (desc.indexOf("," + miCursor.getString(0) + ",") < 0) {
                                                             // Any non-empty value marks that at least one row
                                                             // was added; it decides between the "not found"
                                                             // dialog and the list.
                                                             salida = "1";
                                                             map = new HashMap<String, String>();
                                                             map.put("p1", "" + miCursor.getString(0));
                                                             map.put("p2", modfecha.isMenor(miCursor.getInt(1)));
                                                             row.add(map);
                                                             desc += miCursor.getString(0) + ",";
                                                         }
                                                     }
                                                 }
                                                 miCursor.deactivate();
                                                 miCursor.close();
                                             }
                                             modfecha.Log("Salida: " + salida, CuentatuSueno.this);
                                             if (salida.equals("")) {
                                                 final androidx.appcompat.app.AlertDialog.Builder alerta_Aviso = new androidx.appcompat.app.AlertDialog.Builder(CuentatuSueno.this);
                                                 alerta_Aviso.setTitle(modfecha.getHtmlTitleColor("Numeros que dan tu Sueño"))
                                                         .setIcon(android.R.drawable.ic_dialog_info)
                                                         .setMessage(modfecha.getHtmlText("Lo sentimos no encontramos numeros relacionados con tu sueño"))
                                                         .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                                                             @Override
                                                             public void onClick(DialogInterface dialog, int which) {
                                                                 dialog.cancel();
                                                             }
                                                         });
                                                 AlertDialog alertDialog = alerta_Aviso.create();
                                                 alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_fondoapp)));
                                                 alertDialog.show();
                                                 alertDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
                                             } else {

                                                 // Not cancelable, so only the dialog's button or a
                                                 // tap on a list item closes it.
                                                 final Dialog dialog = new Dialog(CuentatuSueno.this);
                                                 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                 dialog.setCancelable(false);
                                                 dialog.setContentView(R.layout.dialog_listview);
                                                 Button btndialog = dialog.findViewById(R.id.btndialog);
                                                 btndialog.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         dialog.dismiss();
                                                     }
                                                 });

                                                 ListView list = dialog.findViewById(R.id.listview);
                                                 // SimpleAdapter maps key "p1" (the stored dream
                                                 // word) to tvs and "p2" (the value from
                                                 // modfecha.isMenor) to tvn in each list_item row.
                                                 ListAdapter adapter = new SimpleAdapter(CuentatuSueno.this, row, R.layout.list_item, from, to);
                                                 list.setAdapter(adapter);
                                                 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                     @Override
                                                     public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                                                        dialog.dismiss();
                                                     }
                                                 });
                                                 dialog.show();

                                             }
                                         }
                                     }
                                 }
        );

        btnVolver.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // When the interstitial shows, navigation waits for
                                             // it to close; the listener set in onStart then calls
                                             // go.
                                             if(!showInterstitial()){
                                                 go();
                                             }
                                         }
                                     }
        );

        btnLimp.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           edtMensaje.setText("");
                                       }
                                   }
        );

        lyContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                lyContent.getWindowVisibleDisplayFrame(r);
                int screenheight = lyContent.getRootView().getHeight();
                // The keyboard counts as open when the gap below the visible frame exceeds 15% of
                // the root height. Example: root 2000 px, visible bottom 1200 gives 800 > 300, so
                // the keyboard is open; bottom 1950 gives 50, so it is closed.
                if(screenheight - r.bottom > screenheight * 0.15){
                    if(!isKeyboardShowing){
                        isKeyboardShowing = true;
                        onKeyboardVisibilityChanged(true);
                    }
                }else{
                    if(isKeyboardShowing){
                        isKeyboardShowing = false;
                        onKeyboardVisibilityChanged(false);
                    }
                }
            }
        });

        // When started with extras, the text stored under "i" is placed in the field and the
        // search runs right away, as if Enviar had been tapped.
        Bundle i = getIntent().getExtras();
        if(i != null) {
            edtMensaje.setText(i.getString("i"));
            btnEnviar.performClick();
        }
    }

    private boolean showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Closes the database before leaving and finishes this screen, so Back from MainActivity does
     * not return here.
     */
    private void go() {
        ClosedbConn();
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Upper-cases only the first character, e.g. "perro" becomes "Perro"; null and "" are returned
     * unchanged.
     */
    public static String capitalize(final String line) {
        return line == null || line.isEmpty() ? line : line.substring(0, 1).toUpperCase() + line.substring(1);
    }

    /**
     * Opens the database only once per instance; CREATE_IF_NECESSARY creates an empty file if
     * suenos.db is absent from the app's database directory.
     */
    private void OpendbConn() {
        if(Conn==null) {
            Conn=SQLiteDatabase.openDatabase(getDatabasePath("suenos.db").getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
        }
    }

    /**
     * Stores the target that nextActivity launches, so it must be called first or setClass
     * receives null.
     */
    private void ProximaActivity(Class clase){
        goClass = clase;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible; the flag limits showAds, and its
        // counter update, to once per instance.
        if (!isAdsload) {
            isAdsload = true;
            showAds(new CloseListener() {
                @Override
                public void oncloseads() {
                    // Closing the interstitial always leaves this screen for MainActivity.
                    go();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cuentatu_sueno, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * adView is assigned only by the inherited define call inside showAds, which onStart makes, so
     * this expects onStart to have run first.
     */
    void onKeyboardVisibilityChanged(boolean show) {
        if(show){
            lybtnControl.setVisibility(View.GONE);
            tvname.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }else{
            adView.setVisibility(View.VISIBLE);
            lybtnControl.setVisibility(View.VISIBLE);
            tvname.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean startOpenWebPage(String toWebAddress) {
        if(!toWebAddress.startsWith("http://") && !toWebAddress.startsWith("https://"))
            toWebAddress = "http://"+toWebAddress;
        Uri webpage = Uri.parse(toWebAddress);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {}
        if(toWebAddress.startsWith("http://"))
            return startOpenWebPage(toWebAddress.replace("http://","https://"));
        return false;
    }

    /**
     * Like go, but the target comes from goClass instead of being fixed to MainActivity.
     */
    private void nextActivity() {
        ClosedbConn();
        Intent intent = new Intent();
        intent.setClass(this, goClass);
        startActivity(intent);
        finish();
    }

    @Override
    boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through the Back button, so it follows the same
        // interstitial-or-return path instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
