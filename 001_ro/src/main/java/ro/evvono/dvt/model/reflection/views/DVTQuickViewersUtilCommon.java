/*
 * Pairs a tree path with a configuration name in one holder, and builds such a holder for a named
 * element by looking up that element's tree path in the given project.
 */
package ro.evvono.dvt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

public class DVTQuickViewersUtilCommon {
	
	/**
	 * Arguments that can be attached to selected hierarchy elements.
	 * 
	 */
	public static class DHTopArguments {
		public TreePath top;
		public String configName;
		
		public DHTopArguments(TreePath top, String configName) {
			this.top = top;
			this.configName = configName;
		}
	}
	
	
	public static DHTopArguments computeTopArguments(IProject project, IRfNamedElement el) {
		// The configuration name is always left null here; only the tree path is filled in, taken
		// from TreePathUtils.
		return new DHTopArguments(TreePathUtils.findTreePathForElement(project, el), null);
	}
	

}
