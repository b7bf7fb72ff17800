package galvitra.app.model;

/**
 * One account's number, owner name, password and saved flag. The no-argument constructor leaves
 * the strings null and the flag false.
 */
public class AccountInfo {

    private String accountNumber = null;
    private String ownerName = null;
    private String password = null;
    private boolean saved = false;

    public AccountInfo() {
        super();
    }

    public AccountInfo(String accountNumber, String ownerName, String password, boolean saved) {
        super();

        this.accountNumber = accountNumber;
        this.ownerName = ownerName;
        this.password = password;
        this.saved = saved;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String accountOwnerName) {
        this.ownerName = accountOwnerName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String accountPassword) {
        this.password = accountPassword;
    }

    public boolean isSaved() {
        return saved;
    }
}
