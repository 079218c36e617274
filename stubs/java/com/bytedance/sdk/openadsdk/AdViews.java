/*
 * Stand-in for the TT ad SDK (an outside ad service that is not rebuilt here): the plain views
 * that stand for its ads, a solid colour with a word, and their controls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

class AdViews {

    static FrameLayout create(Context context, String label, int color) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(color);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        text.setGravity(Gravity.CENTER);
        view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * A tappable word on a dark backing, at the given corner of the ad view.
     */
    static TextView addControl(FrameLayout view, String word, int gravity, View.OnClickListener onClick) {
        TextView control = new TextView(view.getContext());
        control.setText(word);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(0xCC000000);
        control.setPadding(16, 8, 16, 8);
        control.setOnClickListener(onClick);
        view.addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return control;
    }

    /**
     * Runs onShow once the view is in a window, after the code that placed it has set its
     * listeners.
     */
    static void onAttached(final View view, final Runnable onShow) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.post(onShow);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeCallbacks(onShow);
            }
        });
    }
}
