package ro.evvono.dvt.ui.views.compileorder;

import java.util.List;

import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Base of the compile order view contributors: their symbols are the compiled files.
 */
public abstract class BaseCompileOrderViewContributor implements ICompileOrderViewContributor {

	/**
	 * A query matches compiled files when it has no key or the "file" key.
	 */
	@Override
	public boolean symbolMatchesQueryKey(ISymbolCollectorPrerequisite prerequisite, SymbolCollectorConfigurator configurator) {
		// Without both a prerequisite and a configurator nothing matches.
		if (prerequisite == null || configurator == null) {
			return false;
		}
		String queryKey = configurator.getQuery();
		// An empty query is handled like no query: both match files.
		return queryKey == null || queryKey.isEmpty() || SymbolQueryKey.FILE.isEqualTo(queryKey);
	}

	/**
	 * The compile order gives no symbols to the symbol collector, which skips a null list.
	 */
	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator configurator) {
		return null;
	}

	/**
	 * The compile order input is built for the view, never for a symbol query, so every file the
	 * GUI filters let through is taken.
	 */
	protected boolean isAccepted(IDVTElementWrapper wrapper, CompileOrderViewInputConfigurator configurator) {
		// Only a null wrapper or configurator is refused; the search segments and filters are not
		// looked at here.
		return wrapper != null && configurator != null;
	}
}
