/*
 * Home list of active deals, read from DealDAO and shown through ListDealsAdapter, with an
 * empty-list message when there are none. A tap opens the deal detail screen and a long press
 * offers deletion; the floating button opens the add-deal screen. Results come back through
 * onActivityResult, keyed by request code: a new deal is appended to the in-memory list, while
 * results from the detail screen trigger a full reload. Other screens can also raise the static
 * sChanged flag, which makes onResume reload once. Back closes the sliding menu or help popup
 * first and otherwise needs two presses within the delay to exit.
 */
package com.norbedex.transactionsmanager.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.adapter.ListDealsAdapter;
import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.model.Deal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity that shows the list of active deals
 */
public class ListActiveDealsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "ListActiveDealsActivity";
    public static final String EXTRA_ADDED_DEAL = "extra_key_added_deal";
    /**
     * The two request codes must differ, since onActivityResult uses them to tell the add-deal
     * result from the detail-screen result.
     */
    public static final int REQUEST_CODE_ADD_DEAL = 40;
    public static final int REQUEST_CODE_DEAL_DETAILED = 60;
    public static final int ACTIVITY_NUMBER = 0;
    /**
     * Window, in milliseconds, during which a second Back press exits.
     */
    private static final int DELAY_TO_EXIT = 2000;
    private ListView mListViewDeals;
    private TextView mTxtEmptyListDeals;
    private List<Deal> mListDeals;
    private ListDealsAdapter mAdapter;
    private DealDAO mDealDao;

    /**
     * Shared across instances; set true by other screens after they change a deal and cleared by
     * onResume once the list is reloaded.
     */
    private static boolean sChanged;

    private ImageButton mBtnAddDeal;

    /**
     * Static so other classes can read the locale through getCurrentLocale; it stays null until
     * onCreate runs.
     */
    private static Locale sCurrentLocale;
    /**
     * True only during the DELAY_TO_EXIT window after the first Back press.
     */
    private boolean mDoubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout main = (FrameLayout) findViewById(R.id.main_frame);
        main.addView(getLayoutInflater().inflate(R.layout.activity_list_active_deals, null));

        // Add deal
        FloatingActionButton addDealFloatingButton = (FloatingActionButton) findViewById(R.id.fab);
        // The add screen is started for a result so that the new deal comes back under
        // REQUEST_CODE_ADD_DEAL.
        addDealFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AddDealActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_DEAL);
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });

        setHeader(getResources().getString(R.string.active_deals));

        sCurrentLocale = getResources().getConfiguration().locale;

        initViews();

        sContext = getApplicationContext();

        // Runs after initViews because it sets the adapter and visibility on the views found
        // there.
        refreshListView();

    }

    /**
     * Initializes Views
     */
    private void initViews() {
        // List of deals
        mTxtEmptyListDeals = (TextView) findViewById(R.id.tv_empty_list_deals);
        mListViewDeals = (ListView) findViewById(R.id.list_deals);
        mListViewDeals.setOnItemClickListener(this);
        // A long press asks to delete the deal; returning true keeps it from also opening it.
        mListViewDeals.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so it does not also count as a tap that
                // opens the deal.
                showDeleteDialogConfirmation(mAdapter.getItem(position));
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A newly added deal arrives as a Serializable extra and is appended to the in-memory list
        // without rereading the database.
        if (requestCode == REQUEST_CODE_ADD_DEAL) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Deal createdDeal = (Deal) data.getSerializableExtra(EXTRA_ADDED_DEAL);
                    if (createdDeal != null) {
                        // The list can be null if the DAO returned none, so one is created before
                        // adding the first deal.
                        if (mListDeals == null) {
                            mListDeals = new ArrayList<Deal>();
                        }
                        mListDeals.add(createdDeal);

                        // When the list was empty, the list view was GONE and the empty message
                        // VISIBLE, so the two are swapped here.
                        if (mListViewDeals.getVisibility() != View.VISIBLE) {
                            mListViewDeals.setVisibility(View.VISIBLE);
                            mTxtEmptyListDeals.setVisibility(View.GONE);
                        }

                        // The adapter is still null when the last reload found no deals, so it is
                        // created here; otherwise the existing one is given the list and told to
                        // redraw.
                        if (mAdapter == null) {
                            mAdapter = new ListDealsAdapter(this, mListDeals);
                            mListViewDeals.setAdapter(mAdapter);
                        } else {
                            mAdapter.setItems(mListDeals);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_DEAL_DETAILED) {
            // Refresh listView
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    refreshListView();
                }
            }

            if (resultCode == RESULT_FIRST_USER) {
                refreshListView();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Refreshes list with deals. If there is no records, informing message will be shown
     */
    private void refreshListView() {
        // A new DAO is made on every reload; this assignment is also what makes mDealDao non-null
        // for the delete dialog.
        mDealDao = new DealDAO(this);
        mListDeals = mDealDao.getActiveDeals();
        if (mListDeals != null && !mListDeals.isEmpty()) {
            // A new adapter replaces the old one on every reload instead of updating it.
            mAdapter = new ListDealsAdapter(this, mListDeals);
            mListViewDeals.setAdapter(mAdapter);

            if (mListViewDeals.getVisibility() != View.VISIBLE) {
                mListViewDeals.setVisibility(View.VISIBLE);
                mTxtEmptyListDeals.setVisibility(View.GONE);
            }
        } else {
            // empty list
            mTxtEmptyListDeals.setVisibility(View.VISIBLE);
            mListViewDeals.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // The flag is cleared after reloading, so later resumes skip the reload until another
        // screen raises it again.
        if (sChanged) {
            refreshListView();
            setChanged(false);
        }
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Deal clickedDeal = mAdapter.getItem(position);
        Log.d(TAG, "clickedItem : " + clickedDeal.getClientName() + ", id = " + clickedDeal.getId());

        Intent intent = new Intent(getApplicationContext(), DealDetailedActivity.class);
        // This key has the same text as EditDealActivity.EXTRA_SELECTED_DEAL_ID.
        intent.putExtra("extra_key_selected_deal_id", clickedDeal.getId());
        startActivityForResult(intent, REQUEST_CODE_DEAL_DETAILED);
        overridePendingTransition(R.anim.animation_fall_down, R.anim.animation_stay_up);

    }

    /**
     * Shows dialog for deal deletion confirmation
     * @param clickedDeal deal to be deleted
     */
    private void showDeleteDialogConfirmation(final Deal clickedDeal) {
        // Dialog confirmation to delete selected deal
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.delete));
        alertDialogBuilder.setMessage(getResources().getString(R.string.delete_confirmation_deal));
        // Delete deal
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mDealDao != null) {
                    // The deal is deleted in the database and removed from the list;
                    // refreshListView then rereads the database and replaces the list anyway.
                    mDealDao.deleteDeal(clickedDeal);
                    mListDeals.remove(clickedDeal);
                    refreshListView();
                }
                dialog.dismiss();

                showMessageInACustomToast(getResources().getString(R.string.deal_deleted));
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
     * Returns null until this activity's onCreate has run.
     */
    public static Locale getCurrentLocale() {
        return sCurrentLocale;
    }

    public static boolean isChanged() {
        return sChanged;
    }

    public static void setChanged(boolean changed) {
        ListActiveDealsActivity.sChanged = changed;
    }

    @Override
    protected String getHelpText() {
        return getResources().getString(R.string.help_active_deals_activity);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close an open sliding menu, else dismiss a showing help popup,
        // else apply the two-press exit.
        if (super.isMenuShown()) {
            super.closeSlidingMenu();
        } else if (super.getmHelpPopupWindow() != null && super.getmHelpPopupWindow().isShowing()) {
            super.getmHelpPopupWindow().dismiss();
            setHelpBtnPressed(false);
        } else {
            // Exits only if the first press came less than DELAY_TO_EXIT ago.
            if (mDoubleBackToExitPressedOnce) {
                super.onBackPressed();

                overridePendingTransition(R.anim.animation_exit_in, R.anim.animation_exit_out);
                return;
            }

            this.mDoubleBackToExitPressedOnce = true;
            showMessageInACustomToast(getResources().getString(R.string.press_back_again_to_exit));

            // The Handler posts to the main thread; e.g. first press at 0 s, second at 1.5 s
            // exits, but a second press at 2.5 s finds the flag already reset and just shows the
            // toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mDoubleBackToExitPressedOnce = false;
                }
            }, DELAY_TO_EXIT);
        }
    }

}
