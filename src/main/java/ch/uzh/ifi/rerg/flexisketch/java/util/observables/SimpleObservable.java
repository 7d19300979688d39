/*
 * Keeps a list of listeners and passes each value given to notifyObservers to every listener
 * registered at that moment, in the order they were added.
 */
package ch.uzh.ifi.rerg.flexisketch.java.util.observables;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;

/**
 * Simple Observable
 */
public class SimpleObservable<T> {
	/**
	 * XStream leaves the listener list out when it serializes the object.
	 */
	@XStreamOmitField
	private final ArrayList<IOnChangeListener<T>> listeners = new ArrayList<IOnChangeListener<T>>();

	public void addListener(IOnChangeListener<T> l) {
		synchronized(listeners) {
			listeners.add(l);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void notifyObservers(T e) {
		IOnChangeListener<T>[] copy;
		
		synchronized(listeners) {
			// The snapshot is taken under the lock, so callbacks run without holding it, and
			// listeners added during a callback are only reached on later notifications.
			copy = listeners.toArray(new IOnChangeListener[listeners.size()]);
		}
		
		for(IOnChangeListener<T> l : copy) {
			l.onChange(e);
		}
	}
}
