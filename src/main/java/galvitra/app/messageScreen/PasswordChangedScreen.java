/*
 * Confirms a password change and offers one button that returns to AccountsList with no extras.
 */
package galvitra.app.messageScreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import galvitra.app.AccountsList;
import galvitra.app.R;

public class PasswordChangedScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_messagescreen_passwordchanged);

        Button comebackButton = (Button) findViewById(R.id.comebackHomeScreen);

        // Calling finish() after startActivity removes this confirmation from the back stack, so
        // back from AccountsList does not return here; the other screens in this package stay on
        // the stack.
        comebackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent listActivity = new Intent(PasswordChangedScreen.this, AccountsList.class);
                PasswordChangedScreen.this.startActivity(listActivity);
                PasswordChangedScreen.this.finish();
            }
        });
    }
}
