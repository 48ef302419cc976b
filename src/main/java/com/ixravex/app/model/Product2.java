/*
 * Holds one product's fields and implements Payload; unlike Order2 and Wish it is not
 * Serializable. Most fields can only be written here. Only shareText, name, salePrice,
 * description, photo and subtitle have getters.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

public class Product2 implements Payload {

    private int productId;
    private String name;
    private String description;
    /**
     * getSubtitle returns whatever the field holds; no method in this class writes it.
     */
    private String subtitle;
    private String photo;
    /**
     * imageUrl and photo are separate fields, even though setImageUrl and setPhoto both take a
     * parameter named url. getPhoto reads photo only.
     */
    private String imageUrl;
    private String thumbnail;
    private double price;
    /**
     * price and salePrice are stored independently; nothing here compares them or chooses between
     * them.
     */
    private double salePrice;
    private String unit;
    private int stock;
    private int sales;
    private int quantityLimit;
    private String label;
    private String note;
    private String category;
    private String tags;
    private String barcode;
    private String spec;
    private String flavor;
    private String shareText;
    /**
     * sortWeight, stock, sales and quantityLimit are plain ints with no range check, so a negative
     * stock is stored as given.
     */
    private int sortWeight;

    public String getShareText() {
        return this.shareText;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getName() {
        return this.name;
    }

    public double getSalePrice() {
        return this.salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public String getPhoto() {
        return this.photo;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setQuantityLimit(int quantityLimit) {
        this.quantityLimit = quantityLimit;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setPhoto(String url) {
        this.photo = url;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
