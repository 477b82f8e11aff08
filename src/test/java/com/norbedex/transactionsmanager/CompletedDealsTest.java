/*
 * Robolectric tests of completing deals and of the completed-deals screens. One test follows a
 * deal from the active list through its details to completion. Another checks the order and the
 * shown times of the completed list. The last reopens a completed deal to save its comment and
 * then returns the deal to the active list. Deals are seeded through the DAOs, and setDealTime
 * rewrites stored times so ordering can be tested without waiting.
 */
package com.norbedex.transactionsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbedex.transactionsmanager.activities.CompletedDealDetailedActivity;
import com.norbedex.transactionsmanager.activities.DealDetailedActivity;
import com.norbedex.transactionsmanager.activities.ListActiveDealsActivity;
import com.norbedex.transactionsmanager.activities.ListCompletedDealsActivity;
import com.norbedex.transactionsmanager.dao.DBHelper;
import com.norbedex.transactionsmanager.model.Deal;
import com.norbedex.transactionsmanager.model.LocalizedDateAndTimeFormatter;

import org.junit.Test;

import java.util.Locale;

public class CompletedDealsTest extends AppTestBase {

    @Test
    public void completingFromDetailsMovesDealToCompletedListWithProfit() {
        // The amount of 3 does not enter the profit: 1000 - (250 + 150) = 600, the value stored on
        // completion.
        Deal deal = dealDao().createDeal("Acme", "Widgets", 3, 1000.0, "");
        expenseDao().createExpense("Carrier", 250.0, deal.getId());
        expenseDao().createExpense("Packer", 150.0, deal.getId());
        ListActiveDealsActivity list = start(ListActiveDealsActivity.class, null);
        // Row 0 is the only active deal, so the click opens its details.
        shadowOf((ListView) list.findViewById(R.id.list_deals)).performItemClick(0);
        DealDetailedActivity details = startNext(list, DealDetailedActivity.class);

        click(details, R.id.btn_complete_deal);
        assertTrue(details.isFinishing());
        assertEquals(string(R.string.deal_completed), lastToast());
        returnResult(details, list);
        // Once the result reaches it, the active list has reloaded and is empty.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty_list_deals).getVisibility());

        Deal completed = dealDao().getDealById(deal.getId());
        assertTrue(completed.isCompleted());
        assertEquals(600.0, completed.getProfit(), 0.001);
        assertNotNull(completed.getCompletedAt());
        ListCompletedDealsActivity completedList = start(ListCompletedDealsActivity.class, null);
        View row = row(completedList, 0);
        // The completed row shows the stored profit, $600.00, beside the expense total of 250 +
        // 150 = $400.00.
        assertEquals("$600.00", ((TextView) row.findViewById(R.id.txt_profit_completed)).getText().toString());
        assertEquals("$400.00", ((TextView) row.findViewById(R.id.txt_expenses_total_completed)).getText().toString());
    }

    @Test
    public void completedListShowsNewestCompletionFirstWithItsTimes() {
        ListCompletedDealsActivity empty = start(ListCompletedDealsActivity.class, null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_empty_list_completed_deals).getVisibility());

        Deal first = dealDao().createDeal("First", "A", 1, 10.0, "");
        Deal second = dealDao().createDeal("Second", "B", 1, 20.0, "");
        // Both deals complete almost at once. The first one's completion is then moved 1 hour back
        // and the second one's creation 5 hours back, so the second has the later completion and
        // must come first even though it was created earlier.
        dealDao().changeDealCompletionStatus(first.getId(), true);
        dealDao().changeDealCompletionStatus(second.getId(), true);
        setDealTime(first.getId(), DBHelper.COLUMN_DEAL_COMPLETED_AT, 1);
        setDealTime(second.getId(), DBHelper.COLUMN_DEAL_CREATED_AT, 5);

        ListCompletedDealsActivity list = start(ListCompletedDealsActivity.class, null);
        assertEquals(View.GONE, list.findViewById(R.id.txt_empty_list_completed_deals).getVisibility());
        View top = row(list, 0);
        assertEquals("Second", ((TextView) top.findViewById(R.id.txt_client_name_completed)).getText().toString());
        assertEquals("First", ((TextView) row(list, 1).findViewById(R.id.txt_client_name_completed)).getText().toString());
        // The expected texts come from the same formatter and the default locale, so the check
        // does not depend on the clock.
        LocalizedDateAndTimeFormatter formatter = new LocalizedDateAndTimeFormatter(Locale.getDefault());
        Deal shown = dealDao().getDealById(second.getId());
        assertEquals(formatter.getLocaleFormattedDateAndTime(Long.parseLong(shown.getCreatedAt())),
                ((TextView) top.findViewById(R.id.txt_created_at_completed)).getText().toString());
        assertEquals(formatter.getLocaleFormattedDateAndTime(Long.parseLong(shown.getCompletedAt())),
                ((TextView) top.findViewById(R.id.txt_completed_at_completed)).getText().toString());
    }

    @Test
    public void completedDetailsSaveCommentAndMakeDealActiveAgain() {
        // Price 50 less the expense of 20 gives the $30.00 profit the details show.
        Deal deal = dealDao().createDeal("Acme", "Widgets", 1, 50.0, "old");
        expenseDao().createExpense("Carrier", 20.0, deal.getId());
        dealDao().changeDealCompletionStatus(deal.getId(), true);
        ListCompletedDealsActivity list = start(ListCompletedDealsActivity.class, null);

        shadowOf((ListView) list.findViewById(R.id.list_completed_deals)).performItemClick(0);
        CompletedDealDetailedActivity details = startNext(list, CompletedDealDetailedActivity.class);
        assertEquals("$30.00", text(details, R.id.txt_profit_completed));
        assertEquals("old", text(details, R.id.txt_comment_deal));
        assertEquals("Carrier: $20.00",
                ((ListView) details.findViewById(R.id.list_expenses)).getAdapter().getItem(0));
        type(details, R.id.txt_comment_deal, "paid late");
        click(details, R.id.btn_save_comment);
        // Saving the comment returns RESULT_OK, and the list reloads when that result is handed
        // back.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        returnResult(details, list);
        assertEquals("paid late", dealDao().getDealById(deal.getId()).getComment());

        shadowOf((ListView) list.findViewById(R.id.list_completed_deals)).performItemClick(0);
        details = startNext(list, CompletedDealDetailedActivity.class);
        // Make active returns RESULT_FIRST_USER and finishes; once that result reaches the list,
        // it shows its empty text.
        click(details, R.id.btn_make_active);
        assertTrue(details.isFinishing());
        returnResult(details, list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_empty_list_completed_deals).getVisibility());

        Deal active = dealDao().getDealById(deal.getId());
        // Returning a deal to active clears its completion time and resets the stored profit to 0.
        assertNull(active.getCompletedAt());
        assertEquals(0.0, active.getProfit(), 0.0);
        ListActiveDealsActivity activeList = start(ListActiveDealsActivity.class, null);
        assertEquals(1, ((ListView) activeList.findViewById(R.id.list_deals)).getAdapter().getCount());
    }

    /**
     * Builds the row view at a position of the completed list through its adapter.
     */
    private static View row(ListCompletedDealsActivity list, int position) {
        ListView deals = list.findViewById(R.id.list_completed_deals);
        return deals.getAdapter().getView(position, null, deals);
    }
}
