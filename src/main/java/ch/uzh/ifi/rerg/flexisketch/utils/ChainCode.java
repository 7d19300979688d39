/*
 * Turns a set of traced strokes into one shape signature string. The constructor runs
 * buildChainCode at once. It snaps every recorded point to a square grid scaled by the global
 * scale factor and splits paths into strokes at move actions. It then closes each stroke and fills
 * gaps until neighbouring points are at most one cell apart. Finally it writes each step as a
 * direction digit from 1 to 8. Each stroke's digits are rotated to their smallest numeric form and
 * followed by a 0 separator.
 */
package ch.uzh.ifi.rerg.flexisketch.utils;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChainCode {

	/**
	 * Set once during construction; holds "0" if the build throws.
	 */
	private String chainCode;
	private List<TracedPath> lines;

	/**
	 * Any exception while building, including a null list, leaves the code as "0".
	 */
	public ChainCode(List<TracedPath> l) {
		lines = l;
		try {
			buildChainCode();
		} 
		catch (Exception e) {
			chainCode = "0";
		}
	}
	
	/**
	 * Copies only the finished code and leaves lines null, which is enough because the code is
	 * built only in the other constructor.
	 */
	public ChainCode(ChainCode code){
		chainCode = code.chainCode;
	}

	public String getCode() {
		return chainCode;
	}

	private class Point {
		private float x;
		private float y;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	private void buildChainCode() {

		ArrayList<ArrayList<Point>> quantizedStrokes = new ArrayList<ArrayList<Point>>();
		// Cell size for snapping, e.g. density 10 and scale 1.5 give grid 15, so x = 37 snaps to
		// round(2.47) * 15 = 30.
		int grid = Math.round(Configurations.QUANTIZATION_DENISITY * GlobalData.get().getScaleFactor());
		
		for (TracedPath path : lines) {
			ArrayList<Point> quantizedStroke = new ArrayList<Point>();
			for (int i = 0; i < path.getTrace().size(); i++) {
				if (path.getTrace().get(i) instanceof ActionLine) {
					float p_x = (Math.round(((ActionLine) path.getTrace().get(i)).getX() / grid)) * grid;
					float p_y = (Math.round(((ActionLine) path.getTrace().get(i)).getY() / grid)) * grid;
					// A point in the same cell as the last kept point is dropped; the i > 0 check
					// avoids reading from a still empty stroke at the first action.
					if (i > 0 && p_x == quantizedStroke.get(quantizedStroke.size() - 1).getX() && p_y == quantizedStroke.get(quantizedStroke.size() - 1).getY()) {
						// do nothing to ignore the points
					}
					else {
						Point p = new Point(p_x, p_y);
						quantizedStroke.add(p);
					}
				}
				else if(path.getTrace().get(i) instanceof ActionQuad){
					// Only the end point of a quadratic segment is snapped; its control point has
					// no effect on the code.
					float p_x = (Math.round(((ActionQuad) path.getTrace().get(i)).getX2() / grid)) * grid;
					float p_y = (Math.round(((ActionQuad) path.getTrace().get(i)).getY2() / grid)) * grid;
					if (i > 0 && p_x == quantizedStroke.get(quantizedStroke.size() - 1).getX() && p_y == quantizedStroke.get(quantizedStroke.size() - 1).getY()) {
						// do nothing to ignore the points
					}
					else {
						Point p = new Point(p_x, p_y);
						quantizedStroke.add(p);
					}
				}
				else if (path.getTrace().get(i) instanceof ActionMove) {
					float p_x = (Math.round(((ActionMove) path.getTrace().get(i)).getX() / grid)) * grid;
					float p_y = (Math.round(((ActionMove) path.getTrace().get(i)).getY() / grid)) * grid;
					// A move after the first action closes the current stroke and starts a new one
					// at the move's cell, so one path can give several strokes.
					if(i > 0){ //termination signal
						quantizedStrokes.add(quantizedStroke);
						quantizedStroke = new ArrayList<Point>();
					}
					Point p = new Point(p_x, p_y);
					quantizedStroke.add(p);
				}
			}
			quantizedStrokes.add(quantizedStroke);
		}
		
		//ensure that the strokes are closed and consecutive points are at most one grid step apart
		for(ArrayList<Point> stroke : quantizedStrokes){
			if(1 < stroke.size()){	
				// Strokes of two or more points get their first point appended when the ends
				// differ, so the last step leads back to the start.
				if(stroke.get(0).getX() != stroke.get(stroke.size() - 1).getX() ||
						stroke.get(0).getY() != stroke.get(stroke.size() - 1).getY()){
									
					float x = stroke.get(0).getX();
					float y = stroke.get(0).getY();
					stroke.add(new Point(x ,y));
				}
			}
			for(int i = 0; i < stroke.size(); i++){
				if(i < stroke.size()-1){
					float delta_x = stroke.get(i + 1).getX() - stroke.get(i).getX();
					float delta_y = stroke.get(i + 1).getY() - stroke.get(i).getY();
					// A step longer than one cell in x or y gets a snapped midpoint inserted, and
					// i-- re-checks the shortened step. With grid 10, (0,0) to (40,0) becomes 0,
					// 20, 40, then 0, 10, 20, 40, and finally 0, 10, 20, 30, 40.
					if(Math.abs(delta_x / grid) > 1 || Math.abs(delta_y / grid) > 1){
						int i1 = i+1;
						float x = stroke.get(i).getX() + (Math.round((delta_x/(float) 2)/grid)) * grid; 
						float y = stroke.get(i).getY() + (Math.round((delta_y/(float) 2)/grid)) * grid;
						
						stroke.add(i1, new Point(x,y));
						i--;
					}
				}
			}
		}	

		//build the chain code sequences of the strokes from quantizedStrokes, we ignore if strokes are non-self-intersecting
		String code = "";
		for (ArrayList<Point> stroke : quantizedStrokes) {
			String s = "";
			for (int i = 0; i < stroke.size(); i++) {
				if(i + 1 == stroke.size()){
					break;
				}
				
				float x1 = stroke.get(i).getX();
				float y1 = stroke.get(i).getY();
	
				// creates the line up to the next coordinates
				float x2 = stroke.get(i + 1).getX();
				float y2 = stroke.get(i + 1).getY();
										
				// direction sectors are bounded by odd multiples of pi/8
				float angle = (float) Math.atan2(x2 - x1, y1 - y2);
				// atan2 gets dx first and y1 - y2 second. Sectors pi/4 wide then map a step toward
				// smaller y to 1, toward +x to 3 and toward -x to 7, with the diagonals in
				// between. A step toward larger y, beyond ±7pi/8, falls to the else branch as 5.
				if (0.39269908169872414 >= angle && angle > -0.39269908169872414) {
					s += "1";
				}
				else if (1.1780972450961724 >= angle && angle > 0.39269908169872414) {
					s += "2";
				}
				else if (1.9634954084936207 >= angle && angle > 1.1780972450961724) {
					s += "3";
				}
				else if (2.748893571891069 >= angle && angle > 1.9634954084936207) {
					s += "4";
				}
				else if (-2.748893571891069 < angle && angle <= -1.9634954084936207) {
					s += "6";
				}
				else if (-1.9634954084936207 < angle && angle <= -1.1780972450961724) {
					s += "7";
				}
				else if (-1.1780972450961724 < angle && angle <= -0.39269908169872414) {
					s += "8";
				}
				else {
					s += "5";
				}
			}
			
			if(s.length() == 0){
				//an isolated point has no direction, only mark the end of the line in the code
				code += "0";
			}
			else{
				// For example, steps "31" normalize to "13" and add "130" to the code.
				code += normalize(s) + "0";
			}
		}	
		chainCode = code;
	}

	/**
	 * Returns the rotation with the smallest numeric value, so the code does not depend on where
	 * drawing started; each pass moves the first digit to the end. Digits are 1 to 8, so numeric
	 * order equals string order. For example, "213" gives 132, 321 and 213 and returns "132".
	 */
	private String normalize(String chainCode) {
		if (chainCode.length() != 1) {
			LinkedList<BigInteger> normalize = new LinkedList<BigInteger>();
			int length = chainCode.length();
			for (int i = 0; i < length; i++) {
				chainCode = chainCode + chainCode.charAt(0);
				chainCode = chainCode.substring(1, length + 1);
				normalize.add(new BigInteger(chainCode));
			}
			
			return Collections.min(normalize).toString();
		}
		return chainCode;
	}

}
