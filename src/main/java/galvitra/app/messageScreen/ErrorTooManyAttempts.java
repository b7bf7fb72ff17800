/*
 * Shows a too-many-attempts error whose comeback button opens NewAccount, forwarding the account
 * number and owner name extras it was launched with, and loads a banner ad into its layout.
 */
package galvitra.app.messageScreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import galvitra.app.AppUtils;
import galvitra.app.R;
import galvitra.app.login.NewAccount;

public class ErrorTooManyAttempts extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_messagescreen_toomanyattempts);

        Button comebackButton = (Button) findViewById(R.id.comeback_cta);

        // Only two of the incoming extras are copied, and a key absent from the launching intent
        // is passed on as null; this screen is not finished, so it stays behind NewAccount.
        comebackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent loginActivity = new Intent(ErrorTooManyAttempts.this, NewAccount.class);
                loginActivity.putExtra("CCPAccountNumber", ErrorTooManyAttempts.this.getIntent().getStringExtra("CCPAccountNumber"));
                loginActivity.putExtra("CCPAccountOwnerName", ErrorTooManyAttempts.this.getIntent().getStringExtra("CCPAccountOwnerName"));

                ErrorTooManyAttempts.this.startActivity(loginActivity);
            }
        });

        // Ads
        AppUtils.loadBannerAd(this, R.id.tooManyAttemptsAdView);
    }
}
