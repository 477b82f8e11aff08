package com.norbedex.transactionsmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.activities.ListActiveDealsActivity;
import com.norbedex.transactionsmanager.activities.ListCompletedDealsActivity;
import com.norbedex.transactionsmanager.dao.ExpenseDAO;
import com.norbedex.transactionsmanager.model.Deal;
import com.norbedex.transactionsmanager.model.Expense;
import com.norbedex.transactionsmanager.model.LocalizedDateAndTimeFormatter;

import java.text.NumberFormat;
import java.util.List;

/**
 * Backs the completed-deals list. Each row shows price, summed expenses, profit and two
 * locale-formatted timestamps.
 */
public class ListCompletedDealsAdapter extends BaseAdapter {

	//Tag name for Logs
	public static final String TAG = ListCompletedDealsAdapter.class.getSimpleName();
	
	private List<Deal> mItems;			//List of completed Deals
	private LayoutInflater mInflater;	//for loading views
	private NumberFormat mCurrencyFormat;
	private LocalizedDateAndTimeFormatter mLocalizedDateAndTime; //for visually appealing dates and times for US/Europe/other users
	
	public ListCompletedDealsAdapter(Context context, List<Deal> listDeals) {
		setItems(listDeals);
		mInflater = LayoutInflater.from(context);
		mCurrencyFormat = NumberFormat.getCurrencyInstance();
		mLocalizedDateAndTime = new LocalizedDateAndTimeFormatter(ListCompletedDealsActivity.getCurrentLocale());
	}
	
	@Override
	public int getCount() { 
		// A null list and an empty list both report zero rows, so the list shows nothing instead
		// of throwing.
		return (getItems() != null && !getItems().isEmpty()) ? getItems().size() : 0; ////---number of elements---
	}

	@Override
	public Deal getItem(int position) { 
		// Returns null only for a null or empty list. An out-of-range position still throws from
		// List.get.
		return (getItems() != null && !getItems().isEmpty()) ? getItems().get(position) : null; //---retrieve single element---
	}

	@Override
	public long getItemId(int position) {
		// Falls back to the row position when there are no items.
		return (getItems() != null && !getItems().isEmpty()) ? getItems().get(position).getId() : position; //---returns the deal ID 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
		// a row is first inflated.
		if (v == null) {
			v = mInflater.inflate(R.layout.list_item_completed_deal, parent, false);
			holder = new ViewHolder();
			holder.txtDealNumber = (TextView) v.findViewById(R.id.tv_deal_number);
			holder.txtClientName = (TextView)v.findViewById(R.id.txt_client_name_completed);
			holder.txtProduct = (TextView)v.findViewById(R.id.txt_product_completed);
			holder.txtAmmount = (TextView)v.findViewById(R.id.txt_amount_completed);
			holder.txtPrice = (TextView)v.findViewById(R.id.txt_price_completed);
			holder.txtExpenses = (TextView)v.findViewById(R.id.txt_expenses_total_completed);
			holder.txtProfit = (TextView)v.findViewById(R.id.txt_profit_completed);
			holder.txtCreatedAt = (TextView)v.findViewById(R.id.txt_created_at_completed);
			holder.txtCompletedAt = (TextView)v.findViewById(R.id.txt_completed_at_completed);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		Deal currentItem = getItem(position);
		// getItem gives null for an empty list. A recycled row then keeps its previous text.
		if (currentItem != null) {
			holder.txtDealNumber.setText(String.valueOf(currentItem.getId()));
			holder.txtClientName.setText(currentItem.getClientName());
			holder.txtProduct.setText(currentItem.getProduct());
			holder.txtAmmount.setText(String.valueOf(currentItem.getAmount()));
			holder.txtPrice.setText(mCurrencyFormat.format(currentItem.getPrice()));
			// Each bind runs a database query for this deal's expenses, so scrolling repeats it
			// for every row shown.
			holder.txtExpenses.setText(mCurrencyFormat.format(calculateDealExpenses(currentItem)));
			// The timestamps below are read with Long.parseLong, which throws
			// NumberFormatException if the stored string is not a plain long.
			holder.txtProfit.setText(mCurrencyFormat.format(currentItem.getProfit()));
			
			//Formatting date to display result in correct number and appropriate order DD/MM/YYYY or MM/DD/YYYY depending on locale
			String formatedCreationDateAndTime = mLocalizedDateAndTime.getLocaleFormattedDateAndTime(Long.parseLong(currentItem.getCreatedAt()));
			holder.txtCreatedAt.setText(formatedCreationDateAndTime);
			String formatedCompletionDateAndTime = mLocalizedDateAndTime.getLocaleFormattedDateAndTime(Long.parseLong(currentItem.getCompletedAt()));
			holder.txtCompletedAt.setText(formatedCompletionDateAndTime);
		}
		return v;
	}
	
	//Calculating expenses of the deal
	public double calculateDealExpenses(Deal deal){
		long id = deal.getId(); //Id of the deal for which expenses should be calculated
		double totalExpenses = 0; //total expenses calculated for the deal

		// This uses the static ListActiveDealsActivity.sContext rather than the adapter's own
		// context.
		ExpenseDAO expenseDao = new ExpenseDAO(ListActiveDealsActivity.sContext); //Creating instance of Expense Data Access Object
		List<Expense> listOfExpenses = expenseDao.getExpensesOfTheDeal(id);
		// A null or empty list yields 0. For example, expenses of 12.50 and 7.25 give 19.75.
		if (listOfExpenses != null && !listOfExpenses.isEmpty()){ //Making sure list is not empty
			for (Expense expense : listOfExpenses){ //Calculating expenses
				totalExpenses += expense.getExpense();
			}
		}
		return totalExpenses;
	}
	
	//ViewHolder class
	class ViewHolder {		
		TextView txtDealNumber; //Deal ID
		TextView txtClientName; //Client name
		TextView txtProduct; //Product name
		TextView txtAmmount; //Ammount of product
		TextView txtPrice; // product price
		TextView txtExpenses; //total expenses
		TextView txtProfit; //total profit
		TextView txtCreatedAt; //Date/time of the deal creation
		TextView txtCompletedAt; //Date/time of the deal completion
	}

	//Getters and Setters for Items
	public List<Deal> getItems() {
		return mItems;
	}

	public void setItems(List<Deal> mItems) {
		// Replacing the list does not call notifyDataSetChanged, so callers must do that for the
		// rows to refresh.
		this.mItems = mItems;
	}
}
