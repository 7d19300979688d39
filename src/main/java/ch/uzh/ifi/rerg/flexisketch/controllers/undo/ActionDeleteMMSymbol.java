package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import android.util.Log;

import ch.uzh.ifi.rerg.flexisketch.metamodels.IMMNode;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLink;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLinkConnection;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMPicture;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMSymbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * An <code>Action</code> used on deleting an existing MMElement.
 */
public class ActionDeleteMMSymbol implements Action {

    @Element
    private final IMMNode mmNodeToDelete;

    @ElementList
    private List<MMLinkConnection> affectedConnections;

    /**
     * The connections are captured when the node is deleted; undo re-attaches them and redo
     * detaches them. Each is found through its link type name.
     */
    public ActionDeleteMMSymbol(@Element(name = "mmNodeToDelete") IMMNode mmNodeToDelete, @ElementList(name = "affectedConnections") List<MMLinkConnection> affectedConnections) {
        this.mmNodeToDelete = mmNodeToDelete;
        this.affectedConnections = affectedConnections;
    }

    @Override
    public void undo(Elements model) {  // re-insert the deleted mm-symbol/picture type
        // The node type is restored before its connections, so they point to a type that exists
        // again.
        if (mmNodeToDelete instanceof MMSymbol)
            MMElements.getMetaModel().addSymbolType((MMSymbol) mmNodeToDelete);
        else if (mmNodeToDelete instanceof MMPicture)
            MMElements.getMetaModel().addPictureType((MMPicture) mmNodeToDelete);
        else { // neither a symbol nor a picture, so there is nothing more to do
            // For any other node type, the connections are left untouched.
            return;
        }
        // re-insert all the associated connections
        for (int i = 0; i < affectedConnections.size(); i++) {
            //retrieve the lt of this connection
            String linkType = affectedConnections.get(i).getLinkType().getType();
            //get the MMLink
            MMLink link = MMElements.getMetaModel().getLink(linkType);
            // This aborts partway. The node and the earlier connections stay re-added.
            if(link == null) {
                //no link for this connection! kind of an illegal state
                Log.e(ActionDeleteMMSymbol.class.getSimpleName(), "Found a parent-less connection, cannot add it.");
                throw new IllegalStateException();
            } else {
                link.addConnection(affectedConnections.get(i));
            }
        }
    }

    @Override
    public void redo(Elements model) {  // remove the affected mm-symbol/picture type
        // The node type is removed before its connections are detached.
        if(mmNodeToDelete instanceof MMSymbol)
            MMElements.getMetaModel().removeSymbol((MMSymbol) mmNodeToDelete);
        else if(mmNodeToDelete instanceof MMPicture)
            MMElements.getMetaModel().removePicture((MMPicture) mmNodeToDelete);
        else { // neither a symbol nor a picture, so there is nothing more to do
            return;
        }
        // remove all the associated connections
        for (int i = 0; i < affectedConnections.size(); i++) {
            //retrieve the lt of this connection
            String linkType = affectedConnections.get(i).getLinkType().getType();
            //get the MMLink
            MMLink link = MMElements.getMetaModel().getLink(linkType);
            // This aborts partway. The node and the earlier connections stay removed.
            if(link == null) {
                //no link for this connection! kind of an illegal state
                Log.e(ActionDeleteMMSymbol.class.getSimpleName(), "Found a parent-less connection, cannot remove it.");
                throw new IllegalStateException();
            } else {
                link.removeConnection(affectedConnections.get(i));
            }
        }
    }
}
