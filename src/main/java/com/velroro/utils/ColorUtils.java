package com.velroro.utils;

import java.util.Random;

/** Random colours for avatars without a picture. */
public class ColorUtils {
    private static final int[] COLORS = {0xFF4FC3F7, 0xFF81C784, 0xFFFFB74D, 0xFFE57373,
            0xFFBA68C8, 0xFF4DB6AC, 0xFF7986CB, 0xFFA1887F};
    private static final Random RANDOM = new Random();

    public static int getSimpleRamdomClolor() {
        return COLORS[RANDOM.nextInt(COLORS.length)];
    }

    /** Two colours for a gradient: a random one and a darker shade of it. */
    public static int[] getRandomColors() {
        int c = getSimpleRamdomClolor();
        int darker = 0xFF000000 | (((c >> 16 & 0xFF) * 3 / 4) << 16) | (((c >> 8 & 0xFF) * 3 / 4) << 8)
                | ((c & 0xFF) * 3 / 4);
        return new int[] {c, darker};
    }
}
