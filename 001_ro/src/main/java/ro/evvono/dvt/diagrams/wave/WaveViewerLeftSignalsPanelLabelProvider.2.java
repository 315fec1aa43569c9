package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo;

public class WaveViewerLeftSignalsPanelLabelProvider extends ColumnLabelProvider {

	public WaveViewerLeftSignalsPanelLabelProvider() {
		super();
	}

	@Override
	public Image getImage(Object element) {
		// Tree rows may arrive wrapped in a TreePath, so the scope is unwrapped first.
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		if(!(element instanceof DVTVCDHierarchicalScope)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		DVTVCDHierarchicalScope wScope = (DVTVCDHierarchicalScope) element;
		DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType type = wScope.getType();

		// Scope types without a case here fall through to the blank image.
		switch(type) {
			case MODULE :
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_INSTANCE);
			case TASK :
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
			case FUNCTION :
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
			case BEGIN :
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITION);
			case FORK :
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FORK_JOIN);
			case INTERFACE :
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE);
			case CLOCKING :
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLOCKING);
			default :
		}

		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	@Override
	public String getText(Object element) {
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		if(!(element instanceof DVTVCDHierarchicalScope)) {
			return "";
		}

		return ((DVTVCDHierarchicalScope) element).getName();
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		if(!(element instanceof DVTVCDHierarchicalScope)) {
			return "";
		}
		
		ro.evvono.dvt.model.reflection.ElementPath ePath = ((DVTVCDHierarchicalScope) element).getPath();
		// Assumes every scope has a path. A null path throws NullPointerException here.
		return ePath.toString("/");
	}
}
