/*
 * Static shortcuts over AppDialog.Builder for common dialog shapes: a custom view, a message with
 * one or two buttons, an item list, plus a spinning progress dialog. Most overloads fill in
 * defaults, such as an empty title, a null cancel callback or fixed button labels, and forward to
 * a fuller overload, which builds and shows an AppDialog at once.
 */
package com.ixravex.app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixravex.app.R;
import com.ixravex.app.util.AppDialog.CancelCallback;
import com.ixravex.app.util.AppDialog.ClickListener;

public class DialogHelper {
	/**
	 * Returns the dialog without showing it; the caller shows and dismisses it. Touching outside
	 * does not cancel it. The width is set to 80 percent of the screen width on the window
	 * attributes, so 1080 px gives 864.
	 */
	public static Dialog createProgressDialog(Context context, String text) {
		final Dialog dialog = new Dialog(context, R.style.progress);
		dialog.setContentView(R.layout.dialog_layout);
		dialog.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (0.8 * AppUtils.getScreenWidth(context));

		Animation animation = AnimationUtils.loadAnimation(context
				, R.anim.progress_anim);

		final ImageView imageView = (ImageView) dialog.findViewById(
				R.id.progress);
		animation.setInterpolator(new CosineInterpolator(1));
		// The animation is started from a runnable posted to the image view, so it begins after
		// the content view has been set up.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				imageView.startAnimation(animation);
			}
		});

		return dialog;
	}

	public static void showViewDialog(Context context, String title, View view
			, String confirmText, ClickListener confirmListener) {
		showViewDialog(context, title, view, confirmText
				, confirmListener, null);
	}

	public static void showViewDialog(Context context, String title, View view
			, String confirmText, ClickListener confirmListener, CancelCallback cancelCallback) {
		AppDialog.Builder builder = new AppDialog.Builder(context)
				.setTitle(title).setContentView(view)
				.setConfirmButton(confirmText, confirmListener)
				.setCancelCallback(cancelCallback);

		AppDialog dialog = builder.build();
		dialog.show();
	}

	/**
	 * Cancel is set before confirm, but AppDialog places cancel on the left whatever the order. A
	 * null label drops that button.
	 */
	public static void showViewDialog(Context context, String title, View view
			, String confirmText, ClickListener confirmListener
			, String cancelText, ClickListener cancelListener
			, CancelCallback cancelCallback) {
		AppDialog.Builder builder = new AppDialog.Builder(context);
		builder.setTitle(title);
		builder.setContentView(view);
		builder.setCancelButton(cancelText, cancelListener);
		builder.setConfirmButton(confirmText, confirmListener);
		builder.setCancelCallback(cancelCallback);

		AppDialog dialog = builder.build();
		dialog.show();
	}

	public static void showTwoButtonDialog(Context context, String title, String message
			, String confirmText, ClickListener confirmListener
			, String cancelText, ClickListener cancelListener
			, CancelCallback cancelCallback) {
		AppDialog.Builder builder = new AppDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelButton(cancelText, cancelListener);
		builder.setConfirmButton(confirmText, confirmListener);
		builder.setCancelCallback(cancelCallback);

		AppDialog dialog = builder.build();
		dialog.show();
	}

	/**
	 * Passes a fixed confirm label; through showMessageDialog this also adds a fixed cancel label
	 * with no listener, so that button only closes the dialog.
	 */
	public static void showConfirmDialog(Context context, String message, ClickListener confirmListener) {
		showMessageDialog(context, message, "确认", confirmListener);
	}

	/**
	 * Goes to the seven-argument showTwoButtonDialog with an empty title, which adds a null cancel
	 * callback. A literal null as the fourth argument is ambiguous with the four-argument overload
	 * below, so it needs a cast.
	 */
	public static void showMessageDialog(Context context, String message, String confirmText, ClickListener confirmListener) {
		showTwoButtonDialog(context, "", message, confirmText, confirmListener, "取消", null);
	}

	public static void showTitledDialog(Context context, String title, String message
			, String confirmText, ClickListener confirmListener, CancelCallback cancelCallback) {
		AppDialog.Builder builder = new AppDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setConfirmButton(confirmText, confirmListener);
		builder.setCancelCallback(cancelCallback);

		AppDialog dialog = builder.build();
		dialog.show();
	}

	/**
	 * The confirm button has no listener, so pressing it only closes the dialog.
	 */
	public static void showMessageDialog(Context context, String title, String message
			, String confirmText) {
		showTitledDialog(context, title, message, confirmText, null, null);
	}

	public static void showTwoButtonDialog(Context context, String message, String confirmText
			, ClickListener confirmListener, String cancelText, ClickListener cancelListener) {
		showTwoButtonDialog(context, "", message, confirmText, confirmListener
				, cancelText, cancelListener);
	}

	public static void showTwoButtonDialog(Context context, String title, String message, String confirmText
			, ClickListener confirmListener, String cancelText, ClickListener cancelListener) {
		showTwoButtonDialog(context, title, message, confirmText, confirmListener
				, cancelText, cancelListener, null);
	}

	/**
	 * Null colours give every item the plain style. The listener gets the item index, or -99 when
	 * the dialog is cancelled.
	 */
	public static void showListDialog(Context context, String title, String[] items
			, ClickListener itemClickListener) {
		AppDialog.Builder builder = new AppDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, null, itemClickListener);

		AppDialog dialog = builder.build();
		dialog.show();
	}

	public static void showListDialog(Context context, String title, String[] items
			, int[] itemColors, ClickListener itemClickListener) {
		AppDialog.Builder builder = new AppDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, itemColors, itemClickListener);

		AppDialog dialog = builder.build();
		dialog.show();
	}

	/**
	 * Unlike showMessageDialog, this gives one confirm button and no cancel button.
	 */
	public static void showMessageDialog2(Context context, String message, String confirmText
			, ClickListener confirmListener) {
		DialogHelper.showTitledDialog(context, "", message, confirmText, confirmListener, null);
	}
}
