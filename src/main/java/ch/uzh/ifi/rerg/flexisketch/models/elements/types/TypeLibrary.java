package ch.uzh.ifi.rerg.flexisketch.models.elements.types;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.models.SimpleObservable;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.linkAppearances.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.utils.ChainCode;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Library of Type Links and Symbols. The app keeps a single library, which its views listen to.
 */
@Root
public class TypeLibrary extends SimpleObservable<TypeLibrary> {

	private static TypeLibrary instance;

	private final Map<String, LinkedList<IElement.TypeableElement>> linkMap;
	private final Map<String, LinkedList<IElement.TypeableElement>> symbolMap;

	private TypeProposals symbolTypeProposal = null;

	public static synchronized TypeLibrary getLibrary() {
		if (instance == null)
			instance = new TypeLibrary();
		return instance;
	}

	/**
	 * Copies all types of the given library into the single library, which the views already
	 * listen to. A null library (a failed read) changes nothing.
	 */
	public static synchronized void setLibrary(TypeLibrary library) {
		if (library != null) {
			getLibrary().addLibrary(library);
		}
	}

	public TypeLibrary() {
		linkMap = new HashMap<String, LinkedList<IElement.TypeableElement>>();
		symbolMap = new HashMap<String, LinkedList<IElement.TypeableElement>>();
	}

	public TypeLibrary(@ElementArray(name = "types") Entry[] types) {
		this.symbolMap = new HashMap<String, LinkedList<IElement.TypeableElement>>();
		this.linkMap = new HashMap<String, LinkedList<IElement.TypeableElement>>();

		// A duplicate key in the input replaces the earlier entry for that kind. Entries with
		// UNKNOWN type are dropped.
		for (Entry t : types) {
			if (t.elementType == ElementType.SYMBOL) {
				this.symbolMap.put(t.key, t.elements);
			} else if (t.elementType == ElementType.LINK) {
				this.linkMap.put(t.key, t.elements);
			}
		}
		this.notifyObservers(this);
	}

	/**
	 * Copies all types of the argument library into this library; types already here are kept.
	 */
	private void addLibrary(TypeLibrary library) {
		// Links are merged before symbols, and existing types are never replaced.
		this.addWithoutOverwrite(library.linkMap, this.linkMap, true);
		this.addWithoutOverwrite(library.symbolMap, this.symbolMap, false);
		this.symbolTypeProposal = null;
		this.notifyObservers(this);
	}

	public Set<String> getAvailableTypes() {
		// The merge is into a fresh map, so a name used by both kinds appears once. Changing the
		// returned set leaves the library untouched.
		HashMap<String, LinkedList<IElement.TypeableElement>> totalMap = new HashMap<String, LinkedList<IElement.TypeableElement>>();
		totalMap.putAll(this.linkMap);
		totalMap.putAll(this.symbolMap);
		return totalMap.keySet();
	}

	public Set<String> getAvailableTypes(IElement element) {
		// Pictures share the symbol types; everything that is not a Symbol or Picture is offered
		// link types.
		if (element instanceof Symbol || element instanceof Picture) {
			return this.symbolMap.keySet();
		} else {
			return this.linkMap.keySet();
		}
	}

	/**
	 * Retrieve the symbols or links in this library for a given type.
	 * 
	 * @param type
	 *            the type of which the symbols or links should be retrieved
	 * @return a list of symbols or links with the specified type, or null if no
	 *         such type exists in this library.
	 */
	public List<IElement.TypeableElement> getElements(String type) {
		// The symbol map is checked first, so a name used for both a symbol and a link type
		// resolves to the symbols. The returned list is the library's own mutable list.
		List<IElement.TypeableElement> typableElements = null;
		if (this.symbolMap.containsKey(type)) {
			typableElements = this.symbolMap.get(type);
		} else if (this.linkMap.containsKey(type)) {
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
	public List<IElement.TypeableElement> getElements(String type, IElement libraryElement) {
		if (libraryElement instanceof Link) {
			return this.getLinks(type);
		} else {
			return this.getSymbols(type);
		}
	}

	/**
	 * @return the file names of the picture types, whose files lie in the "state" folder.
	 */
	public Set<String> getPictures() {
		Set<String> pictures = new HashSet<String>();
		for (List<IElement.TypeableElement> elements : this.symbolMap.values()) {
			for (IElement.TypeableElement element : elements) {
				if (element instanceof Picture) {
					pictures.add(((Picture) element).getFileName());
				}
			}
		}
		return pictures;
	}

	public List<IElement.TypeableElement> getSymbols(String type) {
		List<IElement.TypeableElement> library_symbols = null;

		if (this.symbolMap.get(type) != null) {
			library_symbols = Collections.unmodifiableList(this.symbolMap.get(type));
		}

		return library_symbols;
	}

	public List<IElement.TypeableElement> getLinks(String type) {
		List<IElement.TypeableElement> library_links = null;

		if (this.linkMap.get(type) != null) {
			library_links = Collections.unmodifiableList(this.linkMap.get(type));
		}

		return library_links;
	}

	/**
	 * This getter and the constructor parameter share the name "types", so Simple XML can write a
	 * library out and rebuild it through the Entry array constructor.
	 */
	@ElementArray(name = "types")
	private Entry[] getEntries() {
		// Symbols fill the first slots and links follow.
		Entry[] entries = new Entry[this.symbolMap.size() + this.linkMap.size()];

		String[] keysSymbols = this.symbolMap.keySet().toArray(new String[symbolMap.size()]);
		String[] keysLinks = this.linkMap.keySet().toArray(new String[linkMap.size()]);
		int sSize = this.symbolMap.size();

		for (int i = 0; i < sSize; i++) {
			entries[i] = new Entry(ElementType.SYMBOL, keysSymbols[i], this.symbolMap.get(keysSymbols[i]));
		}
		for (int i = 0; i < linkMap.size(); i++) {
			entries[i + sSize] = new Entry(ElementType.LINK, keysLinks[i], this.linkMap.get(keysLinks[i]));
		}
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
		for (LinkedList<IElement.TypeableElement> links : this.linkMap.values()) {
			// only the first representative of each link type is compared
			Link link = (Link) links.get(0);
			if (link.getAppearance().equals(appearance)) {
				return link.getType();
			}
		}
		return null;
	}

	/**
	 * return the last element stored for a certain type
	 * 
	 * @param type
	 * @return the last element stored for this type
	 */
	public IElement.TypeableElement getLastElementType(String type, IElement element) {
		Map<String, LinkedList<IElement.TypeableElement>> map = element instanceof Link ? this.linkMap : this.symbolMap;
		IElement.TypeableElement ele = null;
		if (map.containsKey(type)) {
			// "Last" means the most recently appended representative, because addType always
			// adds to the end.
			ele = map.get(type).getLast();
		}
		return ele;
	}

	/**
	 * clear all types and representatives of the type library (use this when a new
	 * sketch is loaded!)
	 */
	public void clear() {
		this.linkMap.clear();
		this.symbolMap.clear();
		// Proposals refer to the old library, so they are dropped along with the types.
		this.symbolTypeProposal = null;

		this.notifyObservers(this);
	}

	/**
	 * checks if the requested type name is already in library
	 * 
	 * @param type
	 * @return true if the type is already in library
	 */
	public boolean containsLinkType(String type) {
		return this.linkMap.containsKey(type);
	}

	/**
	 * Checks whether the selected element is a link with a type and whether the elements it
	 * connects also have a type.
	 * 
	 * @return true if the selected link connects two elements which also have a type.
	 */
	public boolean isSelectedRelationDefined() {
		boolean defined = false;
		IElement selected = Elements.getModel().getSelectedElement();
		// An empty type string means "untyped".
		if (selected instanceof Link && !selected.getType().equals("")) {
			IElement firstElement = ((Link) selected).getFrom();
			IElement secondElement = ((Link) selected).getTo();
			// Both ends must be a Symbol or Picture with a non-empty type.
			if ((firstElement instanceof Symbol || firstElement instanceof Picture) && !firstElement.getType().equals("")
					&& (secondElement instanceof Symbol || secondElement instanceof Picture) && !secondElement.getType().equals("")) {
				defined = true;
			}
		}
		return defined;
	}

	/**
	 * Adds a new TypeableElement instance as representative for a type.
	 * 
	 * @param type
	 *            the name of the type to be created
	 * @param element
	 *            the representative of this type
	 */
	public void addType(String type, IElement.TypeableElement element) {
		// Symbols and Pictures go to the symbol map; every other element is filed as a link.
		Map<String, LinkedList<IElement.TypeableElement>> map = element instanceof Symbol || element instanceof Picture ? this.symbolMap : this.linkMap;
		if (!map.containsKey(type)) {
			map.put(type, new LinkedList<IElement.TypeableElement>());
		}
		map.get(type).add(element);
		// Any change to the library makes the current recognition proposals stale, so they are
		// discarded.
		this.symbolTypeProposal = null;
		this.notifyObservers(this);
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
	 */
	private void addWithoutOverwrite(Map<String, LinkedList<IElement.TypeableElement>> newMap,
			Map<String, LinkedList<IElement.TypeableElement>> oldMap, boolean isLink) {
		for (String type : newMap.keySet()) {
			// only add new type if it is not in the current library
			// A link type is accepted only if its name is new and no existing link type
			// already has the same appearance.
			if (!oldMap.containsKey(type)
					&& (!isLink || this.getLinkTypeWithAppearance(((Link) newMap.get(type).get(0)).getAppearance()) == null)) {
				oldMap.put(type, newMap.get(type));
			}
		}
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
		Map<String, LinkedList<IElement.TypeableElement>> map = element instanceof Link ? this.linkMap : this.symbolMap;
		// Removing an absent type changes nothing and notifies no one.
		if (map.containsKey(type)) {
			map.remove(type);
			this.symbolTypeProposal = null;
			this.notifyObservers(this);
		}
	}

	/**
	 * Removes the last representative added for a type; the type goes with its last
	 * representative.
	 */
	public void removeLastType(String type, IElement element) {
		Map<String, LinkedList<IElement.TypeableElement>> map = element instanceof Link ? this.linkMap : this.symbolMap;
		if (map.containsKey(type)) {
			map.get(type).removeLast();
			if (map.get(type).isEmpty()) {
				map.remove(type);
			}
			this.symbolTypeProposal = null;
			this.notifyObservers(this);
		}
	}

	/**
	 * recognition require the information from the symbol and the library
	 * 
	 * @param symbol
	 */
	public void recognizeSymbol(Symbol symbol) {
		// build chain code
		String chainCode = new ChainCode(symbol.getPath()).getCode();
		// run recognizer
		LinkedList<Proposal> proposals = recognizeType(chainCode);
		// sort proposals
		Collections.sort(proposals, new ProposalComperator());

		// The proposals are tied to the recognized symbol. Any later library change or clear
		// resets them to null.
		this.symbolTypeProposal = new TypeProposals(symbol, proposals);
		this.notifyObservers(this);
	}

	/**
	 * gets the current proposal
	 * 
	 * @return the current type proposals
	 */
	public TypeProposals getCurrentProposal() {
		return this.symbolTypeProposal;
	}

	/**
	 * For each type whose first element is a Symbol, the best three percent distances to its
	 * visible symbols are averaged. The type is proposed when that average is at most 50.
	 */
	private LinkedList<Proposal> recognizeType(String chainCode) {
		LinkedList<Proposal> result = new LinkedList<Proposal>();
		LinkedList<Float> scores = new LinkedList<Float>();

		for (String type : this.symbolMap.keySet()) {
			List<IElement.TypeableElement> elements = this.symbolMap.get(type);
			if (elements.size() > 0 && elements.get(0) instanceof Symbol) {

				scores.clear();
				for (IElement.TypeableElement symbol : elements) {

					if (symbol instanceof Symbol && symbol.isVisible()) {

						String libraryChainCode = new ChainCode(((Symbol) symbol).getPath()).getCode();
						String stretchedChainCode = null;

						// The shorter code is stretched to the longer length, so the distance
						// is a percentage of that common length. For example, a distance of 3
						// over length 12 gives 25.
						if (libraryChainCode.length() > chainCode.length()) {
							stretchedChainCode = stretch(chainCode, libraryChainCode.length());
						} else {
							stretchedChainCode = chainCode;
							libraryChainCode = stretch(libraryChainCode, chainCode.length());
						}
						float normalized_distance = 100.0F
								* distance(stretchedChainCode, libraryChainCode)
								/ stretchedChainCode.length();
						scores.add(normalized_distance);
					}
				}

				Collections.sort(scores);
				while (scores.size() > Configurations.SYMBOL_PATTERNS_TO_CONSIDER) {
					scores.removeLast();
				}
				float average = 0;
				for (Float score : scores) {
					average = average + score;
				}
				// With no scores this is 0/0, which is NaN. Since NaN <= 50 is false, the type is
				// not proposed.
				average /= scores.size();
				if (average <= Configurations.TYPE_PROPOSAL_THRESHOLD) {
					result.add(new Proposal(type, average));
				}
			}
		}

		return result;
	}

	/**
	 * Lengthens the code to the given length (never shorter than the code) by repeating a
	 * character every step = cur / (length - cur) characters. For example, "abcd" stretched to
	 * 6 uses step 2 and gives "abbcdd".
	 */
	private String stretch(String chainCode, int length) {
		int curlength = chainCode.length();

		if (curlength == length)
			return chainCode;

		float step = ((float) curlength / (length - curlength));

		StringBuffer out = new StringBuffer();

		for (float i = 0; i < curlength; i += step) {
			if (i + step > curlength) {
				out.append(chainCode.substring((int) i));
				if (out.length() < length)
					out.append(chainCode.charAt(chainCode.length() - 1));
			} else
				out.append(chainCode.substring((int) i, (int) (i + step))).append(
						chainCode.charAt((int) (i + step - 1)));

		}

		return out.toString();
	}

	/**
	 * Levenshtein edit distance, kept in two rolling rows. An empty t gives n, just as an empty s
	 * gives m.
	 */
	private int distance(String s, String t) {

		int n = s.length(); // length of s
		int m = t.length(); // length of t

		if (n == 0) {
			return m;
		} else if (m == 0) {
			m = n;
		} else {
			int p[] = new int[n + 1]; // 'previous' cost array, horizontally
			int d[] = new int[n + 1]; // cost array, horizontally

			for (int i = 0; i <= n; i++) {
				p[i] = i;
			}

			for (int j = 1; j <= m; j++) {
				char t_j = t.charAt(j - 1); // jth character of t
				d[0] = j;

				for (int i = 1; i <= n; i++) {
					int cost = s.charAt(i - 1) == t_j ? 0 : 1; // cost

					// minimum of cell to the left+1, to the top+1,
					// diagonally left and up +cost
					d[i] = Math.min(Math.min(d[i - 1] + 1, p[i] + 1), p[i - 1]
							+ cost);
				}

				// copy current distance counts to 'previous row' distance
				// counts
				int _d[] = p;
				p = d;
				d = _d;
			}

			// our last action in the above loop was to switch d and p, so p now
			// actually has the most recent cost counts
			m = p[n];
		}

		return m;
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
		final LinkedList<IElement.TypeableElement> elements;

		public Entry(@Attribute(name = "elementType") ElementType elementType, @Attribute(name = "key") String key,
				@ElementList(name = "elements") LinkedList<IElement.TypeableElement> elements) {
			this.elementType = elementType;
			this.key = key;
			this.elements = elements;
		}
	}

}
