/*
 * A mutable holder that can be built whole through the four-argument constructor or filled one
 * field at a time with setters after the no-argument constructor.
 */
package galvitra.app.model;

/**
 * One account's number, owner name, password and fingerprint flag. The no-argument constructor
 * leaves the strings null and the flag false.
 */
public class AccountInfo {

    private String accountNumber = null;
    private String ownerName = null;
    private String password = null;
    private boolean fingerprintEnabled = false;

    public AccountInfo() {
        super();
    }

    public AccountInfo(String accountNumber, String ownerName, String password, boolean fingerprintEnabled) {
        super();

        this.accountNumber = accountNumber;
        this.ownerName = ownerName;
        this.password = password;
        this.fingerprintEnabled = fingerprintEnabled;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * The setters do no checks, so null or empty values are stored as given and come back from the
     * matching getters.
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * The flag starts false and changes only through this setter or the full constructor.
     */
    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        this.fingerprintEnabled = fingerprintEnabled;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /**
     * The parameter name differs from the field's, so the assignment sets the field directly with
     * no shadowing.
     */
    public void setOwnerName(String accountOwnerName) {
        this.ownerName = accountOwnerName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String accountPassword) {
        this.password = accountPassword;
    }

    /**
     * This boolean getter uses the is-prefix form, unlike the getters for the string fields.
     */
    public boolean isFingerprintEnabled() {
        return fingerprintEnabled;
    }
}
