package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class reads all old files which are in XML format from
 * old application versions. They are read and then transformed
 * in a new object/class structure that fits the new application.
 */
class OldFileReader {
	
	/**
	 * Reads the type library from the given input and adds all Types to the given typeLibary object. 
	 * @param input
	 * 		The content of the file.
	 * @param typeLibrary
	 * 		The typeLibrary to add the content to.
	 * @return
	 * 		true if everything was loaded correctly, otherwise false.
	 */
	static boolean readXmlIntoTypeLibrary(String input, TypeLibrary typeLibrary) {
		// Returns false for null input before the library is touched.
		boolean success = false;
		
		if (input == null) {
			return success;
		}
		
		// The library is cleared before parsing. A file that fails to parse therefore leaves it
		// empty, not unchanged.
		typeLibrary.clear();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder;
		Document dom;

		try {
			builder = factory.newDocumentBuilder();
			dom = builder.parse(new InputSource(new StringReader(input)));
			// Only direct children of the root element are inspected. Child lists also hold
			// whitespace text nodes, which isElementNode filters out.
			NodeList root = dom.getDocumentElement().getChildNodes();
			for (int root_i = 0; root_i < root.getLength(); root_i++) {
				Node flexiSketch = root.item(root_i);
				
				if (isElementNode(flexiSketch) && isNodeType(flexiSketch, "TypeSet")) {
					NodeList typeSets = flexiSketch.getChildNodes();
					// A fresh id map is started for every TypeSet, so old ids are only recorded
					// within the set they appear in.
					Map<String, UUID> elementIDMap = new HashMap<String, UUID>();
					for (int typeSet_i = 0; typeSet_i < typeSets.getLength(); typeSet_i++) {
						Node type = typeSets.item(typeSet_i);
						
						if (isElementNode(type) && isNodeType(type, "Type")) {
							elementIDMap = fetchType(type, typeLibrary, elementIDMap);
						}
					}
				}
			}
			
			// Reached only when every type was read. A malformed number or enum name in any Paint
			// setting throws, leaving success false and the types read so far still in the
			// library.
			success = true;
		} catch (Exception e) {
			/* invalid input */
		}
		
		return success;
	}
	
	/**
	 * Fetches a single Type from the given type Node.
	 * @param type
	 * 		All data of this Type in XML format.
	 * @param typeLibrary
	 * 		The library to add the type to.
	 * @param elementIDMap
	 * 		A map for assigning parent relationships.
	 * @return
	 * 		The map that is updated with the new Type.
	 */
	private static Map<String, UUID> fetchType(Node type, TypeLibrary typeLibrary, Map<String, UUID> elementIDMap) {
		/* get the name */
		NamedNodeMap attributes = type.getAttributes();
		// A missing typeName attribute yields an empty name, which then becomes the type of every
		// symbol in this Type.
		String newTypeName = getNodeText(attributes, "typeName");
		
		/* fetch the symbols of the type */
		return fetchSymbols(elementIDMap, typeLibrary, type, newTypeName);
	}

	/**
	 * Reads the content of the given input into the given editor with all its models. 
	 * @param input
	 * 		The content of the file.
	 * @param undoManager
	 * 		The undo manager, which is cleared before loading.
	 * @param model
	 * 		The model to add the content to.
	 * @return
	 * 		true if everything was loaded correctly, otherwise false.
	 */
	static boolean readXmlIntoEditor(String input, UndoManager undoManager, ElementsContainer model) {
		boolean success = false;
		
		if (input == null) {
			return success;
		}
		
		// One map is shared by all Elements nodes, so links and text boxes can find symbols read
		// before them.
		Map<String, UUID> elementIDMap = new HashMap<String, UUID>();
		// Both are cleared before parsing, so invalid input leaves an empty sketch and an empty
		// undo history.
		undoManager.clear();
		model.clear();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder;
		Document dom;

		try {
			builder = factory.newDocumentBuilder();
			dom = builder.parse(new InputSource(new StringReader(input)));
			
			NodeList root = dom.getDocumentElement().getChildNodes();
			for (int root_i = 0; root_i < root.getLength(); root_i++) {
				Node flexiSketch = root.item(root_i);
			
				if (isElementNode(flexiSketch) && isNodeType(flexiSketch, "Elements")) {
					elementIDMap = fetchElements(elementIDMap, model, flexiSketch);
				}
				
				// Set on the first child of the root, whatever its kind. A root with no children
				// at all still returns false.
				success = true;
			}
		} catch (Exception e) {
			/* invalid input */
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Fetches all elements of the given node and adds them to the given model 
	 * and returns the updated map of element ids (for old parent relationships).
	 * @param elementIDMap
	 * @param model
	 * @param elementsNode
	 * @return elementIDMap
	 */
	private static Map<String, UUID> fetchElements(Map<String, UUID> elementIDMap, ElementsContainer model, Node elementsNode) {		
		/* get the elements sub nodes */
		NodeList elements = elementsNode.getChildNodes();
		// Sections are handled in document order. Links and text boxes only resolve against
		// symbols already added, so any that come before their Symbols section are dropped.
		for (int element_i = 0; element_i < elements.getLength(); element_i++) {
			Node element = elements.item(element_i);
			
			/* handle symbols */
			if (isElementNode(element) && isNodeType(element, "Symbols")) {
				elementIDMap = fetchSymbols(elementIDMap, model, element, "");
			}
			
			/* handle line links */
			if (isElementNode(element) && isNodeType(element, "Links")) {
				fetchLinks(elementIDMap, model, element);
			}
			
			/* handle text boxes */
			if (isElementNode(element) && isNodeType(element, "TextBoxes")) {
				fetchTextBoxes(elementIDMap, model, element);
			}
			
			/* handle text fields */
			if (isElementNode(element) && isNodeType(element, "TextFields")) {
				// Text fields carry no parent reference, so they need no id map.
				fetchTextFields(model, element);
			}
		}
		
		return elementIDMap;
	}

	/**
	 * Fetches all text fields of the element node and adds them to the given model.
	 * @param model
	 * @param element
	 */
	private static void fetchTextFields(ElementsContainer model, Node element) {
		/* iterate through all text fields */
		NodeList textFields = element.getChildNodes();
		for (int textField_i = 0; textField_i < textFields.getLength(); textField_i++) {
			Node textField = textFields.item(textField_i);
			// Read before the element check. Text nodes have no attributes, and getNodeText
			// returns "" for null.
			NamedNodeMap tfAttributes = textField.getAttributes();
			
			/* only care about real text fields */
			if (isElementNode(textField) && isNodeType(textField, "TextField")) {
				/* get all needed data */
				String text = getNodeText(tfAttributes, "text");
				float left = getNodeFloat(tfAttributes, "left");
				float top = getNodeFloat(tfAttributes, "top");
				PointJ origin = new PointJ(left, top);
				// A missing visible attribute, or any value other than "true", parses as false, so
				// such fields load hidden.
				boolean visible = Boolean.parseBoolean(getNodeText(tfAttributes, "visible"));

				/* create paint object filled with defaults */
				PaintJ black = new PaintJ();
				// No paint is read for text fields; every one gets black text of size 30.
				black.setTextSize(30f);
				black.setColor(PaintJ.ColorJ.BLACK.getRGB());
				
				/* create the new text field */
				TextField newTextField = new TextField(text, origin.x, origin.y, black);
				newTextField.setVisible(visible);
				model.addElement(newTextField);
			}
		}
	}

	/**
	 * Fetches all text boxes of the element node and adds them to the given model.
	 * @param elementIDMap 
	 * @param model
	 * @param element
	 */
	private static void fetchTextBoxes(Map<String, UUID> elementIDMap, ElementsContainer model, Node element) {
		/* iterate through all text boxes */
		NodeList textBoxes = element.getChildNodes();
		for (int textBox_i = 0; textBox_i < textBoxes.getLength(); textBox_i++) {
			Node textBox = textBoxes.item(textBox_i);
			NamedNodeMap tbAttributes = textBox.getAttributes();
			
			/* only consider real text boxes */
			if (isElementNode(textBox) && isNodeType(textBox, "TextBox")) {
				/* default */
				Symbol parent = null;
				
				/* parent */
				/* get and resolve used parent */
				String id_parent  = getNodeText(tbAttributes, "parent");
				// Linear scan over all symbols per text box. An id missing from the map leaves
				// parent null.
				for (Symbol s : model.getSymbols()) {
					if (!elementIDMap.containsKey(id_parent)) {
						continue;
					}
					
					UUID symbolID = elementIDMap.get(id_parent);
					
					if (s.getServerID().equals(symbolID)) {
						parent = s;
						break;
					}
				}
				
				// Text boxes whose parent symbol cannot be resolved are skipped entirely.
				if (parent == null) {
					continue;
				}
				
				/* get and convert absolute text location */
				String text = getNodeText(tbAttributes, "text");
				float left = getNodeFloat(tbAttributes, "left");
				float top = getNodeFloat(tbAttributes, "top");
				RectJ parentBoundaries = parent.getVisibleBoundaries();
				float deltaLeft = left - parentBoundaries.left;
				// The stored position is absolute; the offset is taken from the parent's left edge
				// and vertical middle. Example: parent left 20, top 100, height 40 and text at
				// left 50, top 130 give offset (30, 10).
				float deltaTop = top - parentBoundaries.top - parentBoundaries.height() / 2f;
				PointJ offset = new PointJ(deltaLeft, deltaTop);
				
				/* get and set visibility */
				boolean visible = Boolean.parseBoolean(getNodeText(tbAttributes, "visible"));
				
				/* create the new text box */
				TextBox newTextBox = new TextBox(text, parent.getServerID(), offset);
				newTextBox.setVisible(visible);
				model.addElement(newTextBox);
			}
		}
	}
	
	/**
	 * Fetches all links of the element node and adds them to the given model.
	 * @param elementIDMap 
	 * @param model
	 * @param element
	 * @return
	 */
	private static Map<String, UUID> fetchLinks(Map<String, UUID> elementIDMap, ElementsContainer model, Node element) {
		/* get all line links */
		NodeList links = element.getChildNodes();
		for (int link_i = 0; link_i < links.getLength(); link_i++) {
			Node link = links.item(link_i);
			NamedNodeMap linkAttributes = link.getAttributes();
			
			/* handle only actual line links */
			if (isElementNode(link) && isNodeType(link, "Link")) {
				/* the first symbol */
				Symbol first  = null; 
				// Both ends resolve like text box parents, so the old ids must belong to symbols
				// already added to the model.
				String id_first  = getNodeText(linkAttributes, "firstSymbol");
				for (Symbol s : model.getSymbols()) {
					if (!elementIDMap.containsKey(id_first)) {
						continue;
					}
					
					UUID symbolID = elementIDMap.get(id_first);
					
					if (s.getServerID().equals(symbolID)) {
						first = s;
						break;
					}
				}
				
				/* the second symbol */
				Symbol second = null;
				String id_second = getNodeText(linkAttributes, "secondSymbol");
				for (Symbol s : model.getSymbols()) {
					if (!elementIDMap.containsKey(id_second)) {
						continue;
					}
					
					UUID symbolID = elementIDMap.get(id_second);
					
					if (s.getServerID().equals(symbolID)) {
						second = s;
						break;
					}
				}
				
				/* unassigned links should be skipped */
				if (first == null || second == null) {
					// A link missing either end is dropped and gets no entry in the id map.
					continue;
				}
				
				/* the link id */
				String linkId = getNodeText(linkAttributes, "id");
				
				/* visibility */
				boolean visible = Boolean.parseBoolean(getNodeText(linkAttributes, "visible"));
				
				/* line type is always solid */
				LinkAppearance.LineType lineType = LinkAppearance.LineType.SOLID;
				
				/* map the stored direction number to direction and arrows */
				int intDirection = getNodeInt(linkAttributes, "type");
				Link.Direction direction;
				LinkAppearance.ArrowType startArrowType;
				LinkAppearance.ArrowType endArrowType;
				switch (intDirection) {
				/* no arrow */
				case 0:
					direction = Link.Direction.NONE;
					startArrowType = LinkAppearance.ArrowType.NONE;
					endArrowType   = LinkAppearance.ArrowType.NONE;
					break;
					
				/* unidirectional */
				case 1:
					direction = Link.Direction.UNIDIRECTIONAL;
					startArrowType = LinkAppearance.ArrowType.NONE;
					endArrowType   = LinkAppearance.ArrowType.OPEN;
					break;
					
				/* bidirectional */
				case 2:
					direction = Link.Direction.BIDIRECTIONAL;
					startArrowType = LinkAppearance.ArrowType.OPEN;
					endArrowType   = LinkAppearance.ArrowType.OPEN;
					break;

				/* fall back to default if needed */
				default:
					direction = Link.Direction.NONE;
					startArrowType = LinkAppearance.ArrowType.NONE;
					endArrowType   = LinkAppearance.ArrowType.NONE;
				}
				
				LinkAppearance appearance = new LinkAppearance(startArrowType, endArrowType, lineType);
				Link newLink = new Link(first.getServerID(), second.getServerID());
				newLink.setAppearance(appearance);
				newLink.setDirection(direction);
				newLink.setVisible(visible);
				// Maps the old link id to the new server id; a repeated old id overwrites the
				// earlier entry.
				elementIDMap.put(linkId, newLink.getServerID());
				model.addElement(newLink);
			}
		}
		
		/* return the map to allow parent assignments in the next upcoming begin tag */
		return elementIDMap;
	}

	/**
	 * Fetches all symbols of the given element node and adds them to the given model.
	 * @param elementIDMap 
	 * @param container 
	 * @param element
	 * @param typeName 
	 * @return
	 */
	private static Map<String, UUID> fetchSymbols(Map<String, UUID> elementIDMap, Object container, Node element, String typeName) {
		/* iterate over all symbols */
		NodeList symbols = element.getChildNodes();
		for (int symbol_i = 0; symbol_i < symbols.getLength(); symbol_i++) {
			Node symbol = symbols.item(symbol_i);
			// Read for every child before the Symbol check. Non-element children give empty
			// strings and are ignored below.
			NamedNodeMap attributes = symbol.getAttributes();
			
			String newType = getNodeText(attributes, "type");
			String newId = getNodeText(attributes, "id");
			// As with other elements, a missing visible attribute loads the symbol hidden.
			boolean newVisible = Boolean.parseBoolean(getNodeText(attributes, "visible"));
			
			/* only consider real symbols */
			if (isElementNode(symbol) && isNodeType(symbol, "Symbol")) {
				/* iterate over all lines */
				NodeList lines = symbol.getChildNodes();
				List<TracedPath> paths = new LinkedList<TracedPath>();
				for (int line_i = 0; line_i < lines.getLength(); line_i++) {
					Node line = lines.item(line_i);
					
					/* only consider real lines */
					if (isElementNode(line) && isNodeType(line, "Line")) {
						/* iterate over all elements in the line */
						NodeList pathAndPaints = line.getChildNodes();
						PaintJ newPaint = new PaintJ();
						// Paint nodes may appear before or after the Path in a line. All settings
						// are collected into this one paint, which is set on the path once the
						// line is read.
						TracedPath newTracedPath = new TracedPath(newPaint);
						for (int pathOrPaint_i = 0; pathOrPaint_i < pathAndPaints.getLength(); pathOrPaint_i++) {
							Node pathOrPaint = pathAndPaints.item(pathOrPaint_i);
							
							/* the current path is a path */
							if (isElementNode(pathOrPaint) && isNodeType(pathOrPaint, "Path")) {
								/* for the path, iterate over all points */
								NodeList points = pathOrPaint.getChildNodes();
								for (int point_i = 0; point_i < points.getLength(); point_i++) {
									Node point = points.item(point_i);
									NamedNodeMap pointAttributes = point.getAttributes();
									
									/* move to point */
									if (isElementNode(point) && isNodeType(point, "MoveTo")) {
										newTracedPath.moveTo
											(getNodeFloat(pointAttributes, "x"), 
											 getNodeFloat(pointAttributes, "y"));
									/* line to point */
									} else if (isElementNode(point) && isNodeType(point, "LineTo")) {
										newTracedPath.lineTo
											(getNodeFloat(pointAttributes, "x"), 
											 getNodeFloat(pointAttributes, "y"));
									/* quad to point */
									} else if (isElementNode(point) && isNodeType(point, "QuadTo")) {
										newTracedPath.quadTo
											(getNodeFloat(pointAttributes, "x1"), 
											 getNodeFloat(pointAttributes, "y1"),
											 getNodeFloat(pointAttributes, "x2"),
											 getNodeFloat(pointAttributes, "y2"));
									}
								}
							/* the current path is a paint */
							} else if (isElementNode(pathOrPaint) && isNodeType(pathOrPaint, "Paint")) {
								/* for the paint, iterate over all settings */
								NodeList settings = pathOrPaint.getChildNodes();
								for (int setting_i = 0; setting_i < settings.getLength(); setting_i++) {
									Node setting = settings.item(setting_i);
									// For an element this is the concatenated text of all its
									// descendants.
									String text = setting.getTextContent();
									
									/* only consider element nodes */
									if (isElementNode(setting)) {
										/* set color */
										if (isNodeType(setting, "Color")) {
											// These parses are not caught here. Malformed text
											// throws out to the calling read method and ends the
											// whole load. The enum names must match the constants
											// exactly.
											newPaint.setColor(Integer.parseInt(text));
										/* set stroke width */
										} else if (isNodeType(setting, "StrokeWidth")) {
											newPaint.setStrokeWidth(Float.parseFloat(text));
										/* set anti alias */
										} else if (isNodeType(setting, "AntiAlias")) {
											newPaint.setAntiAlias(Boolean.parseBoolean(text));
										/* set dither */
										} else if (isNodeType(setting, "Dither")) {
											newPaint.setDither(Boolean.parseBoolean(text));
										/* set style */
										} else if (isNodeType(setting, "Style")) {
											newPaint.setStyle(PaintJ.Style.valueOf(text));
										/* set stroke join */
										} else if (isNodeType(setting, "StrokeJoin")) {
											newPaint.setStrokeJoin(PaintJ.Join.valueOf(text));
										/* set stroke cap */
										} else if (isNodeType(setting, "StrokeCap")) {
											newPaint.setStrokeCap(PaintJ.Cap.valueOf(text));
										}
									}
								}
							}
						}
						
						/* add the paint to the traced path */
						newTracedPath.setPaint(newPaint);
						
						/* add the traced path to the path list */
						paths.add(newTracedPath);
					}
				}
				
				/* create a new symbol with given paths */
				Symbol newSymbol = new Symbol(paths);
				// In type-library mode this attribute value is replaced by the Type's name below.
				newSymbol.setType(newType);
				newSymbol.setVisible(newVisible);
				
				/* add symbol to the model */
				if (container instanceof ElementsContainer) {
					ElementsContainer newModel = (ElementsContainer) container;
					newModel.addElement(newSymbol);
				} else if (container instanceof TypeLibrary){
					TypeLibrary typeLibrary = ((TypeLibrary) container);
					typeLibrary.addType(typeName, newSymbol);
					newSymbol.setType(typeName);
				}
				
				// A repeated old id overwrites the earlier mapping, so later references resolve to
				// the last such symbol.
				elementIDMap.put(newId, newSymbol.getServerID());
			}
		}
		
		/* return the map to allow parent assignments in the next upcoming begin tag */
		return elementIDMap;
	}
	
	/* **************************************************************
	 * 
	 * Little Helper
	 * 
	 * **************************************************************/
	
	/**
	 * Turns off external entities and external DTD loading where the parser supports it.
	 * @param factory
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// Each feature is set separately, so a parser lacking one still gets the others switched
		// off.
		String[] features = { "http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				/* feature not supported by this parser */
			}
		}
	}
	
	/**
	 * Returns the text of the given node name inside the given attribute map.
	 * @param attributes
	 * @param nodeName
	 * @return
	 */
	private static String getNodeText(NamedNodeMap attributes, String nodeName) {
		/* create dummy to make return dynamic */
		String text = "";
		
		/* prevent null and empty entries from crashing the parser */
		if (attributes == null || nodeName == null) {
			return text;
		}
		
		/* get the text */
		try {
			// getNamedItem returns null for an absent attribute. The resulting
			// NullPointerException is caught and the empty default kept.
			text = attributes.getNamedItem(nodeName).getTextContent();
		/* if it isn't there, use defaults */
		} catch (NullPointerException | DOMException e) {
			/* do nothing, use defaults */
		}
		
		return text;
	}

	/**
	 * Returns the float of the given node name inside the given attribute map.
	 * @param attributes
	 * @param nodeName
	 * @return
	 */
	private static float getNodeFloat(NamedNodeMap attributes, String nodeName) {
		/* get the text from node */
		String text = getNodeText(attributes, nodeName);
		
		/* create dummy to make return dynamic */
		float returnValue = 0f;
		
		try {
			// An empty or malformed value, including a missing attribute, yields 0.
			returnValue =  Float.parseFloat(text);
		} catch (NumberFormatException e) {
			/* do nothing, use default */
		}
		
		return returnValue;
	}

	/**
	 * Returns the integer of the given node name inside the given attribute map.
	 * @param attributes
	 * @param nodeName
	 * @return
	 */
	private static int getNodeInt(NamedNodeMap attributes, String nodeName) {
		/* get the text from node */
		String text = getNodeText(attributes, nodeName);
		
		/* create dummy to make return dynamic */
		int returnValue = 0;
		
		try {
			// Missing or non-integer values, such as "1.0", yield 0.
			returnValue =  Integer.parseInt(text);
		} catch (NumberFormatException e) {
			/* do nothing, use default */
		}
		
		return returnValue;
	}
	
	/**
	 * Returns true if the given node name is the same as the nodeName to check.
	 * @param flexiSketch
	 * @param nodeName
	 * @return
	 */
	private static boolean isNodeType(Node flexiSketch, String nodeName) {
		return (flexiSketch.getNodeName().equals(nodeName));
	}

	/**
	 * Returns true if the given node is an real element node.
	 * @param flexiSketch
	 * @return
	 */
	private static boolean isElementNode(Node flexiSketch) {
		// DOM child lists mix elements with text and comment nodes. Callers check this before
		// reading names or attributes.
		return (flexiSketch.getNodeType() == Node.ELEMENT_NODE);
	}
}
