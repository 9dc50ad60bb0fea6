/*
 * Holds an evaluator that animates a view's height. It interpolates an integer and writes it into
 * the view's layout params on each frame.
 */
package com.yahoo.mobile.client.share.sidebar.anim;

import android.animation.IntEvaluator;
import android.view.View;
import android.view.ViewGroup;

public class MenuItemAnimations {
    public static class ViewHeightEvaluator extends IntEvaluator{

        private final View view;

        public ViewHeightEvaluator(View view){
            this.view = view;
        }

        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            // IntEvaluator yields the linear value. For example, start 0, end 200 and fraction
            // 0.25 give 50.
            final Integer val = super.evaluate(fraction, startValue, endValue);
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            // On the final frame the height becomes WRAP_CONTENT rather than the end value, so the
            // view sizes to its content afterwards. The returned value is still the interpolated
            // number.
            if(fraction == 1){
                //reset layout
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = val;
            }
            // Without this the new height would not be laid out until some other change triggers a
            // layout.
            view.requestLayout();
            return val;
        }
    }
}
