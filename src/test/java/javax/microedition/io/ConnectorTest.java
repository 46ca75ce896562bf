package javax.microedition.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ISmsImplBase;
import com.sun.net.httpserver.HttpServer;
import com.yc.framework.J2meTestRunner;
import com.yc.framework.core.TestMidlet;
import com.yc.framework.core.YiCaiGameActivity;
import com.yc.framework.plugin.gcf.AndroidMessageConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

import javax.microedition.io.file.FileConnection;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(J2meTestRunner.class)
public class ConnectorTest {
	private YiCaiGameActivity activity;

	@Before
	public void setUp() throws Exception {
		// The activity whose services and storage the connectors use.
		activity = TestMidlet.newActivity().get();
	}

	private static String read(InputStream in) throws IOException {
		// Reads to the end, decodes as UTF-8 and closes the stream.
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}

	@Test
	public void httpReadsResponseFromLocalServer() throws Exception {
		// Port 0 lets the system pick a free port, read back with getPort.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hello", exchange -> {
			byte[] body = "你好".getBytes("UTF-8");
			// The length is the UTF-8 byte count, 6 bytes for the two characters.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			HttpConnection c = (HttpConnection) Connector.open("http://127.0.0.1:" + server.getAddress().getPort() + "/hello", Connector.READ);
			assertEquals(200, c.getResponseCode());
			assertEquals("你好", read(c.openInputStream()));
			c.close();
		} finally {
			server.stop(0);
		}
	}

	@Test(expected = IOException.class)
	public void httpWithoutNetworkThrowsIOException() throws Exception {
		// The shadow reports no active network, so open must throw IOException.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Connector.open("http://127.0.0.1:1/");
	}

	@Test(expected = ConnectionNotFoundException.class)
	public void unknownSchemeIsRefused() throws Exception {
		// Only schemes with a connector open. socket is not one of them.
		Connector.open("socket://127.0.0.1:80");
	}

	@Test
	public void fileCreateWriteReadListRenameDelete() throws Exception {
		String dir = "file://" + activity.getFilesDir().getPath() + "/";
		FileConnection f = (FileConnection) Connector.open(dir + "a.txt");
		f.create();
		OutputStream out = f.openOutputStream();
		out.write("abc".getBytes());
		f.close();
		assertEquals("abc", read(((FileConnection) Connector.open(dir + "a.txt")).openInputStream()));
		// list() gives names in the directory, not full URLs.
		assertTrue(Collections.list(((FileConnection) Connector.open(dir)).list()).contains("a.txt"));
		f.rename("b.txt");
		assertFalse(((FileConnection) Connector.open(dir + "a.txt")).exists());
		// the connection follows its file to the new name
		assertEquals(dir + "b.txt", f.getURL());
		assertEquals(3, f.fileSize());
		assertFalse(f.isHidden());
		// A leading dot makes the name hidden, even though that file does not exist.
		assertTrue(((FileConnection) Connector.open(dir + ".b.txt")).isHidden());
		FileConnection b = (FileConnection) Connector.open(dir + "b.txt");
		assertEquals(3, b.fileSize());
		b.delete();
		assertFalse(b.exists());
	}

	private static void idle() throws InterruptedException {
		// Runs the queued main-looper tasks, then yields briefly so the sender thread can
		// progress.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}

	/** Sends on another thread (send() blocks), answers the confirm dialog if any, and delivers SMS_SENT. */
	private void send(MessageConnection c, Message m) throws Exception {
		// An exception on the sender thread is kept and rethrown on the test thread.
		Exception[] error = new Exception[1];
		Thread sender = new Thread(() -> {
			try {
				c.send(m);
			} catch (Exception e) {
				error[0] = e;
			}
		});
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Cleared so that a message from an earlier test is not taken for this one.
		sms.clearLastSentTextMessageParams();
		sms.clearLastSentDataMessageParams();
		sender.start();
		// One 10 s deadline covers both waits.
		long deadline = System.currentTimeMillis() + 10000;
		while (sms.getLastSentTextMessageParams() == null && sms.getLastSentDataMessageParams() == null) {
			assertTrue("SmsManager got no message", System.currentTimeMillis() < deadline);
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			if (confirm != null && confirm.isShowing()) {
				assertEquals("是", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
				confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			idle();
		}
		// send() waits for the SMS_SENT result, and RESULT_OK reports success.
		activity.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
		while (sender.isAlive()) {
			assertTrue("send() did not return", System.currentTimeMillis() < deadline);
			idle();
		}
		if (error[0] != null) {
			throw error[0];
		}
	}

	@Test
	public void textSmsIsSentThroughSmsManager() throws Exception {
		// divideMessage asks the phone's SMS service for its subscription; Robolectric registers none
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISmsImplBase() {
			// Subscription 1 and no IMS are all the sending path asks of this stub.
			public int getPreferredSmsSubscription() {
				return 1;
			}

			public boolean isImsSmsSupportedForSubscriber(int subId) {
				return false;
			}
		});
		MessageConnection c = (MessageConnection) Connector.open("sms://5554");
		TextMessage m = (TextMessage) c.newMessage("text");
		m.setPayloadText("hello");
		send(c, m);
		assertEquals("5554", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// an address given for the message wins over the connection's
		assertEquals("sms://5555", c.newMessage("text", "sms://5555").getAddress());
	}

	@Test
	public void confirmedDataSmsGoesToTheNumberAndPort() throws Exception {
		// With needConfirm set, send first shows a yes/no dialog. It is static, so finally
		// restores it.
		AndroidMessageConnection.needConfirm = true;
		try {
			MessageConnection c = (MessageConnection) Connector.open("sms://5554:16001");
			BinaryMessage m = (BinaryMessage) c.newMessage("binary");
			m.setPayloadData(new byte[] {1, 2, 3});
			send(c, m);
		} finally {
			AndroidMessageConnection.needConfirm = false;
		}
		ShadowSmsManager.DataMessageParams sent = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
		assertEquals("5554", sent.getDestinationAddress());
		assertEquals(16001, sent.getDestinationPort());
		assertArrayEquals(new byte[] {1, 2, 3}, sent.getData());
	}

	@Test
	public void incomingSmsReachesTheConnectionThroughAppCore() throws Exception {
		// No host, so this connection listens on port 5000.
		MessageConnection c = (MessageConnection) Connector.open("sms://:5000");
		MessageConnection[] notified = new MessageConnection[1];
		TextMessage[] heard = new TextMessage[1];
		c.setMessageListener(conn -> {
			notified[0] = conn;
			try {
				heard[0] = (TextMessage) conn.receive();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		// SMS-DELIVER from +27838890001, text "hellohello"
		String pdu = "07917283010010F5040BC87238880900F10000993092516195800AE8329BFD4697D9EC37";
		// Two hex digits per byte.
		byte[] bytes = new byte[pdu.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(pdu.substring(2 * i, 2 * i + 2), 16);
		}
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The pdus extra holds one byte array per PDU, as the SMS_RECEIVED broadcast does.
		received.putExtra("pdus", new Object[] {bytes});
		activity.sendBroadcast(received);
		idle();
		assertSame(c, notified[0]);
		assertEquals("hellohello", heard[0].getPayloadText());
		assertEquals("hellohello", ((TextMessage) c.receive()).getPayloadText());
	}
}
