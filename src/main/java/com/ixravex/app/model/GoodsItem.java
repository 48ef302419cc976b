package com.ixravex.app.model;

/**
 * A goods cell of a list (GoodsPageParser, ProductListParser): imgCover is the mask drawn over the
 * image, imgCoverLabel with its colour the label on it, info1 and info2 the two small labels, label
 * the intro and info the subtitle; r is the referrer passed on to the detail page.
 */
public class GoodsItem {

	private int id;
	private String img;
	private String imgCover;
	private String name;
	private String label;
	private String info;
	private String unitId;
	private String imgCoverLabel;
	private int imgCoverLabelColor;
	private String info1;
	private String info2;
	private String brandName;
	private double originalPrice;
	private double price;
	private String r;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getItemId() {
		return id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImage() {
		return img;
	}

	public String getImageUrl() {
		return img;
	}

	public void setImgCover(String imgCover) {
		this.imgCover = imgCover;
	}

	public String getMaskUrl() {
		return imgCover;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getIntro() {
		return label;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSubtitle() {
		return info;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setImgCoverLabel(String imgCoverLabel) {
		this.imgCoverLabel = imgCoverLabel;
	}

	public String getLabelStr() {
		return imgCoverLabel;
	}

	public void setImgCoverLabelColor(int imgCoverLabelColor) {
		this.imgCoverLabelColor = imgCoverLabelColor;
	}

	public int getLabelColor() {
		return imgCoverLabelColor;
	}

	public void setInfo1(String info1) {
		this.info1 = info1;
	}

	public String getLabelOne() {
		return info1;
	}

	public void setInfo2(String info2) {
		this.info2 = info2;
	}

	public String getLabelTwo() {
		return info2;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setOriPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public double getPriceOri() {
		return originalPrice;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

	public double getPriceNow() {
		return price;
	}

	public void setExtra(String r) {
		this.r = r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public String getRef() {
		return r;
	}

	public String getReferrer() {
		return r;
	}

	/**
	 * A goods item of a brand is one with a brand name.
	 */
	public boolean isBrand() {
		return brandName != null && brandName.length() > 0;
	}
}
