package ro.evvono.dvt.ui.editor.pathmanager;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Interface necessary to plug various data providers to the DesignPathManager.
 */
public interface IDesignPathProvider extends IDesignPathProviderCommon{

	/**
	 * Determines if the field specified is relevant or not.
	 * @param field
	 */
	public boolean isFieldRelevant(IRfFieldElement field);

	/**
	 * Optional callback; by default, selecting a path does nothing.
	 */
	public default void onPathSelected(IProject project, ElementPath elementPath, String blockName) {}
	
	public static void clearTreePath(TreePath treePath) {
		// intentionally does nothing
	}
	public static void clearElementPath(ElementPath path1) {
		// intentionally does nothing
	}
}
