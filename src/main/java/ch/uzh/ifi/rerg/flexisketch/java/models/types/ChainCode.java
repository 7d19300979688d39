/*
 * Turns traced paths into a digit string of stroke directions that is used for symbol matching.
 * End points are snapped to a grid, and each move step starts a new stroke. Every stroke is closed
 * back to its start, and gaps wider than one grid cell are filled with midpoints. Segments become
 * direction digits from 1 to 8, each stroke's digits are rotated to their smallest form, and 0
 * ends each stroke. If building fails, the error is logged and the code becomes "0".
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.types;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Configurations;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.IPathAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionLine;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionMove;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionQuad;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChainCode {

	private Logger log = LoggerFactory.getLogger(ChainCode.class);

	private List<TracedPath> lines;

	private String chainCode;

	/**
	 * The code is built once here, and getCode only returns it.
	 */
	public ChainCode(List<TracedPath> l) {
		this.lines = l;
		try {
			buildChainCode();
		} catch (Exception e) {
			log.warn(Logging.MM,
					"Could not build chaincode for symbol recognition!", e);
			chainCode = "0";
		}
	}

	public String getCode() {
		return chainCode;
	}

	private void buildChainCode() {

		ArrayList<ArrayList<PointJ>> quantizedStrokes = new ArrayList<ArrayList<PointJ>>();
		int grid = Configurations.QUANTIZATION_DENISITY;
		ArrayList<PointJ> quantizedStroke;

		for (TracedPath path : lines) {
			quantizedStroke = new ArrayList<PointJ>();

			List<IPathAction> currentTrace = path.getTrace();
			for (int i = 0; i < currentTrace.size(); i++) {
				IPathAction pathAction;
				pathAction = currentTrace.get(i);
				if (pathAction instanceof PathActionLine) {
					PathActionLine actionLine = (PathActionLine) pathAction;
					// Snaps to the nearest grid multiple: with a grid of 10, x = 23.7 gives
					// round(2.37) * 10 = 20.
					float p_x = (Math.round(actionLine.getX() / grid)) * grid;
					float p_y = (Math.round(actionLine.getY() / grid)) * grid;
					// A point equal to the last kept one is dropped, so repeated snapped points
					// add no zero-length segment.
					if (!(i > 0 && (p_x == quantizedStroke
							.get(quantizedStroke.size() - 1).x) && (p_y == quantizedStroke
							.get(quantizedStroke.size() - 1).y))) {
						PointJ p = new PointJ(p_x, p_y);
						quantizedStroke.add(p);
					}
				} else if (pathAction instanceof PathActionQuad) {
					// Only the end point of a quadratic step is used.
					float p_x = (Math.round(((PathActionQuad) pathAction)
							.getX2() / grid)) * grid;
					float p_y = (Math.round(((PathActionQuad) pathAction)
							.getY2() / grid)) * grid;
					if (!(i > 0 && (p_x == quantizedStroke
							.get(quantizedStroke.size() - 1).x) && (p_y == quantizedStroke
							.get(quantizedStroke.size() - 1).y))) {
						PointJ p = new PointJ(p_x, p_y);
						quantizedStroke.add(p);
					}
				} else if (pathAction instanceof PathActionMove) {
					float p_x = (Math.round(((PathActionMove) pathAction)
							.getX() / grid)) * grid;
					float p_y = (Math.round(((PathActionMove) pathAction)
							.getY() / grid)) * grid;
					// A move after the first step closes the current stroke and opens a new one; a
					// leading move just starts the first stroke.
					if (i > 0) {
						quantizedStrokes.add(quantizedStroke);
						quantizedStroke = new ArrayList<PointJ>();
					}
					PointJ p = new PointJ(p_x, p_y);
					quantizedStroke.add(p);
				}

			}
			quantizedStrokes.add(quantizedStroke);

		}

		for (ArrayList<PointJ> stroke : quantizedStrokes) {
			// A stroke of two or more points whose ends differ gets its start appended, so it is
			// treated as closed.
			if (1 < stroke.size()) {
				if (!(stroke.get(0).x == (stroke.get(stroke.size() - 1).x) && (stroke
						.get(0).y) == (stroke.get(stroke.size() - 1).y))) {
					float x = stroke.get(0).x;
					float y = stroke.get(0).y;
					stroke.add(new PointJ(x, y));
				}
			}

			for (int i = 0; i < stroke.size(); i++) {
				if (!(i >= stroke.size() - 1)) {
					float delta_x = stroke.get(i + 1).x - stroke.get(i).x;
					float delta_y = stroke.get(i + 1).y - stroke.get(i).y;
					// Example with a grid of 10: between (0,0) and (40,0), the point (20,0) is
					// inserted, and i-- rechecks the shorter gap, which then adds (10,0). All
					// points are grid multiples, so each midpoint splits its gap and the loop ends
					// with steps of at most one cell.
					if (Math.abs(delta_x / grid) > 1
							|| Math.abs(delta_y / grid) > 1) {
						int nextIndex = i + 1;
						float x = stroke.get(i).x;
						float midX = x + Math.round(delta_x / 2 / grid) * grid;
						float midY = (stroke.get(i).y + Math.round(delta_y / 2
								/ grid)
								* grid);
						stroke.add(nextIndex, new PointJ(midX, midY));
						i--;
					}
				}
			}

		}

		String code = "";
		for (ArrayList<PointJ> stroke : quantizedStrokes) {

			String s = "";
			for (int i = 0; i < stroke.size()
					&& (i + 1 != stroke.size()); i++) {

				float x1 = stroke.get(i).x;
				float y1 = stroke.get(i).y;
				float x2 = stroke.get(i + 1).x;
				float y2 = stroke.get(i + 1).y;

				// A step to smaller y gives 0 and digit 1, a step to larger x gives PI/2 and digit
				// 3, a step to larger y gives PI and digit 5, and a step to smaller x gives -PI/2
				// and digit 7. Each digit covers a 45 degree sector.
				float angle = (float) Math.atan2(x2 - x1, y1 - y2);

				if (Math.PI / 8 >= angle && angle > -Math.PI / 8) {
					s = s + "1";
				} else if (3 * Math.PI / 8 >= angle && angle > Math.PI / 8) {
					s = s + "2";
				} else if (5 * Math.PI / 8 >= angle && angle > 3 * Math.PI / 8) {
					s = s + "3";
				} else if (7 * Math.PI / 8 >= angle && angle > 5 * Math.PI / 8) {
					s = s + "4";
				} else if (-Math.PI * 7 / 8 < angle
						&& angle <= -5 * Math.PI / 8) {
					s = s + "6";
				} else if (-Math.PI * 5 / 8 < angle
						&& angle <= -3 * Math.PI / 8) {
					s = s + "7";
				} else if (-Math.PI * 3 / 8 < angle && angle <= -Math.PI / 8) {
					s = s + "8";
				} else {
					s = s + "5";
				}
			}
			// A stroke with fewer than two points adds only the 0 separator, which no direction
			// digit uses.
			if (s.length() == 0) {
				code = code + "0";
			} else {
				code = code + normalize(s) + "0";
			}
		}
		this.chainCode = code;

	}

	/**
	 * Picks the smallest rotation, so the same closed shape started at another point gives the
	 * same digits; for example, "312" returns "123". BigInteger holds codes too long for a long,
	 * and because no digit is 0, the numeric minimum equals the text minimum.
	 */
	private String normalize(String chainCode) {
		if (chainCode.length() == 1) {
			return chainCode;
		}

		LinkedList<BigInteger> normalize = new LinkedList<BigInteger>();

		int length = chainCode.length();
		for (int i = 0; i < length; i++) {
			chainCode = chainCode + chainCode.charAt(0);
			chainCode = chainCode.substring(1, length + 1);
			normalize.add(new BigInteger(chainCode));
		}

		return Collections.min(normalize).toString();
	}

}
