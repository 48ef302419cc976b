/*
 * Drives a sale countdown for one Sku2. refreshCountdown compares the goods' end and start times
 * with the clock in seconds, offset by getVersion, then picks one of three price layouts and
 * passes the remaining seconds to startCountdown. startCountdown runs a one-second TickCountdown
 * whose ticks decrement the shared remainSeconds field and redraw the hour, minute and second
 * texts. The price views come from the view given to the constructor, while the digit views come
 * from a separate layout that createView inflates, so createView must run before the first tick.
 * When a count ends, onFinish calls refreshCountdown again to move to the next phase or to the
 * ended prices.
 */
package com.ixravex.app.View;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.model.Sku2;
import com.ixravex.app.util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 倒计时器，用来控制数字时间的变换
 */
public class CountDownPanel {

    /**
     * Digit views stay null until createView inflates them, which is why the colour setters check
     * for null.
     */
    CountDownText hourText;
    CountDownText minuteText;
    CountDownText secondText;
    private TextView price;
    private TextView priceHint;
    private TextView priceOriginal;

    private TextView cPrice;
    private TextView cPriceOriginal;

    ImageView hourDot;
    ImageView minuteDot;

    private TextView countTitle;
    private TextView countDesc;
    private TextView countPrice;
    private ImageView countLine;
    private LinearLayout countHintLayout;

    private LinearLayout countLayout;

    Activity activity;
    /**
     * Holds the one running timer; startCountdown cancels it before replacing it.
     */
    private TickCountdown timer;
    /**
     * Seconds left in the current phase. refreshCountdown sets it and each tick decrements it, and
     * the shown time is derived from this field rather than from the timer's own millisecond
     * count.
     */
    private long remainSeconds;

    /**
     * Notified only when a count that was started with before set to false finishes.
     */
    private OnCountdownFinishListener finishListener;
    private Sku2 goods;


    /**
     * Only looks up the price and hint views in countView; no timer starts until refreshCountdown
     * or startCountdown is called.
     */
    public CountDownPanel(Activity mActivity, View countView, Sku2 goods,
                          OnCountdownFinishListener finishListener) {
        this.finishListener = finishListener;
        this.goods = goods;
        this.activity = mActivity;

        countLayout = (LinearLayout) countView.findViewById(R.id.countLayout);

        price = (TextView) countView.findViewById(R.id.price);
        priceOriginal = (TextView) countView.findViewById(R.id.priceOri);

        cPrice = (TextView) countView.findViewById(R.id.cPrice);
        cPriceOriginal = (TextView) countView.findViewById(R.id.cPriceOri);

        priceHint = (TextView) countView.findViewById(R.id.priceHint);

        countTitle = (TextView) countView.findViewById(R.id.countTitle);
        countDesc = (TextView) countView.findViewById(R.id.countDesc);
        countPrice = (TextView) countView.findViewById(R.id.countPrice);
        countLine = (ImageView) countView.findViewById(R.id.countLine);
        countHintLayout = (LinearLayout) countView.findViewById(R.id.countHintLayout);
    }

    /**
     * Wraps the whole text in one strikethrough span, used for the member price shown beside the
     * current one.
     */
    private SpannableString strikethrough(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        SpannableString spannableString = new SpannableString(sb.toString());
        spannableString.setSpan(new StrikethroughSpan(), 0, sb.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Whole hours in a count of seconds, e.g. 3725 gives 1.
     */
    private int toHours(long second) {
        return (int) second / 3600;
    }

    /**
     * Layout for the phase that counts down to the end time. The hint row shows the summary, or a
     * fixed fallback when blank, next to the weight value, and the main price shows getPrice. The
     * struck-through member price is hidden on both price rows when it equals the price.
     */
    private void showFlashSale() {
        countHintLayout.setVisibility(View.VISIBLE);
        countLine.setVisibility(View.VISIBLE);
        String summary = goods.getSummary();
        if (StringUtils.isBlank(summary)) {
            summary = "抢购价：￥";
        }
        countDesc.setText(summary);

        countPrice.setText("" + goods.getWeight());
        countLine.setVisibility(View.VISIBLE);

        price.setText(formatPrice(goods.getPrice()));
        priceHint.setText("￥");
        priceOriginal.setText(strikethrough("￥" + formatPrice(goods.getMemberPrice())));
        priceOriginal.setVisibility(goods.getMemberPrice() == goods.getPrice() ? View.GONE : View.VISIBLE);
        cPriceOriginal.setVisibility(goods.getMemberPrice() == goods.getPrice() ? View.GONE : View.VISIBLE);
    }

    /**
     * Layout for the phase that counts down to the start time. The hint row is hidden, both price
     * rows show getWeight, and priceHint shows extraInfo or a fixed fallback. The member price is
     * hidden when it equals getPrice.
     */
    private void showLimitedOffer() {
        countLine.setVisibility(View.VISIBLE);
        countHintLayout.setVisibility(View.GONE);
        cPrice.setText("￥" + goods.getWeight());
        cPriceOriginal.setText(strikethrough("￥" + formatPrice(goods.getMemberPrice())));
        cPriceOriginal.setVisibility(goods.getMemberPrice() == goods.getPrice() ? View.GONE : View.VISIBLE);

        String extraInfo = goods.getExtraInfo();
        if (StringUtils.isBlank(extraInfo)) {
            extraInfo = "限时特惠：￥";
        }
        priceHint.setText(extraInfo);

        price.setText(formatPrice(goods.getWeight()));
        priceOriginal.setText(strikethrough("￥" + formatPrice(goods.getMemberPrice())));
        priceOriginal.setVisibility(goods.getMemberPrice() == goods.getPrice() ? View.GONE : View.VISIBLE);
    }

    /**
     * Layout once neither time lies ahead: both price rows show getPrice, with the member price
     * struck through beside them unless the two are equal.
     */
    private void showEnded() {
        countLine.setVisibility(View.VISIBLE);
        countHintLayout.setVisibility(View.GONE);
        priceHint.setText("￥");
        cPrice.setText("￥" + formatPrice(goods.getPrice()));
        cPriceOriginal.setText(strikethrough("￥" + formatPrice(goods.getMemberPrice())));
        price.setText(formatPrice(goods.getPrice()));
        priceOriginal.setText(strikethrough("￥" + formatPrice(goods.getMemberPrice())));
        priceOriginal.setVisibility(goods.getMemberPrice() == goods.getPrice() ? View.GONE : View.VISIBLE);
        cPriceOriginal.setVisibility(goods.getMemberPrice() == goods.getPrice() ? View.GONE : View.VISIBLE);
    }


    /**
     * Minutes left after removing whole hours: 3725 seconds is 1 hour, leaving 125 seconds, and
     * 125 / 60 = 2 minutes.
     */
    public int minutesOf(long second) {
        return (int) (second - toHours(second) * 3600) / 60;
    }


    /**
     * Inflates the digit layout and keeps its views in the fields the ticks write to; the caller
     * must attach the returned view itself.
     */
    public View createView() {
        View countDownView = null;

        countDownView = activity.getLayoutInflater().inflate(R.layout.layout_detail_countdown, null);

        hourText = (CountDownText) countDownView.findViewById(R.id.timeHour);
        minuteText = (CountDownText) countDownView.findViewById(R.id.timeMinute);
        secondText = (CountDownText) countDownView.findViewById(R.id.timeSecond);
        hourDot = (ImageView) countDownView.findViewById(R.id.hourDot);
        minuteDot = (ImageView) countDownView.findViewById(R.id.minuteDot);

        setCountBackground(Color.BLACK);
        setCountTextColor(Color.WHITE);
        return countDownView;
    }

    /**
     * Whole amounts print without a decimal point, so 12.0 gives 12. Other amounts are rounded to
     * decimals and printed through Double, which drops a trailing zero, so 12.5 gives 12.5.
     */
    public String formatPrice(double price) {
        String priceStr = "";
        int intPrice = (int) price;
        if (intPrice == price) {
            return "" + intPrice;
        }

        // Locale.US fixes the decimal separator to a dot, so Double.valueOf can parse the
        // formatted text.
        DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
        DecimalFormat df2 = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
        Double p1 = Double.valueOf(df.format(price));
        Double p2 = Double.valueOf(df2.format(price));

        if (p1 == p2) {
            priceStr = "" + p2;
        } else {
            priceStr = "" + p1;
        }
        return priceStr;
    }

    public void setCountBackground(int textColor) {
        if (hourText != null) {
            hourText.setBGBackgroundColor(textColor);
        }
        if (minuteText != null) {
            minuteText.setBGBackgroundColor(textColor);
        }
        if (secondText != null) {
            secondText.setBGBackgroundColor(textColor);
        }
    }

    /**
     * The parameter shadows the field. Ticks decrement the field, which refreshCountdown sets to
     * this same value before calling here.
     */
    public void startCountdown(long remainSeconds, boolean before) {
        // Cancelling first keeps a single timer running, so repeated refreshes do not stack ticks.
        if (timer != null) {
            timer.cancel();
        }

        // A remaining time of zero or less hides the countdown row and shows the ended prices
        // without starting a timer.
        if (remainSeconds <= 0) {
            if (countLayout != null) {
                countLayout.setVisibility(View.GONE);
            }
            showEnded();
            return;
        }

        if (before) {
            showFlashSale();
        } else {
            showLimitedOffer();
        }

        if (countLayout != null) {
            countLayout.setVisibility(View.VISIBLE);
        }

        // CountDownTimer takes milliseconds, so the seconds are scaled by 1000 and a tick arrives
        // once a second.
        timer = new TickCountdown(remainSeconds * 1000, 1000, before);
        timer.start();
    }

    /**
     * Seconds left after hours and minutes: 3725 - 3600 - 120 = 5, which shows as 01:02:05.
     */
    public int secondsOf(long second) {
        return (int) (second - toHours(second) * 3600 - minutesOf(second) * 60);
    }

    /**
     * When goods is null, the countdown row is hidden and the method returns without touching the
     * timer.
     */
    public void refreshCountdown() {
        if (goods == null) {
            if (countLayout != null) {
                countLayout.setVisibility(View.GONE);
            }
            return;
        }

        // The reset means a phase that has already passed leaves zero, which leads startCountdown
        // to the ended prices.
        remainSeconds = 0;
        long remainTime = 0;
        long currentTime = System.currentTimeMillis() / 1000;
        boolean isBeforeStart = false;

        // An end time of 0 skips this phase. Example: an end time 3600 seconds ahead with
        // getVersion 0 gives remainSeconds 3600 and isBeforeStart true.
        if (goods.getEndTime() != 0) {
            remainTime = goods.getEndTime() - currentTime - goods.getVersion();
            if (remainTime > 0) {
                remainSeconds = remainTime;
                isBeforeStart = true;
            }
        }

        // The start time is tried only when the end-time phase gave nothing; a positive result
        // here counts with isBeforeStart false.
        if (remainSeconds <= 0) {
            if (goods.getStartTime() != 0) {
                remainTime = goods.getStartTime() - currentTime - goods.getVersion();
                if (remainTime > 0) {
                    remainSeconds = remainTime;
                }
            }
        }

        countTitle.setText(isBeforeStart ? "距抢购开始还有" : "距抢购结束还有");
        startCountdown(remainSeconds, isBeforeStart);
    }

    /**
     * An argument of -1 returns without changing any digit colour.
     */
    public void setCountTextColor(int textColor) {
        if (textColor == -1) {
            return;
        }
        if (hourText != null) {
            hourText.setTextColor(textColor);
        }
        if (minuteText != null) {
            minuteText.setTextColor(textColor);
        }
        if (secondText != null) {
            secondText.setTextColor(textColor);
        }
    }

    /**
     * Pads single digits, so 7 gives 07; values of 100 or more keep all their digits.
     */
    public String twoDigits(int i) {
        if (i < 10) {
            return "0" + i;
        }
        return i + "";
    }

    /**
     * Does nothing when no timer was started, and ignores any exception from cancel.
     */
    public void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
        }
    }

    class TickCountdown extends CountDownTimer {
        /**
         * A flag per instance lets onFinish decide whether to notify the finish listener.
         */
        private boolean beforeStart = false;

        public TickCountdown(long millisInFuture, long countDownInterval, boolean before) {
            super(millisInFuture, countDownInterval);
            this.beforeStart = before;
        }

        @Override
        public void onFinish() {
            // Recomputes the phase from the clock, which may start the next count or show the
            // ended prices.
            refreshCountdown();
            if (!beforeStart && finishListener != null) {
                finishListener.onCountdownFinished();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Once the count reaches zero, onFinish runs here: refreshCountdown switches phase and
            // cancels this timer, and the finish listener is notified.
            remainSeconds--;
            if (remainSeconds <= 0) {
                onFinish();
                return;
            }
            // Hours are not wrapped at 24, so a count longer than a day shows an hour value of 24
            // or more.
            int hour = toHours(remainSeconds);
            int minute = minutesOf(remainSeconds);
            int second = secondsOf(remainSeconds);
            hourText.setText("" + twoDigits(hour));
            minuteText.setText("" + twoDigits(minute));
            secondText.setText("" + twoDigits(second));
        }
    }

    public interface OnCountdownFinishListener {
        public void onCountdownFinished();
    }

}
