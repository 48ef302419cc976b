package com.ixravex.app.model;

import java.io.Serializable;

/**
 * One payment towards a friend-pays order: payer name (title), avatar (subtitle), time, amount and
 * whether the user paid it (enabled).
 */
public class Promotion2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String subtitle;
	private long timestamp;
	private double amount;
	private boolean enabled;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
