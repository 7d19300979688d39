/*
 * Marker type that adds nothing beyond IElement.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models;

interface IAbsoluteElement extends IElement {

}
