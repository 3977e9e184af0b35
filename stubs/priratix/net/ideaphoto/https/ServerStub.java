package priratix.net.ideaphoto.https;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's server, which can't be had here: the two calls that HttpUtil names,
 * register and reset password, on loopback, with the accounts kept in memory. It reads the field
 * key={...} of the form-encoded body and answers JSON with STATE, and ERROR_CODE and EXCEPTION
 * when it fails.
 * Not part of the app: the tests and AppHost start it.
 */
public class ServerStub {
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final HttpServer server;

    /** Starts on the given loopback port; 0 takes a free one. */
    public ServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/" + HttpUtil.Http_LoginRegister, exchange -> answer(exchange, true));
        server.createContext("/" + HttpUtil.Http_LoginResetPassword, exchange -> answer(exchange, false));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean register) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        try {
            String key = "";
            for (String field : body.split("&")) {
                if (field.startsWith("key=")) {
                    key = URLDecoder.decode(field.substring(4), StandardCharsets.UTF_8);
                }
            }
            JSONObject form = new JSONObject(key);
            answer = register ? register(form) : resetPassword(form);
        } catch (JSONException | IllegalArgumentException e) {
            answer = fail(1001, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // Keeps username, password and nickname, unless the username is taken
    private synchronized JSONObject register(JSONObject form) throws JSONException {
        String username = form.getString("username");
        if (accounts.containsKey(username)) {
            return fail(1017, "The username " + username + " is taken");
        }
        accounts.put(username, new JSONObject().put("username", username)
                .put("password", form.getString("password")).put("nickname", form.getString("nickname")));
        return new JSONObject().put("STATE", "SUCCESS");
    }

    private synchronized JSONObject resetPassword(JSONObject form) throws JSONException {
        String username = form.getString("username");
        JSONObject account = accounts.get(username);
        if (account == null) {
            return fail(1018, "No account is named " + username);
        }
        account.put("password", form.getString("newPassword"));
        return new JSONObject().put("STATE", "SUCCESS");
    }

    private static JSONObject fail(int errorCode, String exception) {
        try {
            return new JSONObject().put("STATE", "FAIL").put("ERROR_CODE", errorCode).put("EXCEPTION", exception);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
