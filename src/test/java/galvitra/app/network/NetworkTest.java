/*
 * Robolectric tests cover the startup and captcha network calls against a local server. Hello asks
 * the server for an action set through setHelloAction and then opens RoutingActivity, DisplayPage
 * or UpdateScreen, storing welcome messages along the way. Captcha fetches an image along with
 * session tokens, and then sends the typed code and the tokens on to Processing. Replies arrive
 * asynchronously, so the helpers poll with Host.idleUntil instead of idling the looper once.
 * Failed requests show an error dialog whose dismissal decides what happens next.
 */
package galvitra.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import galvitra.app.AppConfig;
import galvitra.app.DisplayPage;
import galvitra.app.Hello;
import galvitra.app.R;
import galvitra.app.RoutingActivity;
import galvitra.app.data.AccountStore;
import galvitra.app.login.Captcha;
import galvitra.app.login.Processing;
import galvitra.app.messageScreen.UpdateScreen;
import galvitra.host.BankServer;
import galvitra.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private BankServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = Host.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent next(Activity activity) {
        // Unlike the helpers in the other tests, this one fails if nothing starts within 5000 ms,
        // and it then removes the intent it returns.
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private Intent helloWith(String action) {
        // The action is set before Hello is built because the request is made while the activity
        // starts, and the reply decides which screen comes next.
        server.setHelloAction(action);
        return next(Robolectric.buildActivity(Hello.class).setup().get());
    }

    /**
     * Waits for a dialog that is showing and is not the given one, so that after a dismissal the
     * retry's new dialog is found instead of the old one; null accepts any dialog.
     */
    private static Dialog shownDialog(Dialog other) {
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != other && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void helloStoresWelcomeMessagesThenRoutes() {
        // With action "none", Hello routes straight on and saves the French and Arabic welcome
        // messages under welcomeMessage_fr and welcomeMessage_ar.
        assertOpens(RoutingActivity.class, helloWith("none"));
        assertEquals("Bienvenue sur votre espace CCP", AccountStore.getSetting(ctx, "welcomeMessage_fr"));
        assertEquals("مرحبا بكم في فضاء CCP", AccountStore.getSetting(ctx, "welcomeMessage_ar"));
    }

    @Test
    public void displayPageLoadsServerPageAndGoesOnToRouting() {
        Intent intent = helloWith("displaypage");
        assertOpens(DisplayPage.class, intent);
        DisplayPage page = Robolectric.buildActivity(DisplayPage.class, intent).setup().get();
        WebView web = page.findViewById(R.id.displayPageWebView);
        // DisplayPage loads the server's /page.html in its WebView, and its button continues to
        // routing.
        assertEquals(server.url("/page.html"), shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.displayPageCTA).performClick();
        assertOpens(RoutingActivity.class, next(page));
    }

    @Test
    public void forcePageHasNoWayOut() {
        Intent intent = helloWith("forcepage");
        DisplayPage page = Robolectric.buildActivity(DisplayPage.class, intent).setup().get();
        assertEquals(server.url("/page.html"), shadowOf((WebView) page.findViewById(R.id.displayPageWebView)).getLastLoadedUrl());
        // With forcepage, the same page loads but the button is GONE, so no screen follows.
        assertEquals(View.GONE, page.findViewById(R.id.displayPageCTA).getVisibility());
    }

    @Test
    public void forceUpdateOpensStorePageOfNamedPackage() {
        Intent intent = helloWith("forceupdate");
        assertOpens(UpdateScreen.class, intent);
        // forceupdate passes the package name under pspkg, and the update button opens the market
        // details link for that package.
        assertEquals("galvitra.app", intent.getStringExtra("pspkg"));
        UpdateScreen update = Robolectric.buildActivity(UpdateScreen.class, intent).setup().get();
        update.findViewById(R.id.updateCTA).performClick();
        Intent store = next(update);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=galvitra.app", store.getDataString());
    }

    @Test
    public void garbledReplyStillRoutes() {
        // Pointing the API base at an HTML page makes the reply unparseable. Hello still routes
        // and stores no welcome message.
        AppConfig.apiBaseUrl = server.url("/page.html");
        assertOpens(RoutingActivity.class, helloWith("none"));
        assertNull(AccountStore.getSetting(ctx, "welcomeMessage_fr"));
    }

    @Test
    public void unreachableApiShowsErrorThenRoutes() {
        server.stop();
        Hello hello = Robolectric.buildActivity(Hello.class).setup().get();
        // With the server down, Hello shows the eccpRequestError dialog and starts nothing until
        // the dialog is dismissed; after that it routes.
        Dialog dialog = shownDialog(null);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(ctx.getString(R.string.eccpRequestError)));
        assertNull(shadowOf(hello).peekNextStartedActivity());
        dialog.dismiss();
        assertOpens(RoutingActivity.class, next(hello));
    }

    private Captcha captchaShown() {
        // The number, password and owner are passed along by Captcha to Processing; the image is
        // visible only once the captcha request has returned.
        Intent intent = new Intent(ctx, Captcha.class).putExtra("CCPAccountNumber", "0012345678")
                .putExtra("CCPAccountPassword", "1234").putExtra("CCPAccountOwnerName", "Amine Benali");
        Captcha captcha = Robolectric.buildActivity(Captcha.class, intent).setup().get();
        ImageView image = captcha.findViewById(R.id.captchaImg);
        assertTrue(Host.idleUntil(() -> image.getVisibility() == View.VISIBLE, 5000));
        return captcha;
    }

    @Test
    public void captchaShowsImageAndSendsCodeWithTokens() throws Exception {
        Captcha captcha = captchaShown();
        ImageView image = captcha.findViewById(R.id.captchaImg);
        // The decoded captcha bitmap is 120 pixels wide.
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        EditText code = captcha.findViewById(R.id.captchaText);
        Button submit = captcha.findViewById(R.id.captchaCTA);
        // Submit stays disabled at three characters and is enabled at four.
        code.setText("AB1");
        assertFalse(submit.isEnabled());
        code.setText("AB12");
        assertTrue(submit.isEnabled());
        submit.performClick();

        // Processing receives checkLogin, the typed code, the account number and the session
        // tokens as a JSON string.
        Intent login = next(captcha);
        assertOpens(Processing.class, login);
        assertEquals("checkLogin", login.getStringExtra("processingQuery"));
        assertEquals("AB12", login.getStringExtra("sessionCaptcha"));
        assertEquals("0012345678", login.getStringExtra("CCPAccountNumber"));
        JSONObject tokens = new JSONObject(login.getStringExtra("sessionsTokens"));
        assertNotNull(tokens.getString("CookieSession"));
        // The tokens are the stand-in's live session, which holds the code it drew.
        assertEquals(4, server.captchaOf(tokens.getString("PHPSESSID")).length());
    }

    @Test
    public void newCaptchaLinkFetchesAnotherImage() {
        Captcha captcha = captchaShown();
        ImageView image = captcha.findViewById(R.id.captchaImg);
        // The old drawable is kept so the refreshed image can be told apart; the click hides the
        // image at once, until a different drawable arrives.
        Drawable first = image.getDrawable();
        captcha.findViewById(R.id.generateAnotherCaptchaCTA).performClick();
        assertEquals(View.GONE, image.getVisibility());
        assertTrue(Host.idleUntil(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != first, 5000));
    }

    @Test
    public void failedCaptchaShowsErrorAndDismissRetries() {
        Captcha captcha = captchaShown();
        // The server is stopped after the first image, so the refresh request fails and shows the
        // error dialog.
        server.stop();
        captcha.findViewById(R.id.generateAnotherCaptchaCTA).performClick();
        Dialog dialog = shownDialog(null);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(ctx.getString(R.string.eccpRequestError)));

        // Dismissing the dialog asks for another captcha. That request fails too, so shownDialog
        // must find a newer dialog than the one just dismissed.
        dialog.dismiss();
        // Dismissing asks for a new captcha, which fails again while the stand-in is down.
        assertNotSame(dialog, shownDialog(dialog));
    }
}
