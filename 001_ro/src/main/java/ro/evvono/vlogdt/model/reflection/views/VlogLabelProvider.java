/*
 * Provides the default label decorator, taken from the plugin workbench's decorator manager, for
 * label providers built on this base.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.jface.viewers.ILabelDecorator;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.vlogdt.core.VlogPlugin;

public class VlogLabelProvider extends DVTBaseLabelProvider {
    protected ILabelDecorator getDefaultLabelDecorator() {
        return VlogPlugin.getInstance().getWorkbench().getDecoratorManager().getLabelDecorator();
    }
}
