package ro.evvono.dvt.ui.smartcopy;

import java.util.Objects;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyConstants.SmartCopyOperation;

/**
 * What a smart paste produces: the paste operation and the language it is written in. Together
 * they name the template used.
 */
public class SmartCopyIdentity {

	public final SmartCopyOperation operation;
	public final LanguageKind languageKind;

	public SmartCopyIdentity(SmartCopyOperation operation, LanguageKind languageKind) {
		this.operation = operation;
		this.languageKind = languageKind;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SmartCopyIdentity)) {
			return false;
		}
		SmartCopyIdentity other = (SmartCopyIdentity) obj;
		// Equal only when both operation and language match; enum constants compare by identity,
		// and two nulls match.
		return operation == other.operation && languageKind == other.languageKind;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields as equals, so identities can key hash maps.
		return Objects.hash(operation, languageKind);
	}

	@Override
	public String toString() {
		// Language first, then operation, joined by a colon.
		return languageKind + ":" + operation; //$NON-NLS-1$
	}
}
