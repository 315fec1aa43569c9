/*
 * Lets a language contribute macro data to the macros view as a symbol-collector contributor.
 * Implementers build a MacrosWrapper for a project and tree accessor, while symbol matching by
 * default accepts every symbol whatever the configuration.
 */
package ro.evvono.dvt.ui.views.lazy.views.macros;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorContributor;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;

public interface IMacrosViewContributor extends ISymbolCollectorContributor {

	MacrosWrapper getLanguageMacrosWrapper(IProject project, IRfFilterableTreeAccessor accessor,
			IProgressMonitor monitor);

	@Override
	default boolean symbolMatchesQueryKey(ISymbolCollectorPrerequisite symbol, SymbolCollectorConfigurator configuration){
		return true;
	}

}
