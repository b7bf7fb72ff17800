/*
 * Runs the login step between the entry screens and the result screens. With processingQuery
 * "checkLogin" it posts the credentials and captcha to the bank with HttpLoginClient. It then
 * passes the bank's reply page to LoginSigner as a LOGIN query and routes on the status field of
 * the API's reply. Any other query goes straight to Captcha. Both replies arrive through onResult,
 * and the pending flag, set before the first request, tells them apart. Every exit goes through
 * goTo, which forwards the credentials and session tokens and finishes this screen.
 */
package galvitra.app.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import galvitra.app.AppUtils;
import galvitra.app.R;
import galvitra.app.data.AccountStore;
import galvitra.app.homeAccount.MainHomeAccount;
import galvitra.app.messageScreen.AccessDenied;
import galvitra.app.messageScreen.AccountPromotedScreen;
import galvitra.app.messageScreen.ErrorLoginScreen;
import galvitra.app.messageScreen.ErrorTooManyAttempts;
import galvitra.app.messageScreen.UnexpectedReturn;
import galvitra.app.model.AccountInfo;
import galvitra.app.network.HttpLoginClient;
import galvitra.app.network.LoginSigner;
import galvitra.app.network.RequestSession;
import galvitra.app.network.ResponseListener;

import org.json.JSONObject;

/**
 * Waiting screen. checkSmartCaptcha opens Captcha; checkLogin sends the login to the bank, has the
 * page read by the API (two replies into onResult, told apart by pending) and opens the screen
 * matching the status.
 */
public class Processing extends AppCompatActivity implements ResponseListener {

    /**
     * Copied from the launching intent and passed on unchanged to whichever screen comes next.
     */
    private String accountNumber;
    private String accountPassword;
    private String ownerName;
    private String sessionTokens;

    /**
     * True only while the bank's reply is awaited. onResult clears it at the first reply so that
     * the second reply is read as the status.
     */
    private boolean pending = false;
    private RequestSession session;

    /**
     * Opens the next screen with the credentials and tokens, then finishes.
     */
    private void goTo(Class<?> screen, boolean wrongCaptcha) {
        Intent next = new Intent(Processing.this, screen);
        next.putExtra("CCPAccountNumber", accountNumber);
        next.putExtra("CCPAccountOwnerName", ownerName);
        next.putExtra("CCPAccountPassword", accountPassword);
        next.putExtra("sessionsTokens", sessionTokens);
        // The flag is added only when set, so the next screen can test whether the extra is
        // present.
        if (wrongCaptcha)
            next.putExtra("wrongCaptcha", true);
        startActivity(next);
        finish();
    }

    private void checkLogin() {
        // Set before the request goes out, so the first reply is recognised whenever it arrives.
        pending = true;
        session = new RequestSession(this);
        // A failed request shows the error dialog; closing it ends on UnexpectedReturn.
        session.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                goTo(UnexpectedReturn.class, false);
            }
        });
        try {
            HttpLoginClient httpLoginClient = new HttpLoginClient(this);
            // The same session is later given to LoginSigner, so a failure at either step shows
            // its dialog and ends on UnexpectedReturn through the dismiss listener.
            httpLoginClient.setup(getApplicationContext(), session);
            // The tokens come from the extras as JSON text. If they cannot be parsed, the catch
            // below logs the error and goes to UnexpectedReturn.
            httpLoginClient.sendLoginRequest(new JSONObject(sessionTokens), accountNumber, accountPassword,
                    getIntent().getStringExtra("sessionCaptcha"));
        } catch (Exception e) {
            AppUtils.logException(e);
            goTo(UnexpectedReturn.class, false);
        }
    }

    private void showStatus(String response) {
        // Starts empty, so an unreadable reply or a missing status field falls through to the
        // default branch.
        String status = "";
        try {
            status = new JSONObject(response).getString("status");
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Example: a reply {"status":"WRONG_CAPTCHA"} reopens Captcha with wrongCaptcha set. Any
        // status not listed below ends on UnexpectedReturn.
        switch (status) {
            case "LOGGED_IN":
                // First login of an account: it is stored, fingerprint off
                if (AccountStore.getAccountIndex(this, accountNumber) == -1) {
                    // Only an account not yet stored is added, with fingerprint login off, and
                    // only then is the promotion screen shown. Stored accounts go straight to the
                    // home screen.
                    AccountStore.addAccount(this, new AccountInfo(accountNumber, ownerName, accountPassword, false));
                    goTo(AccountPromotedScreen.class, false);
                } else {
                    goTo(MainHomeAccount.class, false);
                }
                break;
            case "WRONG_CAPTCHA":
                goTo(Captcha.class, true);
                break;
            case "WRONG_CREDENTIALS":
                goTo(ErrorLoginScreen.class, false);
                break;
            case "TOO_MANY_ATTEMPTS":
                goTo(ErrorTooManyAttempts.class, false);
                break;
            case "ACCESS_DENIED":
                goTo(AccessDenied.class, false);
                break;
            default:
                goTo(UnexpectedReturn.class, false);
        }
    }

    @Override
    public void onResult(final String response) {
        // The first reply comes on HttpLoginClient's callback thread and only starts the signer's
        // AsyncTask. The second reply is posted through a Handler on the main looper before any
        // screen is started from it.
        if (pending) {
            pending = false;
            // First reply: the bank page, handed to the signer for the LOGIN request
            LoginSigner loginRequest = new LoginSigner(getApplicationContext(), this);
            loginRequest.setSession(session);
            loginRequest.sendRequest(accountNumber, "LOGIN", response);
        } else {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showStatus(response);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_processing);

        accountNumber = getIntent().getStringExtra("CCPAccountNumber");
        accountPassword = getIntent().getStringExtra("CCPAccountPassword");
        ownerName = getIntent().getStringExtra("CCPAccountOwnerName");
        sessionTokens = getIntent().getStringExtra("sessionsTokens");

        // Any other query, including a missing one, leads to Captcha.
        if ("checkLogin".equals(getIntent().getStringExtra("processingQuery")))
            checkLogin();
        else
            goTo(Captcha.class, false);
    }
}
