/*
 * A lazily built singleton that walks a text one UTF-16 unit at a time and sends each Han
 * character through an ICU transliterator. Characters it converts become PINYIN tokens, and every
 * other character is gathered into LATIN runs between them.
 */
package com.velroro.common.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a text into runs of other characters and single Chinese characters with their pinyin
 * (upper case, no tones), read from the platform's ICU Han-Latin transliteration.
 */
public final class PinyinDictionary {

    /**
     * One piece of the split text; pinyin is null for LATIN tokens.
     */
    public static final class PinyinToken {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;

        public final int type;
        public final String text;
        public final String pinyin;

        PinyinToken(int type, String text, String pinyin) {
            this.type = type;
            this.text = text;
            this.pinyin = pinyin;
        }
    }

    private static PinyinDictionary instance;
    private final Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");

    public static synchronized PinyinDictionary getInstance() {
        if (instance == null) {
            instance = new PinyinDictionary();
        }
        return instance;
    }

    public ArrayList<PinyinToken> tokenize(String text) {
        ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
        if (text == null) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            // Only Han characters are transliterated. A supplementary character arrives as two
            // surrogate halves, neither of them HAN, so it stays in the other run.
            String pinyin = Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN
                    ? toLatin.transliterate(c).trim() : null;
            // An empty result, or one equal to the input, means there is no reading, so the
            // character joins the current run.
            if (pinyin == null || pinyin.isEmpty() || pinyin.equals(c)) {
                other.append(c);
                continue;
            }
            // The pending run is flushed first so tokens keep text order: "ab中c" gives LATIN "ab",
            // PINYIN 中 with ZHONG, then LATIN "c".
            if (other.length() > 0) {
                tokens.add(new PinyinToken(PinyinToken.LATIN, other.toString(), null));
                other.setLength(0);
            }
            tokens.add(new PinyinToken(PinyinToken.PINYIN, c, pinyin));
        }
        if (other.length() > 0) {
            tokens.add(new PinyinToken(PinyinToken.LATIN, other.toString(), null));
        }
        return tokens;
    }
}
