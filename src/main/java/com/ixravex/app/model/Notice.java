package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

/**
 * A WeChat gift's share info. expireAt, shareTitle and shareThumbUrl have setters only in this
 * class. shareTips and shareUrl are returned unchanged.
 */
public class Notice implements Payload{
	
	private String shareTips;
	private long expireAt;
	private String shareUrl;
	private String shareTitle;
	private String shareThumbUrl;
	
	public String getShareTips(){
		return this.shareTips;
	}
	
	public void setShareTips(String shareTips){
		this.shareTips=shareTips;
	}
	
	public void setExpireAt(long expireAt) {
		this.expireAt = expireAt;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}
	
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareThumbUrl(String shareThumbUrl) {
		this.shareThumbUrl = shareThumbUrl;
	}

}
