/*
 * Shows an unexpected-return message with a banner ad and a comeback button that starts
 * RoutingActivity with no extras.
 */
package galvitra.app.messageScreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import galvitra.app.AppUtils;
import galvitra.app.R;
import galvitra.app.RoutingActivity;

public class UnexpectedReturn extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_messagescreen_unexpectedreturn);

        Button comebackButton = (Button) findViewById(R.id.comeback_cta);

        // This screen is not finished when the button is pressed, so it remains on the back stack
        // below RoutingActivity.
        comebackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent homeActivity = new Intent(UnexpectedReturn.this, RoutingActivity.class);
                UnexpectedReturn.this.startActivity(homeActivity);
            }
        });

        // Ads
        AppUtils.loadBannerAd(this, R.id.unexpectedReturnAdView);
    }

}
