/*
 * Enumerates the three searchable symbol kinds, each bound to a view contributor interface. Each
 * constant's constructor builds a label provider proxy for that interface and fetches the matching
 * contributors when the enum is initialized. DVTSymbolCollector walks these contributors, and the
 * label provider renders a symbol's text for query matching. The static of method classifies a
 * collected prerequisite back into its kind.
 */
package ro.evvono.dvt.symbolcollector;

import java.util.List;

import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.macros.IMacrosViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.types.ITypesViewContributor;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public enum DVTSymbolKind {
	TYPE(ITypesViewContributor.class),
	MACRO(IMacrosViewContributor.class),
	COMPILED_FILE(ICompileOrderViewContributor.class);

	private DVTLabelProviderProxy<? extends ISymbolCollectorContributor> labelProvider;
	private List<? extends ISymbolCollectorContributor> languageContributors;

	private DVTSymbolKind(Class<? extends ISymbolCollectorContributor> contributorClass) {
		labelProvider = new DVTLabelProviderProxy<>(contributorClass, "default-tree");
		// Fetched once at enum initialization and kept for the life of the constant.
		languageContributors = DVTViewContributors.getInstance().listContributors(contributorClass);
	}

	public DVTLabelProviderProxy<? extends IDVTViewContributor> getLabelProvider() {
		return labelProvider;
	}

	protected List<? extends ISymbolCollectorContributor> getLanguageContributors() {
		return languageContributors;
	}

	public static DVTSymbolKind of(ISymbolCollectorPrerequisite symbol) {
		if (symbol == null) {
			return null;
		}

		// Tested before the wrapper check, so a macro is classified as MACRO even if it is also an
		// element wrapper.
		if (symbol instanceof IMacroInfo) {
			return MACRO;
		}

		if (!(symbol instanceof IDVTElementWrapper)) {
			return null;
		}

		// The wrapped element decides the kind: a file instance or file definition is a compiled
		// file, and any other element, including null, falls to TYPE.
		Object types = ((IDVTElementWrapper) symbol).getRfElement();
		if (types instanceof IDVTFileInstance || types instanceof IRfFileDef) {
			return COMPILED_FILE;
		}
		else {
			return TYPE;
		}
	}
}
