/*
 * Shows a remote page in a WebView, using the action and url extras that Hello sends. For
 * forcepage the button is hidden and only the page is shown. For displaypage the button leads to
 * RoutingActivity and closes this screen.
 */
package galvitra.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class DisplayPage extends AppCompatActivity {

    /**
     * Enables JavaScript and sets a client that keeps followed links inside this same WebView.
     */
    private void loadPage(String url){

        WebView wv = (WebView) findViewById(R.id.displayPageWebView);

        wv.loadUrl(url);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_displaypage);

        //récupérer les variables
        final String pageAction = getIntent().getStringExtra("action");
        // The action extra must be present, since a null action throws on equals. Any action other
        // than the two handled below loads nothing and leaves the button visible with no listener.
        final String url = getIntent().getStringExtra("url");

        //le cta permet d'aller directement vers l'accueil
        Button cta = (Button) findViewById(R.id.displayPageCTA);

        //on peut là directement différencier les actions
        if (pageAction.equals("forcepage")){
            //on charge juste cette page
            loadPage(url);
            //et on masque le cta
            cta.setVisibility(View.GONE);
        } else if (pageAction.equals("displaypage")){
            loadPage(url);
            //bouton cta pour aller vers l'accueil
            cta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DisplayPage.this, RoutingActivity.class);
                    startActivity(intent);
                    // Finishing removes this page from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                }
            });
        }

        AppUtils.loadBannerAd(this, R.id.displayPageAdView);

    }
}
