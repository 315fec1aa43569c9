package ro.evvono.edt.base.ui.editor.lazy.outline;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.core.IEPluginConfig;

/**
 * Outline provider that shows every outline element as expandable, collapsed at first, unsorted
 * and without a file root node.
 */
public class ELazyOutlineProvider extends ELazyOutlineProviderCommon {
	@Override
	public boolean isLeafElement(IRfDefElement element) {
		return false;
	}

	@Override
	public boolean isInitiallyExpanded(IRfDefElement element) {
		return false;
	}

	@Override
	public int getSortCategory(IRfDefElement element) {
		return 0;
	}
	
	public ELazyOutlineProvider(DVTEditor editor, IEPluginConfig pluginConfig) {
		super(editor, pluginConfig);
	}

    @Override
	public boolean supportsSorting() {
		return false;
	}

	@Override
	public IRfFileDef getFileDef() {
		return null;
	}

	@Override
	public boolean isOutlineElement(IRfDefElement element) {
		// Delegates so that this provider and the filter logic agree on which elements appear.
		return EOutlineUtil.INSTANCE.isOutlineElement(element);
	}

	@Override
	public boolean showsFileRoot() {
		return false;
	}
}
