/*
 * Checks the quick expense screen in two cases. With no active deal it hides the deal spinner and
 * the add button, shows a message instead, and its add-deal button leads on to the deal form. With
 * active deals it lists them in the spinner and files the typed expense under the deal picked
 * there and no other.
 */
package com.norbedex.transactionsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.norbedex.transactionsmanager.activities.AddDealActivity;
import com.norbedex.transactionsmanager.activities.QuickAddExpenseActivity;
import com.norbedex.transactionsmanager.model.Deal;

import org.junit.Test;

public class QuickAddExpenseTest extends AppTestBase {

    @Test
    public void withoutActiveDealsOffersToAddDeal() {
        Deal completed = dealDao().createDeal("Done", "A", 1, 1.0, "");
        // Completing the only deal leaves no active deal, which is the state that hides the
        // spinner.
        dealDao().changeDealCompletionStatus(completed.getId(), true);
        QuickAddExpenseActivity quick = start(QuickAddExpenseActivity.class, null);

        assertEquals(View.GONE, quick.findViewById(R.id.spinner_deals).getVisibility());
        assertEquals(View.GONE, quick.findViewById(R.id.btn_add_quick_expense).getVisibility());
        assertEquals(View.VISIBLE, quick.findViewById(R.id.tv_quick_add_expense_no_active_deals).getVisibility());
        click(quick, R.id.btn_add_quick_expense_add_deal);
        startNext(quick, AddDealActivity.class);
    }

    @Test
    public void addsExpenseToDealPickedInSpinner() {
        Deal older = dealDao().createDeal("Older", "A", 1, 10.0, "");
        Deal newer = dealDao().createDeal("Newer", "B", 1, 20.0, "");
        QuickAddExpenseActivity quick = start(QuickAddExpenseActivity.class, null);
        Spinner deals = quick.findViewById(R.id.spinner_deals);
        assertEquals(View.VISIBLE, deals.getVisibility());
        // The spinner puts the deal created last first, so "Newer" is item 0 and "Older" is item
        // 1.
        assertEquals("Newer", ((Deal) deals.getAdapter().getItem(0)).getClientName());

        // Picking item 1 moves off the default first entry, so the expense must go to the older
        // deal for the test to pass.
        deals.setSelection(1);
        type(quick, R.id.txt_contractor, "Carrier");
        type(quick, R.id.txt_expense, "7.5");
        click(quick, R.id.btn_add_quick_expense);

        assertTrue(quick.isFinishing());
        assertEquals(string(R.string.expense_created_successfully), lastToast());
        // The 7.5 typed lands wholly on the older deal and the newer one stays at 0.0, with exact
        // comparison.
        assertEquals(7.5, dealDao().calculateDealExpenses(older.getId()), 0.0);
        assertEquals(0.0, dealDao().calculateDealExpenses(newer.getId()), 0.0);
    }
}
