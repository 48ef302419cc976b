/*
 * A vertical index bar of "#" followed by A to Z. The touch position picks a row, the listener
 * hears the label each time the row changes, and the chosen row is redrawn highlighted.
 * dispatchTouchEvent consumes every event, and lifting the finger clears both the selection and
 * the background tint.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyCityLetterListView extends View {
	OnTouchingLetterChangedListener listener;
	String[] letters = { "#","A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z"};
	int selectedIndex = -1;
	Paint paint = new Paint();
	boolean showBkg = false;

	public MyCityLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyCityLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelectedIndex = selectedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		// Maps y to a row. For example, height 540 and y 100 give 100/540*27 = 5, which is "E".
		// Touches below the view, or far above it, give an index outside 0..26 and report nothing.
		int selectedIndex = (int) ((y / getHeight()) * letters.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// A touch on the row already selected, or outside the rows, returns early without
			// storing the index or redrawing; only the breaks reach the store-and-redraw step at
			// the end.
			if (oldSelectedIndex != selectedIndex && listener != null) {
				// Index 0 is "#".
				if (selectedIndex >= 0 && selectedIndex < letters.length) {
					listener.onTouchingLetterChanged(letters[selectedIndex]);
					break;
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (oldSelectedIndex != selectedIndex && listener != null) {
				if (selectedIndex >= 0 && selectedIndex < letters.length) {
					listener.onTouchingLetterChanged(letters[selectedIndex]);
					break;
				}
			}
			return true;

			// Lift clears the highlight and tint; other actions, such as cancel, return without
			// changing them.
			case MotionEvent.ACTION_UP:
				showBkg = false;
				selectedIndex = -1;
				break;
			default:
				return true;
		}
		this.selectedIndex = selectedIndex;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
            canvas.drawColor(Color.parseColor("#10000000"));
		}
		//设置背景为透明
		canvas.drawColor(Color.parseColor("#00000000"));
		int height = getHeight();
		int width = getWidth();
		// Integer division: height 540 gives 20 per row, and row i draws its baseline at 20 * (i +
		// 1).
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor("#f44236"));
			paint.setAntiAlias(true);
			// Text size depends only on view height in pixels: over 1500 gives 52, over 1000 gives
			// 40, and otherwise 16. The selected row overrides this with 30 bold.
			if (height>1500){
				paint.setTextSize(52);
			}else if (height>1000){
				paint.setTextSize(40);
			}else{
				paint.setTextSize(16);
			}
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setTextSize(30);
				paint.setFakeBoldText(true);
			}

			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			canvas.drawText(letters[i], xPos, singleHeight * i + singleHeight, paint);
			// Resetting clears color, size and bold, so the selected row's style does not carry
			// into later rows.
			paint.reset();

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		listener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		 void onTouchingLetterChanged(String s);
	}

}
