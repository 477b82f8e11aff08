/*
 * Adapts a list of Deal objects for a spinner, showing each deal's ID, client name and product
 * from spinner_item_deal. BaseAdapter's getDropDownView defaults to getView, so the same layout
 * serves both the closed spinner and its drop-down list. A ViewHolder stored in each row's tag
 * saves repeated view lookups when rows are recycled.
 */
package com.norbedex.transactionsmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.model.Deal;

import java.util.List;

public class SpinnerDealsAdapter extends BaseAdapter {

	//Tag name for Logs
	public static final String TAG = SpinnerDealsAdapter.class.getSimpleName();
	
	/**
	 * A null or empty list gives zero items, a null getItem and position-based IDs.
	 */
	private List<Deal> mItems;			//List of Deals
	private LayoutInflater mInflater;	//for loading views
	
	public SpinnerDealsAdapter(Context context, List<Deal> listDeals) {
		setItems(listDeals);
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() { 
		return (getItems() != null && !getItems().isEmpty()) ? getItems().size() : 0; ////---number of elements---
	}

	@Override
	public Deal getItem(int position) { 
		return (getItems() != null && !getItems().isEmpty()) ? getItems().get(position) : null; //---retrieve single element---
	}

	@Override
	public long getItemId(int position) {
		// The spinner's selected item ID is then the deal's own ID whenever there is data.
		return (getItems() != null && !getItems().isEmpty()) ? getItems().get(position).getId() : position; //---returns the deal ID 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		// Inflates only when nothing can be reused; attachToRoot is false because the spinner adds
		// the view itself.
		if (v == null) {
			v = mInflater.inflate(R.layout.spinner_item_deal, parent, false);
			holder = new ViewHolder();
			holder.txtDealNumber = (TextView) v.findViewById(R.id.tv_deal_number);
			holder.txtClientName = (TextView)v.findViewById(R.id.txt_client_name);
			holder.txtProduct = (TextView)v.findViewById(R.id.txt_product);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		Deal currentItem = getItem(position);
		// A null item comes only from a null or empty list, and the row then keeps its previous
		// text.
		if (currentItem != null) {
			holder.txtDealNumber.setText(String.valueOf(currentItem.getId()));
			holder.txtClientName.setText(currentItem.getClientName());
			holder.txtProduct.setText(currentItem.getProduct());
		}
		return v;
	}
	
	//ViewHolder class
	class ViewHolder {		
		TextView txtDealNumber; //Deal ID
		TextView txtClientName; //Client name
		TextView txtProduct; //Deal product
	}

	//Getters and Setters for Items
	public List<Deal> getItems() {
		return mItems;
	}

	public void setItems(List<Deal> mItems) {
		this.mItems = mItems;
	}
}
