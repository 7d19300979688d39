package ch.uzh.ifi.rerg.flexisketch.models;

/**
 * Registers OnChangeListener callbacks for changes to a value of type T.
 */
public interface EasyObservable<T> {

    /**
     * Add a new listener to the observers.
     *
     * @param listener listener to add
     */
    void addListener(OnChangeListener<T> listener);

    /**
     * Remove listener from observers.
     *
     * @param listener listener to remove
     */
    void removeListener(OnChangeListener<T> listener);
}
