package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.jface.viewers.ILabelDecorator;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.pssdt.core.PSSPlugin;

/**
 * Label provider that uses the label decorator provided by the PSS plugin's
 * workbench.
 */
public class PSSLabelProvider extends DVTBaseLabelProvider {

	protected ILabelDecorator getDefaultLabelDecorator() {
		return PSSPlugin.getDefault().getWorkbench().getDecoratorManager().getLabelDecorator();
	}

}
