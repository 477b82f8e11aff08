package com.norbedex.transactionsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norbedex.transactionsmanager.dao.DBHelper;
import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.dao.ExpenseDAO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Runs the app's screens under Robolectric, each test on a new database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void newDatabase() throws Exception {
        // The helper singleton outlives a test, while each test gets a new application and files.
        Field instance = DBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static DealDAO dealDao() {
        return new DealDAO(RuntimeEnvironment.getApplication());
    }

    protected static ExpenseDAO expenseDao() {
        return new ExpenseDAO(RuntimeEnvironment.getApplication());
    }

    /** Moves a stored time of the deal {@code hoursAgo} hours into the past. */
    protected static void setDealTime(long dealId, String column, int hoursAgo) {
        ContentValues values = new ContentValues();
        values.put(column, System.currentTimeMillis() - hoursAgo * 3600000L);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().update(
                DBHelper.TABLE_DEALS, values, DBHelper.COLUMN_DEAL_ID + " = ?", new String[]{String.valueOf(dealId)});
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that {@code caller} asked for last, checking that it is {@code screen}. */
    protected static <T extends Activity> T startNext(Activity caller, Class<T> screen) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Hands the result of {@code started} back to {@code caller}, as the system does when it finishes. */
    protected static void returnResult(Activity started, Activity caller) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Replaces the field's text as a person would: deletes what is there, then types. */
    protected static void type(Activity screen, int viewId, String text) {
        TextView field = screen.findViewById(viewId);
        field.setText("");
        field.setText(text);
    }

    protected static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    protected static void click(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
    }

    protected static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    protected static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }
}
