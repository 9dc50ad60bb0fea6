/*
 * Custom View that paints a right triangle filled with a vertical two-colour gradient. Its size
 * comes from the Feature_Grid_Large_Title_Height dimension, not from the view's own bounds. All
 * drawing happens in onDraw, which rebuilds its paint, path and shader on every pass.
 */
package com.yahoo.mobile.client.android.plus7.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.yahoo.mobile.client.android.plus7.R;

public class CustomTriangle extends View {

    public String mFontName;

    public int mTextColour;

    public Drawable mBackground;

    float density;

    Paint paint;

    Path path;

    public CustomTriangle(Context context) {
        super(context);
    }

    public CustomTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;

}

    final LinearGradient gradient = new LinearGradient(

            0, 0,
            0,
            getContext().getResources().getDimension(R.dimen.Feature_Grid_Large_Title_Height),
            getContext().getResources().getColor(R.color.light_grey_blue),
            getContext().getResources().getColor(R.color.light_darker_grey_blue),
            Shader.TileMode.CLAMP);

    public CustomTriangle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        // With h as the title-height dimension, the path runs from (0,0) to (h/2,0) to (0,h). For
        // example, h = 40px gives the vertices (0,0), (20,0) and (0,40). The fill closes the shape
        // back to the origin on its own.
        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(getContext().getResources().getDimension(R.dimen.Feature_Grid_Large_Title_Height)/2, 0);
        path.lineTo(0, getContext().getResources().getDimension(R.dimen.Feature_Grid_Large_Title_Height));
        // The colour runs from light_grey_blue at y=0 to light_darker_grey_blue at y=h. CLAMP
        // keeps the end colours beyond that range.
        final LinearGradient gradient = new LinearGradient(

                0, 0,
                0,
                getContext().getResources().getDimension(R.dimen.Feature_Grid_Large_Title_Height),
                getContext().getResources().getColor(R.color.light_grey_blue),
                getContext().getResources().getColor(R.color.light_darker_grey_blue),
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        canvas.drawPath(path, paint);
        super.onDraw(canvas);

    }
}
