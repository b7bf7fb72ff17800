/*
 * Shows an account-promoted message and, when the keep-going button is pressed, opens
 * MainHomeAccount with the details this screen was launched with. Four string extras are copied
 * unchanged from the launching intent: account number, owner name, password and session tokens.
 * Whichever screen starts this one must therefore supply all four.
 */
package galvitra.app.messageScreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import galvitra.app.R;
import galvitra.app.homeAccount.MainHomeAccount;

public class AccountPromotedScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_messagescreen_accountpromoted);

        Button keepGoingButton = (Button) findViewById(R.id.keepgoing);

        keepGoingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent accountActivity = new Intent(AccountPromotedScreen.this, MainHomeAccount.class);
                // getStringExtra returns null for a key the launching intent lacks, and that null
                // is put into the new intent as it is.
                accountActivity.putExtra("CCPAccountNumber", AccountPromotedScreen.this.getIntent().getStringExtra("CCPAccountNumber"));
                accountActivity.putExtra("CCPAccountOwnerName", AccountPromotedScreen.this.getIntent().getStringExtra("CCPAccountOwnerName"));
                accountActivity.putExtra("CCPAccountPassword", AccountPromotedScreen.this.getIntent().getStringExtra("CCPAccountPassword"));
                accountActivity.putExtra("sessionsTokens", AccountPromotedScreen.this.getIntent().getStringExtra("sessionsTokens"));

                AccountPromotedScreen.this.startActivity(accountActivity);
            }
        });

    }
}
