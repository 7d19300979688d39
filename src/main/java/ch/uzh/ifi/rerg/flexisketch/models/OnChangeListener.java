package ch.uzh.ifi.rerg.flexisketch.models;

/**
 *	Interface created to make possible to have observable part of the model.
 *
 * @param <T> Type of model.
 */
public interface OnChangeListener<T> {
	/**
	 * Called on the notifying thread, outside the observable's lock, once per registration.
	 */
	public abstract void onChange(T model);
}
