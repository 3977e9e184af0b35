package priratix.net.ideaphoto.https;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's server: its base address, the paths of its calls, and the request sender.
 */
public class HttpUtil {

    // The server's base address, on this machine; a test points it at its own port.
    public static String ServerHttp = "http://127.0.0.1:8080/";
    public static final String Http_LoginRegister = "login/register";
    public static final String Http_LoginResetPassword = "login/resetPassword";

    /**
     * Sends data as the body of a request from a background thread. The response body goes to
     * onFinish; a failure to send or read it (server down, connection refused) goes to onError.
     */
    public static void sendHttpRequest(Context context, final String url, final String method, final String data, final HttpCallbackListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String response;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(data.getBytes("UTF-8"));
                    out.close();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    response = body.toString("UTF-8");
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
                listener.onFinish(response);
            }
        }).start();
    }
}
