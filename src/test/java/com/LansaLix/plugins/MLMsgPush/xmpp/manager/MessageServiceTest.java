package com.LansaLix.plugins.MLMsgPush.xmpp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.LansaLix.AppHost;
import com.LansaLix.LoadActivity;
import com.LansaLix.base.BaseActivityCore;
import com.evtano.ydkj.R;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	/**
	 * Code 1 sets address and port and then starts. Code 2 prints the stored message and then
	 * stops. Any other code sets every setting, prints them all, clears them and prints again,
	 * with topics read back as a Lua table.
	 */
	static final String LUA = "local page\nlocal M = MessageService\n"
			+ "MLNative.registerStatic('NavCtrl', function(code, seq, p) if code == 1 then page = p end end)\n"
			+ "MLNative.registerStatic('Test', function(code, port)\n"
			+ " if code == 1 then M:setIP(page, '127.0.0.1') M:setPORT(page, port) M:actionStart(page)\n"
			+ " elseif code == 2 then print(M:getPushMsg(page)) M:actionStop(page)\n"
			+ " else\n"
			+ "  M:setIP(page, '127.0.0.1') M:setPORT(page, 5222) M:setTopics(page, {'news', 'pay'}) M:setToken(page, 'tk')\n"
			+ "  M:setRegisterURL(page, '/r') M:setSubscibeURL(page, '/s') M:setUnSubscibeURL(page, '/u') M:setPushMsg(page, 'm')\n"
			+ "  local t = M:getTopics(page)\n"
			+ "  print(M:getIP(page), M:getPORT(page), t[1], t[2], M:getToken_2(page), M:getRegisterURL(page),"
			+ " M:getSubscibeURL(page), M:getUnSubscibeURL(page), M:getPushMsg(page))\n"
			+ "  M:clearPushMsg(page) M:LoginOutTopics(page)\n"
			+ "  print(M:getPushMsg(page), M:getTopics(page))\n"
			+ " end end)\n"
			+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n";

	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void closeConnection() {
		XmppConnManager.getInstance().closeConnection();
		MessageService.con = null;
	}

	static XMPPConnection register(String user, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost.localdomain");
		// Security is disabled so the client connects over plain TCP to the local server.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		try {
			c.connect();
		} catch (XMPPException e) {
			// A failed connect means no server is running, and the message says how to start one.
			throw new AssertionError("no XMPP server on 127.0.0.1:5222: run config/prosody.sh start", e);
		}
		// The connection is returned still open so the caller can log in or disconnect.
		c.getAccountManager().createAccount(user, password);
		return c;
	}

	/** The device's account on the server, its device id set as the phone's. */
	String deviceAccount() throws Exception {
		// nanoTime gives each run a new device id and therefore a new account name.
		String device = "d" + System.nanoTime();
		// Granted so the shadow device id set next can be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
		// Registers the name the service is expected to log in with, then drops the setup
		// connection.
		register("com.evtano.ydkj_" + device, "Y29tL").disconnect();
		return "com.evtano.ydkj_" + device;
	}

	AppHost startFromLua(int port) throws Exception {
		AppHost host = AppHost.start(LUA);
		BaseActivityCore.getInstance().callbackStatic("Test", 1, new Object[] {port});
		host.run();
		return host;
	}

	Intent nextStart() {
		// Fails with a null pointer if nothing was started.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		return started;
	}

	ServiceController<MessageService> runStartedService() {
		// Feeds the intent Lua started to a fresh service: create, then startCommand with flags 0
		// and start id 1.
		return Robolectric.buildService(MessageService.class, nextStart()).create().startCommand(0, 1);
	}

	ServiceController<MessageService> loggedIn(AppHost host) throws Exception {
		ServiceController<MessageService> service = runStartedService();
		// Waits up to 10000 for the success log, whose text uses a full-width colon.
		host.runUntil(() -> logged(MessageService.MSGTAG, "login： is ok!"), 10000);
		return service;
	}

	static boolean logged(String tag, String msg) {
		// Matching by prefix means messages with details appended still count.
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
			if (i.msg.startsWith(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void luaKeepsThePushSettings() throws Exception {
		AppHost host = AppHost.start(LUA);
		BaseActivityCore.getInstance().callbackStatic("Test", 3, new Object[0]);
		host.run();

		// After clearPushMsg and LoginOutTopics, both the message and the topics read back nil.
		assertEquals(Arrays.asList("127.0.0.1  5222  news  pay  tk  /r  /s  /u  m\n", "nil  nil\n"), AppHost.luaPrints());
	}

	@Test
	public void theLoggedInServiceTurnsAChatMessageIntoANotification() throws Exception {
		String account = deviceAccount();
		XMPPConnection sender = register("s" + account, "pw");
		sender.login("s" + account, "pw");
		AppHost host = startFromLua(5222);
		ServiceController<MessageService> service = loggedIn(host);
		// Before any message arrives, the foreground notification's content view shows love.
		View bar = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, null);
		assertEquals("love", ((TextView) bar.findViewById(R.id.text_content)).getText().toString());
		// A second start while connected only logs that the connection is already active.
		service.startCommand(0, 2);
		assertTrue(logged(MessageService.MSGTAG, "Attempt to start connection that is already active"));

		Chat chat = sender.getChatManager().createChat(account + "@localhost.localdomain", null);
		chat.sendMessage("plain");
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		host.runUntil(() -> nm.getNotification(0) != null, 10000);
		// A plain-text body still posts notification 0, with an empty ticker.
		assertEquals("", nm.getNotification(0).tickerText.toString());
		chat.sendMessage("{\"alert\":\"hello\"}");
		// A JSON body's alert becomes the ticker and the content text, and the notification opens
		// LoadActivity.
		host.runUntil(() -> "hello".equals(nm.getNotification(0).tickerText.toString()), 10000);
		assertEquals(LoadActivity.class.getName(),
				shadowOf(nm.getNotification(0).contentIntent).getSavedIntent().getComponent().getClassName());
		View view = nm.getNotification(0).contentView.apply(app, null);
		assertEquals("hello", ((TextView) view.findViewById(R.id.text_content)).getText().toString());
		// Exactly one notification carries hello, so the JSON message was posted once.
		assertEquals(1, nm.getAllNotifications().stream().filter(x -> "hello".equals(x.tickerText.toString())).count());
		sender.disconnect();

		BaseActivityCore.getInstance().callbackStatic("Test", 2, new Object[0]);
		host.run();
		// getPushMsg returns the last message body as received, JSON included.
		assertEquals("{\"alert\":\"hello\"}\n", AppHost.luaPrints().get(0));
		assertNotNull(shadowOf(app).getNextStoppedService());
		XMPPConnection held = MessageService.con;
		// Destroying disconnects the held connection, stops the foreground state and starts the
		// service again.
		service.destroy();
		host.run();
		assertFalse(held.isConnected());
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		nextStart();
		shadowOf(app).clearStartedServices();
		// A boot-completed broadcast starts the service once more.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.run();
		nextStart();
	}

	@Test
	public void withNothingListeningTheServiceStaysUpWithoutAConnection() throws Exception {
		int port;
		// Binding an ephemeral port and closing it at once leaves a port with nothing listening.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		AppHost host = startFromLua(port);
		ServiceController<MessageService> service = runStartedService();
		host.runUntil(() -> logged(MessageService.MSGTAG, "MessageService:onStart Error"), 10000);

		assertTrue(logged("MLink", "openConnection 打开连接出错！"));
		assertNull(MessageService.con);
		assertFalse(shadowOf(service.get()).isForegroundStopped());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		// The private timerSchedule is read by reflection; after the failed start it is shut down
		// while the service itself keeps running.
		Field timer = MessageService.class.getDeclaredField("timerSchedule");
		timer.setAccessible(true);
		assertTrue(((ExecutorService) timer.get(service.get())).isShutdown());
	}

	@Test
	public void anUnsetPortOrARefusedLoginRetriesTheStartThroughXmppWorker() throws Exception {
		// Port 0 counts as unset: the service logs that, then starts itself again.
		AppHost host = startFromLua(0);
		runStartedService();
		host.runUntil(() -> logged(MessageService.MSGTAG, "MessageService:retry new MessageService"), 20000);
		// The restart intent can appear after the retry log, so its start is awaited separately.
		host.runUntil(() -> shadowOf(app).peekNextStartedService() != null, 2000);

		assertTrue(logged("MLink", "站点端口未设置。"));
		nextStart();

		// a device the server has no account for
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// An id with no account on the server makes the login fail.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("u" + System.nanoTime());
		// Clearing the log stops the first round's retry message from satisfying the next wait.
		ShadowLog.clear();
		BaseActivityCore.getInstance().callbackStatic("Test", 1, new Object[] {5222});
		host.run();
		runStartedService();
		host.runUntil(() -> logged(MessageService.MSGTAG, "MessageService:retry new MessageService"), 20000);
		host.runUntil(() -> shadowOf(app).peekNextStartedService() != null, 2000);

		assertTrue(logged(MessageService.MSGTAG, "login： is not ok!"));
		nextStart();
	}
}
