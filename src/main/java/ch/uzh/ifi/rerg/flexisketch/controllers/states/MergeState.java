/*
 * Merges two Symbols into one, starting from the Symbol given at construction. Down and move are
 * ignored, and on lift the state looks for another visible Symbol under the finger. If it finds
 * one, mergeSymbol builds one combined action that replaces both Symbols with a single Symbol
 * holding all their paths and moves their text boxes and links to it. That action is applied and
 * recorded for undo as one step, and either way the next state is a select state.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.Canvas;
import android.graphics.PointF;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Action;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionDeleteElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.utils.TracedPath;

import java.util.LinkedList;
import java.util.List;

public class MergeState implements InputState {

    final private Symbol firstElement;

    /**
     * Anything but a Symbol is rejected here, so the rest of the class can rely on firstElement
     * being one.
     */
    public MergeState(IElement element) {
        if (element instanceof Symbol) {
            firstElement = (Symbol) element;
        } else {
            throw new IllegalArgumentException("Only merging of Symbols allowed");
        }
    }

    @Override
    public InputState down(float x, float y) {
        return this;
    }

    @Override
    public InputState move(float x, float y) {
        return this;
    }

    @Override
    public InputState up(float x, float y) {
        // Find second Symbol at lifted position
        for (IElement secondElement : Elements.getModel().getElements()) {
            // Takes the first match in the model's iteration order, skipping hidden elements and
            // the first Symbol itself. If nothing matches, the model is left unchanged.
            if (secondElement.isVisible() && secondElement.checkTouch(x, y) && secondElement instanceof Symbol
                    && firstElement != secondElement) {
                // mergeSymbol must run before redo, because it scans the model for the text boxes
                // and links of both original Symbols, which are still present at this point.
                Action action = mergeSymbol(firstElement, (Symbol) secondElement);
                action.redo(Elements.getModel());
                UndoManager.getManager().addAction(action);
                // Only one merge happens per lift.
                break;
            }
        }
        return new SelectState();
    }

    @Override
    public void draw(Canvas canvas) {

    }

    // Decomposes the given Symbols, combines them, takes care of the related
    // links and annotations and creates a combined action
    private Action mergeSymbol(Symbol firstElement, Symbol secondElement) {
        // Create new combined Symbol
        List<TracedPath> paths = new LinkedList<>(firstElement.getPath());
        paths.addAll(secondElement.getPath());
        Symbol newSymbol = new Symbol(paths);
        // Collect the required Actions
        LinkedList<Action> actions = new LinkedList<>();
        // The actions run in this order: delete both originals, add the merged Symbol, apply the
        // text box and link changes, and finally add the new links.
        actions.add(new ActionDeleteElement(firstElement));
        actions.add(new ActionDeleteElement(secondElement));
        actions.add(new ActionAddElement(newSymbol));
        List<Link> newLinks = new LinkedList<>();
        // Cycle through existing elements and collect annotations and links
        for (IElement element : Elements.getModel().getElements()) {
            if (element instanceof TextBox) {
                TextBox textBox = (TextBox) element;
                if (textBox.getParent() == firstElement || textBox.getParent() == secondElement) {
                    // Each text box of either Symbol is recreated on the merged Symbol with the
                    // same text and origin (its offset measured from the merged Symbol's
                    // bottom-left), and the old one is deleted.
                    actions.add(new ActionAddElement(new TextBox(textBox.getText(), newSymbol, new PointF(textBox.getOrigin().x - newSymbol.getBoundaries().left, textBox.getOrigin().y - newSymbol.getBoundaries().bottom))));
                    actions.add(new ActionDeleteElement(element));
                }
            } else if (element instanceof Link) {
                Link link = (Link) element;
                if (link.getFirstSymbol() == firstElement && link.getSecondSymbol() == secondElement
                        || link.getFirstSymbol() == secondElement && link.getSecondSymbol() == firstElement) {
                    // If the link was attached to both Symbols, delete it completely
                    actions.add(new ActionDeleteElement(element));

                } else if (link.getFirstSymbol() == firstElement || link.getFirstSymbol() == secondElement) {
                    // A link from either original is replaced by a new one from the merged Symbol
                    // to the same other end. The contains check relies on Link's equality: when
                    // A-C and B-C are merged into M, a second M-C link is added only if equals
                    // does not treat it as the first.
                    Link newLink = new Link(newSymbol, link.getSecondSymbol());
                    if (!newLinks.contains(newLink)) {
                        newLinks.add(newLink);
                    }
                    actions.add(new ActionDeleteElement(element));

                } else if (link.getSecondSymbol() == firstElement || link.getSecondSymbol() == secondElement) {
                    // Links whose second end was an original are handled the same way, with the
                    // merged Symbol in the second position, keeping the link's direction.
                    Link newLink = new Link(link.getFirstSymbol(), newSymbol);
                    if (!newLinks.contains(newLink)) {
                        newLinks.add(newLink);
                    }
                    actions.add(new ActionDeleteElement(element));
                }
            }
        }
        // Now add those new links
        for (Link newLink : newLinks) {
            actions.add(new ActionAddElement(newLink));
        }
        return new ActionCombined(actions);
    }
}
