/*
 * Builds and shows a full-screen, dimmed dialog with an optional title, a content view, a vertical
 * list of item buttons and up to two bottom buttons. Builder collects the settings and build()
 * copies them into an AppDialog; show() then fills R.layout.dialog and creates the buttons. Every
 * button shares one click handler, which routes by the button's tag to the confirm, cancel or item
 * listener and then dismisses. Cancelling by back press or a touch outside goes instead through
 * the cancel listener set in show(), which reports -99 to the item listener before calling the
 * cancel callback.
 */
package com.ixravex.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixravex.app.R;

public class AppDialog {
	/**
	 * Receives the tag of the pressed button: the Dialog button constant for confirm or cancel, or
	 * a 0-based item index.
	 */
	public interface ClickListener {
		void onClick2(int position);
	}

	public interface CancelCallback {
		void onCancel3(DialogInterface dialog);
	}

	private TextView titleView;
	private ImageView dividerView;
	private String title = null;

	private Context context;
	private View contentView;
	private String confirmText = null;
	private ClickListener confirmListener = null;
	private String cancelText = null;
	private ClickListener cancelListener = null;
	private CancelCallback cancelCallback = null;
	private String[] items = null;
	private int[] itemColors = null;
	private ClickListener itemClickListener = null;

	private Dialog dialog = null;

	/**
	 * Package-private, so instances come from Builder.build(); later setter calls on the Builder
	 * do not reach an instance already built.
	 */
	AppDialog(Builder builder) {
		this.context = builder.context;
		this.title = builder.title;
		this.contentView = builder.contentView;
		this.confirmListener = builder.confirmListener;
		this.confirmText = builder.confirmText;
		this.cancelListener = builder.cancelListener;
		this.cancelCallback = builder.cancelCallback;
		this.cancelText = builder.cancelText;
		this.items = builder.items;
		this.itemColors = builder.itemColors;
		this.itemClickListener = builder.itemClickListener;
	}

	/**
	 * Item buttons are tagged 0..n-1 and the bottom buttons with the negative Dialog button
	 * constants, so the tags never clash. If a bottom button has no listener of its own, its tag
	 * falls through to the item listener, when one is set. The dialog field is assigned by show()
	 * before any of its buttons exist.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if ((Integer) arg0.getTag() == Dialog.BUTTON_POSITIVE && confirmListener != null) {
				confirmListener.onClick2(Dialog.BUTTON_POSITIVE);
			} else if ((Integer) arg0.getTag() == Dialog.BUTTON_NEGATIVE && cancelListener != null) {
				cancelListener.onClick2(Dialog.BUTTON_NEGATIVE);
			} else {
				if (itemClickListener != null) {
					itemClickListener.onClick2((Integer) arg0.getTag());
				}
			}
			
			// Every click closes the dialog; dismiss() does not run the cancel listener, so an
			// item click is never also reported as -99.
			dialog.dismiss();
		}
	};

	/**
	 * Runs at most once per instance, because dialog stays non-null after the first call; with no
	 * context nothing is shown.
	 */
	public void show() {
		if (dialog != null || context == null)
			return;

		int btnHeight = context.getResources().getDimensionPixelSize(R.dimen.btn_medium_height);
		context.getResources().getDimensionPixelSize(R.dimen.btn_medium_width);

		// The window fills the screen and dims what is behind it by half; the visible box itself
		// comes from R.layout.dialog.
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.FILL_PARENT;
		lp.x = 0;
		lp.y = 0;
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog.setContentView(R.layout.dialog);
		dialog.setCanceledOnTouchOutside(true);

		titleView = (TextView) dialog.findViewById(R.id.title);
		dividerView = (ImageView) dialog.findViewById(R.id.line);
		LinearLayout bg = (LinearLayout) dialog.findViewById(R.id.background);

		// A null or blank title hides both the title and its divider and gives the background a 1
		// dp top padding instead.
		if (title == null || StringUtils.isBlank(title)) {
			titleView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			bg.setPadding(0, AppUtils.dpToPx(context, 1.0f), 0, 0);
		} else {
			dividerView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		LinearLayout contentLayout = (LinearLayout) dialog.findViewById(R.id.content);

		if (contentView != null) {
			contentLayout.addView(contentView, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		Button btn = null;

		// Each item becomes a button tagged with its index. When itemColors is given it must be at
		// least as long as items, and an entry equal to Dialog.BUTTON_POSITIVE selects the bold
		// style. n items get n-1 one-dp dividers, so 3 items give 2.
		if (items != null) {
			int c = items.length;

			for (int i = 0; i < c; i++) {
				if (itemColors != null && itemColors[i] == Dialog.BUTTON_POSITIVE) {
					btn = createButton(items[i], i, R.color.red, true);
				} else {
					btn = createButton(items[i], i, R.color.dark, false);
				}

				btn.setHeight(btnHeight);
				contentLayout.addView(btn);

				if (i < c - 1) {
					ImageView iv = new ImageView(context);
					iv.setBackgroundColor(Color.parseColor("#f2f2f2"));
					LayoutParams lp2 = new LayoutParams(
							LayoutParams.FILL_PARENT, AppUtils.dpToPx(context, 1.0f));
					iv.setLayoutParams(lp2);
					contentLayout.addView(iv);
				}
			}
		}

		LinearLayout buttonArea = (LinearLayout) dialog.findViewById(R.id.button_area);

		// With both labels, cancel goes on the left and confirm on the right, each with width 0
		// and weight 1 so they share the row equally. A single label gets a full-width button, and
		// with neither label the button area is hidden.
		if (confirmText != null && cancelText != null) {
			btn = createCancelButton();
			btn.setHeight(btnHeight);
			btn.setBackgroundResource(R.drawable.dialog_grey_half_selector);

			LinearLayout.LayoutParams blp2 = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 1f);
			buttonArea.addView(btn, blp2);

			btn = createConfirmButton();
			btn.setHeight(btnHeight);
			btn.setBackgroundResource(R.drawable.dialog_red_half_selector);
			// Replaces the text colour that createButton chose, for text on the red background.
			btn.setTextColor(Color.WHITE);
			btn.setLineSpacing(1.0f, 1.0f);

			blp2 = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 1f);
			buttonArea.addView(btn, blp2);
		} else if (confirmText != null) {
			btn = createConfirmButton();
			btn.setBackgroundResource(R.drawable.dialog_red_full_selector);
			btn.setHeight(btnHeight);
			btn.setTextColor(Color.WHITE);

			LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			buttonArea.addView(btn, lp2);
		} else if (cancelText != null) {
			btn = createCancelButton();
			btn.setHeight(btnHeight);
			btn.setBackgroundResource(R.drawable.dialog_grey_full_selector);

			LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			buttonArea.addView(btn, lp2);
		} else {
			buttonArea.setVisibility(View.GONE);
		}

		// Runs on back press or on a touch outside, since setCanceledOnTouchOutside(true) is set
		// above.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// -99 tells the item listener that no item was chosen
				if (itemClickListener != null) {
					itemClickListener.onClick2(-99);
				}

				if (cancelCallback != null) {
					cancelCallback.onCancel3(arg0);
				}
			}
		});

		dialog.show();

	}

	public Button createConfirmButton() {
		return createButton(confirmText, Dialog.BUTTON_POSITIVE, R.color.white, true);
	}

	public Button createCancelButton() {
		return createButton(cancelText, Dialog.BUTTON_NEGATIVE, R.color.grey, false);
	}

	/**
	 * Creates a button wired to the shared click handler. The colour resource is applied first and
	 * then replaced, so the final text colour depends only on isBold; callers may still change
	 * background and colour afterwards.
	 */
	public Button createButton(String text, int tag, int color, boolean isBold) {
		Button btn = new Button(context);
		btn.setText(text);
		btn.setTag(tag);
		btn.setTextColor(context.getResources().getColor(color));
		btn.setOnClickListener(clickListener);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btn.setGravity(Gravity.CENTER);
		btn.setBackgroundResource(R.drawable.btn_alpha_selector);

		String btnColor = "#737373";

		if (isBold) {
			btnColor = "#f75a53";
		}

		btn.setTextColor(Color.parseColor(btnColor));
		return btn;
	}

	public static class Builder {

		private Context context;
		/**
		 * Non-null default, so a dialog shows a title unless setTitle is given null or a blank
		 * string.
		 */
		private String title = "提示";
		private View contentView = null;
		private String confirmText = null;
		private ClickListener confirmListener = null;
		private String cancelText = null;
		private ClickListener cancelListener = null;
		private CancelCallback cancelCallback = null;
		private String[] items = null;
		private int[] itemColors = null;
		private ClickListener itemClickListener = null;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		/**
		 * Uses the context at once and parses the message as HTML. It replaces any view given to
		 * setContentView, and a later setContentView call replaces this text view.
		 */
		public Builder setMessage(String message) {
			TextView textView = new TextView(context);
			textView.setText(Html.fromHtml(message));
			textView.setTextColor(context.getResources().getColor(R.color.dark));
			textView.setLineSpacing(1.0f, 1.2f);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(AppUtils.dpToPx(context, 28f),
					AppUtils.dpToPx(context, 15f),
					AppUtils.dpToPx(context, 28f),
					AppUtils.dpToPx(context, 15f));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

			this.contentView = textView;
			return this;
		}

		/**
		 * A null text means no confirm button, even when a listener is given.
		 */
		public Builder setConfirmButton(String text, ClickListener listener) {
			this.confirmText = text;
			this.confirmListener = listener;
			return this;
		}

		/**
		 * colors may be null; when it is not, it is read index by index alongside items.
		 */
		public Builder setItems(String[] items, int[] colors, ClickListener listener) {
			this.items = items;
			this.itemColors = colors;
			this.itemClickListener = listener;
			return this;
		}

		public Builder setCancelButton(String text, ClickListener listener) {
			this.cancelText = text;
			this.cancelListener = listener;
			return this;
		}

		public Builder setCancelCallback(CancelCallback cancelCallback) {
			this.cancelCallback = cancelCallback;
			return this;
		}

		public AppDialog build() {
			return new AppDialog(this);
		}
	}
}
