/*
 * Robolectric tests of the add-deal, add-expense, edit-expense and edit-deal forms and of the
 * details screen that opens them. openDetails seeds one deal with a 25.5 expense and opens its
 * details from the active list, keeping the deal and the list in fields so a test can hand results
 * back up the chain. The tests type into fields, click, confirm dialogs, return each form's result
 * to its caller, and check both the database and what the caller shows. One test checks which
 * typed prices the field keeps, clears or pads once it loses focus.
 */
package com.norbedex.transactionsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.norbedex.transactionsmanager.activities.AddDealActivity;
import com.norbedex.transactionsmanager.activities.AddExpenseActivity;
import com.norbedex.transactionsmanager.activities.DealDetailedActivity;
import com.norbedex.transactionsmanager.activities.EditDealActivity;
import com.norbedex.transactionsmanager.activities.EditExpenseActivity;
import com.norbedex.transactionsmanager.activities.ListActiveDealsActivity;
import com.norbedex.transactionsmanager.model.Deal;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The deal and expense forms, reached as the app reaches them: the active list opens a deal's
 * details, and the details open the forms.
 */
public class DealFormsTest extends AppTestBase {

    /**
     * Set by openDetails; the list is kept so the details' result can be returned to it.
     */
    private Deal mDeal;
    private ListActiveDealsActivity mList;

    /** Saves a deal with one expense and opens its details from the active list. */
    private DealDetailedActivity openDetails() {
        // Price 100.0 and the 25.5 expense give the $100.00 and $25.50 shown; the comment fills
        // the comment field.
        mDeal = dealDao().createDeal("Acme", "Widgets", 3, 100.0, "Call first");
        expenseDao().createExpense("Carrier", 25.5, mDeal.getId());
        mList = start(ListActiveDealsActivity.class, null);
        shadowOf((ListView) mList.findViewById(R.id.list_deals)).performItemClick(0);
        return startNext(mList, DealDetailedActivity.class);
    }

    /**
     * Clicks the positive button of the latest alert dialog, then idles so the deletion it starts
     * completes.
     */
    private static void confirmDialog() {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addDealSuggestsSavedNamesShowsCurrencyAndRejectsEmptyFields() {
        // A saved deal makes its client and product the first suggestions in the add form.
        dealDao().createDeal("Acme", "Widgets", 1, 1.0, "");
        AddDealActivity add = start(AddDealActivity.class, null);
        assertEquals("Acme", ((AutoCompleteTextView) add.findViewById(R.id.txt_client_name)).getAdapter().getItem(0));
        assertEquals("Widgets", ((AutoCompleteTextView) add.findViewById(R.id.txt_product)).getAdapter().getItem(0));
        // The price hint carries the currency symbol and an asterisk, with $ in the test locale.
        assertEquals(string(R.string.price) + ", $ *",
                ((TextInputLayout) add.findViewById(R.id.txt_price_layout)).getHint().toString());

        // The client name is left empty, so saving shows the empty-fields toast, keeps the form
        // open and stores nothing beyond the seeded deal.
        type(add, R.id.txt_product, "Bolts");
        type(add, R.id.txt_amount, "1");
        type(add, R.id.txt_price, "9");
        click(add, R.id.btn_add_deal);
        assertEquals(string(R.string.empty_fields_message), lastToast());
        assertFalse(add.isFinishing());
        assertEquals(1, dealDao().getAllDeals().size());
    }

    @Test
    public void priceFieldKeepsCurrencyFormat() {
        AddDealActivity add = start(AddDealActivity.class, null);
        EditText price = add.findViewById(R.id.txt_price);
        // Pairs of typed text and what the field keeps: a lone point becomes "0.", while a lone
        // zero, a third decimal and a 31-digit number are all cleared.
        String[][] typed = {{".", "0."}, {"0", ""}, {"12.34", "12.34"}, {"12.345", ""},
                {"1234567890123456789012345678901", ""}};
        for (String[] input : typed) {
            type(add, R.id.txt_price, input[0]);
            assertEquals(input[0], input[1], price.getText().toString());
        }
        // After focus leaves, a price with one decimal or a trailing point is padded to two
        // decimals (5.5 becomes 5.50, "5." becomes 5.00), and 5.25 and a whole 5 stay as typed.
        String[][] padded = {{"5.5", "5.50"}, {"5.", "5.00"}, {"5.25", "5.25"}, {"5", "5"}};
        for (String[] input : padded) {
            type(add, R.id.txt_price, input[0]);
            // Focus goes to the price and then to the comment, so the price field loses focus.
            price.requestFocus();
            add.findViewById(R.id.txt_comment_deal).requestFocus();
            assertEquals(input[0], input[1], price.getText().toString());
        }
        // A digit typed before the point of a full amount is kept.
        type(add, R.id.txt_price, "12.34");
        // Inserting at index 0 edits the existing text in place instead of replacing it.
        price.getText().insert(0, "5");
        assertEquals("512.34", price.getText().toString());
    }

    @Test
    public void detailsShowDealAndExpensesAndLeadToTheForms() {
        DealDetailedActivity details = openDetails();
        assertEquals("Acme", text(details, R.id.tv_client_name));
        assertEquals("Widgets", text(details, R.id.tv_product));
        assertEquals("3", text(details, R.id.tv_amount));
        assertEquals("$100.00", text(details, R.id.tv_price));
        assertEquals("$25.50", text(details, R.id.tv_expenses));
        assertEquals("Call first", text(details, R.id.txt_comment_deal));
        ListView expenses = details.findViewById(R.id.list_expenses);
        assertEquals("Carrier: $25.50", expenses.getAdapter().getItem(0));

        click(details, R.id.btn_add_expense);
        // The click only records a start for a result, so the Intent can be inspected; its extra
        // must carry the deal's id, not the -1 default.
        assertEquals(mDeal.getId(), shadowOf(details).getNextStartedActivityForResult().intent
                .getLongExtra(AddExpenseActivity.EXTRA_SELECTED_DEAL_ID, -1));
        shadowOf(expenses).performItemClick(0);
        // The expense id is read from the DAO so it matches the id the row click passes.
        long expenseId = expenseDao().getExpensesOfTheDeal(mDeal.getId()).get(0).getId();
        assertEquals(expenseId, shadowOf(details).getNextStartedActivityForResult().intent
                .getLongExtra(EditExpenseActivity.EXTRA_SELECTED_EXPENSE_ID, -1));
        click(details, R.id.btn_edit_deal);
        assertEquals(mDeal.getId(), shadowOf(details).getNextStartedActivityForResult().intent
                .getLongExtra(EditDealActivity.EXTRA_SELECTED_DEAL_ID, -1));
    }

    @Test
    public void addExpenseToDealSuggestsContractorsAndRejectsEmptyFields() {
        DealDetailedActivity details = openDetails();
        click(details, R.id.btn_add_expense);
        AddExpenseActivity add = startNext(details, AddExpenseActivity.class);
        assertEquals("Carrier", ((AutoCompleteTextView) add.findViewById(R.id.txt_contractor)).getAdapter().getItem(0));

        // Only an amount is typed, so the contractor is empty and the seeded expense stays the
        // only one.
        type(add, R.id.txt_expense, "10");
        click(add, R.id.btn_add_expense);
        assertEquals(string(R.string.empty_fields_message), lastToast());
        assertEquals(1, expenseDao().getAllExpenses().size());

        type(add, R.id.txt_contractor, "Packer");
        // With three decimals, 12.345 is cleared, as in the add-deal form.
        type(add, R.id.txt_expense, "12.345");
        assertEquals("", text(add, R.id.txt_expense));
        type(add, R.id.txt_expense, "14.5");
        click(add, R.id.btn_add_expense);
        assertTrue(add.isFinishing());
        returnResult(add, details);

        // 25.5 + 14.5 = $40.00 after the details redraw, and the details pass RESULT_OK on to
        // their caller.
        assertEquals("$40.00", text(details, R.id.tv_expenses));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(2, expenseDao().getExpensesOfTheDeal(mDeal.getId()).size());
    }

    @Test
    public void editAndDeleteExpense() {
        DealDetailedActivity details = openDetails();
        ListView expenses = details.findViewById(R.id.list_expenses);
        shadowOf(expenses).performItemClick(0);
        EditExpenseActivity edit = startNext(details, EditExpenseActivity.class);
        assertEquals("Carrier", text(edit, R.id.txt_contractor_edit));
        // The edit form shows the stored 25.5 with two decimals.
        assertEquals("25.50", text(edit, R.id.txt_expense_edit));
        type(edit, R.id.txt_expense_edit, "30");
        click(edit, R.id.btn_save_edit);
        returnResult(edit, details);
        // Changing the only expense to 30 makes the total $30.00.
        assertEquals("$30.00", text(details, R.id.tv_expenses));

        shadowOf(expenses).performItemClick(0);
        edit = startNext(details, EditExpenseActivity.class);
        // Delete first asks for confirmation, and the form finishes only after the positive button
        // is pressed.
        click(edit, R.id.btn_delete_ecxpense);
        assertFalse(edit.isFinishing());
        confirmDialog();
        assertTrue(edit.isFinishing());
        returnResult(edit, details);
        assertTrue(expenseDao().getAllExpenses().isEmpty());
        // With no expenses left, the empty view shows and the total is $0.00.
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_no_expenses).getVisibility());
        assertEquals("$0.00", text(details, R.id.tv_expenses));
    }

    @Test
    public void editDealThenDeleteItWithItsExpenses() {
        DealDetailedActivity details = openDetails();
        click(details, R.id.btn_edit_deal);
        EditDealActivity edit = startNext(details, EditDealActivity.class);
        assertEquals("Acme", text(edit, R.id.txt_client_name_edit));
        // The edit form prefills the price with two decimals.
        assertEquals("100.00", text(edit, R.id.txt_price_edit));
        type(edit, R.id.txt_client_name_edit, "Acme Ltd");
        click(edit, R.id.btn_edit);
        returnResult(edit, details);
        assertEquals("Acme Ltd", text(details, R.id.tv_client_name));

        click(details, R.id.btn_edit_deal);
        edit = startNext(details, EditDealActivity.class);
        // Deleting the deal returns RESULT_FIRST_USER, so the details finish and pass the same
        // code to the list, which then reloads empty; the deal's expense is deleted with it.
        click(edit, R.id.btn_delete);
        confirmDialog();
        returnResult(edit, details);
        assertTrue(details.isFinishing());
        returnResult(details, mList);
        assertTrue(dealDao().getAllDeals().isEmpty());
        assertTrue(expenseDao().getAllExpenses().isEmpty());
        assertEquals(View.VISIBLE, mList.findViewById(R.id.tv_empty_list_deals).getVisibility());
    }
}
