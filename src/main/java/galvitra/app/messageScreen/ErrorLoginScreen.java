/*
 * Shows a login-error message with three exits: two help rows that open WhereIsMyID and
 * WhereIsMyPassword, and a comeback button that opens NewAccount. Each exit starts a new activity
 * without finishing this one, so this screen stays on the back stack. A banner ad is loaded into
 * the layout once all three listeners are attached.
 */
package galvitra.app.messageScreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import galvitra.app.AppUtils;
import galvitra.app.R;
import galvitra.app.login.NewAccount;
import galvitra.app.login.WhereIsMyID;
import galvitra.app.login.WhereIsMyPassword;

public class ErrorLoginScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_messagescreen_errorlogin);

        LinearLayout whereIsMyID = (LinearLayout) findViewById(R.id.whereIsMyID);
        LinearLayout whereIsMyPassword = (LinearLayout) findViewById(R.id.whereIsMyPassword);
        Button comebackButton = (Button) findViewById(R.id.comeback_cta);

        // Both help rows are plain LinearLayout views made clickable, and they open their screens
        // with no extras.
        whereIsMyID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent whereIsMyID = new Intent(ErrorLoginScreen.this, WhereIsMyID.class);
                ErrorLoginScreen.this.startActivity(whereIsMyID);
            }
        });

        whereIsMyPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent whereIsMyPassword = new Intent(ErrorLoginScreen.this, WhereIsMyPassword.class);
                ErrorLoginScreen.this.startActivity(whereIsMyPassword);
            }
        });

        // The comeback path forwards only the account number and owner name from the launching
        // intent, so NewAccount gets the same account identity but no password; a missing extra is
        // forwarded as null.
        comebackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent loginActivity = new Intent(ErrorLoginScreen.this, NewAccount.class);
                loginActivity.putExtra("CCPAccountNumber", ErrorLoginScreen.this.getIntent().getStringExtra("CCPAccountNumber"));
                loginActivity.putExtra("CCPAccountOwnerName", ErrorLoginScreen.this.getIntent().getStringExtra("CCPAccountOwnerName"));

                ErrorLoginScreen.this.startActivity(loginActivity);
            }
        });

        // Ads
        AppUtils.loadBannerAd(this, R.id.errorLoginAdView);
    }

}
