/*
 * Uploads form fields and files in one POST as a multipart/form-data body and reads the reply
 * using the same result/data envelope as the other requests. Volley calls getBody and
 * getBodyContentType when sending, and both use the same BOUNDARY so the server can split the
 * parts. The body holds every text field first, then every file with its header and raw bytes,
 * then the closing delimiter. The reply's "data" text goes to the listener's onResponse, and
 * failures go to its error side.
 */
package com.calmetix.market.common.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.calmetix.market.common.volley.ResponseError;
import com.calmetix.market.entitiy.FileItem;
import com.calmetix.market.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFileRequest extends Request<String> {
	private static final String TAG = "PostFileRequest";

	private ResponseListener mListener;
	private List<FileItem> mFileItems;
	private Gson mGson;
	private Type mType;
	private Map<String, String> mParams;
	/**
	 * Each part starts with "--" plus this value, and the body ends with it followed by "--"; it
	 * must match the value sent by getBodyContentType.
	 */
	private String BOUNDARY = "--------------520-13-14";
	private String MULTIPART_FORM_DATA = "multipart/form-data";

	public PostFileRequest(String url, Map<String, String> params,
			List<FileItem> fileItems, ResponseListener listener) {
		super(Request.Method.POST, url, listener);
		this.mFileItems = fileItems;
		this.mListener = listener;
		this.mParams = params;
		this.setShouldCache(false);
		// 5000 ms timeout with one retry; on the retry the timeout grows by the default backoff
		// multiplier.
		this.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parseData = null;
		Response<String> parseResult = null;
		try {
			String jsonString = new String(response.data, "utf-8");
			LogUtils.i(TAG, "[parseNetworkResponse] result:" + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.getInt("result") == 0) {
				// Empty string when "data" is missing.
				parseData = jsonObject.optString("data");
				parseResult = Response.success(parseData,
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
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

	@Override
	protected void deliverResponse(String response) {
		this.mListener.onResponse(response);
	}

	/**
	 * Builds the whole body in memory, so each file is read completely into the byte array before
	 * anything is sent; when the file list is null the superclass body is used instead.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] data = null;
		if (mFileItems != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StringBuffer stringBuffer;
			// Each text field becomes a part like "--" + BOUNDARY + "\r\nContent-Disposition:
			// form-data; name=\"key\"\r\n\r\nvalue\r\n".
			for (Iterator<Map.Entry<String, String>> it = mParams.entrySet()
					.iterator(); it.hasNext();) {
				stringBuffer = new StringBuffer();
				Map.Entry<String, String> entry = it.next();
				stringBuffer.append("--" + BOUNDARY);
				stringBuffer.append("\r\n");
				stringBuffer.append("Content-Disposition: form-data;");
				stringBuffer.append(" name=\"");
				stringBuffer.append(entry.getKey());
				stringBuffer.append("\"");
				stringBuffer.append("\r\n");
				stringBuffer.append("\r\n");
				stringBuffer.append(entry.getValue());
				stringBuffer.append("\r\n");
				LogUtils.i("thh", "MsgHeader:" + stringBuffer.toString());
				try {
					bos.write(stringBuffer.toString().getBytes("utf-8"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileItem mFileItem;
			// File parts add a filename to the disposition and a Content-Type line, then a blank
			// line before the raw bytes.
			for (int i = 0, count = mFileItems.size(); i < count; i++) {
				stringBuffer = new StringBuffer();
				mFileItem = mFileItems.get(i);
				stringBuffer.append("--" + BOUNDARY);
				stringBuffer.append("\r\n");
				stringBuffer.append("Content-Disposition: form-data;");
				stringBuffer.append(" name=\"");
				stringBuffer.append(mFileItem.paramName);
				stringBuffer.append("\"");
				stringBuffer.append("; filename=\"");
				stringBuffer.append(mFileItem.fileName);
				stringBuffer.append("\"");
				stringBuffer.append("\r\n");
				stringBuffer.append("Content-Type: ");
				try {
					// If the MIME type lookup throws, the exception is only printed and the header
					// line is left with no type.
					stringBuffer.append(mFileItem.getMimeType());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				stringBuffer.append("\r\n");
				stringBuffer.append("\r\n");
				LogUtils.i("thh", "MsgHeader:" + stringBuffer.toString());
				try {
					bos.write(stringBuffer.toString().getBytes("utf-8"));
					// Copies the file in 1024-byte chunks; the CRLF written after the bytes
					// separates this part from the next delimiter.
					InputStream ins = new FileInputStream(mFileItem.filePath);
					byte[] fileBuffer = new byte[1024];
					int length = -1;
					while ((length = ins.read(fileBuffer)) != -1) {
						bos.write(fileBuffer, 0, length);
						bos.flush();
					}
					ins.close();
					bos.write("\r\n".getBytes("utf-8"));
				} catch (IOException e) {
					e.printStackTrace();
					// A read failure is rethrown as AuthFailureError, the only checked exception
					// getBody may throw, so Volley fails the request instead of sending a partial
					// body.
					throw new AuthFailureError("cannot read " + mFileItem.filePath, e);
				}
			}
			// The closing delimiter adds "--" after the boundary to tell the server that no parts
			// follow.
			String end = "--" + BOUNDARY + "--\r\n";
			try {
				bos.write(end.getBytes("utf-8"));
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			return super.getBody();
		}
		return data;
	}

	/**
	 * Sent as the Content-Type header: "multipart/form-data; boundary=" followed by BOUNDARY.
	 */
	@Override
	public String getBodyContentType() {
		return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
	}

}
