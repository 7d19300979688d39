/*
 * Marker interface that extends IElement with no added methods.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

public interface ILinkableElement extends IElement {

}
