/*
 * Binds a list of Deal objects to list_item_deal rows. getView inflates a row only when no
 * recycled view is offered, caches its TextViews in a ViewHolder kept as the view's tag, then
 * fills them from the deal at that position. Price and expense totals use the default-locale
 * currency format, and dates use the locale from ListActiveDealsActivity. Each bind asks DealDAO
 * for that deal's expense total.
 */
package com.norbedex.transactionsmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.activities.ListActiveDealsActivity;
import com.norbedex.transactionsmanager.dao.DealDAO;
import com.norbedex.transactionsmanager.model.Deal;
import com.norbedex.transactionsmanager.model.LocalizedDateAndTimeFormatter;

import java.text.NumberFormat;
import java.util.List;

public class ListDealsAdapter extends BaseAdapter {

	// Tag name for Logs
	public static final String TAG = ListDealsAdapter.class.getSimpleName();

	private List<Deal> mItems; // List of active Deals
	private LayoutInflater mInflater; // for loading views
	private NumberFormat mCurrencyFormat;
	private LocalizedDateAndTimeFormatter mLocalizedDateAndTime; // for visually
																	// appealing
																	// dates and
																	// times for
																	// US/Europe/other
																	// users

	public ListDealsAdapter(Context context, List<Deal> listDeals) {
		setItems(listDeals);
		mInflater = LayoutInflater.from(context);
		mCurrencyFormat = NumberFormat.getCurrencyInstance();
		// Dates follow the locale from ListActiveDealsActivity's static getter, not the context
		// passed in.
		mLocalizedDateAndTime = new LocalizedDateAndTimeFormatter(ListActiveDealsActivity.getCurrentLocale());
	}

	@Override
	public int getCount() {
		return (getItems() != null && !getItems().isEmpty()) ? getItems().size() : 0; // //---number
																						// of
																						// elements---
	}

	@Override
	public Deal getItem(int position) {
		// Null comes back only for a null or empty list; otherwise the position goes straight to
		// List.get, which throws when it is out of range.
		return (getItems() != null && !getItems().isEmpty()) ? getItems().get(position) : null; // ---retrieve
																								// single
																								// element---
	}

	@Override
	public long getItemId(int position) {
		// With data, the deal's own ID is returned; with none, the position itself is used as the
		// ID.
		return (getItems() != null && !getItems().isEmpty()) ? getItems().get(position).getId() : position; // ---returns
																												// the
																												// deal
																												// ID
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.list_item_deal, parent, false);
			holder = new ViewHolder();
			holder.tvDealNumber = (TextView) v.findViewById(R.id.tv_deal_number);
			holder.tvClientName = (TextView) v.findViewById(R.id.tv_client_name);
			holder.tvProduct = (TextView) v.findViewById(R.id.tv_product);
			holder.tvAmmount = (TextView) v.findViewById(R.id.tv_amount);
			holder.tvPrice = (TextView) v.findViewById(R.id.tv_price);
			holder.tvExpenses = (TextView) v.findViewById(R.id.tv_expenses);
			holder.tvCreatedAt = (TextView) v.findViewById(R.id.tv_created_at);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Deal currentItem = getItem(position);
		// Only a null or empty list gives a null item; the row then keeps whatever text it last
		// showed.
		if (currentItem != null) {
			holder.tvDealNumber.setText(String.valueOf(currentItem.getId()));
			holder.tvClientName.setText(currentItem.getClientName());
			holder.tvProduct.setText(currentItem.getProduct());
			holder.tvAmmount.setText(String.valueOf(currentItem.getAmount()));
			holder.tvPrice.setText(mCurrencyFormat.format(currentItem.getPrice()));
			// The total is recomputed on every bind, so it reflects the stored expenses at the
			// moment the row is drawn.
			holder.tvExpenses.setText(mCurrencyFormat.format(calculateExpenses(currentItem.getId())));
			
			// Formatting date to display result in correct number and appropriate order DD/MM/YYYY or MM/DD/YYYY depending on locale
			String formatedDateAndTime = mLocalizedDateAndTime.getLocaleFormattedDateAndTime(Long.parseLong(currentItem.getCreatedAt()));
			// createdAt must hold a decimal long, or Long.parseLong above throws
			// NumberFormatException during this bind.
			holder.tvCreatedAt.setText(formatedDateAndTime);
		}
		return v;
	}
	
	// Calculating expenses of the deal
	public double calculateExpenses(long dealId) {
		// The DAO gets the static context on ListActiveDealsActivity rather than the inflater's
		// context, and DealDAO.calculateDealExpenses produces the total.
		DealDAO dealDao = new DealDAO(ListActiveDealsActivity.sContext);
		return dealDao.calculateDealExpenses(dealId);
	}

	// ViewHolder class
	class ViewHolder {
		TextView tvDealNumber;
		TextView tvClientName;
		TextView tvProduct;
		TextView tvAmmount;
		TextView tvPrice;
		TextView tvExpenses;
		TextView tvCreatedAt;
	}

	// Getters and Setters for Items
	public List<Deal> getItems() {
		return mItems;
	}

	/**
	 * Only the reference changes; the adapter sends no change notification, so callers must
	 * trigger a redraw.
	 */
	public void setItems(List<Deal> mItems) {
		this.mItems = mItems;
	}
}
