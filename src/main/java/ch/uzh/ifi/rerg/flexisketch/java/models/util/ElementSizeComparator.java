package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;

import java.util.Comparator;

public class ElementSizeComparator implements Comparator<IElement> {

	public ElementSizeComparator() {
	}
	
	/**
	 * Compares two elements based on their boundaries size
	 * 
	 * Returns 1 if the first element is bigger than the second one,
	 * 		  -1 if the first element is smaller than the second one,
	 * 		   0 if they are equal.
	 */
	@Override
	public int compare(IElement e1, IElement e2) {
		
		int returnValue = 0;
		
		// A null boundary counts as larger than any real boundary, so ascending sorts put elements
		// without boundaries last. Two null boundaries compare equal.
		if (e1.getBoundaries() == null && e2.getBoundaries() == null ) {
			// both Elements don't have a Boundaries
		} else if (e1.getBoundaries() == null) {
			returnValue = 1;
		} else if (e2.getBoundaries() == null) {
			returnValue = -1;
		} else if ((e1.getBoundaries().height() * e1.getBoundaries().width()) > 
		(e2.getBoundaries().height() * e2.getBoundaries().width())) {
			returnValue = 1;
		} else if ((e1.getBoundaries().height() * e1.getBoundaries().width()) < 
		(e2.getBoundaries().height() * e2.getBoundaries().width())) {
			returnValue = -1;
		} else if ((e1.getBoundaries().height() * e1.getBoundaries().width()) == 
		(e2.getBoundaries().height() * e2.getBoundaries().width())) {
			// Nothing to do here - the value of returnValue is keept with zero
		}
		
		return returnValue;
	}
}
