package com.norbedex.transactionsmanager.excel;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.activities.ReportsActivity;
import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.dao.ExpenseDAO;
import com.norbedex.transactionsmanager.model.Expense;
import com.norbedex.transactionsmanager.model.LocalizedDateAndTimeFormatter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Class takes results of DB query to create and export Excel file. 
 */
public class ExcelOperations {

	private static final String TAG = "ExcelOperations";
	
	private static final int SHEET_NUMBER_ACTIVE_DEALS = 0;
	
	// Dimensions for columns of report on deals
	private static final int COLUMN_WIDTH_DEAL_NUMBER = 13;
	private static final int COLUMN_WIDTH_DEAL_STATUS = 15;
	private static final int COLUMN_WIDTH_CLIENT_NAME = 22;
	private static final int COLUMN_WIDTH_PRODUCT = 22;
	private static final int COLUMN_WIDTH_AMOUNT = 15;
	private static final int COLUMN_WIDTH_MONEY = 17;
	private static final int COLUMN_WIDTH_DATE = 25;
	private static final int COLUMN_WIDTH_EXPENSES_DETAILED = 28;
	private static final int COLUMN_WIDTH_COMMENT = 25;

	private Context mContext;
	private Locale mCurrentLocale;
	private LocalizedDateAndTimeFormatter mLocalizedDateAndTime;
	private DealDAO mDealDao;
	private ExpenseDAO mExpenseDao;
		
	private WritableFont mTitleFont;
	private WritableFont mHeadingFont;
	private WritableFont mGeneralFont;
	private WritableFont mAccentFont;
	
	private WritableCellFormat mTitleFormat;
	private WritableCellFormat mHeadingFormat;
	private WritableCellFormat mGeneralFormat;
	private WritableCellFormat mAccentTextFormat;
	private WritableCellFormat mDecimalFormat;
	private WritableCellFormat mIntegerFormat;

	
	public ExcelOperations (Context context, Locale locale) {
		
		mContext = context;
		mCurrentLocale = locale;
		mLocalizedDateAndTime = new LocalizedDateAndTimeFormatter(mCurrentLocale);
		mDealDao = new DealDAO(context);
		mExpenseDao = new ExpenseDAO(context);
		
		try {
			// Fonts must exist before the cell formats, because each format is built from one of
			// them. A WriteException is only logged, and the object is still constructed.
			initializeFontStyles();
			initializeCellFormats();
		} catch (WriteException e) {
			Log.d(TAG, "Font and Cell styles initializing Exeption");
			e.printStackTrace();
		}
	}
	
	/**
	 * key Method use to export Excel-file
	 * @param cursor
	 * @param file
	 */
	public void exportToExcel(Cursor cursor, File file) {	
		WorkbookSettings wbSettings = new WorkbookSettings();
		// The workbook uses the same locale as the date formatter, so the numbers and the dates in
		// the file share one locale.
		wbSettings.setLocale(mCurrentLocale);
		
		WritableWorkbook workbook;
		try {
			// An IOException here or in write() is printed and the file is deleted, so the caller
			// finds no report.
			workbook = Workbook.createWorkbook(file, wbSettings);
			createActiveDealsSheet(workbook, cursor);
			
			// write() must run before close(); close() is only reached once writing succeeded.
			workbook.write();
			
			try {
				workbook.close();
			} catch (WriteException e) {
				e.printStackTrace();
			}	
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}	
	}	
	
	/*
	 * Sheet of the report
	 */
	
	/**
	 * General method to create the deals sheet of Excel-file
	 * @param workbook
	 * @param cursor
	 */
	private void createActiveDealsSheet (WritableWorkbook workbook, Cursor cursor) {
		
		// Index 0 makes this the first sheet of the workbook.
		WritableSheet activeDealsSheet = workbook.createSheet(getStringResourceById(R.string.entrepreneur_report), 
				SHEET_NUMBER_ACTIVE_DEALS);
		
		try {
			setDealSheetColumnsWidth(activeDealsSheet);
			createReportTitle(activeDealsSheet);
			createActiveDealSheetHeadings(activeDealsSheet);
			// An empty cursor writes no data rows; the sheet then holds only the title and the
			// headings.
			if (cursor.moveToFirst()) {
				do {
					long dealId = cursor.getLong(cursor.getColumnIndex("_id"));
					int intIsCompleted = cursor.getInt(cursor.getColumnIndex("is_completed"));
					String dealStatus = convertNumericalStatusIntoString(intIsCompleted);
					
					String clientName = cursor.getString(cursor.getColumnIndex("client"));
					String product = cursor.getString(cursor.getColumnIndex("product"));
					int amount = cursor.getInt(cursor.getColumnIndex("amount"));
					double price = cursor.getDouble(cursor.getColumnIndex("price"));
					// The expense total is fetched per deal, so each row costs one extra query
					// besides the expense list below.
					double totalExpenses = mDealDao.calculateDealExpenses(dealId);
					
					double profit = calculateProfit (price, totalExpenses, intIsCompleted);
					
					// Localize time and date information:
					String formatedCreationDate = mLocalizedDateAndTime.getLocaleFormattedDateAndTime(cursor.getLong(cursor.getColumnIndex("created_at")));
					String formatedCompletionDate = "";
					// A completed_at of 0 means the deal has no completion time, and its date cell
					// is left as an empty string.
					if (cursor.getLong(cursor.getColumnIndex("completed_at")) != 0L) {
						formatedCompletionDate = mLocalizedDateAndTime.getLocaleFormattedDateAndTime(cursor.getLong(cursor.getColumnIndex("completed_at")));	
					}
					
					// Forming string to show detailed information on expenses for this deal
					StringBuilder expensesDetailedSb = new StringBuilder();

					// Every expense is written as "contractor = value; ", so even the last entry
					// keeps its trailing separator.
					List<Expense> listExpenses = mExpenseDao.getExpensesOfTheDeal(dealId);
					for (Expense expenseObj: listExpenses) {
						expensesDetailedSb.append(expenseObj.getContractor());
						expensesDetailedSb.append(" = ");
						
						// To achieve consistent format of floating point numbers we should make some transformations:
						String expenseStr = expenseObj.getExpense().toString();
						// Pads the expense text to two decimals. "12.5" becomes "12.50" and "12.0"
						// becomes "12.00". Text with two or more digits after the point, such as
						// "3.75", is left unchanged.
						if (expenseStr.indexOf('.') == expenseStr.length() - 2){
							expenseStr += "0";
						} else if (expenseStr.indexOf('.') == expenseStr.length() - 1 && expenseStr.length() > 0) {
							expenseStr += "00";
						}
	
						expensesDetailedSb.append(expenseStr);
						expensesDetailedSb.append("; ");
					}
						
					String comment = cursor.getString(cursor.getColumnIndex("comment"));
							
					// Rows 0 and 1 hold the title and the column headings, so cursor position 0
					// goes to sheet row 2, position 5 to row 7.
					int rowNumber = cursor.getPosition() + 2;
					int colNumber = 0;
					
					// Cell order here must match the headings in createActiveDealSheetHeadings and
					// the widths in setDealSheetColumnsWidth. All three fill columns 0 to 11 in
					// the same sequence.
					activeDealsSheet.addCell(new jxl.write.Number(colNumber++, rowNumber, dealId, mIntegerFormat));
					activeDealsSheet.addCell(new Label(colNumber++, rowNumber, dealStatus, getStatusCellFormat(intIsCompleted)));
					activeDealsSheet.addCell(new Label(colNumber++, rowNumber, clientName, mGeneralFormat));
					activeDealsSheet.addCell(new Label(colNumber++, rowNumber, product, mGeneralFormat));
					
					activeDealsSheet.addCell(new jxl.write.Number(colNumber++, rowNumber, amount, mIntegerFormat));
					activeDealsSheet.addCell(new jxl.write.Number(colNumber++, rowNumber, price, mDecimalFormat));
					activeDealsSheet.addCell(new jxl.write.Number(colNumber++, rowNumber, totalExpenses, mDecimalFormat));
					activeDealsSheet.addCell(new jxl.write.Number(colNumber++, rowNumber, profit, mDecimalFormat));
					
					activeDealsSheet.addCell(new Label(colNumber++, rowNumber, formatedCreationDate, mGeneralFormat));
					activeDealsSheet.addCell(new Label(colNumber++, rowNumber, formatedCompletionDate, mGeneralFormat));
					
					activeDealsSheet.addCell(new Label(colNumber++, rowNumber, expensesDetailedSb.toString() , mGeneralFormat));
					activeDealsSheet.addCell(new Label(colNumber++, rowNumber, comment, mGeneralFormat));
				} while (cursor.moveToNext());
			}
			
			// This method closes the cursor, so the caller must not read it after exportToExcel
			// returns.
			cursor.close();
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Method calculates profit of the deal of defined status depending on data
	 * @param price
	 * @param totalExpenses
	 * @param intIsCompleted
	 * @return
	 */
	private double calculateProfit(double price, double totalExpenses, int intIsCompleted){
		// Profit is only calculated for completed deals. Make sure that we do not have to deal with
		// too much floating numbers by rounding profit figures:
		double profit = 0;
		// Only a flag of exactly 1 counts as completed. Any other value returns 0, so active deals
		// show zero profit.
		if (intIsCompleted == 1) {
			// Rounds to whole cents. Price 100.456 and expenses 20 give 80.456 * 100 = 8045.6,
			// rounded to 8046, then divided by 100 to 80.46.
			profit = (Math.round((price - totalExpenses) * 100));
			profit = profit / 100;
		}
		return profit;
	}
	
	/**
	 * Method to set the dimensions of columns of active deals report
	 * @param dealsReportSheet
	 */
	private void setDealSheetColumnsWidth(WritableSheet dealsReportSheet){
		int colW = 0;
		
		// Width order follows the data columns: id, status, client, product, amount, three money
		// columns, two dates, expenses, comment.
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_DEAL_NUMBER);
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_DEAL_STATUS);
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_CLIENT_NAME);
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_PRODUCT);
		
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_AMOUNT);
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_MONEY);
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_MONEY);
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_MONEY);
		
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_DATE);
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_DATE);
		
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_EXPENSES_DETAILED);
		dealsReportSheet.setColumnView(colW++, COLUMN_WIDTH_COMMENT);	
	}
	
	/**
	 * Method is used to form 1st row of main sheet, which shows the report title.
	 * @param activeDealsSheet
	 * @throws RowsExceededException
	 * @throws WriteException
	 */
	private void createReportTitle(WritableSheet activeDealsSheet) throws RowsExceededException, WriteException {
		int columnsAmount = 8;
		// Merges the title across columns 0 through 8 inclusive (nine columns) in row 0. Both
		// mergeCells bounds are inclusive indices.
		activeDealsSheet.mergeCells(0, 0, columnsAmount, 0);
		
		String reportTitle = createSheetTitle();
		activeDealsSheet.addCell(new Label(0, 0, reportTitle, mTitleFormat));
	}
	
	/**
	 * This method forms localized title of the report + current date and return it.
	 * @return
	 */
	private String createSheetTitle() {
		// The title is the localized report name, a space, and the current date and time. It reads
		// resources through ReportsActivity.sContext, so that field must be set before export.
		return ReportsActivity.sContext.getResources().getString(R.string.report_title) + " " 
				+ mLocalizedDateAndTime.getLocaleFormattedDateAndTime(System.currentTimeMillis());
	}
	
	/**
	 *  Method is used to form 2nd row of main sheet, which is used for headings of columns.
	 * @param activeDealsSheet
	 * @throws RowsExceededException
	 * @throws WriteException
	 */
	private void createActiveDealSheetHeadings(WritableSheet activeDealsSheet) throws RowsExceededException, WriteException {
		int row = 1;
		int col = 0;
		
		// Headings go in row 1, under the title row. Their order must stay in step with the data
		// cells written per deal.
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.deal_number), mHeadingFormat));
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.status), mHeadingFormat));
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.client_name), mHeadingFormat));
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.product), mHeadingFormat));
		
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.amount), mHeadingFormat));
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.price), mHeadingFormat));
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.expenses_total), mHeadingFormat));
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.profit), mHeadingFormat));
		
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.created_at), mHeadingFormat));
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.completed_at), mHeadingFormat));
		
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.expenses_detailed), mHeadingFormat));
		activeDealsSheet.addCell(new Label(col++, row, getStringResourceById(R.string.comment), mHeadingFormat));
	}
	
	/*
	 * Style methods
	 */
	
	/**
	 * Method is used to create different styles (i.e. fonts (colour, weight, size, etc.)) used by workbook
	 * @throws WriteException
	 */
	private void initializeFontStyles () throws WriteException {
		mTitleFont = new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD);
		mTitleFont.setColour(Colour.BROWN);
		
		mHeadingFont = new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD);
		mHeadingFont.setColour(Colour.WHITE);
		
		mGeneralFont = new WritableFont(WritableFont.ARIAL, 12, WritableFont.NO_BOLD);	
		
		mAccentFont = new WritableFont(WritableFont.ARIAL, 12, WritableFont.NO_BOLD);
		mAccentFont.setColour(Colour.LIME);
	}
	
	/**
	 * Method is used to create different format styles (i.e. some background color, border, etc.)
	 * @throws WriteException
	 */
	private void initializeCellFormats() throws WriteException {
		mTitleFormat = new WritableCellFormat(mTitleFont);
		mTitleFormat.setWrap(false);
		mTitleFormat.setAlignment(Alignment.CENTRE);
		mTitleFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
		mTitleFormat.setBorder(Border.NONE, BorderLineStyle.NONE);
		
		mHeadingFormat = new WritableCellFormat (mHeadingFont);
		mHeadingFormat.setWrap(false);
		mHeadingFormat.setAlignment(Alignment.CENTRE);
		mHeadingFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
		mHeadingFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
		// White heading text on a lime background; the accent font for completed statuses uses the
		// same lime colour.
		mHeadingFormat.setBackground(Colour.LIME);
		
		mGeneralFormat = new WritableCellFormat (mGeneralFont);
		mGeneralFormat.setWrap(false);
		mGeneralFormat.setAlignment(Alignment.LEFT);
		mGeneralFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
		mGeneralFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
		
		mAccentTextFormat = new WritableCellFormat (mAccentFont);
		mAccentTextFormat.setWrap(false);
		mAccentTextFormat.setAlignment(Alignment.LEFT);
		mAccentTextFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
		mAccentTextFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
		
		// Money cells use the accounting format, while ids and amounts below use the integer
		// format.
		mDecimalFormat = new WritableCellFormat (mGeneralFont, NumberFormats.ACCOUNTING_FLOAT);
		mDecimalFormat.setWrap(false);
		mDecimalFormat.setAlignment(Alignment.LEFT);
		mDecimalFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
		mDecimalFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
		
		mIntegerFormat = new WritableCellFormat (mGeneralFont, NumberFormats.INTEGER);
		mIntegerFormat.setWrap(false);
		mIntegerFormat.setAlignment(Alignment.LEFT);
		mIntegerFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
		mIntegerFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	}
	
	/*
	 * Miscellaneous
	 */
	
	/**
	 * Method is used to get string text from any of strings.xml by its id
	 * @param resourceId
	 * @return
	 */
	private String getStringResourceById (int resourceId) {
		String stringResource = mContext.getResources().getString(resourceId);
		return stringResource;
	}
	
	/**
	 * Depending on the value defined method returns cell format style for text
	 * @param intValueStatus
	 * @return
	 */
	private WritableCellFormat getStatusCellFormat(int intValueStatus){
		// Completed deals (flag 1) get the lime accent font, and every other status gets the
		// general format.
		WritableCellFormat cellStylePresets = (intValueStatus == 1) ? mAccentTextFormat: mGeneralFormat;
		return cellStylePresets;
	}	
	
	/**
	 * Method is used to perform on the work with contents of the flag of deal status field.
	 * @param intFlag
	 * @return
	 */
	private String convertNumericalStatusIntoString (long intFlag) {
		String result;
		if (intFlag == 1) {
			// Uses ReportsActivity.sContext rather than mContext. A flag of 1 maps to the
			// completed text; every other value maps to active.
			result = ReportsActivity.sContext.getResources().getString(R.string.completed);
		} else {
			result = ReportsActivity.sContext.getResources().getString(R.string.active);
		}
		return result;
	}
	
}
