/*
 * Contract for language contributors that supply symbol prerequisites and decide whether a
 * candidate matches the current query. matchesPrerequisite rejects a candidate at the first
 * failing step: null input, an exhausted configurator, the contributor's own query-key test, the
 * label test, and finally the request's exclusion rule.
 */
package ro.evvono.dvt.symbolcollector;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;

public interface ISymbolCollectorContributor extends IDVTViewContributor {
	List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator configurator);

	boolean symbolMatchesQueryKey(ISymbolCollectorPrerequisite prerequisite, SymbolCollectorConfigurator configurator);

	default boolean matchesPrerequisite(ISymbolCollectorPrerequisite prerequisite, SymbolCollectorConfigurator configurator) {
		if (prerequisite == null || configurator == null) {
			return false;
		}

		// Once the limit is reached or the request is cancelled, nothing else matches.
		if (configurator.isExhausted()) {
			return false;
		}

		if (!symbolMatchesQueryKey(prerequisite, configurator)) {
			return false;
		}

		if (!labelMatchesQuery(prerequisite, configurator)) {
			return false;
		}

		if (configurator.isExcluded(prerequisite)) {
			return false;
		}

		return true;
	}

	/**
	 * Renders the prerequisite with its kind's label provider and matches that text against the
	 * configurator's matcher; a prerequisite with no kind never matches.
	 */
	default boolean labelMatchesQuery(ISymbolCollectorPrerequisite prerequisite, SymbolCollectorConfigurator configurator) {
		if (prerequisite == null || configurator == null) {
			return false;
		}

		DVTSymbolKind kind = DVTSymbolKind.of(prerequisite);
		if (kind == null) {
			return false;
		}

		ILabelProvider provider = kind.getLabelProvider();
		if (provider == null) {
			return false;
		}

		return ViewsUtilsCommon.matches(configurator.getMatcher(), provider.getText(prerequisite));
	}
}
