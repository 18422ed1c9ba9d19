/*
 * Input filter that caps text length by weight: characters from U+4E00 to U+9FA5 count as two, all
 * others as one. filter works out the room left in the text that stays after the edit. It then
 * keeps the longest prefix of the inserted text that fits.
 */
package com.calmetix.market.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the input length; a Chinese character counts as two.
 */
public class InputLengthFilter implements InputFilter {

    private int maxLength;

    public InputLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        // Room left after the edit. For example, maxLength 5 and kept text "abc" leave 2, so an
        // inserted "你好" keeps only "你". If the kept text is already over the limit, left is
        // negative and nothing is kept.
        int left = maxLength - kept.length() - countChinese(kept);
        int keep = start;
        while (keep < end) {
            int weight = isChinese(source.charAt(keep)) ? 2 : 1;
            if (weight > left) {
                break;
            }
            left -= weight;
            keep++;
        }
        if (keep == end) {
            // Returning null tells the framework to accept the whole insertion unchanged.
            return null;
        }
        // don't cut a surrogate pair in half
        if (keep > start && Character.isHighSurrogate(source.charAt(keep - 1))) {
            keep--;
        }
        return source.subSequence(start, keep);
    }

    /**
     * number of Chinese characters in the text
     */
    public static int countChinese(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (isChinese(str.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    private static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }
}
