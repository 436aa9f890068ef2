/*
 * Converts text by asking the shared PinyinDictionary to split it into tokens, then rebuilds the
 * string token by token. Tokens of type 2 add their pinyin and all others add their original text.
 */
package com.velroro.common.util;

import java.util.ArrayList;

/**
 * Chinese to pinyin converter.
 */
public final class PinyinUtil {
	
    public static String toPinyin(String text) {
    	PinyinDictionary pinyinDict = PinyinDictionary.getInstance();
    	ArrayList<PinyinDictionary.PinyinToken> tokens = pinyinDict.tokenize(text);
    	StringBuilder sb = new StringBuilder();
    	// A null or empty token list yields an empty string.
    	if (tokens != null && tokens.size() > 0) {
    		for (PinyinDictionary.PinyinToken token : tokens) {
    			if (2 == token.type) {
    				sb.append(token.pinyin);
    			} else {
    				sb.append(token.text);
    			}
    		}
    	}
    	return sb.toString();
    }
    
    public static String toPinyinInitials(String text) {
    	PinyinDictionary pinyinDict = PinyinDictionary.getInstance();
    	ArrayList<PinyinDictionary.PinyinToken> tokens = pinyinDict.tokenize(text);
    	StringBuilder sb = new StringBuilder();
    	if (tokens != null && tokens.size() > 0) {
    		for (PinyinDictionary.PinyinToken token : tokens) {
    			if (2 == token.type) {
    				sb.append(token.pinyin.substring(0, 1));
    			} else {
    				sb.append(token.text);
    			}
    		}
    	}
    	
    	// Lowercasing covers the whole result, so untouched text such as "AB" also comes out as
    	// "ab".
    	return sb.toString().toLowerCase();
    }
}
