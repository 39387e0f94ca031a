// Starts the app the way its host does, with the server stand-in of stubs/server, and types one
// dream: mvn -q test -Dtest=StartApp -Dsueno="..."  (not part of the test suite).

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.fentalix.losnumerosquedanlossuenos.ConServidor;
import com.fentalix.losnumerosquedanlossuenos.CuentatuSueno;
import com.fentalix.losnumerosquedanlossuenos.MainActivity;
import com.fentalix.losnumerosquedanlossuenos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import servidor.SuenoServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server reads a temporary copy of the shipped dream list, so the shipped file is
        // never written; port 0 lets it take any free loopback port.
        Path data = Files.createTempFile("suenos", ".txt");
        Files.copy(Paths.get("stubs/server/suenos.txt"), data, StandardCopyOption.REPLACE_EXISTING);
        SuenoServer server = new SuenoServer(data, 0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The server's address goes into the "perfil" preferences under "url", and the secure
            // settings get a fixed device id; commit writes both at once, before the activity is
            // built.
            app.getSharedPreferences("perfil", 0).edit().putString("url", server.getUrl()).commit();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            // Every AsyncTask from here on runs on its own counted thread, so each esperar call
            // can wait until the download or the search has finished.
            ConServidor.contarTareas();

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ConServidor.esperar();
            TextView field = main.findViewById(R.id.edtAutoComplete);
            // The dream is taken from the sueno system property given on the Maven command line.
            field.setText(System.getProperty("sueno", ""));
            main.findViewById(R.id.btnBuscArt).performClick();
            ConServidor.esperar();

            // As MainActivityTest expects, a dream nobody has ends in an intent for CuentatuSueno
            // that carries the typed text as extra "i"; otherwise the number is shown on the main
            // screen.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                // Built with that intent, CuentatuSueno searches the text as soon as it opens;
                // idling the main looper lets its dialog appear.
                Robolectric.buildActivity(CuentatuSueno.class, next).setup();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("CuentatuSueno: " + next.getStringExtra("i"));
            } else {
                System.out.println("Número: " + ((TextView) main.findViewById(R.id.tvNumber)).getText());
            }
            // The dialog that shows: the rows of CuentatuSueno's result list, or a message.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that holds R.id.listview is the list of results, so its rows are printed;
            // any other dialog is a message.
            if (dialog != null && dialog.isShowing()) {
                System.out.println(dialog.findViewById(R.id.listview) != null ? ConServidor.filas() : ConServidor.mensaje());
            }
            // getReports returns a copy of the reports, one map per request to setsuenoenc.php,
            // and "p" holds the text that was reported.
            for (Map<String, String> report : server.getReports()) {
                System.out.println("Reported to the server: " + report.get("p"));
            }
        } finally {
            // The server is stopped in finally, so a step that fails still frees its port.
            server.stop();
        }
    }
}
