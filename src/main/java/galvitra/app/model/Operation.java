/*
 * A value holding one operation: its account number, its amount and its date kept as an unparsed
 * string, the form in which OperationsDatabase stores and matches it.
 */
package galvitra.app.model;

public class Operation {

    private String accountNumber = null;
    private double amount = 0;
    private String operationDate = null;

    public Operation(String accountNumber, double amount, String operationDate) {
        super();

        this.accountNumber = accountNumber;
        this.amount = amount;
        this.operationDate = operationDate;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public double getAmount() {
        return amount;
    }

    public String getOperationDate() {
        return operationDate;
    }
}
