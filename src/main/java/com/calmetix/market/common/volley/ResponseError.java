package com.calmetix.market.common.volley;

import com.android.volley.VolleyError;

/**
 * Error of a response whose "result" is not 0; the message is readable text for the "error_code".
 */
public class ResponseError extends VolleyError {
    /**
     * Generic failure (also used when the response carries no error_code)
     */
    public static final int CODE_FAIL = 1000;
    /**
     * The seller has no bank information (order_add.php)
     */
    private static final int CODE_NO_BANK_INFO = 1011;

    /**
     * The message is the text from getMsgForCode.
     */
    public ResponseError(String message) {
        super(message);
    }

    /**
     * Unknown codes keep their number in the text: 1005 gives "Server error (code 1005)".
     */
    public static String getMsgForCode(int code) {
        switch (code) {
            case CODE_FAIL:
                return "Operation failed";
            case CODE_NO_BANK_INFO:
                return "The seller has no bank information";
            default:
                return "Server error (code " + code + ")";
        }
    }
}
