/*
 * Label provider for VHDL views, overriding only where the default label decorator comes from.
 */
package ro.evvono.vhdldt.model.reflection.views;

import org.eclipse.jface.viewers.ILabelDecorator;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.vhdldt.core.VhdlPlugin;

public class VhdlLabelProvider extends DVTBaseLabelProvider {

	protected ILabelDecorator getDefaultLabelDecorator() {
		// Fetched from the workbench's decorator manager on every call, not cached.
		return VhdlPlugin.getInstance().getWorkbench().getDecoratorManager().getLabelDecorator();
	}

}
