/*
 * Looks up the number tied to a dream the user types, in a local SQLite table SUENOS (ID, SUENO,
 * NUMERO) that is filled from a server download. onCreate builds the screen, and CrearDB opens or
 * creates the database, strips accented vowels from the stored names and starts askBuscaSueno when
 * the table is empty. fatauto then feeds every stored name to the autocomplete field. A search
 * runs through CargaSueno; a miss while isSinc is false goes to suenoenc, which reports it to the
 * server and then either resyncs or leads to CuentatuSueno. The shared connection Conn and the
 * field opc are read by many methods, and opc decides what the ad-close callback registered in
 * onStart does.
 */
package com.fentalix.losnumerosquedanlossuenos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AllFunciones implements View.OnClickListener,NavigationView.OnNavigationItemSelectedListener {

    Button btnCompartir,btnLimp;
    ImageView imvCloud;
    TextView tvNumber,tvsms;
    Animation animation,animation2;

    ImageView imvCama;
    /**
     * xSue holds the name of the last dream found, and the empty string means no result. xNum
     * holds its number, or -1.
     */
    String xSue="";
    int xNum=-1;
    Button btnBuscArt,btnMenu,btnVolver,btnCombinar;
    /**
     * isSinc is true only right after askBuscaSueno has reloaded the table. CargaSueno reads it to
     * choose between a plain not-found message and a report to the server. iswriting records that
     * the animated cloud has already been loaded for the current text.
     */
    boolean isSinc,iswriting=false;
    boolean isKeyboardShowing = false;
    LinearLayout lybtnControl,tvlyMain;
    LinearLayout lybusc;
    AutoCompleteTextView edtAutoComplete;
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // With opc at -1, the ad-close callback in onStart finishes the activity instead of
        // opening CuentatuSueno.
        opc=-1;
        // Must run before fatauto below, because fatauto reads Conn.
        CrearDB();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        tvNumber=findViewById(R.id.tvNumber);
        imvCloud=findViewById(R.id.imvCloud);
        tvsms=findViewById(R.id.tvsms);

        imvCama=findViewById(R.id.imvCama);

        Random rnd = new Random();
        // nextInt(7)+1 gives 1 to 7. Values 5, 6 and 7 all fall to the last branch, so the cat
        // image shows in three starts out of seven.
        int x=rnd.nextInt(7)+1;
        if(x==1)
                imvCama.setImageResource(R.drawable.ic_hombre);
        else if(x==2)
                imvCama.setImageResource(R.drawable.ic_mujer);
        else if(x==3)
            imvCama.setImageResource(R.drawable.ic_nino);
        else if(x==4)
            imvCama.setImageResource(R.drawable.ic_nina);
        else
            imvCama.setImageResource(R.drawable.ic_gato);

        animation = AnimationUtils.loadAnimation(this, R.anim.sample_animation);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.animationrt);
        setAnimZZZ();

        edtAutoComplete=findViewById(R.id.edtAutoComplete);

        edtAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The button is disabled here and enabled again at the end of CargaSueno. Clearing
               // isSinc makes a miss on the picked text go to suenoenc.
               btnBuscArt.setEnabled(false);
                isSinc=false;
                btnBuscArt.performClick();

            }
        });

        edtAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // When the field becomes empty, the static idle image comes back. The first
                // character typed after that clears the animation and loads the animated cloud
                // once; iswriting stops later keystrokes from reloading it.
                if (s.toString().length()==0)
                {
                    iswriting=false;
                    imvCloud.setImageResource(R.drawable.ic_zzz);
                }else {
                    if (!iswriting) {
                        iswriting = true;
                        imvCloud.clearAnimation();
                        tvNumber.setText("");
                        Glide.with(MainActivity.this).load(R.raw.ic_cloud_zzz).into(imvCloud);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit marks the data as not freshly synced, so a failed search on edited text
                // sends a report instead of only showing a message.
                isSinc=false;
            }
        });

        lybtnControl=findViewById(R.id.lybtnControl);
        tvlyMain=findViewById(R.id.tvlyMain);
        lybusc=findViewById(R.id.lybusc);
        // Runs on every layout pass and compares the visible window bottom with the root height.
        // Example: root 2000 px and visible bottom 1200 give 800 px, which is more than 300 (15%),
        // so the keyboard counts as open. isKeyboardShowing makes onKeyboardVisibilityChanged fire
        // only when the state changes.
        tvlyMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                tvlyMain.getWindowVisibleDisplayFrame(r);
                int screenHeight = tvlyMain.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom;

                // the keyboard is taken as shown when it covers more than 15% of the screen
                if (keypadHeight > screenHeight * 0.15) {
                    if (!isKeyboardShowing) {
                        isKeyboardShowing = true;
                        onKeyboardVisibilityChanged(true);
                    }
                }
                else {
                    if (isKeyboardShowing) {
                        isKeyboardShowing = false;
                        onKeyboardVisibilityChanged(false);
                    }
                }

            }
        });

        btnMenu = findViewById(R.id.btnMenu);
        btnCompartir = findViewById(R.id.btnCompartir);
        btnBuscArt = findViewById(R.id.btnBuscArt);
        btnLimp = findViewById(R.id.btnLimp);
        btnMenu.setOnClickListener(this);
        btnCompartir.setOnClickListener(this);
        btnBuscArt.setOnClickListener(this);
        btnLimp.setOnClickListener(this);

        btnVolver = findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(this);

        btnCombinar=findViewById(R.id.btnCombinar);
        btnCombinar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the other app when its package is found; otherwise asks whether to open
                // its store page through startOpenWebPage.
                if (appInstalledOrNot("com.fentalix.combinapalesymas")) {
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.fentalix.combinapalesymas");
                    startActivity(LaunchIntent);
                }else{
                    AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                    alerta.setTitle("Info")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage("Para acceder a las demas funciones debes intalar la aplicacion desde Google Play, deseas instalarlo ahora")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startOpenWebPage("https://play.google.com/store/apps/details?id=com.fentalix.combinapalesymas");
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    alerta.show();

                }
            }
        });


        fatauto();
        // Keeps the soft keyboard closed when the screen first appears, even though the
        // autocomplete field may take focus.
        this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Puts the screen back into its idle state: static image, no number, and the animation2
     * animation.
     */
    private void setAnimZZZ(){
        imvCloud.setImageResource(R.drawable.ic_zzz);
        tvNumber.setText("");
        imvCloud.startAnimation(animation2);
    }

    /**
     * Hides the keyboard for whichever view holds focus. With no focused view there is no window
     * token, so nothing is done.
     */
    private void closeKeyboard()
    {
        // this will give us the view
        // which is currently focus
        // in this layout
        View view = this.getCurrentFocus();

        // if nothing is currently
        // focus then this will protect
        // the app from crash
        if (view != null) {

            // now assign the system
            // service to InputMethodManager
            InputMethodManager manager
                    = (InputMethodManager)
                    getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            manager
                    .hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
        }
    }

    /**
     * Loads no URL. It shows a found result: static cloud, the share button and the number padded
     * by isMenor.
     */
    private void CargaUrl(String Suenos,int num) {
        imvCloud.setImageResource(R.drawable.ic_cloud);
        imvCloud.clearAnimation();
        closeKeyboard();
        btnCompartir.setVisibility(View.VISIBLE);
        tvNumber.setText(isMenor(num));
    }

    /**
     * Pads single-digit numbers to two characters, for example 7 becomes "07", while 23 stays
     * "23".
     */
    String isMenor(int x){
        if(x<10){
            return "0"+x;
        }else return x+"";
    }

    /**
     * While the keyboard is open, the button row, the message text and the ad view are hidden to
     * leave room for the field and the result.
     */
    void onKeyboardVisibilityChanged(boolean opened) {
        if(opened){
            lybtnControl.setVisibility(View.GONE);
            tvsms.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }else
        {
            lybtnControl.setVisibility(View.VISIBLE);
            tvsms.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean startOpenWebPage(String url) {
        // fb becomes true only when the first startActivity call succeeds. The result of the https
        // retry is not passed back.
        boolean fb = false;

        if(!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(intent);
            fb = true;
        } catch(Exception ex) {
            // try https if http fails

            if(url.startsWith("http://"))
                startOpenWebPage(url.replace("http://", "https://"));
        }

        return fb;
    }

    @Override
    boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    boolean isPageA(){
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        if(mPrefs.getBoolean("pa",true)){
            editor.putBoolean("pa",false);
            editor.commit();
            return true;
        }else {
            editor.putBoolean("pa",true);
            editor.commit();
            return false;
        }
    }

    private void setLimpiar()
    {
        setAnimZZZ();
        tvNumber.setText("");
        edtAutoComplete.setText("");
        // Clearing xSue makes the share button report that there is nothing to share.
        xSue="";
    }

    /**
     * Returns true only when an ad was loaded and shown. Callers do their own navigation only on
     * false, and leave it to the ad flow otherwise.
     */
    private boolean showInterstitial() {
        if (mInterstitialAd!=null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps every link inside the WebView. When a page finishes loading, it enables the search
     * button again and hides the keyboard.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            btnBuscArt.setEnabled(true);
            hideSoftKeyboard(edtAutoComplete);
            super.onPageFinished(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Opens the file only while Conn is null, so repeated calls reuse the one connection.
     */
    private void OpendbConn() {
        if (Conn == null)
            Conn = SQLiteDatabase.openDatabase(getDatabasePath("suenos.db").getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The table is created only when the database file is missing. The accent cleanup and the
     * empty-table check run on every start, so a table left empty by an earlier failed download
     * triggers another download.
     */
    private void CrearDB() {
        File file = new File(getDatabasePath("suenos.db").getPath());
        if (file.exists()) {
            OpendbConn();
        } else {

            Toast.makeText(getApplication(),"Hola! Bienvenid@\nEspera un momento mientras configuracion la aplicacion " , Toast.LENGTH_SHORT).show();
            // Conn is set here, so the OpendbConn call that follows keeps this connection and does
            // not open the file again.
            Conn = this.openOrCreateDatabase("suenos.db", Context.MODE_PRIVATE, null);
            Conn.execSQL("CREATE TABLE SUENOS (ID INT,SUENO TEXT, NUMERO INT);");
            OpendbConn();
        }
        replacedbchar();
        if(!isSueno()) {
            new askBuscaSueno().execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the identity of the view that was clicked.
        if (v == btnLimp) {
            setLimpiar();
        }else if (v == btnVolver) {
            // If an interstitial shows, its close callback sees opc -1 and finishes. Without an
            // ad, the connection is closed and the screen ends here.
            opc=-1;
            if(!showInterstitial()){
                ClosedbConn();
                finish();
            }
        }else if (v == btnBuscArt)
        {
            // An empty field shows a prompt and clears any earlier result, so sharing is refused
            // afterwards.
            if (edtAutoComplete.getText().toString().equals("") ) {
                datosEqp.showMsg("Digite el nombre de con que soñaste");
                xSue="";
            }
            else
            {
                CargaSueno();
            }
        }else if (v ==btnCompartir)
        {
            if(xSue.equals("")) datosEqp.showMsg("No hay nada para compartir");
            else {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String txt="Los numeros que dan los Sueños\n\n";
                // The number goes through modfecha.isMenor rather than the local isMenor.
                txt += "Soñar \uD83D\uDCA4 con " + xSue + " da el numero " + modfecha.isMenor(xNum);
                txt += "\nBusca los Numeros de tus suenos con\nhttps://play.google.com/store/apps/details?id=com.ask.numerosquedanlossuenos";
                share.putExtra(Intent.EXTRA_TEXT, txt);
                startActivity(Intent.createChooser(share, getString(R.string.compartir)));
            }
        }else if(v ==btnMenu){
            drawer.openDrawer(GravityCompat.START);
        }
    }


    /**
     * Cycles the stored counter "gp" through 1, 2, 3. Its default is 3, so the first call returns
     * 1, then 2, then 3, then 1 again.
     */
    int goPage() {
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        int gp = mPrefs.getInt("gp", 3);
        if (gp == 3) {
            gp = 1;
            editor.putInt("gp", gp);
        } else {
            gp++;
            editor.putInt("gp", gp);
        }
        editor.commit();
        return gp;
    }

    /**
     * Resets the result first, so a miss leaves xSue empty and xNum at -1.
     */
    private void CargaSueno() {
        xSue="";
        xNum=-1;
        Cursor c;
        // The match is exact and case-insensitive, and only the first row is used. Stored names
        // have had á, é, í, ó and ú replaced, so the typed text goes through the same limpiar.
        c = Conn.rawQuery("SELECT SUENO, NUMERO FROM SUENOS WHERE SUENO=?  COLLATE NOCASE", new String[]{limpiar(edtAutoComplete.getText().toString())});
        if (c != null) {
            if (c.moveToFirst()) {
                xSue = c.getString(0);
                xNum = c.getInt(1);
                CargaUrl(xSue,xNum);
            }
        }
        c.deactivate();
        c.close();
        // After a fresh sync, a miss only shows a message. Otherwise the typed text is reported
        // through suenoenc, which may resync.
        if(xSue.equals("")){
            if(isSinc) datosEqp.showMsg("Sueño no encontrado " +edtAutoComplete.getText().toString());
            else suenoenc(edtAutoComplete.getText().toString());
        }

        btnBuscArt.setEnabled(true);
    }

    /**
     * Sends a report about a dream that was not found, with the typed text, the app version, the
     * date and time, and the stored "nomb" name (or "Usuari@"). The server's reply decides what
     * happens next.
     */
    private void suenoenc(final String ix){
        SharedPreferences prefs = this.getSharedPreferences(
                "perfil", Context.MODE_PRIVATE);
        final String url = datosEqp.getUrl() + "setsuenoenc.php?p=" + datosEqp.getIdEqp() + ";" + "SUENO NO ENCONTRADO " + getString(R.string.version) + ": " + ix + ";" + modfecha.getFecActIng() + ";" + modfecha.getHora() + "&c=" + prefs.getString("nomb", "Usuari@");
        // The report is sent off the main thread; the rest runs on it once the server answers.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... unused) {
                Transporte t = new Transporte();
                return t.enviar(modfecha.getStrUrl(url));
            }

            @Override
            protected void onPostExecute(String resp) {
                // A screen left while the report was out has closed its connection.
                if (isFinishing()) return;
                boolean bx=false;
                int numdb;

                // Counts the local rows, so the server's count can be compared with them.
                Cursor c =  Conn.rawQuery("SELECT ID FROM  SUENOS  ", null);
                if (c != null){
                    numdb=c.getCount();
                    c.moveToFirst();
                }
                else numdb=0;
                c.deactivate();
                c.close();

                // the server holds more dreams than the local database: resync
                if( modfecha.getTextIntVal(resp)>numdb) {
                    new askBuscaSueno().execute();
                }else {

                    Cursor lc = null;
                    String xsue="";
                    List<String> likeArgs = new ArrayList<>();
                    // Multi-word input becomes an OR of LIKE clauses. "perro negro" gives "SUENO
                    // LIKE ? OR SUENO LIKE ?" with "%perro" and "%negro", which match names ending
                    // in either word. Words are passed as bound arguments.
                    boolean x1 = ix.trim().indexOf(" ") > -1;
                    String[] x;
                    if (x1){
                        x = ix.trim().split(" ");
                        for (int i = 0; i < x.length; i++) {
                            if(xsue.equals("")) xsue += " SUENO LIKE ? ";
                            else xsue += " OR SUENO LIKE ? ";
                            likeArgs.add("%" + x[i].trim());
                        }
                    }else {
                        xsue += " SUENO LIKE ? ";
                        likeArgs.add("%" + ix.trim());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.select_dialog_singlechoice);
                    lc = Conn.rawQuery("SELECT SUENO, NUMERO FROM SUENOS WHERE    "+ xsue +" COLLATE NOCASE", likeArgs.toArray(new String[0]));
                    if (lc != null) {
                        if (lc.moveToFirst()) {
                            bx=true;
                            while (!lc.isAfterLast()) {
                                String sue = lc.getString(0);
                                adapter.add(sue);
                                lc.moveToNext();
                            }
                        }
                    }
                    lc.deactivate();
                    lc.close();
                    // opc 1 tells the ad-close callback to go to CuentatuSueno. Both branches
                    // below end the same way, with either an ad or NoEnc.
                    opc=1;
                    if(bx==true)
                    {
                        if(!showInterstitial())  NoEnc();
                    }else
                    if(!showInterstitial())  NoEnc();

                }
            }
        }.execute();
    }

    /**
     * Reloads the whole SUENOS table from the server. onPreExecute shows a blocking progress
     * dialog on the main thread, doInBackground makes the request, and onPostExecute rewrites the
     * table on the main thread and dismisses the dialog.
     */
    public class askBuscaSueno extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = null;
        String responseText = "";
        final DlgHandler handler = new DlgHandler();
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(MainActivity.this, getString(R.string.app_name), getString(R.string.cargando), false);
            handler.setDialog(dialog);

        }

        @Override
        protected Void doInBackground(Void... unused) {
            String url = datosEqp.getUrl() +"getsueno.php?p="+modfecha.getFecActIng()+"&i=";
            Transporte t = new Transporte();
            responseText = t.enviar(modfecha.getStrUrl(url));
            return (null);
        }

        @Override
        protected void onProgressUpdate(Void... unused) {
        }

        ServerResponses clsResp;
        @Override
        protected void onPostExecute(Void unused) {
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, MainActivity.this);
                if (clsResp.getResp().equals("OK")) {
                    // An empty where clause deletes every row before the fresh data goes in.
                    Conn.delete("SUENOS", "", null);
                    // records are separated by '|' and their fields by ';', the first record is skipped
                    String[] sue=clsResp.getRespComp().split("\\|");
                    System.setProperty("file.encoding","Latin-1");
                    // Starting at 1 skips the first record. Each row's ID is its position, so
                    // "x|perro;12|gato;5" stores (1, perro, 12) and (2, gato, 5).
                    for (int i = 1; i < sue.length; i++) {
                        String[] ssue=sue[i].split(";");
                        Conn.execSQL("INSERT INTO  SUENOS (ID ,SUENO,NUMERO)" + "VALUES ( " + i + ",?,?  );", new Object[]{ssue[0], ssue[1]});
                    }
                    // Stripping accents after the insert keeps stored names matching the text that
                    // CargaSueno passes through limpiar. fatauto then refreshes the suggestions.
                    replacedbchar();
                    fatauto();
                    // Set before the repeated search, so a miss now shows "not found" instead of
                    // sending another report and starting another reload.
                    isSinc=true;
                        if(!edtAutoComplete.getText().toString().equals("")) {
                            btnBuscArt.performClick();
                        }
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    datosEqp.showMsg(clsResp.getSmsResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }

                AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                alerta.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp))
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new askBuscaSueno().execute();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                alerta.show();

            }

        }
    }

    /**
     * Closes the connection before leaving, and passes the typed text to CuentatuSueno under the
     * key "i".
     */
    private void NoEnc(){
        ClosedbConn();
        Intent f = new Intent(MainActivity.this, CuentatuSueno.class);
        Bundle b = new Bundle();
        b.putString("i", edtAutoComplete.getText().toString());
        f.putExtras(b);
        startActivity(f);
        this.finish();
    }

    /**
     * Closes the connection, opens the given activity and ends this one.
     */
    private void go(Class<?> cls){
        ClosedbConn();
        startActivity(new Intent(this, cls));finish();
    }

    public boolean isSueno()
    {
        boolean x=false;
        // LIMIT 1 is enough here, because only the presence of a row matters.
        Cursor c =  Conn.rawQuery("SELECT ID FROM  SUENOS LIMIT 1  ", null);
        if (c != null){
            if (c.moveToFirst())
                x=true;
        }
        c.deactivate();
        c.close();
        return x;
    }

    protected void hideSoftKeyboard(EditText input) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Replaces only lower-case á, é, í, ó and ú, the same set as limpiar. Upper-case accented
     * letters stay as stored.
     */
    private void replacedbchar() {
        Conn.execSQL("UPDATE SUENOS SET SUENO = REPLACE(SUENO,'á','a') ");
        Conn.execSQL("UPDATE SUENOS SET SUENO = REPLACE(SUENO,'é','e') ");
        Conn.execSQL("UPDATE SUENOS SET SUENO = REPLACE(SUENO,'í','i') ");
        Conn.execSQL("UPDATE SUENOS SET SUENO = REPLACE(SUENO,'ó','o') ");
        Conn.execSQL("UPDATE SUENOS SET SUENO = REPLACE(SUENO,'ú','u') ");

    }

    /**
     * For example "camión" becomes "camion", so the typed text compares equal to a stored name
     * after replacedbchar.
     */
    static String limpiar(String t1) {
        t1=t1.replace("á","a");
        t1=t1.replace("é","e");
        t1=t1.replace("í","i");
        t1=t1.replace("ó","o");
        t1=t1.replace("ú","u");
        return t1;
    }

    /**
     * Loads every stored name into the autocomplete adapter. With an empty table, sue stays null
     * and the previous adapter is left as it was.
     */
    public void fatauto(){
        Cursor lc = null;
        String[] sue = null;

        lc = Conn.rawQuery("SELECT SUENO, NUMERO FROM SUENOS", null);
        if (lc != null) {
            if (lc.moveToFirst()) {
                sue = new String[lc.getCount()];
                int i = 0;
                while (!lc.isAfterLast()) {
                    sue[i] = lc.getString(0);
                    lc.moveToNext();
                    i++;
                }
            }
        }
        lc.deactivate();
        lc.close();

        if (sue != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, sue);
            // Detaching first makes the field drop the old adapter before the new list is
            // attached.
            edtAutoComplete.setAdapter(null);
            edtAutoComplete.setAdapter(adapter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as btnVolver, so the ad and close logic is the same.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnVolver.performClick();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // isAdsload is set before showAds, so later onStart calls do not register the callback
        // again.
        if(!isAdsload) {
            isAdsload=true;
            showAds(new AllFunciones.CloseListener() {
                @Override
                public void oncloseads() {
                    // The callback resets "accion" once acciones reaches 4 and stores today's date
                    // under "lsdat". Then it finishes when opc is -1; any other value, including 1
                    // and -2, leads to NoEnc.
                    if (acciones >= 4) editor.putInt("accion", 0);
                    editor.putString("lsdat", modfecha.getFecActIng());
                    editor.commit();
                    if(opc==-1){
                        finish();
                    }
                    else NoEnc();
                }
            });
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // This check stands apart from the else-if chain below, which compares the same id.
        if (id == R.id.nav_descsue) {
            opc=1;
            if(!showInterstitial())  go(CuentatuSueno.class);
        }

        if (id == R.id.nav_tbi) {
            if (appInstalledOrNot("com.fentalix.numerosinversosdelaloteria")) {
                opc=-2;
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.fentalix.numerosinversosdelaloteria");
                startActivity(LaunchIntent);
            }
            else{
                AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                alerta.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage("Para acceder a las demas funciones debes intalar la aplicacion desde Google Play, deseas instalarlo ahora")
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startOpenWebPage("https://play.google.com/store/apps/details?id=com.fentalix.numerosinversosdelaloteria");
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                alerta.show();

            }
        } else if (id == R.id.nav_mfunc) {
            startOpenWebPage("https://play.google.com/store/apps/developer?id=Ejemplo+Desarrollador");
        }

        else if (id == R.id.nav_compartir) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Comparte");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.textcomp));
            startActivity(Intent.createChooser(share, "Compartir"));
        }
        else if (id == R.id.nav_calificar) {
            startOpenWebPage("https://play.google.com/store/apps/details?id=com.fentalix.combinapalesymas");
        }

        // The drawer is closed for every item. Returning false leaves no item shown as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

}
