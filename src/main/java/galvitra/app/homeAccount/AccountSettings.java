/*
 * Lets the user toggle fingerprint login and replace the saved 4-digit password for one saved
 * account, identified by the account number in the intent extras. Each change rereads the stored
 * account by number through AccountStore and writes it back with updateAccount, so the screen
 * holds no copy of the account between actions. The switch is hidden when the device cannot use
 * fingerprints or when no account with that number is stored. A successful password change opens
 * PasswordChangedScreen and closes this screen.
 */
package galvitra.app.homeAccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import galvitra.app.AppUtils;
import galvitra.app.R;
import galvitra.app.data.AccountStore;
import galvitra.app.messageScreen.PasswordChangedScreen;
import galvitra.app.model.AccountInfo;

/**
 * Settings of the account in the extras: fingerprint login on/off (offered only where the device
 * can use it) and a new 4-digit saved password.
 */
public class AccountSettings extends AppCompatActivity {

    private String accountNumber;

    /**
     * Resolves the account number to its slot and reads that slot. When the number is not stored,
     * the index is -1, and the result is null unless slot -1 holds an account number key.
     */
    private AccountInfo storedAccount() {
        return AccountStore.getAccount(getApplicationContext(), AccountStore.getAccountIndex(getApplicationContext(), accountNumber));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_accountsettings);

        accountNumber = getIntent().getStringExtra("CCPAccountNumber");

        Switch fingerprintSwitch = (Switch) findViewById(R.id.fingerprintSwitch);
        final EditText newPassword = (EditText) findViewById(R.id.newPassword);
        Button savePassword = (Button) findViewById(R.id.savePasswordCTA);
        ImageView backButton = (ImageView) findViewById(R.id.previousBtn);

        // Read here only to decide whether the switch is shown and what state it starts in.
        AccountInfo account = storedAccount();
        if (AppUtils.isFingerprintAvailable(getApplicationContext()) && account != null) {
            fingerprintSwitch.setChecked(account.isFingerprintEnabled());
            fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Rereads the account at each toggle so the password written back is the one
                    // currently stored.
                    AccountInfo info = storedAccount();
                    info.setFingerprintEnabled(checked);
                    AccountStore.updateAccount(getApplicationContext(), info);
                }
            });
        } else {
            fingerprintSwitch.setVisibility(View.GONE);
        }

        savePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = newPassword.getText().toString();
                // The PIN pad only ever types 4 digits, so any other length could never log in.
                if (password.length() != 4) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_PasswordLength), Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the password is replaced; the fingerprint flag is kept as it is stored.
                AccountInfo info = storedAccount();
                info.setPassword(password);
                AccountStore.updateAccount(getApplicationContext(), info);

                startActivity(new Intent(AccountSettings.this, PasswordChangedScreen.class));
                // Finishing keeps this screen from staying under the confirmation screen.
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountSettings.this.onBackPressed();
            }
        });
    }
}
