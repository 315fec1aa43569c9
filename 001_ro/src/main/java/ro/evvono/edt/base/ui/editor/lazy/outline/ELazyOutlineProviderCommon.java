/*
 * Shared base for e outline providers that keeps the plugin configuration and derives both the
 * label provider and the GUI filter result from it. Swapping the configuration therefore changes
 * labels and filtering together.
 */
package ro.evvono.edt.base.ui.editor.lazy.outline;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.OutlineTreeViewProvider;

public abstract class ELazyOutlineProviderCommon extends AbstractLazyOutlineProvider {
	protected IEPluginConfig pluginConfig;

	protected ELazyOutlineProviderCommon(final DVTEditor editor, final IEPluginConfig pluginConfig) {
		super(editor);
		this.pluginConfig = pluginConfig;
		// The configuration is stored before the inherited label provider is built from it.
		labelProvider = new OutlineTreeViewProvider(this.pluginConfig);
	}

	/**
	 * Sets the e configuration, and the labels that come from it.
	 */
	public void setPluginConfig(final IEPluginConfig pluginConfig) {
		this.pluginConfig = pluginConfig;
		// The label provider is rebuilt so that labels follow the new configuration instead of the
		// previous one.
		labelProvider = new OutlineTreeViewProvider(this.pluginConfig);
	}

	@Override
	public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(final IRfDefElement element) {
		return EOutlineUtil.INSTANCE.getFilterResult(element, pluginConfig);
	}
}
