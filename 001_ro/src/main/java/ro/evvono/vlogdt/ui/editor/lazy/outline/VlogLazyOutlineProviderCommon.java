/*
 * Shared base for Verilog lazy outlines: it installs an OutlineTreeViewProvider for labels and
 * routes filter checks to VlogOutlineUtil.
 */
package ro.evvono.vlogdt.ui.editor.lazy.outline;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.vlogdt.model.reflection.views.OutlineTreeViewProvider;

public abstract class VlogLazyOutlineProviderCommon extends AbstractLazyOutlineProvider {

	protected VlogLazyOutlineProviderCommon(DVTEditor editor) {
		super(editor);
		// The label provider is assigned only after super(editor) returns, so the superclass
		// constructor cannot see it.
		labelProvider = new OutlineTreeViewProvider();
	}

	@Override
	public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement element) {
		return VlogOutlineUtil.INSTANCE.getFilterResult(element);
	}
}
