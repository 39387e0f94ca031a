package com.fentalix.losnumerosquedanlossuenos;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import servidor.SuenoServer;

/** Each test gets the server stand-in on a free loopback port, with a copy of the shipped dreams. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
    static final AtomicInteger tareas = new AtomicInteger();
    Path data;
    SuenoServer server;

    @Before
    public void iniciarServidor() throws IOException {
        data = Files.createTempFile("suenos", ".txt");
        Files.copy(Paths.get("stubs/server/suenos.txt"), data, StandardCopyOption.REPLACE_EXISTING);
        server = new SuenoServer(data, 0);
        apuntarA(server.getUrl());
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        contarTareas();
    }

    @After
    public void pararServidor() {
        server.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences perfil() {
        return app().getSharedPreferences("perfil", 0);
    }

    static void apuntarA(String url) {
        perfil().edit().putString("url", url).commit();
    }

    void agregar(String linea) throws IOException {
        Files.write(data, (linea + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    int suenosEnServidor() throws IOException {
        return Files.readAllLines(data).size();
    }

    /** Launches the main screen and lets its first download finish. */
    static MainActivity iniciar() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar();
        return main;
    }

    /** Runs each AsyncTask on a thread of its own, counted in tareas, so that esperar can wait for it. */
    public static void contarTareas() {
        ShadowPausedAsyncTask.overrideExecutor(tarea -> {
            tareas.incrementAndGet();
            new Thread(() -> {
                try {
                    tarea.run();
                } finally {
                    tareas.decrementAndGet();
                }
            }).start();
        });
    }

    /** Runs the main looper until no AsyncTask is left (downloads and reports run on their own threads). */
    public static void esperar() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            boolean libres = tareas.get() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (libres && tareas.get() == 0) return;
            Thread.sleep(50);
        }
    }

    static void buscar(MainActivity main, String texto) throws InterruptedException {
        main.edtAutoComplete.setText(texto);
        main.btnBuscArt.performClick();
        esperar();
    }

    /** Answers SI in the dialog that shows now. */
    static void pulsarSi() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar();
    }

    /** The message of the dialog that shows now. */
    public static String mensaje() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** The rows of the result list that shows now, as "name number". */
    public static List<String> filas() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListAdapter adapter = ((ListView) dialog.findViewById(R.id.listview)).getAdapter();
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Map<?, ?> fila = (Map<?, ?>) adapter.getItem(i);
            filas.add(fila.get("p1") + " " + fila.get("p2"));
        }
        return filas;
    }

    static int contar(MainActivity main, String sql) {
        try (Cursor c = main.Conn.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
