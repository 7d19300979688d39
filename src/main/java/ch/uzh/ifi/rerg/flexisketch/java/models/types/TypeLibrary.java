package ch.uzh.ifi.rerg.flexisketch.java.models.types;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.SimpleObservable;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Library of Type Links and Symbols
 */
@Root
public class TypeLibrary extends SimpleObservable<TypeLibrary> {

	private Logger log = LoggerFactory.getLogger(TypeLibrary.class);
	private final Map<String, LinkedList<ITypableElement>> linkMap;
	private final Map<String, LinkedList<ITypableElement>> symbolMap;

	private TypeProposals symbolTypeProposal = null;
	private SketchRecognizer recognizer = new SketchRecognizer();

	public TypeLibrary() {
		linkMap = new HashMap<>();
		symbolMap = new HashMap<>();
		this.recognizer = new SketchRecognizer();
	}

	public TypeLibrary(@ElementArray(name = "types") Entry[] types) {
		log.trace(Logging.APP, "Enter constructor");
		log.debug(Logging.APP, "New TypeLibrary instantiated from Entry array");

		this.symbolMap = new HashMap<>();
		this.linkMap = new HashMap<>();
		this.recognizer = new SketchRecognizer();

		// A duplicate key in the input replaces the earlier entry for that kind. Entries with
		// UNKNOWN type are logged and dropped.
		for (Entry t : types) {
			if (t.elementType == ElementType.SYMBOL) {
				this.symbolMap.put(t.key, t.elements);
				log.trace(Logging.APP, "Type with key {} added to symbol map", t.key);
			} else if (t.elementType == ElementType.LINK) {
				this.linkMap.put(t.key, t.elements);
				log.trace(Logging.APP, "Type with key {} added to link map", t.key);
			} else {
				log.warn(Logging.APP, "Loading type from typeSet XML failed! (unknown ElementType)");
			}
		}
		this.notifyObservers(this);
		log.trace(Logging.APP, "Exit constructor");
	}

	/**
	 * set the type library by copying all types of the argument library into this
	 * library
	 * 
	 * @param library
	 *            input library
	 * @return whether duplicates have been found or not
	 */
	public boolean setLibrary(TypeLibrary library) {
		log.trace(Logging.APP, "Enter setLibrary");
		log.debug(Logging.APP, "Setting library");
		// Links are merged before symbols. The result is true if any type from either map was
		// skipped, and existing types are never replaced.
		boolean duplicatesFound1 = this.addWithoutOverwrite(library.linkMap, this.linkMap, true);
		boolean duplicatesFound2 = this.addWithoutOverwrite(library.symbolMap, this.symbolMap, false);
		log.trace(Logging.APP, "Exit setLibrary");
		return duplicatesFound1 || duplicatesFound2;
	}

	public Set<String> getAvailableTypes() {
		// The merge is into a fresh map, so a name used by both kinds appears once. Changing the
		// returned set leaves the library untouched.
		HashMap<String, LinkedList<ITypableElement>> totalMap = new HashMap<>();
		totalMap.putAll(this.linkMap);
		totalMap.putAll(this.symbolMap);
		return totalMap.keySet();
	}

	public Set<String> getAvailableTypes(IElement element) {
		// Pictures share the symbol types; everything that is not a Symbol or Picture is offered
		// link types.
		if (element instanceof Symbol || element instanceof Picture) {
			return this.getAvailableSymbolTypes();
		} else {
			return this.getAvailableLinkTypes();
		}
	}

	/**
	 * @return true if no types are available for the input element
	 */
	public boolean getAvailableTypesForElement(IElement e) {
		// The name says "get", but this returns true when the element has no available types.
		return this.getAvailableTypes(e).isEmpty();
	}

	public String[] getTypes(IElement e) {
		// The set is fetched twice, only to size the array.
		return this.getAvailableTypes(e).toArray(new String[this.getAvailableTypes(e).size()]);
	}

	public Set<String> getAvailableLinkTypes() {
		// This returns the live key view of the map, so removing a key from it removes the type
		// from the library.
		return this.linkMap.keySet();
	}

	public Set<String> getAvailableSymbolTypes() {
		return this.symbolMap.keySet();
	}

	/**
	 * Retrieve the symbols or links in this library for a given type.
	 * 
	 * @param type
	 *            the type of which the symbols or links should be retrieved
	 * @return a list of symbols or links with the specified type, or null if no
	 *         such type exists in this library.
	 */
	public List<ITypableElement> getElements(String type) {
		// The symbol map is checked first, so a name used for both a symbol and a link type
		// resolves to the symbols. The returned list is the library's own mutable list.
		List<ITypableElement> typableElements = null;
		if (this.symbolMap.containsKey(type)) {
			log.trace(Logging.APP, "Return symbols for type {}", type);
			typableElements = this.symbolMap.get(type);
		} else if (this.linkMap.containsKey(type)) {
			log.trace(Logging.APP, "Return links for type {}", type);
			typableElements = this.linkMap.get(type);
		}
		return typableElements;
	}

	/**
	 * Retrieve the symbols or links in this library for a given type. The library
	 * element is passed to disambiguate between links and symbols.
	 * 
	 * @param type
	 *            the type of which the symbols or links should be retrieved
	 * @param libraryElement
	 *            A library element serves to identify either a link or a symbol.
	 * @return an unmodifiable list of links or symbols with the specified type, or
	 *         null if no such type exists in this library.
	 */
	public List<ITypableElement> getElements(String type, IElement libraryElement) {
		List<ITypableElement> linkElements = null;
		if (libraryElement instanceof Link) {
			if (this.linkMap.get(type) != null) {
				// This is a read-only view, not a copy, so later additions to the type still show
				// through it.
				linkElements = Collections.unmodifiableList(this.linkMap.get(type));
			}
		} else {
			if (this.symbolMap.get(type) != null) {
				linkElements = Collections.unmodifiableList(this.symbolMap.get(type));
			}
		}

		return linkElements;
	}

	public List<ITypableElement> getSymbols(String type) {
		List<ITypableElement> library_symbols = null;

		if (this.symbolMap.get(type) != null) {
			library_symbols = Collections.unmodifiableList(this.symbolMap.get(type));
		}

		return library_symbols;
	}

	public List<ITypableElement> getLinks(String type) {
		List<ITypableElement> library_links = null;

		if (this.linkMap.get(type) != null) {
			library_links = Collections.unmodifiableList(this.linkMap.get(type));
		}

		return library_links;
	}

	/**
	 * Returns a list of all elements known to the library.
	 */
	public List<ITypableElement> getAllElements() {
		List<ITypableElement> elements = new LinkedList<ITypableElement>();
		for (Map.Entry<String, LinkedList<ITypableElement>> entry : symbolMap.entrySet()) {
			elements.addAll(entry.getValue());
		}
		for (Map.Entry<String, LinkedList<ITypableElement>> entry : linkMap.entrySet()) {
			elements.addAll(entry.getValue());
		}
		return Collections.unmodifiableList(elements);
	}

	/**
	 * This getter and the constructor parameter share the name "types", so Simple XML can write a
	 * library out and rebuild it through the Entry array constructor.
	 */
	@ElementArray(name = "types")
	private Entry[] getEntries() {
		log.trace(Logging.APP, "Enter getEntries");
		// Symbols fill the first slots and links follow. For example, 3 symbol types and 2 link
		// types give 5 entries, with the links at indices 3 and 4.
		Entry[] entries = new Entry[this.symbolMap.size() + this.linkMap.size()];
		log.debug(Logging.APP, "{} entries in type library", entries.length);

		String[] keysSymbols = this.symbolMap.keySet().toArray(new String[symbolMap.size()]);
		String[] keysLinks = this.linkMap.keySet().toArray(new String[linkMap.size()]);
		int sSize = this.symbolMap.size();

		for (int i = 0; i < sSize; i++) {
			entries[i] = new Entry(ElementType.SYMBOL, keysSymbols[i], this.symbolMap.get(keysSymbols[i]));
		}
		for (int i = 0; i < linkMap.size(); i++) {
			entries[i + sSize] = new Entry(ElementType.LINK, keysLinks[i], this.linkMap.get(keysLinks[i]));
		}
		log.trace(Logging.APP, "Exit getEntries");
		return entries;
	}

	/**
	 * Get the type (if any) of the link with the respective appearance.
	 * 
	 * @param appearance
	 * @return the type of the link with the respective appearance or null if not
	 *         found
	 */
	public String getLinkTypeWithAppearance(LinkAppearance appearance) {
		log.trace(Logging.APP, "Enter getLinkTypeWithAppearance");
		String type = null;
		String[] keysLinks = this.linkMap.keySet().toArray(new String[linkMap.size()]);
		for (int i = 0; i < linkMap.size(); i++) {
			// only the first representative of each link type is compared
			Link link = (Link) this.linkMap.get(keysLinks[i]).get(0);
			if (link.getAppearance().equals(appearance)) {
				log.debug(Logging.APP, "Link type found for appearance: {}", link.getType());
				log.trace(Logging.APP, "Exit getLinkTypeWithAppearance");
				type = link.getType();
				return type;
			}
		}
		log.debug(Logging.APP, "No Link type found for appearance");
		log.trace(Logging.APP, "Exit getLinkTypeWithAppearance");
		return type;

	}

	/**
	 * return the last element stored for a certain type
	 * 
	 * @param type
	 * @return the last element stored for this type
	 */
	public ITypableElement getLastElementType(String type, IElement element) {
		ITypableElement ele = null;
		if (element instanceof Link) {
			if (this.linkMap.containsKey(type)) {
				// "Last" means the most recently appended representative, because addType always
				// adds to the end. The list must not be empty.
				ele = this.linkMap.get(type).get(this.linkMap.get(type).size() - 1);
			}
		} else {
			if (this.symbolMap.containsKey(type)) {
				ele = this.symbolMap.get(type).get(this.symbolMap.get(type).size() - 1);
			}
		}
		return ele;
	}
	
	/**
	 * Get the first element stored in the type library with this type name.
	 */
	public ITypableElement getFirstElementOfType(String typeName) {
		log.trace(Logging.APP, "Enter getFirstElementOfType");
		ITypableElement element = null;
		// Check if the type is a symbol type:
		List<ITypableElement> list = this.getSymbols(typeName);
		if (list != null) {
			element = list.get(0);
		} else {
			// If not a symbol, check if it is a link type:
			list = this.getLinks(typeName);
			if (list != null) {
				element = list.get(0);
			}
		}
		log.trace(Logging.APP, "Exit getFirstElementOfType");
		return element;
	}

	/**
	 * clear all types and representatives of the type library (use this when a new
	 * sketch is loaded!)
	 */
	public void clear() {
		log.debug(Logging.APP, "Type library is cleared.");
		this.linkMap.clear();
		this.symbolMap.clear();
		// Proposals refer to the old library, so they are dropped along with the types.
		this.symbolTypeProposal = null;

		this.notifyObservers(this);
	}

	/**
	 * Only notifies observers. The current proposals are kept.
	 */
	public void releaseTypeSuggestions() {
		this.notifyObservers(this);
	}

	/**
	 * checks if the requested type name is already in library
	 * 
	 * @param type
	 * @return true if the type is already in library
	 */
	public boolean containsSymbolType(String type) {
		boolean result = false;
		if (this.symbolMap.containsKey(type)) {
			log.debug(Logging.APP, "Type Library does contain symbol type {}", type);
			result = true;
		} else {
			log.debug(Logging.APP, "Type Library does NOT contain symbol type {}", type);
			result = false;
		}
		return result;
	}

	/**
	 * checks if the requested type name is already in library
	 * 
	 * @param type
	 * @return true if the type is already in library
	 */
	public boolean containsLinkType(String type) {
		boolean result = false;
		if (this.linkMap.containsKey(type)) {
			log.debug(Logging.APP, "Type Library does contain link type {}", type);
			result = true;
		} else {
			log.debug(Logging.APP, "Type Library does NOT contain link type {}", type);
			result = false;
		}
		return result;
	}

	/**
	 * Checks if an element of the given class is present in the type library.
	 * 
	 * @param className
	 *            name of the class for which a representative is being searched.
	 * @return true if an element is found, otherwise false.
	 */
	public boolean containsElementOfClass(String className) {
		log.trace(Logging.APP, "Enter containsElementOfClass");
		boolean containsElementOfClass = false;

		Set<String> types = this.getAvailableSymbolTypes();
		for (String type : types) {
			List<ITypableElement> elements = this.getElements(type);
			// The match is a substring test on the fully qualified class name, and only symbol
			// types are searched. The break leaves only the inner loop, but the result stays true.
			for (ITypableElement element : elements) {
				String currentClassName = element.getClass().getName();
				// Check if the current element is of the given class
				if (currentClassName.contains(className)) {
					containsElementOfClass = true;
					break;
				}
			}
		}
		log.trace(Logging.APP, "Exit containsElementOfClass with result {}", containsElementOfClass);
		return containsElementOfClass;
	}

	/**
	 * Checks whether the given link has a type and whether the elements it connects
	 * also have a type.
	 * 
	 * @param selectedLink
	 *            The link for which the types are to be checked.
	 * @return true if the link connects two elements which also have a type.
	 */
	public boolean isSelectedRelationDefined(Link selectedLink) {
		boolean defined = false;
		// The null checks must come first so the short-circuit protects the getType call. An empty
		// type string means "untyped".
		if ((selectedLink != null) && (selectedLink.getFrom() != null) && (selectedLink.getTo() != null)
				&& (!selectedLink.getType().equals(""))) {
			IElement firstElement = Controller.getElementByServerId(selectedLink.getFrom());
			IElement secondElement = Controller.getElementByServerId(selectedLink.getTo());
			// Both ends must resolve to a Symbol or Picture with a non-empty type. Any other
			// element kind, or an id that resolves to nothing, counts as undefined.
			if (((firstElement instanceof Symbol && !((Symbol) firstElement).getType().equals(""))
					|| (firstElement instanceof Picture && !((Picture) firstElement).getType().equals("")))
					&& ((secondElement instanceof Symbol && !((Symbol) secondElement).getType().equals(""))
							|| (secondElement instanceof Picture && !((Picture) secondElement).getType().equals("")))) {
				defined = true;
			}
		}
		return defined;
	}

	/**
	 * Adds a new ITypableElement instance as representative for a type.
	 * 
	 * @param type
	 *            the name of the type to be created
	 * @param element
	 *            the representative of this type
	 */
	public void addType(String type, ITypableElement element) {
		log.trace(Logging.APP, "Enter addType");

		// Symbols and Pictures go to the symbol map; every other element is filed as a link.
		if (element instanceof Symbol || element instanceof Picture) {
			if (this.symbolMap.containsKey(type)) {
				this.symbolMap.get(type).add(element);
				log.debug(Logging.APP, "Additional representative symbol/picture added for type {}", type);
			} else {
				this.symbolMap.put(type, new LinkedList<ITypableElement>());
				this.symbolMap.get(type).add(element);
				log.debug(Logging.APP, "New type {} and first representative symbol/picture added", type);
			}
			// Any change to the library makes the current recognition proposals stale, so they are
			// discarded.
			this.symbolTypeProposal = null;
			this.notifyObservers(this);

		} else {
			if (this.linkMap.containsKey(type)) {
				this.linkMap.get(type).add(element);
				log.debug(Logging.APP, "Additional representative link added for type {}", type);
			} else {
				this.linkMap.put(type, new LinkedList<ITypableElement>());
				this.linkMap.get(type).add(element);
				log.debug(Logging.APP, "New type {} and first representative link added", type);
			}
			this.symbolTypeProposal = null;
			this.notifyObservers(this);
		}
		log.trace(Logging.APP, "Exit addType");
	}

	/**
	 * adds link or symbol types to given map
	 * 
	 * @param newMap
	 *            (map to insert in oldMap)
	 * @param oldMap
	 *            (map to insert newMap into)
	 * @param isLink
	 *            (true if newer is a link type map)
	 * @return whether duplicates have been found or not
	 */
	private boolean addWithoutOverwrite(Map<String, LinkedList<ITypableElement>> newMap,
			Map<String, LinkedList<ITypableElement>> oldMap, boolean isLink) {
		log.trace(Logging.APP, "Enter addWithoutOverwrite");
		boolean addToMap = false;
		boolean duplicate = false;
		for (String type : newMap.keySet()) {
			addToMap = false;
			// check for duplicates
			// only add new type if it is not in the current library
			if (!oldMap.containsKey(type)) {
				// check if type is a link type:
				if (isLink) {
					// get link that should be added
					Link link = (Link) newMap.get(type).get(0);
					LinkAppearance appearance = link.getAppearance();
					// check if any link type with same appearance already in library
					String res = this.getLinkTypeWithAppearance(appearance);
					// A link type is accepted only if its name is new and no existing link type
					// already has the same appearance. So a differently named link that looks
					// identical still counts as a duplicate.
					if ((res == null) || res.isEmpty()) {
						// type can be added if no such type in library
						addToMap = true;
					}
				} else {
					addToMap = true;
				}
			}
			// add type if no other type with same same in library
			if (addToMap) {
				// The incoming library's list is inserted by reference, so both libraries share
				// and mutate the same representative list afterwards.
				oldMap.put(type, newMap.get(type));
				log.debug(Logging.APP, "Adding type to library: {}", type);
			} else {
				log.debug(Logging.APP, "Duplicate type {}, not adding to library", type);
				duplicate = true;
			}
		}
		log.trace(Logging.APP, "Exit addWithoutOverwrite with duplicates found = {}", duplicate);
		return duplicate;
	}

	/**
	 * Remove a type (key) from the library. This method will also remove all
	 * representative elements that belong to this type.
	 * 
	 * @param type
	 *            the key of the type to be deleted
	 * @param element
	 *            decides whether a link type or a symbol type is removed
	 */
	public void removeType(String type, IElement element) {
		log.trace(Logging.APP, "Enter removeType");
		// The element only selects which map to use. Removing an absent type changes nothing and
		// notifies no one.
		if (element instanceof Link) {
			if (this.linkMap.containsKey(type)) {
				this.linkMap.remove(type);
				this.symbolTypeProposal = null;
				this.notifyObservers(this);
				log.debug(Logging.APP, "Removing link type from library: {}", type);
			}
		} else {
			if (this.symbolMap.containsKey(type)) {
				this.symbolMap.remove(type);
				this.symbolTypeProposal = null;
				this.notifyObservers(this);
				log.debug(Logging.APP, "Removing symbol type from library: {}", type);
			}
		}
		log.trace(Logging.APP, "Exit removeType");
	}

	/**
	 * Remove the type representative instance from the library with the given UUID.
	 * 
	 * @param elementID
	 *            the ID of the representative to be deleted
	 * @param type
	 *            the representative's type
	 */
	public void removeTypeRepresentativeByUUID(UUID elementID, String type) {
		log.trace(Logging.APP, "Enter removeTypeRepresentativeByUUID");
		boolean isLinkType = false;
		if (this.linkMap.containsKey(type)) {
			LinkedList<ITypableElement> elements = linkMap.get(type);
			for (ITypableElement element : elements) {
				if (element.getServerID().equals(elementID)) {
					// Removing from the list while iterating it is only allowed because the loop
					// breaks right after. Continuing the for-each after this remove would throw
					// ConcurrentModificationException.
					elements.remove(element);
					log.debug(Logging.APP, "Removing link type representative with UUID {} from library (was for type {})", elementID.toString(), type);
					// Removing the last representative also drops the type itself. The removed
					// element decides which map removeType clears. Observers are then notified
					// again below, so they can see two notifications.
					if (this.linkMap.get(type).isEmpty()) {
						this.removeType(type, element);
					}
					break;
				}
			}
			// Observers are notified whenever the type exists, even if no representative had the
			// given id.
			this.symbolTypeProposal = null;
			this.notifyObservers(this);
		} else if (!isLinkType && this.symbolMap.containsKey(type)) {
			LinkedList<ITypableElement> elements = this.symbolMap.get(type);
			for (ITypableElement element : elements) {
				if (element.getServerID().equals(elementID)) {
					elements.remove(element);
					log.debug(Logging.APP, "Removing symbol type representative with UUID {} from library (was for type {})", elementID.toString(), type);
					if (this.symbolMap.get(type).isEmpty()) {
						this.removeType(type, element);
					}
					break;
				}
			}
			this.symbolTypeProposal = null;
			this.notifyObservers(this);
		}
		log.trace(Logging.APP, "Exit removeTypeRepresentativeByUUID");
	}

	/**
	 * removes a type and all its dependencies (representative elements and type
	 * definitions in matched set)
	 * 
	 * @param type
	 * @param representativeElements
	 * @param sketchedElementsMatch
	 */
	public void deleteTypeWithDependencies(String type, List<ITypableElement> representativeElements,
			List<ITypableElement> sketchedElementsMatch) {
		log.trace(Logging.APP, "Enter deleteTypeWithDependencies");
		log.debug(Logging.APP, "Removing type (including dependencies) from library: {}", type);
		// delete type from library
		this.removeType(type, representativeElements.get(0));

		// delete references to the type in sketched elements
		for (int i = 0; i < sketchedElementsMatch.size(); i++) {
			// Resetting to the empty string leaves these elements untyped.
			// insertTypeWithDependencies restores them.
			sketchedElementsMatch.get(i).setType("");
		}
		log.trace(Logging.APP, "Exit deleteTypeWithDependencies");

	}

	/**
	 * re-inserts a type and all its dependencies (representative elements and type
	 * definitions in matched set)
	 * 
	 * @param type
	 * @param representativeElements
	 * @param sketchedElementsMatch
	 */
	public void insertTypeWithDependencies(String type, List<ITypableElement> representativeElements,
			List<ITypableElement> sketchedElementsMatch) {
		log.trace(Logging.APP, "Enter insertTypeWithDependencies");
		log.debug(Logging.APP, "Re-inserting type (including dependencies) into library: {}", type);
		// This is the inverse of deleteTypeWithDependencies. Representatives are made visible and
		// appended in list order, so first and last stay as before. Each addType call notifies
		// observers.
		for (IElement symbol : representativeElements) {
			if (symbol instanceof ITypableElement) {
				ITypableElement typable = ((ITypableElement) symbol);
				typable.setVisible(true);
				this.addType(type, typable);
			}

		}
		for (int i = 0; i < sketchedElementsMatch.size(); i++) {
			sketchedElementsMatch.get(i).setType(type);
		}
		log.trace(Logging.APP, "Exit insertTypeWithDependencies");
	}

	/**
	 * recognition require the information from the symbol and the library
	 * 
	 * @param symbol
	 */
	public void recognizeSymbol(Symbol symbol) {
		log.trace(Logging.APP, "Enter recognizeSymbol");
		log.debug(Logging.APP, "Recognizing Symbol with ID {}", symbol.getServerID());
		List<TracedPath> symbolPath = symbol.getPath();
		// build chain code
		ChainCode cc = new ChainCode(symbolPath);
		// run recognizer
		LinkedList<Proposal> proposals = recognizer.recognizeType(cc.getCode(), this);
		// sort proposals
		Collections.sort(proposals, new ProposalComperator());

		// The proposals are tied to the recognized symbol. Any later library change or clear
		// resets them to null.
		this.symbolTypeProposal = new TypeProposals(symbol, proposals);
		this.notifyObservers(this);
		log.trace(Logging.APP, "Exit recognizeSymbol");
	}

	/**
	 * gets the recognized types for a symbol
	 * 
	 * @return the current type proposals
	 */
	public TypeProposals getProposals() {
		return this.symbolTypeProposal;
	}

	/**
	 * gets the current proposal
	 * 
	 * @return the current type proposals
	 */
	public TypeProposals getCurrentProposal() {
		// This returns the same object as getProposals.
		return this.symbolTypeProposal;
	}

	private class ProposalComperator implements Comparator<Proposal> {
		@Override
		public int compare(Proposal o1, Proposal o2) {
			// Ascending order: the smaller value sorts first, and equal values compare as 0.
			return o1.getValue() > o2.getValue() ? 1 : o2.getValue() > o1.getValue() ? -1 : 0;
		}
	}

	/**
	 * getEntries only ever writes SYMBOL or LINK. UNKNOWN can only come from loaded input.
	 */
	private enum ElementType {
		SYMBOL, LINK, UNKNOWN;
	}

	@Root
	private static final class Entry {
		@Attribute
		final ElementType elementType;
		@Attribute
		final String key;
		@ElementList
		final LinkedList<ITypableElement> elements;

		public Entry(@Attribute(name = "elementType") ElementType elementType, @Attribute(name = "key") String key,
				@ElementList(name = "elements") LinkedList<ITypableElement> elements) {
			this.elementType = elementType;
			this.key = key;
			this.elements = elements;
		}
	}

}
