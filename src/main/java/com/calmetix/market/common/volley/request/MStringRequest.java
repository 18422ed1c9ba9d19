/*
 * Volley string request that unwraps the same result/data JSON envelope and delivers only the
 * "data" text to the success listener. The raw body is logged first. A result of 0 gives success,
 * and anything else gives an error whose message ResponseError picks for the server's error_code.
 * Bodies that cannot be read as UTF-8 or are not JSON become ParseError. StringRequest keeps both
 * listeners and delivers the result.
 */
package com.calmetix.market.common.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.calmetix.market.common.volley.ResponseError;
import com.calmetix.market.utils.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MStringRequest extends StringRequest {
    private static final String TAG = "MStringRequest";

    public MStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public MStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parseData = null;
        Response<String> parseResult = null;
        try {
            String jsonString = new String(response.data, "utf-8");
            LogUtils.i(TAG, "[MStringRequest parseNetworkResponse] result:" + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getInt("result") == 0) {
                // optString yields an empty string when "data" is absent, so {"result":0} still
                // succeeds with "".
                parseData = jsonObject.optString("data");
                parseResult = Response.success(parseData, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // Falls back to CODE_FAIL when the envelope carries no "error_code".
                int errorCode = ResponseError.CODE_FAIL;
                if (jsonObject.has("error_code")) {
                    errorCode = jsonObject.getInt("error_code");
                }
                parseResult = Response.error(new ResponseError(
                        ResponseError.getMsgForCode(errorCode)));
            }
        } catch (UnsupportedEncodingException e) {
            parseResult = Response.error(new ParseError(e));
        } catch (JSONException e) {
            parseResult = Response.error(new ParseError(e));
        }
        return parseResult;
    }
}
