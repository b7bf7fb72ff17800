/*
 * Asks for an owner name for an account whose number and password arrive in the launching intent,
 * stores that name through AccountStore, then continues the login in Processing with the
 * checkSmartCaptcha query and closes itself.
 */
package galvitra.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import galvitra.app.R;
import galvitra.app.data.AccountStore;

public class MigrateAccount extends AppCompatActivity {

    private EditText ownerNameInput;

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    private boolean validateInput() {
        // Zero means no error; a non-zero value is the string resource shown in a toast, set here
        // only when the name is empty. A name of one space passes, since only the length is
        // checked.
        int resourceMessage = 0;

        if (ownerNameInput.getText().toString().length() == 0)
            resourceMessage = R.string.error_NoCCPAccountOwner;

        if (resourceMessage != 0) {
            showToast(getString(resourceMessage));
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_migrateaccount);

        ownerNameInput = (EditText) findViewById(R.id.CCPAccountOwnerName);
        Button saveNewAcct = (Button) findViewById(R.id.updateAccount);
        ImageView backButton = (ImageView) findViewById(R.id.previousBtn);

        /* Met à jour le compte */

        saveNewAcct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    String acctNumber = getIntent().getStringExtra("CCPAccountNumber");
                    String acctPassword = getIntent().getStringExtra("CCPAccountPassword");
                    String acctOwnerName = ownerNameInput.getText().toString();

                    // The name is saved before navigating, so it is stored even if the later login
                    // step fails.
                    AccountStore.saveOwnerName(getApplicationContext(), acctNumber, acctOwnerName);

                    Intent migrateAccountIntent = new Intent(MigrateAccount.this, Processing.class);
                    migrateAccountIntent.putExtra("CCPAccountNumber", acctNumber);
                    migrateAccountIntent.putExtra("CCPAccountPassword", acctPassword);
                    migrateAccountIntent.putExtra("CCPAccountOwnerName", acctOwnerName);
                    // The number and password come unchanged from the incoming intent; only the
                    // owner name is new.
                    migrateAccountIntent.putExtra("processingQuery", "checkSmartCaptcha");
                    startActivity(migrateAccountIntent);
                    // finish removes this screen so Back from Processing does not reopen it.
                    finish();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MigrateAccount.this.onBackPressed();
            }
        });
    }
}
