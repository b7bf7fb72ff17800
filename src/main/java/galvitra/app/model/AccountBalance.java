/*
 * Holds one account's number, owner name and three amounts; with private fields and no setters,
 * nothing changes after construction.
 */
package galvitra.app.model;

/**
 * Totals for one account: credit, debit and a balance.
 */
public class AccountBalance {

    private String accountNumber = null;
    private String ownerName = null;
    private double debit = 0;
    private double credit = 0;
    private double balance = 0;

    /**
     * Arguments come credit first, then debit, although the fields list debit first; balance is
     * stored as given and is not derived from credit and debit.
     */
    public AccountBalance(String accountNumber, String ownerName, double credit, double debit, double balance) {
        super();

        this.accountNumber = accountNumber;
        this.ownerName = ownerName;
        this.credit = credit;
        this.debit = debit;
        this.balance = balance;

    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public double getDebit() {
        return debit;
    }

    public double getCredit() {
        return credit;
    }

    public double getBalance() {
        return balance;
    }

}
