/*
 * Pairs a recognized symbol with its type proposals; TypeLibrary.recognizeSymbol builds them
 * sorted by ascending distance, so the first proposal is the best match.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements.types;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

import java.util.List;

/**
 * The proposals for one recognized symbol, best first.
 */
public class TypeProposals {

	private final Symbol symbol;

	private final List<Proposal> proposals;

	public TypeProposals(Symbol symbol, List<Proposal> proposals) {
		this.symbol = symbol;
		this.proposals = proposals;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<Proposal> getTypeProposals() {
		return proposals;
	}
}
