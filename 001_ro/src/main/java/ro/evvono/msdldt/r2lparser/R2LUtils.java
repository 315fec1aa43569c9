package ro.evvono.msdldt.r2lparser;

import java.util.Comparator;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.DVTR2LCompletionProposal;

/**
 * Both factories return null here, so callers receive no comparator and must not sort with the
 * result.
 */
public class R2LUtils {

	public static Comparator<DVTR2LCompletionProposal> createProposalComparator() {
		return null;
	}

	public static Comparator<IRfNamedElement> createNameComparator(String string) {
		return null;
	}

}
