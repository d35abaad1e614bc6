/*
 * Animates a view's layout height over 300 ms to show or hide it. expand first measures the full
 * content height and grows from 0. collapse shrinks from the current measured height. Both hand
 * their animator to animate, which writes each value into the layout params and asks for a new
 * layout. Each end listener sets the height back to WRAP_CONTENT, so later content changes can
 * resize the view.
 */
package com.tordeza.merchantapp.shang.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class Obj_Animation {

    //show the view by growing its height from 0 to its content's height.
    public static void expand(final View v) {
        // Exact parent width with unbounded height gives the full wrapped content height as the
        // target. The parent must already be laid out, or its width is 0.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, v.getMeasuredHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
            }
        });
        animate(v, animator);
    }

    //hide the view by shrinking its height to 0.
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(initialHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        });
        animate(v, animator);
    }

    private static void animate(final View v, ValueAnimator animator) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        animator.setDuration(300);
        animator.start();
    }
}
