/*
 * Shows an access-denied message whose only action, the comeback button, starts RoutingActivity
 * with no extras.
 */
package galvitra.app.messageScreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import galvitra.app.R;
import galvitra.app.RoutingActivity;

public class AccessDenied extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_messagescreen_accessdenied);

        Button comebackButton = (Button) findViewById(R.id.comeback_cta);

        // RoutingActivity is started without finishing this screen, so this screen stays on the
        // back stack beneath it and back navigation can return to it.
        comebackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent homeActivity = new Intent(AccessDenied.this, RoutingActivity.class);
                AccessDenied.this.startActivity(homeActivity);
            }
        });
    }

}
