/*
 * Process-wide singleton that forwards a notify call to the elements container it holds.
 * setContainer must run before notifyElementsObservers, which passes the container itself as the
 * notification argument.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models;

public class ElementsUpdater {
	
	private static ElementsUpdater instance;
	
	private ElementsContainer ec;
	
    private ElementsUpdater() {
    }
    
    public void setContainer(ElementsContainer ec) {
    	this.ec = ec;
    }
	
    public static synchronized ElementsUpdater get() {
        if (instance == null) {
            instance = new ElementsUpdater();
        }
        return instance;
    }
    
    public void notifyElementsObservers() {
    	ec.notifyObservers(ec);
    }
}
