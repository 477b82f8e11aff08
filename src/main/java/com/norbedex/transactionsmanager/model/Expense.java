/*
 * Holds one cost paid to a contractor as a serializable record, linked to a deal by storing that
 * deal's id in mDealId. The amount is a boxed Double, so unlike Deal's numeric fields it can be
 * null.
 */
package com.norbedex.transactionsmanager.model;

import java.io.Serializable;

public class Expense implements Serializable {

    public static final String TAG = "Expense";

	private static final long serialVersionUID = 582L;

    private long mId;
	private String mContractor;
	/**
	 * May be null; unboxing it into a double would throw NullPointerException.
	 */
	private Double mExpense;
	private long mDealId;
	private String mCreatedAt;

	public Expense() {		
	}

    /**
     * Leaves mDealId at 0 and mCreatedAt at null.
     */
    public Expense(String contractor, Double expense) {

        this.mContractor = contractor;
        this.mExpense = expense;
    }

	public Expense(String contractor, Double expense, long dealId, String createdAt) {

        this.mContractor = contractor;
        this.mExpense = expense;
		this.mDealId = dealId;
        this.mCreatedAt = createdAt;
	}

	//Getters/Setters

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

	public String getContractor() {
		return mContractor;
	}

	public void setContractor(String contractor) {
		this.mContractor = contractor;
	}

	public Double getExpense() {
		return mExpense;
	}

	public void setExpense(Double expense) {
		this.mExpense = expense;
	}

	public long getDealId() {
		return mDealId;
	}

	public void setDealId(long dealId) {
		this.mDealId = dealId;
	}

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String date) {
        this.mCreatedAt = date;
    }
}
