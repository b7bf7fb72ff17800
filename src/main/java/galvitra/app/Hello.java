package galvitra.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import galvitra.app.data.AccountStore;
import galvitra.app.network.LoginSigner;
import galvitra.app.network.RequestSession;
import galvitra.app.network.ResponseListener;
import galvitra.app.messageScreen.UpdateScreen;

import com.google.android.gms.ads.MobileAds;

import org.json.JSONObject;

/**
 * Splash screen. It sends the "hello" request and picks the next screen from the JSON reply.
 */
public class Hello extends AppCompatActivity implements ResponseListener {

    @Override
    public void onResult(String response) {

        //on décode en JSON
        try {

            // A parse error or any missing key lands in the catch and falls through to the normal
            // start. For example, a reply without welcomemsg_fr goes straight to RoutingActivity.
            JSONObject jresponse = new JSONObject(response);

            String finalAction = jresponse.getString("action");

            //ici aussi on met à jour les messages de bienvenue
            String welcomeMessageAR = jresponse.getString("welcomemsg_ar");
            String welcomeMessageFR = jresponse.getString("welcomemsg_fr");
            // Saved before the action checks so the messages are refreshed whichever screen
            // follows. AccountsList reads them back by language code.
            AccountStore.saveSetting(getApplicationContext(), "welcomeMessage_ar", welcomeMessageAR);
            AccountStore.saveSetting(getApplicationContext(), "welcomeMessage_fr", welcomeMessageFR);

            //on vérifie si on doit afficher une page
            if (finalAction.equals("displaypage") || finalAction.equals("forcepage")){

                String pageUrl = jresponse.getString("url");

                Intent intent = new Intent(Hello.this, DisplayPage.class);
                intent.putExtra("action", finalAction);
                intent.putExtra("url", pageUrl);

                startActivity(intent);
                finish();
                // The return keeps the default RoutingActivity start below from also firing. The
                // same applies after the forceupdate branch.
                return;
            }

            //A-t-on une mise à jour forcée ?
            if (finalAction.equals("forceupdate")){

                String playStorePackage = jresponse.getString("playstorepackage");

                Intent intent = new Intent(Hello.this, UpdateScreen.class);
                intent.putExtra("pspkg", playStorePackage);

                startActivity(intent);
                finish();
                return;
            }

        } catch (Exception e){
            if (AppConfig.debugMode){ e.printStackTrace(); }
        }

        //cas standard d'un démarrage rapide de l'APP
        startActivity(new Intent(Hello.this, RoutingActivity.class));
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);

        //colorer la barre de navigation (Android 5 et plus)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setNavigationBarColor only exists from API 21, hence the version check.
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // The ads SDK is initialised here, before later screens load banners.
        MobileAds.initialize(Hello.this, getString(R.string.ADMOB_APP_ID));

        //on ouvre la requête à l'API
        LoginSigner loginSigner = new LoginSigner(getApplicationContext(), Hello.this);
        // This activity is passed as the listener, so the flow continues in onResult.
        RequestSession session = new RequestSession(Hello.this);
        // API unreachable: the error dialog shows, then the normal start follows.
        session.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                startActivity(new Intent(Hello.this, RoutingActivity.class));
                finish();
            }
        });
        loginSigner.setSession(session);
        loginSigner.execute("hello");

        AppUtils.logFirebaseEvent(getApplicationContext(), "AppLaunch", AppUtils.getAndroidId(getApplicationContext()));

    }

}
