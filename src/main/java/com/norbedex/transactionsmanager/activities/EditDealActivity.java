/*
 * Shows one stored deal in an editable form and writes the user's changes back, or deletes the
 * deal after a confirmation. onCreate builds the form, fills the client and product suggestions
 * from names already stored, reads the deal id from the launching intent and loads that deal into
 * the fields. Save checks the required fields, updates the row by id, returns RESULT_OK and closes
 * the screen. Delete asks first, then removes the deal and returns RESULT_FIRST_USER. Both paths
 * raise the static changed flag on ListActiveDealsActivity so that screen reloads its list when it
 * resumes.
 */
package com.norbedex.transactionsmanager.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.model.Deal;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Activity is responsible for editing deals
 *
 */
public class EditDealActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "AddDealActivity";
    /**
     * Key under which the caller passes the deal's row id; onCreate reads it with -1 as the
     * default, so a missing extra leaves mDealId at -1 and no deal is loaded.
     */
    public static final String EXTRA_SELECTED_DEAL_ID = "extra_key_selected_deal_id";
    private AutoCompleteTextView mAcTxtClientName;
    private AutoCompleteTextView mAcTxtProduct;
    private EditText mTxtAmount;
    private EditText mTxtPrice;
    private EditText mTxtComment;
    private Button mBtnSaveEdit;
    private Locale mCurrentLocale;
    private TextView mDealNumber;
    private DealDAO mDealDao;
    /**
     * Distinct names read from the DAO once in onCreate; they only feed the drop-down suggestions
     * and are not reloaded while this screen is open.
     */
    private List<String> mUniqueProducts;
    private List<String> mUniqueClients;
    /**
     * Deal loaded for mDealId; its fields fill the form and this object is what the delete dialog
     * removes, while saving works from mDealId and the current text of the fields.
     */
    private Deal mDeal;
    private Button mBtnDelete;
    private long mDealId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout main = (FrameLayout) findViewById(R.id.main_frame);
        main.addView(getLayoutInflater().inflate(R.layout.activity_edit_deal, null));
        setHeader(getResources().getString(R.string.edit_deal));

        // Read before initViews because the price hint built there asks Currency for this locale's
        // symbol; Currency.getInstance throws IllegalArgumentException for a locale that has no
        // country.
        mCurrentLocale = getResources().getConfiguration().locale;

        initViews();

        mDealDao = new DealDAO(this);
        mUniqueClients = mDealDao.getUniqueClientNames();
        mUniqueProducts = mDealDao.getUniqueProducts();

        ArrayAdapter<String> companiesAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, mUniqueClients);
        ArrayAdapter<String> productAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, mUniqueProducts);

        // A threshold of 1 shows suggestions after the first typed character instead of the
        // default two.
        mAcTxtClientName.setThreshold(1);
        mAcTxtClientName.setAdapter(companiesAdapter);

        mAcTxtProduct.setThreshold(1);
        mAcTxtProduct.setAdapter(productAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            mDealId = intent.getLongExtra(EXTRA_SELECTED_DEAL_ID, -1);

        }

        if (mDealId != -1) {
            mDeal = mDealDao.getDealById(mDealId);
        }

        // Runs last because it needs both the views found by initViews and the deal loaded just
        // above.
        setDataIntoViewsToBeEdited();
    }

    /**
     * Sets data into Views to be edited
     */
    private void setDataIntoViewsToBeEdited() {
        // The id is shown in a plain TextView, so it can be seen but not edited.
        mDealNumber.setText(String.valueOf(mDeal.getId()));
        mAcTxtClientName.setText(mDeal.getClientName());

        // set cursor to the end of the editText
        mAcTxtClientName.setSelection(mAcTxtClientName.getText().length());

        mAcTxtProduct.setText(mDeal.getProduct());
        // set cursor to the end of the editText
        mAcTxtProduct.setSelection(mAcTxtProduct.getText().length());

        mTxtAmount.setText(String.valueOf(mDeal.getAmount()));
        // set cursor to the end of the editText
        mTxtAmount.setSelection(mTxtAmount.getText().length());

        // The price goes in through String.valueOf(double), e.g. 12.5 becomes "12.5", and is then
        // passed to adjustDecimalCurrencyFormat.
        mTxtPrice.setText(String.valueOf(mDeal.getPrice()));
        // first format the price, then set cursor to the end of the editText
        adjustDecimalCurrencyFormat(mTxtPrice);

        // Placed after the formatting call so the cursor lands at the end of the reformatted text,
        // not the raw one.
        mTxtPrice.setSelection(mTxtPrice.getText().length());

        mTxtComment.setText(mDeal.getComment());
        // set cursor to the end of the editText
        mTxtComment.setSelection(mTxtComment.getText().length());

        // Lets a comment longer than the field scroll inside it.
        mTxtComment.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Initializes views
     */
    private void initViews() {
        mDealNumber = (TextView) findViewById(R.id.tv_deal_number);
        mAcTxtClientName = (AutoCompleteTextView) findViewById(R.id.txt_client_name_edit);
        mAcTxtProduct = (AutoCompleteTextView) findViewById(R.id.txt_product_edit);
        mTxtAmount = (EditText) findViewById(R.id.txt_amount_edit);
        mTxtPrice = (EditText) findViewById(R.id.txt_price_edit);
        // Currency input setup from BaseActivity is applied before the hint and focus listener are
        // attached to the same field.
        setEditTextCurrencyFormat(mTxtPrice);

        // With a US locale, for example, the symbol is "$", so the hint is the price label
        // followed by ", $ *".
        String priceHint = getResources().getString(R.string.price) + ", "
                + Currency.getInstance(mCurrentLocale).getSymbol() + " *";

        TextInputLayout textInputLayoutPrice = (TextInputLayout) findViewById(R.id.txt_price_edit_layout);
        textInputLayoutPrice.setHint(priceHint);
        // When the price field loses focus its text goes through adjustDecimalCurrencyFormat, so a
        // hand-typed price is reformatted as soon as the user moves to another field.
        mTxtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    adjustDecimalCurrencyFormat(mTxtPrice);
                }
            }
        });

        mTxtComment = (EditText) findViewById(R.id.txt_comment_deal_edit);
        mBtnSaveEdit = (Button) findViewById(R.id.btn_edit);
        mBtnSaveEdit.setOnClickListener(this);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This activity is the click listener for both buttons set in initViews, so the view id
        // picks the action.
        switch (v.getId()) {
            case R.id.btn_edit:
                Editable clientName = mAcTxtClientName.getText();
                Editable product = mAcTxtProduct.getText();
                Editable amount = mTxtAmount.getText();
                Editable price = mTxtPrice.getText();
                Editable comment = mTxtComment.getText();

                // Client, product, amount and price must be non-empty; the comment is not checked,
                // so an empty comment is saved as an empty string.
                if (!TextUtils.isEmpty(clientName) && !TextUtils.isEmpty(product) && !TextUtils.isEmpty(amount)
                        && !TextUtils.isEmpty(price)) {

                    // The amount is parsed with Integer.parseInt and the price with
                    // Double.parseDouble, so "3" and "12.50" are stored as 3 and 12.5.
                    mDealDao.updateDeal(mDealId, clientName.toString(), product.toString(),
                            Integer.parseInt(amount.toString()), Double.parseDouble(price.toString()), comment.toString());

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    // Raises the static flag so the list screen reloads from the database in its
                    // next onResume, whichever activity receives this result.
                    ListActiveDealsActivity.setChanged(true);
                    showMessageInACustomToast(getResources().getString(R.string.deal_edited_successfully));
                    finish();
                } else {
                    showMessageInACustomToast(getResources().getString(R.string.empty_fields_message));
                }
                break;
            case R.id.btn_delete:
                // Nothing is removed here; the deal is deleted only if the user answers Yes in the
                // dialog.
                showDealDeleteDialogConfirmation(mDeal);
                break;
            default:
                break;
        }

    }

    /**
     * Shows dialog for deal deletion confirmation
     * @param currentDeal deal to be deleted
     */
    private void showDealDeleteDialogConfirmation(final Deal currentDeal) {
        // Dialog confirmation to delete selected deal
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.delete));
        alertDialogBuilder.setMessage(getResources().getString(R.string.delete_confirmation_deal));
        // Delete deal
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mDealDao != null) {
                    mDealDao.deleteDeal(currentDeal);
                    Intent intent = new Intent();
                    // RESULT_FIRST_USER tells the caller the deal was deleted, as opposed to
                    // RESULT_OK after an edit.
                    setResult(RESULT_FIRST_USER, intent);
                    // Same flag as after a save, so the active deals list drops the deleted deal
                    // when it resumes.
                    ListActiveDealsActivity.setChanged(true);
                    dialog.dismiss();

                    showMessageInACustomToast(getResources().getString(R.string.deal_deleted));
                    // The dialog is dismissed and the toast shown before finish closes this
                    // screen.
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

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected String getHelpText() {
        // Help text that BaseActivity shows for this screen.
        return getResources().getString(R.string.help_edit_deal_activity);
    }
}
