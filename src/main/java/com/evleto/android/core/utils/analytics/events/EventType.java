/*
 * Lists the tracked event kinds, each holding the opaque token string that AdjustTracker passes to
 * new AdjustEvent to name the event being sent.
 */
package com.evleto.android.core.utils.analytics.events;

public enum EventType {
	LAUNCH ("fjefza"),
	VIEW_VENDOR_LIST ("pfuc5n"),
	SEARCH ("ryzdh2"),
	SIGN_UP ("7ardhc"),
	SIGN_UP_SOCIAL ("6z6r43"),
	LOGIN("3m52kk"),
	LOGIN_SOCIAL("ksmr6r"),
	VIEW_VENDOR("e1ud4u"),
	ADD_TO_CART("olzfxz"),
	PROCEED_TO_CHECKOUT("26z3w2"),
	VOUCHER_REJECTED("bprd9c"),
	REAL_ACQUISITION("5sijqv"),
	ORDER("logdz3"),
	ORDER_WITH_VOUCHER("ahqkch"),
	ORDER_PICKUP("2oxocw"),
	REAL_ACQUISITION_PICKUP("5zzz73"),
	RATE_ORDER("ptz8yr");

	/**
	 * Fixed per constant when it is declared; changing one changes which event the SDK records.
	 */
	private String token;

	EventType(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
