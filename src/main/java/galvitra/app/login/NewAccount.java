/*
 * Collects an account number and owner name, optionally pre-filled from the launching intent, and
 * opens the password screen with both once neither is empty. A link opens WhereIsMyID, and the
 * caller can hide the back control.
 */
package galvitra.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import galvitra.app.R;

public class NewAccount extends AppCompatActivity {

    private EditText accountNumberInput;
    private EditText ownerNameInput;

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    private boolean validateInputs() {
        // Only the first missing field is reported: with both fields empty the toast names the
        // account number, and the owner name is checked only once the number is filled.
        int resourceMessage = 0;

        // Length is the only check, so any non-empty text, including spaces, is accepted.
        if (accountNumberInput.getText().toString().length() == 0)
            resourceMessage = R.string.error_NoCCPAccountNumber;
        else if (ownerNameInput.getText().toString().length() == 0)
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
        setContentView(R.layout.act_newaccount);

        /* Liens */

        LinearLayout whereIsMyID = (LinearLayout) findViewById(R.id.whereIsMyID);
        accountNumberInput = (EditText) findViewById(R.id.CCPAccountNumber);
        ownerNameInput = (EditText) findViewById(R.id.CCPAccountOwnerName);
        Button saveNewAcct = (Button) findViewById(R.id.saveNewAccount);
        ImageView backButton = (ImageView) findViewById(R.id.previousBtn);
        LinearLayout previousBtnLayout = (LinearLayout) findViewById(R.id.previousBtnLayout);

        /* Où est mon identifiant ? */

        whereIsMyID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help screen is started on top, leaving this screen and its inputs in place.
                Intent whereIsMyAgency = new Intent(NewAccount.this, WhereIsMyID.class);
                startActivity(whereIsMyAgency);
            }
        });

        /* Ajout du compte */

        saveNewAcct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    Intent nextIntent = new Intent(NewAccount.this, Password.class);
                    nextIntent.putExtra("CCPAccountNumber", accountNumberInput.getText().toString());
                    nextIntent.putExtra("CCPAccountOwnerName", ownerNameInput.getText().toString());
                    // This screen is not finished, so Back from the password screen returns here.
                    startActivity(nextIntent);
                }
            }
        });

        /* Auto-remplir si on recoit des extras */

        String CCPAccountNumber = getIntent().getStringExtra("CCPAccountNumber");
        // An absent extra leaves the field as the layout defines it; a present but empty string
        // clears it.
        if (CCPAccountNumber != null)
            accountNumberInput.setText(CCPAccountNumber);

        String CCPAccountOwnerName = getIntent().getStringExtra("CCPAccountOwnerName");
        if (CCPAccountOwnerName != null)
            ownerNameInput.setText(CCPAccountOwnerName);

        /* Menu du bas */

        if (getIntent().getBooleanExtra("previousBtnDisable", false)) {
            // With previousBtnDisable set, the back layout is hidden and its button gets no
            // listener, so this control offers no way back.
            previousBtnLayout.setVisibility(View.GONE);
        } else {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewAccount.this.onBackPressed();
                }
            });
        }
    }
}
