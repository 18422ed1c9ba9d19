/*
 * Serves the remote chat interface over one XMPP connection, created once per process by
 * getInstance. connect opens the connection on a worker thread, and the connected callback then
 * registers and logs in the account. authenticated and connectionClosed keep isLogined in step, so
 * login runs only while it is false. Incoming chat messages reach processPacket and go to
 * IMMessageCenter, and sendMsg sends through a lazily made ChatManager. disconnect drops both the
 * connection and the shared instance, so the next getInstance starts over.
 */
package com.calmetix.market.common;

import android.content.Context;
import android.os.RemoteException;

import com.calmetix.market.IChatInterface;
import com.calmetix.market.MyApplication;
import com.calmetix.market.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.ping.PingManager;

@SuppressWarnings("deprecation")
public class ChatImplement extends IChatInterface.Stub implements
		ConnectionListener, PacketListener {
	private static final String TAG = "XmppManagerImpl";

	/**
	 * Host and port are read once from system properties when the class loads, with built-in
	 * defaults; 5222 is the standard XMPP client port.
	 */
	private static final int XMPP_SERVER_PORT = Integer.getInteger("market.xmpp.port", 5222);
	private static final String XMPP_SERVER_HOST = System.getProperty("market.xmpp.host", "203.0.113.72");

	static {
		// Configure huge reply timeout
		SmackConfiguration
				.setDefaultPacketReplyTimeout(40000);

		// Class.forName runs each class's static initializer, and a missing class only prints a
		// trace while loading goes on. The 40000 ms timeout set above is what regAccount and login
		// pass to nextResult, so each of them can block for up to 40 s.
		try {
			// Load services that register themselves on class loading
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
			Class.forName(ServiceDiscoveryManager.class.getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static ChatImplement mChatImplement = null;
	private boolean isLogined = false;
	private Context mContext;
	private PingManager mPingManager;
	private XMPPTCPConnection mXmppConnection;
	private ChatManager mChatManager;

	/**
	 * Only the Context from the first getInstance call is kept; later contexts are ignored until
	 * disconnect clears the instance.
	 */
	private ChatImplement(Context context) {
		mContext = context;
		SmackConfiguration.DEBUG_ENABLED = false; // its output holds the passwords
		SmackAndroid.init(mContext);

		ConnectionConfiguration connectionConfig = new ConnectionConfiguration(
				XMPP_SERVER_HOST, XMPP_SERVER_PORT);
		// TLS is required, automatic reconnection is on, presence is sent at login, and PLAIN is
		// put first in the SASL preference list.
		connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		connectionConfig.setReconnectionAllowed(true);
		connectionConfig.setSendPresence(true);
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);

		mXmppConnection = new XMPPTCPConnection(connectionConfig);
		mXmppConnection.addConnectionListener(this);
		mXmppConnection.addPacketListener(this, new PacketTypeFilter(
				Message.class));

		// ping服务器保持连接
		mPingManager = PingManager.getInstanceFor(mXmppConnection);
	}

	public static ChatImplement getInstance(Context context) {
		if (mChatImplement == null) {
			synchronized (ChatImplement.class) {
				if (mChatImplement == null) {
					mChatImplement = new ChatImplement(context);
				}
			}
		}

		return mChatImplement;
	}

	@Override
	public void connect() throws RemoteException {
		LogUtils.e(TAG, "[connect]");

		// Connecting blocks on the network, so it runs on a new thread and the call returns at
		// once; errors are only logged, and success shows up later as the connected callback.
		new Thread() {
			@Override
			public void run() {
				try {
					synchronized (ChatImplement.class) {
						if (mXmppConnection != null
								&& !mXmppConnection.isConnected()) {
							mXmppConnection.connect();
						}
					}
				} catch (SmackException e) {
					LogUtils.e(TAG, "[connect] SmackException:"
							+ e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					LogUtils.e(TAG, "[connect] IOException:" + e.getMessage());
					e.printStackTrace();
				} catch (XMPPException e) {
					LogUtils.e(TAG, "[connect] XMPPException:"
							+ e.getMessage());
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 注册openfire账号
	 */
	public boolean regAccount(String account) throws RemoteException {
		boolean registerResult = false;

		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo(mXmppConnection.getServiceName());

		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("username", account);
		attributes.put("password", MyApplication.mApp.mAccount.password);
		reg.setAttributes(attributes);

		// 过滤器
		PacketFilter filter = new AndFilter(new PacketIDFilter(
				reg.getPacketID()), new PacketTypeFilter(IQ.class));
		// 消息收集器
		PacketCollector collector = mXmppConnection.createPacketCollector(filter);
		// The collector exists before the send, so a reply that arrives before nextResult is
		// called is still queued; if sending fails, the collector is cancelled and false is
		// returned.
		try {
			// 发送注册消息
			mXmppConnection.sendPacket(reg);
		} catch (SmackException.NotConnectedException e) {
			LogUtils.e(TAG, "[regAccount] SmackException.NotConnectedException:"
					+ e.getMessage());
			collector.cancel();
			return registerResult;
		}

		// 获取注册结果
		IQ result = (IQ) collector.nextResult(SmackConfiguration
				.getDefaultPacketReplyTimeout());
		// Stop queuing results停止请求results（是否成功的结果）
		collector.cancel();

		// Only a missing reply within the timeout or a send failure yields false; an ERROR reply
		// is logged but returns true like RESULT, so login goes ahead whenever the server answers.
		if (result == null) {
			LogUtils.e(TAG, "[regAccount] Server no response");
		} else if (result.getType() == IQ.Type.ERROR) {
			LogUtils.e(TAG, "[regAccount] Account register fail, Error:"
					+ result.getError().toString());
			registerResult = true;
		} else if (result.getType() == IQ.Type.RESULT) {
			LogUtils.e(TAG, "[regAccount] Account register success");
			registerResult = true;
		}

		return registerResult;
	}

	@Override
	public void login(String account) throws RemoteException {
		// Ids get an "m" prefix, e.g. id 42 logs in as m42; sendMsg prefixes recipients the same
		// way.
		String username = "m" + account;
		LogUtils.e(TAG, "[login] account:" + username);
		if (regAccount(username)) {
			try {
				mXmppConnection.login(username, MyApplication.mApp.mAccount.password);
				mXmppConnection.sendPacket(new Presence(Presence.Type.available));
				
				// After presence is sent, this waits up to the reply timeout for the next IQ of
				// any type and drops it unread.
				PacketFilter filter = new PacketTypeFilter(IQ.class);
				PacketCollector collector = mXmppConnection
						.createPacketCollector(filter);
				IQ result = (IQ) collector
						.nextResult(SmackConfiguration
								.getDefaultPacketReplyTimeout());
				collector.cancel();
			} catch (XMPPException e) {
				// Login errors are only printed; isLogined stays false, so the next connected
				// event tries again.
				e.printStackTrace();
			} catch (SmackException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			LogUtils.e(TAG, "[login]: Account register fail");
		}
	}

	@Override
	public void sendMsg(String userId, String message) throws RemoteException {
		userId = "m" + userId;
		LogUtils.i(TAG, "[sendMsg] userId:" + userId + "--message:" + message);

		if (mChatManager == null) {
			mChatManager = ChatManager.getInstanceFor(mXmppConnection);
		}

		// A new Chat with no listener is made for each message, addressed as the prefixed id at
		// the server host, e.g. user 7 becomes m7@ plus the host; replies come in through
		// processPacket.
		Chat createChat = mChatManager.createChat(
				userId + "@" + XMPP_SERVER_HOST, null);
		try {
			createChat.sendMessage(message);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
			// Send failures become RemoteException so the caller on the other side of the binder
			// sees them.
			throw new RemoteException(e.toString());
		} catch (XMPPException e) {
			e.printStackTrace();
			throw new RemoteException(e.toString());
		}
	}

	@Override
	public boolean disconnect() throws RemoteException {
		boolean isDisconnect = false;
		LogUtils.e(TAG, "disconnect()");
		if (mXmppConnection != null) {
			try {
				mXmppConnection.disconnect();
				mXmppConnection = null;
				mChatImplement = null;

				isDisconnect = true;
			} catch (SmackException.NotConnectedException e) {
				// If the connection was already down, the fields stay set and false is returned.
				e.printStackTrace();
			}
		}

		return isDisconnect;
	}

	@Override
	public boolean isConnect() throws RemoteException {
		return mXmppConnection.isConnected();
	}

	@Override
	public void connected(XMPPConnection connection) {
		LogUtils.e(TAG, "[connected]");
		try {
			if (!isLogined) {
				login(MyApplication.mApp.mAccount.id);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Set after the login attempt whether or not it succeeded, so pinging starts even when
		// login failed.
		mPingManager.setPingInterval(30);// 30s up;
	}

	@Override
	public void authenticated(XMPPConnection connection) {
		LogUtils.e(TAG, "[authenticated]");
		isLogined = true;
	}

	@Override
	public void connectionClosed() {
		LogUtils.e(TAG, "[connectionClosed]");
		isLogined = false;
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		LogUtils.e(TAG, "[connectionClosedOnError]");
		// String.valueOf turns a null message into "null", so only errors whose message mentions
		// conflict trigger a full disconnect, which also clears the shared instance; other errors
		// are just logged.
		if (String.valueOf(e.getMessage()).contains("conflict")) {
			try {
				disconnect();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		LogUtils.e(TAG, "[reconnectingIn]");
	}

	@Override
	public void reconnectionSuccessful() {
		LogUtils.e(TAG, "[reconnectionSuccessful]");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		LogUtils.e(TAG, "[reconnectionFailed]");
	}

	@Override
	public void processPacket(Packet packet) throws SmackException.NotConnectedException {
		LogUtils.e(TAG, "[processPacket]");
		// Only chat-type messages with a body go on; the trimmed body must be JSON that
		// parserMessage can read, and an exception from it propagates out of here.
		if (packet instanceof Message) {
			Message message = (Message) packet;
			if (message.getType() == Message.Type.chat && message.getBody() != null) {
				String body = message.getBody().trim();
				IMMessageCenter.parserMessage(mContext, body);
			}
		}
	}
}
