package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;

/**
 * Class collecting static methods for the expansion of a model element's functionality
 * */
public class ElementUtils
{
	/** returns a deep copy of an Element
	 * 
	 * @param element the element that needs to be copied
	 * @return a deep copy of the given element
	 */
	public static IElement getDeepCopyOfElement(IElement element) {
		// Stays null when the element is null or is none of the listed types, so callers must
		// handle a null result.
		IElement shallowCopy = null;
		// Each branch hands off to that type's own static deepCopy. The cast is only reached after
		// the matching instanceof succeeds.
		if (element instanceof Symbol) {
			shallowCopy = Symbol.deepCopy((Symbol)element);
		} else if (element instanceof Link) {
			shallowCopy = Link.deepCopy((Link)element);
		} else if (element instanceof Picture) {
			shallowCopy = Picture.deepCopy((Picture)element);
		} else if (element instanceof TextBox) {
			shallowCopy = TextBox.deepCopy((TextBox)element);
		} else if (element instanceof TextField) {
			shallowCopy = TextField.deepCopy((TextField)element);
		}
		return shallowCopy;
	}
}
