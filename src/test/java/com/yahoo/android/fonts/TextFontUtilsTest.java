/*
 * Checks that TextFontUtils loads typefaces from the app's assets and sets them on a TextView. It
 * also checks that a missing font file leaves the view's typeface as it was, and that a null path
 * gives the default typeface.
 */
package com.yahoo.android.fonts;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextFontUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void robotoFontsComeFromTheAssets() {
        TextView view = new TextView(context);
        TextFontUtils.setFont(context, view, TextFontUtils.Font.ROBOTO_BOLD);
        Typeface bold = Roboto.getRobotoBoldTypeface(context);
        // The bold typeface must be a loaded font rather than the platform default, and the view
        // must hold that same instance.
        assertNotSame(Typeface.DEFAULT, bold);
        assertSame(bold, view.getTypeface());
        assertSame(bold, Roboto.getRobotoBlackTypeface(context));
        // Black gives the same instance as bold, while light is a different typeface.
        assertNotSame(bold, Roboto.getRobotoLightTypeface(context));
    }

    @Test
    public void missingFontLeavesTheDefault() {
        TextView view = new TextView(context);
        Typeface before = view.getTypeface();
        TextFontUtils.setFont(context, view, "fonts/none.ttf");
        assertSame(before, view.getTypeface());
        assertSame(Typeface.DEFAULT, TextFontUtils.getTypeface(context, null));
    }
}
