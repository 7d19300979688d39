package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.AbsoluteScalableLinkableTypableTextBoxableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ILinkableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IMergableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IScalableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.InputValuesElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.ElementSizeComparator;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.SimpleObservable;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamInclude;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Datastructure for our elements.
 *
 */
@XStreamAlias("ElementsContainer")
@XStreamInclude({Symbol.class, Link.class, Picture.class})
@Root
public class ElementsContainer extends SimpleObservable<ElementsContainer> {

    @XStreamOmitField
    private static ElementsContainer instance;
    private static Logger log = LoggerFactory.getLogger(ElementsContainer.class);
    @XStreamOmitField
    public static boolean linkEqualsMode = true;

    /**
     * Selected (marked) element
     */
    @XStreamOmitField
    private IElement selectedElement = null;


    /**
     * All elements of the sketch.
     */
    @XStreamImplicit
    @ElementList
    private List<IElement> elements;

    /**
     * Server IDs of the locked elements.
     */
    @ElementList
    private List<UUID> lockedElements;

    @Attribute
    private String[] sketchParams;

    /**
     * origin point, should be 0,0 for drawing
     */
    @XStreamOmitField
    private final PointJ originPoint = new PointJ();

    /**
     * Creates an empty container with empty sketch parameters.
     */
    public ElementsContainer() {

            // A fresh container starts empty: no elements, no locks, and five empty sketch
            // parameters.
            elements = new LinkedList<IElement>();
            lockedElements = new ArrayList<UUID>();
            // Same five-slot shape that clearSketchParams() restores.
            sketchParams = new String[] { "", "", "", "", ""};
    }

    // Used when the sketch is read back from XML; the annotated names bind each parameter to its
    // field. The lists and array are kept as passed, not copied.
    protected ElementsContainer(@ElementList(name = "elements") List<IElement> elements, @ElementList(name = "lockedElements") List<UUID> lockedElements, @Attribute(name = "sketchParams") String[] sketchParams) {
        super();
        this.elements = elements;
        this.lockedElements = lockedElements;
        this.sketchParams = sketchParams;
    }

    public void setElements(ElementsContainer elementContainer) {
        // clear() releases the selection, drops all locks and parameters and notifies observers.
        // That happens before the elements are copied, so observers never see the copied elements
        // here. Locks are not taken from the source.
        clear();

        for (int i = 0; i < elementContainer.elements.size(); i++) {
            this.elements.add(elementContainer.elements.get(i));
        }
        // Assigns the source's array itself, so both containers share one parameter array.
        this.sketchParams = elementContainer.sketchParams;
    }


    /**
     * Returns the currently selected element
     *
     * @return the selected element.
     */
    public IElement getSelectedElement() {
        return selectedElement;
    }

    /**
     * Returns the whole list of elements.
     *
     * @return the list of all elements.
     */
    public List<IElement> getElements() {
        // Read-only view of the live list. Later adds and removes show through it.
        return Collections.unmodifiableList(elements);
    }

    /**
     * Returns the whole list of Links
     *
     * @return the list of links.
     */
    public List<Link> getLinks() {
        // Snapshot of the links, in the order of the elements list.
        List<Link> links = new LinkedList<Link>();
        for (int i = 0; i < elements.size(); i++) {
            IElement currentElement = elements.get(i);
            if (currentElement instanceof Link) {
                links.add((Link) currentElement);
            }
        }
        return Collections.unmodifiableList(links);
    }

    /**
     * Returns the whole list of TextBoxes
     *
     * @return the list of TextBoxes.
     */
    List<TextBox> getTextBoxes() {
        List<TextBox> textBoxes = new LinkedList<TextBox>();
        for (int i = 0; i < elements.size(); i++) {
            IElement currentElement = elements.get(i);
            if (currentElement instanceof TextBox) {
                textBoxes.add((TextBox) currentElement);
            }
        }
        return Collections.unmodifiableList(textBoxes);
    }

    /**
     * Returns the whole list of Symbols
     *
     * @return the list of Symbols.
     */
    public List<Symbol> getSymbols() {
        List<Symbol> symbols = new LinkedList<Symbol>();
        for (int i = 0; i < elements.size(); i++) {
            IElement currentElement = elements.get(i);
            if (currentElement instanceof Symbol) {
                symbols.add((Symbol) currentElement);
            }
        }
        return Collections.unmodifiableList(symbols);
    }

    /**
     * Returns the element with the given serverID
     *
     * @param serverId serverID of the element
     * @return the element, or null if there is none
     */
    public IElement getElementByServerId(UUID serverId) {
        if (serverId == null) {
            return null;
        }
        // Returns the first match in list order. Every element must have a non-null server ID.
        for (IElement e : this.elements) {
            if (e.getServerID().equals(serverId)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Adds an element to the elements.
     *
     * @param element the element to add.
     */
    public void addElement(IElement element) {
        // Duplicates, by equals(), are ignored and cause no notification.
        if (this.elements.contains(element) == false) {
            this.elements.add(element);
            this.notifyObservers(this);
        }
    }

    /**
     * Adds an element to the elements.
     *
     * @param element the element to add.
     */
    public void addElement(IElement element, TypeLibrary typeLibrary) {
        addElement(element);

        // Runs even if the element was already present.
        element.setVisible(true);
    }

    /**
     * Returns the currently selected element as a picture element
     *
     * @return
     */
    public Picture returnSelectedElementAsPicture() {
        log.debug(Logging.MODEL, "Copied currently selected picture");
        // Throws ClassCastException if the selection is not a Picture. Returns null when nothing
        // is selected.
        Picture p = (Picture) this.getSelectedElement();

        return p;
    }

    /**
     * Creates a symbol from a given path
     *
     * @param tracedPath
     * @return
     */
    IElement createSymbol(TracedPath tracedPath) {
        IElement newElement = new Symbol(tracedPath);

        return newElement;
    }

    /**
     * Creates a link or a symbol from a given path, depending on the linking option
     *
     * @param startPoint
     * @param endPoint
     * @param tracedPath
     * @return
     */
    IElement createLinkOrSymbol(PointJ startPoint, PointJ endPoint, TracedPath tracedPath) {
        IElement newElement;

        boolean toLink = Options.get().getLinking();
        if (toLink) {

            // With true, only AbsoluteScalableLinkableTypableTextBoxableElement instances are
            // candidates. The selected element still wins whenever it is touched.
            IElement firstElement = checkTouch(startPoint.x, startPoint.y, true);
            IElement secondElement = checkTouch(endPoint.x, endPoint.y, true);
            TextBox firstTB = getTextBox(firstElement);
            TextBox secondTB = getTextBox(secondElement);

            // A touched TextBox is replaced by its parent, so the link joins the parent elements.
            // The TextBox itself is kept in firstTB/secondTB for the wider boundary test.
            firstElement = getTextBoxParentElement(firstElement);
            secondElement = getTextBoxParentElement(secondElement);

            // A stroke that starts and ends on the same element becomes a Symbol, never a
            // self-link. This method never returns null.
            if (firstElement instanceof ILinkableElement && secondElement instanceof ILinkableElement
                    && firstElement != secondElement) {
                newElement = linkElements((ILinkableElement) firstElement, (ILinkableElement) secondElement, tracedPath,
                        firstTB, secondTB);
                if (newElement == null) {
                    newElement = new Symbol(tracedPath);
                }
            } else {
                newElement = new Symbol(tracedPath);
            }
        } else {
            newElement = new Symbol(tracedPath);
        }


        return newElement;
    }

    /**
     * Adds a link between two elements
     *
     * @param firstElement
     * @param secondElement
     * @param tracedPath    The current traced path of the drawn element
     * @param firstTB       The TextBox included on the first element
     * @param secondTB      The TextBox included on the second element
     * @return
     */
    private IElement linkElements(ILinkableElement firstElement, ILinkableElement secondElement, TracedPath tracedPath,
                                  TextBox firstTB, TextBox secondTB) {
        log.trace(Logging.APP, "Enter linkElements()");

        IElement link = null;
        RectJ firstBoundaries = firstElement.getVisibleBoundaries();
        RectJ secondBoundaries = secondElement.getVisibleBoundaries();
        // The path counts as a link only if its bounding box lies inside the union of both
        // endpoint elements' visible boundaries.
        firstBoundaries.union(secondBoundaries);
        RectJ pathBoundaries = tracedPath.getBoundaries();
        boolean linkThem = false;
        // An existing link in either direction blocks a second one.
        if (!containsLink(firstElement, secondElement)) {
            linkThem = checkLinking(firstBoundaries, pathBoundaries);
            if (!linkThem) {
                if (firstTB != null) {
                    // Retries with the union widened by a touched TextBox. linkTextBox grows
                    // firstBoundaries in place, so the second call tests a rectangle that already
                    // includes the first TextBox.
                    linkThem = linkTextBox(firstTB, firstBoundaries, pathBoundaries);
                }
                if (secondTB != null) {
                    linkThem = linkTextBox(secondTB, firstBoundaries, pathBoundaries);
                }
            }
        }
        if (linkThem) {
            link = new Link(firstElement.getServerID(), secondElement.getServerID());
            log.debug(Logging.MODEL, "Linking elements {} and {}", firstElement.getServerID(), secondElement.getServerID());
        }
        log.trace(Logging.APP, "Exit linkElements()");
        return link;
    }

    /**
     * Checks if the elementID is in the elements list
     *
     * @param elementID
     * @return
     */
    public boolean containsElement(UUID elementID) {
        boolean result = false;
        // Scans the whole list, even after a match.
        for (IElement element : elements) {
            if (element.getServerID().equals(elementID)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks if the element with serverID elementID is locked
     *
     * @param elementID
     * @return
     */
    public synchronized boolean isElementLocked(UUID elementID) {
        // Locks are kept per element ID in a list, which may hold the same ID more than once.
        return lockedElements.contains(elementID);
    }

    /**
     * Locks or unlocks an element. Unlocking removes every lock entry of the element.
     *
     * @param elementID
     * @param locked
     */
    public synchronized void setElementLocked(UUID elementID, boolean locked) {
        if (!locked) {
            // Locking appends without a duplicate check, so unlocking removes every copy.
            while (lockedElements.contains(elementID)) {
                lockedElements.remove(elementID);
            }
        } else {
            lockedElements.add(elementID);
        }
    }

    /**
     * Returns all IDs of the connected elements (not transitive)
     *
     * @param elementID
     * @return
     */
    public List<UUID> getConnectedElements(UUID elementID) {
        ArrayList<UUID> result = new ArrayList<UUID>();
        IElement element = getElementByServerId(elementID);
        if (element != null) {
            // A TextBox yields its parent, and a Link its two endpoints. A Symbol yields each
            // attached link's ID plus the link's far endpoint. Any other type, including Picture,
            // yields an empty list.
            if (element instanceof TextBox) {
                result.add(((TextBox) element).getParent());
            } else if (element instanceof Link) {
                result.add(((Link) element).getFrom());
                result.add(((Link) element).getTo());
            } else if (element instanceof Symbol) {
                List<IElement> links = getAssociatedLinks(element);
                for (IElement el : links) {
                    result.add(el.getServerID());
                    UUID temp = ((Link) el).getFrom();
                    // Skips the Symbol itself. A neighbour joined by several links appears once
                    // per link.
                    if (!temp.equals(elementID)) {
                        result.add(temp);
                    }
                    temp = ((Link) el).getTo();
                    if (!temp.equals(elementID)) {
                        result.add(temp);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks if the container already contains an element linking the two elements passed,
     * in either direction
     *
     * @param firstElement
     * @param secondElement
     * @return
     */
    private boolean containsLink(ILinkableElement firstElement, ILinkableElement secondElement) {
        UUID firstID = firstElement.getServerID();
        UUID secondID = secondElement.getServerID();
        boolean contains = false;
        for (IElement element : elements) {
            if (element instanceof Link) {
                if ((((Link) element).getFrom().equals(firstID) && ((Link) element).getTo().equals(secondID))
                        || (((Link) element).getFrom().equals(secondID) && ((Link) element).getTo().equals(firstID
                ))) {
                    contains = true;
                }
            }
        }
        return contains;
    }

    /**
     * Checks if one of the linkable elemets was touched. Returns the
     * smallest touched element.
     *
     * @param x                    coordinate.
     * @param y                    coordinate.
     * @param ignoreLinksAndText   If true then links and text
     *                             are ignored.
     * @return the touched element or null.
     */
    private IElement checkTouch(float x, float y,
                                boolean ignoreLinksAndText) {
        IElement selectedElement;
        if (this.selectedElement != null && this.selectedElement.checkTouch(x, y)) {
            selectedElement = this.selectedElement;
        } else {
            // Falls back to the touched candidate with the smallest bounding-box area. With strict
            // <, ties keep the earlier element in the list.
            float currentMinSize = Float.MAX_VALUE;
            selectedElement = null;
            for (IElement element : elements) {
                if (!ignoreLinksAndText
                        || element instanceof AbsoluteScalableLinkableTypableTextBoxableElement) {
                    if (element.checkTouch(x, y)) {
                        float elementSize = element.getBoundaries().height() * element.getBoundaries().width();
                        if (elementSize < currentMinSize) {
                            currentMinSize = elementSize;
                            selectedElement = element;
                        }
                    }
                }
            }
        }
        return selectedElement;
    }

    /**
     * Checks if one of the elements was touched. Returns a sorted list of
     * touched elements (size, shortest first)
     *
     * @param x                    coordinate.
     * @param y                    coordinate.
     * @return the touched elements or an empty list
     */
    public List<IElement> checkTouchForSelection(float x, float y) {
        ArrayList<IElement> result = new ArrayList<IElement>();
        for (IElement element : elements) {

            //we do not select something that is not visible at all
            if (element.checkTouch(x, y) && element.isVisible()) {
                result.add(element);
            }
        }
        //sort the order according to the size
        if (!result.isEmpty()) {
            ElementSizeComparator comp = new ElementSizeComparator();
            // Collections.sort is stable, so elements that compare equal keep their list order.
            Collections.sort(result, comp);
        }
        return result;
    }

    /**
     * Activates the given element. In this way it's possible to supply an element
     * which is not contained in the elements list
     *
     * @param e element to activate.
     */
    public void setSelectedElement(IElement e) {
        // Releasing the previous selection unlocks it and notifies observers. Observers can
        // therefore be notified twice per call.
        if (selectedElement != null) {
            releaseSelectedElement();
        }
        selectedElement = e;

        this.notifyObservers(this);
    }

    /**
     * Selects the element with the given serverID
     *
     * @param serverID
     */
    public void setSelectedElement(UUID serverID) {
        if (selectedElement != null) {
            releaseSelectedElement();
        }
        // An unknown ID leaves nothing selected.
        selectedElement = getElementByServerId(serverID);

        this.notifyObservers(this);
    }

    /**
     * Unlocks the currently selected element. Use this method if an element
     * should be released. Returns the serverID of the element, so it can be communicated
     * to the server
     */
    public UUID releaseSelectedElement() {
        if (selectedElement == null) {
            return null;
        } else {
            UUID uuid = selectedElement.getServerID();
            // Removes every lock entry of the element, not just one.
            setElementLocked(selectedElement.getServerID(), false);
            selectedElement = null;
            this.notifyObservers(this);
            return uuid;
        }
    }

    /**
     * Checks if the selected element has been touched.
     *
     * @param x
     * @param y
     * @return true, if the selected element was touched
     */
    public boolean checkIfSelectedElementTouched(float x, float y) {
        boolean returnValue = false;
        if (selectedElement != null) {

            returnValue = selectedElement.checkTouch(x, y);
        }
        return returnValue;
    }

    /**
     * Creates a new element from a type in the type library
     *
     * @param values
     * @param oldElement
     * @return
     */
    ITypableElement createElementFromTypeLibrary(InputValuesElement values, ITypableElement oldElement) {
        ITypableElement newElement = null;
        // Only Symbol and Picture are copied here. For any other type newElement stays null.
        if (oldElement instanceof Symbol)
            newElement = new Symbol((Symbol) oldElement);
        else if (oldElement instanceof Picture)
            newElement = new Picture((Picture) oldElement, ((Picture) oldElement).getBoundaries());
        log.debug(Logging.MODEL, "Used D&D to insert an element (type {})", newElement.getType());

        // Moves the copy so that its center lands on the drop point given by values.
        moveAfterInsertingType(values, oldElement, newElement);

        return newElement;
    }

    /**
     * Checks wether a drawn path should be converted to a link
     * returns true if a link should be drawn
     *
     * @param firstBoundaries
     * @param pathBoundaries
     */
    private boolean checkLinking(RectJ firstBoundaries, RectJ pathBoundaries) {
        log.trace(Logging.APP, "Enter checkLinking()");
        boolean result = false;
        // Rule: the path's bounding box must lie entirely within the given rectangle.
        if (firstBoundaries.contains(pathBoundaries)) {
            result = true;
            log.trace(Logging.APP, "Exit checkLinking(), result true");
        } else {
            log.trace(Logging.APP, "Exit checkLinking(), result false");
        }
        return result;
    }

    /**
     * Checks wether a link should be drawn from or to a TextBox
     *
     * @param firstTB
     * @param firstBoundaries
     * @param pathBoundaries
     * @return
     */
    private boolean linkTextBox(TextBox firstTB, RectJ firstBoundaries, RectJ pathBoundaries) {
        log.trace(Logging.APP, "Enter linkTextBox()");
        boolean result = false;
        RectJ tbBoundaries = firstTB.getVisibleBoundaries();
        // Mutates the caller's rectangle, so the widening carries over to later checks on it.
        firstBoundaries.union(tbBoundaries);
        result = checkLinking(firstBoundaries, pathBoundaries);
        log.trace(Logging.APP, "Exit linkTextBox()");
        return result;
    }

    /**
     * Gets the scale factors for control
     *
     * @return
     */
    float[] getInitialScaleFactor() {
        float[] scaleFactor = new float[2];
        // {0, 0} when nothing scalable is selected, including no selection. {1, 1} when the
        // selection is scalable.
        scaleFactor[0] = 0.0f;
        scaleFactor[1] = 0.0f;

        if (selectedElement instanceof IScalableElement) {
            scaleFactor[0] = 1.0f;
            scaleFactor[1] = 1.0f;
        }
        return scaleFactor;
    }

    /**
     * Get all elements that have the same type as the parameter type
     *
     * @param type
     * @return
     */
    List<UUID> getElementsWithType(String type) {

        List<UUID> matchingSketchElements = new LinkedList<UUID>();
        List<ITypableElement> te = getTypables();

        for (int i = 0; i < te.size(); i++) {
            // Type names match case-insensitively.
            if (te.get(i).getType().equalsIgnoreCase(type))
                matchingSketchElements.add(te.get(i).getServerID());
        }

        return matchingSketchElements;
    }

    /**
     * Gets the whole list of typable elements (Symbols, Pictures, etc..)
     *
     * @return
     */
    private List<ITypableElement> getTypables() {
        List<ITypableElement> te = new LinkedList<ITypableElement>();
        for (int i = 0; i < elements.size(); i++) {
            IElement currentElement = elements.get(i);
            if (currentElement instanceof ITypableElement) {
                te.add((ITypableElement) currentElement);
            }
        }
        return Collections.unmodifiableList(te);
    }

    /**
     * Returns the element as a TextBox, or null if it is none
     *
     * @param element
     * @return
     */
    private TextBox getTextBox(IElement element) {
        TextBox tb = null;
        if (element instanceof TextBox) {
            tb = (TextBox) element;
        }
        return tb;
    }

    /**
     * Returns the element to which a TextBox is linked to
     *
     * @param element
     * @return
     */
    private IElement getTextBoxParentElement(IElement element) {
        if (element instanceof TextBox) {
            TextBox tb = (TextBox) element;
            // A TextBox without a parent is returned as is. A parent ID that matches no element
            // gives null.
            if (tb.getParent() != null) {
                element = getElementByServerId(tb.getParent());
            }
        }
        return element;
    }

    /**
     * Returns the appearance of the current selected Link
     *
     * @return
     */
    public LinkAppearance getCurrentLinkAppearance() {
        IElement element = this.getSelectedElement();
        LinkAppearance ap = null;
        if (element instanceof Link) {
            ap = ((Link) getSelectedElement()).getAppearance();
        }
        return ap;
    }

    /**
     * Returns the text of the current selected TextBox
     *
     * @return
     */
    public String getCurrentTextBoxText() {
        IElement element = this.getSelectedElement();
        String text = "";
        if (element instanceof TextBox) {
            text = ((TextBox) getSelectedElement()).getText();
        }
        return text;
    }

    /**
     * Returns the text of the current selected TextField
     *
     * @return
     */
    public String getCurrentTextFieldText() {
        IElement element = this.getSelectedElement();
        String text = "";
        if (element instanceof TextField) {
            text = ((TextField) getSelectedElement()).getText();
        }
        return text;
    }

    /**
     * Returns a list of Links associated to a selected element
     *
     * @param selectedElement
     * @return
     */
    List<IElement> getAssociatedLinks(IElement selectedElement) {
        List<IElement> links = new LinkedList<IElement>();
        // Only Symbols and Pictures have associated links. Any other element gives an empty list.
        if (selectedElement instanceof Symbol || selectedElement instanceof Picture) {
            List<IElement> allElements = getElements();
            // Walks backwards, so links come back in reverse list order.
            for (int i = allElements.size() - 1; i >= 0; i--) {
                IElement element = allElements.get(i);
                if (element instanceof Link) {
                    if (((Link) element).getFrom().equals(selectedElement.getServerID()) || ((Link) element).getTo()
                            .equals(selectedElement.getServerID())) {
                        links.add(element);
                    }
                }
            }
        }
        return links;
    }

    /**
     * Gets touched element for merging
     *
     * @param x
     * @param y
     * @param firstElement
     * @return
     */
    Symbol getSecondElementToMerge(float x, float y, IElement firstElement) {

        List<Symbol> allSymbols = getSymbols();

        // Returns the first visible Symbol in list order that is touched, other than firstElement
        // itself, compared by identity.
        for (Symbol secondElement : allSymbols) {
            if (secondElement.isVisible()) {
                if (secondElement.checkTouch(x, y)) {
                    if (firstElement != secondElement) {
                        return secondElement;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get TextBoxes associated to both elements
     *
     * @param firstElement
     * @param secondElement
     * @return
     */
    List<TextBox> getTextBoxes(IElement firstElement, IElement secondElement) {
        List<TextBox> textBoxes = new LinkedList<TextBox>();
        List<TextBox> allTextBoxes = getTextBoxes();
        for (TextBox tb : allTextBoxes) {
            // Parents are compared by identity with the two given elements.
            if (getElementByServerId(tb.getParent()) == firstElement
                    || getElementByServerId(tb.getParent()) == secondElement) {
                textBoxes.add(tb);
            }
        }
        return textBoxes;
    }

    /**
     * Get all links associated to the two elements
     *
     * @param firstElement
     * @param secondElement
     * @return
     */
    List<Link> getLinks(IElement firstElement, IElement secondElement) {
        List<Link> links = new LinkedList<Link>();
        List<Link> allLinks = getLinks();
        for (Link link : allLinks) {
            // A link qualifies if either end touches either element, so links between the two are
            // included once.
            if (link.getFrom().equals(firstElement.getServerID())
                    || link.getTo().equals(firstElement.getServerID())
                    || link.getFrom().equals(secondElement.getServerID())
                    || link.getTo().equals(secondElement.getServerID())) {
                links.add(link);
            }
        }
        return links;
    }

    /**
     * Removes an element from the elements list
     *
     * @param element
     */
    private void removeElement(IElement element) {
        // Releasing first clears the selection and its lock entries before the element leaves the
        // list.
        if (selectedElement == element) {
            releaseSelectedElement();
        }
        this.elements.remove(element);
        this.notifyObservers(this);
    }

    /**
     * Removes an element from the elements list, by using the serverID
     *
     * @param elementID
     */
    void removeElement(UUID elementID) {
        IElement element = this.getElementByServerId(elementID);
        if (element != null)
            removeElement(element);
    }


    /**
     * Totally empties the whole sketch like "Reset". Notifies all currently
     * registered Observers.
     */
    public void clear() {
        // The selection is released while its element is still in the list.
        releaseSelectedElement();
        this.elements.clear();
        lockedElements.clear();
        clearSketchParams();
        this.notifyObservers(this);
    }

    /**
     * Move all elements, regardless of their selection states (like "Move All")
     * Values are absolute, in relation to canvas dimensions of the first loaded
     * screen dimensions.
     *
     * @param dx
     * @param dy
     */
    public void moveAll(float dx, float dy) {
        // Observers are not notified. Callers must trigger a redraw themselves.
        for (IElement element : elements) {
            element.moveAbsolute(dx, dy);
        }
    }

    /**
     * Scales all elements, regardless of their selection states (like "Scale All")
     * Values are absolute, in relation to canvas dimensions of the first loaded
     * screen dimensions.
     *
     * @param factor
     */
    public void scaleAll(float factor) {
        for (IElement element : elements) {
            element.scaleAbsolute(factor);
        }
    }

    /**
     * Adjust inserted moved elements by subtracting their initial offset
     *
     * @param values
     * @param oldElement
     * @param newElement
     */
    private void moveAfterInsertingType(InputValuesElement values, ITypableElement oldElement,
                                        ITypableElement newElement) {
        RectJ oldBoundaries = oldElement.getBoundaries();
        // Moves by the offset from the old element's center to (values.getX(), values.getY()).
        // Example: old bounds left 10, top 20, width 40, height 60, drop at (100, 200). Then dx =
        // -10 - 20 + 100 = 70 and dy = -20 - 30 + 200 = 150. A new element starting on those
        // bounds ends up centered at (100, 200).
        newElement.move(-oldBoundaries.left - oldBoundaries.width() / 2f + values.getX(),
                -oldBoundaries.top - oldBoundaries.height() / 2f + values.getY());
    }

    /**
     * Get dimensions of the sketch
     *
     * @return
     */
    public RectJ getSketchDimensions(float scaleFactor) {
        // Rescales every element by 1/scaleFactor before measuring, so this call changes the
        // sketch. Example: scaleFactor 2 halves all elements.
        this.scaleAll(1f / scaleFactor);
        RectJ outerBoundaries = new RectJ();
        for (IElement s : this.getElements()) {
            // Only visible elements count toward the dimensions.
            if (s.isVisible()) {
                outerBoundaries.union(s.getBoundaries());
            }
        }
        return outerBoundaries;
    }

    /**
     * Expands or shrinks the current element related to the scalingTo dimensions
     *
     * @param scalingTo
     * @param sx
     * @param sy
     * @return
     */
    float[] scaleCurrentElement(PointJ scalingTo, float sx, float sy) {
        // Resize selected object, using the previously calculated step

        if (selectedElement != null && selectedElement instanceof IScalableElement) {

            IScalableElement se = (IScalableElement) selectedElement;
            RectJ boundaries = se.getBoundaries();
            float x = boundaries.left;
            float y = boundaries.top;
            float width = boundaries.width();
            float height = boundaries.height();
            // scalingTo is a change in size added to the current size. Example: width 100 and
            // scalingTo.x 20 give targetWidth 120 and scale_x 1.2. scalingTo.x -150 gives scale_x
            // -0.5, which the check below rejects.
            float targetWidth = Math.abs(scalingTo.x + width);
            float targetHeight = Math.abs(scalingTo.y + height);
            float scale_x = (scalingTo.x + width) / width;
            float scale_y = (scalingTo.y + height) / height;
            if (se instanceof Picture) {
                // Pictures keep their aspect ratio: both axes take the larger factor. Example: 1.2
                // and 0.9 both become 1.2.
                scale_x = Math.max(scale_x, scale_y);
                scale_y = Math.max(scale_x, scale_y);
            }

            // don't shrink below the minimal size
            float[] minSize = se.getMinimalSize();
            // minSize[1] bounds the width and minSize[0] the height. Shrinking below them is
            // cancelled, while growing is still allowed.
            if (targetWidth < minSize[1] && Math.abs(scale_x) < 1) {
                scale_x = 1;
            }
            if (targetHeight < minSize[0] && Math.abs(scale_y) < 1) {
                scale_y = 1;
            }

            // The step is applied only if some axis changes, both factors are positive, and at
            // least one axis moves by 3% or more. Example: 1.02 and 0.99 are ignored.
            if ((scale_x != 1 || scale_y != 1) && !(scale_x <= 0) && !(scale_y <= 0)
                    && !(Math.abs(scale_x - 1) < 0.03 && Math.abs(scale_y - 1) < 0.03)) {
                // sx and sy accumulate only the factors that were actually applied.
                sx *= scale_x;
                sy *= scale_y;
                // Must run before scaleElement, because the TextBox offsets are computed from the
                // element's height before scaling.
                scaleElementTextbox(scale_x, scale_y, (IScalableElement) this.selectedElement, x, y);
                scaleElement(scale_x, scale_y, (IScalableElement) this.selectedElement, x, y);
                this.notifyObservers(this);
            }
        }
        if (selectedElement instanceof Picture) {
            // Keeps the returned factors equal for Pictures, matching the aspect-ratio rule above.
            sx = Math.max(sx, sy);
            sy = Math.max(sx, sy);
        }
        float[] scaleFactor = {sx, sy};
        return scaleFactor;
    }

    /**
     * Scales the element
     *
     * @param x
     * @param y
     * @param element
     */
    private void scaleElement(float x, float y, IScalableElement element, float moveX, float moveY) {

        // Shifts the element so its top-left corner (moveX, moveY) sits at the origin while
        // scaling, then shifts it back.
        element.move(-moveX, -moveY);
        element.scale(x, y);
        element.move(moveX, moveY);
    }

    /**
     * Scales the TextBox related to an element
     *
     * @param scale_x
     * @param scale_y
     * @param se
     */
    private void scaleElementTextbox(float scale_x, float scale_y, IScalableElement se, float moveX, float moveY) {
        for (IElement element : elements) {
            if (element instanceof TextBox) {
                TextBox t = (TextBox) element;
                if (getElementByServerId(t.getParent()) == se) {
                    // Only positive horizontal offsets scale. Zero and negative ones stay
                    // unchanged.
                    if (t.offset.x > 0) {
                        t.offset.x *= scale_x;
                    }
                    if (t.offset.y < 0 && t.offset.y >= -se.getBoundaries().height())
                    ///if is not on the bottom or top
                    {
                        // Equivalent to offset.y * scale_y. Example: -40 with scale 0.5 becomes
                        // -20.
                        t.offset.y = t.offset.y - t.offset.y * (1 - scale_y);
                    }
                    if (t.offset.y < -se.getBoundaries().height()) {
                        // Offsets beyond the element's height shift by the height change instead.
                        // Example: height 100 and scale 0.5 turn -120 into -70.
                        t.offset.y = t.offset.y + se.getBoundaries().height() * (1 - scale_y);
                    }
                }
            }
        }
    }

    /**
     * Moves the currently selected Element
     *
     * @param x
     * @param y
     */
    public void moveSelectedElement(float x, float y) {
        // Requires a selection. With none this throws NullPointerException.
        this.selectedElement.move(x, y);
    }

    /**
     * Returns the mergable form of the currently selected element
     *
     * @return
     */
    public IMergableElement getForMerge() {
        IElement selectedElement = this.getSelectedElement();
        // Requires a selection whose getForMerge() result is an IMergableElement.
        return (IMergableElement) selectedElement.getForMerge();
    }

    public String[] getSketchParams() {
        // Returns the internal array itself. Writes to it change this container.
        return sketchParams;
    }

    public void setSketchParams(String[] sketchParams) {
        this.sketchParams = sketchParams;
    }

    public void clearSketchParams() {
        sketchParams = new String[]{"", "", "", "", ""};
    }
}
