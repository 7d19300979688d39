/*
 * Compares a drawn chain code with the stored symbols of each library type and proposes the types
 * that match closely. Each visible symbol is encoded with ChainCode. The shorter of the two codes
 * is stretched to the other's length, and their edit distance becomes a percentage of that length.
 * The lowest percentages, up to a configured count, are averaged, and the type is proposed when
 * the average is at or below a configured threshold.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.types;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Configurations;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.util.exceptions.IllegalLengthException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SketchRecognizer {

	public LinkedList<Proposal> recognizeType(String chainCode,
			TypeLibrary typeLibrary) {
		LinkedList<Proposal> result = new LinkedList<Proposal>();
		LinkedList<Float> scores = new LinkedList<Float>();

		for (String type : typeLibrary.getAvailableTypes()) {
			List<ITypableElement> elements = typeLibrary.getSymbols(type);
			// Only the first element decides whether a type holds symbols; null or empty lists are
			// skipped.
			if (elements != null && elements.size() > 0
					&& elements.get(0) instanceof Symbol) {

				scores.clear();
				for (ITypableElement symbol : elements) {

					if (symbol instanceof Symbol && symbol.isVisible()) {
						
						String libraryChainCode = new ChainCode(((Symbol) symbol)
								.getPath()).getCode();
						String stretchedChainCode = null;
						
						// The shorter code is always the one stretched, and equal lengths pass
						// through unchanged.
						try {
							if (libraryChainCode.length() > chainCode.length()) {
								stretchedChainCode = stretch(chainCode,
										libraryChainCode.length());
							} else {
								stretchedChainCode = chainCode;
								libraryChainCode = stretch(libraryChainCode,
										chainCode.length());
							}
							// Example: a distance of 3 over a stretched length of 20 gives 15.0.
							float normalized_distance = 100.0F
									* distance(stretchedChainCode, libraryChainCode)
									/ stretchedChainCode.length();
							scores.add(normalized_distance);
						} catch (IllegalLengthException e) {}
						
					}
				}

				
				Collections.sort(scores);
				// Because the list was sorted ascending, the best matches survive this trim.
				while (scores.size() > Configurations.SYMBOL_PATTERNS_TO_CONSIDER) {
					scores.removeLast();
				}
				float average = 0;
				for (Float score : scores) {
					average = average + score;
				}
				// With no scores this is 0 / 0, which is NaN and fails the threshold test, so such
				// a type is never proposed.
				average /= scores.size();
				if (average <= Configurations.TYPE_PROPOSAL_THRESHOLD) {
					result.add(new Proposal(type, average));
				}

			}
		}

		return result;
	}

	private String stretch(String chainCode, int length)
			throws IllegalLengthException {
		int curlength = chainCode.length();

		if (curlength > length)
			throw new IllegalLengthException(length);
		else if (curlength == length)
			return chainCode;

		// Each chunk of step characters is copied and its last character repeated; for example,
		// "abcd" stretched to length 6 gives step 2 and the result "abbcdd".
		float step = ((float) curlength / (length - curlength));

		StringBuffer out = new StringBuffer();

		for (float i = 0; i < curlength; i += step) {
			// The final partial chunk is copied whole, and its last character is repeated once if
			// the output is still short.
			if (i + step > curlength) {
				out.append(chainCode.substring((int) i));
				if (out.length() < length)
					out.append(chainCode.charAt(chainCode.length() - 1));
			} else
				out.append(chainCode.substring((int) i, (int) (i + step))).append(
						chainCode.charAt((int) (i + step - 1)));

		}

		return chainCode = out.toString();
	}

	/**
	 * Levenshtein edit distance kept in two rows of costs; for example, "1234" and "1243" give 2.
	 */
	private int distance(String s, String t) {

		int n = s.length(); // length of s
		int m = t.length(); // length of t

		if (n == 0) {
			return m;
		} else if (m == 0) {
			// An empty t gives the length of s as the distance.
			m = n;
		} else {
			int p[] = new int[n + 1]; // 'previous' cost array, horizontally
			int d[] = new int[n + 1]; // cost array, horizontally

			for (int i = 0; i <= n; i++) {
				p[i] = i;
			}

			for (int j = 1; j <= m; j++) {
				char t_j = t.charAt(j - 1); // jth character of t
				d[0] = j;

				for (int i = 1; i <= n; i++) {
					int cost = s.charAt(i - 1) == t_j ? 0 : 1; // cost

					// minimum of cell to the left+1, to the top+1,
					// diagonally left and up +cost
					d[i] = Math.min(Math.min(d[i - 1] + 1, p[i] + 1), p[i - 1]
							+ cost);
				}

				// copy current distance counts to 'previous row' distance
				// counts
				int _d[] = p;
				p = d;
				d = _d;
			}

			// our last action in the above loop was to switch d and p, so p now
			// actually has the most recent cost counts
			m = p[n];
		}

		return m;
	}

}
