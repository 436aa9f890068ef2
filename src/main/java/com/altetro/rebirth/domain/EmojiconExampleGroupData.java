/*
 * Builds one group of big-expression emojicons from six drawables, once when the class loads, and
 * hands the same group to every caller of getData. Each emojicon gets a code from its position,
 * and the group's tab icon is the first drawable.
 */
package com.altetro.rebirth.domain;

import com.altetro.rebirth.R;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The example group of big expressions, codes em1001 upwards; each image is its own cover.
 */
public class EmojiconExampleGroupData {
    private static final int[] icons = {R.drawable.example_1, R.drawable.example_2, R.drawable.example_3,
            R.drawable.example_4, R.drawable.example_5, R.drawable.example_6};
    /**
     * Declared after icons, and static fields are set in textual order, so createData finds the
     * array already filled.
     */
    private static final EaseEmojiconGroupEntity DATA = createData();

    private static EaseEmojiconGroupEntity createData() {
        List<EaseEmojicon> list = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            EaseEmojicon emojicon = new EaseEmojicon(icons[i], null, EaseEmojicon.Type.BIG_EXPRESSION);
            emojicon.setBigIcon(icons[i]);
            // Position i gives em plus (1001 + i): index 0 gives em1001 and index 5 gives em1006.
            emojicon.setIdentityCode("em" + (1000 + i + 1));
            list.add(emojicon);
        }
        EaseEmojiconGroupEntity group = new EaseEmojiconGroupEntity();
        group.setEmojiconList(list);
        group.setIcon(icons[0]);
        group.setType(EaseEmojicon.Type.BIG_EXPRESSION);
        return group;
    }

    public static EaseEmojiconGroupEntity getData() {
        return DATA;
    }
}
