/*
 * Keeps one Verilog and one VHDL contributor in a single enum constant and hands them out, either
 * together as a list or one at a time by language kind.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.vhdldt.ai.VhdlAIContributor;
import ro.evvono.vlogdt.ai.VlogAIContributor;

public enum AIContributorManager {

	INSTANCE;

	final private VlogAIContributor vlogAIContributor = new VlogAIContributor();

	final private VhdlAIContributor vhdlAIContributor = new VhdlAIContributor();

	public List<IAIContributor> getContributors() {
		// The list from Arrays.asList has a fixed size, so calling add or remove on it throws.
		return Arrays.asList(vlogAIContributor, vhdlAIContributor);
	}

	/**
	 * Returns null for a null kind and for any kind other than VLOG or VHDL.
	 */
	public IAIContributor getContributor(LanguageKind languageKind) {

		if (languageKind == null) {
			return null;
		}

		switch (languageKind) {
		case VLOG:
			return vlogAIContributor;
		case VHDL:
			return vhdlAIContributor;
		}
		return null;
	}
}
