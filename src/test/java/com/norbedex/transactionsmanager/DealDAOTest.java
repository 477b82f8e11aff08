/*
 * DAO tests for two data rules: deleting a deal removes only that deal's expenses, and profit is
 * stored when a deal completes. The second test shows the stored profit is not recomputed when an
 * expense is added after completion, is cleared when the deal becomes active again, and is
 * computed afresh from all expenses on the next completion.
 */
package com.norbedex.transactionsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.model.Deal;

import org.junit.Test;

public class DealDAOTest extends AppTestBase {

    @Test
    public void deleteDealRemovesOnlyItsOwnExpenses() {
        Deal deleted = dealDao().createDeal("Acme", "Widgets", 1, 10.0, "");
        Deal kept = dealDao().createDeal("Beta", "Bolts", 1, 10.0, "");
        expenseDao().createExpense("Carrier", 1.0, deleted.getId());
        expenseDao().createExpense("Carrier", 2.0, kept.getId());

        dealDao().deleteDeal(deleted);

        assertEquals(1, dealDao().getAllDeals().size());
        assertEquals(1, expenseDao().getAllExpenses().size());
        // Only the kept deal's expense of 2.0 remains in its total.
        assertEquals(2.0, dealDao().calculateDealExpenses(kept.getId()), 0.0);
    }

    @Test
    public void profitIsStoredAtCompletionAndClearedWhenActiveAgain() {
        DealDAO dao = dealDao();
        Deal deal = dao.createDeal("Acme", "Widgets", 1, 1000.0, "");
        expenseDao().createExpense("Carrier", 400.0, deal.getId());
        dao.changeDealCompletionStatus(deal.getId(), true);
        expenseDao().createExpense("Packer", 50.0, deal.getId());
        // 1000 - 400 = 600; the 50 added after completion is not counted.
        assertEquals(600.0, dao.getDealById(deal.getId()).getProfit(), 0.0);
        assertEquals(0, dao.getActiveDeals().size());

        dao.changeDealCompletionStatus(deal.getId(), false);
        Deal active = dao.getDealById(deal.getId());
        assertFalse(active.isCompleted());
        assertNull(active.getCompletedAt());
        assertEquals(0.0, active.getProfit(), 0.0);
        assertEquals(0, dao.getLastCompletedDeals().size());

        dao.changeDealCompletionStatus(deal.getId(), true);
        // 1000 - (400 + 50) = 550, now counting the expense added while the deal was completed.
        assertEquals(550.0, dao.getDealById(deal.getId()).getProfit(), 0.0);
    }
}
