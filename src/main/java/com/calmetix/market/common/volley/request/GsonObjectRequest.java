/*
 * Sends a request and turns a JSON envelope of the form {"result":..., "data":...} into an object
 * of the caller-supplied type with Gson. Volley calls parseNetworkResponse on its worker thread
 * and then deliverResponse, which hands a success to the listener. Every failure becomes a Volley
 * error that reaches the same listener, because the listener is also passed to the superclass as
 * the error listener.
 */
package com.calmetix.market.common.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calmetix.market.common.volley.ResponseError;
import com.calmetix.market.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonObjectRequest<T> extends Request<T> {
	private static final String TAG = "GsonObjectRequest";
	private Gson mGson;
	private Type mType;
	private ResponseListener mListener;

	public GsonObjectRequest(String url, Type type, ResponseListener listener) {
		this(Request.Method.GET, url, type, listener);
	}

	public GsonObjectRequest(int method, String url, Type type, ResponseListener listener) {
		super(method, url, listener);
		mListener = listener;
		// Only fields annotated with @Expose in the target type are read from the data payload;
		// fields without it keep their defaults.
		mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		mType = type;
		// Responses are not stored in Volley's cache.
		this.setShouldCache(false);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		T parseData = null;
		Response<T> parseResult = null;
		try {
			String jsonString = new String(response.data, "utf-8");
			JSONObject jsonObject = new JSONObject(jsonString);
			// A "result" of 0 means success; a missing or non-integer "result" throws
			// JSONException and ends as a ParseError.
			if (jsonObject.getInt("result") == 0) {
				// getString returns the text form of "data", so an object or array payload is
				// turned back into JSON text and then parsed into mType.
				parseData = mGson.fromJson(jsonObject.getString("data"), mType);
				parseResult = Response.success(parseData,
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				// Without an "error_code" the generic code is used, so {"result":1} yields the
				// message for CODE_FAIL.
				int errorCode = ResponseError.CODE_FAIL;
				if (jsonObject.has("error_code")) {
					errorCode = jsonObject.getInt("error_code");
				}
				parseResult = Response.error(new ResponseError(ResponseError.getMsgForCode(errorCode)));
			}
		} catch (UnsupportedEncodingException e) {
			LogUtils.i(TAG, "[parseNetworkResponse] UnsupportedEncodingException:"
					+ e.getMessage());
			parseResult = Response.error(new ParseError(e));
		} catch (JSONException e) {
			LogUtils.i(TAG, "[parseNetworkResponse] JSONException:"
					+ e.getMessage());
			parseResult = Response.error(new ParseError(e));
		}
		return parseResult;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
