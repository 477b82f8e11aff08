/*
 * Reads and writes rows of the expenses table and maps them to Expense objects, each tied to a
 * deal through its deal_id. The constructor fetches the shared helper and opens the writable
 * database once, and every method then queries that handle. DealDAO relies on getExpensesOfTheDeal
 * to total a deal's expenses, and on deleteExpense to clear them before removing a deal.
 */
package com.norbedex.transactionsmanager.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norbedex.transactionsmanager.model.Expense;

import java.util.ArrayList;
import java.util.List;

public class ExpenseDAO {

    // Related tag for logs
    private static final String TAG = ExpenseDAO.class.getSimpleName();

    // Database elements
    private SQLiteDatabase mDatabase;
    private DBHelper mDbHelper;

    // TODO Get only appropriate columns?
    // What columns do we want to get in the db request?
    private String[] mAllColumns = {
            DBHelper.COLUMN_EXPENSE_ID,
            DBHelper.COLUMN_EXPENSE_CONTRUCTOR,
            DBHelper.COLUMN_EXPENSE_SPENDING,
            DBHelper.COLUMN_EXPENSE_DEAL_ID,
            DBHelper.COLUMN_EXPENSE_CREATED_AT
    };

    // Constructor class
    public ExpenseDAO(Context context){
        // As in DealDAO, a failure to open is only logged and leaves mDatabase unset.
        mDbHelper = DBHelper.getInstance(context);
        try {
            this.open();
        } catch (SQLException e) {
            Log.d(TAG,"SQLException on opening database " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void open() throws SQLException {
        // Opening the database to get the instance of it
        mDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * Closes the shared singleton helper, which affects every other DAO that uses it.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Inserts with the current epoch milliseconds as created_at, then re-reads the row by the
     * returned id so the Expense carries its generated _id. dealId is stored as given and is not
     * checked against the deals table.
     */
    public Expense createExpense(String contructor, double spending, long dealId) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_EXPENSE_CONTRUCTOR, contructor );
        values.put(DBHelper.COLUMN_EXPENSE_SPENDING, spending);
        values.put(DBHelper.COLUMN_EXPENSE_DEAL_ID, dealId);
        values.put(DBHelper.COLUMN_EXPENSE_CREATED_AT, System.currentTimeMillis());

        long insertId = mDatabase.insert(DBHelper.TABLE_EXPENSES, null, values);

        Cursor cursor = mDatabase.query(DBHelper.TABLE_EXPENSES,
                mAllColumns, DBHelper.COLUMN_EXPENSE_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Expense newExpense = cursorToExpense(cursor);
        cursor.close();
        return newExpense;
    }

    /**
     * Changes only the contractor and the amount, and the owning deal's stored profit is not
     * recalculated, so a completed deal keeps the profit computed at completion.
     */
    public void updateExpense(long expenseId,  String contractor, double expense) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_EXPENSE_CONTRUCTOR, contractor);
        values.put(DBHelper.COLUMN_EXPENSE_SPENDING, expense);
        Log.d(TAG, "Updating the Expense with Expense id: " + expenseId + ". Contractor: " + contractor + "; Expense: " + expense);
        mDatabase.update(DBHelper.TABLE_EXPENSES, values, DBHelper.COLUMN_EXPENSE_ID + " = " + expenseId, null);
    }

    /**
     * Only the id of the passed Expense is used, so its other fields may be stale without effect.
     */
    public void deleteExpense(Expense expense) {
        long expenseId = expense.getId();
        Log.w("TAG", "Deleting expense with id: " + expenseId);
        mDatabase.delete(DBHelper.TABLE_EXPENSES, DBHelper.COLUMN_EXPENSE_ID + " = " + expenseId, null);
    }

    /**
     * Unordered, and an empty table gives an empty list since moveToFirst on an empty cursor
     * leaves isAfterLast true.
     */
    public List<Expense> getAllExpenses() {
        List<Expense> listExpenses = new ArrayList<>();
        Cursor cursor = mDatabase.query(DBHelper.TABLE_EXPENSES,
                mAllColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Expense expense = cursorToExpense(cursor);
            listExpenses.add(expense);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return listExpenses;
    }


    /**
     * Binds dealId as a selection argument. A deal with no expenses, or an unknown id, yields an
     * empty list, which calculateDealExpenses turns into a total of 0.0.
     */
    public List<Expense> getExpensesOfTheDeal(long dealId) {
        List<Expense> listExpenses = new ArrayList<>();
        Cursor cursor = mDatabase.query(DBHelper.TABLE_EXPENSES,
                mAllColumns, DBHelper.COLUMN_EXPENSE_DEAL_ID + " = ?", new String[]{String.valueOf(dealId)},
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Expense expense = cursorToExpense(cursor);
            listExpenses.add(expense);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return listExpenses;
    }


    // TODO Get names of an expenses destination (dedicated attribute)
    public List<String> getUniqueContractorNames() {
        List<String> uniqueContructorNames = new ArrayList<>();
        // Distinct query grouped by the contructor column, giving one entry per distinct string as
        // stored, in no requested order.
        Cursor cursor = mDatabase.query(true,
                DBHelper.TABLE_EXPENSES,
                new String[]{DBHelper.COLUMN_EXPENSE_CONTRUCTOR},
                null, null,
                DBHelper.COLUMN_EXPENSE_CONTRUCTOR,
                null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // loop over cursor
            while (!cursor.isAfterLast()) {
                uniqueContructorNames.add(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EXPENSE_CONTRUCTOR)));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return uniqueContructorNames;
    }

    /**
     * Reads the current row without moving the cursor. The spending column fills setExpense, and
     * created_at, an integer in the table, comes back as its decimal text.
     */
    private Expense cursorToExpense(Cursor cursor) {
        Expense expense = new Expense();
        expense.setId(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_EXPENSE_ID)));
        expense.setContractor(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EXPENSE_CONTRUCTOR)));

        expense.setExpense(cursor.getDouble(cursor.getColumnIndex(DBHelper.COLUMN_EXPENSE_SPENDING)));

        expense.setCreatedAt(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EXPENSE_CREATED_AT)));
        expense.setDealId(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_EXPENSE_DEAL_ID)));
        return expense;
    }

    // Getting the Expense object by Expense id
    public Expense getExpenseById(long expenseId) {
        // Getting cursor to single row by id
        Cursor cursor = mDatabase.query(DBHelper.TABLE_EXPENSES,
                mAllColumns, DBHelper.COLUMN_EXPENSE_ID + " = ?", new String[]{String.valueOf(expenseId)},
                null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // _id is the primary key, so at most one row matches and moveToFirst places the cursor on
        // it.
        Expense expense = cursorToExpense(cursor);
        cursor.close();
        return expense;
    }
}
