/*
 * Rebuilds the editor canvas as a diagram of the inferred metamodel. Each symbol and picture type
 * becomes a square "Class" box labelled with its type name, and the boxes are spread around a
 * circle centred on the screen. Each link-type connection becomes a link between the boxes whose
 * labels match its end types. showMM drives the work and sets the static screen, radius, angle and
 * counter fields that the helper methods then read and update. Boxes and their labels must be in
 * the model before any link is made, because createLink finds link ends by scanning the model's
 * text boxes.
 */
package ch.uzh.ifi.rerg.flexisketch.metamodels;

import android.graphics.Paint;
import android.util.DisplayMetrics;

import ch.uzh.ifi.rerg.flexisketch.EditorConfiguration;
import ch.uzh.ifi.rerg.flexisketch.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.linkAppearances.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.utils.TracedPath;

import java.util.HashMap;
import java.util.List;

public class MMDisplayer {

	/**
	 * Screen size in pixels, read again on every showMM call.
	 */
	private static int d_width;
	private static int d_height;

	/**
	 * Half of each screen size, which is the screen centre where createClass draws every box
	 * before place moves it.
	 */
	private static int d_widthHalf;
	private static int d_heightHalf;

	/**
	 * Distance of each box from the centre; on a 1080x1920 screen the halves are 540 and 960, so
	 * the radius is 540 - 50 = 490.
	 */
	private static int radius;
	/**
	 * Vertical step in pixels between stacked labels and between parallel links of the same node
	 * pair.
	 */
	private static int textHeight = 24;
	/**
	 * Angle in whole degrees between neighbouring boxes on the circle.
	 */
	private static int degreeIncrement;

	/**
	 * Number of boxes placed so far, which picks each box's slot on the circle.
	 */
	private static int objectNumber;
	private static int linkCounter;

	public static void showMM() {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		MainActivity.getInstance().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		d_height = displaymetrics.heightPixels;
		d_width = displaymetrics.widthPixels;

		d_heightHalf = (int) (d_height * 0.5);
		d_widthHalf = (int) (d_width * 0.5);

		radius = Math.min(d_heightHalf, d_widthHalf);
		radius -= 50;

		// Resetting the counters makes each call start the circle again at 10 degrees.
		objectNumber = 0;
		linkCounter = 0;

		// The metamodel is inferred first so the type lists read below are current.
		Metamodel.inferMetamodel();

		// The undo history, model and global data are cleared so the diagram replaces the current
		// sketch, and the sketch's undo steps are dropped with it.
		UndoManager.getManager().clear();
		Elements.getModel().clear();
		GlobalData.get().reset();

		Elements.linkEqualsMode = false;
		EditorConfiguration.isMetamodelView = true;

		// Adding the symbols to the canvas
		List<MMSymbol> mmSymbols = MMElements.getMetaModel().getSymbolTypes();
		List<MMPicture> mmPictures = MMElements.getMetaModel().getPictureTypes();

		// For example, 3 symbol types and 2 picture types give 5 classes, so each box is 360 / 5 =
		// 72 degrees from the last.
		int classAmount = mmSymbols.size() + mmPictures.size();
		// an empty metamodel has no classes to spread around the circle
		degreeIncrement = classAmount > 0 ? 360 / classAmount : 0;

		int i;
		String type;
		Symbol symbol;

		// Each symbol type gets a box, then its name label at row 0, and is then moved to its slot
		// on the circle.
		for (i = 0; i < mmSymbols.size(); i++) {
			type = mmSymbols.get(i).getType();
			symbol = createClass(type);
			Elements.getModel().addElement(symbol);

			addTextBox(symbol, type, 0);

			place(symbol);
		}

		for (i = 0; i < mmPictures.size(); i++) {
			type = mmPictures.get(i).getType();
			symbol = createClass(type);
			Elements.getModel().addElement(symbol);

			addTextBox(symbol, type, 0);

			// Picture types also get an "isPicture" label one row (24 px) below the name.
			addTextBox(symbol, "isPicture", 1);

			place(symbol);
		}

		// link relations
		HashMap<String, Integer> linksPerRelation = new HashMap<String, Integer>();

		List<MMLink> mmLinks = MMElements.getMetaModel().getLinkTypes();
		for (i = 0; i < mmLinks.size(); i++) {
			String linkTypeStr = mmLinks.get(i).getType();
			LinkAppearance.ArrowType arrowStart = mmLinks.get(i)
					.getAppearance().getStartArrow();
			LinkAppearance.ArrowType arrowEnd = mmLinks.get(i).getAppearance()
					.getEndArrow();

			// link line type

			LinkAppearance.LineType lineType;

			// Type names containing "untyped" are drawn dotted, matching the dashed boxes in
			// createClass.
			if (linkTypeStr.contains("untyped")) {
				lineType = LinkAppearance.LineType.DOTTED;
			}

			else {
				lineType = LinkAppearance.LineType.SOLID;
			}

			// link appearance
			LinkAppearance appearance;

			// If both ends have arrows or neither does, the link is shown with no arrows. If
			// exactly one end has an arrow, only that end gets one, drawn as OPEN whatever its
			// original kind.
			if ((arrowStart == LinkAppearance.ArrowType.NONE && arrowEnd == LinkAppearance.ArrowType.NONE)
					|| (arrowStart != LinkAppearance.ArrowType.NONE && arrowEnd != LinkAppearance.ArrowType.NONE)) {
				appearance = new LinkAppearance(LinkAppearance.ArrowType.NONE,
						LinkAppearance.ArrowType.NONE, lineType);
			}

			else {
				if (arrowStart != LinkAppearance.ArrowType.NONE) {
					appearance = new LinkAppearance(
							LinkAppearance.ArrowType.OPEN,
							LinkAppearance.ArrowType.NONE, lineType);
				} else {
					appearance = new LinkAppearance(LinkAppearance.ArrowType.NONE,
							LinkAppearance.ArrowType.OPEN, lineType);
				}
			}

			// this goes through every connection of the link type
			List<MMLinkConnection> connections = mmLinks.get(i).getConnections();
			for (int k = 0; k < connections.size(); k++) {
				String fromNodeStr = connections.get(k).getFromNodeType().getType();
				String toNodeStr = connections.get(k).getToNodeType().getType();

				// The key joins the two type names and counts connections per ordered node pair
				// across all link types.
				String mapEntry = fromNodeStr + toNodeStr;

				if (linksPerRelation.containsKey(mapEntry)) {
					Integer linkAmount = linksPerRelation.get(mapEntry);
					linksPerRelation.put(mapEntry, linkAmount + 1);
				}

				else {
					linksPerRelation.put(mapEntry, 1);
				}

				// createLink returns null when either type has no matching label, and then the
				// connection is skipped even though its pair count has already been raised.
				Link link = createLink(fromNodeStr, toNodeStr);

				if (link != null) {
					link.setAppearance(appearance);
					
					// The direction follows the arrows just chosen: none at both ends gives NONE,
					// OPEN at both gives BIDIRECTIONAL, and any other mix gives UNIDIRECTIONAL.
					if (appearance.getStartArrow().equals(LinkAppearance.ArrowType.NONE) && appearance.getEndArrow().equals(LinkAppearance.ArrowType.NONE))	{
						link.setDirection(Link.Direction.NONE);
					}
					else if (appearance.getStartArrow().equals(LinkAppearance.ArrowType.OPEN) && appearance.getEndArrow().equals(LinkAppearance.ArrowType.OPEN)) {
						link.setDirection(Link.Direction.BIDIRECTIONAL);
					}
					else {
						link.setDirection(Link.Direction.UNIDIRECTIONAL);
					}
					
					Elements.getModel().addElement(link);

					linkCounter += 1;

					// Three labels are stacked on the link: the type name at row 0, the start
					// cardinality at row 1 and the end cardinality at row 2; a from-minimum of 0
					// and maximum of 5 reads "0..5".
					addLinkTextBox(link, linkTypeStr, 0);
					addLinkTextBox(link, connections.get(k).getFromMin() + ".."
							+ connections.get(k).getFromMax(), 1);
					addLinkTextBox(link, connections.get(k).getToMin() + ".."
							+ connections.get(k).getToMax(), 2);

					// parallel links between the same pair are shifted apart
					link.move(0, (linksPerRelation.get(mapEntry) - 1) * textHeight);
				}
			}
		}

		// Writes the number of links created to standard output.
		System.out.println(linkCounter);
	}

	/**
	 * Draws a 200x200 square centred on the screen, dashed for untyped types and sketch-styled
	 * otherwise; place later moves it to its slot.
	 */
	private static Symbol createClass(String instanceType) {

		Paint paint;

		if (instanceType.contains("untyped")) {
			paint = new Paint(PaintLibrary.getLibrary().getLinkLineDashedPaint());
		}

		else {
			paint = new Paint(PaintLibrary.getLibrary().getSketchPaint());
		}

		TracedPath path = new TracedPath(paint);

		path.moveTo(d_widthHalf - 100, d_heightHalf - 100);
		path.lineTo(d_widthHalf + 100, d_heightHalf - 100);
		path.lineTo(d_widthHalf + 100, d_heightHalf + 100);
		path.lineTo(d_widthHalf - 100, d_heightHalf + 100);
		path.lineTo(d_widthHalf - 100, d_heightHalf - 100);

		Symbol symbol = new Symbol(path);
		symbol.setType("Class");

		return symbol;
	}

	/**
	 * Finds the class boxes by matching text box text to the type names, ignoring case; a later
	 * match overwrites an earlier one. When both names are equal, from and to are the same box.
	 */
	private static Link createLink(String fromStr, String toStr) {

		IElement from = null;
		IElement to = null;
		List<IElement> elements = Elements.getModel().getElements();

		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) instanceof TextBox) {
				TextBox textBox = (TextBox) elements.get(i);

				if (textBox.getText().equalsIgnoreCase(fromStr)) {
					from = textBox.getParent();
				}

				if (textBox.getText().equalsIgnoreCase(toStr)) {
					to = textBox.getParent();
				}
			}
		}

		// A link is made only when both ends were found; otherwise null is returned.
		if (from != null && to != null) {
			Link link = new Link(from, to);
			return link;
		}

		else
			return null;
	}

	/**
	 * Attaches the label to the symbol, adds it to the model and shifts it down by position rows,
	 * so position 1 is 24 px lower.
	 */
	private static void addTextBox(Symbol symbol, String label, int position) {
		TextBox text = new TextBox(label, symbol);
		Elements.getModel().addElement(text);
		text.move(0, textHeight * position);
	}

	private static void addLinkTextBox(Link link, String label, int position) {
		TextBox text = new TextBox(label, link);
		Elements.getModel().addElement(text);
		text.move(0, textHeight * position);
	}

	/**
	 * The slot angle is degreeIncrement * objectNumber + 10 degrees, with x from sin and y from
	 * cos, both cut to int. For radius 490, step 72 and the second box, 82 degrees gives x = 485
	 * and y = 68.
	 */
	private static void place(IElement element) {

		int y_move = (int) (radius * Math.cos(Math.toRadians(degreeIncrement
				* objectNumber + 10)));
		int x_move = (int) (radius * Math.sin(Math.toRadians(degreeIncrement
				* objectNumber + 10)));

		element.move(x_move, y_move);

		objectNumber++;
	}
}
