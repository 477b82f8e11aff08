/*
 * Supplies rows for the sliding navigation menu, one per SlidingMenuItem, and marks the row for
 * the section the current screen belongs to. The hosting Activity is kept both to get a
 * LayoutInflater and to compare its runtime class against activity classes. getView fills icon and
 * text from the item, then switches on the row position. Each case label is a position constant
 * declared on an activity, and the row is highlighted when the host class belongs to that section
 * and reset otherwise. Both paths rewrite background, text colour and icon, so a recycled row
 * carries none of its earlier styling.
 */
package com.norbedex.transactionsmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbedex.transactionsmanager.R;
import com.norbedex.transactionsmanager.activities.AddDealActivity;
import com.norbedex.transactionsmanager.activities.AddExpenseActivity;
import com.norbedex.transactionsmanager.activities.BaseActivity;
import com.norbedex.transactionsmanager.activities.CompletedDealDetailedActivity;
import com.norbedex.transactionsmanager.activities.DealDetailedActivity;
import com.norbedex.transactionsmanager.activities.EditDealActivity;
import com.norbedex.transactionsmanager.activities.EditExpenseActivity;
import com.norbedex.transactionsmanager.activities.ListActiveDealsActivity;
import com.norbedex.transactionsmanager.activities.ListCompletedDealsActivity;
import com.norbedex.transactionsmanager.activities.QuickAddExpenseActivity;
import com.norbedex.transactionsmanager.activities.ReportsActivity;
import com.norbedex.transactionsmanager.model.SlidingMenuItem;

import java.util.List;

public class ListSlidingMenuAdapter extends BaseAdapter {

	/**
	 * Must be the Activity showing the menu, since its class decides which row is highlighted.
	 */
	private Activity mContext;
	private List<SlidingMenuItem> mList;

	// Constructor
	public ListSlidingMenuAdapter(Activity context, List<SlidingMenuItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null here; unlike the deal adapters there is no null guard.
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// Menu items carry no IDs of their own, so the position is used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.sliding_menu_item, null);

			viewHolder = new ViewHolder(v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// The default icon is set first; the highlight branch below may replace it with the active
		// icon.
		viewHolder.mIvIcon.setImageResource(mList.get(position).getIconResId());
		viewHolder.mTvDescription.setText(mList.get(position).getDescription());

		// getClass gives the exact runtime class, so only the listed activity classes match the
		// equals checks below.
		Class<?> currentClass = mContext.getClass();
		switch (position) {
		// Case labels are compile-time constants matched against the row position, so the order of
		// mList must line up with each activity's ACTIVITY_NUMBER.
		case ListActiveDealsActivity.ACTIVITY_NUMBER: // Active Deals
			// Detail, add-expense and edit screens reached from active deals all keep the Active
			// Deals row highlighted.
			if (currentClass.equals(ListActiveDealsActivity.class) || currentClass.equals(DealDetailedActivity.class)
					|| currentClass.equals(AddExpenseActivity.class) || currentClass.equals(EditDealActivity.class)
					|| currentClass.equals(EditExpenseActivity.class)) {
				highlightMenuItem(viewHolder, position);
			} else {
				resetMenuItem(viewHolder, position);
			}
			break;
		case AddDealActivity.ACTIVITY_NUMBER: // Add deal
			if (currentClass.equals(AddDealActivity.class)) {
				highlightMenuItem(viewHolder, position);
			} else {
				resetMenuItem(viewHolder, position);
			}
			break;
		case QuickAddExpenseActivity.ACTIVITY_NUMBER: // Add expense
			if (currentClass.equals(QuickAddExpenseActivity.class)) {
				highlightMenuItem(viewHolder, position);
			} else {
				resetMenuItem(viewHolder, position);
			}
			break;
		case ListCompletedDealsActivity.ACTIVITY_NUMBER: // Closed deals
			// The completed-deal detail screen also counts as part of the Closed deals section.
			if (currentClass.equals(ListCompletedDealsActivity.class)
					|| currentClass.equals(CompletedDealDetailedActivity.class)) {
				highlightMenuItem(viewHolder, position);
			} else {
				resetMenuItem(viewHolder, position);
			}
			break;
		case ReportsActivity.ACTIVITY_NUMBER: // Reports
			if (currentClass.equals(ReportsActivity.class)) {
				highlightMenuItem(viewHolder, position);
			} else {
				resetMenuItem(viewHolder, position);
			}
			break;
		}

		return v;
	}

	/**
	 * Method that highlights MenuItem, when it corresponds to opened activity
	 * 
	 * @param holder
	 *            holder, containing all view objects
	 * @param position
	 *            the position of the item in menu
	 */
	private void highlightMenuItem(ViewHolder holder, int position) {
		((View) holder.mTvDescription.getParent()).setBackgroundColor(BaseActivity.sContext.getResources().getColor(
				R.color.accent));
		// White text goes with the accent background set on the text's parent just above, and the
		// active icon replaces the default one set in getView.
		holder.mTvDescription.setTextColor(Color.WHITE);
		holder.mIvIcon.setImageResource(mList.get(position).getIconActiveResId());
	}

	/**
	 * Method that returns MenuItem to the default state, when it does not corresponds to opened activity
	 * 
	 * @param holder
	 *            holder, containing all view objects
	 * @param position
	 *            the position of the item in menu
	 */
	private void resetMenuItem(ViewHolder holder, int position) {
		((View) holder.mTvDescription.getParent()).setBackgroundColor(Color.TRANSPARENT);
		// Undoes each change highlightMenuItem makes, so a recycled row that was highlighted
		// returns to the default look.
		holder.mTvDescription.setTextColor(BaseActivity.sContext.getResources().getColor(R.color.secondary_text));
		holder.mIvIcon.setImageResource(mList.get(position).getIconResId());
	}

	// View Holder class;
	class ViewHolder {
		public TextView mTvDescription;
		public ImageView mIvIcon;

		/**
		 * Both views are looked up once per inflated row; getView then reads them back from the
		 * tag.
		 */
		public ViewHolder(View base) {
			mIvIcon = (ImageView) base.findViewById(R.id.iv_icon);
			mTvDescription = (TextView) base.findViewById(R.id.tv_description);
		}
	}
}
