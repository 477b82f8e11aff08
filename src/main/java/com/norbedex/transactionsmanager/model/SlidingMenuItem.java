package com.norbedex.transactionsmanager.model;

/**
 * Holds one menu entry's text and two icon resource ids, normal and active. Nothing here chooses
 * which icon is shown.
 */
public class SlidingMenuItem {
	
	private int mIconResId;
    private int mIconActiveResId;
	private String mDescription;
	
	/**
	 * The normal icon comes before the active one, so swapping the arguments swaps the icons.
	 */
	public SlidingMenuItem(int iconResId, int activeIconResId, String description){
		mIconResId = iconResId;
        mIconActiveResId = activeIconResId;
		mDescription = description;
	}

    public int getIconActiveResId() {
        return mIconActiveResId;
    }

    public void setIconActiveResId(int mIconActiveResId) {
        this.mIconActiveResId = mIconActiveResId;
    }

    public int getIconResId() {
		return mIconResId;
	}

	public void setIconResId(int mIconResId) {
		this.mIconResId = mIconResId;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}


}
