/*
 * Converts the symbols held in the TypeLibrary singleton to and from nested XML of the form
 * FlexiSketch, TypeSet, Type, Symbol, Line. Each Line holds a Path of MoveTo, LineTo and QuadTo
 * steps and a Paint with seven drawing settings. Writing walks the library's type names and their
 * symbol lists through an XmlSerializer. Reading parses the text into a DOM tree and rebuilds
 * Lines, Symbol objects and library entries, after clearing the undo manager and the library. Both
 * methods rethrow any failure as an unchecked RuntimeException.
 */
package ch.uzh.ifi.rerg.flexisketch.utils;

import android.graphics.Paint;
import android.util.Xml;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds no state of its own; both static methods read or fill the shared TypeLibrary instance, and
 * the element and attribute names written by one must match those looked up by the other.
 */
public class TypeStorageHelper {

    /**
     * Writes out the elements of the type library as an xml string.
     * @param includingInvisibleTypes If true, even types and symbols which aren't visible will be put in the string.
     * @return The xml string.
     */
    public static String createXmlFromTypeLibrary(boolean includingInvisibleTypes) {
        // Android's pull serializer writes into an in-memory StringWriter, so the whole document
        // is built in memory and returned as one string.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // The UTF-8 value only labels the XML declaration, because output goes to a Writer of
            // characters rather than to bytes; true marks the document as standalone.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "FlexiSketch");
                serializer.startTag("", "TypeSet");
                    Collection<String> types;
                    // With invisible types included, every key of the library map is written;
                    // otherwise only names from getAvailableTypes, which readXmlIntoTypeLibrary
                    // fills only for types that have at least one visible symbol.
                    if (includingInvisibleTypes) {
                        types = TypeLibrary.getInstance().getAll().keySet();
                    } else {
                        types = TypeLibrary.getInstance().getAvailableTypes();
                    }

                    for (String type_name : types) {
                        serializer.startTag("", "Type");
                            serializer.attribute("", "typeName", type_name);

                            // The symbols always come from the full map, keyed by the name,
                            // whether that name came from keySet or from the available list.
                            for (Symbol symbol : TypeLibrary.getInstance().getAll().get(type_name)) {
                                // In visible-only mode hidden symbols are skipped, yet the Type
                                // element for the name has already been started, so a type may be
                                // written with no Symbol children.
                                if (!includingInvisibleTypes && !symbol.isVisible()) {
                                    continue;
                                }
                                serializer.startTag("", "Symbol");
                                    // The reader passes this text to UUID.fromString, so whatever
                                    // getID returns must print in the standard UUID text form for
                                    // the file to load again.
                                    serializer.attribute("", "id", String.valueOf(symbol.getID()));
                                    serializer.attribute("", "visible", String.valueOf(symbol.isVisible()));

                                    // Each path and paint pair becomes one Line element, with its
                                    // Path written before its Paint; the reader accepts the two
                                    // children in either order.
                                    for (Lines.Pair pair : symbol.getLines().getList()) {
                                        serializer.startTag("", "Line");
                                        serializer.startTag("", "Path");
                                            // Only the three action kinds tested below are
                                            // written, and the getType check is what makes each
                                            // subclass cast valid; an action of any other type
                                            // writes nothing and is absent after reloading.
                                            for (PathAction pathAction : pair.getPath().getTrace()) {
                                                if (pathAction.getType().equals(PathAction.PathActionType.MOVE_TO)){
                                                    serializer.startTag("", "MoveTo");
                                                    serializer.attribute("", "x", String.valueOf(((ActionMove) pathAction).getX()));
                                                    serializer.attribute("", "y", String.valueOf(((ActionMove) pathAction).getY()));
                                                    serializer.endTag("", "MoveTo");
                                                } else if (pathAction.getType().equals(PathAction.PathActionType.LINE_TO)) {
                                                    serializer.startTag("", "LineTo");
                                                    serializer.attribute("", "x", String.valueOf(((ActionLine) pathAction).getX()));
                                                    serializer.attribute("", "y", String.valueOf(((ActionLine) pathAction).getY()));
                                                    serializer.endTag("", "LineTo");
                                                } else if (pathAction.getType().equals(PathAction.PathActionType.QUAD_TO)) {
                                                    serializer.startTag("", "QuadTo");
                                                    // The four coordinates are written as x1, y1, x2,
                                                    // y2, the same order in which the reader passes them
                                                    // back to quadTo.
                                                    serializer.attribute("", "x1", String.valueOf(((ActionQuad) pathAction).getX1()));
                                                    serializer.attribute("", "y1", String.valueOf(((ActionQuad) pathAction).getY1()));
                                                    serializer.attribute("", "x2", String.valueOf(((ActionQuad) pathAction).getX2()));
                                                    serializer.attribute("", "y2", String.valueOf(((ActionQuad) pathAction).getY2()));
                                                    serializer.endTag("", "QuadTo");
                                                }
                                            }
                                        serializer.endTag("", "Path");
                                        serializer.startTag("", "Paint");
                                            serializer.startTag("","Color");
                                                // The color goes out as the signed decimal of
                                                // Paint's packed int, for example opaque black
                                                // 0xFF000000 is written as -16777216, which
                                                // Integer.parseInt reads back to the same value.
                                                serializer.text(String.valueOf(pair.getPaint().getColor()));
                                            serializer.endTag("","Color");
                                            serializer.startTag("","StrokeWidth");
                                                serializer.text(String.valueOf(pair.getPaint().getStrokeWidth()));
                                            serializer.endTag("","StrokeWidth");
                                            serializer.startTag("","AntiAlias");
                                                serializer.text(String.valueOf(pair.getPaint().isAntiAlias()));
                                            serializer.endTag("","AntiAlias");
                                            serializer.startTag("","Dither");
                                                serializer.text(String.valueOf(pair.getPaint().isDither()));
                                            serializer.endTag("","Dither");
                                            serializer.startTag("","Style");
                                                // Style, join and cap are written through
                                                // String.valueOf of the enum, giving the constant
                                                // name such as STROKE; the reader restores them with
                                                // valueOf, so the written text must equal the
                                                // constant name exactly.
                                                serializer.text(String.valueOf(pair.getPaint().getStyle()));
                                            serializer.endTag("","Style");
                                            serializer.startTag("","StrokeJoin");
                                                serializer.text(String.valueOf(pair.getPaint().getStrokeJoin()));
                                            serializer.endTag("","StrokeJoin");
                                            serializer.startTag("","StrokeCap");
                                                serializer.text(String.valueOf(pair.getPaint().getStrokeCap()));
                                            serializer.endTag("","StrokeCap");
                                        serializer.endTag("", "Paint");
                                        serializer.endTag("", "Line");
                                    }
                                serializer.endTag("", "Symbol");
                            }
                        serializer.endTag("", "Type");
                    }
                serializer.endTag("", "TypeSet");
            serializer.endTag("", "FlexiSketch");
            serializer.endDocument();

            // This return is reached only after endDocument, which closes open tags and flushes
            // pending output into the writer.
            return writer.toString();
        } catch (Exception e) {
            // Any serializer or library failure, including an IOException from writing, is
            // rethrown unchecked, so callers never receive a partial string.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads an xml string into the type library.
     * @param xmlString The xml string which stores the data.
     */
    public static void readXmlIntoTypeLibrary(String xmlString) {
        // Both stores are cleared before the text is even parsed, so if parsing fails the previous
        // symbols and undo history are already gone.
        UndoManager.getManager().clear();
        TypeLibrary.getInstance().clear();

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Wrapping the string in a StringReader lets the parser read characters directly, so
            // the encoding named in the XML declaration has no effect here.
            Document doc = dBuilder.parse(new InputSource(new StringReader(xmlString)));

            // The root element's own name is never checked. At every level, text and whitespace
            // nodes and elements with unexpected names are skipped through the ELEMENT_NODE and
            // name tests, so only TypeSet children of the root are read.
            Element rootElement = doc.getDocumentElement();
            NodeList root_children = rootElement.getChildNodes();
            for (int root_i=0;root_i< root_children.getLength();root_i++) {
                Node flexiSketch_node = root_children.item(root_i);
                if (flexiSketch_node.getNodeType() == Node.ELEMENT_NODE && flexiSketch_node.getNodeName().equals("TypeSet")) {
                    NodeList typeSet_children = flexiSketch_node.getChildNodes();
                    for (int typeSet_i=0;typeSet_i<typeSet_children.getLength();typeSet_i++) {
                        Node type_node = typeSet_children.item(typeSet_i);
                        if (type_node.getNodeType() == Node.ELEMENT_NODE && type_node.getNodeName().equals("Type")) {
                            NodeList type_children = type_node.getChildNodes();

                            // The typeName attribute is required: if it is missing, getNamedItem
                            // returns null and this call throws, ending the read with a
                            // RuntimeException while symbols of earlier types stay in the library.
                            String newTypeName =  type_node.getAttributes().getNamedItem("typeName").getTextContent();

                            for (int type_i=0;type_i<type_children.getLength();type_i++) {
                                Node symbol_node = type_children.item(type_i);

                                if (symbol_node.getNodeType() == Node.ELEMENT_NODE && symbol_node.getNodeName().equals("Symbol")) {
                                    // Both attributes are required in the same way as typeName;
                                    // they are kept as raw strings here and converted only after
                                    // the symbol's lines are built.
                                    String newId = symbol_node.getAttributes().getNamedItem("id").getTextContent();
                                    String newVisible = symbol_node.getAttributes().getNamedItem("visible").getTextContent();

                                    NodeList symbol_children = symbol_node.getChildNodes();

                                    // Collects every Line of this symbol; the Symbol itself is
                                    // created only once all lines are read.
                                    Lines newLines = new Lines();

                                    for (int symbol_i=0;symbol_i<symbol_children.getLength();symbol_i++) {
                                        Node line_node = symbol_children.item(symbol_i);
                                        if (line_node.getNodeType() == Node.ELEMENT_NODE && line_node.getNodeName().equals("Line")) {
                                            NodeList line_children = line_node.getChildNodes();
                                            // A fresh path and paint are made for each Line, so
                                            // any Paint setting missing from the text keeps the
                                            // default of new Paint().
                                            TracedPath newTracedPath = new TracedPath();
                                            Paint newPaint = new Paint();
                                            for (int line_i=0;line_i<line_children.getLength();line_i++) {
                                                Node path_or_paint_node = line_children.item(line_i);
                                                if (path_or_paint_node.getNodeType() == Node.ELEMENT_NODE && path_or_paint_node.getNodeName().equals("Path")) {
                                                    NodeList path_children = path_or_paint_node.getChildNodes();
                                                    // Path steps are replayed onto the new TracedPath in
                                                    // document order, so the traced actions come back in
                                                    // the order they were written.
                                                    for (int path_i=0;path_i<path_children.getLength();path_i++) {
                                                        Node path_element = path_children.item(path_i);
                                                        if (path_element.getNodeType() == Node.ELEMENT_NODE && path_element.getNodeName().equals("MoveTo")) {
                                                            newTracedPath.moveTo(Float.parseFloat(path_element.getAttributes().getNamedItem("x").getTextContent()),
                                                                    Float.parseFloat(path_element.getAttributes().getNamedItem("y").getTextContent()));
                                                        } else if (path_element.getNodeType() == Node.ELEMENT_NODE && path_element.getNodeName().equals("LineTo")) {
                                                            newTracedPath.lineTo(Float.parseFloat(path_element.getAttributes().getNamedItem("x").getTextContent()),
                                                                    Float.parseFloat(path_element.getAttributes().getNamedItem("y").getTextContent()));
                                                        } else if (path_element.getNodeType() == Node.ELEMENT_NODE && path_element.getNodeName().equals("QuadTo")) {
                                                            newTracedPath.quadTo(Float.parseFloat(path_element.getAttributes().getNamedItem("x1").getTextContent()),
                                                                    Float.parseFloat(path_element.getAttributes().getNamedItem("y1").getTextContent()),
                                                                    Float.parseFloat(path_element.getAttributes().getNamedItem("x2").getTextContent()),
                                                                    Float.parseFloat(path_element.getAttributes().getNamedItem("y2").getTextContent()));
                                                        }
                                                    }
                                                } else if (path_or_paint_node.getNodeType() == Node.ELEMENT_NODE && path_or_paint_node.getNodeName().equals("Paint")) {
                                                    NodeList paint_children = path_or_paint_node.getChildNodes();
                                                    for (int paint_i=0;paint_i<paint_children.getLength();paint_i++) {
                                                        Node paint_element = paint_children.item(paint_i);
                                                        if (paint_element.getNodeType() == Node.ELEMENT_NODE && paint_element.getNodeName().equals("Color")) {
                                                            // Integer.parseInt accepts the signed decimal
                                                            // written by createXmlFromTypeLibrary; non-numeric
                                                            // text throws NumberFormatException and aborts the
                                                            // whole read.
                                                            newPaint.setColor(Integer.parseInt(paint_element.getTextContent()));
                                                        } else if (paint_element.getNodeType() == Node.ELEMENT_NODE && paint_element.getNodeName().equals("StrokeWidth")) {
                                                            newPaint.setStrokeWidth(Float.parseFloat(paint_element.getTextContent()));
                                                        } else if (paint_element.getNodeType() == Node.ELEMENT_NODE && paint_element.getNodeName().equals("AntiAlias")) {
                                                            newPaint.setAntiAlias(Boolean.parseBoolean(paint_element.getTextContent()));
                                                        } else if (paint_element.getNodeType() == Node.ELEMENT_NODE && paint_element.getNodeName().equals("Dither")) {
                                                            newPaint.setDither(Boolean.parseBoolean(paint_element.getTextContent()));
                                                        } else if (paint_element.getNodeType() == Node.ELEMENT_NODE && paint_element.getNodeName().equals("Style")) {
                                                            // valueOf needs the exact enum constant name; any
                                                            // other text throws IllegalArgumentException and
                                                            // aborts the read, and the same holds for join and
                                                            // cap below.
                                                            newPaint.setStyle(Paint.Style.valueOf(paint_element.getTextContent()));
                                                        } else if (paint_element.getNodeType() == Node.ELEMENT_NODE && paint_element.getNodeName().equals("StrokeJoin")) {
                                                            newPaint.setStrokeJoin(Paint.Join.valueOf(paint_element.getTextContent()));
                                                        } else if (paint_element.getNodeType() == Node.ELEMENT_NODE && paint_element.getNodeName().equals("StrokeCap")) {
                                                            newPaint.setStrokeCap(Paint.Cap.valueOf(paint_element.getTextContent()));
                                                        }
                                                    }
                                                }
                                            }
                                            // A Line is added even when it has no Path or Paint
                                            // child, giving an empty path or a default paint.
                                            newLines.addPair(newTracedPath, newPaint);
                                        }
                                    }
                                    Symbol newSymbol = new Symbol(newLines);
                                    newSymbol.setType(newTypeName);
                                    // UUID.fromString throws on a malformed id and aborts the
                                    // read; duplicate ids are not checked, so both symbols are
                                    // kept.
                                    newSymbol.setID(UUID.fromString(newId));
                                    // Boolean.parseBoolean yields true only for the text true,
                                    // ignoring case; any other value makes the symbol hidden.
                                    newSymbol.setVisibile(Boolean.parseBoolean(newVisible));

                                    // The list is created the first time a type name is seen, so
                                    // symbols from several Type elements with the same name are
                                    // merged into one list.
                                    if (!TypeLibrary.getInstance().getAll().containsKey(newTypeName)) {
                                        TypeLibrary.getInstance().getAll().put(newTypeName, new ArrayList<Symbol>());
                                    }

                                    TypeLibrary.getInstance().getAll().get(newTypeName).add(newSymbol);

                                    // A type becomes available as soon as one of its symbols is
                                    // visible, and the contains check keeps the name from being
                                    // added twice; a type with only hidden symbols stays in the
                                    // map but not in the available list.
                                    if (newSymbol.isVisible() && !TypeLibrary.getInstance().getAvailableTypes().contains(newTypeName)) {
                                        TypeLibrary.getInstance().getAvailableTypes().add(newTypeName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parser, number-format and enum errors all surface as RuntimeException, and anything
            // added to the library before the failure stays there.
            throw new RuntimeException(e);
        }
    }
}
