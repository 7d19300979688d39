/*
 * Writes the current metamodel to the Android log at info level for debugging. The output opens
 * with a line carrying the caller's msg and closes with an end line. Symbol types are listed
 * first, then each link type followed by its connections.
 */
package ch.uzh.ifi.rerg.flexisketch.metamodels;

import android.util.Log;

import java.util.List;

/**
 * Will be used for debugging purposes only. Allows output of the metamodel to 
 * LogCat for debugging.
 * 
 */
public class Outputter {

	public static void debugMMoutput (String msg) {
		MMElements mmodel = MMElements.getMetaModel();
		
		List<MMLink> mmlinks = mmodel.getLinkTypes();
		List<MMSymbol> mmsymbols = mmodel.getSymbolTypes();
		
		Log.i(Outputter.class.getSimpleName(), msg + ", starting output of metamodel -------------------------");
		for (int i=0; i<mmsymbols.size(); i++) {
			Log.i(Outputter.class.getSimpleName(), "MMSymbol " + mmsymbols.get(i).getType());
		}
		for (int i=0; i<mmlinks.size(); i++) {
			Log.i(Outputter.class.getSimpleName(), "MMLink " + mmlinks.get(i).getType());
			List<MMLinkConnection> mmconnections = mmlinks.get(i).getConnections();
			for (int j=0; j<mmconnections.size(); j++) {
				// Each connection prints as "from - to / from min,max / to min,max", for example
				// "A - B / from 0,1 / to 1,5".
				Log.i(Outputter.class.getSimpleName(), "   MMConnection: "+ mmconnections.get(j).getFromNodeType().getType() + " - "+ mmconnections.get(j).getToNodeType().getType() + " / from " + mmconnections.get(j).getFromMin() + "," + mmconnections.get(j).getFromMax() + " / to " + mmconnections.get(j).getToMin() + "," + mmconnections.get(j).getToMax());
			}
		}
		Log.i(Outputter.class.getSimpleName(), "End of metamodel --------------------------------------");
	}
	
		
	
}
