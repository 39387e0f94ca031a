/*
 * Sends a blocking HTTP GET and returns the body text. It then splits a server reply, either "OK"
 * or pipe-separated fields, into a status, a message and ids. Callers pass the result of enviar to
 * setResponse before calling the getters. Until then resp is null. The getters read the resp and
 * temp values left by the last setResponse.
 */
package com.fentalix.losnumerosquedanlossuenos;

import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class Transporte {
    private String resp,msg;
    String[] temp;

    String enviar(String url) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lets this network call run on the calling thread, including the main
            // thread, without a StrictMode penalty.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        int statusHttp;
        URL url1 = null;
        try {
            url1 = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            connection = (HttpURLConnection) url1.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        // Connect and read each wait up to 30000 ms, which is 30 seconds.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            connection.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        statusHttp = 0;
        try {
            statusHttp = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder result = new StringBuilder();
        // Only a 200 response reads the body. Any other status, or a read that fails part way,
        // yields "". Body lines are joined with "\n" and the result is trimmed.
        if (statusHttp == HttpURLConnection.HTTP_OK) {
            try {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }
            } catch (IOException e) {
                result.setLength(0);
                e.printStackTrace();
            }
        }
        connection.disconnect();
        return (result.toString().trim());
    }
    public void setResponse(String re) {
        // An exact "OK" sets msg to "BN" and leaves temp as the last split stored it.
        if (re.equals("OK")) {
            resp = "OK";
            msg = "BN";
        } else {
            // The pipe must not be the first character, so "|x" becomes an ERROR. A -1 limit keeps
            // trailing empty fields, so "ERR|bad|" gives ["ERR","bad",""], with resp "ERR" and msg
            // "bad".
            if (re.indexOf("|") > 0) {
                temp = re.split("\\|", -1);
                resp = temp[0];
                msg = temp[1];
            } else {
                resp = "ERROR";
                msg = "Conexion con error desconocido";
            }
        }
    }
    String getResp() {
        return resp;
    }
    String getMsg() {
        return msg;
    }
    /**
     * For "OK|12|34", getIdRec gives "12" and getIdPag gives "34". Any other status gives "". The
     * split needs at least three fields for getIdPag.
     */
    public String getIdRec() {
        String id = "";
        if (resp.equals("OK")) {
            id = temp[1];
        }
        return id;
    }
    public String getIdPag() {
        String id = "";
        if (resp.equals("OK")) {
            id = temp[2];
        }
        return id;
    }
}
