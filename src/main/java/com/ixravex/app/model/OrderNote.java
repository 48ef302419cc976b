/*
 * Builds one display line from the add-on options and the chosen Selection. getDescription makes
 * the choice. With no Selection it calls buildHint, which lists what is offered using the
 * ShippingRate and ShareOption counts. Once a Selection is set it calls buildSummary, which
 * combines those counts with the chosen values. Both builders join pieces that each end in 「、」 and
 * drop the last character. Both return a fixed message instead when type is 2 or 3.
 */
package com.ixravex.app.model;

import java.io.Serializable;

/**
 * 蛋糕附加项：餐具、蜡烛、定制语
 */
public class OrderNote implements Serializable {

    /**
     * A fixed serialVersionUID stops Java serialization from computing one from the class shape.
     * Serialized instances therefore stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1790053280467957708L;

    private String title;
    private String note;
    // 餐具
    private ShippingRate dishware;
    // 蜡烛
    private ShippingRate candle;
    private DigitalCandleAccessory digitalCandle;
    private Selection selection;
    private ShareOption chocolateBrand;
    private ShareOption card;
    // 为 2 或 3 时只提示祝福语
    private int type = 1;
    private String tip;

    /**
     * This is the hint shown before anything is chosen. Each piece ends in 「、」 and the last one is
     * cut off. For example, dishware freeCount 2 with candle freeCount 0 gives 「赠送餐具2套、无免费蜡烛」.
     */
    private String buildHint() {
        switch (this.type) {
            case 2:
            case 3:
                return "可以留祝福语";
            case 1:
            default:
                StringBuilder sb = new StringBuilder();
                ShippingRate s = this.dishware;
                if (s != null) {
                    // -1 is tested before the zero check, so it yields the 若干套 piece rather than a
                    // count.
                    if (s.getFreeCount() == -1) {
                        sb.append("若干套赠送餐具、");
                    } else if (this.dishware.getFreeCount() != 0) {
                        sb.append("赠送餐具" + this.dishware.getFreeCount() + "套、");
                    } else {
                        sb.append("不提供餐具、");
                    }
                }
                ShippingRate c = this.candle;
                if (c != null) {
                    // Any non-zero candle freeCount, including -1, counts as free candles here.
                    if (c.getFreeCount() != 0) {
                        sb.append("有免费蜡烛、");
                    } else {
                        sb.append("无免费蜡烛、");
                    }
                }
                ShareOption cardOption = this.card;
                // && binds tighter than ||. The piece is added when the card exists with a
                // non-zero freeCount or price, or when the chocolate option does. For example, a
                // null card plus a chocolate option with freeCount 0 and price 5.0 still adds it.
                if (cardOption != null && (cardOption.getFreeCount() != 0 || this.card.getPrice() != 0.0)
                        || this.chocolateBrand != null && (this.chocolateBrand.getFreeCount() != 0 || this.chocolateBrand.getPrice() != 0.0)) {
                    sb.append("可以写定制语、");
                }
                String hint = sb.toString();
                // When no option is present the builder is empty and "" is returned unchanged;
                // otherwise the trailing 「、」 is removed.
                if (hint.length() > 1) {
                    hint = hint.substring(0, hint.length() - 1);
                }
                return hint;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private String buildSummary() {
        int i = this.type;
        // Any type other than 2 or 3 builds the itemised summary; only those two values reach the
        // 「有祝福语」 fallback at the end.
        if (i != 2 && i != 3) {
            StringBuilder sb = new StringBuilder();
            ShippingRate dishwareRate = this.dishware;
            if (dishwareRate != null) {
                // A freeCount of -1 overrides any added count. Otherwise the count is the dishware
                // freeCount plus dishwareCount: 2 + 1 gives 「餐具3套、」, and both zero gives 「无餐具、」.
                String dishwareText = dishwareRate.getFreeCount() == -1 ? "若干套餐具、"
                        : (this.dishware.getFreeCount() == 0 && this.selection.getDishwareCount() == 0) ? "无餐具、"
                        : "餐具" + (this.dishware.getFreeCount() + this.selection.getDishwareCount()) + "套、";
                sb.append(dishwareText);
            }
            if (this.candle != null) {
                // Candles count as present if the selection's candleMode is 1 or the candle freeCount
                // is non-zero.
                sb.append((this.selection.getCandleMode() == 1 || this.candle.getFreeCount() != 0) ? "有蜡烛、" : "无蜡烛、");
            }
            // 处理定制语
            if (this.card != null || this.chocolateBrand != null) {
                boolean hasCustom = false;
                // The selection settings are checked first. The option counts only matter when
                // cardChosen and chocolateChosen are both 0.
                if (this.selection.getCardChosen() != 0 || this.selection.getChocolateChosen() != 0) {
                    hasCustom = true;
                } else if ((this.card != null && this.card.getFreeCount() != 0) || (this.chocolateBrand != null && this.chocolateBrand.getFreeCount() != 0)) {
                    hasCustom = true;
                }
                if (hasCustom) sb.append("有定制语、");
            }
            Selection freeSelection = this.selection;
            if (freeSelection != null && freeSelection.getFreeDigits() != null && this.selection.getFreeDigits().size() != 0) {
                // The count is the list size, so freeDigits [1, 8] adds 「有免费数字蜡烛2支、」. Every
                // element is counted, including values outside 0-9 that toJsonArray would drop.
                sb.append("有免费数字蜡烛" + this.selection.getFreeDigits().size() + "支、");
            }
            Selection paidSelection = this.selection;
            if (paidSelection != null && paidSelection.getPaidDigits() != null && this.selection.getPaidDigits().size() != 0) {
                sb.append("收费数字蜡烛" + this.selection.getPaidDigits().size() + "、");
            }
            String summary = sb.toString();
            // Worked example: dishware freeCount 2 and dishwareCount 1, candle present with
            // candleMode 0 and freeCount 0, and no card, chocolate or digits. After the trailing
            // 「、」 is cut this gives 「餐具3套、无蜡烛」.
            if (summary.length() > 1) {
                summary = summary.substring(0, summary.length() - 1);
            }
            return summary;
        }
        return "有祝福语";
    }

    public void setDishware(ShippingRate dishwareRate) {
        this.dishware = dishwareRate;
    }

    public void setChocolateBrand(ShareOption chocolateBrand) {
        this.chocolateBrand = chocolateBrand;
    }

    public void setDigitalCandle(DigitalCandleAccessory digitalCandleAccessory) {
        this.digitalCandle = digitalCandleAccessory;
    }

    public void setSelection(Selection selection) {
        this.selection = selection;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCandle(ShippingRate candleRate) {
        this.candle = candleRate;
    }

    public void setCard(ShareOption card) {
        this.card = card;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return this.tip;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Selection getSelection() {
        return this.selection;
    }

    public ShippingRate getDishware() {
        return this.dishware;
    }

    public ShippingRate getCandle() {
        return this.candle;
    }

    public ShareOption getChocolateBrand() {
        return this.chocolateBrand;
    }

    public ShareOption getCard() {
        return this.card;
    }

    public DigitalCandleAccessory getDigitalCandle() {
        return this.digitalCandle;
    }

    // 未选择时提示可选项，否则汇总已选内容
    public String getDescription() {
        // The choice depends only on whether selection is null. Setting any Selection, even one
        // with all defaults, switches the text from the hint to the summary.
        Selection current = this.selection;
        return current == null ? buildHint() : buildSummary();
    }

    public String getNote() {
        return this.note;
    }
}
