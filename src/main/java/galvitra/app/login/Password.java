/*
 * Provides a four-digit keypad for the account password. Digit buttons and the erase button all go
 * through onDigitPressed, which edits enteredPassword and then refreshes the four indicator
 * circles and the login button. The button is active only when four digits are entered, and its
 * click passes the number, the digits and the owner name to Processing with the checkSmartCaptcha
 * query.
 */
package galvitra.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvitra.app.R;

public class Password extends AppCompatActivity {
    private Button loginButton;
    private View[] passwordCircles;
    /**
     * Digits typed so far, from zero to four characters; its length drives both the circles and
     * the login button.
     */
    private String enteredPassword = "";

    private void onDigitPressed(int digit) {
        // Values 0 to 9 append a digit unless four are present; any other value, such as the 99
        // sent by the erase button, removes the last digit. From "123", pressing 4 gives "1234",
        // pressing 5 then leaves it unchanged, and erase gives "123"; erase on an empty entry does
        // nothing.
        if (digit >= 0 && digit <= 9) {
            if (enteredPassword.length() < 4)
                enteredPassword += digit;
        } else {
            if (enteredPassword.length() > 0)
                enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
        }
        updateCircles();
        updateLoginButton();
    }

    private void setupDigitButtons() {
        TextView[] clickableNumbers = new TextView[10];
        for (int a = 0; a < clickableNumbers.length; a++) {
            // The loop index is copied to a final local so each listener sends its own digit.
            final int digit = a;
            String digitId = "passwordBtn_" + a;
            // The ids passwordBtn_0 to passwordBtn_9 are looked up by name; each must exist in the
            // layout, since a missing one gives id 0, a null view and an exception when the
            // listener is set.
            int digitResourceId = getResources().getIdentifier(digitId, "id", getPackageName());
            clickableNumbers[a] = (TextView) findViewById(digitResourceId);

            clickableNumbers[a].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDigitPressed(digit);
                }
            });
        }
    }

    /**
     * Same naming scheme for passwordCircle_0 to passwordCircle_3. The count must match the
     * 4-digit limit used in onDigitPressed.
     */
    private void setupCircles() {
        passwordCircles = new View[4];

        for (int a = 0; a < passwordCircles.length; a++) {
            String circleId = "passwordCircle_" + a;
            int dotResourceId = getResources().getIdentifier(circleId, "id", getPackageName());
            passwordCircles[a] = findViewById(dotResourceId);
        }
    }

    private void updateLoginButton() {
        if (enteredPassword.length() == 4) {
            loginButton.setBackgroundResource(R.drawable.selector_transverse_cta);
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(R.drawable.selector_transverse_ctadisabled);
        }
    }

    private void updateCircles() {
        for (int a = 0; a < passwordCircles.length; a++) {
            // Circles with an index below the entry length are filled: with two digits, circles 0
            // and 1 are filled and 2 and 3 are empty.
            if (a < enteredPassword.length())
                passwordCircles[a].setBackgroundResource(R.drawable.selector_password_circle_filled);
            else
                passwordCircles[a].setBackgroundResource(R.drawable.selector_password_circle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_password);

        final String accountNumber = getIntent().getStringExtra("CCPAccountNumber");
        final String ownerName = getIntent().getStringExtra("CCPAccountOwnerName");

        setupDigitButtons();

        // setupCircles must run before any key press, because onDigitPressed updates
        // passwordCircles.
        setupCircles();

        LinearLayout whereIsMyPassword = (LinearLayout) findViewById(R.id.whereIsMyPassword);
        TextView connectToText = (TextView) findViewById(R.id.connectTo);
        FrameLayout passwordBtn_Erase = (FrameLayout) findViewById(R.id.passwordBtn_Erase);
        loginButton = (Button) findViewById(R.id.loginCTA);
        ImageView backButton = (ImageView) findViewById(R.id.previousBtn);

        connectToText.setText(getString(R.string.connectTo) + " " + accountNumber);

        whereIsMyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent whereIsMyPassword = new Intent(Password.this, WhereIsMyPassword.class);
                startActivity(whereIsMyPassword);
            }
        });

        passwordBtn_Erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigitPressed(99);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent processingIntent = new Intent(Password.this, Processing.class);
                processingIntent.putExtra("CCPAccountNumber", accountNumber);
                processingIntent.putExtra("CCPAccountPassword", enteredPassword);
                processingIntent.putExtra("CCPAccountOwnerName", ownerName);
                processingIntent.putExtra("processingQuery", "checkSmartCaptcha");
                startActivity(processingIntent);
                // finish removes the keypad, so Back from Processing does not return to a filled
                // entry.
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Password.this.onBackPressed();
            }
        });
    }
}
