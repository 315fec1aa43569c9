package ro.evvono.dvt.ui.views.lazy.views.types;

import ro.evvono.dvt.symbolcollector.ISymbolCollectorContributor;
import ro.evvono.dvt.ui.views.IDVTViewWithMembersContributor;

/**
 * Contributes the types of one language to the types view, and their members to the members
 * view.
 */
public interface ITypesViewContributor extends ISymbolCollectorContributor, IDVTViewWithMembersContributor {

	/**
	 * @return the types of the configurator's project, as tree elements
	 */
	TypesViewInput getInput(TypesViewInputConfigurator configurator);
}
