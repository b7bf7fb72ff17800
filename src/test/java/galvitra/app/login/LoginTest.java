/*
 * Robolectric tests walk the login screens end to end against a local bank server. NewAccount
 * takes the number and owner, Password takes four keypad digits, and Processing opens Captcha.
 * Captcha sends the code back through Processing, whose bank result chooses the next screen. The
 * helpers chain these steps by opening each started intent as a new activity. submitCaptcha reads
 * Captcha's private sessionTokens field so it can ask the server for the code drawn for that
 * session. The tests cover saving a new account, wrong codes, bank refusals, request failures,
 * fingerprint login and the help screens.
 */
package galvitra.app.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import galvitra.app.AccountsList;
import galvitra.app.data.AccountStore;
import galvitra.app.homeAccount.MainHomeAccount;
import galvitra.app.messageScreen.AccessDenied;
import galvitra.app.messageScreen.AccountPromotedScreen;
import galvitra.app.messageScreen.ErrorLoginScreen;
import galvitra.app.messageScreen.ErrorTooManyAttempts;
import galvitra.app.messageScreen.UnexpectedReturn;
import galvitra.app.model.AccountInfo;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String NUMBER = "0012345678";
    private static final String OWNER = "Amine Benali";

    private final Application app = RuntimeEnvironment.getApplication();
    private BankServer server;

    @Before
    public void setUp() {
        server = Host.start();
        // Every test runs with the app language setting stored as "fr".
        AccountStore.saveSetting(app, "language", "fr");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** Clicks the views in order and returns the next started activity, checking its class. */
    private static Intent next(Activity activity, Class<?> expected, String... clicks) {
        for (String id : clicks)
            view(activity, id).performClick();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** NewAccount -> Password -> Processing: the Captcha intent. */
    private Intent toCaptcha(String number, String pin) throws Exception {
        Activity newAccount = open(new Intent(app, NewAccount.class));
        ((EditText) view(newAccount, "CCPAccountNumber")).setText(number);
        ((EditText) view(newAccount, "CCPAccountOwnerName")).setText(OWNER);
        Activity password = open(next(newAccount, Password.class, "saveNewAccount"));
        String[] keys = new String[5];
        for (int i = 0; i < 4; i++)
            keys[i] = "passwordBtn_" + pin.charAt(i);
        keys[4] = "loginCTA";
        // Password's intent opens Processing, and Processing in turn must start Captcha.
        return next(open(next(password, Processing.class, keys)), Captcha.class);
    }

    /** Captcha with the session's code (or a code it never draws) -> Processing -> the next screen. */
    private Intent submitCaptcha(Intent captchaIntent, boolean rightCode, Class<?> expected) throws Exception {
        Activity captcha = open(captchaIntent);
        // The image becomes visible only after the captcha request has returned, and by then the
        // activity holds its session tokens.
        assertTrue(Host.idleUntil(() -> view(captcha, "captchaImg").getVisibility() == View.VISIBLE, 5000));
        JSONObject tokens = ReflectionHelpers.getField(captcha, "sessionTokens");
        // With rightCode false, the fixed "1111" is sent; the tests expect the bank to reject it.
        String code = rightCode ? server.captchaOf(tokens.getString("PHPSESSID")) : "1111";
        ((EditText) view(captcha, "captchaText")).setText(code);
        return next(open(next(captcha, Processing.class, "captchaCTA")), expected);
    }

    @Test
    public void newAccountIsStoredAndPromotedThenLogsInFromTheList() throws Exception {
        // A successful first login stores the account at index 1 with the owner and pin, and then
        // shows AccountPromotedScreen.
        Intent promoted = submitCaptcha(toCaptcha(NUMBER, "1234"), true, AccountPromotedScreen.class);
        assertEquals(1, AccountStore.getAccountIndex(app, NUMBER));
        assertEquals(OWNER, AccountStore.getAccount(app, 1).getOwnerName());
        assertEquals("1234", AccountStore.getAccount(app, 1).getPassword());
        next(open(promoted), MainHomeAccount.class, "keepgoing");

        Activity list = open(new Intent(app, AccountsList.class));
        // A stored account logs in from its block in the list. It goes straight to Processing,
        // skipping Password, and ends on the home screen with the number and a session.
        Intent processing = next(list, Processing.class, "accountBlock_1");
        Intent home = submitCaptcha(next(open(processing), Captcha.class), true, MainHomeAccount.class);
        assertEquals(NUMBER, home.getStringExtra("CCPAccountNumber"));
        assertTrue(new JSONObject(home.getStringExtra("sessionsTokens")).has("PHPSESSID"));
    }

    @Test
    public void wrongCodeComesBackToCaptchaWithItsMessage() throws Exception {
        Intent again = submitCaptcha(toCaptcha(NUMBER, "1234"), false, Captcha.class);
        // A wrong code goes back to Captcha with the password still in the extras, and the
        // wrongCaptcha message is shown. Index -1 means the account was never stored.
        assertEquals("1234", again.getStringExtra("CCPAccountPassword"));
        assertEquals(View.VISIBLE, view(open(again), "wrongCaptcha").getVisibility());
        assertEquals(-1, AccountStore.getAccountIndex(app, NUMBER));
    }

    @Test
    public void bankRefusalsGiveTheirScreens() throws Exception {
        // Each attempt uses a fresh session, yet the third refusal of the same number opens
        // ErrorTooManyAttempts. So the test expects the server to count failures per account
        // across sessions.
        for (int i = 0; i < 2; i++)
            submitCaptcha(toCaptcha(NUMBER, "9999"), true, ErrorLoginScreen.class);
        submitCaptcha(toCaptcha(NUMBER, "9999"), true, ErrorTooManyAttempts.class);
        // A second account number with pin 0000 is expected to get AccessDenied; refusals never
        // store the account.
        submitCaptcha(toCaptcha("0034567890", "0000"), true, AccessDenied.class);
        assertEquals(-1, AccountStore.getAccountIndex(app, NUMBER));
    }

    @Test
    public void unreadableAnswerOrFailedRequestGivesUnexpectedReturn() throws Exception {
        // Processing is opened directly with a session the bank does not know, so its reply cannot
        // be read and UnexpectedReturn follows.
        Intent login = new Intent(app, Processing.class).putExtra("processingQuery", "checkLogin")
                .putExtra("CCPAccountNumber", NUMBER).putExtra("CCPAccountPassword", "1234")
                .putExtra("sessionCaptcha", "ABCD").putExtra("sessionsTokens", "{\"PHPSESSID\":\"x\",\"CookieSession\":\"y\"}");
        next(open(login), UnexpectedReturn.class);

        // With the server down, the request fails with the eccpRequestError dialog, and
        // UnexpectedReturn is started after that dialog is dismissed.
        server.stop();
        Activity processing = open(login);
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith(app.getString(galvitra.app.R.string.eccpRequestError)));
        dialog.dismiss();
        next(processing, UnexpectedReturn.class);
    }

    @Test
    public void fingerprintListensWhenUsableElseGoesToPassword() throws Exception {
        // With the fingerprint flag set, choosing the account opens FingerPrintAuthentication.
        // With no usable sensor it forwards straight to Password.
        AccountStore.addAccount(app, new AccountInfo(NUMBER, OWNER, "1234", true));
        Intent fingerprint = next(open(new Intent(app, AccountsList.class)), FingerPrintAuthentication.class, "accountBlock_1");
        next(open(fingerprint), Password.class);

        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);

        Activity auth = open(fingerprint);
        // Once the sensor is usable, the screen waits: nothing starts until a scan result arrives.
        assertNull(shadowOf(auth).peekNextStartedActivity());
        // A failed scan only shows the wrongFingerPrint message. A later success goes to
        // Processing with checkSmartCaptcha and the stored password, so the keypad is skipped.
        sensor.authenticationFails();
        TextView error = (TextView) view(auth, "fingerPrintErrorMessage");
        assertEquals(app.getString(galvitra.app.R.string.wrongFingerPrint), error.getText().toString());
        sensor.authenticationSucceeds();
        Intent processing = next(auth, Processing.class);
        assertEquals("checkSmartCaptcha", processing.getStringExtra("processingQuery"));
        assertEquals("1234", processing.getStringExtra("CCPAccountPassword"));

        // No key store on the device: password instead
        java.security.Security.removeProvider("AndroidKeyStore");
        next(open(fingerprint), Password.class);
    }

    @Test
    public void helpScreensOpenFromNewAccountPasswordAndErrorLogin() throws Exception {
        // Each help screen opens from its link, and previousBtn closes it with finish.
        Activity help = open(next(open(new Intent(app, NewAccount.class)), WhereIsMyID.class, "whereIsMyID"));
        view(help, "previousBtn").performClick();
        assertTrue(help.isFinishing());
        Intent password = new Intent(app, Password.class).putExtra("CCPAccountNumber", NUMBER);
        open(next(open(password), WhereIsMyPassword.class, "whereIsMyPassword"));
        Activity error = open(new Intent(app, ErrorLoginScreen.class));
        // ErrorLoginScreen links to both help screens. Each next call consumes one started intent,
        // so the two links are checked one after the other.
        next(error, WhereIsMyID.class, "whereIsMyID");
        next(error, WhereIsMyPassword.class, "whereIsMyPassword");
    }
}
