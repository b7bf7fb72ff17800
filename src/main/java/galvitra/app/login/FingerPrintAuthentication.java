/*
 * Lets a saved account sign in with a fingerprint. Each onResume checks fingerprint availability
 * and either falls back to the password screen or creates an AES key in the Android Keystore that
 * requires user authentication, initialises a CBC/PKCS7 encryption cipher with it and hands that
 * cipher to FingerprintAuthCallback to start listening; onPause stops that listening. The callback
 * receives this activity, and the public methods showError, goToProcessing and goToPassword are
 * its exits: Processing gets the account number, password and owner name, while Password gets only
 * the number and owner name.
 */
package galvitra.app.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galvitra.app.R;
import galvitra.app.AppUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerPrintAuthentication extends AppCompatActivity {

    private TextView errorView;
    private String accountNumber;
    private String accountPassword;
    private String ownerName;
    private FingerprintAuthCallback fingerprintHelper;
    /**
     * Keystore alias shared by createKey and initCipher; both must use the same name or the lookup
     * in initCipher finds no key.
     */
    private static final String defaultKeyName = "CCP_Solde_Releve_KEY";

    // region Gestion de l'empreinte digitale

    @TargetApi(Build.VERSION_CODES.M)
    private void setupFingerprint() {
        // A failed key creation leaves no key for initCipher, so the password screen takes over.
        try {
            createKey();
        } catch (KeyCreationException e) {
            AppUtils.logException(e);
            goToPassword();
            return;
        }

        // When initCipher returns false nothing is started, so no fingerprint listening takes
        // place on this resume.
        boolean keyInitiated = initCipher();

        if (keyInitiated) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            // The cipher is wrapped in a CryptoObject so the fingerprint session is bound to the
            // key that requires user authentication.
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
            fingerprintHelper = new FingerprintAuthCallback(FingerPrintAuthentication.this);
            fingerprintHelper.startAuth(fingerprintManager, cryptoObject);
        }
    }

    private Cipher cipher;
    private KeyStore keyStore;

    @TargetApi(Build.VERSION_CODES.M)
    private void createKey() throws KeyCreationException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The keystore is loaded with a null stream, as the Android Keystore takes no file
            // input.
            keyStore.load(null);
            // The key allows encrypt and decrypt, uses CBC with PKCS7 padding to match the
            // transformation in initCipher, and cannot be used until the user authenticates.
            keyGenerator.init(new KeyGenParameterSpec.Builder(defaultKeyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            AppUtils.logException(exc);
            // Checked failures are wrapped in one type so setupFingerprint can catch it and switch
            // to the password screen.
            throw new KeyCreationException(exc);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(defaultKeyName, null);
            // Initialising the cipher with the authentication-bound key is the step that throws
            // KeyPermanentlyInvalidatedException once the key can no longer be used.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // An invalidated key reports false instead of throwing, leaving the decision to
            // setupFingerprint.
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            // Other failures become unchecked exceptions that propagate out of onResume.
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    // endregion

    public void showError(CharSequence error) {
        // An empty message is replaced with the default wrong-fingerprint text.
        if (error.length() == 0)
            error = getString(R.string.wrongFingerPrint);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(error);
    }

    public void goToProcessing() {
        Intent authFPResultIntent = new Intent(FingerPrintAuthentication.this, Processing.class);

        authFPResultIntent.putExtra("CCPAccountNumber", accountNumber);
        authFPResultIntent.putExtra("CCPAccountPassword", accountPassword);
        authFPResultIntent.putExtra("CCPAccountOwnerName", ownerName);
        authFPResultIntent.putExtra("processingQuery", "checkSmartCaptcha");
        startActivity(authFPResultIntent);
        // finish drops this screen so Back from Processing skips it.
        finish();
    }

    public void goToPassword() {
        // Listening is stopped first, if it was started, before the password screen opens.
        if (fingerprintHelper != null)
            fingerprintHelper.stopListening();

        // Only the number and owner name are forwarded; the password is typed again on that
        // screen.
        Intent loginInt = new Intent(FingerPrintAuthentication.this, Password.class);
        loginInt.putExtra("CCPAccountNumber", accountNumber);
        loginInt.putExtra("CCPAccountOwnerName", ownerName);
        startActivity(loginInt);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fingerprintauth);
        accountNumber = getIntent().getStringExtra("CCPAccountNumber");
        ownerName = getIntent().getStringExtra("CCPAccountOwnerName");
        accountPassword = getIntent().getStringExtra("CCPAccountPassword");

        TextView switchToPassCTA = (TextView) findViewById(R.id.useMyPasswordInstead);
        errorView = (TextView) findViewById(R.id.fingerPrintErrorMessage);
        ImageView backButton = (ImageView) findViewById(R.id.previousBtn);

        switchToPassCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPassword();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FingerPrintAuthentication.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fingerprintHelper != null)
            fingerprintHelper.stopListening();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Availability is checked on every resume, and setupFingerprint runs again each time,
        // regenerating the key and restarting listening.
        if (AppUtils.isFingerprintAvailable(getApplicationContext())) {
            AppUtils.logDebug("Empreinte compatible.");
            setupFingerprint();
        } else {
            AppUtils.logDebug("Impossible de faire une authentification par empreinte. Poursuite en mot de passe");
            goToPassword();
        }
    }

    private class KeyCreationException extends Exception {
        public KeyCreationException(Exception e) {
            super(e);
        }
    }
}
