/*
 * Picks colour resource ids at random from a fixed palette, with a parallel table of darker
 * shades.
 */
package com.velroro.utils;

import java.util.Random;

/** Random colours for avatars without a picture: colour resource ids (callers read them with getColor). */
public class ColorUtils {
    /**
     * The two arrays are parallel: the same index must name a colour and its shade, so both need
     * the same length and order.
     */
    private static final int[] COLORS = {R.color.random_blue, R.color.random_green, R.color.random_orange,
            R.color.random_red, R.color.random_purple, R.color.random_teal};
    private static final int[] DARKER = {R.color.random_blue_dark, R.color.random_green_dark,
            R.color.random_orange_dark, R.color.random_red_dark, R.color.random_purple_dark, R.color.random_teal_dark};
    private static final Random RANDOM = new Random();

    public static int getSimpleRamdomClolor() {
        return COLORS[RANDOM.nextInt(COLORS.length)];
    }

    /** Two colour ids for a gradient: a random one and a darker shade of it. */
    public static int[] getRandomColors() {
        // One index serves both arrays, so the pair always matches.
        int i = RANDOM.nextInt(COLORS.length);
        return new int[] {COLORS[i], DARKER[i]};
    }
}
