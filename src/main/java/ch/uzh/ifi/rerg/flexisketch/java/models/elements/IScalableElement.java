/*
 * Scalable element that reports its minimal size as a float array.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

public interface IScalableElement extends IElement {
	
	public float[] getMinimalSize() ;

}
