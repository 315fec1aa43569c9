package ro.evvono.vhdldt.ui.editor.lazy.outline;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Provides no file definition, hides nothing, uses depth 0 and turns sorting and linking off.
 */
public class VhdlLazyOutlineProvider extends VhdlLazyOutlineProviderCommon {


	public VhdlLazyOutlineProvider(DVTEditor _editor) {
		super(_editor);
	}

	@Override
	public IRfFileDef getFileDef() {
		return null;
	}

	@Override
	public boolean isElementHidden(IRfDefElement _element) {
		return false;
	}

	@Override
	public int getElementDepth(IRfDefElement _element) {
		return 0;
	}

	@Override
	public boolean isSortingEnabled() {
		return false;
	}

	@Override
	public boolean isLinkingEnabled() {
		return false;
	}
}
