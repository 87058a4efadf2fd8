/*
 * Shows a message as a centered toast whose view is a custom padded white text label on a drawable
 * background, built in code instead of the platform's default toast layout.
 */
package com.solnevio.backupmanager.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevio.backupmanager.R;

public final class ToastHelper {

	public static void showToast(final Context context, String message, int duration) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.toast_backgroud);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        tv.setText(message);
        tv.setTextSize(16);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(10, 10, 10, 10);
        // The duration is passed through unchanged, so callers supply Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG; a view must be set before show() because a Toast built with its
        // constructor has none.
        toast.setDuration(duration);
        toast.setView(tv);
        toast.show();
	}

}
