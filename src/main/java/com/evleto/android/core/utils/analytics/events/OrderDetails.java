/*
 * Carries the data of one placed order, which AdjustTracker turns into order event parameters;
 * every field is set by the constructor except the order, which has its own setter.
 */
package com.evleto.android.core.utils.analytics.events;

import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.Voucher;
import com.evleto.android.core.model.Order;

import java.util.List;

public class OrderDetails {

	private Shop vendor;
	private List<String> cuisineNames;
	private String userId;
	/**
	 * Not set by the constructor; setOrder must be called before any order tracking, because
	 * addOrderParameters and trackOrder read its id.
	 */
	private Order order;
	/**
	 * May be null, in which case AdjustTracker sends no voucher fields.
	 */
	private Voucher voucher;
	private ExpeditionType expeditionType;
	private boolean groupOrder;
	/**
	 * Sent both as revenue and, rounded to two decimals, as total_transaction.
	 */
	private double total;
	private boolean cardPayment;


	public OrderDetails(Shop vendor, List<String> cuisineNames, String userId, Voucher voucher, ExpeditionType expeditionType, boolean groupOrder, double total, boolean cardPayment) {
		this.vendor = vendor;
		this.cuisineNames = cuisineNames;
		this.userId = userId;
		this.voucher = voucher;
		this.expeditionType = expeditionType;
		this.groupOrder = groupOrder;
		this.total = total;
		this.cardPayment = cardPayment;
	}

	public Shop getVendor() {
		return vendor;
	}

	public String getUserId() {
		return userId;
	}

	public Order getOrder() {
		return order;
	}

	public Voucher getVoucher() {
		return voucher;
	}

	public ExpeditionType getExpeditionType() {
		return expeditionType;
	}

	public boolean isGroupOrder() {
		return groupOrder;
	}

	public double getTotal() {
		return total;
	}

	public boolean isCardPayment() {
		return cardPayment;
	}


	public void setOrder(Order order) {
		this.order = order;
	}


	public List<String> getCuisineNames() {
		return cuisineNames;
	}
}
