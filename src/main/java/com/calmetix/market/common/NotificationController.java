/*
 * Posts one message notification for the app: a single Notification is built at creation and
 * reworked for each incoming message, which also plays the default notification sound. Every post
 * uses the same id, so a new message replaces the previous one, and cancel removes it. Tapping it
 * opens MainActivity, bringing an existing instance to the top.
 */
package com.calmetix.market.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.text.SpannableString;

import com.calmetix.market.R;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.ui.MainActivity;
import com.calmetix.market.utils.ParseEmojiMsgUtil;

public class NotificationController {
	private static NotificationController mNotificationController = null;
	private PendingIntent contentIntent;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private Context mContext;
	private MediaPlayer mMediaPlayer;

	/**
	 * Keeps the Context from the first call for the life of the process; later contexts are
	 * ignored.
	 */
	public static NotificationController getInstance(Context context) {
		if (mNotificationController == null) {
			synchronized (NotificationController.class) {
				if (mNotificationController == null) {
					mNotificationController = new NotificationController(context);
				}
			}
		}

		return mNotificationController;
	}

	private NotificationController(Context context) {
		mContext = context;
		initNotification();
	}

	private void initNotification() {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(R.mipmap.ic_launcher, "", System.currentTimeMillis());
		mNotification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		mNotification.flags = Notification.FLAG_AUTO_CANCEL; //提醒类型
		Intent intent = new Intent(mContext, MainActivity.class); 
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
	}
	
	public void showNotification(Message msg) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}

		try {
			// One player is reused across calls: reset returns it to idle so a new data source can
			// be set, and prepare loads the sound synchronously. Any failure only skips the sound.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mMediaPlayer.prepare(); // 准备播放
			mMediaPlayer.start(); // 播放
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Order and evaluation messages show a fixed string; any other type shows the message
		// content itself as ticker and body text.
		if (msg.contentType == Message.CONTENT_TYPE_ORDER) {
			mNotification.tickerText = mContext.getString(R.string.received_order_message);
		} else if (msg.contentType == Message.CONTENT_TYPE_EVALUATE) {
			mNotification.tickerText = mContext.getString(R.string.received_evaluatioin_message);
		} else {
			mNotification.tickerText = msg.content;
		}
		
		SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(
				mContext, mNotification.tickerText.toString());
		// recoverBuilder starts from the previous notification, so its icon, flags and tap intent
		// carry over, and the rebuilt one is stored for the next call.
		mNotification = Notification.Builder.recoverBuilder(mContext, mNotification).setContentTitle(msg.send.nickname)
				.setContentText(spannableString).setContentIntent(contentIntent).build();
		mNotificationManager.notify(R.string.app_name, mNotification);
	}

	public void cancel() {
		mNotificationManager.cancel(R.string.app_name);
	}
}
