/*
 * Lets the user record an expense against one of the active deals: a contractor name with
 * autocomplete from earlier contractors, an amount, and a deal picked from a spinner. onCreate
 * inflates the layout, wires the views and fills both adapters. onResume then reloads the active
 * deals and switches between the entry form and a no-active-deals message whose button opens
 * AddDealActivity. Saving goes through ExpenseDAO, marks ListActiveDealsActivity as changed, and
 * finishes with RESULT_OK.
 */
package com.norbedex.transactionsmanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.adapter.SpinnerDealsAdapter;
import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.dao.ExpenseDAO;
import com.norbedex.transactionsmanager.model.Deal;
import com.norbedex.transactionsmanager.model.Expense;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Represents an activity which allows users to quickly set an expense, having only an active deal registered in the
 * application.
 */

public class QuickAddExpenseActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    public static final String TAG = "QuickAddExpenseActivity";
    public static final int ACTIVITY_NUMBER = 2;

    private AutoCompleteTextView mAcTxtContractor;
    private EditText mTxtExpense;
    private Spinner mSpinnerDeal;
    private TextView mTvSpinnerDealDescription;
    private TextView mTvNoActiveDeals;
    private Button mBtnAddExpense;
    private Button mBtnAddNewDeal;
    private Locale mCurrentLocale;
    private DealDAO mDealDao;
    private ExpenseDAO mExpenseDao;
    private SpinnerDealsAdapter mAdapter;
    /**
     * Written both by onItemSelected and by addNewExenseToDb, which reads the spinner's current
     * item directly before saving.
     */
    private Deal mSelectedDeal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout main = (FrameLayout) findViewById(R.id.main_frame);
        main.addView(getLayoutInflater().inflate(R.layout.activity_quick_add_expense, null));

        // Read before initViews, because the amount hint needs the currency symbol for this
        // locale.
        mCurrentLocale = getResources().getConfiguration().locale;

        initViews();
        mDealDao = new DealDAO(this);
        mExpenseDao = new ExpenseDAO(this);

        // Only the adapter is set here. Showing or hiding the form for an empty list is left to
        // refreshTheSpinner, which onResume runs right after onCreate.
        List<Deal> listDeals = mDealDao.getLastActiveDeals();
        if (listDeals != null) {
            mAdapter = new SpinnerDealsAdapter(this, listDeals);
            mSpinnerDeal.setAdapter(mAdapter);
            mSpinnerDeal.setOnItemSelectedListener(this);
        }
        List<String> uniqueContractors = mExpenseDao.getUniqueContractorNames();
        ArrayAdapter<String> contractorsAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, uniqueContractors);
        // Suggestions from earlier contractor names appear after a single typed character.
        mAcTxtContractor.setThreshold(1);
        mAcTxtContractor.setAdapter(contractorsAdapter);

        setHeader(getResources().getString(R.string.quick_add_expense));
    }

    private void initViews() {
        mAcTxtContractor = (AutoCompleteTextView) findViewById(R.id.txt_contractor);

        mTxtExpense = (EditText) findViewById(R.id.txt_expense);
        setEditTextCurrencyFormat(mTxtExpense);
        // The hint joins the expense string, a comma, the locale's currency symbol and an
        // asterisk; for Locale.US the symbol part is "$".
        String expenseHint = getResources().getString(R.string.expense) + ", "
                + Currency.getInstance(mCurrentLocale).getSymbol() + " *";
        TextInputLayout textInputLayoutExpense = (TextInputLayout) findViewById(R.id.txt_expense_layout);
        textInputLayoutExpense.setHint(expenseHint);

        mTxtExpense.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The amount is adjusted only when focus leaves the field, so the text is changed
                // once after editing rather than on every key.
                if (!hasFocus) {
                    adjustDecimalCurrencyFormat(mTxtExpense);
                }
            }
        });

        mTvSpinnerDealDescription = (TextView) findViewById(R.id.tv_active_deals_spinner_description);
        mSpinnerDeal = (Spinner) findViewById(R.id.spinner_deals);
        mSpinnerDeal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown after the keyboard is hidden.
                return false;
            }
        });

        mTvNoActiveDeals = (TextView) findViewById(R.id.tv_quick_add_expense_no_active_deals);

        mBtnAddExpense = (Button) findViewById(R.id.btn_add_quick_expense);
        mBtnAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewExenseToDb();
            }
        });

        mBtnAddNewDeal = (Button) findViewById(R.id.btn_add_quick_expense_add_deal);
        mBtnAddNewDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddDealActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an AddDealActivity already in the task is brought
                // to the front and the activities above it are closed, rather than a second copy
                // being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                addActivitiesAnimation();
            }
        });
    }
    /**
     * Builds a new Expense and adds it in the application DB.
     */
    private void addNewExenseToDb () {
        Editable contructor = mAcTxtContractor.getText();
        Editable expenseString = mTxtExpense.getText();
        mSelectedDeal = (Deal)mSpinnerDeal.getSelectedItem();

        // All three inputs are required; if any is missing, nothing is saved and the empty-fields
        // toast is shown. Otherwise the amount text is parsed with Double.valueOf, so "12.50"
        // becomes 12.5, and it is stored with the selected deal's id.
        if (!TextUtils.isEmpty(contructor) && !TextUtils.isEmpty(expenseString) && mSelectedDeal != null) {
            double expense = Double.valueOf(expenseString.toString());
            Expense createdExpense = mExpenseDao.createExpense(contructor.toString(), expense, mSelectedDeal.getId());
            showMessageInACustomToast(getResources().getString(R.string.expense_created_successfully));
            Log.d(TAG, "Added expense : " + createdExpense.getContractor() + " " + createdExpense.getExpense() +
                    ", DealId : " + mSelectedDeal.getId());

            setResult(RESULT_OK);

            // Sets the static changed flag on ListActiveDealsActivity through its setter before
            // this screen closes.
            ListActiveDealsActivity.setChanged(true);

            finish();
        } else {
            showMessageInACustomToast(getResources().getString(R.string.empty_fields_message));
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including right after onCreate, so deals added in
        // AddDealActivity show up in the spinner.
        refreshTheSpinner();
        super.onResume();
    }

    private void refreshTheSpinner() {
        // Fresh DAO instances replace the ones from onCreate on each refresh.
        mDealDao = new DealDAO(this);
        mExpenseDao = new ExpenseDAO(this);
        List<Deal> listDeals = mDealDao.getLastActiveDeals();
        // A null list leaves the views as the layout or an earlier refresh set them; only a
        // non-null list switches between the form and the no-active-deals message.
        if (listDeals != null) {
            if (listDeals.size() > 0) {
                showTheSpinner();
                mAdapter = new SpinnerDealsAdapter(this, listDeals);
                mSpinnerDeal.setAdapter(mAdapter);
                mSpinnerDeal.setOnItemSelectedListener(this);
            } else {
                hideTheSpinner();
            }
        }
    }

    /**
     * The empty state: the form controls disappear and the message with the add-deal button takes
     * their place. showTheSpinner is the exact inverse.
     */
    private void hideTheSpinner() {
        mSpinnerDeal.setVisibility(View.GONE);
        mTvSpinnerDealDescription.setVisibility(View.GONE);
        mBtnAddExpense.setVisibility(View.GONE);
        mTvNoActiveDeals.setVisibility(View.VISIBLE);
        mBtnAddNewDeal.setVisibility(View.VISIBLE);
    }

    private void showTheSpinner() {
        mSpinnerDeal.setVisibility(View.VISIBLE);
        mTvSpinnerDealDescription.setVisibility(View.VISIBLE);
        mBtnAddExpense.setVisibility(View.VISIBLE);
        mTvNoActiveDeals.setVisibility(View.GONE);
        mBtnAddNewDeal.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the chosen deal in step with the spinner and logs its client name; saving reads
        // the selection again, so it does not depend on this field.
        mSelectedDeal = mAdapter.getItem(position);
        Log.d(TAG, "selectedDeal : " + mSelectedDeal.getClientName());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected String getHelpText() {
        return getResources().getString(R.string.help_quick_add_expense_activity);
    }
}
