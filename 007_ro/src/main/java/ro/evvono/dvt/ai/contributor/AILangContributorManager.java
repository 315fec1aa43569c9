/*
 * Lazily fills one shared list of language contributors and finds the one matching a given
 * language kind.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.LanguageKind;

public enum AILangContributorManager {
	INSTANCE;

	private final List<IAILangContributor> contributors = new ArrayList<>();
	public List<IAILangContributor> getContributors() {
		// The list is filled on the first call only; later calls return that same list.
		if (!contributors.isEmpty()) 
			return contributors;
		
		contributors.add(new VlogAIContributor());
		contributors.add(new VhdlAIContributor());
		contributors.add(new EAIContributor());
		contributors.add(new SLNAIContributor());
		contributors.add(new MSDLAIContributor());
		contributors.add(new PSSAIContributor());
		return contributors;
	}

	public IAILangContributor getContributor(LanguageKind language) {
		if (language == null)
			return null;

		// Returns the first contributor whose language equals the given kind, or null when none
		// matches.
		for (IAILangContributor cont : this.getContributors()) {
			if (language.equals(cont.getLanguage()))
				return cont;
		}
		return null;
	}
}
