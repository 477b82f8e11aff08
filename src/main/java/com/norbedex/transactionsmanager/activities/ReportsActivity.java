package com.norbedex.transactionsmanager.activities;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.excel.ExcelOperations;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Report screen: the user picks a date range, from preset buttons or date pickers, and exports the
 * deals created in that range to an .xls file. A popup then offers to mail it, open it or open its
 * folder. The range is held as formatted text in the two date views and parsed back on export.
 */
public class ReportsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Indicator for Date picker "from" dialog
     */
    private final static int DATE_PICKER_FROM = 1;
    /**
     * Indicator for Date picker "to" dialog
     */
    private final static int DATE_PICKER_TO = 0;

    /**
     * Number of activity to identify it in launcher drawer menu
     */
    public static final int ACTIVITY_NUMBER = 4;
    /**
     * Name of current class for log.
     */
    private static final String TAG = "ReportsActivity";
    /**
     * Report animation duration.
     */
    private final static long PERIOD_BUTTON_ANIMATION_DURATION = 800l;
    /**
     * Button "This month".
     */
    private Button mBtnMonth;
    /**
     * Button "7 days".
     */
    private Button mBtnSevenDays;
    /**
     * Button "30 days".
     */
    private Button mBtnThirtyDays;
    /**
     * Button "Today".
     */
    private Button mBtnToday;

    /**
     * Report filter day of date "From".
     */
    private int mFromDay;
    /**
     * Report filter day of date "To".
     */
    private int mToDay;
    /**
     * Listener of the date picker dialog for date "From".
     */
    private DatePickerDialog.OnDateSetListener mFromDateListener;
    /**
     * Listener of the date picker dialog for date "To".
     */
    private DatePickerDialog.OnDateSetListener mToDateListener;
    /**
     * Local object for date formatting.
     */
    private DateFormat mDateFormatter;
    /**
     * Current locale for generation reports in specific language
     */
    private Locale mCurrentLocale;
    /**
     * Object hold animation objects of time period selection buttons.
     */
    private List<ObjectAnimator> mAnimators;
    /**
     * Button "This week".
     */
    private Button mBtnWeek;
    /**
     * Report filter month of date "From".
     */
    private int mFromMonth;
    /**
     * Report filter month of date "To".
     */
    private int mToMonth;
    /**
     * Report filter year of date "From".
     */
    private int mFromYear;
    /**
     * Report filter year of date "To".
     */
    private int mToYear;
    /**
     * Layout for the whole Activity view.
     */
    private FrameLayout mFrameLayoutMain;
    /**
     * Objects for reports file popup.
     */
    private PopupWindow mPopupWindow;
    /**
     * Report file.
     */
    private File mReportFile;
    /**
     * Static folder name for saving reports.
     */
    private static String sReportsFolderName;
    /**
     * Button "This year".
     */
    private Button mBtnYear;
    /**
     * View "Date from"
     */
    private TextView mTxtDateFrom;
    /**
     * View "Date to"
     */
    private TextView mTxtDateTo;
    /**
     * Static local report file prefix
     */
    private static String sReportFilePrefix;

    //*********************************
    // Asynchronous tasks
    //*********************************

    /**
     * Export task.
     */
    private ExportReportTask mExportTask;

    //*********************************
    // End of asynchronous tasks
    //*********************************

    //*******************************
    //Activity life cycle management.
    //*******************************

    /**
     * On create Activity.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Add the reports layout to the main frame.
        mFrameLayoutMain = (FrameLayout) findViewById(R.id.main_frame);
        // The report layout is inflated into the base frame first, because every findViewById in
        // initVievs needs these views to be present.
        mFrameLayoutMain.addView(getLayoutInflater().inflate(R.layout.activity_reports, null));

        //Set the main activity header string.
        setHeader(getResources().getString(R.string.reports));
        //Initialize animators for calendar period buttons.
        initializeAnimatorObjects();
        //Initialize Reports folder and files
        setReportFileAndFolderNames();
        //Initialize Views components.
        initVievs();
        // One locale drives the display format, the parsing in dateParseAndValidation and the
        // Excel output, so the date text round-trips through a single formatter.
        mCurrentLocale = getResources().getConfiguration().locale;
        mDateFormatter = DateFormat.getDateInstance(DateFormat.FULL,  mCurrentLocale);
        // This needs both mDateFormatter and the views from initVievs, since setFromDate and
        // setToDate format into the date views; moving it above either call fails with a
        // NullPointerException.
        setDefaultReportDates();
        initializeDateSetListenners();
        /**Set the static application context. It is used for resources by the Excel export.
         */
        sContext = getApplicationContext();
    }

    /**
     * Setting folder and files names from resources file
     */
    private void setReportFileAndFolderNames() {
        // These names must be set before any export, because getNewFileName builds paths from
        // them.
        sReportsFolderName = getResources().getString(R.string.reports_folder_name);
        sReportFilePrefix = getResources().getString(R.string.report_file_prefix);
    }

    /**
     * Initialize Animators.
     */
    private void initializeAnimatorObjects() {
        mAnimators = new ArrayList<>();

        // There is one animator per period button: index 0 today, 1 seven days, 2 thirty days, 3
        // week, 4 month, 5 year, matching onClick. Each load yields its own instance, so two
        // buttons can flip at once. The count must stay at least 6, or those clicks fall into the
        // IndexOutOfBoundsException handlers.
        for (int i = 0; i < 6; i++) {
            mAnimators.add((ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.animation_flipping));
            mAnimators.get(i).setDuration(PERIOD_BUTTON_ANIMATION_DURATION);
        }
    }

    /**
     * Set default report dates
     */
    private void setDefaultReportDates() {
        //Set default Calendar period to current year
        setCurrentYearPeriod();
    }

    /**
     * Set Date from
     *
     * @param date date to be set
     */
    private void setFromDate(Date date) {
        // Day, month and year are kept apart from the text so the "from" picker dialog can open on
        // this date.
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(date);
        mFromDay = calendarFrom.get(Calendar.DAY_OF_MONTH);
        mFromMonth = calendarFrom.get(Calendar.MONTH);
        mFromYear = calendarFrom.get(Calendar.YEAR);
        // Export parses this text back, so whatever is shown here is what gets queried.
        mTxtDateFrom.setText(mDateFormatter.format(date));

    }

    /**
     * Set Date to
     *
     * @param date date to be set
     */
    private void setToDate(Date date) {
        Calendar calendarTo = Calendar.getInstance();
        mToDay = calendarTo.get(Calendar.DAY_OF_MONTH);
        mToMonth = calendarTo.get(Calendar.MONTH);
        mToYear = calendarTo.get(Calendar.YEAR);
        mTxtDateTo.setText(mDateFormatter.format(date));
    }

    /**
     * Initialize all other Views that are not objects of adapter
     */
    private void initVievs() {
        mTxtDateFrom = (TextView) findViewById(R.id.txt_date_from);
        mTxtDateFrom.setOnClickListener(this);

        mTxtDateTo = (TextView) findViewById(R.id.txt_date_to);
        mTxtDateTo.setOnClickListener(this);

        //Buttons with predefined time periods
        mBtnToday = (Button) findViewById(R.id.btn_today);
        mBtnToday.setOnClickListener(this);

        mBtnSevenDays = (Button) findViewById(R.id.btn_seven_days);
        mBtnSevenDays.setOnClickListener(this);

        mBtnThirtyDays = (Button) findViewById(R.id.btn_thirty_days);
        mBtnThirtyDays.setOnClickListener(this);

        mBtnWeek = (Button) findViewById(R.id.btn_week);
        mBtnWeek.setOnClickListener(this);

        mBtnMonth = (Button) findViewById(R.id.btn_month);
        mBtnMonth.setOnClickListener(this);

        mBtnYear = (Button) findViewById(R.id.btn_year);
        mBtnYear.setOnClickListener(this);

        //Date choose buttons (for calendar choose dialog).
        ImageButton btnPickDateFrom = (ImageButton) findViewById(R.id.btn_pick_date_from);
        btnPickDateFrom.setOnClickListener(this);

        ImageButton btnPickDateTo = (ImageButton) findViewById(R.id.btn_pick_date_to);
        btnPickDateTo.setOnClickListener(this);

        Button btnSaveExcelReport = (Button) findViewById(R.id.btn_save_excel_report);
        btnSaveExcelReport.setOnClickListener(this);
    }

    /**
     * Implement all click events of the Activity objects, such as: Clicks of buttons, menu items, list items.
     *
     * @param v - the view that was clicked
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            ///////////////////////////////////////////////////
            //Date picking events
            ///////////////////////////////////////////////////
            case R.id.btn_pick_date_from:
                //Show "Date from" dialogue
                showDialog(DATE_PICKER_FROM);
                break;
            case R.id.btn_pick_date_to:
                //Show "Date to" dialogue
                showDialog(DATE_PICKER_TO);
                break;

            ///////////////////////////////////////////////////
            //Default calendar period buttons
            ///////////////////////////////////////////////////
            case R.id.btn_today:
                // Each preset updates both dates first, then flips the clicked button. A failure
                // to animate is only logged and does not undo the new range.
                setTodayPeriod();
                try {
                    mAnimators.get(0).setTarget(mBtnToday);
                    mAnimators.get(0).start();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
                break;
            case R.id.btn_seven_days:
                setSevenDaysPeriod();
                try {
                    mAnimators.get(1).setTarget(mBtnSevenDays);
                    mAnimators.get(1).start();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
                break;
            case R.id.btn_thirty_days:
                setThirtyDaysPeriod();
                try {
                    mAnimators.get(2).setTarget(mBtnThirtyDays);
                    mAnimators.get(2).start();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
                break;
            case R.id.btn_week:
                setCurrentWeekPeriod();
                try {
                    mAnimators.get(3).setTarget(mBtnWeek);
                    mAnimators.get(3).start();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
                break;
            case R.id.btn_month:
                setCurrentMonthPeriod();
                try {
                    mAnimators.get(4).setTarget(mBtnMonth);
                    mAnimators.get(4).start();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
                break;
            case R.id.btn_year:
                setCurrentYearPeriod();
                try {
                    mAnimators.get(5).setTarget(mBtnYear);
                    mAnimators.get(5).start();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
                break;

            ///////////////////////////////////////////////////
            //Generate Excel  - button
            ///////////////////////////////////////////////////
            case R.id.btn_save_excel_report: {
                // Export runs off the UI thread. The popup appears from onPostExecute once the
                // file exists.
                mExportTask = new ExportReportTask();
                mExportTask.execute();
                break;
            }
        }


    }

    /**
     * Create a title of the email attachment
     *
     * @return report title followed by the current date
     */
    private String createEmailSubject() {
        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the current time
        // gets the same full-date pattern as the date views.
        return getResources().getString(R.string.report_title) + " " + mDateFormatter.format(System.currentTimeMillis());
    }

    /**
     * Set calendar period to Today
     */
    private void setTodayPeriod() {
        // From and to are both today. exportToExcel allows equal dates and widens "to" by one day,
        // so this covers the whole current day.
        setFromDate(new Date(System.currentTimeMillis()));
        setToDate(new Date(System.currentTimeMillis()));
    }

    /**
     * Set calendar period to 7 days back from today
     */
    private void setSevenDaysPeriod() {
        Calendar calendar = Calendar.getInstance();
        // Going back 7 days makes the range 8 calendar days including today: if today is the 10th,
        // from is the 3rd.
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        setFromDate(new Date(calendar.getTimeInMillis()));
        setToDate(new Date(System.currentTimeMillis()));
    }

    /**
     * Set calendar period to 30 days back from today
     */
    private void setThirtyDaysPeriod() {
        Calendar calendar = Calendar.getInstance();
        // If today is the 31st, from is the 1st, which gives 31 calendar days including today.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        setFromDate(new Date(calendar.getTimeInMillis()));
        setToDate(new Date(System.currentTimeMillis()));
    }

    /**
     * Set calendar period to current week
     */
    private void setCurrentWeekPeriod() {
        Calendar calendar = Calendar.getInstance();
        // The first day of the week comes from the default locale, Sunday in some and Monday in
        // others. The time of day is kept here but is lost once the date is formatted to text.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        setFromDate(new Date(calendar.getTimeInMillis()));
        setToDate(new Date(System.currentTimeMillis()));
    }

    /**
     * Set calendar period to current month
     */
    private void setCurrentMonthPeriod() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        setFromDate(new Date(calendar.getTimeInMillis()));
        setToDate(new Date(System.currentTimeMillis()));
    }

    /**
     * Set calendar period to current year
     */
    private void setCurrentYearPeriod() {
        Calendar calendar = Calendar.getInstance();
        // Day 1 of the year is January 1 of the current year. This is also the default range set
        // in onCreate.
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        setFromDate(new Date(calendar.getTimeInMillis()));
        setToDate(new Date(System.currentTimeMillis()));
    }

    /**
     * Export to *.xls File
     */
    private File exportToExcel() {
        // Returns null when either date fails to parse or from is after to, and the caller treats
        // null as nothing to show.
        File reportFile = null;
        String stringDateFrom = mTxtDateFrom.getText().toString();
        String stringDateTo = mTxtDateTo.getText().toString();
        // The full-date pattern carries no time, so parsing yields midnight at the start of the
        // shown day.
        Date fromDate = dateParseAndValidation(stringDateFrom);
        Date toDate = dateParseAndValidation(stringDateTo);
        if (fromDate != null && toDate != null) {
            // Equal dates pass, giving a one-day range.
            if (!fromDate.after(toDate)) {
                DealDAO dealDao = new DealDAO(getApplicationContext());
                ExcelOperations excel = new ExcelOperations(getApplicationContext(), mCurrentLocale);
                //Include the whole "to" day in the range
                Calendar toCalendar = Calendar.getInstance();
                toCalendar.setTime(toDate);
                // Adding a day moves "to" to midnight after the chosen day, so deals from any time
                // that day fall below the bound. For example, from the 1st and to the 5th query
                // from 00:00 on the 1st up to 00:00 on the 6th.
                toCalendar.add(Calendar.DAY_OF_MONTH, 1);
                Cursor cursor = dealDao.getDealsByCreationDateRange(fromDate.getTime(), toCalendar.getTimeInMillis());
                // The name is built only after validation, so no folder is created for a rejected
                // range.
                reportFile = getNewFileName();

                excel.exportToExcel(cursor, reportFile);
            } else showMessageInACustomToast(getResources().getString(R.string.incorrect_period));
        } else {
            showMessageInACustomToast(getResources().getString(R.string.incorrect_date));

        }
        return reportFile;
    }

    /**
     * Get new file name and file according to write availability of external storage
     *
     * @return File object
     */
    private File getNewFileName() {
        //Create file name
        String fileName = sReportFilePrefix + getFileCreationDateAndTime() + ".xls";
        //If external storage exists and writable
        File file;
        // sReportsFolderName is appended to the path string with no separator added, so the
        // resource value has to begin with one. When external storage is not mounted read-write,
        // the same folder is made under the app's internal files directory.
        if (isExternalStorageWritable()) {
            //Get external storage directory
            File sdCard = Environment.getExternalStorageDirectory();
            //Path to the reports folder
            File directory = new File(sdCard.getAbsolutePath() + sReportsFolderName);
            //If directory does not exist make it
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }
            //Create file
            file = new File(directory, fileName);
        } else //External storage does not exist
        {
            //Create folder in internal storage
            File internalDirectory = new File(getApplicationContext().getFilesDir() + sReportsFolderName);
            if (!internalDirectory.isDirectory()) {
                internalDirectory.mkdirs();
            }
            file = new File(internalDirectory, fileName);
        }
        return file;
    }

    /**
     * Get current time for file creation
     *
     * @return the String contatining the time string date and time
     */
    private String getFileCreationDateAndTime() {
        Date curentDate = new Date(System.currentTimeMillis());
        String dateString;
        // The pattern gives day-month-year_hour-minute-second with two-digit fields. HH is the
        // 24-hour clock, and seconds are the finest unit.
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
        dateString = format.format(curentDate);
        return dateString;
    }

    /**
     * Method checks whether external storage is writable or not
     *
     * @return true if external storage is writable false if not
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED means mounted with write access. MEDIA_MOUNTED_READ_ONLY and every other
        // state return false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Popup report menu invocation
     */
    private void reportActionsPopup(final File savedReportFile) {
        // Builds the popup with the saved path and actions for the report. savedReportFile must be
        // non-null, because its path and parent are read directly.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_report_actions, null);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow only reacts to outside touches when a background is set, so this pairs with
        // setOutsideTouchable to let a tap outside dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        mPopupWindow.setOutsideTouchable(true);
        //Report file path view
        TextView tvFilePath = (TextView) popupView.findViewById(R.id.tv_report_actions_file_path);
        tvFilePath.setText(savedReportFile.getAbsolutePath());
        //Send by email button
        Button btnSendReportByEmail = (Button) popupView.findViewById(R.id.btn_report_actions_send_by_email);
        btnSendReportByEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReportByMail(savedReportFile);
            }
        });
        //Open file button
        Button btnOpenReportFile = (Button) popupView.findViewById(R.id.btn_report_actions_open_file);
        btnOpenReportFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSavedFile(savedReportFile);
            }
        });
        //Open folder button
        Button btnOpenReportFolder = (Button) popupView.findViewById(R.id.btn_report_actions_open_folder);
        //Try to get a file manager to locate a file
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri selectedUri = Uri.fromFile(savedReportFile.getParentFile()); //folder
        // The folder button is shown only if some app handles the "resource/folder" type for the
        // parent directory.
        intent.setDataAndType(selectedUri, "resource/folder");
        PackageManager packageManager = getPackageManager();
        if (intent.resolveActivity(packageManager) == null) {
            btnOpenReportFolder.setVisibility(View.GONE); //If intent can't resolve do not show the button
        } else {
            btnOpenReportFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFolder(savedReportFile);
                }
            });
        }
        // The popup is shown centred on the main frame, and onStop dismisses it.
        mPopupWindow.showAtLocation(mFrameLayoutMain, Gravity.CENTER, 0, 0);
    }

    /**
     * Sending reports by mail
     */
    private void sendReportByMail(File file) {
        //Handle sending report by email
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:"));
        //Set email subject as "Report + Todays date"
        intent.putExtra(Intent.EXTRA_SUBJECT, createEmailSubject());
        //Move text to the bottom of the mail
        StringBuilder messageText = new StringBuilder();
        // Five leading newlines push the text down, leaving room at the top for the user's own
        // message.
        for (int i = 0; i < 5; i++) {
            messageText.append("\n");
        }
        messageText.append(getResources().getString(R.string.entrepreneur_report));
        intent.putExtra(Intent.EXTRA_TEXT, messageText.toString());
        //Start the chosen app in a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //Put the report file uri as the attachment
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.report_email_chooser)));
    }

    /**
     * Opening saved file with corresponding application
     */
    private void openSavedFile(File file) {
        //Open file with user selected app
        Uri selectedUri = Uri.fromFile(file);
        // The extension is read from the URI string, "xls" here. getMimeTypeFromExtension returns
        // null for an extension the platform does not map.
        String fileExtension
                = MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());
        String mimeType
                = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.report_open_file_chooser)));
    }

    /**
     * Opening containing folder
     */
    public void openFolder(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //Folder uri
        Uri selectedUri = Uri.fromFile(file.getParentFile());
        intent.setDataAndType(selectedUri, "resource/folder");
        //Fall back to any type if no app handles folders
        PackageManager packageManager = getPackageManager();
        if (intent.resolveActivity(packageManager) == null) {
            intent.setDataAndType(selectedUri, "*/*");
        }
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.report_file_manager_chooser)));

    }

    /**
     * Parse and validate date from the text field
     *
     * @param stringDate date as a string value format in the text view
     * @return Date object if parsed otherwise null and shows a messages
     */
    private Date dateParseAndValidation(final String stringDate) {
        Date date = null;
        try {
            // Only text in mDateFormatter's style and locale parses here, so the date views and
            // this parser must keep the same format. On failure a toast is shown and null is
            // returned.
            date = mDateFormatter.parse(stringDate);
        } catch (ParseException e) {
            Log.d(TAG, "Error parsing date" + e.getMessage());
            e.printStackTrace();
            showMessageInACustomToast(getResources().getString(R.string.incorrect_date));
        } catch (Exception e) {
            Log.d(TAG, "Exception occurd while parsing date" + e.getMessage());
            e.printStackTrace();
            showMessageInACustomToast(getResources().getString(R.string.incorrect_date));
        }
        return date;
    }

    /**
     * Initialize Date picker date setup listeners
     */
    private void initializeDateSetListenners() {
        //Date picker listener for "date from"
        mFromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months are 0-based like Calendar's, so the values pass straight
                // through. Only the text changes; mFromYear, mFromMonth and mFromDay keep their
                // earlier values.
                Calendar calendar = new GregorianCalendar(mCurrentLocale);
                calendar.set(selectedYear, selectedMonth, selectedDay);
                mTxtDateFrom.setText(mDateFormatter.format(calendar.getTime()));
            }
        };
        //Date picker listener for "date to"
        mToDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                Calendar calendar = new GregorianCalendar(mCurrentLocale);
                calendar.set(selectedYear, selectedMonth, selectedDay);
                mTxtDateTo.setText(mDateFormatter.format(calendar.getTime()));
            }
        };
    }

    /**
     * Create datepicker dialogues for set report filter dates
     *
     * @param id identifier of the dialog to create
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog creates a dialog once per id and reuses it afterwards, so each picker opens
        // on the stored fields as they were at its first opening. Unknown ids give null.
        DatePickerDialog datePicker;
        switch (id) {
            case DATE_PICKER_FROM:
                datePicker = new DatePickerDialog(this, mFromDateListener, mFromYear, mFromMonth, mFromDay);
                break;
            case DATE_PICKER_TO:
                datePicker = new DatePickerDialog(this, mToDateListener, mToYear, mToMonth, mToDay);
                break;
            default:
                datePicker = null;
        }
        return datePicker;
    }

    /**
     * Get help string from resources
     *
     * @return specified activity help text
     */
    @Override
    protected String getHelpText() {
        return getResources().getString(R.string.help_reports_activity);
    }

    //**************************************************
    //Memory leak prevention
    //**************************************************

    /**
     * When activity stopped dismiss popup window if it is showing
     */
    @Override
    protected void onStop() {
        // Dismissing before the stop keeps the popup window from outliving its activity window.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onStop();
    }

    /**
     * When activity destroyed an export still running shows no popup on its window
     */
    @Override
    protected void onDestroy() {
        // The export still writes its file; only onPostExecute is skipped.
        if (mExportTask != null) {
            mExportTask.cancel(false);
        }
        super.onDestroy();
    }

    //**************************************************
    // Async tasks
    //**************************************************

    /**
     * Exports the report in the background
     */
    class ExportReportTask extends AsyncTask<Void, Void, Void> {

        /**
         * Execute export excel report in background
         * @param params void
         * @return void
         */
        @Override
        protected Void doInBackground(Void... params) {

            // This runs on a worker thread. AsyncTask orders doInBackground before onPostExecute,
            // so the field write is visible there.
            mReportFile = exportToExcel();
            return null;
        }

        /**
         * After report is written to file, show actions for file according to file exist
         * @param aVoid void
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Null means validation failed. exists() also covers an Excel write that produced no
            // file.
            if (mReportFile != null && mReportFile.exists()) {
                reportActionsPopup(mReportFile);
            }
        }
    }
}
