/*
 * Sends the bank requests over OkHttp: opening a session, posting the login form, and fetching the
 * balance and a dated statement. Every request carries the configured User-Agent, and the login,
 * balance and statement requests also carry the session cookies from a tokens JSON object.
 * Requests run asynchronously. A successful body, or for connect a JSON of the two session
 * cookies, goes to the ResponseListener on OkHttp's callback thread. A build error, network
 * failure, non-2xx status or missing cookie goes to the RequestSession error dialog instead. The
 * listener is called at most once per request, and never after a failure.
 */
package galvitra.app.network;

import android.content.Context;

import galvitra.app.AppConfig;
import galvitra.app.AppUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Talks to the bank's site. Each reply body goes to the listener from OkHttp's callback thread;
 * failures go to the session's error dialog.
 */
public class HttpLoginClient {
    private final ResponseListener listener;
    private RequestSession session;

    public HttpLoginClient(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before sending for failures to show a dialog. Without a session, fail does
     * nothing.
     */
    public void setup(Context context, RequestSession session) {
        this.session = session;
    }

    /**
     * Timeouts from AppConfig; every request here is made with it.
     */
    public static OkHttpClient createLegacyClient() {
        // Builds a new client for each call, with the same number of seconds for the connect, read
        // and write timeouts.
        return new OkHttpClient.Builder()
                .connectTimeout(AppConfig.timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(AppConfig.timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(AppConfig.timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Opens a bank session; the reply is {"PHPSESSID":..,"CookieSession":..} read from its cookies.
     */
    public void connect() {
        // readTokens true makes the reply's cookies, not its body, the result.
        send(new Request.Builder().url(AppConfig.indexUrl), true);
    }

    public void sendLoginRequest(JSONObject tokens, String accountNumber, String password, String captcha) {
        FormBody form = new FormBody.Builder()
                .add("account", accountNumber)
                .add("password", password)
                .add("captcha", captcha)
                .build();
        // The cookies tie this login to the session opened by connect.
        send(withCookies(AppConfig.confirmUrl, tokens).post(form), false);
    }

    public void sendBalanceRequest(JSONObject tokens) {
        // The current timestamp is appended to the configured URL, so each request uses a
        // different address.
        send(withCookies(AppConfig.workUrl1 + AppUtils.currentTimestamp(), tokens), false);
    }

    /**
     * The range goes as form fields "from" and "to" (dd/MM/yyyy).
     */
    public void sendStatementRequest(JSONObject tokens, Calendar from, Calendar to) {
        // Locale.US keeps the digits ASCII whatever the device locale. Day and month have two
        // digits and the year four.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        FormBody form = new FormBody.Builder()
                .add("from", format.format(from.getTime()))
                .add("to", format.format(to.getTime()))
                .build();
        send(withCookies(AppConfig.workUrl3 + AppUtils.currentTimestamp(), tokens).post(form), false);
    }

    private Request.Builder withCookies(String url, JSONObject tokens) {
        Request.Builder builder = new Request.Builder().url(url);
        try {
            // The header reads PHPSESSID=<token>;cookiesession1=<token>. If either token is
            // missing, getString throws before addHeader runs, so the error is logged and the
            // request is sent without the header.
            builder.addHeader("Cookie", "PHPSESSID=" + tokens.getString("PHPSESSID") + ";" + "cookiesession1=" + tokens.getString("CookieSession"));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return builder;
    }

    private void send(Request.Builder builder, final boolean readTokens) {
        Request request;
        try {
            // A header or build error ends the request with the error dialog before anything is
            // sent.
            request = builder.addHeader("User-Agent", AppConfig.userAgent).build();
        } catch (Exception e) {
            fail(e.getMessage());
            return;
        }
        createLegacyClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                try {
                    // The body is read before the status is checked, and the finally block closes
                    // the response on every path.
                    String body = response.body().string();
                    if (!response.isSuccessful())
                        fail("HTTP " + response.code());
                    else
                        result = readTokens ? tokensOf(response) : body;
                } catch (Exception e) {
                    AppUtils.logException(e);
                    fail(e.getMessage());
                } finally {
                    response.close();
                }
                // The call is made after the response is closed and outside the try, so an
                // exception thrown by the listener is not shown as a request error.
                if (result != null)
                    listener.onResult(result);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.logDebug("Requête down : " + call.request().url());
                fail(e.getMessage());
            }
        });
    }

    /**
     * Keeps only the name=value part before the first ';' of each Set-Cookie header. Example:
     * "PHPSESSID=ab12; path=/" yields PHPSESSID "ab12". A later header with the same name replaces
     * the earlier value, and parts without '=' are skipped.
     */
    private static String tokensOf(Response response) throws Exception {
        JSONObject tokens = new JSONObject();
        for (String cookie : response.headers("Set-Cookie")) {
            String pair = cookie.split(";")[0];
            int eq = pair.indexOf('=');
            if (eq < 0)
                continue;
            String name = pair.substring(0, eq).trim();
            if (name.equals("PHPSESSID"))
                tokens.put("PHPSESSID", pair.substring(eq + 1));
            else if (name.equals("cookiesession1"))
                tokens.put("CookieSession", pair.substring(eq + 1));
        }
        // Both cookies are required. A reply missing either one goes to the error dialog instead
        // of the listener.
        if (!tokens.has("PHPSESSID") || !tokens.has("CookieSession"))
            throw new IOException("no session cookies");
        return tokens.toString();
    }

    private void fail(String detail) {
        // RequestSession looks up the resource by name and appends the detail to its text.
        if (session != null)
            session.showError("eccpRequestError", detail);
    }
}
