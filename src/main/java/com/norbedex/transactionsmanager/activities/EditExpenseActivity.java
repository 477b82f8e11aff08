/*
 * Shows one stored expense, a contractor name and an amount, for editing, and writes the changes
 * back or deletes it after a confirmation. onCreate creates the DAO, builds the form with
 * contractor suggestions drawn from stored names, reads the expense id from the intent and fills
 * the fields from that expense. Save requires both fields, parses the amount, updates the row by
 * id and returns RESULT_OK. Delete shows a confirmation dialog and, on Yes, removes the expense
 * and returns RESULT_FIRST_USER.
 */
package com.norbedex.transactionsmanager.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.norbedex.transactionsmanager.dao.ExpenseDAO;
import com.norbedex.transactionsmanager.model.Expense;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Activity is responsible for editing expenses
 *
 */
public class EditExpenseActivity extends BaseActivity {
    public static final String TAG = "EditExpenseActivity";
    /**
     * Key under which the caller passes the expense's row id; onCreate reads it with -1 as the
     * default.
     */
    public static final String EXTRA_SELECTED_EXPENSE_ID = "extra_key_selected_expense_id";
    private AutoCompleteTextView mAcTxtContractor;
    private EditText mTxtExpense;
    private Button mBtnSaveEdit;
    private Button mBtnDeleteExpense;
    private Locale mCurrentLocale;
    /**
     * Created in onCreate before initViews, which already needs it to load contractor suggestions;
     * also used to load, update and delete the expense.
     */
    private ExpenseDAO mExpenseeDao;
    /**
     * Expense loaded for mExpenseId; it fills the form when the screen opens.
     */
    private Expense mExpense;
    private List<String> mUniqueContractors;
    /**
     * -1 marks that no id was passed, in which case no expense is loaded.
     */
    private long mExpenseId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout main = (FrameLayout) findViewById(R.id.main_frame);
        main.addView(getLayoutInflater().inflate(R.layout.activity_edit_expense, null));

        mCurrentLocale = getResources().getConfiguration().locale;
        // Must come before initViews, because setupAutoCompleteTv queries this DAO for contractor
        // names.
        mExpenseeDao = new ExpenseDAO(this);

        initViews();

        Intent intent = getIntent();
        if (intent != null) {
            mExpenseId = intent.getLongExtra(EXTRA_SELECTED_EXPENSE_ID, -1);
        }

        if (mExpenseId != -1) {
            mExpense = mExpenseeDao.getExpenseById(mExpenseId);
        }

        // Runs after the views are found and the expense is loaded, since it reads mExpense into
        // them.
        setDataIntoViewsToBeEdited();

        setHeader(getResources().getString(R.string.edit_expense));
    }

    /**
     * Populates auto-complete text view with previously added expense contractor names
     */
    private void setupAutoCompleteTv() {
        // Distinct contractor names read once; the list is not refreshed while the screen stays
        // open.
        mUniqueContractors = mExpenseeDao.getUniqueContractorNames();
        ArrayAdapter<String> contractorsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, mUniqueContractors);
        // Suggestions appear after the first typed character instead of the default two.
        mAcTxtContractor.setThreshold(1);
        mAcTxtContractor.setAdapter(contractorsAdapter);
    }

    /**
     * Initializes views
     */
    private void initViews() {
        mAcTxtContractor = (AutoCompleteTextView) findViewById(R.id.txt_contractor_edit);
        // Called right after the contractor view is found, because the adapter is attached to that
        // view.
        setupAutoCompleteTv();

        mTxtExpense = (EditText) findViewById(R.id.txt_expense_edit);
        // Currency input setup from BaseActivity is applied before the hint and focus listener.
        setEditTextCurrencyFormat(mTxtExpense);

        // Needs mCurrentLocale set in onCreate; with a US locale the symbol is "$", giving the
        // expense label followed by ", $ *".
        String expenseHint = getResources().getString(R.string.expense) + ", "
                + Currency.getInstance(mCurrentLocale).getSymbol() + " *";
        TextInputLayout textInputLayoutExpense = (TextInputLayout) findViewById(R.id.txt_expense_layout_edit);
        textInputLayoutExpense.setHint(expenseHint);

        // Losing focus reformats the typed amount through adjustDecimalCurrencyFormat.
        mTxtExpense.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    adjustDecimalCurrencyFormat(mTxtExpense);
                }
            }
        });

        mBtnSaveEdit = (Button) findViewById(R.id.btn_save_edit);
        mBtnSaveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEditedExpense();
            }
        });

        mBtnDeleteExpense = (Button) findViewById(R.id.btn_delete_ecxpense);
        mBtnDeleteExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrentExpense();
            }
        });
    }

    /**
     * Asks for confirmation to delete current expense
     */
    protected void deleteCurrentExpense() {
        // The result is set before the user answers, so it stays in place even if No is chosen; a
        // later successful save replaces it with RESULT_OK.
        showExpenseDeleteDialogConfirmation(mExpenseId);
        setResult(RESULT_FIRST_USER);
    }

    /**
     * Sets data into Views to be edited
     */
    private void setDataIntoViewsToBeEdited() {
        mAcTxtContractor.setText(mExpense.getContractor());

        // set cursor to the end of the editText
        mAcTxtContractor.setSelection(mAcTxtContractor.getText().length());

        // The amount object is turned into text with toString and then reformatted before the
        // cursor is moved to the end.
        mTxtExpense.setText(mExpense.getExpense().toString());
        // format the expense amount
        adjustDecimalCurrencyFormat(mTxtExpense);

        // set cursor to the end of the editText
        mTxtExpense.setSelection(mTxtExpense.getText().length());
    }

    /**
     * Shows dialog for expense deletion confirmation
     *
     * @param currentExpenseID
     *            current expense id
     */
    private void showExpenseDeleteDialogConfirmation(final long currentExpenseID) {
        // Dialog confirmation to delete selected expense
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The expense is read again from the DAO by id when the dialog is built, rather than taken
        // from mExpense, and this object is the one passed to deleteExpense.
        final Expense currentExpense = mExpenseeDao.getExpenseById(currentExpenseID);
        alertDialogBuilder.setTitle(getResources().getString(R.string.delete));
        alertDialogBuilder.setMessage(getResources().getString(R.string.delete_confirmation_expense));
        // Delete expense
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mExpenseeDao != null) {
                    mExpenseeDao.deleteExpense(currentExpense);
                    Intent intent = new Intent();
                    // RESULT_FIRST_USER tells the caller the expense was deleted rather than
                    // edited.
                    setResult(RESULT_FIRST_USER, intent);
                    dialog.dismiss();

                    showMessageInACustomToast(getResources().getString(R.string.expense_deleted));
                    finish();
                }
            }
        });
        // dismiss dialog
        alertDialogBuilder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Saves Edited expense
     */
    private void saveEditedExpense() {
        Editable contractor = mAcTxtContractor.getText();
        Editable expenseString = mTxtExpense.getText();

        // Both the contractor and the amount must be non-empty before parsing is attempted.
        if (!TextUtils.isEmpty(contractor) && !TextUtils.isEmpty(expenseString)) {
            try {
                // Double.valueOf accepts only a dot as decimal separator: "12.50" gives 12.5,
                // while "12,50" throws, and the screen stays open with nothing saved.
                double expenseDouble = Double.valueOf(expenseString.toString());
                Log.d(TAG, "Updating Expense. Expense Id: " + mExpenseId + ". Contractor: " + contractor
                        + ", Expense: " + expenseString);
                // The row is chosen by mExpenseId, the id read from the intent, with the
                // contractor text and the parsed amount.
                mExpenseeDao.updateExpense(mExpenseId, contractor.toString(), expenseDouble);
                showMessageInACustomToast(getResources().getString(R.string.expense_edited_successfully));
                setResult(RESULT_OK);
                finish();
            } catch (NumberFormatException e) {
                // No message is shown in this case; the stack trace is only printed.
                e.printStackTrace();
            }
        } else {
            showMessageInACustomToast(getResources().getString(R.string.empty_fields_message));
        }
    }

    @Override
    protected String getHelpText() {
        // Help text that BaseActivity shows for this screen.
        return getResources().getString(R.string.help_edit_expense_activity);
    }
}
