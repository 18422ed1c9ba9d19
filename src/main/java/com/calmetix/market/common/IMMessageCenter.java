/*
 * Moves chat payloads between the UI, the backend and the chat interface. An outgoing message is
 * first posted to the server, which returns its id, and is then serialized to JSON and sent over
 * the chat interface. An incoming JSON body is parsed into a Message, posted on the default
 * EventBus and shown as a notification. All methods lock on the class, so they never overlap.
 */
package com.calmetix.market.common;

import android.content.Context;
import android.os.RemoteException;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmetix.market.IChatInterface;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.BaseActivity;
import com.calmetix.market.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageCenter {
	public static final String TAG = "IMMessageCenter";

	public synchronized static void sendMessage(IChatInterface mChatManager,
			String userId, String content) throws RemoteException {
		LogUtils.i(TAG, "[sendMessage] userId:" + userId + "----content:" + content);
		mChatManager.sendMsg(userId, content);
	}

	public synchronized static void parserMessage(Context context,
			String message) {
		LogUtils.i(TAG, "[parserMessage] messageContent:" + message);

		// Gson throws on a body that is not valid JSON, and that exception propagates to the
		// caller, processPacket.
		Message msgObj = new Gson().fromJson(message,
				new TypeToken<Message>() {
				}.getType());

		EventBus.getDefault().post(new MessageEvent(0, msgObj));

		NotificationController.getInstance(context).showNotification(msgObj);
	}

	public synchronized static void uploadAndSendMsg(final BaseActivity activity,
			final IChatInterface mChatManager, final Message message) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("send_id", message.send.id);
		params.put("accept_id", message.accept.id);
		params.put("product_id", message.product.id);
		params.put("type", message.type + "");
		params.put("content_type", message.contentType + "");
		params.put("content", message.content);
		params.put("session", message.getMessageSessionId());
		// A request error, a reply without an "id" field or a failed send are each reported
		// through the activity's error handler.
		NetApi.postRequest(NetApi.URL_MESSAGE_DEFER, params, new ResponseListener<String>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				activity.sendHandlerRequestErrorMessage(error.getMessage());
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					message.id = jsonObject.getString("id");

					// The JSON is taken before the trim below, so the sent payload keeps the full
					// content; the trim only changes the caller's object, e.g. "a,b,c,d" splits
					// into 4 parts and becomes "a,b,c".
					String messageJsonStr = new Gson().toJson(message);
					if (message.content.split(",").length > 3) {
						message.content = message.content.substring(0, message.content.lastIndexOf(","));
					}
					// The recipient is the raw accept id; sendMsg adds the "m" prefix.
					sendMessage(mChatManager, message.accept.id, messageJsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
					activity.sendHandlerRequestErrorMessage(e.getMessage());
				} catch (RemoteException e) {
					e.printStackTrace();
					activity.sendHandlerRequestErrorMessage(e.getMessage());
				}
			}
		});
	}
}
