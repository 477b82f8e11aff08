/*
 * Form screen for adding an expense with a contractor name and an amount, optionally tied to a
 * deal. The deal id comes from the launching intent and defaults to -1 when absent, and contractor
 * suggestions are read through ExpenseDAO. On the add button the expense is stored through
 * ExpenseDAO with that id. A toast, a log line and RESULT_OK follow only when a deal id was given,
 * and the screen closes either way.
 */
package com.norbedex.transactionsmanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.dao.ExpenseDAO;
import com.norbedex.transactionsmanager.model.Expense;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class AddExpenseActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "AddExpenseActivity";
	/**
	 * Intent extra holding the id of the deal the expense belongs to; the launching code puts a
	 * long under this key.
	 */
	public static final String EXTRA_SELECTED_DEAL_ID = "extra_key_selected_deal_id";

	private AutoCompleteTextView mAcTxtContractor;

	private EditText mTxtExpense;

	private Button mBtnAddExpense;

	private DealDAO mDealDao;

	private ExpenseDAO mExpenseeDao;

	private List<String> mUniqueContractors;

	private Locale mCurrentLocale;

	/**
	 * A value of -1 means no deal was passed.
	 */
	private long mDealId = -1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout main = (FrameLayout) findViewById(R.id.main_frame);
		main.addView(getLayoutInflater().inflate(R.layout.activity_add_expense, null));

		mCurrentLocale = getResources().getConfiguration().locale;

		initViews();

		// get the Deal and Expenses Data Access Objects
		mDealDao = new DealDAO(this);
		mExpenseeDao = new ExpenseDAO(this);

		final Intent intent = getIntent();
		if (intent != null) {
			// getLongExtra returns -1 when the key is missing, which keeps the no-deal default.
			mDealId = intent.getLongExtra(EXTRA_SELECTED_DEAL_ID, -1);
		}
		// fill the contractor name autocomplete array adapter
		mUniqueContractors = mExpenseeDao.getUniqueContractorNames();
		final ArrayAdapter<String> contractorsAdapter = new ArrayAdapter<>(this,
																		   android.R.layout.simple_dropdown_item_1line,
																		   mUniqueContractors);
		// set it to text view
		mAcTxtContractor.setThreshold(1);
		// A threshold of 1 shows contractor suggestions from the first typed character.
		mAcTxtContractor.setAdapter(contractorsAdapter);

		setHeader(getResources().getString(R.string.new_expense));
	}

	/**
	 * Initializes views of the activity
	 */
	private void initViews() {

		mAcTxtContractor = (AutoCompleteTextView) findViewById(R.id.txt_contractor);
		mTxtExpense = (EditText) findViewById(R.id.txt_expense);
		// The same currency filter as the deal price keeps the text to digits and one point with
		// at most 2 decimals, the form Double.valueOf parses on click; unlike the deal price, no
		// focus listener pads the decimals here.
		setEditTextCurrencyFormat(mTxtExpense);

		String expenseHint = getResources().getString(R.string.expense) + ", " +
				Currency.getInstance(mCurrentLocale).getSymbol() + " *";
		final TextInputLayout textInputLayoutExpense =
				(TextInputLayout) findViewById(R.id.txt_expense_layout);
		textInputLayoutExpense.setHint(expenseHint);

		mBtnAddExpense = (Button) findViewById(R.id.btn_add_expense);
		mBtnAddExpense.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_add_expense:
				final Editable contructor = mAcTxtContractor.getText();
				final Editable expenseString = mTxtExpense.getText();
				// Both fields must be non-empty; otherwise the empty-fields toast shows and the
				// screen stays open.
				if (!TextUtils.isEmpty(contructor) && !TextUtils.isEmpty(expenseString)) {
					final double expense = Double.valueOf(expenseString.toString());
					// The expense is stored even when mDealId is -1, and -1 is then passed as its
					// deal id.
					final Expense createdExpense =
							mExpenseeDao.createExpense(contructor.toString(), expense, mDealId);
					// Without a deal id, neither the success toast nor a result is set, so the
					// caller gets the default RESULT_CANCELED.
					if (mDealId != -1) {
						showMessageInACustomToast(getResources().getString(
								R.string.expense_created_successfully));
						Log.d(TAG, "Added expense : " + createdExpense.getContractor() + " " +
								createdExpense.getExpense() + ", DealId : " + mDealId);
						setResult(RESULT_OK);
					}
					finish();
				} else {
					showMessageInACustomToast(
							getResources().getString(R.string.empty_fields_message));
				}
				break;
        default: break;
		}
	}

	@Override
	protected String getHelpText() {
		return getResources().getString(R.string.help_add_expense_activity);
	}
}
