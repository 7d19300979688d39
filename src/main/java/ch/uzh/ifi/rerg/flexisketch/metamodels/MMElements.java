package ch.uzh.ifi.rerg.flexisketch.metamodels;

import android.util.Log;

import ch.uzh.ifi.rerg.flexisketch.models.elements.linkAppearances.LinkAppearance;

import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamInclude;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Single shared store of the metamodel's symbol, picture and link types. Type names are unique
 * ignoring case, because the add methods refuse duplicates. The implicit lists are written as
 * repeated elements with no wrapper.
 */
@XStreamInclude({ MMSymbol.class, MMLink.class, MMPicture.class, LinkAppearance.class })
public class MMElements {

	/**
	 * Unique instance of the metamodel
	 */
	@XStreamOmitField
	private static MMElements instance;

	@XStreamImplicit
	private final List<MMSymbol> symbols;
	@XStreamImplicit
	private final List<MMPicture> pictures;
	@XStreamImplicit
	private final List<MMLink> links;

	/**
	 * Private constructor of the metamodel. Responsible for instantiating the
	 * attribute lists.
	 */
	private MMElements() {
		symbols = new LinkedList<>();
		pictures = new LinkedList<>();
		links = new LinkedList<>();
	}

	/**
	 * Retrieves the unique instance of the metamodel
	 * 
	 * @return Current metamodel instance
	 */
	public static synchronized MMElements getMetaModel() {
		if (instance == null) {
			instance = new MMElements();
		}
		return instance;
	}

	/**
	 * Returns the unmodifiable list of all the symbol types that are stored in
	 * the metamodel
	 * 
	 * @return The unmodifiable list of MMSymbols
	 */
	public List<MMSymbol> getSymbolTypes() {
		// The result is a read-only view of the live list, so later additions show through it.
		return Collections.unmodifiableList(symbols);
	}

	/**
	 * Retrieves a symbol defined by a particular type, if it already exists
	 * inside the metamodel
	 * 
	 * @param type
	 *            Symbol type
	 * @return The symbol corresponding to the provided type, null if it doesn't
	 *         exist in the metamodel
	 */
	public MMSymbol getSymbol(String type) {
		MMSymbol mmsymbol = null;

		// Iterating from the end without a break keeps the match with the lowest index. The result
		// is null when nothing matches.
		for (int i = getSymbolTypes().size()-1; i >= 0; i--) {
			if (getSymbolTypes().get(i).getType().equalsIgnoreCase(type)) {
				mmsymbol = getSymbolTypes().get(i);
			}
		}
		return mmsymbol;
	}
	
	
	// Unlike getSymbol, this is a case-sensitive substring match. For example, "Act" finds
	// "Actor". Of several matches, the one stored first wins.
	public MMSymbol getContainedSymbol(String type) {
		MMSymbol mmsymbol = null;

		for (int i = getSymbolTypes().size()-1; i >= 0; i--) {
			if ((getSymbolTypes().get(i).getType()).contains(type)) {
				mmsymbol = getSymbolTypes().get(i);
			}
		}
		
		return mmsymbol;
	}

	/**
	 * Returns the unmodifiable list of all the picture types that are stored in
	 * the metamodel
	 * 
	 * @return The unmodifiable list of MMPictures
	 */
	public List<MMPicture> getPictureTypes() {
		return Collections.unmodifiableList(pictures);
	}

	/**
	 * Retrieves a picture defined by a particular type, if it already exists
	 * inside the metamodel
	 * 
	 * @param type
	 *            Picture type
	 * @return The picture corresponding to the provided type, null if it
	 *         doesn't exist in the metamodel
	 */
	public MMPicture getPicture(String type) {
		MMPicture mmpicture = null;
		for (int i = getPictureTypes().size()-1; i >= 0; i--) {
			if ( getPictureTypes().get(i).getType().equalsIgnoreCase(type)) {
				mmpicture = getPictureTypes().get(i);
			}
		}
		return mmpicture;
	}

	/**
	 * Returns the unmodifiable list of all the link types that are stored in
	 * the metamodel
	 * 
	 * @return The unmodifiable list of MMLinks
	 */
	public List<MMLink> getLinkTypes() {
		return Collections.unmodifiableList(links);
	}

	/**
	 * Retrieves a link defined by a particular type, if it already exists
	 * inside the metamodel
	 * 
	 * @param type
	 *            Link type
	 * @return The link corresponding to the provided type, null if it doesn't
	 *         exist in the metamodel
	 */
	public MMLink getLink(String type) {
		MMLink mmlink = null;

		for (int i = getLinkTypes().size()-1; i >= 0; i--) {
			if (getLinkTypes().get(i).getType().equalsIgnoreCase(type)) {
				mmlink = getLinkTypes().get(i);
			}
		}
		return mmlink;
	}

	/**
	 * Adds a symbol to the metamodel if such a symbol is not already contained
	 * in the metamodel.
	 * 
	 * @param symbol
	 *            The MMSymbol to add
	 * @return True if the symbol was added to the metamodel, false otherwise,
	 *         for instance if the symbol was already contained in the metamodel
	 */
	public boolean addSymbolType(MMSymbol symbol) {
		// The duplicate check compares type names ignoring case. On a duplicate, the list is left
		// unchanged and false is returned after logging.
		if (containsSymbol(symbol)) {
			Log.e(MMElements.class.getSimpleName(),
					"Tried to add an MMSymbol type, but it already exists!");
			return false;
		} else {
			symbols.add(symbol);
			return true;
		}
	}

	/**
	 * Adds a picture to the metamodel if such a picture is not already
	 * contained in the metamodel
	 * 
	 * @param picture
	 *            The MMPicture to add
	 * @return True if the picture was added to the metamodel, false otherwise,
	 *         for instance if the picture was already contained in the
	 *         metamodel
	 */
	public boolean addPictureType(MMPicture picture) {
		if (containsPicture(picture)) {
			Log.e(MMElements.class.getSimpleName(),
					"Tried to add an MMPicture type, but it already exists!");
			return false;
		} else {
			pictures.add(picture);
			return true;
		}
	}

	/**
	 * Adds a link to the metamodel if such a link is not already contained in
	 * the metamodel
	 * 
	 * @param link
	 *            The MMLink to add
	 * @return True if the link was added to the metamodel, false otherwise, for
	 *         instance if the link was already contained in the metamodel
	 */
	public boolean addLinkType(MMLink link) {
		if (containsLink(link)) {
			Log.e(MMElements.class.getSimpleName(),
					"Tried to add an MMLink type, but it already exists!");
			return false;
		} else {
			links.add(link);
			return true;
		}

	}

	/**
	 * Removes all the elements stored in the metamodel
	 */
	public void clear() {
		clearAllTypes();
	}

	/**
	 * Removes all the types stored in the metamodel
	 */
	public void clearAllTypes() {
		clearSymbolTypes();
		clearLinkTypes();
		clearPictureTypes();
	}

	/**
	 * Removes all the symbol types stored in the metamodel
	 */
	public void clearSymbolTypes() {
		symbols.clear();
	}

	/**
	 * Removes all the picture types stored in the metamodel
	 */
	public void clearPictureTypes() {
		pictures.clear();
	}

	/**
	 * Removes all the link types stored in the metamodel
	 */
	public void clearLinkTypes() {
		links.clear();
	}

	/**
	 * Checks whether a particular symbol type is contained in the metamodel or
	 * not
	 * 
	 * @param model
	 *            The MMSymbol to check
	 * @return True if the symbol type exists in the metamodel, false otherwise
	 */
	public boolean containsSymbol(MMSymbol model) {
		// model must not be null.
		for (int i = 0; i < symbols.size(); i++) {
			if (symbols.get(i).getType().equalsIgnoreCase(model.getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a particular link type is contained in the metamodel or
	 * not
	 * 
	 * @param model
	 *            The MMLink to check
	 * @return True if the link type exists in the metamodel, false otherwise
	 */
	public boolean containsLink(MMLink model) {
		for (int i = 0; i < links.size(); i++) {
			if (links.get(i).getType().equalsIgnoreCase(model.getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a particular picture type is contained in the metamodel or
	 * not
	 * 
	 * @param model
	 *            The MMPicture to check
	 * @return True if the picture type exists in the metamodel, false otherwise
	 */
	public boolean containsPicture(MMPicture model) {
		for (int i = 0; i < pictures.size(); i++) {
			if (pictures.get(i).getType().equalsIgnoreCase(model.getType())) {
				return true;
			}
		}
		return false;
	}

	// Removes the first type whose name matches ignoring case. A null argument does nothing.
	public void removeSymbol(MMSymbol symbolType) {

		if (symbolType != null) {
			for (int i = 0; i < symbols.size(); i++) {
				if (symbols.get(i).getType()
						.equalsIgnoreCase(symbolType.getType())) {
					symbols.remove(i);
					break;
				}
			}
		}
	}

	public void removePicture(MMPicture pictureType) {

		if (pictureType != null) {
			for (int i = 0; i < pictures.size(); i++) {
				if (pictures.get(i).getType()
						.equalsIgnoreCase(pictureType.getType())) {
					pictures.remove(i);
					break;
				}
			}
		}
	}

	public void removeLink(MMLink linkType) {

		if (linkType != null) {
			for (int i = 0; i < links.size(); i++) {
				// An exception from any single entry is swallowed, and the scan moves on to the
				// next entry.
				try {
					if (links.get(i).getType()
							.equalsIgnoreCase(linkType.getType())) {
						links.remove(i);
						break;
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
