/*
 * Lists every display the DisplayManager reports, one line each, with its ID, name, real pixel
 * size, density, rotation and refresh rate.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

/** Collects the displays the device has, with their sizes and densities. */
public final class DisplayManagerCollector {

    public static String collectDisplays(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        StringBuilder result = new StringBuilder();
        for (Display display : displayManager.getDisplays()) {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics gives the full size of the display, without subtracting system
            // decorations.
            display.getRealMetrics(metrics);
            // Example line: "Display 0: name=… size=1080x1920 density=480 rotation=0
            // refreshRate=60.0".
            result.append("Display ").append(display.getDisplayId())
                    .append(": name=").append(display.getName())
                    .append(" size=").append(metrics.widthPixels).append('x').append(metrics.heightPixels)
                    .append(" density=").append(metrics.densityDpi)
                    .append(" rotation=").append(display.getRotation())
                    .append(" refreshRate=").append(display.getRefreshRate())
                    .append("\n");
        }
        // An empty string when no displays are reported.
        return result.toString();
    }
}
