package ch.uzh.ifi.rerg.flexisketch.metamodels;

/**
 * Interface for metamodel elements. Every metamodel element has a type.
 * 
 */
public interface IMMNode {
	/**
	 * Returns the type of the node.
	 * 
	 * @return Type of the node.
	 */
	public String getType();
}
