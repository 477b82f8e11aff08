/*
 * Shows the completed deals fetched from DealDAO in a list, or an empty-list message when there
 * are none, and opens a detail screen for a tapped deal. The content layout is inflated into the
 * main_frame container before the views are looked up, and refreshListView rebuilds the adapter
 * from the DAO each time it runs. The list is reloaded on creation, when the detail screen returns
 * with data, and on resume if the static sChanged flag was raised through setChanged. The flag is
 * cleared after that reload.
 */
package com.norbedex.transactionsmanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.adapter.ListCompletedDealsAdapter;
import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.model.Deal;

import java.util.List;
import java.util.Locale;

/**
 * Represents a list of completed deals.
 */

public class ListCompletedDealsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "ListCompletedDealsActivity";
    public static final int ACTIVITY_NUMBER = 3;
    public static final String EXTRA_ADDED_DEAL = "extra_key_added_deal";

    /**
     * Matched in onActivityResult so that only results from the detail screen started in
     * onItemClick can trigger a reload.
     */
    public static final int REQUEST_CODE_COMPLETED_DEAL_DETAILED = 100;


    /**
     * Static so getCurrentLocale works without an instance; it holds null until onCreate has run
     * and then keeps the locale of the most recently created instance.
     */
    private static Locale sCurrentLocale;
    /**
     * Static dirty flag that any caller can set through setChanged; onResume reads it and clears
     * it.
     */
    private static boolean sChanged;
    private ListView mListViewDeals;
    private TextView mTxtEmptyListDeals;
    private ListCompletedDealsAdapter mAdapter;
    private DealDAO mDealDao;
    private List<Deal> mListDeals;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout main = (FrameLayout) findViewById(R.id.main_frame);
        // The layout must be attached before initViews, because findViewById only finds the list
        // and the empty text once they are inside the frame.
        main.addView(getLayoutInflater().inflate(R.layout.activity_list_completed_deals, null));
        setHeader(getResources().getString(R.string.completed_deals));

        sCurrentLocale = getResources().getConfiguration().locale;
        initViews();
        sContext = getApplicationContext();
        // Runs last because refreshListView uses the views that initViews looked up.
        refreshListView();
    }

    private void initViews() {
        mListViewDeals = (ListView) findViewById(R.id.list_completed_deals);
        mTxtEmptyListDeals = (TextView) findViewById(R.id.txt_empty_list_completed_deals);

        mListViewDeals.setOnItemClickListener(this);
    }

    /**
     * This method waits for results from other started activities according to their request codes.
     * Gets the request code, the result code and the returned results, if available.
     * Does the appropriate actions according to the results.
     *
     * @param requestCode the requestCode
     * @param resultCode  the resultCode
     * @param data        the returned results
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_COMPLETED_DEAL_DETAILED) {
            // RESULT_OK and RESULT_FIRST_USER both reload the list, and only when data is returned.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    refreshListView();
                }
            } else if (resultCode == RESULT_FIRST_USER) {
                if (data != null) {
                    refreshListView();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static Locale getCurrentLocale() {
        return sCurrentLocale;
    }

    @Override
    protected void onResume() {
        // Clearing the flag after the reload means later resumes skip the reload until
        // setChanged(true) is called again.
        if (sChanged) {
            refreshListView();
            setChanged(false);
        }
        super.onResume();
    }

    private void refreshListView() {
        mDealDao = new DealDAO(this);
        mListDeals = mDealDao.getLastCompletedDeals();
        // A null result and an empty result take the same path: the empty message is shown, the
        // list is hidden, and the previous adapter stays as it was.
        if (mListDeals != null && !mListDeals.isEmpty()) {
            mAdapter = new ListCompletedDealsAdapter(this, mListDeals);
            mListViewDeals.setAdapter(mAdapter);
            mTxtEmptyListDeals.setVisibility(View.GONE);
            mListViewDeals.setVisibility(View.VISIBLE);
        } else {
            mTxtEmptyListDeals.setVisibility(View.VISIBLE);
            mListViewDeals.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list becomes visible only in the non-empty branch of refreshListView, right after an
        // adapter is built, so mAdapter is set whenever an item can be clicked.
        Deal clickedDeal = mAdapter.getItem(position);
        Log.d(TAG, "clickedItem : " + clickedDeal.getClientName() + ", id = " + clickedDeal.getId());
        Intent intent = new Intent(this, CompletedDealDetailedActivity.class);
        // The detail screen gets the deal id under this key, and its result comes back to
        // onActivityResult under REQUEST_CODE_COMPLETED_DEAL_DETAILED.
        intent.putExtra("extra_key_selected_deal_id", clickedDeal.getId());
        startActivityForResult(intent, REQUEST_CODE_COMPLETED_DEAL_DETAILED);

        overridePendingTransition(R.anim.animation_fall_down, R.anim.animation_stay_up);
    }

    public static boolean isChanged() {
        return sChanged;
    }

    public static void setChanged(boolean changed) {
        sChanged = changed;
    }

    @Override
    protected String getHelpText() {
        return getResources().getString(R.string.help_completed_deals_activity);
    }
}
