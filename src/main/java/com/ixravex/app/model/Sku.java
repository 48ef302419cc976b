package com.ixravex.app.model;

import com.ixravex.app.util.StringUtils;
import java.io.Serializable;

/**
 * A coupon. Only expireOn is normalised to "" when blank; the other getters return fields
 * unchanged.
 */
public class Sku implements Serializable{

	private int id;
	private String uri;
	private String scope;
	private String expireOn;
	private double value;
	private String name;
	private boolean disabled;
	private boolean exclusive;
	/**
	 * The flags visible, disabled and exclusive are independent booleans, and each defaults to false.
	 */
	private boolean visible;
	private int expire;
    private String createOn;
    private int useStatus;
    private String referrer;
    /**
     * Held apart from value. Each has its own getter and setter, and neither is derived
     * from the other here.
     */
    private double minCharge;

	public int getUseStatus() {
		return useStatus;
	}
	
	public void setMinCharge(double minCharge) {
		this.minCharge = minCharge;
	}
	
	public void setUseStatus(int useStatus) {
		this.useStatus = useStatus;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setCreateOn(String createOn) {
		this.createOn = createOn;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getMinCharge() {
		return minCharge;
	}

	public void setExpireOn(String expireOn) {
		this.expireOn = expireOn;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public int getId() {
		return id;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}
	
	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Never null, so callers can use equals or concatenate without a null check.
	 */
	public String getExpireOn() {
		if(StringUtils.isBlank(expireOn)){
			return "";
		}
		return expireOn;
	}

	public String getScope() {
		return scope;
	}

	public String getUri() {
		return uri;
	}
	
	public boolean isVisible() {
		return visible;
	}

}
