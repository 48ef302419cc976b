package com.ixravex.app.model;

import java.io.Serializable;

/**
 * 蛋糕附加项：餐具、蜡烛、定制语
 */
public class OrderNote implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized notes still be read after fields change, as long as
     * the changes stay compatible.
     */
    private static final long serialVersionUID = 1790053280467957708L;

    private String title;
    private String comment;
    // 餐具
    private ShippingRate supplies;
    // 蜡烛
    private ShippingRate candles;
    private DigitalCandleAccessory extras;
    private Selection selection;
    private ShareOption customText;
    private ShareOption customNote;
    // 为 2 或 3 时只提示祝福语
    private int status = 1;
    private String code;

    /**
     * This is the hint shown before anything is chosen. Each piece ends in 「、」 and the last one is
     * cut off. For example, supplies zone 2 with candles zone 0 gives 「赠送餐具2套、无免费蜡烛」.
     */
    private String buildHint() {
        switch (this.status) {
            case 2:
            case 3:
                return "可以留祝福语";
            case 1:
            default:
                StringBuilder sb = new StringBuilder();
                ShippingRate s = this.supplies;
                if (s != null) {
                    if (s.getZoneId() == -1) {
                        sb.append("若干套赠送餐具、");
                    } else if (this.supplies.getZoneId() != 0) {
                        sb.append("赠送餐具" + this.supplies.getZoneId() + "套、");
                    } else {
                        sb.append("不提供餐具、");
                    }
                }
                ShippingRate c = this.candles;
                if (c != null) {
                    if (c.getZoneId() != 0) {
                        sb.append("有免费蜡烛、");
                    } else {
                        sb.append("无免费蜡烛、");
                    }
                }
                // && binds tighter than ||, so each option is tested on its own. A non-zero count
                // or amount on either one is enough.
                ShareOption stickerOpt = this.customNote;
                if (stickerOpt != null && (stickerOpt.getCount() != 0 || this.customNote.getAmount() != 0.0)
                        || this.customText != null && (this.customText.getCount() != 0 || this.customText.getAmount() != 0.0)) {
                    sb.append("可以写定制语、");
                }
                String hint = sb.toString();
                // Every piece here ends in 「、」, so this drops the trailing separator. If nothing
                // was added, the hint stays an empty string.
                if (hint.length() > 1) {
                    hint = hint.substring(0, hint.length() - 1);
                }
                return hint;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * This is only reached through getDescription when selection is set. The tableware, candle and
     * custom text parts therefore use selection without a null check. Status 2 or 3 gives the
     * fixed text 「有祝福语」.
     */
    private String buildSummary() {
        int i = this.status;
        if (i != 2 && i != 3) {
            StringBuilder sb = new StringBuilder();
            ShippingRate courierRate = this.supplies;
            if (courierRate != null) {
                // A zone id of -1 overrides any added count. Otherwise the count is the supplies
                // zone id plus dishwareCount: 2 + 1 gives 「餐具3套、」, and both zero gives 「无餐具、」.
                String courierText = courierRate.getZoneId() == -1 ? "若干套餐具、"
                        : (this.supplies.getZoneId() == 0 && this.selection.getDishwareCount() == 0) ? "无餐具、"
                        : "餐具" + (this.supplies.getZoneId() + this.selection.getDishwareCount()) + "套、";
                sb.append(courierText);
            }
            if (this.candles != null) {
                // Candles count as present if the selection's candleMode is 1 or the candles zone
                // id is non-zero.
                sb.append((this.selection.getCandleMode() == 1 || this.candles.getZoneId() != 0) ? "有蜡烛、" : "无蜡烛、");
            }
            // 处理定制语
            if (this.customNote != null || this.customText != null) {
                boolean hasCustom = false;
                // The selection settings are checked first. The option counts only matter when
                // cardChosen and chocolateChosen are both 0.
                if (this.selection.getCardChosen() != 0 || this.selection.getChocolateChosen() != 0) {
                    hasCustom = true;
                } else if ((this.customNote != null && this.customNote.getCount() != 0) || (this.customText != null && this.customText.getCount() != 0)) {
                    hasCustom = true;
                }
                if (hasCustom) sb.append("有定制语、");
            }
            Selection freeSelection = this.selection;
            if (freeSelection != null && freeSelection.getFreeDigits() != null && this.selection.getFreeDigits().size() != 0) {
                sb.append("有免费数字蜡烛" + this.selection.getFreeDigits().size() + "支、");
            }
            Selection paidSelection = this.selection;
            if (paidSelection != null && paidSelection.getPaidDigits() != null && this.selection.getPaidDigits().size() != 0) {
                sb.append("收费数字蜡烛" + this.selection.getPaidDigits().size() + "、");
            }
            String summary = sb.toString();
            if (summary.length() > 1) {
                summary = summary.substring(0, summary.length() - 1);
            }
            return summary;
        }
        return "有祝福语";
    }

    public void setSupplies(ShippingRate courierRate) {
        this.supplies = courierRate;
    }

    public void setCustomText(ShareOption customText) {
        this.customText = customText;
    }

    public void setExtras(DigitalCandleAccessory digitalCandleAccessory) {
        this.extras = digitalCandleAccessory;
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

    public void setCandles(ShippingRate candleRate) {
        this.candles = candleRate;
    }

    public void setCustomNote(ShareOption customNote) {
        this.customNote = customNote;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Selection getSelection() {
        return this.selection;
    }

    public ShippingRate getSupplies() {
        return this.supplies;
    }

    public ShippingRate getCandles() {
        return this.candles;
    }

    public ShareOption getCustomText() {
        return this.customText;
    }

    public ShareOption getCustomNote() {
        return this.customNote;
    }

    public DigitalCandleAccessory getExtras() {
        return this.extras;
    }

    // 未选择时提示可选项，否则汇总已选内容
    public String getDescription() {
        // Whether selection is null decides which text is built. Status is only read inside the
        // two builders.
        Selection current = this.selection;
        return current == null ? buildHint() : buildSummary();
    }

    public String getComment() {
        return this.comment;
    }

    // Names ProductParser uses for the fields above.
    public void setType(int status) {
        this.status = status;
    }

    public void setNote(String comment) {
        this.comment = comment;
    }

    public void setTip(String code) {
        this.code = code;
    }

    public void setDishware(ShippingRate supplies) {
        this.supplies = supplies;
    }

    public void setCandle(ShippingRate candles) {
        this.candles = candles;
    }

    public void setChocolateBrand(ShareOption customText) {
        this.customText = customText;
    }

    public void setCard(ShareOption customNote) {
        this.customNote = customNote;
    }

    public void setDigitalCandle(DigitalCandleAccessory extras) {
        this.extras = extras;
    }
}
