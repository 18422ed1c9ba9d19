package com.calmetix.market.utils;

import android.content.Context;

/**
 * Makes message text safe for the server: every character outside the Basic Multilingual Plane
 * (four UTF-8 bytes, e.g. emoji) is written as a code [e]hex[/e], which ParseEmojiMsgUtil turns back.
 */
public class EmojiParser {

    private static EmojiParser instance;

    private EmojiParser() {
    }

    /**
     * The context is not used. Every call returns the one shared instance.
     */
    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    /**
     * Replaces the remaining supplementary characters of the text with codes
     */
    public String parseEmoji(String input) {
        // input must not be null.
        StringBuilder sb = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); ) {
            // Reads whole code points, so a surrogate pair becomes one code and not two halves. i
            // advances by 1 or 2 chars.
            int codePoint = input.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint)) {
                sb.append(ParseEmojiMsgUtil.toCode(codePoint));
            } else {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
