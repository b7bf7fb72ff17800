/*
 * Keeps saved accounts and app settings in a private SharedPreferences file named "accountstore".
 * Each account takes four keys ending in its 1-based slot number, and each setting takes one key
 * starting with "setting_". Lookups walk the slots upward from 1 and stop at the first slot with
 * no account number, so the slots must stay contiguous. To keep them that way, addAccount fills
 * the first empty slot, and deleteAccount shifts later accounts down before it clears the last
 * slot. Every write uses commit, which finishes writing before the method returns.
 */
package galvitra.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import galvitra.app.model.AccountInfo;
import galvitra.app.model.OperationsDatabase;

/**
 * Saved accounts (numbered from 1, without gaps) and the app's settings, in a private file of
 * their own. The legacy "preferences" file is only read by the migration.
 */
public class AccountStore {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("accountstore", Context.MODE_PRIVATE);
    }

    /**
     * A slot counts as empty when its account number key is absent, and its other three fields are
     * then not read. A missing owner name or password comes back as null, and a missing
     * fingerprint flag as false.
     */
    public static AccountInfo getAccount(Context context, int index) {
        SharedPreferences sp = store(context);
        String accountNumber = sp.getString("accountNumber_" + index, null);
        if (accountNumber == null) {
            return null;
        }
        return new AccountInfo(accountNumber, sp.getString("ownerName_" + index, null),
                sp.getString("password_" + index, null), sp.getBoolean("fingerprint_" + index, false));
    }

    private static void putAccount(SharedPreferences.Editor editor, int index, AccountInfo accountInfo) {
        editor.putString("accountNumber_" + index, accountInfo.getAccountNumber());
        editor.putString("ownerName_" + index, accountInfo.getOwnerName());
        editor.putString("password_" + index, accountInfo.getPassword());
        editor.putBoolean("fingerprint_" + index, accountInfo.isFingerprintEnabled());
    }

    /**
     * Example: with slots 1 and 2 filled, getAccount returns null at slot 3, so the new account
     * goes into slot 3. No check for an existing account number is made here. Processing calls
     * getAccountIndex first for that.
     */
    public static void addAccount(Context context, AccountInfo accountInfo) {
        int index = 1;
        while (getAccount(context, index) != null) {
            index++;
        }
        SharedPreferences.Editor editor = store(context).edit();
        putAccount(editor, index, accountInfo);
        editor.commit();
    }

    /**
     * Rewrites the stored entry that has the same account number.
     */
    public static void updateAccount(Context context, AccountInfo accountInfo) {
        // The slot is found by account number, so this method cannot change the number itself.
        // When no slot holds the number, nothing is written.
        int index = getAccountIndex(context, accountInfo.getAccountNumber());
        if (index == -1) {
            return;
        }
        SharedPreferences.Editor editor = store(context).edit();
        putAccount(editor, index, accountInfo);
        editor.commit();
    }

    /**
     * Later accounts move down one place, and the deleted account's stored balances go too.
     */
    public static void deleteAccount(Context context, int index) {
        AccountInfo deleted = getAccount(context, index);
        if (deleted == null) {
            return;
        }
        SharedPreferences.Editor editor = store(context).edit();
        AccountInfo next;
        // Example: deleting slot 2 of 3 copies slot 3 into slot 2, index becomes 3, and the loop
        // stops at empty slot 4. Reads here go to the stored file, not to the pending editor, so
        // they still see the contents from before the shift.
        while ((next = getAccount(context, index + 1)) != null) {
            putAccount(editor, index, next);
            index++;
        }
        // Only the last slot is cleared, which now holds a copy of the account moved down, so the
        // slots stay contiguous.
        editor.remove("accountNumber_" + index).remove("ownerName_" + index)
                .remove("password_" + index).remove("fingerprint_" + index);
        editor.commit();
        // The balances are removed after the account keys are committed. The account number is the
        // one read before the shift.
        new OperationsDatabase(context).deleteOperations(deleted.getAccountNumber());
    }

    public static int getAccountIndex(Context context, String accountNumber) {
        AccountInfo accountInfo;
        // Scans from slot 1 up to the first empty slot and returns the first matching slot, or -1
        // when the number is not stored.
        for (int i = 1; (accountInfo = getAccount(context, i)) != null; i++) {
            if (accountInfo.getAccountNumber().equals(accountNumber)) {
                return i;
            }
        }
        return -1;
    }

    public static void saveOwnerName(Context context, String accountNumber, String ownerName) {
        int index = getAccountIndex(context, accountNumber);
        if (index != -1) {
            // Only the owner name key of the matching slot is rewritten. An unknown account number
            // writes nothing.
            store(context).edit().putString("ownerName_" + index, ownerName).commit();
        }
    }

    public static String getSetting(Context context, String key) {
        // The prefix keeps setting keys apart from the account keys in the same file.
        return store(context).getString("setting_" + key, null);
    }

    public static void saveSetting(Context context, String key, String value) {
        store(context).edit().putString("setting_" + key, value).commit();
    }

}
