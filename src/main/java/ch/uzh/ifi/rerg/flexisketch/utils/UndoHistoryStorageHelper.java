/*
 * Converts undo-history actions to and from XML, with one element per action. The writer picks the
 * element name from the action's runtime class. It records the IDs of the model elements the
 * action refers to, plus any numeric or type-name parameters. The reader reverses this for one DOM
 * node: it turns each stored ID back into a live object by scanning the current element model or
 * the type library, then appends the rebuilt action to the caller's history vector. An action
 * whose main element IDs cannot be found is dropped, except ActionDeleteType, which is always
 * added. Tag and attribute names are shared by both methods, so a rename on one side must be
 * matched on the other.
 */
package ch.uzh.ifi.rerg.flexisketch.utils;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddLink;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddSymbol;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddTextBox;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddTextField;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionDeleteLink;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionDeleteSymbol;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionDeleteTextBox;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionDeleteTextField;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionDeleteType;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionMergeSymbols;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionMoveElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionReplaceSymbol;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionScaleSymbol;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionSetType;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.IUndoable;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;

import java.util.ArrayList;
import java.util.UUID;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * This Helper Class handles creating and reading of xml undo history files
 */
public class UndoHistoryStorageHelper {

    /**
     * Writes the xml representation of an IUndoable to the serializer
     */
    public static void createXmlFromIUndoable(XmlSerializer serializer, IUndoable undo){
        // The try wraps every serializer call. XmlSerializer methods declare IOException and may
        // throw IllegalStateException or IllegalArgumentException, and all of these are rethrown
        // unchecked, so callers need no throws clause. Only one branch of the else-if chain runs.
        // An IUndoable of a class not tested below writes nothing, so it is absent from the saved
        // history.
        try {
            // ActionMoveElement stores a single elementID with no hint of which kind of element it
            // is. The reader recovers the kind by searching symbols, links, text boxes and text
            // fields in turn.
            if(undo instanceof ActionMoveElement) {
                serializer.startTag("", "ActionMoveElement");
                // Every ID is written as getID()+"" and read back with UUID.fromString, so the
                // text must be in standard UUID form or reading throws IllegalArgumentException.
                serializer.attribute("","elementID",((ActionMoveElement)undo).getElement().getID()+"");
                // dx, dy and scaleFactor become text through string concatenation, and the reader
                // parses them back with Float.parseFloat.
                serializer.attribute("","dx",((ActionMoveElement)undo).getDx()+"");
                serializer.attribute("","dy",((ActionMoveElement)undo).getDy()+"");
                serializer.attribute("","scaleFactor",((ActionMoveElement)undo).getScaleFactor()+"");
                serializer.endTag("", "ActionMoveElement");
            }else if(undo instanceof ActionAddSymbol) {
                // Each of the four add actions writes one ID attribute. Its name (symbolID,
                // linkID, textBoxID or textFieldID) must match the name the reader looks up for
                // that tag.
                serializer.startTag("", "ActionAddSymbol");
                serializer.attribute("", "symbolID", ((ActionAddSymbol) undo).getSymbol().getID() + "");
                serializer.endTag("", "ActionAddSymbol");
            }else if(undo instanceof ActionAddLink) {
                serializer.startTag("", "ActionAddLink");
                serializer.attribute("", "linkID", ((ActionAddLink) undo).getLink().getID() + "");
                serializer.endTag("", "ActionAddLink");
            }else if(undo instanceof ActionAddTextBox) {
                serializer.startTag("", "ActionAddTextBox");
                serializer.attribute("", "textBoxID", ((ActionAddTextBox) undo).getTextBox().getID() + "");
                serializer.endTag("", "ActionAddTextBox");
            }else if(undo instanceof ActionAddTextField) {
                serializer.startTag("", "ActionAddTextField");
                serializer.attribute("", "textFieldID", ((ActionAddTextField) undo).getTextField().getID() + "");
                serializer.endTag("", "ActionAddTextField");
            }else if(undo instanceof ActionDeleteSymbol) {
                // Besides the symbol's own ID, the action's links and text boxes are nested as
                // child elements in the order their lists iterate. For example, two links and one
                // text box give two Link children followed by one TextBox child, each with an id
                // attribute. An empty list writes no children.
                serializer.startTag("", "ActionDeleteSymbol");
                serializer.attribute("", "symbolID", ((ActionDeleteSymbol) undo).getSymbol().getID() + "");
                for( Link l: ((ActionDeleteSymbol) undo).getLinks()){
                    serializer.startTag("","Link");
                    serializer.attribute("","id",l.getID()+"");
                    serializer.endTag("", "Link");
                }
                for( TextBox t: ((ActionDeleteSymbol) undo).getTextBoxes()){
                    serializer.startTag("","TextBox");
                    serializer.attribute("","id",t.getID()+"");
                    serializer.endTag("", "TextBox");
                }
                serializer.endTag("", "ActionDeleteSymbol");
            }else if(undo instanceof ActionDeleteLink) {
                // The three single-element delete actions mirror the add actions, each with one ID
                // attribute named after the element kind.
                serializer.startTag("", "ActionDeleteLink");
                serializer.attribute("", "linkID", ((ActionDeleteLink) undo).getLink().getID() + "");
                serializer.endTag("", "ActionDeleteLink");
            }else if(undo instanceof ActionDeleteTextBox) {
                serializer.startTag("", "ActionDeleteTextBox");
                serializer.attribute("", "textBoxID", ((ActionDeleteTextBox) undo).getTextBox().getID() + "");
                serializer.endTag("", "ActionDeleteTextBox");
            }else if(undo instanceof ActionDeleteTextField) {
                serializer.startTag("", "ActionDeleteTextField");
                serializer.attribute("", "textFieldID", ((ActionDeleteTextField) undo).getTextField().getID() + "");
                serializer.endTag("", "ActionDeleteTextField");
            }else if(undo instanceof ActionSetType) {
                // ActionSetType writes the editor symbol ID, the library symbol ID and the type
                // name. On reading, the type name is the key used to find the library symbol in
                // TypeLibrary, so the stored name must still exist there for the action to be
                // rebuilt.
                serializer.startTag("", "ActionSetType");
                serializer.attribute("", "symbolEditorID", ((ActionSetType) undo).getEditorSymbol().getID() + "");
                serializer.attribute("", "symbolLibraryID", ((ActionSetType) undo).getLibrarySymbol().getID() + "");
                serializer.attribute("", "type", ((ActionSetType) undo).getType() + "");
                serializer.endTag("", "ActionSetType");
            }else if(undo instanceof ActionDeleteType) {
                // The deleted type's symbols are written as Symbol children. The reader looks them
                // up in the type library under the same type name, not in the element model.
                serializer.startTag("", "ActionDeleteType");
                serializer.attribute("", "type", ((ActionDeleteType) undo).getType() + "");
                for( Symbol s: ((ActionDeleteType) undo).getSymbols()){
                    serializer.startTag("","Symbol");
                    serializer.attribute("","id",s.getID()+"");
                    serializer.endTag("", "Symbol");
                }
                serializer.endTag("", "ActionDeleteType");
            }else if(undo instanceof ActionMergeSymbols) {
                // Three symbol IDs go into attributes and six element lists go into children. Each
                // list has its own tag name (LinkMerge, TextBoxMerge, LinkOldA, TextBoxOldA,
                // LinkOldB, TextBoxOldB). That tag is the only thing telling the reader which list
                // a child belongs to, so the order of the groups does not matter when reading.
                serializer.startTag("", "ActionMergeSymbols");
                serializer.attribute("", "mergeSymbolID", ((ActionMergeSymbols) undo).getMergeSymbol().getID() + "");
                serializer.attribute("", "oldASymbolID", ((ActionMergeSymbols) undo).getOldASymbol().getID() + "");
                serializer.attribute("", "oldBSymbolID", ((ActionMergeSymbols) undo).getOldBSymbol().getID() + "");

                // Each list below writes one empty element per entry carrying only an id
                // attribute; a list with no entries writes no elements.
                for( Link l: ((ActionMergeSymbols) undo).getMergeLinks()){
                    serializer.startTag("","LinkMerge");
                    serializer.attribute("","id",l.getID()+"");
                    serializer.endTag("", "LinkMerge");
                }
                for( TextBox t: ((ActionMergeSymbols) undo).getMergeTextBoxes()){
                    serializer.startTag("","TextBoxMerge");
                    serializer.attribute("","id",t.getID()+"");
                    serializer.endTag("", "TextBoxMerge");
                }
                for( Link l: ((ActionMergeSymbols) undo).getOldALinks()){
                    serializer.startTag("","LinkOldA");
                    serializer.attribute("","id",l.getID()+"");
                    serializer.endTag("", "LinkOldA");
                }
                for( TextBox t: ((ActionMergeSymbols) undo).getOldATextBoxes()){
                    serializer.startTag("","TextBoxOldA");
                    serializer.attribute("","id",t.getID()+"");
                    serializer.endTag("", "TextBoxOldA");
                }
                for( Link l: ((ActionMergeSymbols) undo).getOldBLinks()){
                    serializer.startTag("","LinkOldB");
                    serializer.attribute("","id",l.getID()+"");
                    serializer.endTag("", "LinkOldB");
                }
                for( TextBox t: ((ActionMergeSymbols) undo).getOldBTextBoxes()){
                    serializer.startTag("","TextBoxOldB");
                    serializer.attribute("","id",t.getID()+"");
                    serializer.endTag("", "TextBoxOldB");
                }
                serializer.endTag("", "ActionMergeSymbols");
            }else if(undo instanceof ActionReplaceSymbol) {
                // Like ActionSetType, but with a third ID for the preview symbol, which the reader
                // resolves from the element model rather than the library.
                serializer.startTag("", "ActionReplaceSymbol");
                serializer.attribute("", "symbolEditorID", ((ActionReplaceSymbol) undo).getEditorSymbol().getID() + "");
                serializer.attribute("", "symbolLibraryID", ((ActionReplaceSymbol) undo).getLibrarySymbol().getID() + "");
                serializer.attribute("", "symbolPreviewID", ((ActionReplaceSymbol) undo).getPreviewSymbol().getID() + "");
                serializer.attribute("", "type", ((ActionReplaceSymbol) undo).getType() + "");
                serializer.endTag("", "ActionReplaceSymbol");
            }else if(undo instanceof ActionScaleSymbol) {
                // sx and sy are written as text and read back with Float.parseFloat.
                serializer.startTag("", "ActionScaleSymbol");
                serializer.attribute("", "symbolID", ((ActionScaleSymbol) undo).getSymbol().getID() + "");
                serializer.attribute("", "sx", ((ActionScaleSymbol) undo).getSx() + "");
                serializer.attribute("", "sy", ((ActionScaleSymbol) undo).getSy() + "");
                serializer.endTag("", "ActionScaleSymbol");
            }
        }catch( Exception e) {
            // The checked exception is kept as the cause, so the original failure stays visible in
            // the stack trace.
            throw new RuntimeException(e);
        }
    }

    /**
     * Create an IUndoable from xml nodes and add it to the history
     */
    public static void readXmlIntoUndoHistory(Node undo, Vector<IUndoable> history){
        // Each branch first requires an ELEMENT_NODE with a known name, so whitespace text nodes,
        // comments and unknown tags fall through and add nothing. Every attribute is fetched with
        // getNamedItem, which returns null when the attribute is absent, so a missing attribute
        // ends in a NullPointerException. Malformed IDs or numbers throw from UUID.fromString or
        // Float.parseFloat. The model and library must already be loaded, because IDs are matched
        // against live objects.
        if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionMoveElement")) {
            UUID elementID = UUID.fromString(undo.getAttributes().getNamedItem("elementID").getTextContent());
            float dx = Float.parseFloat(undo.getAttributes().getNamedItem("dx").getTextContent());
            float dy = Float.parseFloat(undo.getAttributes().getNamedItem("dy").getTextContent());
            float scaleFactor = Float.parseFloat((undo.getAttributes().getNamedItem("scaleFactor").getTextContent()));
            // The ID is matched against all four element collections in turn. Each loop stops at
            // its first match, and the next collection is still searched afterwards. If no
            // collection contains the ID, no action is added.
            for( Symbol s: Elements.getModel().getSymbols()){
                if (s.getID().equals(elementID)) {
                    history.add(new ActionMoveElement(s, dx, dy, scaleFactor));
                    break;
                }
            }
            for( Link l: Elements.getModel().getLinks()){
                if (l.getID().equals(elementID)) {
                    history.add(new ActionMoveElement(l, dx, dy, scaleFactor));
                    break;
                }
            }
            for( TextBox t: Elements.getModel().getTextBoxes()){
                if (t.getID().equals(elementID)) {
                    history.add(new ActionMoveElement(t, dx, dy, scaleFactor));
                    break;
                }
            }
            for( TextField t: Elements.getModel().getTextFields()){
                if (t.getID().equals(elementID)) {
                    history.add(new ActionMoveElement(t, dx, dy, scaleFactor));
                    break;
                }
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionAddSymbol")) {
            // For each add action, the first element with the stored ID becomes the action's
            // target. The return leaves the method as soon as the action is added, and an ID with
            // no match adds nothing.
            UUID symbolID = UUID.fromString(undo.getAttributes().getNamedItem("symbolID").getTextContent());
            for( Symbol s: Elements.getModel().getSymbols()) {
                if (s.getID().equals(symbolID)) {
                    history.add(new ActionAddSymbol(s));
                    return;
                }
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionAddLink")) {
            UUID linkID = UUID.fromString(undo.getAttributes().getNamedItem("linkID").getTextContent());
            for( Link l: Elements.getModel().getLinks()) {
                if (l.getID().equals(linkID)) {
                    history.add(new ActionAddLink(l));
                    return;
                }
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionAddTextBox")) {
            UUID textBoxID = UUID.fromString(undo.getAttributes().getNamedItem("textBoxID").getTextContent());
            for( TextBox t: Elements.getModel().getTextBoxes()) {
                if (t.getID().equals(textBoxID)) {
                    history.add(new ActionAddTextBox(t));
                    return;
                }
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionAddTextField")) {
            UUID textFieldID = UUID.fromString(undo.getAttributes().getNamedItem("textFieldID").getTextContent());
            for( TextField t: Elements.getModel().getTextFields()) {
                if (t.getID().equals(textFieldID)) {
                    history.add(new ActionAddTextField(t));
                    return;
                }
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionDeleteSymbol")) {
            // Child elements are resolved before the symbol itself. A child whose ID is no longer
            // in the model is dropped, so the rebuilt lists can be shorter than the ones written.
            // Children with other tag names are ignored.
            NodeList childs = undo.getChildNodes();
            UUID symbolID = UUID.fromString(undo.getAttributes().getNamedItem("symbolID").getTextContent());
            ArrayList<Link> newLinks = new ArrayList<>();
            ArrayList<TextBox> newTextBoxes = new ArrayList<>();
            for( int child_i=0; child_i< childs.getLength(); child_i++){
                Node child = childs.item(child_i);
                // Each id is searched for in the model's links, and the search stops at the first
                // match.
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("Link")) {
                    UUID linkID = UUID.fromString(child.getAttributes().getNamedItem("id").getTextContent());
                    for( Link l: Elements.getModel().getLinks()) {
                        if (l.getID().equals(linkID)) {
                            newLinks.add(l);
                            break;
                        }
                    }
                }else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("TextBox")) {
                    UUID textBoxID = UUID.fromString(child.getAttributes().getNamedItem("id").getTextContent());
                    for( TextBox t: Elements.getModel().getTextBoxes()) {
                        if (t.getID().equals(textBoxID)) {
                            newTextBoxes.add(t);
                            break;
                        }
                    }
                }
            }
            // The action is added only if the deleted symbol itself is found; otherwise the
            // resolved links and text boxes are discarded.
            for( Symbol s: Elements.getModel().getSymbols()) {
                if (s.getID().equals(symbolID)) {
                    history.add(new ActionDeleteSymbol(s, newLinks, newTextBoxes));
                    return;
                }
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionDeleteLink")) {
            // Same lookup pattern as the add actions, with no action added when the ID is unknown.
            UUID linkID = UUID.fromString(undo.getAttributes().getNamedItem("linkID").getTextContent());
            for( Link l: Elements.getModel().getLinks()) {
                if (l.getID().equals(linkID)) {
                    history.add(new ActionDeleteLink(l));
                    return;
                }
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionDeleteTextBox")) {
            UUID textBoxID = UUID.fromString(undo.getAttributes().getNamedItem("textBoxID").getTextContent());
            for( TextBox t: Elements.getModel().getTextBoxes()) {
                if (t.getID().equals(textBoxID)) {
                    history.add(new ActionDeleteTextBox(t));
                    return;
                }
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionDeleteTextField")) {
            UUID textFieldID = UUID.fromString(undo.getAttributes().getNamedItem("textFieldID").getTextContent());
            for( TextField t: Elements.getModel().getTextFields()) {
                if (t.getID().equals(textFieldID)) {
                    history.add(new ActionDeleteTextField(t));
                    return;
                }
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionSetType")) {
            // The editor symbol comes from the element model, while the library symbol comes from
            // the type library list stored under the type name.
            UUID symbolEditorID = UUID.fromString(undo.getAttributes().getNamedItem("symbolEditorID").getTextContent());
            UUID symbolLibraryID = UUID.fromString(undo.getAttributes().getNamedItem("symbolLibraryID").getTextContent());
            String type = undo.getAttributes().getNamedItem("type").getTextContent();
            Symbol editorSymbol = null;
            for( Symbol s: Elements.getModel().getSymbols()) {
                if (s.getID().equals(symbolEditorID)) {
                    editorSymbol = s;
                    break;
                }
            }
            Symbol librarySymbol = null;
            // get(type) returns null for a type name the library does not hold. The check avoids
            // iterating over null and leaves librarySymbol null, which then blocks the action.
            if( TypeLibrary.getInstance().getAll().get(type) != null){
                for( Symbol s: TypeLibrary.getInstance().getAll().get(type)){
                    if(s.getID().equals(symbolLibraryID)){
                        librarySymbol = s;
                        break;
                    }
                }
            }
            // Both symbols must be found; if either is missing, the action is skipped rather than
            // built with a null reference.
            if(editorSymbol != null && librarySymbol != null) {
                history.add(new ActionSetType(editorSymbol, librarySymbol, type));
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionDeleteType")) {
            // Symbols whose IDs are not in the library list for this type are left out, so
            // newSymbols may end up empty.
            NodeList symbols = undo.getChildNodes();
            String type = undo.getAttributes().getNamedItem("type").getTextContent();
            ArrayList<Symbol> newSymbols = new ArrayList<>();
            for( int symbol_i=0; symbol_i< symbols.getLength(); symbol_i++){
                Node symbol = symbols.item(symbol_i);
                if (symbol.getNodeType() == Node.ELEMENT_NODE && symbol.getNodeName().equals("Symbol")) {
                    UUID symbolID = UUID.fromString(symbol.getAttributes().getNamedItem("id").getTextContent());
                    // The library lookup is repeated for each Symbol child, and the null check
                    // covers a type name that is not in the library.
                    if( TypeLibrary.getInstance().getAll().get(type) != null){
                        for( Symbol s: TypeLibrary.getInstance().getAll().get(type)){
                            if (s.getID().equals(symbolID)) {
                                newSymbols.add(s);
                                break;
                            }
                        }
                    }
                }
            }
            // Unlike the other actions, this one is added unconditionally, even when no symbol
            // could be resolved or the type is unknown.
            history.add(new ActionDeleteType(type, newSymbols));
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionMergeSymbols")) {
            // One pass over the child nodes sorts each child into one of six lists by its tag
            // name, and both links and text boxes are looked up in the model. For example,
            // children LinkOldA, TextBoxMerge, LinkOldA yield two entries in linksOldA and one in
            // textBoxMerge when all three IDs resolve. Children whose IDs do not resolve are
            // dropped.
            NodeList links = undo.getChildNodes();
            UUID mergedSymbolID = UUID.fromString(undo.getAttributes().getNamedItem("mergeSymbolID").getTextContent());
            UUID firstOldSymbolID = UUID.fromString(undo.getAttributes().getNamedItem("oldASymbolID").getTextContent());
            UUID secondOldSymbolID = UUID.fromString(undo.getAttributes().getNamedItem("oldBSymbolID").getTextContent());
            ArrayList<Link> linksMerge = new ArrayList<>();
            ArrayList<Link> linksOldA = new ArrayList<>();
            ArrayList<Link> linksOldB = new ArrayList<>();
            ArrayList<TextBox> textBoxMerge = new ArrayList<>();
            ArrayList<TextBox> textBoxOldA = new ArrayList<>();
            ArrayList<TextBox> textBoxOldB = new ArrayList<>();
            for( int link_i=0; link_i< links.getLength(); link_i++){
                Node link = links.item(link_i);
                if (link.getNodeType() == Node.ELEMENT_NODE && link.getNodeName().equals("LinkMerge")) {
                    UUID linkID = UUID.fromString(link.getAttributes().getNamedItem("id").getTextContent());
                    for( Link l: Elements.getModel().getLinks()) {
                        if (l.getID().equals(linkID)) {
                            linksMerge.add(l);
                            break;
                        }
                    }
                }else if (link.getNodeType() == Node.ELEMENT_NODE && link.getNodeName().equals("LinkOldA")) {
                    UUID linkID = UUID.fromString(link.getAttributes().getNamedItem("id").getTextContent());
                    for( Link l: Elements.getModel().getLinks()) {
                        if (l.getID().equals(linkID)) {
                            linksOldA.add(l);
                            break;
                        }
                    }
                }else if (link.getNodeType() == Node.ELEMENT_NODE && link.getNodeName().equals("LinkOldB")) {
                    UUID linkID = UUID.fromString(link.getAttributes().getNamedItem("id").getTextContent());
                    for( Link l: Elements.getModel().getLinks()) {
                        if (l.getID().equals(linkID)) {
                            linksOldB.add(l);
                            break;
                        }
                    }
                }else if (link.getNodeType() == Node.ELEMENT_NODE && link.getNodeName().equals("TextBoxMerge")) {
                    UUID textBoxID = UUID.fromString(link.getAttributes().getNamedItem("id").getTextContent());
                    for( TextBox t: Elements.getModel().getTextBoxes()) {
                        if (t.getID().equals(textBoxID)) {
                            textBoxMerge.add(t);
                            break;
                        }
                    }
                }else if (link.getNodeType() == Node.ELEMENT_NODE && link.getNodeName().equals("TextBoxOldA")) {
                    UUID textBoxID = UUID.fromString(link.getAttributes().getNamedItem("id").getTextContent());
                    for( TextBox t: Elements.getModel().getTextBoxes()) {
                        if (t.getID().equals(textBoxID)) {
                            textBoxOldA.add(t);
                            break;
                        }
                    }
                }else if (link.getNodeType() == Node.ELEMENT_NODE && link.getNodeName().equals("TextBoxOldB")) {
                    UUID textBoxID = UUID.fromString(link.getAttributes().getNamedItem("id").getTextContent());
                    for( TextBox t: Elements.getModel().getTextBoxes()) {
                        if (t.getID().equals(textBoxID)) {
                            textBoxOldB.add(t);
                            break;
                        }
                    }
                }
            }
            // Each of the three symbols is found in a separate scan of the model's symbols and
            // stays null if its ID is absent.
            Symbol merge = null;
            Symbol oldA = null;
            Symbol oldB = null;
            for( Symbol s: Elements.getModel().getSymbols()) {
                if (s.getID().equals(mergedSymbolID)) {
                    merge = s;
                    break;
                }
            }
            for( Symbol s: Elements.getModel().getSymbols()) {
                if (s.getID().equals(firstOldSymbolID)) {
                    oldA = s;
                    break;
                }
            }
            for( Symbol s: Elements.getModel().getSymbols()) {
                if (s.getID().equals(secondOldSymbolID)) {
                    oldB = s;
                    break;
                }
            }
            // All three symbols are required. The constructor takes the old A group, then the old
            // B group, then the merged group, each as symbol, links and text boxes. This differs
            // from the attribute order in the XML.
            if( merge != null && oldA != null && oldB != null){
                history.add(new ActionMergeSymbols( oldA, linksOldA, textBoxOldA, oldB, linksOldB, textBoxOldB, merge, linksMerge, textBoxMerge));
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionReplaceSymbol")) {
            // Three IDs and a type name are read. The editor and preview symbols come from the
            // model, and the library symbol comes from TypeLibrary under the type name.
            UUID symbolEditorID = UUID.fromString(undo.getAttributes().getNamedItem("symbolEditorID").getTextContent());
            UUID symbolPreviewID = UUID.fromString(undo.getAttributes().getNamedItem("symbolPreviewID").getTextContent());
            UUID symbolLibraryID = UUID.fromString(undo.getAttributes().getNamedItem("symbolLibraryID").getTextContent());
            String type = undo.getAttributes().getNamedItem("type").getTextContent();
            Symbol editorSymbol = null;
            for( Symbol s: Elements.getModel().getSymbols()) {
                if (s.getID().equals(symbolEditorID)) {
                    editorSymbol = s;
                    break;
                }
            }
            Symbol previewSymbol = null;
            for( Symbol s: Elements.getModel().getSymbols()) {
                if (s.getID().equals(symbolPreviewID)) {
                    previewSymbol = s;
                    break;
                }
            }
            Symbol librarySymbol = null;
            // As in ActionSetType, an unknown type name leaves librarySymbol null instead of
            // iterating a null list.
            if( TypeLibrary.getInstance().getAll().get(type) != null){
                for( Symbol s: TypeLibrary.getInstance().getAll().get(type)){
                    if(s.getID().equals(symbolLibraryID)){
                        librarySymbol = s;
                        break;
                    }
                }
            }
            // The action is added only when all three symbols resolve. The constructor takes the
            // arguments as type, editor, preview, library, not in the order they were read.
            if(editorSymbol != null && librarySymbol != null && previewSymbol != null) {
                history.add(new ActionReplaceSymbol(type, editorSymbol, previewSymbol, librarySymbol));
            }
        }else if (undo.getNodeType() == Node.ELEMENT_NODE && undo.getNodeName().equals("ActionScaleSymbol")) {
            // The stored factors are passed unchanged along with the first symbol whose ID
            // matches; nothing is added if the symbol is absent.
            UUID symbolID = UUID.fromString(undo.getAttributes().getNamedItem("symbolID").getTextContent());
            float sx = Float.parseFloat(undo.getAttributes().getNamedItem("sx").getTextContent());
            float sy = Float.parseFloat(undo.getAttributes().getNamedItem("sy").getTextContent());
            for( Symbol s: Elements.getModel().getSymbols()) {
                if (s.getID().equals(symbolID)) {
                    history.add(new ActionScaleSymbol(s, sx, sy));
                    return;
                }
            }
        }
    }
}
