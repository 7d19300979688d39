package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;

import java.util.ArrayList;

/**
 * Replacing swaps the sketched editor symbol for a typed preview and adds a copy to the type
 * library under type.
 */
public class ActionReplaceSymbol implements IUndoable {

	private String type;
	private Symbol editorSymbol;
	private Symbol previewSymbol;
	private Symbol librarySymbol;
	
	public ActionReplaceSymbol(String type, Symbol editorSymbol, Symbol previewSymbol, Symbol librarySymbol) {
		
		this.type = type;
		this.previewSymbol = previewSymbol;
		this.editorSymbol = editorSymbol;
		this.librarySymbol = librarySymbol;
	}
	
	@Override
	public void undo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// switch visibility
		editorSymbol.setVisibile(true);

		previewSymbol.setVisibile(false);

		// Clears the type that redo assigned to the editor symbol.
		editorSymbol.setType("");

		librarySymbol.setVisibile(false);

		// if no visible symbol of this type is left in library, remove type from list
		boolean oneVisible = false;
		
		// The library copy was hidden just above, so it does not count here; getAll() must hold a
		// list for type, and the raw cast lets it be iterated as symbols.
		for (Symbol s : (ArrayList<Symbol>) (ArrayList) TypeLibrary.getInstance().getAll().get(type)) {
			if (s.isVisible()) {
				oneVisible = true;
				break;
			}
		}
		
		if (!oneVisible) {
			TypeLibrary.getInstance().getAvailableTypes().remove(type);
			TypeLibrary.getInstance().notifyObservers(TypeLibrary.getInstance());
		}

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getUndoName() {
		return "Undo: restore replaced symbol";
	}

	@Override
	public void redo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// switch visibility
		editorSymbol.setVisibile(false);

		previewSymbol.setVisibile(true);

		editorSymbol.setType(type);

		librarySymbol.setVisibile(true);

		// if not already contained, add type to set
		if (!TypeLibrary.getInstance().getAvailableTypes().contains(type)) {
			TypeLibrary.getInstance().getAvailableTypes().add(type);
			TypeLibrary.getInstance().notifyObservers(TypeLibrary.getInstance());
		}

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getRedoName() {
		return "Redo: replace new sketched symbol with type preview";
	}

	@Override
	public void clearUndo() {
		// remove the new sketched symbol from model
		Elements.getModel().getSymbols().remove(editorSymbol);
	}

	@Override
	public void clearRedo() {
		// remove preview symbol
		Elements.getModel().getSymbols().remove(previewSymbol);

		// remove copy from type library
		((ArrayList) TypeLibrary.getInstance().getAll().get(type)).remove(librarySymbol);

		// if list is empty, remove type from library
		if (((ArrayList) TypeLibrary.getInstance().getAll().get(type)).isEmpty()) {
			TypeLibrary.getInstance().getAll().remove(type);
		}
	}
	
	public String getType() {
		return type;
	}
	
	public Symbol getEditorSymbol() {
		return editorSymbol;
	}
	
	public Symbol getPreviewSymbol() {
		return previewSymbol;
	}
	
	public Symbol getLibrarySymbol() {
		return librarySymbol;
	}
}
