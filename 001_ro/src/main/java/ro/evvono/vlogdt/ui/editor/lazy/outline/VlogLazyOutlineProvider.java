package ro.evvono.vlogdt.ui.editor.lazy.outline;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Outline provider for Verilog editors that keeps a flat, unsorted, uncategorized outline;
 * candidates are chosen by VlogOutlineUtil, and no element is filtered or collapsed by default.
 */
public class VlogLazyOutlineProvider extends VlogLazyOutlineProviderCommon {

	public VlogLazyOutlineProvider(DVTEditor editor) {
		super(editor);
	}

	@Override
	public IRfFileDef getFileDef() {
		// No file definition is supplied by this provider, so callers must handle a null result.
		return null;
	}

	@Override
	public boolean isOutlineElement(IRfDefElement element) {
		return VlogOutlineUtil.INSTANCE.isOutlineElement(element);
	}


	public boolean isCollapsedByDefault(IRfDefElement element) {
		return false;
	}

	public boolean isElementFiltered(IRfDefElement element) {
		return false;
	}

	public int getElementLevel(IRfDefElement def) {
		// Every element sits at level zero, which keeps the outline flat.
		return 0;
	}

	public boolean isCategorized() {
		return false;
	}

	public boolean isSorted() {
		return false;
	}

}
