package ch.uzh.ifi.rerg.flexisketch.java.models;

public interface IScalableElement extends IElement {
	
	/**
	 * Returns {width, height}. The implementation shown uses 60 for both.
	 */
	public float[] getMinimalSize() ;

}
