/*
 * Reversible action with undo, redo, their display names and hooks that release elements.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

public interface IUndoable {

	public void undo();
	public String getUndoName();
	
	public void redo();
	public String getRedoName();
	
	public void clearUndo();
	public void clearRedo();
	
}
