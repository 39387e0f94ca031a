/*
 * Tests the dream-telling screen against a fresh local server for each test. abrir first runs
 * iniciar, so the main screen's download fills the database. It then builds CuentatuSueno. enviar
 * types a text and presses send, and the result is read from the latest dialog through filas or
 * mensaje.
 */
package com.fentalix.losnumerosquedanlossuenos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class CuentatuSuenoTest extends ConServidor {

    private static CuentatuSueno abrir(Intent intent) throws InterruptedException {
        iniciar();
        return Robolectric.buildActivity(CuentatuSueno.class, intent).setup().get();
    }

    private static void enviar(CuentatuSueno cuento, String texto) {
        cuento.edtMensaje.setText(texto);
        cuento.btnEnviar.performClick();
    }

    @Test
    public void cuentaUnSuenoYListaCadaNumeroUnaVez() throws Exception {
        CuentatuSueno cuento = abrir(null);
        enviar(cuento, "Soñé con el mar, un perro; otro perro, un pájaro y un GATO");
        // Each number is listed once, in the order it is first mentioned, with case and accents
        // folded: "pájaro" and "GATO" come out as pajaro and gato, and the second perro adds no
        // row.
        assertEquals(List.of("mar 20", "perro 12", "pajaro 03", "gato 07"), filas());

        enviar(cuento, "volaba sobre las nubes");
        assertEquals("Lo sentimos no encontramos numeros relacionados con tu sueño", mensaje());
        enviar(cuento, "");
        assertEquals("Escriba lo que paso en el sueño", mensaje());

        cuento.btnLimp.performClick();
        assertEquals("", cuento.edtMensaje.getText().toString());
    }

    @Test
    public void elTextoQueLlegaSeBuscaEnSeguida() throws Exception {
        Intent intent = new Intent(app(), CuentatuSueno.class).putExtra("i", "sirena y perro");
        abrir(intent);
        // The text in extra "i" is searched as soon as the screen opens, and only perro matches,
        // so sirena gives no row.
        assertEquals(List.of("perro 12"), filas());
    }

    @Test
    public void volverOAtrasAbreLaPantallaPrincipal() throws Exception {
        CuentatuSueno cuento = abrir(null);
        cuento.btnVolver.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(cuento).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cuento.isFinishing());
        // Leaving the screen also closes its database connection.
        assertFalse(cuento.Conn.isOpen());

        CuentatuSueno otro = Robolectric.buildActivity(CuentatuSueno.class).setup().get();
        otro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(otro).getNextStartedActivity().getComponent().getClassName());
    }
}
