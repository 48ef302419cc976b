/*
 * Keeps what a friend-pays share needs: link, tip text, thumbnail, title, expiry time and the list
 * of payments made. Every field is written only through its setter.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A friend-pays request of an order (OrderParser "weixinAskPresent"): what to share and who has
 * paid.
 */
public class RatingSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shareUrl;
	private String shareTips;
	private long expireAt;
	private String shareThumbUrl;
	private String shareTitle;
	/**
	 * Holds the list passed to setPayInfo, or null before that call.
	 */
	private ArrayList<Promotion2> payInfo;

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setShareTips(String shareTips) {
		this.shareTips = shareTips;
	}

	public void setExpireAt(long expireAt) {
		this.expireAt = expireAt;
	}

	public void setShareThumbUrl(String shareThumbUrl) {
		this.shareThumbUrl = shareThumbUrl;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setPayInfo(ArrayList<Promotion2> payInfo) {
		this.payInfo = payInfo;
	}
}
