/*
 * Static helpers that run one-shot view animations: vertical slides in and out, fades, a
 * quarter-turn rotation and a slight scale-down and restore. Slide-ins make the view visible
 * before starting and clear the animation when it ends. The slide-outs defined here set the view
 * GONE at the end. Every animation keeps its end state through fill-after until it is cleared or
 * replaced. Fades hand their end handling to the caller's listener.
 */
package com.ixravex.app.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils2 {
	public static void slideIn(final View view) {
		// Uses a fixed 500 ms duration.
		slideInWithDuration(view, 500);
	}

	public static void slideInWithDuration(final View view, int duration) {
		view.setVisibility(View.VISIBLE);
		// Offsets are fractions of the view's own size: Y starts one full own height below the
		// layout position (1.0) and ends at it (0.0), so a 200 px tall view begins 200 px lower.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		// A tension of 0.5 lets the view run slightly past its final position and settle back.
		animation.setInterpolator(new OvershootInterpolator(0.5f));
		view.startAnimation(animation);
		// The listener is attached right after startAnimation. Clearing at the end drops the
		// fill-after transform, which is harmless because the last frame already matches the
		// layout position.
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
			}
		});
	}

	/**
	 * Fades alpha from 0 to 1 over 500 ms and keeps full opacity afterwards; any follow-up work
	 * belongs in the caller's listener.
	 */
	public static void fadeIn(View view, AnimationListener listener) {
		AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		view.startAnimation(aa);
		view.setVisibility(View.VISIBLE);
		aa.setAnimationListener(listener);
	}

	/**
	 * When o is true the view turns from 0 to 90 degrees about its centre; when false it turns
	 * from 90 back to 0. Fill-after holds the final angle.
	 */
	public static void rotate(View view, boolean o) {
		Animation rotate = new RotateAnimation(o ? 0f : 90f, o ? 90f : 0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(500);
		rotate.setFillAfter(true);

		view.startAnimation(rotate);
	}

	/**
	 * Same as the bottom slide-in, except Y starts one own height above the layout position
	 * (-1.0).
	 */
	public static void slideInFromTop(final View view) {
		view.setVisibility(View.VISIBLE);
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setFillAfter(true);
		animation.setDuration(500);
		animation.setInterpolator(new OvershootInterpolator(0.5f));
		view.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
			}
		});
	}

	/**
	 * This constructor takes absolute pixels: X goes from 1 to 0 and Y from 1 down to the measured
	 * height. An unmeasured view reports height 0 and barely moves.
	 */
	public static void slideOutToBottom(final View view, int duration) {
		// 向下滑动
		Animation animation = new TranslateAnimation(1.0f, 0f, 1.0f,
				view.getMeasuredHeight());
		animation.setFillAfter(true);
		animation.setDuration(duration);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set before clearing the animation, so dropping the fill-after transform
				// does not bring the view back into sight.
				view.setVisibility(View.GONE);
				view.clearAnimation();
			}
		});
		view.startAnimation(animation);
	}

	/**
	 * Fades alpha from 1 to 0 without changing visibility; fill-after keeps the view transparent
	 * but still laid out.
	 */
	public static void fadeOut(View view, AnimationListener listener) {
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		view.startAnimation(aa);

		aa.setAnimationListener(listener);
	}

	/**
	 * @param view
	 *            向下滑动一个View，自有的AnimationListener，慎用
	 */
	public static void slideOut(final View view) {
		// Uses the bottom slide-out with a fixed 500 ms duration.
		slideOutToBottom(view, 500);
	}

	/**
	 * @param view
	 *            向上滑出并隐藏
	 */
	public static void slideOutToTop(final View view) {
		// Y moves from the layout position to one own height above it (-1.0), then the listener
		// hides the view.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setFillAfter(true);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				view.clearAnimation();
			}
		});
		view.startAnimation(animation);
	}

	/**
	 * Scales to 98% about a pivot at the horizontal centre and the bottom edge, so the top edge
	 * drops slightly. grow reverses exactly this.
	 */
	public static void shrink(View view) {
		Animation scale = new ScaleAnimation(1.0f, 0.98f, 1.0f, 0.98f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
		scale.setDuration(400);
		scale.setFillAfter(true);
		view.startAnimation(scale);
	}

	/**
	 * Scales from 98% back to 100% with the same pivot and duration as shrink.
	 */
	public static void grow(View view) {
		Animation scale = new ScaleAnimation(0.98f, 1.0f, 0.98f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
		scale.setDuration(400);
		scale.setFillAfter(true);
		view.startAnimation(scale);
	}
}
