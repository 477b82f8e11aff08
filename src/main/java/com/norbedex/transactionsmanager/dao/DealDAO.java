/*
 * Reads and writes rows of the deals table and turns them into Deal objects, opening the shared
 * writable database in its constructor. Creation stamps the row with the current epoch
 * milliseconds and starts it as not completed with zero profit. Completing a deal stamps
 * completed_at and stores the price minus the sum of its expenses, which it gets through
 * ExpenseDAO. Deleting a deal first removes each of its expenses through ExpenseDAO, then the deal
 * row. List queries walk a cursor through cursorToDeal, while getCursor and
 * getDealsByCreationDateRange hand the open cursor to the caller.
 */
package com.norbedex.transactionsmanager.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norbedex.transactionsmanager.model.Deal;
import com.norbedex.transactionsmanager.model.Expense;

import java.util.ArrayList;
import java.util.List;

public class DealDAO {

    // TODO Convert timestamp to date/text before return it to app

    public static final String TAG = DealDAO.class.getSimpleName();

    /**
     * Set by open() from the singleton helper, and every query in this class goes through it, so
     * it stays null if opening failed in the constructor.
     */
    private SQLiteDatabase mDatabase;
    private DBHelper mDbHelper;

    /**
     * Kept only to build ExpenseDAO instances in deleteDeal and calculateDealExpenses.
     */
    private Context mContext;

    /**
     * All ten deal columns, which cursorToDeal reads by name, so any query passed to cursorToDeal
     * needs every one of them in its projection.
     */
    private String[] mAllColumns = {
            DBHelper.COLUMN_DEAL_ID,
            DBHelper.COLUMN_DEAL_CLIENT,
            DBHelper.COLUMN_DEAL_PRODUCT,
            DBHelper.COLUMN_DEAL_AMOUNT,
            DBHelper.COLUMN_DEAL_PRICE,
            DBHelper.COLUMN_DEAL_COMMENT,

            DBHelper.COLUMN_DEAL_CREATED_AT,
            DBHelper.COLUMN_DEAL_COMPLETED_AT,
            DBHelper.COLUMN_DEAL_IS_COMPLETED_FLAG,
            DBHelper.COLUMN_DEAL_PROFIT
    };

    // Constructor
    public DealDAO(Context context) {
        // Opens the database right away, and a SQLException is only logged, which leaves mDatabase
        // unset.
        mContext = context;
        mDbHelper = DBHelper.getInstance(context);
        try {
            this.open();
        } catch (SQLException e) {
            Log.d(TAG, "SQLException on opening database " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void open() throws SQLException {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * Closes the shared singleton helper, which also closes the database used by every other DAO
     * built on it.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Unordered cursor over every deal with all columns, which the caller owns and must close.
     */
    public Cursor  getCursor() {
        Cursor deals = mDatabase.query(DBHelper.TABLE_DEALS,
                mAllColumns, null, null, null, null, null);
        return deals;
    }

    // Creating the Deal
    public Deal createDeal(String client, String product,  int amount, double price, String comment ) {
        // Inserts the row and then reads it back by the id that insert returns, so the returned
        // Deal carries the generated _id and created_at as stored, while completed_at is left out
        // and stays NULL.
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_DEAL_CLIENT, client );
        values.put(DBHelper.COLUMN_DEAL_PRODUCT, product );
        values.put(DBHelper.COLUMN_DEAL_AMOUNT, amount );
        values.put(DBHelper.COLUMN_DEAL_PRICE, price);
        values.put(DBHelper.COLUMN_DEAL_COMMENT, comment);

        // Epoch milliseconds, the same unit that getDealsByCreationDateRange compares against.
        values.put(DBHelper.COLUMN_DEAL_CREATED_AT, getDateAndTime());
        values.put(DBHelper.COLUMN_DEAL_IS_COMPLETED_FLAG, 0);
        values.put(DBHelper.COLUMN_DEAL_PROFIT, 0);

        Log.d("TAG", "Creating the Deal . Client: " + client + "; Product: " + product);
        long insertId = mDatabase.insert(DBHelper.TABLE_DEALS, null, values);
        Cursor cursor = mDatabase.query(DBHelper.TABLE_DEALS,
                mAllColumns, DBHelper.COLUMN_DEAL_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Deal newDeal = cursorToDeal(cursor);
        cursor.close();
        return newDeal;
    }

    // Updating an existing deal (-s values)
    public void updateDeal(long dealId, String client, String product,  int amount, double price, String comment ) {
        // Overwrites the five user-editable fields only, while created_at, the completion flag,
        // completed_at and profit keep their values, so a price change does not refresh the stored
        // profit of a completed deal.
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_DEAL_CLIENT, client );
        values.put(DBHelper.COLUMN_DEAL_PRODUCT, product );
        values.put(DBHelper.COLUMN_DEAL_AMOUNT, amount );
        values.put(DBHelper.COLUMN_DEAL_PRICE, price);
        values.put(DBHelper.COLUMN_DEAL_COMMENT, comment);

        Log.d(TAG, "Updating the Deal with id: " + dealId + ". Client: " + client + "; Product: " + product);
        mDatabase.update(DBHelper.TABLE_DEALS, values, DBHelper.COLUMN_DEAL_ID + " = " + dealId, null);
    }

    // Updating ONLY comment of the Deal
    public void updateCommentOfTheDeal(long dealId, String comment) {
        // Only the comment column is written, and an id that matches no row changes nothing.
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_DEAL_COMMENT, comment);
        Log.d(TAG, "Updating comment of the Deal with id: " + dealId + ". New comment is: " + comment);
        mDatabase.update(DBHelper.TABLE_DEALS, values, DBHelper.COLUMN_DEAL_ID + " = " + dealId, null);
    }

    // Set this deal to be completed or uncompleted
    public void changeDealCompletionStatus(long dealId, boolean isCompleted) {

        // True or false => 1 or 0
        int intValueOfIsCompleted = isCompleted ? 1 : 0;

        // Completing computes profit from the price and the expenses as they are at this moment.
        // Later edits to expenses or price leave the stored profit unchanged until the deal is set
        // uncompleted and completed again. For example, price 100.0 with expenses 30.0 and 20.5
        // stores 49.5.
        if (isCompleted) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.COLUMN_DEAL_IS_COMPLETED_FLAG, intValueOfIsCompleted);
            values.put(DBHelper.COLUMN_DEAL_COMPLETED_AT, getDateAndTime());
            values.put(DBHelper.COLUMN_DEAL_PROFIT, calculateDealProfit(dealId));

            Log.d("TAG", "Setting the deal: " + dealId + ". To be completed.");

            mDatabase.update(DBHelper.TABLE_DEALS, values, DBHelper.COLUMN_DEAL_ID + " = " + dealId, null);
        } else {
            ContentValues values = new ContentValues();
            values.put(DBHelper.COLUMN_DEAL_IS_COMPLETED_FLAG, intValueOfIsCompleted);
            // Undoing completion clears completed_at to NULL and resets profit, and the text "0"
            // put into the REAL column is stored by SQLite's type affinity as 0.0.
            values.putNull(DBHelper.COLUMN_DEAL_COMPLETED_AT);
            values.put(DBHelper.COLUMN_DEAL_PROFIT, "0");

            Log.d("TAG", "Setting the deal: " + dealId + ". To be uncompleted.");

            mDatabase.update(DBHelper.TABLE_DEALS, values, DBHelper.COLUMN_DEAL_ID + " = " + dealId, null);
        }
    }

    // Setting the profit value while setting the deal "complete"
    private double calculateDealProfit(long dealId) {
        // Uses the single price field, not price times amount, so a deal with no expenses gets its
        // full price as profit.
        Deal currentDeal = getDealById(dealId);
        double dealPrice = currentDeal.getPrice();
        double expenses = calculateDealExpenses(dealId);
        double profit = dealPrice - expenses;
        return profit;
    }

    // Deletion of the deal includes deletion of all its expenses
    public void deleteDeal(Deal deal) {

        // Expenses go first, one delete per expense row, and only then the deal row, so once both
        // steps finish no expense points at the removed deal id.
        long id = deal.getId();

        ExpenseDAO expenseDao = new ExpenseDAO(mContext);
        List<Expense> listOfExpenses = expenseDao.getExpensesOfTheDeal(id);

        if (listOfExpenses != null && !listOfExpenses.isEmpty()) {
            for (Expense expense : listOfExpenses) {
                expenseDao.deleteExpense(expense);
            }
        }

        Log.d("TAG", "Deleting the deal with id: " + id);
        mDatabase.delete(DBHelper.TABLE_DEALS, DBHelper.COLUMN_DEAL_ID + " = " + id, null);
    }

    /**
     * Sums the spending of each expense whose deal_id matches, and with no expenses the result is
     * 0.0.
     */
    public double calculateDealExpenses(long dealId) {
        double totalExpenses = 0;

        ExpenseDAO expenseDao = new ExpenseDAO(mContext);
        List<Expense> listOfExpenses = expenseDao.getExpensesOfTheDeal(dealId);
        if (listOfExpenses != null && !listOfExpenses.isEmpty()) {
            for (Expense expense : listOfExpenses) {
                totalExpenses += expense.getExpense();
            }
        }
        return totalExpenses;
    }

    // Getting all Deals
    public List<Deal> getAllDeals() {
        // No order is requested, so rows come in whatever order SQLite returns them, and an empty
        // table gives an empty list because moveToFirst on an empty cursor leaves isAfterLast
        // true.
        List<Deal> listDeals = new ArrayList<>();

        // get cursor
        Cursor cursor = mDatabase.query(DBHelper.TABLE_DEALS,
                mAllColumns, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // loop over cursor
            while (!cursor.isAfterLast()) {
                Deal deal = cursorToDeal(cursor);
                listDeals.add(deal);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return listDeals;
    }

    /**
     * Matches is_completed = 1, the value changeDealCompletionStatus writes for completed deals.
     */
    public List<Deal> getCompletedDeals() {
        List<Deal> listDeals = new ArrayList<>();

        // get cursor
        Cursor cursor = mDatabase.query(DBHelper.TABLE_DEALS,
                mAllColumns,
                DBHelper.COLUMN_DEAL_IS_COMPLETED_FLAG + " = ?",
                new String[]{"1"},
                null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // loop over cursor
            while (!cursor.isAfterLast()) {
                Deal deal = cursorToDeal(cursor);
                listDeals.add(deal);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return listDeals;
    }

    // List of Completed Deals descends by date of completion
    public List<Deal> getLastCompletedDeals() {
        // Newest completion first, since completed_at holds epoch milliseconds and so descending
        // numbers mean descending time.
        List<Deal> listDeals = new ArrayList<>();

        // get cursor
        Cursor cursor = mDatabase.query(DBHelper.TABLE_DEALS,
                mAllColumns,
                DBHelper.COLUMN_DEAL_IS_COMPLETED_FLAG + " = ?",
                new String[]{"1"},
                null, null,
                DBHelper.COLUMN_DEAL_COMPLETED_AT + " DESC");

        if (cursor != null) {
            cursor.moveToFirst();
            // loop over cursor
            while (!cursor.isAfterLast()) {
                Deal deal = cursorToDeal(cursor);
                listDeals.add(deal);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return listDeals;
    }

    /**
     * is_completed = 0 covers new deals, which createDeal writes with 0, and deals set back to
     * uncompleted.
     */
    public List<Deal> getActiveDeals() {
        List<Deal> listDeals = new ArrayList<>();

        // get cursor
        Cursor cursor = mDatabase.query(DBHelper.TABLE_DEALS,
                mAllColumns,
                DBHelper.COLUMN_DEAL_IS_COMPLETED_FLAG + " = ?",
                new String[]{"0"},
                null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // loop over cursor
            while (!cursor.isAfterLast()) {
                Deal deal = cursorToDeal(cursor);
                listDeals.add(deal);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return listDeals;
    }

    /**
     * Sorted by _id descending, and because AUTOINCREMENT ids only grow, the most recently created
     * active deal comes first.
     */
    public List<Deal> getLastActiveDeals() {
        List<Deal> listDeals = new ArrayList<>();

        // get cursor
        Cursor cursor = mDatabase.query(DBHelper.TABLE_DEALS,
                mAllColumns,
                DBHelper.COLUMN_DEAL_IS_COMPLETED_FLAG + " = ?",
                new String[]{"0"},
                null, null,
                DBHelper.COLUMN_DEAL_ID + " DESC");

        if (cursor != null) {
            cursor.moveToFirst();
            // loop over cursor
            while (!cursor.isAfterLast()) {
                Deal deal = cursorToDeal(cursor);
                listDeals.add(deal);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return listDeals;
    }

    /**
     * Both bounds are epoch milliseconds and BETWEEN includes them, so dateFrom 1000 and dateTo
     * 2000 match created_at values 1000 through 2000. The caller must close the returned cursor.
     */
    public Cursor getDealsByCreationDateRange(long dateFrom, long dateTo){
        Cursor cursor = mDatabase.query(DBHelper.TABLE_DEALS,
                mAllColumns,
                DBHelper.COLUMN_DEAL_CREATED_AT + " BETWEEN " + dateFrom + " AND " + dateTo,
                null, null, null, null);
        return cursor;
    }

    // TODO List of Deal names and get the list of deals by client name
    public List<String> getUniqueClientNames() {
        List<String> uniqueClientNames = new ArrayList<>();

        // Distinct query grouped by client, giving one entry per distinct client string compared
        // exactly as stored, in no requested order.
        Cursor cursor = mDatabase.query(true,
                DBHelper.TABLE_DEALS,
                new String[]{DBHelper.COLUMN_DEAL_CLIENT},
                null, null,
                DBHelper.COLUMN_DEAL_CLIENT,
                null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // loop over cursor
            while (!cursor.isAfterLast()) {
                uniqueClientNames.add(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_CLIENT)));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return uniqueClientNames;
    }

    public List<String> getUniqueProducts() {
        List<String> uniqueProducts = new ArrayList<>();

        // One entry per distinct product string, built the same way as the client list.
        Cursor cursor = mDatabase.query(true,
                DBHelper.TABLE_DEALS,
                new String[]{DBHelper.COLUMN_DEAL_PRODUCT},
                null, null,
                DBHelper.COLUMN_DEAL_PRODUCT,
                null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // loop over cursor
            while (!cursor.isAfterLast()) {
                uniqueProducts.add(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_PRODUCT)));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return uniqueProducts;
    }

    // Getting the Deal object by Deal id
    public Deal getDealById(long id) {
        // Getting cursor to single row by id
        Cursor cursor = mDatabase.query(DBHelper.TABLE_DEALS,
                mAllColumns, DBHelper.COLUMN_DEAL_ID + " = ?", new String[]{String.valueOf(id)},
                null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        // _id is the primary key, so at most one row matches, and cursorToDeal reads the row that
        // moveToFirst positioned on.
        Deal deal = cursorToDeal(cursor);
        cursor.close();
        return deal;
    }

    // Constructing the Deal object from a database row
    private Deal cursorToDeal(Cursor cursor) {

        // Reads only the row the cursor currently points at and does not move it, so callers
        // position it first and advance it themselves.
        Deal deal = new Deal();
        deal.setId(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_ID)));
        deal.setClientName(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_CLIENT)));
        deal.setProduct(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_PRODUCT)));
        deal.setAmount(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_AMOUNT)));
        deal.setPrice(cursor.getDouble(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_PRICE)));
        deal.setComment(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_COMMENT)));

        // created_at is stored as an integer but read as text, so a value of 1234 milliseconds
        // arrives as the string "1234", and a NULL completed_at arrives as null.
        deal.setCreatedAt(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_CREATED_AT)));
        deal.setCompletedAt(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_COMPLETED_AT)));
        // Any flag value other than 1 maps to false.
        deal.setIsCompleted(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_IS_COMPLETED_FLAG)) == 1);
        deal.setProfit(cursor.getDouble(cursor.getColumnIndex(DBHelper.COLUMN_DEAL_PROFIT)));

        return deal;
    }

    // Getting timestamp for the DB
    private long getDateAndTime(){
        // Milliseconds since the Unix epoch from the device clock, used for both created_at and
        // completed_at.
        return System.currentTimeMillis();
    }
}
