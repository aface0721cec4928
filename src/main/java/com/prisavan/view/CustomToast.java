/*
 * Builds text toasts through static factories: each makeText overload ends in create, which sets
 * text and duration on a new instance; the resource-id overload resolves the string first, so an
 * unknown id throws Resources.NotFoundException.
 */
package com.prisavan.view;

import android.content.Context;
import android.widget.Toast;

/** The app's toast: a text toast made by the app's own factory methods. */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast create(Context context, String text, int duration) {
        CustomToast toast = new CustomToast(context);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }

    public static CustomToast makeText(Context context, String text, int duration) {
        return create(context, text, duration);
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        return create(context, context.getString(resId), duration);
    }
}
