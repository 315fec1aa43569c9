package ro.evvono.dvt.ui.editor.quickfix.util;

import java.util.Comparator;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DefaultPhoneticDistanceAlgorithm;

/**
 * Orders named elements by how close their names are to a word (the phonetic edit distance), the
 * closest first, so that "did you mean" proposals start with the likeliest name.
 */
public class MinWordDistanceComparator implements Comparator<IRfNamedElement> {

	private final String fWord;

	private final DefaultPhoneticDistanceAlgorithm fAlgorithm = new DefaultPhoneticDistanceAlgorithm();

	public MinWordDistanceComparator(String word) {
		fWord = word;
	}

	@Override
	public int compare(IRfNamedElement first, IRfNamedElement second) {
		// Both distances are recomputed on every comparison. Equal distances compare as equal, so
		// a stable sort keeps such names in their input order.
		return Integer.compare(fAlgorithm.computeDistance(first.getName(), fWord),
				fAlgorithm.computeDistance(second.getName(), fWord));
	}
}
