/*
 * Gathers static helpers used across screens: time and amount formatting, ad display gated by the
 * currentAdsStatus setting, and locale switching. It also provides logging that only emits in
 * debug mode, a fingerprint capability check, a device id lookup, one-time copying of legacy
 * SharedPreferences accounts into AccountStore, and the saved-language lookup. Settings are read
 * through AccountStore.getSetting, where a missing value counts as enabled for ads and as French
 * for the language.
 */
package galvitra.app;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import galvitra.app.data.AccountStore;
import galvitra.app.model.AccountInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    /**
     * Returns Unix time in whole seconds as text, truncating milliseconds; e.g. 1234567 ms gives
     * "1234".
     */
    public static String currentTimestamp(){
        return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
    }
    /**
     * Returns "0" for exactly zero and otherwise two decimals in the default locale, e.g. 3.456
     * gives "3.46". A null argument throws when unboxed for the comparison.
     */
    public static String formatAmount(Double number){

        if (number==0d){ return "0"; }

        return String.format("%.2f", number);

    }
    /**
     * Loads the banner when currentAdsStatus is missing or "enabled"; any other value hides the
     * view instead. The activity's layout must contain adViewID.
     */
    public static void loadBannerAd(Activity ctx, int adViewID){

        String currentAdsStatus = AccountStore.getSetting(ctx.getApplicationContext(), "currentAdsStatus");

        AdView adView = (AdView) ctx.findViewById(adViewID);

        //on n'affiche la pub que si elle est activée
        if ( currentAdsStatus==null || currentAdsStatus.equals("enabled") ) {

            AdRequest annonce = new AdRequest.Builder().build();
            adView.loadAd(annonce);

        } else {

            adView.setVisibility(View.GONE);
            AppUtils.logDebug("Affichage publicitaire de bannière désactivé");

        }

    }
    /**
     * Only fr and ar are accepted; any other code falls back to fr, and a null code throws on
     * equals. The given context's resource configuration is updated in place, so strings loaded
     * through it afterwards use the new locale.
     */
    public static void setLocale(Context context, String langCode) {

        if (!langCode.equals("fr") && !langCode.equals("ar")){
            langCode = "fr";
        }

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(langCode));
        resources.updateConfiguration(config, dm);
    }
    /**
     * Sends one analytics event named eventId, with extraData stored under the key extraData.
     */
    public static void logFirebaseEvent(Context context, String eventId, String extraData){
        AppUtils.logDebug("Event Firebase : " + eventId + " :: " + extraData);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("extraData", extraData);
        firebaseAnalytics.logEvent(eventId, bundle);
    }
    /**
     * This and logDebug output nothing unless AppConfig.debugMode is true.
     */
    public static void logException(Exception e){
        if (AppConfig.debugMode){ e.printStackTrace(); }
    }
    public static void logDebug(String message){
        if (AppConfig.debugMode){ Log.d("DEBUGMODE", message); }
    }
    /**
     * True only on API 23 or later when the fingerprint permission is granted, sensor hardware
     * exists, a secure lock screen is set and at least one fingerprint is enrolled. The && chain
     * stops at the first false check.
     */
    public static boolean isFingerprintAvailable(Context context){

        FingerprintManagerCompat managerFingerPrint = FingerprintManagerCompat.from(context);
        boolean sensorPermission = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean fingerprintAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sensorPermission && managerFingerPrint.isHardwareDetected() && keyguardManager != null && keyguardManager.isKeyguardSecure() && managerFingerPrint.hasEnrolledFingerprints();

        return fingerprintAvailable;

    }
    /**
     * A null context yields a fixed placeholder, and a failed lookup yields "unknown" after the
     * exception is logged.
     */
    public static String getAndroidId(Context ctx){

        if (ctx==null){ return "UnableToGetIdBecauseUserChangedActivityAndLostContext"; }

        String androidId = "unknown";
        try {
            androidId = Secure.getString(ctx.getContentResolver(), Secure.ANDROID_ID);
        } catch (Exception e){
            AppUtils.logException(e);
        }
        return androidId;

    }
    /**
     * Uses the same gate as loadBannerAd: the ad is skipped only when the setting exists and
     * differs from "enabled". Loading is asynchronous, and the listener shows the ad once it has
     * loaded.
     */
    public static void showInterstitialAd(Context context){

        String currentAdsStatus = AccountStore.getSetting(context, "currentAdsStatus");

        //pub désactivée : on s'arrête là
        if (currentAdsStatus!=null && !currentAdsStatus.equals("enabled")) {
            AppUtils.logDebug("Affichage publicitaire interstitiel désactivé");
            return;
        }

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.ADMOB_INTERSTITIEL_ID));

        AdRequest annonce = new AdRequest.Builder().build();
        interstitialAd.loadAd(annonce);

        //on affiche la pub dès qu'elle est chargée
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });

    }
    /**
     * Copies up to three number and password pairs from the legacy "preferences" file into
     * AccountStore. A slot is copied only when both values are non-null and non-empty and no
     * stored account has that number, so repeated runs add no duplicates. Example: accountnumber_2
     * set but password_2 empty skips slot 2. Legacy entries are left in place.
     */
    public static void migrateLegacyAccounts(Context context){

        //récupérer les 3 comptes de l'ancien stockage
        SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        //si le compte n'existe pas, numéro et mot de passe sont null
        String[] accountNumbers = {
                sp.getString("accountnumber", null),
                sp.getString("accountnumber_2", null),
                sp.getString("accountnumber_3", null)
        };

        // Positions line up with accountNumbers, so index i pairs the number and password of the
        // same slot.
        String[] passwords = {
                sp.getString("password", null),
                sp.getString("password_2", null),
                sp.getString("password_3", null)
        };

        for (int i=0;i<accountNumbers.length;i++){

            if (accountNumbers[i]!=null && passwords[i]!=null){

                if ( accountNumbers[i].length()>0 && passwords[i].length()>0 ){

                    //éviter d'avoir plusieurs comptes identiques
                    int accountstoreAccountID = AccountStore.getAccountIndex(context, accountNumbers[i]);

                    // A result of -1 is taken to mean the number is not yet stored.
                    if (accountstoreAccountID==-1){

                        //on enregistre le compte sans nom de propriétaire et sans empreinte
                        AccountStore.addAccount(context, new AccountInfo(accountNumbers[i], null, passwords[i], false));

                    }

                }

            }

        }

    }
    /**
     * Falls back to fr for a null context or when no language is saved; a saved value is returned
     * as is, and setLocale later narrows it to fr or ar.
     */
    public static String getLanguage(Context context){
        if (context==null){ return "fr"; }
        String dbLanguage = AccountStore.getSetting(context, "language");
        return dbLanguage==null ? "fr" : dbLanguage;
    }
}
