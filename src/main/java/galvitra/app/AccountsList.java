/*
 * Shows up to three saved accounts as tappable blocks, with a settings button and an add-account
 * entry that stays visible while a block is free. onCreate loads accounts from AccountStore by
 * 1-based index into the accounts list. populateAccountBlocks then binds list entry i-1 to the
 * layout block numbered i, so block number, store index and list position stay aligned. A tap
 * picks the next login screen from the account's owner name, fingerprint flag and stored password.
 * A long press offers deletion and then restarts this activity to rebuild the blocks.
 */
package galvitra.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvitra.app.data.AccountStore;
import galvitra.app.login.FingerPrintAuthentication;
import galvitra.app.login.MigrateAccount;
import galvitra.app.login.NewAccount;
import galvitra.app.login.Password;
import galvitra.app.login.Processing;
import galvitra.app.model.AccountInfo;

import java.util.ArrayList;
import java.util.Random;

public class AccountsList extends AppCompatActivity {

    /**
     * Filled once in onCreate in store order; position k holds the account stored under index k+1.
     */
    private ArrayList<AccountInfo> accounts;
    /**
     * Kept as a field because populateAccountBlocks changes its visibility while walking the
     * blocks.
     */
    private LinearLayout addAccountLayout;

    /**
     * Picks one of five drawables named bg_accountslist_1 to bg_accountslist_5 and sets it as the
     * view's background. The name is resolved at run time, so the drawables present must match
     * maxImagesCount.
     */
    private void setRandomBackground(ImageView theBackground){

        //index démarre à 0 !
        int maxImagesCount = 5;
        int randomInt = new Random().nextInt(maxImagesCount); //plage : 0-4
        // Shifts the range to 1-5 to match the drawable suffixes, e.g. nextInt returning 0 gives
        // bg_accountslist_1.
        randomInt += 1;

        int id = getResources().getIdentifier("bg_accountslist_" + randomInt, "drawable", getPackageName());
        theBackground.setBackgroundResource(id);

    }

    /**
     * Binds the three fixed blocks to the loaded accounts and must run after accounts and
     * addAccountLayout are set. Example: with two accounts, blocks 1 and 2 are shown and wired,
     * block 3 is hidden and the add entry is shown.
     */
    private void populateAccountBlocks(){

        for (int i=1;i<=3;i++){

            // Views are looked up by composed id names, so the layout must define accountBlock_i,
            // accountNumber_i and accountOwnerName_i for i from 1 to 3.
            final LinearLayout block = (LinearLayout) findViewById(getResources().getIdentifier("accountBlock_" + i, "id", getPackageName()));

            //si on a au moins i comptes
            if (i<=accounts.size()){

                //pour gérer le clic sur le bloc
                final int blockIndex = i;
                // The list index is i-1 because blocks are numbered from 1.
                final AccountInfo accountInfo = accounts.get(i-1);

                block.setVisibility(View.VISIBLE);

                //on va chercher les TextView et on les peuple
                int accountNbID = getResources().getIdentifier("accountNumber_" + i, "id", getPackageName());
                int ownerNameID = getResources().getIdentifier("accountOwnerName_" + i, "id", getPackageName());

                final TextView accountNb = (TextView) findViewById(accountNbID);
                final TextView ownerName = (TextView) findViewById(ownerNameID);

                accountNb.setText(accountInfo.getAccountNumber());
                // A null owner name leaves the layout's own text in the view.
                if (accountInfo.getOwnerName()!=null){ ownerName.setText(accountInfo.getOwnerName()); }

                //appui long sur le bloc : suppression du compte
                block.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        //on construit alors le dialogbox
                        AlertDialog.Builder builder = new AlertDialog.Builder(AccountsList.this);
                        AlertDialog alertDialog = builder.create();

                        alertDialog.setTitle(AccountsList.this.getString(R.string.deleteAccountTitle));
                        alertDialog.setMessage(AccountsList.this.getString(R.string.deleteAccountDesc));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, AccountsList.this.getString(R.string.delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                //efface le compte de AccountStore
                                AccountStore.deleteAccount(getApplicationContext(), blockIndex);

                                //on rafraichit la page
                                AccountsList.this.finish();
                                // Finishing and relaunching with the same intent runs onCreate
                                // again, which reloads the remaining accounts and redraws the
                                // blocks. blockIndex is the same 1-based index that getAccount
                                // uses.
                                AccountsList.this.startActivity(getIntent());

                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, AccountsList.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                            }
                        });

                        alertDialog.show();

                        // Returning true consumes the long press, so the block's click listener
                        // does not also fire.
                        return true;
                    }
                });

                //clique sur un compte
                block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i;

                    // Accounts with no owner name, such as those added by
                    // AppUtils.migrateLegacyAccounts, go through MigrateAccount first.
                    if (accountInfo.getOwnerName()==null){
                        //compte sans nom de propriétaire, on passe par la migration
                        i = new Intent(AccountsList.this, MigrateAccount.class);
                        i.putExtra("CCPAccountPassword", accountInfo.getPassword());
                    } else {
                        //on vérifie d'abord s'il y a un accès par empreinte digitale
                        if (accountInfo.isFingerprintEnabled()) {
                            i = new Intent(AccountsList.this, FingerPrintAuthentication.class);
                            i.putExtra("CCPAccountPassword", accountInfo.getPassword());
                            // The fingerprint and direct processing branches both pass the
                            // checkSmartCaptcha query on to the next screen.
                            i.putExtra("processingQuery", "checkSmartCaptcha");
                        } else {
                            //si le mot de passe n'est pas enregistré, on invite à le saisir
                            if (accountInfo.getPassword() == null) {
                                i = new Intent(AccountsList.this, Password.class);
                                i.putExtra("CCPAccountNumber", accountInfo.getAccountNumber());
                                i.putExtra("CCPAccountOwnerName", accountInfo.getOwnerName());
                                // Without a stored password, only the number and owner name are
                                // sent. This branch therefore starts Password itself and returns
                                // before reaching the shared extras below.
                                startActivity(i);
                                return;
                            } else {
                                i = new Intent(AccountsList.this, Processing.class);
                                i.putExtra("CCPAccountPassword", accountInfo.getPassword());
                                i.putExtra("processingQuery", "checkSmartCaptcha");
                            }
                        }
                    }

                    //ajouter le numéro et le nom du propriétaire du compte
                    i.putExtra("CCPAccountNumber", accountInfo.getAccountNumber());
                    // Each remaining branch ends here with the account number and owner name added
                    // to its intent.
                    i.putExtra("CCPAccountOwnerName", accountInfo.getOwnerName());

                    startActivity(i);

                }
                    });

            } else {

                //si ce bloc est un bloc vide
                block.setVisibility(View.GONE);
                // Any empty block means there is room for another account, so the add-account
                // entry is shown.
                addAccountLayout.setVisibility(View.VISIBLE);

            }
        }

        //masquer l'ajout de compte si les 3 blocs sont pris
        if (accounts.size()==3){ addAccountLayout.setVisibility(View.GONE); }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_accountslist);

        //récupérer depuis AccountStore
        accounts = new ArrayList<>();
        // Reads indices 1, 2, 3 and so on, stopping at the first index with no account; an account
        // stored after a missing index is not loaded.
        for (int i=0;;i++){
            AccountInfo accountInfo = AccountStore.getAccount(getApplicationContext(), i+1);
            if (accountInfo==null){ break; } else { accounts.add(accountInfo); }
        }

        //feedback
        AppUtils.logDebug("Comptes enregistrés : " + accounts.size());

        // Shows or hides the banner depending on the currentAdsStatus setting.
        AppUtils.loadBannerAd(this, R.id.accountsListAdView);

        ImageView bgAccountsList = (ImageView) findViewById(R.id.accountsListBackground);
        LinearLayout settingsBtn = (LinearLayout) findViewById(R.id.settingsBtn);
        TextView welcomeMessage = (TextView) findViewById(R.id.welcomeMessage);
        addAccountLayout = (LinearLayout) findViewById(R.id.addNewAccount);

        //on cherche le message de bienvenue
        String welcomeMsgKey = "welcomeMessage_" + AppUtils.getLanguage(getApplicationContext());
        // Welcome text is stored per language under keys such as welcomeMessage_fr; if none is
        // stored, the layout's default text stays.
        String welcomeMessageString = AccountStore.getSetting(getApplicationContext(), welcomeMsgKey);
        if (welcomeMessageString!=null){
            welcomeMessage.setText(welcomeMessageString);
        }

        addAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AccountsList.this, NewAccount.class);
                startActivity(i);
            }
        });

        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AccountsList.this, Settings.class));
            }
        });

        // Runs after addAccountLayout is assigned, since populateAccountBlocks changes its
        // visibility.
        populateAccountBlocks();

        setRandomBackground(bgAccountsList);

    }

}
