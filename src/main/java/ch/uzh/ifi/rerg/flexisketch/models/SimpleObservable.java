package ch.uzh.ifi.rerg.flexisketch.models;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;

/**
 * 	From other view point, provides simple implementation of observer pattern.
 * 
 * 
 * @param <T> Type of model to be observed.
 */
public class SimpleObservable<T> {

	/**
	 * Omitted from XStream output, so observers are never written with the model.
	 */
	@XStreamOmitField
	private final ArrayList<OnChangeListener<T>> listeners = new ArrayList<OnChangeListener<T>>();

	/**
	 * Adds another listener to observer.
	 * 
	 * @param listener Listener to be added.
	 */
	public void addListener(OnChangeListener<T> listener) {
		synchronized (listeners) {
			// Duplicates are allowed and each is notified; remove drops only the first match.
			listeners.add(listener);
		}
	}

	/**
	 * Removes listener from observer.
	 * 
	 * @param listener Listener to be removed.
	 */
	public void removeListener(OnChangeListener<T> listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void notifyObservers(T model) {
		OnChangeListener<T>[] copy;
		synchronized (listeners) {
			// Copying under the lock and notifying outside it lets listeners add or remove
			// listeners during onChange; one removed mid-pass still gets this call.
			copy = listeners.toArray(new OnChangeListener[listeners.size()]);
		}

		for (OnChangeListener<T> listener : copy) {
			listener.onChange(model);
		}
	}
}
