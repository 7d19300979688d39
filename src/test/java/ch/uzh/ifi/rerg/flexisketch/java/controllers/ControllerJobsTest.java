package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import static ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.square;
import static ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.stroke;
import static ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.PlainController;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.FigureDrawState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SelectState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.InputValuesElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.Proposal;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeProposals;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

/**
 * The editing jobs of the newest app, through the controller as its views call it.
 */
public class ControllerJobsTest {

	private Model model;
	private PlainController controller;
	private ElementsContainer elements;

	@Before
	public void setUp() {
		CoreTestSupport.defaultOptions();
		MessageManager.clearMessages();
		model = new Model();
		controller = new PlainController(model, new File("unused"));
		elements = model.getElementsContainer();
	}

	private List<Symbol> symbols() {
		return elements.getSymbols();
	}

	private <T> T only(Class<T> kind) {
		T found = null;
		for (IElement e : elements.getElements()) {
			if (kind.isInstance(e)) {
				assertNull("more than one " + kind.getSimpleName(), found);
				found = kind.cast(e);
			}
		}
		assertNotNull("no " + kind.getSimpleName(), found);
		return found;
	}

	/** Two squares A (100..200) and B (300..400) joined by a drawn link. */
	private Link twoSquaresLinked() {
		square(controller, 100, 100, 100);
		square(controller, 300, 100, 100);
		stroke(controller, 150, 150, 200, 150, 250, 150, 300, 150, 350, 150);
		controller.release();
		return only(Link.class);
	}

	@Test
	public void n5_strokesUntilReleaseBecomeOneSymbol() {
		stroke(controller, 100, 100, 150, 120, 200, 200);
		stroke(controller, 100, 200, 200, 100);
		assertTrue(elements.getElements().isEmpty());
		controller.release();
		controller.release();

		Symbol symbol = only(Symbol.class);
		assertEquals(2, symbol.getPath().get(0).getTrace().stream().filter(
				a -> a instanceof ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionMove).count());
		assertEquals(new RectJ(100, 100, 200, 200), symbol.getBoundaries());
		assertEquals(EventEnum.ELEMENT_ADDED, controller.lastSent());
		assertEquals(1, controller.sent.size());
	}

	@Test
	public void n6_strokeBetweenTwoElementsLinksThem() {
		Link link = twoSquaresLinked();
		assertEquals(symbols().get(0).getServerID(), link.getFrom());
		assertEquals(symbols().get(1).getServerID(), link.getTo());
		assertEquals(0, link.getAppearance().getLinkAppearanceID());
		// Anchors on the facing sides of the two squares.
		assertEquals(new PointJ(200, 150), link.getSource());
		assertEquals(new PointJ(300, 150), link.getDestination());
		// A second stroke between the same elements becomes a symbol, not a second link.
		stroke(controller, 160, 160, 250, 160, 340, 160);
		controller.release();
		assertEquals(1, elements.getLinks().size());
		assertEquals(3, symbols().size());
	}

	@Test
	public void n7_tapSelectsAndDragMovesUndoably() {
		square(controller, 100, 100, 100);
		tap(controller, 150, 150);
		Symbol symbol = only(Symbol.class);
		assertSame(symbol, elements.getSelectedElement());

		stroke(controller, 150, 150, 170, 170, 180, 190);
		assertEquals(new RectJ(130, 140, 230, 240), only(Symbol.class).getBoundaries());
		assertEquals(EventEnum.ELEMENT_MODIFIED, controller.lastSent());
		assertEquals(1, symbols().size());

		// A tap beside it releases the selection.
		tap(controller, 500, 500);
		assertNull(elements.getSelectedElement());
		assertEquals(EventEnum.ELEMENT_DESELECTED, controller.lastSent());

		assertTrue(controller.performUndo());
		assertEquals(new RectJ(100, 100, 200, 200), only(Symbol.class).getBoundaries());
	}

	@Test
	public void n9_drawingAidRectangleBecomesSymbol() {
		controller.setInputState(new FigureDrawState(FigureDrawState.Figure.RECTANGLE, controller));
		stroke(controller, 100, 100, 150, 130, 200, 160);
		assertEquals(new RectJ(100, 100, 200, 160), only(Symbol.class).getBoundaries());
		assertTrue(controller.getInputState() instanceof SelectState);
		assertEquals(EventEnum.ELEMENT_ADDED, controller.lastSent());
	}

	@Test
	public void n11_mergeJoinsPathsAndCarriesTextBoxesAndLinks() {
		Link link = twoSquaresLinked();
		square(controller, 600, 100, 100);
		Symbol a = symbols().get(0);
		Symbol c = symbols().get(2);
		// A link from C to A.
		stroke(controller, 620, 150, 400, 180, 150, 180);
		controller.release();
		assertEquals(2, elements.getLinks().size());
		tap(controller, 650, 150);
		controller.addTextBoxToSelectedElement("c");

		tap(controller, 650, 150);
		controller.mergeEnabled();
		tap(controller, 150, 150);

		assertEquals(EventEnum.ELEMENT_MERGED, controller.lastSent());
		assertEquals(2, symbols().size());
		Symbol merged = symbols().get(1);
		assertEquals(2, merged.getPath().size());
		TextBox box = only(TextBox.class);
		assertEquals(merged.getServerID(), box.getParent());
		// The A-B link now starts at the merged symbol; the C-A link between the merged two is gone.
		Link left = only(Link.class);
		assertEquals(merged.getServerID(), left.getFrom());
		assertEquals(link.getTo(), left.getTo());

		assertTrue(controller.performUndo());
		assertEquals(3, symbols().size());
		assertEquals(2, elements.getLinks().size());
		assertNotNull(model.getElementByServerId(a.getServerID()));
		assertEquals(c.getServerID(), only(TextBox.class).getParent());
	}

	@Test
	public void n12_scaleHandleResizesUndoably() {
		square(controller, 100, 100, 100);
		tap(controller, 150, 150);
		controller.scaleElementStart(0, 0);
		controller.editorInputActionDown(new PointJ(0, 0));
		controller.editorInputActionMove(new PointJ(50, 50));
		controller.release();
		controller.editorInputActionUp(new PointJ(50, 50));

		assertEquals(new RectJ(100, 100, 250, 250), only(Symbol.class).getBoundaries());
		assertEquals(EventEnum.ELEMENT_MODIFIED, controller.lastSent());
		assertTrue(controller.performUndo());
		assertEquals(new RectJ(100, 100, 200, 200), only(Symbol.class).getBoundaries());
	}

	@Test
	public void n13_deleteRemovesElementWithLinksAndTextBoxes() {
		twoSquaresLinked();
		tap(controller, 250, 150);
		controller.addTextBoxToSelectedElement("l");
		tap(controller, 150, 150);
		controller.addTextBoxToSelectedElement("a");
		controller.deleteSelectedElement();

		assertEquals(EventEnum.ELEMENT_DELETED, controller.lastSent());
		assertEquals(1, symbols().size());
		assertTrue(elements.getLinks().isEmpty());
		// Only B is left to see; the link's text box is not shown without its link.
		for (IElement e : elements.getElements()) {
			assertTrue(e instanceof Symbol || !e.isVisible());
		}
		assertTrue(controller.performUndo());
		assertEquals(5, elements.getElements().size());
		for (IElement e : elements.getElements()) {
			assertTrue(e.isVisible());
		}
	}

	@Test
	public void n15_textBoxAddEditHide() {
		square(controller, 100, 100, 100);
		tap(controller, 150, 150);
		controller.addTextBoxToSelectedElement("Hello");
		TextBox box = only(TextBox.class);
		assertEquals(new PointJ(100, 200), box.getOrigin());
		assertEquals(0xFF000000, box.getTextColor());

		tap(controller, 120, 230);
		assertSame(box, elements.getSelectedElement());
		controller.editSelectedTextBox("World");
		assertEquals("World", controller.getCurrentTextBoxText());
		controller.hideSelectedTextBox(true);
		assertTrue(only(TextBox.class).isHidden());
		assertEquals(EventEnum.ELEMENT_MODIFIED, controller.lastSent());

		assertTrue(controller.performUndo());
		assertFalse(only(TextBox.class).isHidden());
		assertEquals("World", only(TextBox.class).getText());
	}

	@Test
	public void n16_textFieldAtViewCentreAndEdit() {
		controller.setDisplay(800, 600);
		controller.setScrolling(-100, 0);
		controller.addTextField("Note");
		TextField field = only(TextField.class);
		assertEquals(500, field.getOrigin().x + field.getWidth() / 2, 0.01);
		assertEquals(300, field.getOrigin().y + field.getHeight() / 2, 0.01);

		tap(controller, 500, 300);
		controller.editSelectedTextField("Changed");
		assertEquals("Changed", controller.getCurrentTextFieldText());
		assertEquals(EventEnum.ELEMENT_MODIFIED, controller.lastSent());
	}

	@Test
	public void n17_linkAppearanceChangesUndoably() {
		twoSquaresLinked();
		tap(controller, 250, 150);
		assertEquals(0, controller.getCurrentLinkAppearance().getLinkAppearanceID());
		for (int id = 0; id < 6; id++) {
			LinkAppearance appearance = new LinkAppearance();
			appearance.setLinkAppearance(id);
			assertEquals(id, appearance.getLinkAppearanceID());
		}
		LinkAppearance closed = new LinkAppearance();
		closed.setLinkAppearance(3);
		controller.editSelectedLink(closed);

		assertEquals(LinkAppearance.ArrowType.CLOSED, only(Link.class).getAppearance().getEndArrow());
		assertEquals(Link.Direction.UNIDIRECTIONAL, only(Link.class).getDirection());
		assertEquals(EventEnum.ELEMENT_MODIFIED, controller.lastSent());
		assertTrue(controller.performUndo());
		assertEquals(0, only(Link.class).getAppearance().getLinkAppearanceID());
	}

	@Test
	public void n19_defineTypeAndNameClash() {
		twoSquaresLinked();
		tap(controller, 150, 150);
		assertTrue(controller.checkTypesAvailableForCurrentElement());
		assertTrue(controller.verifyTypeValidity("Box"));
		controller.setTypeForSelectedElement("Box");

		assertEquals("Box", symbols().get(1).getType());
		TypeLibrary library = model.getTypeLibrary();
		assertTrue(library.containsSymbolType("Box"));
		assertEquals(EventEnum.TYPE_ADDED, controller.lastSent());
		tap(controller, 350, 150);
		assertFalse(controller.checkTypesAvailableForCurrentElement());
		assertEquals("Box", controller.getTypes()[0]);

		// A link may not take the name of a symbol type.
		tap(controller, 250, 150);
		controller.setTypeForSelectedElement("Box");
		assertEquals("", only(Link.class).getType());
		List<UserMessage> messages = MessageManager.getMessages();
		assertEquals(UserMessage.MessageContent.ERR_SYMBOL_TYPE_NAME_EXISTS,
				messages.get(messages.size() - 1).getMessageContent());

		assertTrue(controller.performUndo());
		assertFalse(library.containsSymbolType("Box"));
		assertEquals("", symbols().get(1).getType());
	}

	@Test
	public void n20_recognitionProposesDrawnTypeAndChoosingReplacesSymbol() {
		square(controller, 100, 100, 100);
		tap(controller, 150, 150);
		controller.setTypeForSelectedElement("Box");

		square(controller, 500, 300, 100);
		TypeProposals proposals = model.getTypeLibrary().getProposals();
		assertNotNull(proposals);
		Proposal best = proposals.getTypeProposals().get(0);
		assertEquals("Box", best.getType());
		UUID drawn = proposals.getSymbol().getServerID();

		best.choose();
		controller.changeSymbolTypeAfterSketchRecognition(proposals);
		assertEquals(EventEnum.TYPE_ADDED, controller.lastSent());
		assertNull(model.getElementByServerId(drawn));
		Symbol replaced = symbols().get(1);
		assertEquals("Box", replaced.getType());
		assertEquals(550, replaced.getBoundaries().centerX(), 0.01);
		assertEquals(350, replaced.getBoundaries().centerY(), 0.01);
		assertEquals(2, model.getTypeLibrary().getSymbols("Box").size());
	}

	@Test
	public void n21_insertAndDeleteTypeFromTheList() {
		square(controller, 100, 100, 100);
		tap(controller, 150, 150);
		controller.setTypeForSelectedElement("Box");
		assertFalse(controller.typeLibraryContainsLinkType("Box"));

		controller.insertType(new InputValuesElement(700, 500, "Box"));
		Symbol inserted = symbols().get(1);
		assertEquals("Box", inserted.getType());
		assertEquals(new RectJ(650, 450, 750, 550), inserted.getBoundaries());
		assertEquals(EventEnum.ELEMENT_ADDED, controller.lastSent());

		controller.deleteType("Box");
		assertEquals(EventEnum.TYPE_DELETED, controller.lastSent());
		assertFalse(model.getTypeLibrary().containsSymbolType("Box"));
		assertEquals("", symbols().get(0).getType());
		assertEquals("", symbols().get(1).getType());
		int sent = controller.sent.size();
		controller.deleteType("Unknown");
		assertEquals(sent, controller.sent.size());

		assertTrue(controller.performUndo());
		assertTrue(model.getTypeLibrary().containsSymbolType("Box"));
		assertEquals("Box", symbols().get(1).getType());
	}

	@Test
	public void n23_undoRedoAndEmptyHistory() {
		assertFalse(controller.performUndo());
		assertFalse(controller.performRedo());
		square(controller, 100, 100, 100);
		IAction added = model.getUndoManager().getUndoHistory().peek();

		assertTrue(controller.performUndo());
		assertTrue(elements.getElements().isEmpty());
		assertEquals(EventEnum.UNDO, controller.lastSent());
		assertEquals(added.getID(), controller.payloads.get(controller.payloads.size() - 1));
		assertFalse(controller.performUndo());

		assertTrue(controller.performRedo());
		assertEquals(EventEnum.REDO, controller.lastSent());
		assertEquals(1, symbols().size());

		// After a move and two undos, redoing the drawing shows the symbol where it was drawn.
		tap(controller, 150, 150);
		stroke(controller, 150, 150, 250, 150);
		assertTrue(controller.performUndo());
		assertTrue(controller.performUndo());
		assertTrue(controller.performRedo());
		assertEquals(new RectJ(100, 100, 200, 200), only(Symbol.class).getBoundaries());
		assertTrue(controller.performRedo());
		assertEquals(new RectJ(200, 100, 300, 200), only(Symbol.class).getBoundaries());
	}

	@Test
	public void n25_clearSketchKeepsTypesClearAllDoesNot() {
		square(controller, 100, 100, 100);
		tap(controller, 150, 150);
		controller.setTypeForSelectedElement("Box");
		stroke(controller, 300, 300, 400, 400);

		controller.clearSketch();
		assertTrue(elements.getElements().isEmpty());
		assertFalse(controller.performUndo());
		assertTrue(model.getTypeLibrary().containsSymbolType("Box"));

		controller.clearAll(true);
		assertTrue(model.getTypeLibrary().getAvailableTypes().isEmpty());
		assertEquals(EventEnum.SKETCH_CLEAR_ALL, controller.lastSent());
	}
}
