package ch.uzh.ifi.rerg.flexisketch.java.models.types;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;

import java.util.LinkedList;
import java.util.List;

/**
 * The recognized symbol together with the types proposed for it, best first.
 */
public class TypeProposals {

	private final Symbol symbol;
	private final LinkedList<Proposal> proposals;

	public TypeProposals(Symbol symbol, LinkedList<Proposal> proposals) {
		this.symbol = symbol;
		this.proposals = proposals;
	}

	public List<Proposal> getTypeProposals() {
		return proposals;
	}

	public Symbol getSymbol() {
		return symbol;
	}
}
