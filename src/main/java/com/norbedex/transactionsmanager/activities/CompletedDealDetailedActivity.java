package com.norbedex.transactionsmanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.model.Deal;

/**
 * Shows a completed deal with its profit, completion time and expenses. Its comment can be
 * changed, and the deal can be made active again.
 */
public class CompletedDealDetailedActivity extends DealDetailedActivity {

    public static final String TAG = "CompletedDealDetailedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeader(getResources().getString(R.string.completed_deal_details));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_completed_deal_detailed;
    }

    /**
     * Sets the listeners of the two buttons. The expenses are read only here.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.btn_save_comment).setOnClickListener(this);
        findViewById(R.id.btn_make_active).setOnClickListener(this);
    }

    @Override
    protected Deal showDeal() {
        Deal deal = super.showDeal();
        // The profit as stored on completion, not recalculated from today's expenses.
        setText(R.id.txt_profit_completed, mCurrencyFormat.format(deal.getProfit()));
        setText(R.id.txt_completed_at_completed,
                mLocalizedDateAndTime.getLocaleFormattedDateAndTime(Long.parseLong(deal.getCompletedAt())));
        return deal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_comment:
                EditText comment = (EditText) findViewById(R.id.txt_comment_deal);
                mDealDao.updateCommentOfTheDeal(mDealId, comment.getText().toString());
                setResult(RESULT_OK, new Intent());
                showMessageInACustomToast(getResources().getString(R.string.comment_saved));
                finish();
                break;
            case R.id.btn_make_active:
                mDealDao.changeDealCompletionStatus(mDealId, false);
                ListActiveDealsActivity.setChanged(true);
                setResult(RESULT_FIRST_USER, new Intent());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getHelpText() {
        return getResources().getString(R.string.help_completed_deal_detailed_activity);
    }
}
