/*
 * Drives the report screen end to end. Preset buttons and date pickers fill the from and to
 * fields, a bad period or unreadable date stops the export with a toast, and a valid export writes
 * an .xls file that is read back with jxl. The test then presses the email, open-file and
 * open-folder actions of the popup that shows the file path. The export's AsyncTask gets a direct
 * executor, so export() only has to idle the main looper to see its result. One test destroys the
 * screen before that result arrives and expects no popup.
 */
package com.norbedex.transactionsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.norbedex.transactionsmanager.activities.ReportsActivity;
import com.norbedex.transactionsmanager.dao.DBHelper;
import com.norbedex.transactionsmanager.model.Deal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

public class ReportsTest extends AppTestBase {

    /**
     * The date fields use the FULL style of the default locale, so expected texts are built with
     * the same format and compared as strings.
     */
    private final DateFormat mFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
    /**
     * Set by each test that starts the screen; export() clicks on it.
     */
    private ReportsActivity mReports;

    @Before
    public void runExportInPlace() {
        // The export task then runs on the calling thread; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Idling after the click delivers the posted result, a toast or the popup, before any
     * assertion reads it.
     */
    private void export() {
        click(mReports, R.id.btn_save_excel_report);
        idle();
    }

    /** The view on screen, in the activity's window or in a popup, with that id. */
    private static View shown(int viewId) {
        // Each root view here belongs to one window, the activity's or a popup's; the first shown
        // match wins and null means no view with that id is visible.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = window.findViewById(viewId);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void presetButtonsSetThePeriodAndFlip() {
        // Right after start the from field holds the first day of the current year.
        mReports = start(ReportsActivity.class, null);
        Calendar year = Calendar.getInstance();
        year.set(Calendar.DAY_OF_YEAR, 1);
        assertEquals(mFormat.format(year.getTime()), text(mReports, R.id.txt_date_from));

        Calendar sevenDays = Calendar.getInstance();
        sevenDays.add(Calendar.DAY_OF_MONTH, -7);
        Calendar thirtyDays = Calendar.getInstance();
        thirtyDays.add(Calendar.DAY_OF_MONTH, -30);
        Calendar week = Calendar.getInstance();
        // The week preset starts on the locale's first day of the week, not always on a fixed
        // weekday.
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        int[] buttons = {R.id.btn_today, R.id.btn_seven_days, R.id.btn_thirty_days, R.id.btn_week,
                R.id.btn_month, R.id.btn_year};
        // from[i] is the expected start for buttons[i]; Today starts now, and every preset keeps
        // today in the to field.
        Calendar[] from = {Calendar.getInstance(), sevenDays, thirtyDays, week, month, year};
        String today = mFormat.format(Calendar.getInstance().getTime());
        for (int i = 0; i < buttons.length; i++) {
            click(mReports, buttons[i]);
            // Advancing the looper 400 ms runs work the click posted before the fields and
            // rotation are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(mFormat.format(from[i].getTime()), text(mReports, R.id.txt_date_from));
            assertEquals(today, text(mReports, R.id.txt_date_to));
            // The clicked button is left with a nonzero X rotation, which is the flip the test
            // name refers to.
            assertNotEquals(0f, mReports.findViewById(buttons[i]).getRotationX(), 0f);
        }
    }

    @Test
    public void datePickersSetTheDates() {
        mReports = start(ReportsActivity.class, null);
        click(mReports, R.id.btn_pick_date_from);
        // The latest dialog is the picker this click opened; updateDate and the positive button
        // stand for a user choosing a date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, Calendar.MARCH, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(mFormat.format(new GregorianCalendar(2020, Calendar.MARCH, 15).getTime()),
                text(mReports, R.id.txt_date_from));

        click(mReports, R.id.btn_pick_date_to);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, Calendar.APRIL, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(mFormat.format(new GregorianCalendar(2020, Calendar.APRIL, 1).getTime()),
                text(mReports, R.id.txt_date_to));
    }

    @Test
    public void wrongPeriodOrDateShowsMessageAndWritesNoFile() {
        mReports = start(ReportsActivity.class, null);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A from date of tomorrow lies after a to date of today, which gives incorrect_period; the
        // unparsable text later gives incorrect_date.
        type(mReports, R.id.txt_date_from, mFormat.format(tomorrow.getTime()));
        export();
        assertEquals(string(R.string.incorrect_period), lastToast());
        // In both cases the popup with the file path never shows, so no file is offered.
        assertNull(shown(R.id.tv_report_actions_file_path));

        type(mReports, R.id.txt_date_from, "not a date");
        export();
        assertEquals(string(R.string.incorrect_date), lastToast());
        assertNull(shown(R.id.tv_report_actions_file_path));
    }

    @Test
    public void exportWritesDealsOfThePeriodAndOffersActions() throws Exception {
        Deal earlier = dealDao().createDeal("Earlier", "Old", 1, 5.0, "");
        // Shifting this deal's creation time keeps it out of the Today period, so it must not
        // become a row.
        setDealTime(earlier.getId(), DBHelper.COLUMN_DEAL_CREATED_AT, 48);
        Deal completed = dealDao().createDeal("Acme", "Widgets", 3, 100.456, "");
        expenseDao().createExpense("Carrier", 20.0, completed.getId());
        expenseDao().createExpense("Packer", 0.5, completed.getId());
        dealDao().changeDealCompletionStatus(completed.getId(), true);
        dealDao().createDeal("Beta", "Bolts", 2, 40.0, "call back");
        mReports = start(ReportsActivity.class, null);
        // Today limits the report to the deals created during the test.
        click(mReports, R.id.btn_today);
        export();

        android.widget.TextView path = (android.widget.TextView) shown(R.id.tv_report_actions_file_path);
        File report = new File(path.getText().toString());
        // The file path shown in the popup is the only handle on the written report.
        Sheet sheet = Workbook.getWorkbook(report).getSheet(0);
        assertEquals(string(R.string.deal_number), sheet.getCell(0, 1).getContents());
        assertEquals(string(R.string.comment), sheet.getCell(11, 1).getContents());
        // jxl indexes getCell by column then row from 0; row 1 holds the headers and rows 2 and 3
        // the two deals of today, so four rows means the earlier deal was left out.
        assertEquals(4, sheet.getRows());
        assertEquals(string(R.string.completed), sheet.getCell(1, 2).getContents());
        assertEquals("Acme", sheet.getCell(2, 2).getContents());
        // The completed deal's expenses add up as 20.0 + 0.5 = 20.5.
        assertEquals(20.5, ((NumberCell) sheet.getCell(6, 2)).getValue(), 0.0);
        // Fits 100.456 - 20.5 = 79.956, rounded to two places.
        assertEquals(79.96, ((NumberCell) sheet.getCell(7, 2)).getValue(), 0.0);
        assertNotEquals("", sheet.getCell(9, 2).getContents());
        // Each expense appears as name = amount with two decimals, each entry followed by "; ".
        assertEquals("Carrier = 20.00; Packer = 0.50; ", sheet.getCell(10, 2).getContents());
        assertEquals(string(R.string.active), sheet.getCell(1, 3).getContents());
        // The active deal shows 0.0 here even though it has a price of 40.0.
        assertEquals(0.0, ((NumberCell) sheet.getCell(7, 3)).getValue(), 0.0);
        // Column 9 is filled for the completed deal and empty for the active one.
        assertEquals("", sheet.getCell(9, 3).getContents());
        assertEquals("call back", sheet.getCell(11, 3).getContents());

        // The email button starts a chooser that wraps an ACTION_SENDTO intent whose stream points
        // at the report file.
        shown(R.id.btn_report_actions_send_by_email).performClick();
        Intent mail = shadowOf(mReports).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals(report.getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        shown(R.id.btn_report_actions_open_file).performClick();
        // The open-file action is also wrapped in a chooser; the inner intent's data path is the
        // report.
        Intent open = shadowOf(mReports).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(report.getPath(), open.getData().getPath());
        // No app here opens folders, so that action is not offered.
        assertNull(shown(R.id.btn_report_actions_open_folder));
    }

    @Test
    public void exportEndingAfterTheScreenIsDestroyedShowsNoPopup() {
        // Keeping the controller lets the test take the activity through pause, stop and destroy
        // while the export result is still queued.
        ActivityController<ReportsActivity> controller = Robolectric.buildActivity(ReportsActivity.class).setup();
        click(controller.get(), R.id.btn_save_excel_report);
        controller.pause().stop().destroy();
        // The export result is delivered only here, after the activity has been destroyed.
        idle();
        assertNull(shown(R.id.tv_report_actions_file_path));
    }

    @Test
    public void openFolderActionShowsWhenAnAppOpensFolders() throws Exception {
        // Registering an activity with a VIEW filter for resource/folder gives the package manager
        // an app that opens folders.
        ComponentName files = new ComponentName("org.example.files", "org.example.files.Browse");
        IntentFilter folders = new IntentFilter(Intent.ACTION_VIEW);
        folders.addCategory(Intent.CATEGORY_DEFAULT);
        folders.addDataType("resource/folder");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(files);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(files, folders);
        mReports = start(ReportsActivity.class, null);
        // The default period is used here; only the actions offered matter.
        export();

        View openFolder = shown(R.id.btn_report_actions_open_folder);
        assertNotNull(openFolder);
        openFolder.performClick();
        Intent chooser = shadowOf(mReports).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("resource/folder", view.getType());
        // The folder intent points at the folder holding the report, not at the .xls file itself.
        assertFalse(view.getData().getPath().endsWith(".xls"));
    }
}
