/*
 * Holds one shared, observable list of sketch elements, gives every newly added element an ID from
 * a static counter, and tracks at most one selected element. List order decides hit-testing:
 * selectElement scans from the end, releasing a selection moves that element to the end, and
 * replacing a selection moves the old one to the start. Most mutating calls notify observers with
 * the instance. moveAll and scaleAll touch only elements marked AbsoluteElement.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import android.graphics.PointF;

import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.SimpleObservable;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamInclude;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
@XStreamAlias("Elements")
@XStreamInclude({Symbol.class, Link.class, Picture.class})
public final class Elements extends SimpleObservable<Elements>{

    // Duplicates are kept out by contains checks in addElement and setModel, which rely on the
    // elements' equals.
    @ElementList
    @XStreamImplicit
    private final List<IElement> elements;

    @XStreamOmitField
    private IElement selectedElement = null;

    @XStreamOmitField
    private final PointF originPoint = new PointF();


    // Static and not reset by clear or setModel, so IDs keep rising across model replacements.
    private static int idGenerator = 1;	// For unique element IDs

    @XStreamOmitField
    private static Elements instance;

    @XStreamOmitField
    public static boolean linkEqualsMode = true;

    // Lazily creates the single instance; synchronized so concurrent first calls cannot create
    // two.
    public static synchronized Elements getModel()
    {
        if (instance == null)
            instance = new Elements();
        return instance;
    }

    // Returns a fresh copy of the elements
    public static synchronized List<IElement> getModel(boolean copyForMM)
    {
        List<IElement> clone = new LinkedList<IElement>();
        for (IElement e: instance.getElements()) {
            if (e.getClass().getName().contains("Symbol")) {
                clone.add(new Symbol((Symbol) e));
            }
            else if (e.getClass().getName().contains("TextBox")) {
                clone.add(new TextBox((TextBox) e));
            }
            else if (e.getClass().getName().contains("TextField")) {
                clone.add(new TextField((TextField) e));
            }
            else if (e.getClass().getName().contains("Picture")) {
                clone.add(new Picture((Picture) e));
            }
            else if (e.getClass().getName().contains("Link")) {
                clone.add(new Link((Link) e));
            }
            else if (e.getClass().getName().contains("Annotation")) {
                clone.add(new Annotation((Annotation) e));
            }
        }
        return clone;
    }

    public static synchronized void setModel(Elements newElementsModel)
    {
        // clear releases the selection and empties the list before the new elements are taken
        // over.
        Elements instance = getModel();
        instance.clear();
        for (int i = 0; i <= newElementsModel.elements.size(); i++) {
            if (i == newElementsModel.elements.size()) break;
            // Elements already taken over are skipped
            if (!instance.elements.contains(newElementsModel.elements.get(i))) {
                // Every element taken over gets a fresh ID, replacing any ID it carried.
                newElementsModel.elements.get(i).setID(idGenerator);
                instance.elements.add(newElementsModel.elements.get(i));
                idGenerator++;
            }
        }
        instance.notifyObservers(instance);
    }


    private Elements()
    {
        this.elements = new LinkedList<IElement>();
    }


    // Used for deserialization; the given list is kept as is, not copied.
    private Elements(@ElementList(name = "elements") List<IElement> elements) {
        this.elements = elements;
    }

    public IElement getSelectedElement()
    {
        return this.selectedElement;
    }

    public List<IElement> getElements()
    {
        // A read-only view over the live list, so it reflects later changes but callers cannot
        // modify it.
        return Collections.unmodifiableList(this.elements);
    }

    public void addElement(IElement element) {
        if (!this.elements.contains(element)) {
            this.elements.add(element);
            // An element already in the list keeps its ID and triggers no notification.
            element.setID(idGenerator);
            idGenerator++;

            this.notifyObservers(this);
        }
    }

    public boolean containsElement(IElement element) {
        return this.elements.contains(element);
    }

    public List<IElement> getElementsWithType(String type) {
        List<IElement> matchingSketchElements = new LinkedList<IElement>();
        for (int i = 0; i < elements.size(); i++) {
            // Case-insensitive; an Annotation's type is an empty string, so it matches only an
            // empty type.
            if (elements.get(i).getType().equalsIgnoreCase(type))
                matchingSketchElements.add(this.elements.get(i));
        }
        return matchingSketchElements;
    }

    public void removeElement(IElement element) {
        // The selection must be released before removal, because releasing appends the element
        // back to the list.
        if (selectedElement == element)
            releaseSelectedElement();
        this.elements.remove(element);

        this.notifyObservers(this);
    }

    public void clear() {
        releaseSelectedElement();
        this.elements.clear();

        this.notifyObservers(this);
    }

    public IElement checkTouch(float x, float y) {
        // The selected element is tested first so it wins over overlapping ones; other elements
        // need a bounding-box hit before their own checkTouch, and visibility is not checked here.
        if (selectedElement != null && selectedElement.checkTouch(x, y))
            return selectedElement;
        else {
            for (IElement e : elements) {
                if (e.getBoundaries().contains(x, y)) {
                    if (e.checkTouch(x, y))
                        return e;
                }
            }
        }
        return null;
    }

    public IElement selectElement(float x, float y)
    {
        if(selectedElement != null)
        {
            // Move the previously selected element to the start of the list
            this.elements.remove(selectedElement);
            // Putting the previous selection at index 0 makes the backward scan reach it last, so
            // a repeated tap can pick an element lying under it.
            this.elements.add(0, this.selectedElement);
            selectedElement = null;

            this.notifyObservers(this);
        }

        // Scanning from the end gives elements later in the list precedence; only visible elements
        // can be selected.
        for(int i = this.elements.size() - 1; i >= 0; --i)
        {
            if(this.elements.get(i).isVisible() && this.elements.get(i).checkTouch(x, y))
            {
                this.originPoint.set(this.elements.get(i).getOrigin());
                this.selectedElement = this.elements.get(i);
                this.notifyObservers(this);
                return this.elements.get(i);
            }
        }

        return null;
    }


    public void setSelectedElement(IElement e)
    {
        if(selectedElement != null)
        {
            // Releasing first moves the old selection to the end of the list; e itself stays in
            // place and must not be null, since its origin is read.
            releaseSelectedElement();
        }

        this.originPoint.set(e.getOrigin());
        this.selectedElement = e;
        this.notifyObservers(this);
    }

    public void releaseSelectedElement()
    {
        if(this.selectedElement != null)
        {
            // Move the selected element to the end of the list
            this.elements.remove(selectedElement);
            // Appended last, so the released element is the first one checked by selectElement's
            // backward scan.
            this.elements.add(this.selectedElement);
            this.selectedElement = null;

            this.notifyObservers(this);
        }
    }

    public void moveAll(float dx, float dy) {
        // Relative elements such as annotations are skipped and follow their parents; observers
        // are notified even if nothing moved.
        for (IElement e : this.elements) {
            if (e instanceof IElement.AbsoluteElement)
                e.move(dx, dy);
        }
        this.notifyObservers(this);
    }

    public void scaleAll(float scaleFactor) {
        for (IElement e : this.elements) {
            if (e instanceof IElement.AbsoluteElement)
                e.scale(scaleFactor, scaleFactor);
        }
        // Also scales the global factor that Annotation.draw uses for label text size.
        GlobalData.get().scale(scaleFactor);
        this.notifyObservers(this);
    }

}
