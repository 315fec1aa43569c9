/*
 * A shared VHDL base for lazy outline providers. It installs an OutlineTreeViewProvider as the
 * label provider and hands the outline-membership, GUI-filter and possible-parent checks to the
 * VhdlOutlineUtil singleton.
 */
package ro.evvono.vhdldt.ui.editor.lazy.outline;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.vhdldt.model.reflection.views.OutlineTreeViewProvider;

public abstract class VhdlLazyOutlineProviderCommon extends AbstractLazyOutlineProvider {
	protected VhdlLazyOutlineProviderCommon(DVTEditor _editor) {
		super(_editor);
		// labelProvider is an inherited field assigned after super(...) returns, so the base
		// constructor runs before it is set.
		this.labelProvider = new OutlineTreeViewProvider();
	}

	
	@Override
	public boolean isOutlineElement(IRfDefElement _element) {
		return VhdlOutlineUtil.INSTANCE.isOutlineElement(_element);
	}

	@Override
	public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement _element) {
		return VhdlOutlineUtil.INSTANCE.getFilterResult(_element);
	}


	public boolean isPossibleOutlineParent(IRfDefElement _element) {
		return VhdlOutlineUtil.INSTANCE.isPossibleOutlineParent(_element);
	}

	
}
