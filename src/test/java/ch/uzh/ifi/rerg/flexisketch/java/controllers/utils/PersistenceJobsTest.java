/*
 * Saves and reloads sketches through DataManager as app start and exit do, in fresh external and
 * internal folders per test: a full sketch must come back with its elements, undo history and
 * types; a first start restores nothing; old-format backups are converted once; and an unreadable
 * old sketch fails with an upgrade error but stays on disk.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import static ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.square;
import static ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.stroke;
import static ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.PlainController;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Keeping the work: the last session with every kind of element, and the files of older versions,
 * through DataManager as the app calls it.
 */
public class PersistenceJobsTest {

	/**
	 * JUnit creates a new temporary folder for each test and deletes it afterwards, so saved files
	 * never reach the next test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File external;
	private File internal;

	@Before
	public void setUp() throws IOException {
		CoreTestSupport.defaultOptions();
		// Messages are collected across calls, so they are cleared first and lastMessage sees only
		// what this test raises.
		MessageManager.clearMessages();
		external = folder.newFolder("external");
		internal = folder.newFolder("internal");
		DataManager.prepareAppFolders(external);
	}

	/** A model as a fresh start of the app makes it, with its controller. */
	private Model start() {
		Model model = new Model();
		new PlainController(model, external);
		return model;
	}

	/** A sketch with every kind of element, a type and an undo history. */
	private Model sketch() {
		Model model = new Model();
		PlainController c = new PlainController(model, external);
		square(c, 100, 100, 100);
		square(c, 300, 100, 100);
		// A stroke from the first square's center (150, 150) to the second's (350, 150), expected
		// to become the link that describe reports with its from end.
		stroke(c, 150, 150, 250, 150, 350, 150);
		c.release();
		// (250, 150) is the midpoint of that stroke, so this tap selects the link for the
		// appearance edit.
		tap(c, 250, 150);
		LinkAppearance dashed = new LinkAppearance();
		dashed.setLinkAppearance(5);
		c.editSelectedLink(dashed);
		// The second square gets the type, then the first the text box; this order fixes the undo
		// steps checked later.
		tap(c, 350, 150);
		c.setTypeForSelectedElement("Box");
		tap(c, 150, 150);
		c.addTextBoxToSelectedElement("label");
		c.setDisplay(800, 600);
		c.addTextField("note");
		c.addPicture("aW1hZ2U=", new RectJ(500, 400, 600, 450));
		return model;
	}

	/**
	 * One string per element in container order, with class, server ID, boundaries and its kind's
	 * fields, so equal lists mean equal elements in equal order.
	 */
	private static List<String> describe(Model model) {
		List<String> result = new ArrayList<String>();
		for (IElement e : model.getElementsContainer().getElements()) {
			String d = e.getClass().getSimpleName() + " " + e.getServerID() + " " + e.getBoundaries();
			if (e instanceof Symbol) d += " " + ((Symbol) e).getType();
			if (e instanceof Link) d += " " + ((Link) e).getAppearance().getLinkAppearanceID() + " " + ((Link) e).getFrom();
			if (e instanceof TextBox) d += " " + ((TextBox) e).getText() + " " + ((TextBox) e).getParent();
			if (e instanceof TextField) d += " " + ((TextField) e).getText();
			if (e instanceof Picture) d += " " + ((Picture) e).getImageBase64();
			result.add(d);
		}
		return result;
	}

	private static UserMessage.MessageContent lastMessage() {
		List<UserMessage> messages = MessageManager.getMessages();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1).getMessageContent();
	}

	@Test
	public void autoSaveOnExitAndRestoreOnNextStart() {
		Model before = sketch();
		List<String> elements = describe(before);
		// Taken before saving so the restored undo manager can be checked to hold the same number
		// of steps.
		int history = before.getUndoManager().getUndoHistorySize();
		assertTrue(DataManager.saveAll(external, before));

		Model after = start();
		assertTrue(DataManager.retrieveDefaultDataAndCheckUpgrade(external, internal, after));

		assertEquals(elements, describe(after));
		assertEquals(history, after.getUndoManager().getUndoHistorySize());
		assertTrue(after.getTypeLibrary().containsSymbolType("Box"));
		// The restored history still works: undoing the picture, the text field and the text box.
		for (int i = 0; i < 3; i++) {
			after.getUndoManager().undo(after);
		}
		// Three undos remove the last three elements added, leaving the two squares and the link
		// exactly as saved, dashed appearance included.
		assertEquals(elements.subList(0, 3), describe(after));
		// The fourth undo reverts setting the Box type, the last step before the text box, so Box
		// must leave the type library.
		after.getUndoManager().undo(after);
		assertFalse(after.getTypeLibrary().containsSymbolType("Box"));
		assertEquals(null, lastMessage());
	}

	@Test
	public void firstStartHasNothingToRestore() {
		Model model = start();
		// With no saved files in either folder, retrieval still reports success and leaves the
		// model empty.
		assertTrue(DataManager.retrieveDefaultDataAndCheckUpgrade(external, internal, model));
		assertTrue(model.getElementsContainer().getElements().isEmpty());
		assertEquals(null, lastMessage());
	}

	private static final String OLD_SYMBOL = "<Symbol id=\"%s\" type=\"%s\" visible=\"true\"><Line><Path>"
			+ "<MoveTo x=\"%d\" y=\"100\"/><LineTo x=\"%d\" y=\"100\"/><LineTo x=\"%d\" y=\"200\"/>"
			+ "<QuadTo x1=\"%d\" y1=\"200\" x2=\"%d\" y2=\"150\"/></Path>"
			+ "<Paint><Color>-65536</Color><StrokeWidth>4.0</StrokeWidth><Style>STROKE</Style></Paint></Line></Symbol>";

	private static String oldSymbol(String id, String type, int left) {
		// Example: left 100 gives a path through (100, 100), (200, 100), (200, 200) and back to
		// (100, 150), inside bounds 100..200 by 100..200.
		return String.format(OLD_SYMBOL, id, type, left, left + 100, left + 100, left, left);
	}

	@Test
	public void oldFormatFilesAreUpgradedOnce() throws IOException {
		// An old-format editor backup: symbol 1 typed Box, untyped symbol 2, link 3 between them,
		// a text box on symbol 1 and a text field.
		FileManager.write("<FlexiSketch><Elements><Symbols>" + oldSymbol("1", "Box", 100) + oldSymbol("2", "", 300)
				+ "</Symbols><Links><Link id=\"3\" firstSymbol=\"1\" secondSymbol=\"2\" type=\"1\" visible=\"true\"/></Links>"
				+ "<TextBoxes><TextBox parent=\"1\" text=\"label\" left=\"110\" top=\"170\" visible=\"true\"/></TextBoxes>"
				+ "<TextFields><TextField text=\"note\" left=\"500\" top=\"500\" visible=\"true\"/></TextFields>"
				+ "</Elements></FlexiSketch>", new File(internal, "FlexiSketch_Editor_Backup"));
		FileManager.write("<FlexiSketch><TypeSet><Type typeName=\"Box\">" + oldSymbol("7", "Box", 0)
				+ "</Type></TypeSet></FlexiSketch>", new File(internal, "FlexiSketch_Type_Set_Backup"));

		Model model = start();
		assertTrue(DataManager.retrieveDefaultDataAndCheckUpgrade(external, internal, model));

		List<Symbol> symbols = model.getElementsContainer().getSymbols();
		assertEquals(2, symbols.size());
		assertEquals("Box", symbols.get(0).getType());
		assertEquals(new RectJ(100, 100, 200, 200), symbols.get(0).getBoundaries());
		// The old file's Color -65536 is the same 32-bit int as 0xFFFF0000, so the paint color
		// must come through unchanged.
		assertEquals(0xFFFF0000, symbols.get(0).getPath().get(0).getPaint().getColor());
		Link link = model.getElementsContainer().getLinks().get(0);
		// firstSymbol="1" must resolve to the converted first symbol, compared by server ID.
		assertEquals(symbols.get(0).getServerID(), link.getFrom());
		assertEquals(LinkAppearance.ArrowType.OPEN, link.getAppearance().getEndArrow());
		assertEquals(5, model.getElementsContainer().getElements().size());
		assertTrue(model.getTypeLibrary().containsSymbolType("Box"));
		// The old file leaves internal and is kept under external backup, so the next start has
		// nothing left to upgrade.
		assertFalse(new File(internal, "FlexiSketch_Editor_Backup").exists());
		assertTrue(new File(external, "backup/FlexiSketch_Editor_Backup").exists());

		// The next start reads the converted files.
		Model next = start();
		assertTrue(DataManager.retrieveDefaultDataAndCheckUpgrade(external, internal, next));
		assertEquals(describe(model), describe(next));
		assertTrue(next.getTypeLibrary().containsSymbolType("Box"));
	}

	@Test
	public void anOldFormatSketchThatCannotBeReadIsKept() throws IOException {
		File old = new File(external, "plan.xml");
		FileManager.write("<FlexiSketch><Elements><Symbols>", old);

		assertFalse(DataManager.retrieveSketch("plan", external, start()));
		assertEquals(UserMessage.MessageContent.ERR_SKETCH_UPGRADE_FAILED, lastMessage());
		// A failed upgrade must leave the user's file on disk.
		assertTrue(old.exists());
	}
}
