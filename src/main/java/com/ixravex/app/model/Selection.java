/*
 * Records the add-on choices for one order. Its counts and flags are read by OrderNote to build a
 * summary, and its two lists of candle digits are merged by toJsonArray into one JSON array.
 * Fields are stored as given; only the JSON export filters values.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class Selection implements Serializable {

    private static final long serialVersionUID = 3022429261165113214L;

    // 为 1 时有蜡烛
    private int candleMode;
    private int dishwareCount;
    private int cardChosen;
    // 收费数字蜡烛
    private ArrayList<Integer> paidDigits = new ArrayList<>();
    // 免费数字蜡烛
    private ArrayList<Integer> freeDigits = new ArrayList<>();
    /**
     * sortKey starts at 0 and has no accessor in this class.
     */
    private int sortKey = 0;
    private int chocolateChosen;
    private String cardText;
    private String cardSignature;
    /**
     * notice has a getter but no setter here.
     */
    private String notice;
    /**
     * digitCandleCount is stored separately from the digit lists; nothing keeps it equal to their
     * sizes.
     */
    private int digitCandleCount;
    private String chocolateBrand;
    private double weight;
    private int supplyCount;

    private boolean isDigit(int digit) {
        // Both bounds are inclusive, so 0 and 9 pass while -1 and 10 fail.
        return digit <= 9 && digit >= 0;
    }

    public int getSupplyCount() {
        return this.supplyCount;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setSupplyCount(int supplyCount) {
        this.supplyCount = supplyCount;
    }

    public void setChocolateBrand(String chocolateBrand) {
        this.chocolateBrand = chocolateBrand;
    }

    public void setPaidDigits(ArrayList<Integer> paidDigits) {
        this.paidDigits = paidDigits;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setDishwareCount(int dishwareCount) {
        this.dishwareCount = dishwareCount;
    }

    public void setCardText(String cardText) {
        this.cardText = cardText;
    }

    public void setFreeDigits(ArrayList<Integer> freeDigits) {
        this.freeDigits = freeDigits;
    }

    public int getDishwareCount() {
        return this.dishwareCount;
    }

    public void setCandleMode(int candleMode) {
        this.candleMode = candleMode;
    }

    public void setCardSignature(String cardSignature) {
        this.cardSignature = cardSignature;
    }

    public int getCandleMode() {
        return this.candleMode;
    }

    public void setChocolateChosen(int chocolateChosen) {
        this.chocolateChosen = chocolateChosen;
    }

    public int getChocolateChosen() {
        return this.chocolateChosen;
    }

    public void setCardChosen(int cardChosen) {
        this.cardChosen = cardChosen;
    }

    public String getChocolateBrand() {
        return this.chocolateBrand;
    }

    public void setDigitCandleCount(int digitCandleCount) {
        this.digitCandleCount = digitCandleCount;
    }

    public int getCardChosen() {
        return this.cardChosen;
    }

    public String getCardText() {
        return this.cardText;
    }

    public String getCardSignature() {
        return this.cardSignature;
    }

    public int getDigitCandleCount() {
        return this.digitCandleCount;
    }

    public ArrayList<Integer> getPaidDigits() {
        return this.paidDigits;
    }

    public ArrayList<Integer> getFreeDigits() {
        return this.freeDigits;
    }

    public String getNotice() {
        return this.notice;
    }

    // 先免费后收费，只保留 0-9 的数字
    public JSONArray toJsonArray() {
        JSONArray sb = new JSONArray();
        // For example, free [3, 12] with paid [5, -1] gives [3, 5]. Duplicates are kept, so free
        // [1] with paid [1] gives [1, 1].
        for (Integer i : this.freeDigits) {
            int digit = i;
            if (isDigit(digit)) {
                sb.put(digit);
            }
        }
        for (Integer i2 : this.paidDigits) {
            int digit = i2;
            if (isDigit(digit)) {
                sb.put(digit);
            }
        }
        return sb;
    }

    /**
     * Returns weight, so it always equals getWeight.
     */
    public double getPrice() {
        return weight;
    }
}
