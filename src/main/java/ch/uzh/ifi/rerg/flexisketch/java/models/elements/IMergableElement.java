/*
 * Adds one operation that combines this element with an acceptor element.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

public interface IMergableElement extends IElement {
	IElement merge(IElement acceptor);
}
