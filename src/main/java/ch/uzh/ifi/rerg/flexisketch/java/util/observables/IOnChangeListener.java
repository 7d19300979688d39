package ch.uzh.ifi.rerg.flexisketch.java.util.observables;

/**
 * Listener of a SimpleObservable; called with the observable that changed.
 */
public interface IOnChangeListener<T> {

	public void onChange(T model);
}
