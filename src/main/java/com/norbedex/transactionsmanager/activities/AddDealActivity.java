/*
 * Form screen for recording a new deal, shown inside the frame of the shared base layout. onCreate
 * fills the client-name and product fields with suggestion lists read through DealDAO. It also
 * sets up the price field with the base currency filter and a hint carrying the locale's currency
 * symbol. Pressing the add button checks that client, product, amount and price are filled, stores
 * the deal through DealDAO, returns it to the caller with RESULT_OK and closes the screen;
 * otherwise a toast asks for the missing fields.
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
import com.norbedex.transactionsmanager.model.Deal;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class AddDealActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matches position 1 of the base sliding menu list, the add-new-deal item, so the menu's
     * switch can start this activity.
     */
    public static final int ACTIVITY_NUMBER = 1;

    private static final String TAG = "AddDealActivity";

    private AutoCompleteTextView mTxtClientName;

    private AutoCompleteTextView mTxtProduct;

    private EditText mTxtAmount;

    private EditText mTxtPrice;

    private EditText mTxtComment;

    private DealDAO mDealDao;

    private Locale mCurrentLocale;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate must run first, because it sets the activity_base content view that holds
        // main_frame and the header.
        FrameLayout main = (FrameLayout) findViewById(R.id.main_frame);
        main.addView(getLayoutInflater().inflate(R.layout.activity_add_deal, null));

        // Read before initViews, which needs the locale to put the currency symbol into the price
        // hint.
        mCurrentLocale = getResources().getConfiguration().locale;

        initViews();

        // get the Deal Data Access Object to autocomplete the client name and product text views
        mDealDao = new DealDAO(this);
        // Client names and products from stored deals feed the dropdowns; the lists are read once
        // here in onCreate, so deals added afterwards appear only when the screen is created
        // again.
        final List<String> uniqueClients = mDealDao.getUniqueClientNames();
        final List<String> uniqueProducts = mDealDao.getUniqueProducts();

        final ArrayAdapter<String> companiesAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, uniqueClients);

        final ArrayAdapter<String> productAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, uniqueProducts);

        // A threshold of 1 shows suggestions after the first typed character.
        mTxtClientName.setThreshold(1);
        mTxtClientName.setAdapter(companiesAdapter);
        mTxtProduct.setThreshold(1);
        mTxtProduct.setAdapter(productAdapter);

        setHeader(getResources().getString(
                R.string.new_deal));
    }

    /**
     * Initializes views of the activity
     */
    private void initViews() {
        mTxtClientName = (AutoCompleteTextView) findViewById(R.id.txt_client_name);
        mTxtProduct = (AutoCompleteTextView) findViewById(R.id.txt_product);
        mTxtAmount = (EditText) findViewById(R.id.txt_amount);
        mTxtPrice = (EditText) findViewById(R.id.txt_price);
        // Limits price input to digits and one decimal point, with at most 30 characters when
        // there is no point and at most 2 digits after it; for example, a "5" typed after "12.34"
        // is dropped.
        setEditTextCurrencyFormat(mTxtPrice);
        // display currency in hint depending on the current locale
        String priceHint = getResources().getString(R.string.price) + ", " + Currency.getInstance(
                mCurrentLocale).getSymbol() + " *";
        final TextInputLayout textInputLayoutPrice =
                (TextInputLayout) findViewById(R.id.txt_price_layout);
        textInputLayoutPrice.setHint(priceHint);

        mTxtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // On leaving the field the price is padded to two decimals: "12.5" becomes
                // "12.50", "12." becomes "12.00", and "12" is left as is.
                if (!hasFocus) {
                    adjustDecimalCurrencyFormat(mTxtPrice);
                }
            }
        });

        mTxtComment = (EditText) findViewById(R.id.txt_comment_deal);

        final Button btnAdd = (Button) findViewById(R.id.btn_add_deal);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_add_deal:
                final Editable clientName = mTxtClientName.getText();
                final Editable product = mTxtProduct.getText();
                final Editable amount = mTxtAmount.getText();
                final Editable price = mTxtPrice.getText();
                final Editable comment = mTxtComment.getText();

                // The comment is optional; the other four fields must be non-empty, and an empty
                // comment reaches createDeal as an empty string.
                if (!TextUtils.isEmpty(clientName) && !TextUtils.isEmpty(product) && !
                        TextUtils.isEmpty(price) && !TextUtils.isEmpty(amount)) {
                    // create the Deal by using DealDAO Data Access Object
                    final Deal createdDeal =
                            mDealDao.createDeal(clientName.toString(), product.toString(),
                                    Integer.parseInt(amount.toString()),
                                    Double.parseDouble(price.toString()), comment.toString());

                    Log.d(TAG, "added Deal : " + createdDeal.getClientName());
                    // put the created deal to the extras and set it as result to the launch activity,
                    // add flag to reload active deals list
                    final Intent intent = new Intent();
                    // The Deal object goes into the result intent under this key, so Deal must be
                    // Parcelable or Serializable for putExtra to accept it.
                    intent.putExtra("extra_key_added_deal", createdDeal);
                    setResult(RESULT_OK, intent);
                    // This is a static flag, so it is set whether or not the list screen launched
                    // this one for a result.
                    ListActiveDealsActivity.setChanged(true);
                    showMessageInACustomToast(getResources().getString(
                            R.string.deal_created_successfully));
                    // close activity
                    finish();
                } else {
                    showMessageInACustomToast(
                            getResources().getString(R.string.empty_fields_message));
                }
                break;
            default: break;
        }
    }

    /**
     * Supplies the text the base help popup shows when the help item of the sliding menu is
     * chosen.
     */
    @Override
    protected String getHelpText() {
        return getResources().getString(R.string.help_add_deal_activity);
    }
}
