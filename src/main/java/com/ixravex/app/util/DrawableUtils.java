/*
 * Builds single-color tinted images from drawable resources and reads the app's theme color. Every
 * method uses MyApplication's application context when it is given a null context.
 */
package com.ixravex.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.R;

public class DrawableUtils {
    /**
     * 获取主题色
     */
    public static int getThemeColor(Context context) {
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        return context.getResources().getColor(R.color.red);
    }

    /**
     * 创建颜色过滤后的图片drawable 。
     *
     * @param context 上下文
     * @param resId   drawable 资源id
     * @param color   过滤的颜色值
     * @return 过滤后的Drawable
     */
    public static Drawable createTintedDrawable(Context context, int resId, int color) {
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        // Wraps the tinted bitmap, which is null when the resource cannot be tinted.
        return new BitmapDrawable(context.getResources(),
                createTintedBitmap(context, resId, color));
    }

    /*
     * 创建颜色过滤后的图片 。
     *
     * @param context
     *            上下文
     * @param resId
     *            drawable 资源id
     * @param color
     *            过滤的颜色值
     * @return 过滤后的图片，当给的图片资源不合法时，返回null
     */
    public static Bitmap createTintedBitmap(Context context, int resId, int color) {
        if (context == null) {
            context = MyApplication.getInstance().getApplicationContext();
        }
        try {
            // The cast needs a bitmap resource, so any other drawable type ends in the catch and
            // yields null, as does any other failure in these steps.
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resId);
            Bitmap bm = drawable.getBitmap();
            // The output bitmap takes the drawable's intrinsic size and starts out fully
            // transparent.
            Bitmap blankBm = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(blankBm);
            Paint paint = new Paint();
            paint.setColor(color);
            // extractAlpha keeps only the source's alpha shape. Drawing that mask with a colored
            // paint fills every visible pixel with the color, so the result is a one-color
            // silhouette of the image.
            canvas.drawBitmap(bm.extractAlpha(), 0, 0, paint);
            return blankBm;
        } catch (Exception e) {
            return null;
        }
    }


}
