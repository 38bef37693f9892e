/*
 * Holds one process-wide XMPP connection behind a lazily created singleton and opens it on demand.
 * getConnection opens a connection only when none is held, reading host and port from
 * MessageService's stored preferences, and reports the outcome to the registered
 * XmppStatusLinster. closeConnection disconnects and forgets the connection, so the next
 * getConnection builds a new one. The connection and server settings are static, so every caller
 * shares them.
 */
package com.LansaLix.plugins.MLMsgPush.xmpp.manager;

import android.content.Context;

import com.LansaLix.utils.MLLog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.search.UserSearch;

public class XmppConnManager {
	public static  String SERVER_HOST;
	public static  String SERVER_NAME = "localhost.localdomain";
	public static  int SERVER_PORT;
	
	
	public static final String MSGACCOUNT = "msgAccount";
	public static final String MSGPASSWORD = "msgPassword";

	private static XMPPConnection connection = null;

	private static XmppConnManager instance;

	
	/**
	 * One listener only; setXmppStatusLinster replaces any earlier one.
	 */
	XmppStatusLinster mXmppStatusLinster;

	public void setXmppStatusLinster(XmppStatusLinster mXmppStatusLinster) {
		this.mXmppStatusLinster = mXmppStatusLinster;
	}

	/**
	 * Creates the instance at most once under the class lock; later calls return it without
	 * locking.
	 */
	public static XmppConnManager getInstance() {
		if (instance != null) {
			return instance;
		} else {
			synchronized (XmppConnManager.class) {
				if (instance == null) {
					instance = new XmppConnManager();
				}
			}
		}
		return instance;
	}

	private void openConnection(Context ctx) {
		MLLog.i("openConnection 打开连接。。。");
		try {
			// Opens when no connection exists or the held one is not authenticated; getConnection
			// calls this only when none exists.
			if (null == connection || !connection.isAuthenticated()) {
				SERVER_HOST=MessageService.getIP(ctx);
				if(SERVER_HOST==null){
					MLLog.i("站点域名未设置。");
					// Returns without notifying the listener, so the connection stays null and
					// getConnection returns null.
					return;
				}
				SERVER_PORT=MessageService.getPORT(ctx);
				if(SERVER_PORT==0){
					MLLog.i("站点端口未设置。");
					return;
				}
				// 配置类
				ConnectionConfiguration config = new ConnectionConfiguration(SERVER_HOST, SERVER_PORT, SERVER_NAME);
				config.setReconnectionAllowed(true);
				config.setSendPresence(true);
				config.setSASLAuthenticationEnabled(true);
				// TLS is used when the server offers it, and the roster is not fetched at login.
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
				config.setRosterLoadedAtLogin(false);
				// 创建连接
				MLLog.i("new XMPPConnection");
				connection = new XMPPConnection(config);
				MLLog.i("new XMPPConnection End");
				connection.connect();
				configureConnection(ProviderManager.getInstance());

				MLLog.i("openConnection 打开连接成功！");
				if (mXmppStatusLinster != null) {
					mXmppStatusLinster.onChange(1);
				}

			}

		} catch (Exception xe) {
			MLLog.i("openConnection 打开连接出错！");
			// Discards a partly built connection so the next getConnection starts over.
			connection = null;
			xe.printStackTrace();
			if (mXmppStatusLinster != null) {
				mXmppStatusLinster.onChange(0);
			}
		}
	}

	public XMPPConnection getConnection(Context ctx) {
		if (connection == null) {
			MLLog.i("getConnection连接不存在");
			openConnection(ctx);
		}
		return connection;
	}

	public void closeConnection() {
		if (connection != null) {
			connection.disconnect();
		}
		connection = null;
	}

	/**
	 * Registers parsers in the process-wide ProviderManager; registering the same element and
	 * namespace again replaces the earlier parser, so running this after every connect leaves one
	 * parser per pair.
	 */
	private static void configureConnection(ProviderManager pm) {

		// Private Data Storage
		pm.addIQProvider("query", "jabber:iq:private",
				new PrivateDataManager.PrivateDataIQProvider());

		// Time
		try {
			// Registered by class name; if that class cannot be loaded only this provider is
			// skipped and the rest still register.
			pm.addIQProvider("query", "jabber:iq:time",
					Class.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Message Events
		pm.addExtensionProvider("x", "jabber:x:event",
				new MessageEventProvider());

		// Offline Message Requests
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline",
				new OfflineMessageRequest.Provider());
		pm.addExtensionProvider("offline",
				"http://jabber.org/protocol/offline",
				new OfflineMessageInfo.Provider());

		// Last Activity
		pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());

		// User Search
		pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
	}

	public interface XmppStatusLinster {
		// 0 为链接中断 1为链接中
		void onChange(int i);

	}
}
