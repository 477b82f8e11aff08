/*
 * Defines the SQLite schema for deals and expenses and hands out one shared open-helper per
 * process. The first call to getInstance builds the helper. SQLiteOpenHelper then calls onCreate
 * when the database file does not exist yet, and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. The DAO classes take the table and column constants from here to build their
 * queries.
 */
package com.norbedex.transactionsmanager.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Entry point to our database
 */
public class DBHelper extends SQLiteOpenHelper {

    // For logs
    private static final String TAG = DBHelper.class.getSimpleName();

    // Some info about the database
    private static final String DATABASE_NAME = "deals.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on devices that already hold a
     * database, and here that drops and recreates both tables.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_DEALS = "deals";

    /**
     * The name _id is the key column that Android's CursorAdapter looks up, so a cursor over the
     * deals table can feed such an adapter.
     */
    public static final String COLUMN_DEAL_ID = "_id";
    public static final String COLUMN_DEAL_CLIENT = "client";
    public static final String COLUMN_DEAL_PRODUCT = "product";
    public static final String COLUMN_DEAL_AMOUNT = "amount";
    public static final String COLUMN_DEAL_PRICE = "price";
    public static final String COLUMN_DEAL_COMMENT = "comment";

    /**
     * Both timestamps hold epoch milliseconds as integers, and completed_at is nullable so it can
     * stay empty until a deal is completed.
     */
    public static final String COLUMN_DEAL_CREATED_AT = "created_at";
    public static final String COLUMN_DEAL_COMPLETED_AT = "completed_at";
    public static final String COLUMN_DEAL_IS_COMPLETED_FLAG = "is_completed";
    public static final String COLUMN_DEAL_PROFIT = "profit";

    // Constant with creation query
    private static final String SQL_CREATE_TABLE_DEALS = "CREATE TABLE "
            + TABLE_DEALS + "(" +

            COLUMN_DEAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +

            COLUMN_DEAL_CLIENT + " TEXT NOT NULL, " +

            COLUMN_DEAL_PRODUCT + " TEXT NOT NULL, " +

            COLUMN_DEAL_AMOUNT + " INTEGER NOT NULL, " +

            COLUMN_DEAL_PRICE + " REAL NOT NULL, " +

            COLUMN_DEAL_COMMENT + " TEXT," +
            COLUMN_DEAL_CREATED_AT + " INTEGER NOT NULL, " +
            COLUMN_DEAL_COMPLETED_AT + " INTEGER, " +

            COLUMN_DEAL_IS_COMPLETED_FLAG + " INTEGER DEFAULT 0, " +
            COLUMN_DEAL_PROFIT + " REAL DEFAULT 0.0" +

            ");";

    public static final String TABLE_EXPENSES = "expenses";

    public static final String COLUMN_EXPENSE_ID = "_id";
    public static final String COLUMN_EXPENSE_CONTRUCTOR = "contructor";
    public static final String COLUMN_EXPENSE_SPENDING = "spending";
    /**
     * deal_id holds the _id of a row in deals, but no constraint links the tables, so DealDAO
     * deletes a deal's expenses itself before removing the deal.
     */
    public static final String COLUMN_EXPENSE_DEAL_ID = "deal_id";

    public static final String COLUMN_EXPENSE_CREATED_AT = "created_at";

    // Constant with creation query
    private static final String SQL_CREATE_TABLE_EXPENSES = "CREATE TABLE "
            + TABLE_EXPENSES + "(" +
            COLUMN_EXPENSE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_EXPENSE_CONTRUCTOR + " TEXT NOT NULL, " +
            COLUMN_EXPENSE_SPENDING + " REAL NOT NULL, " +
            COLUMN_EXPENSE_DEAL_ID + " INTEGER NOT NULL, " +
            COLUMN_EXPENSE_CREATED_AT + " INTEGER NOT NULL" +
            ");";

    // Singleton
    private static DBHelper sInstance;

    /**
     * Synchronized so that concurrent first calls still build a single helper.
     */
    public static synchronized DBHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    //Constructor
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating the database on first launch
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Deals first, then expenses, both inside the transaction SQLiteOpenHelper opens around
        // onCreate.
        db.execSQL( SQL_CREATE_TABLE_DEALS );
        db.execSQL( SQL_CREATE_TABLE_EXPENSES );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every existing deal and expense is lost on any version change, because both tables are
        // dropped before onCreate rebuilds them empty.
        Log.w(TAG, "Upgrading the database from version " + oldVersion + " to "
                + newVersion);
        // On upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEALS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPENSES);
        // Create new tables
        onCreate(db);
    }

    /**
     * Runs only when the garbage collector finalizes the helper, and closes any open database
     * before the superclass cleanup.
     */
    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }
}
