/*
 * Label provider for the views that takes its default decorator from the workbench decorator
 * manager, reached through the MSDL plugin.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.jface.viewers.ILabelDecorator;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.msdldt.core.MSDLPlugin;

public class MSDLLabelProvider extends DVTBaseLabelProvider {

	protected ILabelDecorator getDefaultLabelDecorator() {
		return MSDLPlugin.getInstance().getWorkbench().getDecoratorManager().getLabelDecorator();
	}

}
