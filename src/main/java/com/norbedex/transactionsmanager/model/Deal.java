/*
 * Holds one deal as a mutable, serializable record: client, product, quantity, unit price, total
 * expenses, comment, two date strings, profit and a completion flag. No field is derived from
 * another; each value is only what a constructor or setter stored. The three constructors fill
 * growing subsets of the same fields, and anything they skip keeps its Java default (0, 0.0, null
 * or false).
 */
package com.norbedex.transactionsmanager.model;

import java.io.Serializable;

public class Deal implements Serializable {

    public static final String TAG = "Deal";

	/**
	 * An explicit id keeps serialized Deals readable after recompiling, as long as this value
	 * stays unchanged.
	 */
	private static final long serialVersionUID = 582L;

    /**
     * No constructor assigns this, so it is 0 until setId is called.
     */
    private long mId;
	private String mClientName;
	private String mProduct;
	private int mAmount;
	private double mPrice;
	/**
	 * Only constructor 3 sets this; otherwise it stays 0.0 until setTotalExpenses.
	 */
	private double mTotalExpenses;
	private String mComment;
	/**
	 * Dates are kept as plain strings, and nothing here parses or checks their format.
	 */
	private String mCreatedAt;
	private String mCompletedAt;
	/**
	 * Not computed from price, amount or expenses; it holds only what setProfit stored.
	 */
	private double mProfit;
	/**
	 * Independent of mCompletedAt; setting one does not change the other.
	 */
	private boolean mIsCompleted;

	/**
	 * Leaves every field at its default, to be filled through the setters.
	 */
	public Deal() {
		
	}

	//Constructors
    //1
	public Deal(String clientName, String product, int ammount, double price) {	//without expenses
		// Comment, expenses, id, dates, profit and flag keep their defaults.
		this.mClientName = clientName;
		this.mProduct = product;
		this.mAmount = ammount;
		this.mPrice = price;
	}
    //2
	public Deal(String clientName, String product, int ammount, double price, String comment) {

		this.mClientName = clientName;
		this.mProduct = product;
		this.mAmount = ammount;
		this.mPrice = price;
		this.mComment = comment;
	}

    //3
    public Deal(String clientName, String product, int ammount, double price, double totalExpenses,
                String comment) {

        this.mClientName = clientName;
        this.mProduct = product;
        this.mAmount = ammount;
        this.mPrice = price;
        this.mTotalExpenses = totalExpenses;
        this.mComment = comment;
    }

	////////////////////////////////////////////////////////////
	//Getters/Setters
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

	public String getClientName() {
		return mClientName;
	}

	public void setClientName(String clientName) {
		this.mClientName = clientName;
	}

	public String getProduct() {
		return mProduct;
	}

	public void setProduct(String product) {
		this.mProduct = product;
	}

	public int getAmount() {
		return mAmount;
	}

	public void setAmount(int ammount) {
		this.mAmount = ammount;
	}

	public double getPrice() {
		return mPrice;
	}

	public void setPrice(double price) {
		this.mPrice = price;
	}

    public double getTotalExpenses() {
        return mTotalExpenses;
    }

    public void setTotalExpenses(double expenses) {
        this.mTotalExpenses = expenses;
    }

	public String getComment() {
		return mComment;
	}

	public void setComment(String comment) {
		this.mComment = comment;
	}

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String date) {
        this.mCreatedAt = date;
    }

    public String getCompletedAt() {
        return mCompletedAt;
    }

    public void setCompletedAt(String mCompletedAt) {
        this.mCompletedAt = mCompletedAt;
    }

    public double getProfit() {
        return mProfit;
    }

    public void setProfit(double profit) {
        this.mProfit = profit;
    }

    public boolean isCompleted() {
        return mIsCompleted;
    }

    /**
     * Does not set mCompletedAt, so callers update both together.
     */
    public void setIsCompleted(boolean isCompleted) {
        this.mIsCompleted = isCompleted;
    }
}
