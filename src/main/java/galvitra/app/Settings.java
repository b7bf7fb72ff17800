/*
 * Lets the user change language, rate the app, send an email, go back, and see the app version.
 * Changing language saves the setting and restarts from Hello in a fresh task, so screens are
 * rebuilt in the new locale rather than kept with old strings.
 */
package galvitra.app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvitra.app.data.AccountStore;

public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);

        LinearLayout settingsLanguageBtn = (LinearLayout) findViewById(R.id.settingsLanguageBtn);
        LinearLayout settingsRateBtn = (LinearLayout) findViewById(R.id.settingsRateBtn);
        LinearLayout settingsContactBtn = (LinearLayout) findViewById(R.id.settingsContactBtn);
        ImageView previousBtn = (ImageView) findViewById(R.id.previousBtn);
        TextView appVersion = (TextView) findViewById(R.id.appVersion);

        settingsLanguageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
                builder.setTitle(getString(R.string.chooseYourLanguageTitle));
                ArrayAdapter arrayAdapter = new ArrayAdapter<String>(
                        Settings.this,
                        android.R.layout.simple_list_item_1);
                // Entry order matters: the click handler reads position 0 as French and any other
                // position as Arabic.
                arrayAdapter.add(Settings.this.getString(R.string.fr) + " / " + Settings.this.getString(R.string.fr_AR));
                arrayAdapter.add(Settings.this.getString(R.string.ar_FR) + " / " + Settings.this.getString(R.string.ar));

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String language = "fr";
                        if (which !=0){ language = "ar"; }

                        // The locale is applied before the setting is saved and the restart
                        // begins, so the relaunched screens already use the new language.
                        AppUtils.setLocale(getBaseContext(), language);
                        AccountStore.saveSetting(getApplicationContext(), "language", language);

                        //on relance l'application depuis Hello
                        Intent intent = new Intent(Settings.this, Hello.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity in the current
                        // task before Hello starts, so none remain showing the old language.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        finish();
                        startActivity(intent);

                    }
                });

                builder.show();

            }
        });

        settingsRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Tries the market scheme first; if no installed app handles it, the same
                    // details page opens as a web URL in the catch branch.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        settingsContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Hands a mailto URI built from a string resource to whichever app handles it.
                intent.setData(Uri.parse("mailto:" + getString(R.string.mail213solutions)));
                startActivity(intent);
            }
        });

        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Behaves like the system Back key.
                onBackPressed();
            }
        });

        try {
            PackageInfo pinfo = getApplication().getPackageManager().getPackageInfo(getPackageName(), 0);
            // Shows a resource string followed by the installed versionName; if the package lookup
            // fails, the view keeps its layout text.
            appVersion.setText(getString(R.string.twoonethreesolutions) + " - V " + pinfo.versionName);
        } catch (PackageManager.NameNotFoundException nnfe){
            nnfe.printStackTrace();
        }

    }

}
