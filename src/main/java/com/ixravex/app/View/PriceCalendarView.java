/*
 * Shows a seven-column grid of SpecItem days, with `leadingCount` blank cells in front and a price
 * under each day whose description is a key in `priceMap`. Only the constructor that takes the
 * days, map and count builds the grid and adapter through `init`. The attribute-set constructor
 * leaves `getAdapter` returning null. Clicking a priced cell writes its description, label and
 * image-url text into the static `selected*` fields, which `getView` compares against, and then
 * calls the listener. `setCalendarCallback` must therefore run before any priced cell is clicked.
 */
package com.ixravex.app.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.R;
import com.ixravex.app.model.SpecItem;

import java.util.HashMap;
import java.util.List;

public class PriceCalendarView extends LinearLayout {

	/**
	 * Static, so shared by every calendar instance. `getView` gives the day cell whose description
	 * equals this value the selected background and white text.
	 */
	public static String selectedDate = "year:month:day";
	public static String selectedPrice = "";
	public static String selectedName = "";

	private Context context;
	private MyGridView gridView;

	private HashMap<String, SpecItem> priceMap;
	private List<SpecItem> days;
	/**
	 * Blank cells before the first day. With 3, grid positions 0–2 are empty and position 3 shows
	 * `days.get(0)`.
	 */
	private int leadingCount ; // 前面空白几天的数量

	private CalendarAdapter adapter;

	private OnDateSelectedListener dateListener;

	public PriceCalendarView(Context context,
			List<SpecItem> days, HashMap<String, SpecItem> priceMap,
			int count) {
		super(context);
		this.context = context;
		this.days = days;
		this.priceMap = priceMap;
		this.leadingCount = count;

		init();
	}

	public PriceCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void init() {
		gridView = new MyGridView(context);

		android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(param);
		// The one-pixel top and left padding, together with the one-pixel vertical spacing below,
		// leaves thin gaps between cells.
		this.setPadding(1, 1, 0, 0);
		gridView.setNumColumns(7);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		// 每个item竖直方向的间距
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(0);

		gridView.setDrawSelectorOnTop(true);
		adapter = new CalendarAdapter(days, context, priceMap);
		gridView.setAdapter(adapter);
		addView(gridView);
	}
	
	public CalendarAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public class CalendarAdapter extends BaseAdapter {

		Context context;
		HashMap<String, SpecItem> priceMap;
		LayoutInflater inflater;
		List<SpecItem> days;

		public CalendarAdapter(List<SpecItem> days, Context context,
				HashMap<String, SpecItem> priceMap) {
			this.context = context;
			this.days = days;
			this.priceMap = priceMap;

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Cell count is the real days plus the blank lead-in. For example, 30 days with 3
			// leading cells gives 33 cells.
			return days.size() + leadingCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;

			if (convertView == null) {
				holder = new CellHolder();
				convertView = inflater.inflate(R.layout.price_calendar_cell,
						null);
				holder.dayText = (TextView) convertView.findViewById(R.id.text);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.price);
				holder.dot = (ImageView) convertView.findViewById(R.id.dot);
				holder.line = convertView.findViewById(R.id.line);

				convertView.setTag(holder);
			} else {
				holder = (CellHolder) convertView.getTag();
			}

			// True for `position >= leadingCount`. With `leadingCount` 3, position 5 reads
			// `days.get(2)`.
			if (position > leadingCount - 1) {
				SpecItem day = days.get(position - leadingCount);
				holder.line.setVisibility(View.VISIBLE);
				
				String date = day.getDescription(); 
				if (date.equals(selectedDate)) {
					holder.dayText.setBackgroundResource(R.drawable.calendar_day_background);
					holder.dayText.setTextColor(Color.WHITE);
				} else {
					// Clears any selected background left over from a recycled cell.
					holder.dayText.setBackgroundResource(0);
					// `isChecked` chooses the weekend colour over grey for unselected days.
					holder.dayText.setTextColor(getResources().getColor(
							day.isChecked() ? R.color.weekend
									: R.color.grey));
				}
				
				holder.dot.setVisibility(day.isEnabled() ? View.VISIBLE : View.INVISIBLE);

				// A priced day takes its number from the map entry's rank and its price from that
				// entry's image-url text. Its click listener carries the map entry, so the
				// callback reports the map's values. An unpriced day gets a null listener that
				// only shows a toast.
				if (priceMap.containsKey(date)) {
					SpecItem value = priceMap.get(date);
					
					holder.dayText.setText(""
							+ value.getRank());
					holder.priceText.setText("￥" + value.getImageUrl());
					convertView.setOnClickListener(new OnCellClickListener(value));
				} else {
					holder.dayText.setText("" + day.getRank());
					holder.priceText.setText("");
					convertView.setOnClickListener(new OnCellClickListener(null));
				}

			} else {
				// A recycled cell may have shown a day: blank it.
				holder.dayText.setText("");
				holder.dayText.setBackgroundResource(0);
				holder.priceText.setText("");
				holder.line.setVisibility(View.INVISIBLE);
				holder.dot.setVisibility(View.INVISIBLE);
				// Leading cells must lose the listener and clickability a recycled day cell may
				// still hold.
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
			}

			return convertView;
		}

		class OnCellClickListener implements OnClickListener {
			SpecItem day;

			public OnCellClickListener(SpecItem day) {
				this.day = day;
			}

			@Override
			public void onClick(View v) {
				if (day == null) {
					Toast.makeText(
							MyApplication.getInstance().getApplicationContext(),
							"该天不支持预售", Toast.LENGTH_SHORT).show();
					return;
				}

				// These statics are set before the callback, so a redraw triggered by the listener
				// already sees the new selection.
				selectedDate = day.getDescription();
				selectedName = day.getLabel();
				selectedPrice = day.getImageUrl();
				
				
				// Passes count, level, rank and code as the listener's weight, level, lastDays and
				// code arguments.
				dateListener.onDateSelected(day.getCount(), day.getLevel(), day.getRank(), day.getCode());
			}
		}

		class CellHolder {
			private TextView dayText, priceText;
			private ImageView dot;
			private View line;
		}
	}

	public void setCalendarCallback(OnDateSelectedListener l) {
		this.dateListener = l;
	}

	public interface OnDateSelectedListener {
		public void onDateSelected(int weight, int level, int lastDays, String code);
	}
}
