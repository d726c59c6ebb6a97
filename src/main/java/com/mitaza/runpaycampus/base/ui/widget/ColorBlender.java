/*
 * Mixes two packed ARGB colors: each 8-bit channel is unpacked with shifts and masks, moved toward
 * its end value by offset, and repacked into one int.
 */
package com.mitaza.runpaycampus.base.ui.widget;

public class ColorBlender {
    public static int blend(float offset, int startColor, int endColor) {
        // The 0xff mask keeps each channel in 0..255 even though >> copies the sign bit of opaque
        // colors.
        int startA = (startColor >> 24) & 0xff;
        int startR = (startColor >> 16) & 0xff;
        int startG = (startColor >> 8) & 0xff;
        int startB = startColor & 0xff;

        int endA = (endColor >> 24) & 0xff;
        int endR = (endColor >> 16) & 0xff;
        int endG = (endColor >> 8) & 0xff;
        int endB = endColor & 0xff;
        // interpolates each ARGB channel linearly by offset
        return ((startA + (int) (offset * (endA - startA))) << 24) |
                ((startR + (int) (offset * (endR - startR))) << 16) |
                ((startG + (int) (offset * (endG - startG))) << 8) |
                ((startB + (int) (offset * (endB - startB))));
    }
}
