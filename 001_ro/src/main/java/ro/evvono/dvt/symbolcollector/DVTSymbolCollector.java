/*
 * Singleton entry point that turns a symbol collector request into one flat list of prerequisites.
 * It builds one SymbolCollectorConfigurator per request and decides which symbol kinds to search.
 * It then asks every language contributor of each kind in turn and appends their results. The
 * configurator's count is reset before each kind, so the request's max count applies to each kind
 * separately, not to the whole result. Cancellation is checked between kinds and between
 * contributors, and any exception is logged and yields an empty list.
 */
package ro.evvono.dvt.symbolcollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum DVTSymbolCollector {
	INSTANCE;

	public List<ISymbolCollectorPrerequisite> collectSymbolsPrerequisites(ISymbolCollectorRequest request) {
		List<ISymbolCollectorPrerequisite> allPrerequisites = new ArrayList<>();

		try {
			if (request == null || request.isCancelled()) {
				return allPrerequisites;
			}

			SymbolCollectorConfigurator configurator = new SymbolCollectorConfigurator(request);

			DVTSymbolKind[] kinds = getKindsFor(configurator);
			if (kinds == null || kinds.length == 0) {
				return allPrerequisites;
			}

			for (DVTSymbolKind kind : kinds) {
				if (kind == null) {
					continue;
				}

				// Cancellation in the middle of the loop discards what earlier kinds already
				// found.
				if (request.isCancelled()) {
					return Collections.emptyList();
				}

				// Without this reset, a kind that filled the limit would leave every later kind
				// exhausted before its first contributor ran.
				configurator.resetCount();

				List<ISymbolCollectorPrerequisite> prerequisites = getPrerequisitesOfKind(kind, configurator);
				if (prerequisites == null || prerequisites.isEmpty()) {
					continue;
				}

				allPrerequisites.addAll(prerequisites);
			}
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}

		return allPrerequisites;
	}

	private List<ISymbolCollectorPrerequisite> getPrerequisitesOfKind(DVTSymbolKind kind, SymbolCollectorConfigurator configurator) {
		if (kind == null || configurator == null || configurator.isExhausted()) {
			return Collections.emptyList();
		}

		List<ISymbolCollectorPrerequisite> allPrerequisites = new ArrayList<>();
		for (ISymbolCollectorContributor contributor : kind.getLanguageContributors()) {
			// Checked before each contributor, so once the limit is hit the remaining contributors
			// are skipped and the partial list is returned.
			if (configurator.isExhausted()) {
				return allPrerequisites;
			}
			List<ISymbolCollectorPrerequisite> prerequisites = contributor.getSymbolsPrerequisites(configurator);
			if (prerequisites == null) {
				continue;
			}
			allPrerequisites.addAll(prerequisites);
		}

		return allPrerequisites;
	}

	private DVTSymbolKind[] getKindsFor(SymbolCollectorConfigurator configurator) {
		if (configurator == null) {
			return null;
		}

		// A query key that names a kind overrides the request's kinds; for example, a key that
		// maps to MACRO restricts the search to macros.
		DVTSymbolKind kind = SymbolQueryKey.getSymbolKind(configurator.getQuery());
		if (kind != null) {
			return new DVTSymbolKind[] { kind };
		}

		return configurator.getKinds();
	}
}
