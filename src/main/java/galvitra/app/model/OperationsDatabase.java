/*
 * Keeps operations per account in one SQLite table of the database "CCP", version 1. getOperations
 * rebuilds Operation objects from one account's rows. addOperation first calls hasOperation and
 * inserts only when no row matches the account, date and amount. deleteOperations removes all rows
 * of one account.
 */
package galvitra.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import galvitra.app.AppUtils;

public class OperationsDatabase extends SQLiteOpenHelper {

    public OperationsDatabase(Context context){
        super(context,"CCP",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /*
         * Création de la table
         * id                 (type: entier) (primary key)
         * accountNumber      (type: texte)
         * amount             (type: texte)
         * operationdate      (type: texte)
         */
        db.execSQL("CREATE TABLE historizedOperations(id INTEGER PRIMARY KEY," + "accountnumber VARCHAR(10)," + "amount VARCHAR(15), operationDate VARCHAR(15) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it, which discards every stored operation.
        db.execSQL("DROP TABLE IF EXISTS historizedOperations");
        onCreate(db);
    }

    public ArrayList<Operation> getOperations(String accountNumber) {
        String selectQuery = "SELECT  * FROM historizedOperations WHERE accountnumber = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(accountNumber)});

        ArrayList<Operation> operations = new ArrayList<Operation>();

        // An account with no rows yields an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                // Column indexes follow table order: 0 is the id and is skipped, 1 is the account,
                // 2 is the amount read back as a double, 3 is the date.
                operations.add(new Operation(cursor.getString(1), cursor.getDouble(2), cursor.getString(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return operations;
    }

    public void addOperation(Operation operation) {
        // A duplicate is skipped silently, and the caller gets no sign of whether a row was
        // inserted.
        if (this.hasOperation(operation)) {
            return;
        }
        // Get the writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Instance of ContentValues
        ContentValues values = new ContentValues();

        values.put("accountnumber", operation.getAccountNumber());
        values.put("amount", operation.getAmount());
        values.put("operationDate", operation.getOperationDate());

        // Insertion vers la base de données
        db.insert("historizedOperations", null, values);

        // Fermer la base
        db.close();

        AppUtils.logDebug("1 Ligne insérée");
    }

    public boolean hasOperation(Operation operation) {
        String selectQuery = "SELECT  * FROM historizedOperations WHERE accountnumber = ? AND operationDate = ? AND amount = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        // String.valueOf(12.5) gives "12.5", the same text the insert stored, so an operation
        // added again with the same account, date and amount is found.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{
                String.valueOf(operation.getAccountNumber()),
                String.valueOf(operation.getOperationDate()),
                String.valueOf(operation.getAmount())});

        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();

        return false;
    }

    public boolean deleteOperations(String accountNumber) {
        // Get the writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Supprimer les opérations selon le compte
        int deletedRows = db.delete("historizedOperations", "accountnumber=?", new String[]{String.valueOf(accountNumber)});

        // Returns true only if at least one row for the account was removed; an account with no
        // operations gives false.
        return deletedRows > 0;
    }

}
