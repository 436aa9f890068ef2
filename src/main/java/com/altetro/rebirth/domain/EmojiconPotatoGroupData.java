/*
 * Builds one big-expression emojicon group of twelve entries once, when the class loads, and
 * getData returns that same object on every call. createData walks the cover drawables by index.
 * It pairs each cover with the big drawable at the same index and gives each entry an identity
 * code made from its position. The group's icon is the first cover.
 */
package com.altetro.rebirth.domain;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.altetro.rebirth.R;

import java.util.Arrays;

/**
 * emojicon group entity
 *
 */
public class EmojiconPotatoGroupData {
    
    /**
     * Cover drawables, matched by index with bigpotatos: createData loops over this array's length
     * and reads bigpotatos[i], so bigpotatos must be at least as long.
     */
    private static int[] potatos = new int[]{
            R.drawable.potato_1_cover,
            R.drawable.potato_2_cover, R.drawable.potato_3_cover,
            R.drawable.potato_4_cover, R.drawable.potato_5_cover,
            R.drawable.potato_6_cover, R.drawable.potato_7_cover,
            R.drawable.potato_8_cover, R.drawable.potato_9_cover,
            R.drawable.potato_10_cover, R.drawable.potato_11_cover,
            R.drawable.potato_12_cover};
    private static int[] bigpotatos = new int[]{R.drawable.potato_1,
        R.drawable.potato_2, R.drawable.potato_3,
            R.drawable.potato_4, R.drawable.potato_5,
            R.drawable.potato_6, R.drawable.potato_7,
            R.drawable.potato_8, R.drawable.potato_9,
            R.drawable.potato_10, R.drawable.potato_11,
            R.drawable.potato_12};
    /**
     * Static fields start in the order they are written, so DATA must come after both arrays;
     * placed above them, createData would see null arrays.
     */
    private static final EaseEmojiconGroupEntity DATA = createData();
    
    private static EaseEmojiconGroupEntity createData(){
        EaseEmojiconGroupEntity emojpotatoGroupEntity = new EaseEmojiconGroupEntity();
        EaseEmojicon[] datas = new EaseEmojicon[potatos.length];
        for(int i = 0; i < potatos.length; i++){
            datas[i] = new EaseEmojicon(potatos[i], null, EaseEmojicon.Type.BIG_EXPRESSION);
            datas[i].setBigIcon(bigpotatos[i]);
            // The int sum is worked out before the string join: i = 0 gives "em2001" and i = 11
            // gives "em2012".
            datas[i].setIdentityCode("em"+(2000 + i+1));
        }
        emojpotatoGroupEntity.setEmojiconList(Arrays.asList(datas));
        emojpotatoGroupEntity.setIcon(R.drawable.potato_1_cover);
        emojpotatoGroupEntity.setType(EaseEmojicon.Type.BIG_EXPRESSION);
        return emojpotatoGroupEntity;
    }
    
    /**
     * Returns the shared instance itself, so any change a caller makes to it is seen by every
     * later caller.
     */
    public static EaseEmojiconGroupEntity getData(){
        return DATA;
    }
}
