/*
 * Declares an empty class with no fields or methods.
 */
package ch.uzh.ifi.rerg.flexisketch.metamodels;

public class ChangesAnalyzer {

}
