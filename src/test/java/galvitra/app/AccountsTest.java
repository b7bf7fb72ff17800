/*
 * Robolectric tests that drive the account screens from end to end. Each test builds an activity,
 * clicks its views, follows the next started intent with the next helper, and checks AccountStore,
 * OperationsDatabase, toasts and dialogs. They cover the first run and language choice, the
 * migration of the legacy preferences file, and the account list with its tap and long-press
 * actions. They also cover settings and the checks on a new account. One test starts a local
 * BankServer through Host so that Hello can fetch its welcome message.
 */
package galvitra.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import galvitra.app.data.AccountStore;
import galvitra.app.login.FingerPrintAuthentication;
import galvitra.app.login.MigrateAccount;
import galvitra.app.login.NewAccount;
import galvitra.app.login.Password;
import galvitra.app.login.Processing;
import galvitra.app.model.AccountInfo;
import galvitra.app.model.Operation;
import galvitra.app.model.OperationsDatabase;
import galvitra.host.BankServer;
import galvitra.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Asserts that the next activity started from 'from' is of the expected class. It then builds
     * and sets up that activity with the same intent, so the flow can continue on it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Finds a view by its resource name instead of an R.id constant, for ids whose names are built
     * from strings.
     */
    private static String text(Activity activity, String idName) {
        return ((TextView) activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()))).getText().toString();
    }

    /**
     * Account blocks are named accountBlock_1 and upward, matching the 1-based slots in
     * AccountStore.
     */
    private View block(Activity list, int n) {
        return list.findViewById(list.getResources().getIdentifier("accountBlock_" + n, "id", list.getPackageName()));
    }

    @Test
    public void firstRunChoosesLanguageThenOpensNewAccountWithoutBackRow() {
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class).setup().get();
        // RoutingActivity only forwards, so it is already finishing when setup ends.
        assertTrue(routing.isFinishing());
        LanguageChoice choice = next(routing, LanguageChoice.class);
        choice.findViewById(R.id.chooseArabic).performClick();
        // The choice is stored as the setting with key "language".
        assertEquals("ar", AccountStore.getSetting(app, "language"));

        // After the choice, the flow returns to routing, which with no saved account opens
        // NewAccount.
        NewAccount newAccount = next(next(choice, RoutingActivity.class), NewAccount.class);
        assertEquals(View.GONE, newAccount.findViewById(R.id.previousBtnLayout).getVisibility());
        // Checks that the strings now come from the Arabic resources: the text holds only
        // Arabic-block characters and spaces.
        assertTrue(newAccount.getString(R.string.delete).matches("[\\u0600-\\u06FF ]+"));
    }

    @Test
    public void splashAndRoutingLeaveNothingBehindForBack() throws Exception {
        for (Class<?> passThrough : new Class<?>[]{Hello.class, RoutingActivity.class}) {
            ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, passThrough), 0);
            // FLAG_NO_HISTORY keeps these pass-through screens out of the back stack.
            assertTrue(passThrough.getName(), (info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
        }
    }

    @Test
    public void legacyAccountsAreMigratedOnceAndAskForTheOwnerName() {
        AccountStore.saveSetting(app, "language", "fr");
        // Legacy layout: the first account uses keys without a suffix, and later ones use _2 and
        // _3. Account 222 has an empty password.
        app.getSharedPreferences("preferences", 0).edit()
                .putString("accountnumber", "111").putString("password", "1111")
                .putString("accountnumber_2", "222").putString("password_2", "")
                .putString("accountnumber_3", "333").putString("password_3", "3333").commit();

        AccountsList list = next(Robolectric.buildActivity(RoutingActivity.class).setup().get(), AccountsList.class);
        // Migrating again after routing has already migrated must not add anything. A duplicate
        // would fill slot 3, which is asserted empty below.
        AppUtils.migrateLegacyAccounts(app);
        assertEquals("1111", AccountStore.getAccount(app, 1).getPassword());
        // Legacy entries have no owner name, so it stays null until MigrateAccount asks for it.
        assertNull(AccountStore.getAccount(app, 1).getOwnerName());
        // The entry with the empty password is not carried over, so 333 takes slot 2 and slot 3
        // stays empty.
        assertEquals("333", AccountStore.getAccount(app, 2).getAccountNumber());
        assertNull(AccountStore.getAccount(app, 3));
        assertEquals(View.GONE, block(list, 3).getVisibility());

        // Tapping an account with no owner name opens MigrateAccount.
        block(list, 1).performClick();
        MigrateAccount migrate = next(list, MigrateAccount.class);
        // An empty owner name is refused with a toast and nothing is started.
        migrate.findViewById(R.id.updateAccount).performClick();
        assertEquals(app.getString(R.string.error_NoCCPAccountOwner), ShadowToast.getTextOfLatestToast());
        ((EditText) migrate.findViewById(R.id.CCPAccountOwnerName)).setText("Ali");
        migrate.findViewById(R.id.updateAccount).performClick();
        Intent processing = shadowOf(migrate).getNextStartedActivity();
        // Once the name is saved, the flow continues to Processing with the captcha query and the
        // legacy password.
        assertEquals("checkSmartCaptcha", processing.getStringExtra("processingQuery"));
        assertEquals("1111", processing.getStringExtra("CCPAccountPassword"));
        assertEquals("Ali", AccountStore.getAccount(app, 1).getOwnerName());
    }

    @Test
    public void threeAccountsFillTheBlocksAndALongPressDeletesOne() {
        for (int i = 1; i <= 3; i++) {
            // Adds accounts 001 to 003, with owners "Owner 1" to "Owner 3" and passwords 0001 to
            // 0003, into slots 1 to 3.
            AccountStore.addAccount(app, new AccountInfo("00" + i, "Owner " + i, "000" + i, false));
        }
        OperationsDatabase db = new OperationsDatabase(app);
        // Operations for both 002 and 003 show that deleting 002 removes only its own.
        db.addOperation(new Operation("002", 10, "01/01/24"));
        db.addOperation(new Operation("003", 20, "01/01/24"));

        AccountsList list = Robolectric.buildActivity(AccountsList.class).setup().get();
        // With three accounts shown, the add button is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.addNewAccount).getVisibility());
        assertEquals("Owner 3", text(list, "accountOwnerName_3"));

        // Consumed, so the release starts no login under the dialog
        assertTrue(block(list, 2).performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted to the main looper so the deletion confirmed in the dialog is done
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The account from slot 3 has moved down to slot 2, as deleteAccount shifts later slots.
        assertEquals("003", AccountStore.getAccount(app, 2).getAccountNumber());
        assertNull(AccountStore.getAccount(app, 3));
        assertEquals(0, db.getOperations("002").size());
        assertEquals(1, db.getOperations("003").size());
        // After the deletion the list reopens itself, and with two accounts the add button shows
        // again.
        assertEquals(View.VISIBLE, next(list, AccountsList.class).findViewById(R.id.addNewAccount).getVisibility());
    }

    @Test
    public void aTapOpensFingerprintPasswordOrProcessing() {
        AccountStore.addAccount(app, new AccountInfo("001", "A", "1111", true));
        AccountStore.addAccount(app, new AccountInfo("002", "B", null, false));
        AccountStore.addAccount(app, new AccountInfo("003", "C", "3333", false));
        AccountsList list = Robolectric.buildActivity(AccountsList.class).setup().get();

        // Fingerprint on leads to FingerPrintAuthentication, no saved password leads to Password,
        // and otherwise the tap goes straight to Processing.
        Class<?>[] expected = {FingerPrintAuthentication.class, Password.class, Processing.class};
        for (int i = 1; i <= 3; i++) {
            block(list, i).performClick();
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals(expected[i - 1].getName(), intent.getComponent().getClassName());
            assertEquals("00" + i, intent.getStringExtra("CCPAccountNumber"));
        }
    }

    @Test
    public void theWelcomeMessageSavedByHelloShowsInTheChosenLanguage() {
        BankServer server = Host.start();
        try {
            Hello hello = Robolectric.buildActivity(Hello.class).setup().get();
            // Polls for up to 5000 ms until Hello has started its next screen, which shows it has
            // handled the server's reply.
            assertTrue(Host.idleUntil(() -> shadowOf(hello).peekNextStartedActivity() != null, 5000));
        } finally {
            server.stop();
        }
        AccountStore.saveSetting(app, "language", "ar");
        AccountStore.addAccount(app, new AccountInfo("001", "A", "1111", false));
        AccountsList list = Robolectric.buildActivity(AccountsList.class).setup().get();
        // The message saved by Hello is expected in Arabic, the language set after it was fetched.
        assertEquals("مرحبا بكم في فضاء CCP", text(list, "welcomeMessage"));
    }

    @Test
    public void settingsSaveTheOtherLanguageAndRestartFromHello() {
        AccountStore.saveSetting(app, "language", "fr");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // The version line must end with " - V 1.0".
        assertTrue(text(settings, "appVersion").endsWith(" - V 1.0"));

        settings.findViewById(R.id.settingsLanguageBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Picking item 1 in the language dialog switches the saved language from fr to ar.
        assertEquals("ar", AccountStore.getSetting(app, "language"));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(Hello.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the restart from Hello drop the screens shown in the old language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        settings.findViewById(R.id.settingsRateBtn).performClick();
        // Rate opens the store page of the app's own package, and contact opens a mailto: intent.
        assertEquals("market://details?id=galvitra.app", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.settingsContactBtn).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("mailto:"));
    }

    @Test
    public void newAccountWantsNumberThenOwnerThenAsksForThePin() {
        NewAccount newAccount = Robolectric.buildActivity(NewAccount.class).setup().get();
        View save = newAccount.findViewById(R.id.saveNewAccount);
        // The empty number is checked first and then the empty owner name, each with its own
        // toast.
        save.performClick();
        assertEquals(app.getString(R.string.error_NoCCPAccountNumber), ShadowToast.getTextOfLatestToast());
        ((EditText) newAccount.findViewById(R.id.CCPAccountNumber)).setText("0012345678");
        save.performClick();
        assertEquals(app.getString(R.string.error_NoCCPAccountOwner), ShadowToast.getTextOfLatestToast());
        ((EditText) newAccount.findViewById(R.id.CCPAccountOwnerName)).setText("Amine");
        save.performClick();
        // A complete form opens Password with the owner name carried in the extras.
        assertEquals("Amine", next(newAccount, Password.class).getIntent().getStringExtra("CCPAccountOwnerName"));
    }
}
