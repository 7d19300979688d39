package ch.uzh.ifi.rerg.flexisketch.android.views.utils;

/**
 * Enumeration that includes all the confirm types.
 */
public enum ConfirmTypeEnum {LOAD_SKETCH, DELETE_SKETCH, LOAD_TYPE_LIBRARY, DELETE_TYPE_LIBRARY, CLEAR_TYPE_LIBRARY}
