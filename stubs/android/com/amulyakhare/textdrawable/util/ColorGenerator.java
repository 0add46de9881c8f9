// Stand-in for com.amulyakhare.textdrawable.util.ColorGenerator (TextDrawable library): picks a fixed colour for a key.
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(0xfff44336, 0xffe91e63, 0xff9c27b0,
            0xff3f51b5, 0xff2196f3, 0xff009688, 0xff4caf50, 0xffff9800, 0xff795548, 0xff607d8b);

    private final int[] colors;

    private ColorGenerator(int... colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[(key.hashCode() & 0x7fffffff) % colors.length];
    }
}
