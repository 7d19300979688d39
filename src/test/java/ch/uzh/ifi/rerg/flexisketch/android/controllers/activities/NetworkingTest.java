/*
 * Robolectric tests that drive the main activity through its options menu, dialogs and editor view
 * against a CollaborationServer on loopback. The shared-editing cases add a second JVM running
 * PeerClient, driven one text line at a time over its stdin and stdout. Every test first calls
 * start or connected, which fill the activity, controller and menu fields that all helpers and
 * tearDown read. Network replies come in on other threads, so checks on them go through await,
 * which idles the main looper and polls a condition for up to ten seconds. tearDown disconnects,
 * kills any peer process and stops the server.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.PeerClient;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.stubs.CollaborationServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app (under Robolectric, from its start, through its menu, dialogs and editor)
 * and a second copy of the sketch (PeerClient, in its own JVM) share a sketch through the
 * collaboration server stand-in on loopback. The networking add-on is installed in the package
 * manager, in this test only, as MainActivity.setupAddons' check asks.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

	/**
	 * The loopback address in text form, typed into the connect dialog's host field as a user
	 * would type it.
	 */
	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	/**
	 * Port 0 lets the server bind any free port, and getPort reports the real one. JUnit builds a
	 * new instance for each test, so each test gets its own server.
	 */
	private CollaborationServer server = new CollaborationServer(0);
	private MainActivity activity;
	private Controller controller;
	private Menu menu;
	/**
	 * Null until startPeer runs; tearDown destroys it only when set.
	 */
	private Process peer;
	private PrintWriter peerIn;
	private BufferedReader peerOut;

	/**
	 * With addon true, the component and its intent filter are added before the activity is built,
	 * so they are already in place when the activity starts and runs the add-on check.
	 */
	private void start(boolean addon) throws Exception {
		if (addon) {
			ComponentName c = new ComponentName("ch.uzh.ifi.rerg.flexisketch.licence", "Networking");
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c,
					new IntentFilter("ch.uzh.ifi.rerg.flexisketch.licence.NETWORKING"));
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		controller = activity.getGUI().getController();
		// The connect dialog only takes a host, so the port reaches the controller here.
		controller.setServerPort(server.getPort());
		// An in-memory menu that onCreateOptionsMenu fills; item() refreshes it before each read.
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
	}

	@After
	public void tearDown() {
		// Relies on start having set controller, which every test does first.
		controller.disconnectNetwork();
		if (peer != null) {
			peer.destroy();
		}
		server.stop();
	}

	@Test
	public void withoutTheAddOnTheNetworkItemsAreHidden() throws Exception {
		start(false);
		assertFalse(item(R.id.menu_connect_to_server).isVisible());
		assertFalse(item(R.id.menu_sync_server).isVisible());
	}

	@Test
	public void connectWithoutServerGivesItsMessage() throws Exception {
		start(true);
		// Binding an ephemeral port and closing it again leaves a known port with nothing
		// listening, so the connect attempt fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		controller.setServerPort(closed.getLocalPort());
		closed.close();
		Dialog dialog = connect(HOST);
		await(() -> toast(R.string.warning_connection_failed));
		assertFalse(controller.isConnected());
		assertEquals(activity.getString(R.string.options_connectToServer), item(R.id.menu_connect_to_server).getTitle());
		// The connect dialog is still the latest one, so no reconnect dialog followed the failure.
		assertSame("a failed connect offers no reconnect", dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void connectLoseReconnectAndDisconnect() throws Exception {
		start(true);
		// Before any connection the sync item is disabled.
		assertFalse(item(R.id.menu_sync_server).isEnabled());
		final Dialog first = connect(HOST);
		await(() -> controller.isConnected() && toast(R.string.info_connection_established));
		assertEquals(activity.getString(R.string.options_connectToServer_disconnect), item(R.id.menu_connect_to_server).getTitle());
		assertTrue(item(R.id.menu_sync_server).isEnabled());

		// The port is saved so a new server can listen where the controller still points.
		int port = server.getPort();
		server.stop();
		// Losing the server makes the app show a new dialog, which is the reconnect offer, along
		// with the lost-connection toast.
		await(() -> ShadowDialog.getLatestDialog() != first && toast(R.string.warning_connection_lost));
		Dialog reconnect = ShadowDialog.getLatestDialog();
		// The reconnect dialog comes prefilled with the host used before.
		assertEquals(HOST, ((EditText) reconnect.findViewById(R.id.dialog_connect_to_server_host)).getText().toString());
		server = new CollaborationServer(port);
		reconnect.findViewById(R.id.dialog_connect_to_server_button_ok).performClick();
		await(() -> controller.isConnected() && toast(R.string.info_connection_reestablished));

		click(R.id.menu_connect_to_server);
		assertFalse(controller.isConnected());
		// The pause and idle give any late callback from the closed connection time to reach the
		// main thread, so the next check would catch a reconnect dialog posted afterwards.
		Thread.sleep(300);
		idle();
		assertSame("a disconnect asked for offers no reconnect", reconnect, ShadowDialog.getLatestDialog());
		assertEquals(activity.getString(R.string.options_connectToServer), item(R.id.menu_connect_to_server).getTitle());
	}

	@Test
	public void editsReachTheOtherCopy() throws Exception {
		connected();
		startPeer();
		// square returns the new element's server ID, and the peer's state lists element IDs
		// before its selected= part.
		final String a = square(100, 100, 80);
		await(() -> peer("state").contains(a));
		String after = peer("square 300 300 80");
		// The peer answers the square command with its new state, and the first word after a's ID
		// is the new square's ID. For example, "A B selected=null" leaves " B selected=null" after
		// A, which gives B.
		final String b = after.substring(after.indexOf(a) + a.length()).trim().split(" ")[0];
		await(() -> ids().contains(b));
		// the remote edit is in the shared history: this copy's undo takes it back everywhere
		click(R.id.menu_undo);
		await(() -> !peer("state").contains(b));
		assertFalse(ids().contains(b));
		click(R.id.menu_redo);
		await(() -> peer("state").contains(b));
		// After clear-all is confirmed, the peer's state with no elements is only "selected=null".
		click(R.id.menu_clear_all);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_all_button_ok).performClick();
		await(() -> peer("state").equals("selected=null"));
	}

	@Test
	public void aSelectionLocksTheElementForTheOthers() throws Exception {
		connected();
		startPeer();
		final String a = square(100, 100, 80);
		await(() -> peer("state").contains(a));
		// (100, 140) lies on the left side of the square drawn from (100, 100) with side 80, so
		// this tap selects it.
		tap(100, 140);
		await(() -> a.equals(selected()) && peer("state").contains(a + ":locked"));
		// The peer's tap on an element locked here selects nothing.
		assertTrue(peer("tap 100 140").endsWith("selected=null"));
		// A tap on empty canvas deselects, and the peer's state then shows a with a plain space,
		// without ":locked".
		tap(600, 600);
		await(() -> peer("state").contains(a + " "));
		// The tap is sent again on each poll until the release has reached the peer and its
		// selection succeeds.
		await(() -> peer("tap 100 140").endsWith("selected=" + a) && elements().isElementLocked(UUID.fromString(a)));
		// Here the element is locked by the peer, so the local tap selects nothing.
		tap(100, 140);
		assertNull(selected());
		peer("unlockall");
		await(() -> !elements().isElementLocked(UUID.fromString(a)));
		// a holder that leaves releases its element
		await(() -> peer("tap 100 140").endsWith("selected=" + a) && elements().isElementLocked(UUID.fromString(a)));
		// Ending the process drops its connection, and the app then sees the element unlocked.
		peer.destroy();
		await(() -> !elements().isElementLocked(UUID.fromString(a)));
	}

	@Test
	public void theSketchGoesToTheServerAndComesBack() throws Exception {
		connected();
		final String a = square(100, 100, 80);
		click(R.id.menu_sync_server);
		Dialog sync = ShadowDialog.getLatestDialog();
		sync.findViewById(R.id.dialog_synchronize_sketch_to_server).performClick();
		sync.findViewById(R.id.dialog_synchronize_sketch_button_ok).performClick();
		// SERIAL_EXECUTOR runs tasks one after another, so once a countDown posted behind them has
		// run, every earlier queued task has finished.
		for (int i = 0; i < 2; i++) { // the sync task, then its send
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await();
		}
		startPeer(); // joins later, with an empty sketch
		peer("from");
		// The late peer ends up holding exactly the square that was sent to the server.
		await(() -> peer("state").equals(a + " selected=null"));

		click(R.id.menu_clear_sketch); // this copy only
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_button_ok).performClick();
		// ids() gives an empty string when the container has no elements.
		assertEquals("", ids());
		click(R.id.menu_sync_server);
		// Confirming the sync dialog without choosing the to-server option brings the server's
		// sketch back into this copy.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_synchronize_sketch_button_ok).performClick();
		await(() -> ids().equals(a + " "));
	}

	// the app

	private MenuItem item(int id) {
		// onPrepareOptionsMenu runs first so visibility, enabled state and titles match the
		// current connection state.
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	private void click(int id) {
		MenuItem item = item(id);
		// Only items a user could press are clicked; the idle call then runs whatever the handler
		// posted.
		assertTrue(item.isVisible() && item.isEnabled());
		activity.onOptionsItemSelected(item);
		idle();
	}

	private Dialog connect(String host) {
		click(R.id.menu_connect_to_server);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_connect_to_server_host)).setText(host);
		dialog.findViewById(R.id.dialog_connect_to_server_button_ok).performClick();
		// The dialog is returned so callers can check whether a later dialog took its place.
		return dialog;
	}

	private void connected() throws Exception {
		start(true);
		connect(HOST);
		await(() -> controller.isConnected());
	}

	private boolean toast(int id) {
		String text = ShadowToast.getTextOfLatestToast();
		// Any toast text that ends with the resource string counts as a match.
		return text != null && text.endsWith(activity.getString(id));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state; recycle hands the event back
		// to the pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.findViewById(R.id.main_editor).dispatchTouchEvent(event);
		event.recycle();
	}

	/** Draws a square on the editor and waits until the app takes it; returns its ID. */
	private String square(float x, float y, float s) {
		String before = ids();
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The corners in drawing order. For (100, 100, 80) they are (180,100), (180,180),
		// (100,180), (100,100).
		float[] xy = { x + s, y, x + s, y + s, x, y + s, x, y };
		for (int i = 0; i < xy.length; i += 2) {
			// A move to the midpoint of each edge comes before its corner, for example (140, 100)
			// on the way to (180, 100).
			touch(MotionEvent.ACTION_MOVE, (xy[i] + (i == 0 ? x : xy[i - 2])) / 2, (xy[i + 1] + (i == 0 ? y : xy[i - 1])) / 2);
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, x, y);
		// The looper is advanced past the app's waiting time so its delayed handling of the stroke
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Options.get().getWaitingTime() + 100));
		// The new ID is taken as whatever ids() gained at its end.
		return ids().substring(before.length()).trim();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	private ElementsContainer elements() {
		return controller.getElementsContainer();
	}

	private String ids() {
		StringBuilder ids = new StringBuilder();
		for (IElement e : elements().getElements()) {
			// Each ID is followed by one space, so a single element gives "ID ".
			ids.append(e.getServerID()).append(' ');
		}
		return ids.toString();
	}

	private String selected() {
		IElement e = elements().getSelectedElement();
		return e == null ? null : e.getServerID().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (up to 10 s) for what arrives from the network, letting the main thread run. */
	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check so work posted from network threads runs on
			// the main thread.
			idle();
			if (condition.call()) {
				return;
			}
			// Fails with "timed out" once 10 s have passed; between polls it sleeps 20 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// the second copy

	private void startPeer() throws Exception {
		// The same Java binary and test classpath run PeerClient with the server port, and its
		// stderr is appended to target/peer.log.
		peer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), PeerClient.class.getName(), String.valueOf(server.getPort()))
				.redirectError(ProcessBuilder.Redirect.appendTo(new File("target/peer.log"))).start();
		// Autoflush sends each command as soon as it is printed.
		peerIn = new PrintWriter(peer.getOutputStream(), true);
		peerOut = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		// The peer's first line must report its connection before any command is sent.
		assertEquals("connected", peerOut.readLine());
	}

	private String peer(String command) throws Exception {
		peerIn.println(command);
		// Each command gets exactly one reply line, and the call blocks until that line arrives.
		return peerOut.readLine();
	}
}
