/*
 * Posts one query to the app's API on an AsyncTask background thread, with the account number and
 * a bank page as form fields, and hands the reply body back on the main thread. sendRequest stores
 * the fields before calling execute, and an AsyncTask runs only once, so each instance serves a
 * single query. A non-2xx reply or an exception leaves a null result and an error text.
 * onPostExecute shows that text through the session, if one is set.
 */
package galvitra.app.network;

import android.content.Context;
import android.os.AsyncTask;

import galvitra.app.AppConfig;
import galvitra.app.AppUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the app's API: "hello" on start, or LOGIN / BALANCE / STATEMENT with a bank page to read.
 * The reply body reaches the listener on the main thread; a failure reaches the session instead.
 */
public class LoginSigner extends AsyncTask<String, Void, String> {
    private final ResponseListener listener;
    private RequestSession session;
    private String accountNumber = "";
    private String bankPage = "";
    private String error;

    public LoginSigner(Context context, ResponseListener listener) {
        this.listener = listener;
    }

    public void setSession(RequestSession session) {
        this.session = session;
    }

    public void sendRequest(String accountNumber, String query, String bankPage) {
        this.accountNumber = accountNumber;
        this.bankPage = bankPage;
        execute(query);
    }

    /**
     * POST form: query, account, page, timestamp.
     */
    @Override
    protected String doInBackground(String... query) {
        // A null account number or page is sent as an empty field.
        FormBody form = new FormBody.Builder()
                .add("query", query[0])
                .add("account", accountNumber == null ? "" : accountNumber)
                .add("page", bankPage == null ? "" : bankPage)
                .add("timestamp", AppUtils.currentTimestamp())
                .build();
        try {
            Request request = new Request.Builder().url(AppConfig.apiBaseUrl)
                    .addHeader("User-Agent", AppConfig.userAgent).post(form).build();
            // try-with-resources closes the response on every path, including the early return of
            // the body.
            try (Response response = HttpLoginClient.createLegacyClient().newCall(request).execute()) {
                if (response.isSuccessful())
                    return response.body().string();
                // Kept for onPostExecute, which runs on the main thread after this method returns
                // null.
                error = "HTTP " + response.code();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            error = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null)
            listener.onResult(response);
        else if (session != null)
            session.showError("eccpRequestError", error);
    }
}
