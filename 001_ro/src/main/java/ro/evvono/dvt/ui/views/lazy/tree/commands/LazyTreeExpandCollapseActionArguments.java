/*
 * Arguments for an expand or collapse action: the target TreePath, plus the Objection kept by the
 * base class.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class LazyTreeExpandCollapseActionArguments extends LazyTreeActionArguments{

	private TreePath treePath;


	public LazyTreeExpandCollapseActionArguments(TreePath treePath, Objection objection) {
		// The base constructor stores the Objection, so getObjection works here too.
		super(objection);
		this.treePath = treePath;
	}
	
	public TreePath getTreePath() {
		return treePath;
	}
}
