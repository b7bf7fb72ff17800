package galvitra.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import galvitra.app.data.AccountStore;
import galvitra.app.login.NewAccount;

/**
 * Entry router with no layout; it only chooses and starts the next activity.
 */
public class RoutingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;

        //on cherche la langue enregistrée, ou bien on propose d'en choisir une
        String language = AccountStore.getSetting(getApplicationContext(), "language");

        // The saved language is reapplied on every pass, because only the code is stored, not the
        // resource configuration.
        if (language==null){
            //préférence de langue pas encore enregistrée
            intent = new Intent(this, LanguageChoice.class);
        } else {

            //on l'applique
            AppUtils.setLocale(getBaseContext(), language);

            // An account at index 1 means the new store is in use, so the legacy preferences file
            // is not read.
            if (AccountStore.getAccount(getApplicationContext(), 1)!=null){

                //aucune migration s'il y a déjà un compte dans le nouveau stockage
                intent = new Intent(this, AccountsList.class);

            } else {

                //on va chercher un compte dans l'ancien stockage pour le migrer
                SharedPreferences sp = getSharedPreferences("preferences", MODE_PRIVATE);

                // Only the first legacy slot is checked here to decide whether migration runs.
                String bAccountNumber = sp.getString("accountnumber", null);

                if (bAccountNumber==null){

                    //cas 1, il n'y a aucun compte enregistré, on va s'enregistrer
                    intent = new Intent(this, NewAccount.class);
                    // previousBtnDisable is set because there is no account list behind the
                    // new-account screen. The same holds when migration below recovers nothing,
                    // for example when the legacy password is empty.
                    intent.putExtra("previousBtnDisable", true);

                } else {

                    //cas 2, on a trouvé d'anciens comptes, on les migre
                    AppUtils.migrateLegacyAccounts(getApplicationContext());

                    //on vérifie si la migration a rempli le nouveau stockage
                    if (AccountStore.getAccount(getApplicationContext(), 1)!=null){

                        intent = new Intent(this, AccountsList.class);

                    } else {

                        //cas 3, même après la migration aucun compte n'a été récupéré
                        intent = new Intent(this, NewAccount.class);
                        //le bouton retour (previous) est désactivé
                        intent.putExtra("previousBtnDisable", true);

                    }

                }

            }

        }

        startActivity(intent);
        finish();

    }

}
