package galvitra.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import galvitra.app.AppConfig;

import java.util.function.BooleanSupplier;

/**
 * Host side of a run: starts the stand-in server and sets up what the device would have.
 */
public class Host {

    /** Starts the stand-in server and points the app's bank and API URLs at it. */
    public static BankServer start() {
        BankServer server = BankServer.start();
        AppConfig.indexUrl = server.url("/index.php");
        AppConfig.imageUrl = server.url("/image.php");
        AppConfig.confirmUrl = server.url("/confirm.php");
        AppConfig.workUrl1 = server.url("/work1.php?cc=");
        AppConfig.workUrl3 = server.url("/work3.php?cc=");
        AppConfig.apiBaseUrl = server.url("/api/");
        if (!(java.security.Security.getProvider("AndroidKeyStore") instanceof AndroidKeyStoreProvider)) { java.security.Security.removeProvider("AndroidKeyStore"); java.security.Security.addProvider(new AndroidKeyStoreProvider()); }
        return server;
    }

    /** Runs the main looper until cond holds (true) or timeoutMillis pass (false). */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
