/*
 * Runs a foreground Android service that logs one device-derived account into an XMPP server and
 * turns each incoming chat message into a status-bar notification. The start path runs on a new
 * thread: it takes the shared connection from XmppConnManager, attaches a connection listener,
 * logs in, announces presence and listens for chats. Any failure closes the connection and, unless
 * the manager has reported a failed open, schedules a re-registration 15 seconds later on
 * timerSchedule. Status reports from XmppConnManager arrive through onChange and toggle allStop,
 * which gates those retries. The static helpers keep server address, topics, tokens, URLs and the
 * last message in two SharedPreferences files.
 */
package com.LansaLix.plugins.MLMsgPush.xmpp.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.LansaLix.LoadActivity;
import com.LansaLix.base.Config;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLMsgPush.BootBroadcastReceiver;
import com.LansaLix.plugins.MLMsgPush.xmpp.logic.XmppWorker;
import com.LansaLix.plugins.MLMsgPush.xmpp.network.XMPPNetTask;
import com.LansaLix.plugins.MLMsgPush.xmpp.protocals.ProtocalCommon;
import com.LansaLix.utils.MLLog;
import com.evtano.ydkj.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service implements XmppConnManager.XmppStatusLinster {

	/**
	 * Set by onChange(0) and cleared by any other code; while it is set, a failed start schedules
	 * no retry.
	 */
	private boolean allStop;// 关闭消息推送

	public static final String PREF_STARTED = "isStarted";
	public static final String SERVICENAME = "com.LansaLix.plugins.MLMsgPush.xmpp.manager.MessageService";

	private SharedPreferences mPrefs;
	public static final String MSGSHAREPREFERENCE = "msgPreferenceManager";
	public static final String MSGTAG = "MSGPushService";

	private static final String ACTION_STOP = SERVICENAME + ".STOP";

	/**
	 * Static, so the connection listener, islogin and loginXmpp all read the connection last
	 * returned by getConnection; it keeps that reference even after
	 * XmppConnManager.closeConnection drops its own, so islogin then checks the old object.
	 */
	public static XMPPConnection con = null;

	private ChatManager cm;
	private XmppConnManager conManager;

	private LogUtil log = LogUtil.getLogger();
	private boolean mStarted;
	/**
	 * Single-thread scheduler for the delayed retry; stopSchedule shuts it down, so start replaces
	 * it before scheduling again.
	 */
	private ScheduledExecutorService timerSchedule;
	private NotificationManager mNotificationManager;
	private BootBroadcastReceiver destroyReceiver;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String[] obj = (String[]) msg.obj;
				break;
			}
		}
	};

	/**
	 * The SERVICENAME action differs from ACTION_STOP, so onStart goes on to start the connection.
	 */
	public static void actionStart(Context ctx) {
		MLLog.i("准备开启推送服务。。。");
		Intent i = new Intent(ctx, MessageService.class);
		i.setAction(SERVICENAME);
		ctx.startService(i);
	}

	/**
	 * stopService ends the service without delivering this intent to onStart, so shutdown runs
	 * through onDestroy.
	 */
	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, MessageService.class);
		i.setAction(ACTION_STOP);
		ctx.stopService(i);
	}

	private boolean wasStarted() {
		return mPrefs.getBoolean(PREF_STARTED, false);
	}

	/**
	 * Updates the in-memory flag read by start and onDestroy, and persists it only when mPrefs has
	 * been set.
	 */
	private void setStarted(boolean started) {
		mStarted = started;
		if (mPrefs != null) {
			mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
		}
	}

	static {
		// Loading the class runs its static initializer before any connection is built; a failure
		// is only printed.
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable: callers control the service only through start and stop intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter receiverFilter=new IntentFilter();
		receiverFilter.addAction("com.LansaLix.plugins.destroy");
		// Paired with the unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws.
		registerReceiver(destroyReceiver = new BootBroadcastReceiver(), receiverFilter);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		conManager = XmppConnManager.getInstance();
		// Makes this service the manager's one listener, replacing any earlier one, so open
		// results reach onChange.
		conManager.setXmppStatusLinster(this);
		timerSchedule = Executors.newScheduledThreadPool(1);
		Intent stopIntent = new Intent("com.LansaLix.plugins.destroy");
		PendingIntent sender = PendingIntent.getService(this, 0, stopIntent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Fires the destroy-action intent every 10 seconds from now and wakes the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),10*1000, sender);
			Notification myNotify = new Notification();
			myNotify.icon = R.drawable.light_blue_point;
			myNotify.tickerText = "";
			myNotify.when = System.currentTimeMillis();
			myNotify.flags = Notification.FLAG_NO_CLEAR;
			RemoteViews rv = new RemoteViews(getPackageName(), R.layout.mlink_notification);
			 rv.setTextViewText(R.id.text_content, "love");
			 myNotify.contentView = rv;
			 		
			PendingIntent contentIntent = PendingIntent.getActivity(this,  1,stopIntent,1);
			myNotify.contentIntent = contentIntent;
			// Foreground with a non-clearable notification under id 1; onDestroy removes it with
			// stopForeground(true).
			startForeground(1, myNotify);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// A null intent, as a sticky restart can deliver, also starts the connection; only the
		// ACTION_STOP action skips it.
		if (intent == null
				|| !intent.getAction().equals(ACTION_STOP))
			start();
	}

	/**
	 * Returns early only when the shared connection is connected and authenticated and mStarted is
	 * true; otherwise it runs the whole connect-and-login sequence on a new thread so the network
	 * work stays off the main thread.
	 */
	private synchronized void start() {
		if (islogin() && mStarted) {
			log.i("Attempt to start connection that is already active");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				log.i("MessageService:onStart");
				try {
					log.i("调用 XMPPConnection.getConnection 获取连接");
					// Returns null when opening fails or host or port is unset; the next line then
					// throws and control lands in the catch below.
					con = conManager.getConnection(MessageService.this);
					con.addConnectionListener(new ConnectionListener() {
						@Override
						public void connectionClosed() {
							log.e("来自连接监听," + "conn正常关闭");
						}

						@Override
						public void connectionClosedOnError(Exception e) {
							// String.valueOf turns a null message into "null" so contains cannot
							// throw; a stream conflict drops the shared connection so the next
							// getConnection opens a new one.
							if(String.valueOf(e.getMessage()).contains("conflict")){
								conManager.closeConnection();
							}else if(String.valueOf(e.getMessage()).contains("Connection timed out")){
								
							}
							
							log.e("connectionClosedOnError:" + e.getMessage());
						}

						@Override
						public void reconnectingIn(int seconds) {
							log.e("来自连接监听," + "conn重连中..." + seconds);
						}

						@Override
						public void reconnectionFailed(Exception e) {
							log.e("来自连接监听," + "conn失败：" + e.getMessage());
						}

						@Override
						public void reconnectionSuccessful() {
							log.e("来自连接监听," + "conn重连成功");
						}
					});
					log.i("MessageService:loginXmpp");
					loginXmpp();
				} catch (Exception e) {
					log.e("MessageService:onStart Error and retry 1 seonds later "
							+ "\n" + e.getMessage());
					// Clears the flag so the next start does not return early.
					setStarted(false);
					// When openConnection failed it has already called onChange(0), setting
					// allStop, so that path schedules no retry; failures after a successful open,
					// such as a rejected login, do retry.
					if(!allStop){
					// a shut down executor rejects new tasks: take a new one
					if (timerSchedule.isShutdown()) {
						timerSchedule = Executors.newScheduledThreadPool(1);
					}
					timerSchedule.schedule(new Runnable() {
						@Override
						public void run() {
							log.e("MessageService:retry new MessageService"
									+ "\n");
							// The retry goes through a new XmppWorker registration rather than
							// calling start directly.
							XmppWorker mWork = new XmppWorker(MessageService.this);
							mWork.register();
						}
					}, 15, TimeUnit.SECONDS);
					}
				}
			}
		}).start();
	}

	/**
	 * True only when the static connection exists and is both connected and authenticated; an
	 * exception while asking counts as not logged in.
	 */
	private boolean islogin() {
		boolean login;
		try {
			if (con != null) {
				boolean isconnected = con.isConnected();
				boolean isAuthenticated = con.isAuthenticated();
				login = isAuthenticated && isconnected;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			login = false;
		}
		return login;
	}

	private void loginXmpp() throws Exception {
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// For package name p and device id d the account is p_d; the password is the first
			// five characters of the Base64 form of that account string, so both come only from
			// values on the device.
			String accounts = getApplication().getPackageName() + "_"
					+ tm.getDeviceId();
			String password = Base64.encodeBytes(accounts.getBytes()).substring(0, 5);

			// Returns the connection that start just opened, unless it was closed meanwhile, in
			// which case this opens a new one.
			XMPPConnection xmpp = conManager.getConnection(MessageService.this);
			 xmpp.login(accounts, password);
			log.i("start login： login()");

			Presence presence = new Presence(Presence.Type.available);
			xmpp.sendPacket(presence);
			log.i("start login： sendPacket()");

			// Reads the static con, which start set to the same connection.
			cm = con.getChatManager();
			cm.addChatListener(new ChatManagerListener() {
				@Override
				public void chatCreated(Chat chat, boolean createdLocally) {
					// Every chat, whether created locally or by the server, gets a listener that
					// shows each message body as a notification.
					chat.addMessageListener(new MessageListener() {
						@Override
						public void processMessage(Chat chat,
								org.jivesoftware.smack.packet.Message message) {
							log.i("服务器发来的消息是："
									+ message.getBody());
							// 展示消息
							setNotiType(Config.icon,message.getBody());
						}
					});
				}
			});
			setStarted(true);
			log.i("login： is ok!");
			// Cancels any retry still pending from an earlier failure.
			stopSchedule();
		} catch (Exception e1) {
			log.i("login： is not ok!");
			conManager.closeConnection();
			// Rethrown so the catch in start resets the flag and decides on a retry.
			throw e1;
		}
	}

	private void stopSchedule() {
		if (!timerSchedule.isShutdown()) {
			// shutdown refuses new tasks and shutdownNow also drops a delayed retry that has not
			// run yet; the executor cannot take tasks afterwards.
			timerSchedule.shutdown();
			timerSchedule.shutdownNow();
		}
	}

	/**
	 * Notification id 0 is reused, so each new message replaces the previous one in the status
	 * bar.
	 */
	protected void setNotiType(int iconId, String message) {
		// 配置通知消息
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_SOUND;

		n.icon = Config.icon;
		n.when = System.currentTimeMillis();
		// Ticker and layout text are the alert field of the JSON body, or empty when it cannot be
		// read.
		n.tickerText = jsonResolve(message);
		Intent mIntent = new Intent(this, LoadActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Stores the raw body before the notification is shown; getPushMsg reads it back and
		// clearPushMsg removes it.
		setPushMsg(this, message);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes it each
		// time.
		PendingIntent pi = PendingIntent.getActivity(this, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = pi;
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.mlink_notification);
		rv.setTextViewText(R.id.text_content, n.tickerText);
		n.contentView = rv;

		// 发起通知
		mNotificationManager.notify(0, n);
	}

	/**
	 * getString throws JSONException both for text that does not parse and for a missing alert
	 * key, so either case returns the empty string.
	 */
	private String jsonResolve(String json) {
		String alert = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			alert = jsonObject.getString("alert");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return alert;
	}

	@Override
	public void onDestroy() {
		// The connection is closed here only when a login has completed since the last failure.
		if (mStarted) {
			if(conManager!=null){
				conManager.closeConnection();
			}
		}
		// Cancelling the alarm needs a PendingIntent equal to the one from onCreate: same request
		// code 0 and same action.
		stopSchedule();
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(
				PendingIntent.getService(this, 0, new Intent("com.LansaLix.plugins.destroy"), 0));
		unregisterReceiver(destroyReceiver);
		stopForeground(true);
		// Sent after this service's own receiver is unregistered, so only other registered
		// receivers get it.
		sendBroadmessage();
	}
	private void sendBroadmessage() {
		Intent mintent=new Intent("com.LansaLix.plugins.destroy");
		sendBroadcast(mintent);
	}

	/**
	 * Asks the server to unsubscribe, using the stored URL or a fixed default path; the request is
	 * sent only when a token is stored under MSGTAG, and without one nothing is sent and the
	 * service keeps running.
	 */
	private void stop() {
		setStarted(false);
		String localUnURL = getUnSubscibeURL(this);
		String url ="";
		if(localUnURL != null){
			url =localUnURL;
		} else{
			url = "/CloudCpns/xmpp/unsubscribe";
		}
		SharedPreferences mPrefState = getSharedPreferences(MSGTAG,
				Context.MODE_PRIVATE);
		String token = mPrefState.getString("token", null);
		if (token != null) {
			XMPPNetTask xmppunRegisterNetWork = new XMPPNetTask(ProtocalCommon.getProtocalByPID(10066328), token, url) {
				@Override
				protected void onResponse(XMPPNetTask task, Object result) {
					MessageService.this.log.i("UnRegister:" + result.toString());
					// After the server answers, stored topics and the subscribe flag are cleared
					// and the service stops itself.
					LoginOutTopics(MessageService.this);
					SharedPreferences mPrefState = MessageService.this.getSharedPreferences(
							MSGTAG, Context.MODE_PRIVATE);
					mPrefState.edit().putBoolean("isSubscribe", false).commit();
					MessageService.this.stopSelf();
				}
			};
			xmppunRegisterNetWork.setContext(getApplicationContext(), getApplication());
			xmppunRegisterNetWork.send();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	public static void setIP(Context context, String ip) {
		// A null address is ignored so the stored one stays.
		if (ip == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("msgPushIp", ip);
		editor.commit();
	}

	public static String getIP(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences prefs = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		// Falls back to a fixed address when none is stored; null only for a null context, which
		// openConnection treats as unset.
		return prefs.getString("msgPushIp", "203.0.113.10");
	}

	public static void setPORT(Context context, int port) {
		SharedPreferences prefs = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt("msgPushPort", port);
		editor.commit();
	}

	public static int getPORT(Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences prefs = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		// Falls back to the standard XMPP client port 5222; 0 for a null context, which
		// openConnection treats as unset.
		return prefs.getInt("msgPushPort", 5222);
	}

	public static void setPushMsg(Context context, String msg) {
		SharedPreferences prefs = context.getSharedPreferences(
				MSGTAG, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("pushMsg", msg);
		editor.commit();
	}

	public static String getPushMsg(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				MSGTAG, Context.MODE_PRIVATE);
		return prefs.getString("pushMsg", null);
	}

	public static void clearPushMsg(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				MSGTAG, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Putting null removes the key, so getPushMsg then returns null.
		editor.putString("pushMsg", null);
		editor.commit();
	}
	
	public static void setTopics(Context context, String[] topics) {
		SharedPreferences prefs = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		String topicName = "";
		// Joins items with && between them: {"a","b"} becomes "a&&b"; an empty array stores "",
		// which getTopics splits back into one empty string.
		for (int i = 0; i < topics.length; i++) {
			String temp = topics[i];
			if (i < topics.length - 1) {
				topicName += temp + "&&";
			} else {
				topicName += temp;
			}
		}
		editor.putString("topicName", topicName);
		editor.commit();
	}

	public static String[] getTopics(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		String oldTopic = prefs.getString("topicName", null);
		if (oldTopic != null) {
			return oldTopic.split("&&");
		}
		return null;
	}
	
	/**
	 * Reads tokenName from MSGSHAREPREFERENCE, a different key and file from the token that stop
	 * reads under MSGTAG.
	 */
	public static String getToken_2(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		return prefs.getString("tokenName", null);
	}

	public static void setToken(Context context, String token) {
		SharedPreferences prefs = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("tokenName", token);
		editor.commit();
	}

	public static void LoginOutTopics(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Removes the key, so getTopics returns null until setTopics runs again.
		editor.putString("topicName", null);
		editor.commit();
	}
	
	public static String getRegisterURL(Context context){
		SharedPreferences mSharePreferenceMsg = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		return mSharePreferenceMsg.getString("registerURL", null);
	}

	public static void setRegisterURL(Context context,String registerURL) {
		SharedPreferences mSharePreferenceMsg = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		Editor editor = mSharePreferenceMsg.edit();
		editor.putString("registerURL", registerURL);
		editor.commit();
	}
	
	public static String getSubscibeURL(Context context){
		SharedPreferences mSharePreferenceMsg = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		return mSharePreferenceMsg.getString("subscibeURL", null);
	}
	
	public static void setSubscibeURL(Context context,String subscibeURL) {
		SharedPreferences mSharePreferenceMsg = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		Editor editor = mSharePreferenceMsg.edit();
		editor.putString("subscibeURL", subscibeURL);
		editor.commit();
	}
	
	public static void setUnSubscibeURL(MLinkBaseActivity baseActivity,String unSubscibeURL) {
		SharedPreferences mSharePreferenceMsg = baseActivity.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		Editor editor = mSharePreferenceMsg.edit();
		editor.putString("unSubscibeURL", unSubscibeURL);
		editor.commit();
	}
	
	public static String getUnSubscibeURL(Context context){
		SharedPreferences mSharePreferenceMsg = context.getSharedPreferences(
				MSGSHAREPREFERENCE, Context.MODE_PRIVATE);
		return mSharePreferenceMsg.getString("unSubscibeURL", null);
	}

	@Override
	public void onChange(int type) {
		// 0 stops and blocks retries; any other code allows them again.
		if(type == 0){
			allStop = true;
			stopSchedule();
		}else{
			allStop = false;
		}
	}
	

}
