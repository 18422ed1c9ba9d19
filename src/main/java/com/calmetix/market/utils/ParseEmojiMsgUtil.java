package com.calmetix.market.utils;

import android.content.Context;
import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts emoji in a message to codes of the form [e]1f600[/e] (hex code point) and back.
 */
public class ParseEmojiMsgUtil {

    /**
     * Accepts 1 to 6 hex digits in either case, while toCode always writes lowercase.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\[e\\]([0-9a-fA-F]{1,6})\\[/e\\]");

    /**
     * Replaces the emoji characters of the input text with their codes
     */
    public static String convertToMsg(CharSequence cs, Context context) {
        String text = cs.toString();
        StringBuilder sb = new StringBuilder(text.length());
        // Walks by code point so a surrogate pair becomes one code, e.g. U+1F600 gives
        // [e]1f600[/e].
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (isEmoji(codePoint)) {
                sb.append(toCode(codePoint));
            } else {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    /**
     * Turns the codes in a message back into characters, for display
     */
    public static SpannableString getExpressionString(Context context, String str) {
        if (str == null) {
            // A null message shows as empty text.
            return new SpannableString("");
        }
        Matcher matcher = CODE_PATTERN.matcher(str);
        StringBuffer sb = new StringBuffer(str.length());
        while (matcher.find()) {
            // Six hex digits always fit an int. Values above 0x10FFFF, such as ffffff, keep their
            // code text.
            int codePoint = Integer.parseInt(matcher.group(1), 16);
            String replacement = Character.isValidCodePoint(codePoint)
                    ? new String(Character.toChars(codePoint)) : matcher.group();
            // Quoting is needed because a decoded character may be '$' or '\', e.g. [e]24[/e].
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return new SpannableString(sb);
    }

    static String toCode(int codePoint) {
        return "[e]" + Integer.toHexString(codePoint) + "[/e]";
    }

    private static boolean isEmoji(int codePoint) {
        // Joiners, keycaps and style selectors are coded one by one, so a combined emoji becomes
        // several codes and is rebuilt in order on decode.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // pictographs, emoticons, flags, skin tones
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)  // technical symbols (watch, hourglass...)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)  // misc symbols and dingbats
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)  // arrows, star, circle
                || codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0xFE0F; // joiner, keycap, emoji style
    }
}
