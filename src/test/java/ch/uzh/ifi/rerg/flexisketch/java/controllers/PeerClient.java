package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;

/**
 * A second copy of the sketch, joined to the server as the app joins it: a Controller with the
 * network data sender and the platform independent network client controller, connected with
 * connectToServer. It runs in its own JVM (args: port), since the model's element lookup is static
 * and allows one sketch per JVM. Each line on stdin is a command (square x y size, tap x y, undo,
 * unlockall, tofrom: to/from server, state); each answers with the sketch's state: "id[:locked]"
 * per element, then "selected=id".
 */
public class PeerClient {

	public static void main(String[] args) throws Exception {
		CoreTestSupport.defaultOptions();
		final Object lock = new Object();
		final Controller c = new Controller(new Model(), new File(System.getProperty("java.io.tmpdir"))) {
			public void clientDisconnected(String host, int port) {
			}

			public void recreateSketchFromXML(String xml) {
				clearAll(false);
				IAction action = XMLManager.xmlToAction(xml, ActionCombined.class);
				if (action != null) {
					model.executeRedoAction(action);
				}
			}

			public void synchronizeSketchToServer() {
				dataSender.send(EventEnum.SYNC_TO_SERVER, XMLManager.writeStateToXML(model));
			}

			public void unlockAllElements() {
				for (IElement e : elements.getElements()) {
					setElementLocked(e.getServerID(), false);
				}
			}
		};
		c.setNetworkClientController(new NetworkClientControllerImpl(c) {
			protected void execute(Runnable runnable) {
				synchronized (lock) {
					runnable.run();
				}
			}
		});
		c.setServerPort(Integer.parseInt(args[0]));
		System.out.println(c.connectToServer(InetAddress.getLoopbackAddress().getHostAddress()) ? "connected" : "failed");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.split(" ");
			synchronized (lock) {
				if (w[0].equals("square")) {
					CoreTestSupport.square(c, f(w[1]), f(w[2]), f(w[3]));
				} else if (w[0].equals("tap")) {
					CoreTestSupport.tap(c, f(w[1]), f(w[2]));
				} else if (w[0].equals("undo")) {
					c.performUndo();
				} else if (w[0].equals("unlockall")) {
					c.dataSender.send(EventEnum.SKETCH_UNLOCK_ALL, "");
				} else if (w[0].equals("to")) {
					c.synchronizeSketchToServer();
				} else if (w[0].equals("from")) {
					c.synchronizeSketchFromServer();
				}
				StringBuilder state = new StringBuilder();
				for (IElement e : c.elements.getElements()) {
					state.append(e.getServerID()).append(c.elements.isElementLocked(e.getServerID()) ? ":locked " : " ");
				}
				IElement selected = c.elements.getSelectedElement();
				System.out.println(state.append("selected=").append(selected == null ? null : selected.getServerID()));
			}
		}
		c.disconnectNetwork();
		System.exit(0);
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}
}
