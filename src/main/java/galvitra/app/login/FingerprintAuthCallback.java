/*
 * Handles one fingerprint sensor session for FingerPrintAuthentication. startAuth begins listening
 * with a fresh CancellationSignal, and stopListening cancels that signal. Errors and help hints
 * are passed to the activity as the system's own text, and a rejected finger is passed as an empty
 * text. A match sends the activity on to processing.
 */
package galvitra.app.login;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Listens to the fingerprint sensor for FingerPrintAuthentication and reports the outcome to it.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    private final FingerPrintAuthentication activity;
    private CancellationSignal cancellationSignal;

    public FingerprintAuthCallback(FingerPrintAuthentication activity) {
        this.activity = activity;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // Each start gets a new signal, so stopListening always cancels the latest session.
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Does nothing when no session was started or the last one was already cancelled.
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        activity.showError(errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        activity.showError(helpString);
    }

    // An empty text makes the activity show its generic wrong-fingerprint message.
    @Override
    public void onAuthenticationFailed() {
        activity.showError("");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        activity.goToProcessing();
    }
}
