/*
 * Drives the captcha step of the login. onCreate wires the views and starts an HttpLoginClient
 * with this activity as its listener, and when onResult receives the JSON of session tokens it
 * stores them and fetches the captcha image. requestCaptcha sends the two tokens as cookies on an
 * asynchronous OkHttp call, then shows the decoded image on the main thread or shows an error
 * dialog whose dismissal fetches again. Once four characters are typed, submit hands the account
 * extras, the typed text and the tokens to Processing and closes this screen.
 */
package galvitra.app.login;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvitra.app.R;
import galvitra.app.network.HttpLoginClient;
import galvitra.app.network.RequestSession;
import galvitra.app.network.ResponseListener;
import galvitra.app.AppConfig;
import galvitra.app.AppUtils;

import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;

import org.json.JSONObject;

public class Captcha extends AppCompatActivity implements ResponseListener {
    private Button submitButton;
    private ImageView captchaImage;
    /**
     * Dialog helper for request errors; it is assigned at the end of onCreate, and showErrorDialog
     * does nothing while it is still null.
     */
    private RequestSession errorDialog;
    /**
     * Parsed token JSON from onResult, read for PHPSESSID and CookieSession; it stays null until
     * then, which keeps both the regenerate and submit handlers inactive.
     */
    private JSONObject sessionTokens;
    private LottieAnimationView loadingSpinner;

    private void updateSubmitState(CharSequence textInput) {
        // Exactly four characters enable the button, so "abc" or "abcde" disable it. The active
        // background also needs the image on screen, so four characters typed while the spinner
        // shows leave the button enabled but styled as disabled.
        boolean enableButton = textInput.toString().length() == 4;
        submitButton.setEnabled(enableButton);

        if (enableButton && captchaImage.getVisibility() == View.VISIBLE)
            submitButton.setBackgroundResource(R.drawable.selector_transverse_cta);
        else
            submitButton.setBackgroundResource(R.drawable.selector_transverse_ctadisabled);

    }

    private void showErrorDialog(final String threadMessage) {
        if (errorDialog != null && getApplicationContext() != null) {
            // OkHttp runs its callbacks on a background thread, so the dialog work is posted to
            // the main looper.
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    errorDialog.showError("eccpRequestError", threadMessage);

                    // Dismissing the error dialog starts a new captcha request, so each failure
                    // leads to another attempt once the user closes the dialog.
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            requestCaptcha();
                        }
                    });
                }
            });
        }
    }

    private void requestCaptcha() {
        // The image stays hidden and the spinner shown until a response is decoded; the regenerate
        // handler checks this spinner state before starting another request.
        captchaImage.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);

        try {
            // getString throws if either key is missing; the outer catch only logs it, leaving the
            // spinner visible.
            String phpSessionId = sessionTokens.getString("PHPSESSID");
            String cookieSession = sessionTokens.getString("CookieSession");

            Request requete = new Request.Builder()
                    .url(AppConfig.imageUrl)
                    .addHeader("User-Agent", AppConfig.userAgent)
                    .addHeader("Cookie", "PHPSESSID=" + phpSessionId + ";" + "cookiesession1=" + cookieSession)
                    .build();

            OkHttpClient httpClient;
            // Devices from Android M upward use a default OkHttpClient; older ones use the client
            // built by HttpLoginClient.createLegacyClient.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                httpClient = new OkHttpClient();
            else
                httpClient = HttpLoginClient.createLegacyClient();

            httpClient.newCall(requete).enqueue(new Callback() {
                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        AppUtils.logDebug("Requête ECCP Captcha > " + call.request().url());
                        final byte[] bytes = response.body().bytes();
                        String contentType = response.header("Content-type");
                        // An HTML content type is treated as a failed fetch and reported with the
                        // content type as the message.
                        if (contentType.startsWith("text/html")) {
                            showErrorDialog(contentType);
                        } else {
                            // The bytes are read on the callback thread, but decoding and view
                            // updates are posted to the main thread.
                            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap captchaBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    loadingSpinner.setVisibility(View.GONE);
                                    captchaImage.setVisibility(View.VISIBLE);
                                    captchaImage.setImageBitmap(captchaBitmap);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        AppUtils.logDebug("Captcha récupéré mais exception levée");
                        AppUtils.logException(ex);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // The failed call is cancelled and logged, then its message goes to the error
                    // dialog, whose dismissal retries.
                    call.cancel();
                    AppUtils.logDebug("Requête down : " + call.request().url());
                    AppUtils.logException(e);
                    showErrorDialog(e.getMessage());
                }
            });
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    @Override
    public void onResult(String json) {
        try {
            // A body that is not valid JSON is only logged, leaving sessionTokens null and no
            // captcha requested.
            sessionTokens = new JSONObject(json);
            requestCaptcha();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_captcha);

        final LinearLayout generateANewCTA = (LinearLayout) findViewById(R.id.generateAnotherCaptchaCTA);
        final EditText captchaText = (EditText) findViewById(R.id.captchaText);
        final TextView txWrongCaptcha = (TextView) findViewById(R.id.wrongCaptcha);
        final ImageView previousBtn = (ImageView) findViewById(R.id.previousBtn);
        submitButton = (Button) findViewById(R.id.captchaCTA);
        captchaImage = (ImageView) findViewById(R.id.captchaImg);
        loadingSpinner = (LottieAnimationView) findViewById(R.id.captchaLoadingSpinner);

        /* Générer un nouveau Captcha */

        generateANewCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until tokens have arrived and while the spinner is visible, which covers
                // an outstanding request and the time after an error until its dialog is
                // dismissed.
                if (sessionTokens != null && loadingSpinner.getVisibility() == View.GONE)
                    requestCaptcha();

            }
        });

        /* Entrée de Captcha */

        captchaText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence textInput, int i, int i1, int i2) {
                updateSubmitState(textInput);
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        /* Envoyer et continuer */

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String capTxt = captchaText.getText().toString();
                // The length check repeats the button rule because the button can be enabled
                // without the image shown; tokens must also be present.
                if (capTxt.length() == 4 && sessionTokens != null) {
                    Intent captchaInt = new Intent(Captcha.this, Processing.class);
                    captchaInt.putExtra("processingQuery", "checkLogin");
                    captchaInt.putExtra("CCPAccountNumber", getIntent().getStringExtra("CCPAccountNumber"));
                    captchaInt.putExtra("CCPAccountPassword", getIntent().getStringExtra("CCPAccountPassword"));
                    captchaInt.putExtra("CCPAccountOwnerName", getIntent().getStringExtra("CCPAccountOwnerName"));
                    captchaInt.putExtra("sessionCaptcha", capTxt);
                    // The tokens travel as their JSON text, and the account extras are copied
                    // unchanged from the intent that opened this screen.
                    captchaInt.putExtra("sessionsTokens", sessionTokens.toString());
                    startActivity(captchaInt);
                    // finish removes this screen, so Back from Processing does not return to it.
                    finish();
                }
            }
        });

        /* Afficher ou non le message sur le résultat du dernier Captcha */

        if (getIntent().getBooleanExtra("wrongCaptcha", false))
            txWrongCaptcha.setVisibility(View.VISIBLE);

        /* Revenir en arrière */

        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Captcha.this.onBackPressed();
            }
        });

        /* On entame une discussion avec le serveur */

        HttpLoginClient httpLoginClient = new HttpLoginClient(Captcha.this);
        httpLoginClient.setup(getApplicationContext(), new RequestSession(Captcha.this));
        // This activity is handed to HttpLoginClient as its ResponseListener; onResult then stores
        // the tokens and fetches the first captcha.
        httpLoginClient.connect();

        errorDialog = new RequestSession(Captcha.this);
        AppUtils.loadBannerAd(this, R.id.captchaAdView);
    }
}
