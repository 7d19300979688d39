/*
 * Records the renaming of an Annotation as an undoable step whose state Simple XML can persist.
 * The public constructor reads the current name, so it has to run before the rename is applied.
 * Undo and redo then set the stored old or new name and notify the model's observers.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Annotation;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An <code>Action</code> that names an <code>Annotation</code>; undo gives it back its former name.
 */
@Root
public final class ActionNameAnnotation implements Action {

	@Element
	private final Annotation annotation;

	/**
	 * Optional, so an annotation that had no name reads back as null, and undo then sets null.
	 */
	@Attribute(required = false)
	private final String oldName;

	@Attribute
	private final String newName;

	public ActionNameAnnotation(Annotation annotation, String newName) {
		this(annotation, annotation.getName(), newName);
	}

	private ActionNameAnnotation(@Element(name = "annotation") Annotation annotation,
								 @Attribute(name = "oldName", required = false) String oldName,
								 @Attribute(name = "newName") String newName) {
		this.annotation = annotation;
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	public void undo(Elements model) {
		annotation.setName(oldName);
		model.notifyObservers(model);
	}

	@Override
	public void redo(Elements model) {
		annotation.setName(newName);
		model.notifyObservers(model);
	}
}
