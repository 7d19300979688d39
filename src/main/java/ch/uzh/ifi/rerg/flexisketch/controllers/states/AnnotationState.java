/*
 * Finishes a rectangle drag by attaching a new annotation to the given element over the dragged
 * area. It applies the addition and records it for undo, then selects the annotation and switches
 * to a move state for it.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Action;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Annotation;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;

public final class AnnotationState extends AbstractRectangleInput {

    private final IElement element;

    public AnnotationState(IElement element) {
        this.element = element;
    }

    @Override
    public InputState complete(RectF boundaries) {
        // Add annotation to drawn area
        IElement annotation = new Annotation(element, boundaries, PaintLibrary.getLibrary().getSketchPaint());
        Action addAction = new ActionAddElement(annotation);
        Elements model = Elements.getModel();
        // redo applies the addition to the model now, and registering the same action afterwards
        // lets undo remove it later.
        addAction.redo(model);
        UndoManager.getManager().addAction(addAction);
        // Make the annotation the current element
        model.releaseSelectedElement();
        model.setSelectedElement(annotation);
        // Select the area to move the annotation
        return new MoveState(annotation);
    }

}
