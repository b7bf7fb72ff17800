/*
 * Robolectric tests drive the account home screen and its settings against a local bank server
 * that is started before each test and stopped after it. Each test starts with one stored account.
 * The home helper logs in for real through HttpLoginClient: it gets session tokens, requests the
 * captcha image with those cookies, reads the drawn code back from the server and posts the login.
 * It then opens MainHomeAccount with the tokens as extras and can click a tab. Views are found by
 * resource name, and clicks idle the main looper so posted work finishes before the assertions
 * run.
 */
package galvitra.app.homeAccount;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import galvitra.app.AccountsList;
import galvitra.app.AppConfig;
import galvitra.app.AppUtils;
import galvitra.app.R;
import galvitra.app.data.AccountStore;
import galvitra.app.messageScreen.PasswordChangedScreen;
import galvitra.app.model.AccountInfo;
import galvitra.app.model.Operation;
import galvitra.app.model.OperationsDatabase;
import galvitra.app.network.HttpLoginClient;
import galvitra.host.BankServer;
import galvitra.host.Host;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.Request;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest {

    /**
     * Used for the stored account, the login request and every seeded operation, so lookups by
     * account number in AccountStore and OperationsDatabase all find the same records.
     */
    private static final String NUMBER = "0012345678";

    private final Application app = RuntimeEnvironment.getApplication();
    private BankServer server;

    @Before
    public void setUp() {
        server = Host.start();
        // The settings tests read this account back as AccountStore.getAccount(app, 1), so it is
        // expected to sit at index 1.
        AccountStore.addAccount(app, new AccountInfo(NUMBER, "Amine Benali", "1234", false));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends View> T view(Activity activity, String id) {
        // getIdentifier returns 0 for an unknown name, which matches no view, so a mistyped id
        // fails later as a NullPointerException rather than here.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Idling the main looper runs the handlers and messages the click posted, so the caller's
        // assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean visible(Activity activity, String id) {
        return view(activity, id).getVisibility() == View.VISIBLE;
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component, because the activity class is loaded from
        // that name; setup() takes the activity through create, start and resume before returning
        // it.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the next one; if nothing was started the null intent fails with a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String reply(Consumer<HttpLoginClient> request) throws Exception {
        // Turns HttpLoginClient's callback into a blocking call: the client's callback completes
        // the future, and get throws a TimeoutException if no reply arrives within 10 seconds.
        CompletableFuture<String> reply = new CompletableFuture<>();
        request.accept(new HttpLoginClient(reply::complete));
        return reply.get(10, TimeUnit.SECONDS);
    }

    /** Bank login for real session tokens, then the account home on that tab. */
    private Activity home(String tab) throws Exception {
        // The connect reply is JSON that carries the PHPSESSID and CookieSession tokens used by
        // every later request.
        JSONObject tokens = new JSONObject(reply(HttpLoginClient::connect));
        String session = tokens.getString("PHPSESSID");
        // The image is fetched with both session cookies before captchaOf is asked, so the server
        // has drawn a code for this session; close() releases the response.
        HttpLoginClient.createLegacyClient().newCall(new Request.Builder().url(AppConfig.imageUrl).addHeader("Cookie",
                "PHPSESSID=" + session + ";cookiesession1=" + tokens.getString("CookieSession")).build()).execute().close();
        String captcha = server.captchaOf(session);
        // The test fails here if the login itself is refused, rather than later inside the home
        // activity.
        assertTrue(reply(c -> c.sendLoginRequest(tokens, NUMBER, "1234", captcha)).contains("Bienvenue"));
        // The tokens travel as a JSON string under sessionsTokens; the activity uses them for its
        // own calls to the bank.
        Intent intent = new Intent(app, MainHomeAccount.class).putExtra("CCPAccountNumber", NUMBER)
                .putExtra("CCPAccountOwnerName", "Amine Benali").putExtra("sessionsTokens", tokens.toString());
        Activity home = open(intent);
        // A null tab leaves the home on the screen it opens with, which the settings test uses.
        if (tab != null)
            click(home, tab);
        return home;
    }

    private static boolean shown(Activity activity, String id) {
        // Polls for up to 5000 ms while the bank reply arrives, and returns false instead of
        // failing, so callers wrap it in assertTrue.
        return Host.idleUntil(() -> visible(activity, id), 5000);
    }

    /**
     * Amount i is dated the first of month i+1 of '24, so three amounts give 01/01/24, 01/02/24
     * and 01/03/24; because the month is built as "0" plus a number, valid dates need at most nine
     * amounts.
     */
    private void storeBalances(double... amounts) {
        OperationsDatabase db = new OperationsDatabase(app);
        for (int i = 0; i < amounts.length; i++)
            db.addOperation(new Operation(NUMBER, amounts[i], "01/0" + (i + 1) + "/24"));
    }

    @Test
    public void balanceTabShowsAndStoresTheBankBalance() throws Exception {
        // A session the bank doesn't know: the reply has no balance, the error shows
        Activity stale = open(new Intent(app, MainHomeAccount.class).putExtra("CCPAccountNumber", NUMBER)
                .putExtra("sessionsTokens", "{\"PHPSESSID\":\"x\",\"CookieSession\":\"y\"}"));
        click(stale, "tabBalance");
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message)
                .startsWith(app.getString(R.string.eccpRequestError)));

        // After a real login, the balance tab shows the server's balance of 41250 and its latest
        // operation, a 735 payment with no fee.
        Activity home = home("tabBalance");
        assertTrue(shown(home, "balanceContentScreen"));
        assertEquals(AppUtils.formatAmount(41250.0), text(home, "mainBalance"));
        assertEquals("PAIEMENT FACTURE", text(home, "balanceDetailOperation"));
        assertEquals(AppUtils.formatAmount(735.0) + " " + app.getString(R.string.DASmall), text(home, "balanceDetailAmount"));
        assertEquals("0 " + app.getString(R.string.balanceDetailFees), text(home, "balanceDetailFees"));
        // A single stored row proves two things: the failed stale-session attempt stored nothing,
        // and opening the tab stored the fetched balance once.
        List<Operation> stored = new OperationsDatabase(app).getOperations(NUMBER);
        assertEquals(1, stored.size());
        assertEquals(41250.0, stored.get(0).getAmount(), 0);
        // One balance: no chart yet
        assertFalse(visible(home, "balanceChart"));
        assertTrue(visible(home, "chartWillBeAvailableSoon"));
    }

    @Test
    public void thirdDifferentBalanceDrawsTheChartAndATouchShowsThePoint() throws Exception {
        // The two seeded balances and the fetched 41250 make three different values, enough for
        // the chart to be drawn.
        storeBalances(40000, 45000);
        Activity home = home("tabBalance");
        assertTrue(shown(home, "balanceContentScreen"));
        LineChart chart = view(home, "balanceChart");
        // A positive width shows that layout has run, so the touch coordinates below fall inside
        // the plotted area.
        assertTrue(visible(home, "balanceChart") && chart.getWidth() > 0);
        // The leftmost point is the oldest balance
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, chart.getHeight() / 2f, 0));
        assertEquals("01/01/24", text(chart.getMarker(), R.id.chipOperationDate));
        // The marker formats 40000 with a dot as the thousands separator.
        assertEquals("40.000", text(chart.getMarker(), R.id.chipOperationAmount));
    }

    /**
     * The dialog is taken as the latest one shown after the click. updateDate counts months from
     * zero, so 0 means January, and the positive button confirms the date.
     */
    private static void pickDate(Activity home, String id, int year, int month, int day) {
        click(home, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statementRefusesAnEndBeforeTheStartAndListsARange() throws Exception {
        Activity home = home("tabStatement");
        // The end date is left unchanged, so a start in 2099 lies after it and the request is
        // refused with a toast.
        pickDate(home, "statementDateFrom", 2099, 0, 1);
        click(home, "getStatementCTA");
        assertEquals(app.getString(R.string.warningEndDatePastStartDate), ShadowToast.getTextOfLatestToast());

        // A January 2024 range gives two rows, the first being VIREMENT RECU. The header then
        // shows the statement's balance of 41985 instead of the 41250 from the balance tab.
        pickDate(home, "statementDateFrom", 2024, 0, 1);
        pickDate(home, "statementDateTo", 2024, 0, 31);
        click(home, "getStatementCTA");
        assertTrue(shown(home, "statementContentScreen"));
        ListView list = view(home, "statementList");
        assertEquals(2, list.getCount());
        assertEquals("VIREMENT RECU", text(list.getAdapter().getView(0, null, list), R.id.txNature));
        assertEquals(AppUtils.formatAmount(41985.0), text(home, "mainBalance"));
    }

    @Test
    public void historyListsStoredBalancesNewestFirstOrThePlaceholder() throws Exception {
        // The balance tab was never opened, so nothing is stored and the history tab shows only
        // its placeholder.
        Activity home = home("tabHistory");
        assertTrue(visible(home, "noHistoryToDisplay"));
        assertFalse(visible(home, "historyContentScreen"));

        // After seeding, clicking the tab again reloads from the database. Row 0 is 01/03/24, the
        // newest, and row 2 is the oldest.
        storeBalances(40000, 45000, 42000);
        click(home, "tabHistory");
        assertTrue(visible(home, "historyContentScreen"));
        ListView rows = view(home, "historyList");
        assertEquals(3, rows.getCount());
        assertEquals("01/03/24", ((Operation) rows.getItemAtPosition(0)).getOperationDate());
        assertEquals("01/01/24", ((Operation) rows.getItemAtPosition(2)).getOperationDate());
        // The header and chart follow the newest stored balance (42000) once three balances exist.
        assertEquals(AppUtils.formatAmount(42000.0), text(home, "mainBalance"));
        assertTrue(visible(home, "balanceChart"));
    }

    @Test
    public void welcomeTabOpensSettingsWhereFingerprintLoginIsKept() throws Exception {
        Activity home = home(null);
        click(home, "accountSettingsBtn");
        Intent intent = started(home, AccountSettings.class);
        // No usable fingerprint: hidden
        assertFalse(visible(open(intent), "fingerprintSwitch"));

        // Each condition is set up in turn: the permission granted, the system feature, detected
        // hardware, one enrolled fingerprint and a secure keyguard. The settings are then reopened
        // from the same intent.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        Activity settings = open(intent);
        Switch fingerprint = view(settings, "fingerprintSwitch");
        assertTrue(visible(settings, "fingerprintSwitch"));
        assertFalse(fingerprint.isChecked());
        // Turning the switch on saves the fingerprint flag on the stored account straight away,
        // with no save button.
        fingerprint.performClick();
        assertTrue(AccountStore.getAccount(app, 1).isFingerprintEnabled());
        click(settings, "previousBtn");
        assertTrue(settings.isFinishing());
    }

    @Test
    public void newFourDigitPasswordIsStoredOtherLengthsAreRefused() throws Exception {
        // The activity opens with only the account number extra; it is used to find the account
        // whose password changes.
        Activity settings = open(new Intent(app, AccountSettings.class).putExtra("CCPAccountNumber", NUMBER));
        ((EditText) view(settings, "newPassword")).setText("567");
        click(settings, "savePasswordCTA");
        assertEquals(app.getString(R.string.error_PasswordLength), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("1234", AccountStore.getAccount(app, 1).getPassword());

        ((EditText) view(settings, "newPassword")).setText("5678");
        click(settings, "savePasswordCTA");
        assertEquals("5678", AccountStore.getAccount(app, 1).getPassword());
        // A four-digit password is saved, then PasswordChangedScreen opens, and its button leads
        // back to the account list.
        Activity screen = open(started(settings, PasswordChangedScreen.class));
        click(screen, "comebackHomeScreen");
        started(screen, AccountsList.class);
    }
}
