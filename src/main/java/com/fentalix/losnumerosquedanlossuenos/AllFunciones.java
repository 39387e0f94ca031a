/*
 * Serves as a base activity that screens extend to share ad handling, preferences and navigation
 * helpers. onCreate opens the "perfil" preferences that showAds uses to count visits. showAds
 * loads the two banner views and, once the counter reaches its limit or the stored "lsdat" value
 * differs from the date string from modfecha, builds and loads an interstitial. The interstitial
 * is only loaded here; a subclass decides when to show it. When it closes, the listener given to
 * showAds runs. Other helpers open another app, its store page or a web address, and close the
 * shared database handle before leaving a screen.
 */
package com.fentalix.losnumerosquedanlossuenos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AllFunciones extends AppCompatActivity {
    DatosEquipos datosEqp;
    ModFecha modfecha;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    AdView adView;
    AdView adView1;
    int acciones;
    int ads=1;
    Class clasAct;
    /**
     * Database handle shared with subclasses; it stays null unless a subclass opens it, and
     * ClosedbConn skips it while null.
     */
    SQLiteDatabase Conn=null;
    boolean isAdsload=false;
    int opc=0;
    String app;
    InterstitialAd mInterstitialAd;
    boolean adLoaded = false;
    boolean isAdVideo= false;
    /**
     * Set by showAds and called from the interstitial's onAdClosed through OnAdsClose, so it must
     * be assigned before any interstitial can close.
     */
    AllFunciones.CloseListener clistener;

    public interface CloseListener{
        void oncloseads();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datosEqp=new DatosEquipos(this);
        modfecha=new ModFecha();
        // The "perfil" file holds the "accion" visit counter and the "lsdat" value that showAds
        // compares against the current date.
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    String getFecActIng(){
        // Pattern gives a zero-padded year-month-day string in the device's default time zone, so
        // two calls on the same local day return equal strings.
        SimpleDateFormat dtdiahms = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        return dtdiahms.format(c.getTime());
    }

    /**
     * Must run after the subclass calls setContentView with a layout that contains both adView and
     * adView1; otherwise define finds null views and loadAd throws.
     */
    void showAds(AllFunciones.CloseListener listener){
        define();
        clistener = listener;
        Log.e("TRA","   SHOW ADS");
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        adView1.loadAd(adRequest);
        AdRequest adRequest1 = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest1);

        acciones = settings.getInt("accion", 0);
        // A stored "lsdat" that differs from the current date forces the counter to 10, so the
        // first visit of a new day always gets an interstitial.
        if(!settings.getString("lsdat","").equals(modfecha.getFecActIng())){
            acciones=10;
        }
        // Example: "accion" 2 on the same date stores 3 and loads no interstitial; at 4 or more an
        // interstitial is created and loaded, and the counter is left unchanged.
        if(acciones>=4){
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();
        }else {
            editor.putInt("accion", acciones + 1);
        }
        // Runs in both branches; commit writes synchronously, so the next screen's showAds reads
        // the updated counter.
        editor.commit();
    }

    private void define(){
        adView = findViewById(R.id.adView);
        adView1 = findViewById(R.id.adView1);
    }

    /**
     * customURL is used as a package name, both to build the launch intent and to build the store
     * page address when the app is absent.
     */
    void launchApp(String nameApp, final String customURL){
        if(appInstalledOrNot(customURL)){
            Intent intent = getPackageManager().getLaunchIntentForPackage(customURL);
            startActivity(intent);
        }else {
            final AlertDialog.Builder alerta_Aviso = new AlertDialog.Builder(this);
            alerta_Aviso.setTitle("Info")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("Para acceder a "+nameApp+" primero debes instalarla, deseas instalarla ahora?")
                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startOpenWebPage("https://play.google.com/store/apps/details?id="+customURL);
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alerta_Aviso.show();
        }
    }

    /**
     * Any installed package resolves, even one with no activities; only NameNotFoundException
     * gives false.
     */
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

    /**
     * Toggles the "pa" flag in "MyPref" on every call: the first call ever returns true, the next
     * returns false, and so on alternately.
     */
    boolean isPageA(){
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if(preferences.getBoolean("pa", true)){
            editor.putBoolean("pa", false);
            editor.commit();
            return true;
        }else {
            editor.putBoolean("pa", true);
            editor.commit();
            return false;
        }
    }

    void ClosedbConn() {
        if (Conn != null) Conn.close();
    }

    /**
     * Relies on clistener having been set by showAds; the interstitial listener is the only caller
     * shown.
     */
    public void OnAdsClose(){
        clistener.oncloseads();
    }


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
     * Closes the shared database before starting the target, then finishes this screen so it
     * leaves the back stack.
     */
    private void go(Class goClass) {
        ClosedbConn();
        Intent intent = new Intent(this, goClass);
        startActivity(intent);
        finish();
    }

    private void setToast(String msn) {
    }

    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Interstitial Listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // adLoaded is updated only by these callbacks; a failed load clears it.
                adLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adLoaded = false;
            }

            @Override
            public void onAdClosed() {
                // Closing the interstitial hands control back to the screen through the listener
                // that showAds stored.
                OnAdsClose();
            }
        });
        return interstitialAd;
    }

    /**
     * Starts an asynchronous load only; nothing here shows the ad once it arrives.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }
}
