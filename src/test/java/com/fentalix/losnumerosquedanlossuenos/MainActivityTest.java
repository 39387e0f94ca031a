/*
 * Drives the main screen in Robolectric against a local dream server that ConServidor starts for
 * each test. The tests cover the first download into the SUENOS table, the no-answer and error
 * paths, searches and reports of unknown dreams, sharing, clearing, the navigation drawer and its
 * links, the companion apps, back handling, ad timing kept in the perfil preferences, and the
 * keyboard layout. Most tests build the screen through iniciar, which waits for its tasks. They
 * then act on views and read the results from the latest dialog, from started intents, or from SQL
 * counts through contar. agregar appends only to this test's temporary data file.
 */
package com.fentalix.losnumerosquedanlossuenos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

public class MainActivityTest extends ConServidor {

    @Test
    public void primerInicioDescargaLaListaYUnoLuegoNo() throws Exception {
        // suenosEnServidor counts every line of the file, while the server drops blank lines, so
        // the equality needs a data file without blank lines.
        int suenos = suenosEnServidor();
        MainActivity main = iniciar();
        assertEquals(suenos, contar(main, "SELECT COUNT(*) FROM SUENOS"));
        // The pajaro row is stored with the number 3, while the screen shows "03". No stored name
        // contains an accented vowel, so names are kept without accents.
        assertEquals(1, contar(main, "SELECT COUNT(*) FROM SUENOS WHERE SUENO = 'pajaro' AND NUMERO = 3"));
        assertEquals(0, contar(main, "SELECT COUNT(*) FROM SUENOS WHERE SUENO GLOB '*[áéíóú]*'"));
        assertEquals(suenos, main.edtAutoComplete.getAdapter().getCount());

        // A second launch finds the list already stored and downloads nothing, so the dream added
        // on the server is not in the count.
        agregar("unicornio;77");
        MainActivity otra = iniciar();
        assertEquals(suenos, contar(otra, "SELECT COUNT(*) FROM SUENOS"));
    }

    @Test
    public void sinRespuestaPreguntaYSiDescargaDeNuevo() throws Exception {
        // With the server stopped, the first download gets no answer and the noresp dialog asks
        // whether to try again. A new server on the same file, whose new port is stored as url
        // before pulsarSi, lets the retry fill the table.
        server.stop();
        MainActivity main = iniciar();
        assertEquals(main.getString(R.string.noresp), mensaje());

        server = new servidor.SuenoServer(data, 0);
        apuntarA(server.getUrl());
        pulsarSi();
        assertEquals(suenosEnServidor(), contar(main, "SELECT COUNT(*) FROM SUENOS"));
    }

    @Test
    public void respuestaDeErrorMuestraElMensajeDelServidor() throws Exception {
        // This bare server answers every path with an ERROR record. The screen shows the text
        // after the first "|" and stores no dream.
        HttpServer error = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        error.createContext("/", exchange -> {
            byte[] body = "ERROR|Servidor en mantenimiento".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        error.start();
        try {
            apuntarA("http://127.0.0.1:" + error.getAddress().getPort() + "/");
            MainActivity main = iniciar();
            assertEquals("Servidor en mantenimiento", mensaje());
            assertEquals(0, contar(main, "SELECT COUNT(*) FROM SUENOS"));
        } finally {
            error.stop(0);
        }
    }

    @Test
    public void buscaUnSuenoEscritoOElegido() throws Exception {
        MainActivity main = iniciar();
        // Searches ignore case and accents: "PERRO" gives 12 and "pájaro" gives 03, shown two
        // digits wide.
        buscar(main, "PERRO");
        assertEquals("12", main.tvNumber.getText().toString());
        buscar(main, "pájaro");
        assertEquals("03", main.tvNumber.getText().toString());
        assertEquals(R.drawable.ic_cloud, shadowOf(main.imvCloud.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.btnCompartir.getVisibility());

        main.edtAutoComplete.setText("gato");
        // Calls the suggestion listener directly, with null views and position 0; the expected 07
        // is gato's number, the text set just before.
        main.edtAutoComplete.getOnItemClickListener().onItemClick(null, null, 0, 0);
        esperar();
        assertEquals("07", main.tvNumber.getText().toString());

        buscar(main, "");
        // An empty search shows a prompt instead of a number.
        assertEquals("Digite el nombre de con que soñaste", mensaje());
    }

    @Test
    public void unSuenoNuevoEnElServidorSeDescargaYSeMuestra() throws Exception {
        MainActivity main = iniciar();
        agregar("unicornio;77");
        // A dream added on the server after launch is still expected to be found by a search.
        buscar(main, "unicornio");
        assertEquals("77", main.tvNumber.getText().toString());

        agregar("dragon;88");
        // A single unknown word shows a not-found message and opens no other screen; by now this
        // test expects two requests to setsuenoenc.php.
        buscar(main, "sirena");
        assertEquals("Sueño no encontrado sirena", mensaje());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(2, server.getReports().size());
    }

    @Test
    public void unSuenoQueNadieTieneSeReportaYAbreCuentatuSueno() throws Exception {
        MainActivity main = iniciar();
        main.edtAutoComplete.setText("sirena y perro");
        main.btnBuscArt.performClick();
        // The report goes out off the main thread, so nothing has moved on when the click returns.
        assertNull(shadowOf(main).getNextStartedActivity());
        esperar();

        Map<String, String> reporte = server.getReports().get(0);
        // The report's p value begins with the device id in upper case, a fixed tag and the typed
        // text, joined by ";"; the rest of it is not checked.
        assertTrue(reporte.get("p").startsWith("A1B2C3D4E5F60718;SUENO NO ENCONTRADO 1.0: sirena y perro;"));
        Intent siguiente = shadowOf(main).getNextStartedActivity();
        assertEquals(CuentatuSueno.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("sirena y perro", siguiente.getStringExtra("i"));
        assertTrue(main.isFinishing());

        // Leaving while the report is out drops its answer.
        MainActivity otra = iniciar();
        otra.edtAutoComplete.setText("sirena");
        otra.btnBuscArt.performClick();
        // Back is pressed before esperar, so the report's answer arrives after the screen is left
        // and no CuentatuSueno is started.
        otra.btnVolver.performClick();
        esperar();
        assertNull(shadowOf(otra).getNextStartedActivity());
    }

    @Test
    public void compartirElResultado() throws Exception {
        MainActivity main = iniciar();
        main.btnCompartir.performClick();
        // With no search made yet, sharing shows a message instead of a chooser.
        assertEquals("No hay nada para compartir", mensaje());

        buscar(main, "gato");
        main.btnCompartir.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT, and its text names the dream and
        // its two-digit number.
        String texto = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.contains("con gato da el numero 07"));
    }

    @Test
    public void limpiarVaciaYVuelveADormir() throws Exception {
        MainActivity main = iniciar();
        buscar(main, "perro");
        main.btnLimp.performClick();
        assertEquals("", main.edtAutoComplete.getText().toString());
        assertEquals("", main.tvNumber.getText().toString());
        assertEquals(R.drawable.ic_zzz, shadowOf(main.imvCloud.getDrawable()).getCreatedFromResId());
        // Clearing empties the field and the number, and brings back the sleeping icon with
        // animation2.
        assertEquals(main.animation2, main.imvCloud.getAnimation());
    }

    @Test
    public void elMenuSeAbreYSusOpcionesLlevanASuDestino() throws Exception {
        MainActivity main = iniciar();
        main.btnMenu.performClick();
        dejarAbrir(main);
        assertTrue(main.drawer.isDrawerOpen(GravityCompat.START));
        main.drawer.closeDrawer(GravityCompat.START, false);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is its ImageButton child, so clicking each such child
        // opens the drawer a second way.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        dejarAbrir(main);
        assertTrue(main.drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = main.findViewById(R.id.nav_view);
        // getNextStartedActivity removes the intent it returns, so each menu item is checked right
        // after it is chosen.
        nav.getMenu().performIdentifierAction(R.id.nav_mfunc, 0);
        assertEquals("https://play.google.com/store/apps/developer?id=Ejemplo+Desarrollador",
                shadowOf(main).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_calificar, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        nav.getMenu().performIdentifierAction(R.id.nav_compartir, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.textcomp),
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        nav.getMenu().performIdentifierAction(R.id.nav_descsue, 0);
        assertEquals(CuentatuSueno.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Lets the drawer's slide run to its end: it moves as the screen is drawn. */
    private static void dejarAbrir(MainActivity main) {
        // idleFor moves the looper clock one second. The decor view is then drawn into a bitmap of
        // its own size, and the last idle runs whatever that drawing posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View raiz = main.getWindow().getDecorView();
        raiz.draw(new Canvas(Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lasAppsCompanerasSeAbrenOSeOfrecenParaInstalar() throws Exception {
        MainActivity main = iniciar();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // While the companion app is not installed, a dialog offers to install it, and SI opens
        // its store page; after instalar, the same actions start that package directly.
        nav.getMenu().performIdentifierAction(R.id.nav_tbi, 0);
        pulsarSi();
        assertEquals("https://play.google.com/store/apps/details?id=com.fentalix.numerosinversosdelaloteria",
                shadowOf(main).getNextStartedActivity().getDataString());
        main.btnCombinar.performClick();
        pulsarSi();
        assertEquals("https://play.google.com/store/apps/details?id=com.fentalix.combinapalesymas",
                shadowOf(main).getNextStartedActivity().getDataString());

        instalar("com.fentalix.numerosinversosdelaloteria");
        instalar("com.fentalix.combinapalesymas");
        nav.getMenu().performIdentifierAction(R.id.nav_tbi, 0);
        assertEquals("com.fentalix.numerosinversosdelaloteria", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        main.btnCombinar.performClick();
        assertEquals("com.fentalix.combinapalesymas", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    private static void instalar(String paquete) throws Exception {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Registers an activity named after the package plus ".Main" with a MAIN/LAUNCHER filter,
        // which is what a launch-intent lookup for the package resolves.
        ComponentName actividad = new ComponentName(paquete, paquete + ".Main");
        pm.addActivityIfNotPresent(actividad);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_MAIN);
        filtro.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(actividad, filtro);
    }

    @Test
    public void volverOAtrasCierraLaPantalla() throws Exception {
        MainActivity main = iniciar();
        // Both the back button and the hardware back key finish the screen.
        main.btnVolver.performClick();
        assertTrue(main.isFinishing());

        MainActivity otra = iniciar();
        otra.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(otra.isFinishing());
    }

    @Test
    public void elAnuncioSePideElPrimerDiaYDesdeLaCuartaAccion() throws Exception {
        // "lsdat" holds the last day as yyyy-MM-dd and "accion" holds a count. A first launch with
        // neither set loads all three ads. With today's date and a count of 2, the launch stores 3
        // and creates no interstitial, while a stored count of 4 gets one.
        String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        MainActivity main = iniciar();
        assertNotNull(main.adView);
        assertNotNull(main.adView1);
        assertNotNull(main.mInterstitialAd);

        perfil().edit().putString("lsdat", hoy).putInt("accion", 2).commit();
        MainActivity tercera = iniciar();
        assertNull(tercera.mInterstitialAd);
        assertEquals(3, perfil().getInt("accion", 0));

        perfil().edit().putInt("accion", 4).commit();
        MainActivity cuarta = iniciar();
        assertNotNull(cuarta.mInterstitialAd);
        // Closing the ad resets the count and carries on: here, leaving the screen.
        cuarta.OnAdsClose();
        assertEquals(0, perfil().getInt("accion", -1));
        assertTrue(cuarta.isFinishing());
    }

    @Test
    public void elTecladoOcultaLosBotonesYElAnuncio() throws Exception {
        MainActivity main = iniciar();
        View raiz = main.getWindow().getDecorView();
        int ancho = raiz.getWidth();
        int alto = raiz.getHeight();
        // Laying out the root at twice its height and firing the global-layout callback by hand
        // makes the screen react as it does to the keyboard, hiding the controls, the text and the
        // ad. The original height brings them back.
        raiz.layout(0, 0, ancho, alto * 2);
        main.tvlyMain.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, main.lybtnControl.getVisibility());
        assertEquals(View.GONE, main.tvsms.getVisibility());
        assertEquals(View.GONE, main.adView.getVisibility());

        raiz.layout(0, 0, ancho, alto);
        main.tvlyMain.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, main.lybtnControl.getVisibility());
        assertEquals(View.VISIBLE, main.adView.getVisibility());
    }
}
