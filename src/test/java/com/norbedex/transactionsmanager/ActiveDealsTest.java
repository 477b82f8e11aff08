/*
 * Robolectric tests of the active-deals list: what it shows, adding a deal through the floating
 * button, deleting by long press with confirmation, pressing back twice to exit, and the sliding
 * menu with its help popup. Each test starts a fresh ListActiveDealsActivity, seeding the database
 * through the DAOs first when it needs rows, because the list reads the database when it is set
 * up. Screens launched from the list are built with startNext, and their results are handed back
 * with returnResult. Dialogs, animations and delayed work are driven by idling the main looper.
 */
package com.norbedex.transactionsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbedex.transactionsmanager.activities.AddDealActivity;
import com.norbedex.transactionsmanager.activities.ListActiveDealsActivity;
import com.norbedex.transactionsmanager.activities.ListCompletedDealsActivity;
import com.norbedex.transactionsmanager.activities.QuickAddExpenseActivity;
import com.norbedex.transactionsmanager.activities.ReportsActivity;
import com.norbedex.transactionsmanager.model.Deal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class ActiveDealsTest extends AppTestBase {

    /**
     * Menu position of the active-deals item; that is the screen under test, so the menu
     * highlights it.
     */
    private static final int MENU_ACTIVE_DEALS = 0;
    /**
     * Menu position of the help item, just past the five screen items checked in the loop below.
     */
    private static final int MENU_HELP = 5;

    @Test
    public void listShowsActiveDealsAndEmptyText() {
        // Started before any deal exists, so the empty text must be visible.
        ListActiveDealsActivity list = start(ListActiveDealsActivity.class, null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty_list_deals).getVisibility());

        Deal deal = dealDao().createDeal("Acme", "Widgets", 3, 100.0, "");
        expenseDao().createExpense("Carrier", 25.5, deal.getId());
        Deal completed = dealDao().createDeal("Done Ltd", "Bolts", 1, 10.0, "");
        dealDao().changeDealCompletionStatus(completed.getId(), true);
        // A second instance is started because the first one read the database while it was empty;
        // the completed deal must be left out, so the count is 1.
        list = start(ListActiveDealsActivity.class, null);

        ListView deals = list.findViewById(R.id.list_deals);
        assertEquals(View.GONE, list.findViewById(R.id.tv_empty_list_deals).getVisibility());
        assertEquals(1, deals.getAdapter().getCount());
        View row = deals.getAdapter().getView(0, null, deals);
        assertEquals("Acme", ((TextView) row.findViewById(R.id.tv_client_name)).getText().toString());
        assertEquals("Widgets", ((TextView) row.findViewById(R.id.tv_product)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
        // The price 100.0 and the single expense of 25.5 appear as $100.00 and $25.50 in the test
        // locale's currency format.
        assertEquals("$100.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("$25.50", ((TextView) row.findViewById(R.id.tv_expenses)).getText().toString());
    }

    @Test
    public void floatingButtonAddsDealThatAppearsInList() {
        ListActiveDealsActivity list = start(ListActiveDealsActivity.class, null);
        // The click only records a request for AddDealActivity; startNext builds that screen from
        // the recorded Intent.
        list.findViewById(R.id.fab).performClick();
        AddDealActivity add = startNext(list, AddDealActivity.class);
        type(add, R.id.txt_client_name, "Acme");
        type(add, R.id.txt_product, "Widgets");
        type(add, R.id.txt_amount, "2");
        type(add, R.id.txt_price, "150.5");
        click(add, R.id.btn_add_deal);
        assertTrue(add.isFinishing());
        // Handing the result back makes the list reload, so the new deal is item 0 without
        // restarting the list.
        returnResult(add, list);

        ListView deals = list.findViewById(R.id.list_deals);
        assertEquals(View.VISIBLE, deals.getVisibility());
        assertEquals("Acme", ((Deal) deals.getAdapter().getItem(0)).getClientName());
        assertEquals(1, dealDao().getActiveDeals().size());
    }

    @Test
    public void longPressAsksThenDeletesDealWithItsExpenses() {
        Deal deal = dealDao().createDeal("Acme", "Widgets", 1, 10.0, "");
        expenseDao().createExpense("Carrier", 2.0, deal.getId());
        ListActiveDealsActivity list = start(ListActiveDealsActivity.class, null);
        ListView deals = list.findViewById(R.id.list_deals);

        // The listener is called directly, with the deal's id as the row id; it must return true
        // and show a confirmation dialog, and nothing is deleted until the positive button is
        // clicked and the looper idles.
        assertTrue(deals.getOnItemLongClickListener().onItemLongClick(deals, null, 0, deal.getId()));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(dealDao().getAllDeals().isEmpty());
        assertTrue(expenseDao().getAllExpenses().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty_list_deals).getVisibility());
        assertEquals(string(R.string.deal_deleted), lastToast());
    }

    @Test
    public void deleteStillWorksAfterAnotherScreenIsDestroyed() {
        Deal deal = dealDao().createDeal("Acme", "Widgets", 1, 10.0, "");
        ListActiveDealsActivity list = start(ListActiveDealsActivity.class, null);
        // A completed-deals screen is set up and destroyed first, then deletion from the
        // still-open active list must still remove the deal.
        Robolectric.buildActivity(ListCompletedDealsActivity.class).setup().pause().stop().destroy();
        ListView deals = list.findViewById(R.id.list_deals);

        deals.getOnItemLongClickListener().onItemLongClick(deals, null, 0, deal.getId());
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(dealDao().getAllDeals().isEmpty());
    }

    @Test
    public void backTwiceExits() {
        ListActiveDealsActivity list = start(ListActiveDealsActivity.class, null);
        // The first back press only shows the toast and leaves the screen open; the second press
        // finishes it.
        list.onBackPressed();
        assertFalse(list.isFinishing());
        assertEquals(string(R.string.press_back_again_to_exit), lastToast());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void menuButtonRotatesOpensMenuAndItemsOpenTheirScreens() {
        ListActiveDealsActivity list = start(ListActiveDealsActivity.class, null);
        View menuButton = list.findViewById(R.id.slidingMenuBtn);
        ListView menu = list.findViewById(R.id.lv_sliding_menu_list);
        assertFalse(menu.isShown());

        menuButton.performClick();
        // The menu opens with an animation; 300 ms of looper time lets it advance far enough that
        // the button is rotated and the list is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(0f, menuButton.getRotation(), 0f);
        assertTrue(menu.isShown());

        // The current screen's item is highlighted, the others are not.
        assertEquals(list.getResources().getColor(R.color.accent), rowColour(menu, MENU_ACTIVE_DEALS));
        // Position 4 is the reports item, which must not carry the accent colour.
        assertNotEquals(list.getResources().getColor(R.color.accent), rowColour(menu, 4));

        // Menu positions 0 to 4 open these screens in order; getNextStartedActivity consumes the
        // recorded start, so each loop pass sees only its own click.
        Class<?>[] screens = {ListActiveDealsActivity.class, AddDealActivity.class,
                QuickAddExpenseActivity.class, ListCompletedDealsActivity.class, ReportsActivity.class};
        for (int item = 0; item < screens.length; item++) {
            shadowOf(menu).performItemClick(item);
            assertEquals(screens[item].getName(),
                    shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void helpShowsScreenHelpOnceMenuClosedAndBackDismissesIt() {
        ListActiveDealsActivity list = start(ListActiveDealsActivity.class, null);
        ListView menu = list.findViewById(R.id.lv_sliding_menu_list);
        // No view holds focus here.
        list.findViewById(R.id.slidingMenuBtn).performClick();

        // Choosing help closes the menu, and the popup shows the active-deals help text only after
        // the looper idles.
        shadowOf(menu).performItemClick(MENU_HELP);
        idle();
        assertFalse(menu.isShown());
        PopupWindow help = list.getmHelpPopupWindow();
        assertTrue(help.isShowing());
        assertEquals(string(R.string.help_active_deals_activity),
                ((TextView) help.getContentView().findViewById(R.id.tv_help)).getText().toString());

        // A back press while help is showing closes the popup and does not count toward exiting.
        list.onBackPressed();
        assertFalse(help.isShowing());
        assertFalse(list.isFinishing());
    }

    /**
     * Builds a menu row through the adapter and reads its solid background colour; a row whose
     * background is not a ColorDrawable would fail the cast.
     */
    private static int rowColour(ListView menu, int position) {
        View row = menu.getAdapter().getView(position, null, menu);
        return ((ColorDrawable) row.getBackground()).getColor();
    }
}
