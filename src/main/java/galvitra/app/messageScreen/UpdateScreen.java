/*
 * Shows an update prompt whose button opens the store listing for the package named in the "pspkg"
 * extra. It first tries a market: link, which a store app handles. When no activity can handle
 * that link, it falls back to the web listing over https.
 */
package galvitra.app.messageScreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import galvitra.app.R;

/**
 * Forced update: the only way on is the store page of the package named in the "pspkg" extra.
 */
public class UpdateScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_updatescreen);

        final String packageName = getIntent().getStringExtra("pspkg");
        Button updateButton = (Button) findViewById(R.id.updateCTA);

        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The screen stays open after the store is launched, since nothing here finishes
                // it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
    }

}
