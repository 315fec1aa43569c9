/*
 * Label provider for the left hierarchy panel. Each method accepts either a TreePath or a bare
 * element and unwraps a path to its last segment. It then handles only hierarchical scopes: the
 * icon depends on the scope type, the text is the scope name and the tooltip is the scope path
 * joined with "/". Any other element gets the empty icon or an empty string.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo;

public class WaveViewerLeftSignalsPanelLabelProvider
	extends ColumnLabelProvider
{

	@Override
	public Image getImage(Object element)
	{
		// Tree rows may come as full paths; only the last segment is labelled.
		if (element instanceof TreePath)
		{
			element = ((TreePath) element).getLastSegment();
		}
		if (!(element instanceof DVTVCDHierarchicalScope))
		{
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		// Each listed scope type maps to one outline icon.
		DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType scopeType = ((DVTVCDHierarchicalScope) element)
			.getScopeType();
		switch (scopeType)
		{
		case MODULE:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_INSTANCE);
		case TASK:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
		case FUNCTION:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
		// Begin blocks share the condition icon.
		case BEGIN:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITION);
		case FORK:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FORK_JOIN);
		case INTERFACE:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE);
		case CLOCKING:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLOCKING);
		// Scope types without their own icon get the empty image.
		default:
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
	}

	@Override
	public String getText(Object element)
	{
		if (element instanceof TreePath)
		{
			element = ((TreePath) element).getLastSegment();
		}
		if (!(element instanceof DVTVCDHierarchicalScope))
		{
			return "";
		}
		DVTVCDHierarchicalScope var = (DVTVCDHierarchicalScope) element;
		return var.getName();
	}

	@Override
	public String getToolTipText(Object element)
	{
		if (element instanceof TreePath)
		{
			element = ((TreePath) element).getLastSegment();
		}
		if (!(element instanceof DVTVCDHierarchicalScope))
		{
			return "";
		}
		DVTVCDHierarchicalScope var = (DVTVCDHierarchicalScope) element;
		// The tooltip shows the full path from the root, for example "top/u0/blk", while the row
		// text shows only the last name.
		return var.getPath().toString("/");
	}



	public WaveViewerLeftSignalsPanelLabelProvider() {
		super();
	}
}
