/*
 * Displays one deal, read from the database by the id in the starting Intent, with its expenses,
 * and sends the user to forms whose results trigger a redisplay. onCreate inflates the layout from
 * getLayoutResId into the base screen's main frame, builds the formatters and DAOs, and reads the
 * deal id. It then calls initViews and then showDeal, so both hooks can rely on the list view and
 * the DAOs already existing. CompletedDealDetailedActivity overrides the layout, initViews and
 * showDeal. Child screens are started with one of three request codes, and onActivityResult either
 * closes this screen or redraws it and passes a result up to the caller.
 */
package com.norbedex.transactionsmanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.dao.ExpenseDAO;
import com.norbedex.transactionsmanager.model.Deal;
import com.norbedex.transactionsmanager.model.Expense;
import com.norbedex.transactionsmanager.model.LocalizedDateAndTimeFormatter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows an active deal with its expenses, and leads to adding an expense, editing an expense,
 * editing the deal and completing it. CompletedDealDetailedActivity shows a completed deal through
 * the same parts.
 */
public class DealDetailedActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "DealDetailedActivity";
    /**
     * The request codes tell the results apart in onActivityResult.
     */
    public static final int REQUEST_CODE_ADD_EXPENSE = 10;
    public static final int REQUEST_CODE_EDIT_EXPENSE = 20;
    public static final int REQUEST_CODE_EDIT_DEAL = 30;

    protected DealDAO mDealDao;
    /**
     * -1 is the default when the starting Intent carries no deal id extra.
     */
    protected long mDealId = -1;
    /**
     * Currency format of the device's default locale, shared with the subclass so price, expenses
     * and profit render alike; in the tests 25.5 shows as $25.50.
     */
    protected NumberFormat mCurrencyFormat;
    /**
     * Formats stored times, which are millisecond counts kept as strings and parsed with
     * Long.parseLong before formatting.
     */
    protected LocalizedDateAndTimeFormatter mLocalizedDateAndTime;
    private ExpenseDAO mExpenseDao;
    private ListView mListExpenses;
    /**
     * The expenses behind the list rows, in the same order as the adapter's strings, so a clicked
     * position indexes straight into it; each showDeal call replaces it.
     */
    private List<Expense> mExpenses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout main = (FrameLayout) findViewById(R.id.main_frame);
        // The layout goes inside the base activity's main_frame instead of replacing the content
        // view, so whatever BaseActivity placed around that frame stays.
        main.addView(getLayoutInflater().inflate(getLayoutResId(), null));
        // The completed subclass calls setHeader again after super.onCreate, so its header
        // replaces this one.
        setHeader(getResources().getString(R.string.deal_details));

        mCurrencyFormat = NumberFormat.getCurrencyInstance();
        mLocalizedDateAndTime = new LocalizedDateAndTimeFormatter(getResources().getConfiguration().locale);
        mDealDao = new DealDAO(this);
        mExpenseDao = new ExpenseDAO(this);
        // The id is read under EditDealActivity's extra key, so whoever starts this screen must
        // put the id under that same key.
        mDealId = getIntent().getLongExtra(EditDealActivity.EXTRA_SELECTED_DEAL_ID, -1);

        mListExpenses = (ListView) findViewById(R.id.list_expenses);
        // When the adapter is empty, tv_no_expenses is shown in place of the list, for example
        // after the last expense is deleted.
        mListExpenses.setEmptyView(findViewById(R.id.tv_no_expenses));
        initViews();
        showDeal();
    }

    protected int getLayoutResId() {
        return R.layout.activity_deal_detailed;
    }

    /**
     * Sets the listeners of this screen's own buttons and of its expenses
     */
    protected void initViews() {
        findViewById(R.id.btn_add_expense).setOnClickListener(this);
        findViewById(R.id.btn_edit_deal).setOnClickListener(this);
        findViewById(R.id.btn_complete_deal).setOnClickListener(this);
        // The position maps into mExpenses because showDeal builds the row strings in list order;
        // the expense's id, not the position, is what the edit form receives.
        mListExpenses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), EditExpenseActivity.class);
                intent.putExtra(EditExpenseActivity.EXTRA_SELECTED_EXPENSE_ID, mExpenses.get(position).getId());
                startActivityForResult(intent, REQUEST_CODE_EDIT_EXPENSE);
            }
        });
    }

    /**
     * Shows the deal and its expenses as they are stored now
     *
     * @return the deal shown
     */
    protected Deal showDeal() {
        // Everything is read again from the DAOs on each call, so a call after a child screen
        // finishes picks up whatever that screen changed.
        Deal deal = mDealDao.getDealById(mDealId);
        setText(R.id.tv_deal_number, String.valueOf(deal.getId()));
        setText(R.id.tv_client_name, deal.getClientName());
        setText(R.id.tv_product, deal.getProduct());
        setText(R.id.tv_amount, String.valueOf(deal.getAmount()));
        setText(R.id.tv_price, mCurrencyFormat.format(deal.getPrice()));
        // The total is computed now from the stored expenses, unlike the profit the completed
        // subclass shows; an expense of 25.5 shows $25.50, and adding 14.5 makes it $40.00.
        setText(R.id.tv_expenses, mCurrencyFormat.format(mDealDao.calculateDealExpenses(mDealId)));
        setText(R.id.tv_created_at,
                mLocalizedDateAndTime.getLocaleFormattedDateAndTime(Long.parseLong(deal.getCreatedAt())));
        setText(R.id.txt_comment_deal, deal.getComment());

        // Each row reads "contractor: amount", for example "Carrier: $25.50"; a new adapter is set
        // on every redraw.
        mExpenses = mExpenseDao.getExpensesOfTheDeal(mDealId);
        List<String> expenseRows = new ArrayList<>();
        for (Expense expense : mExpenses) {
            expenseRows.add(expense.getContractor() + ": " + mCurrencyFormat.format(expense.getExpense()));
        }
        mListExpenses.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, expenseRows));
        return deal;
    }

    /**
     * Casting to TextView also covers the comment field, since EditText is a TextView.
     */
    protected void setText(int textViewId, String text) {
        ((TextView) findViewById(textViewId)).setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_expense:
                Intent addExpense = new Intent(getApplicationContext(), AddExpenseActivity.class);
                addExpense.putExtra(AddExpenseActivity.EXTRA_SELECTED_DEAL_ID, mDealId);
                startActivityForResult(addExpense, REQUEST_CODE_ADD_EXPENSE);
                break;
            case R.id.btn_edit_deal:
                Intent editDeal = new Intent(getApplicationContext(), EditDealActivity.class);
                editDeal.putExtra(EditDealActivity.EXTRA_SELECTED_DEAL_ID, mDealId);
                startActivityForResult(editDeal, REQUEST_CODE_EDIT_DEAL);
                break;
            case R.id.btn_complete_deal:
                // The deal is marked completed in the database before the completed list's changed
                // flag is set, and both happen before this screen closes.
                mDealDao.changeDealCompletionStatus(mDealId, true);
                ListCompletedDealsActivity.setChanged(true);
                // An empty Intent, because the active list reloads on RESULT_OK only with data.
                setResult(RESULT_OK, new Intent());
                showMessageInACustomToast(getResources().getString(R.string.deal_completed));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check has to precede the general branch, because that branch would call showDeal
        // for a deal that no longer exists.
        if (requestCode == REQUEST_CODE_EDIT_DEAL && resultCode == RESULT_FIRST_USER) {
            // The deal was deleted, so there is nothing left to show.
            setResult(RESULT_FIRST_USER, new Intent());
            finish();
        } else if (resultCode != RESULT_CANCELED) {
            // An expense was added, edited or deleted, or the deal was edited.
            showDeal();
            // RESULT_OK is passed up so that the screen which opened these details also reloads;
            // after an expense is added, the details report RESULT_OK.
            setResult(RESULT_OK, new Intent());
        } else {
            // A cancelled child leaves the deal unchanged, so nothing is redrawn and the base
            // class handles the result.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getHelpText() {
        return getResources().getString(R.string.help_deal_detailed_activity);
    }
}
