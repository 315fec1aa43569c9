package ro.evvono.dvt.ls.lazyTree;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Element of a lazy tree or table sent to the client: the client names it by id; the tree path
 * stays on the server.
 */
public class Element {

	@SerializedName("id")
	public final Object id;

	/**
	 * transient keeps the path out of the JSON; an Element read back by Gson has a null path.
	 */
	public final transient TreePath path;

	public Element(Object id, TreePath path) {
		this.id = id;
		this.path = path;
	}
}
