package ro.evvono.dvt.ls.lazyTable;

import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ls.lazyTree.Element;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Row of a lazy table sent to the client, with its cells and flags.
 */
public class TableRow extends Element {

	@SerializedName("depth")
	public final int depth;

	@SerializedName("canExpand")
	public final boolean canExpand;

	@SerializedName("hasChildren")
	public final boolean hasChildren;

	@SerializedName("focused")
	public final boolean focused;

	@SerializedName("matched")
	public final boolean matched;

	@SerializedName("isMessage")
	public final boolean isMessage;

	@SerializedName("selected")
	public final boolean selected;

	@SerializedName("cells")
	public final List<TableCell> cells;

	@SerializedName("additionalProps")
	public final Map<String, Object> additionalProps;

	/**
	 * Short form without extra properties: additionalProps is left null.
	 */
	public TableRow(int id, int depth, boolean canExpand, boolean hasChildren, boolean focused, boolean matched,
			boolean isMessage, boolean selected, List<TableCell> cells, TreePath path) {
		this(id, depth, canExpand, hasChildren, focused, matched, isMessage, selected, cells, path, null);
	}

	public TableRow(int id, int depth, boolean canExpand, boolean hasChildren, boolean focused, boolean matched,
			boolean isMessage, boolean selected, List<TableCell> cells, TreePath path,
			Map<String, Object> additionalProps) {
		// id and path go to Element; only the id is serialized.
		super(id, path);
		this.depth = depth;
		this.canExpand = canExpand;
		this.hasChildren = hasChildren;
		this.focused = focused;
		this.matched = matched;
		this.isMessage = isMessage;
		this.selected = selected;
		// cells and additionalProps are kept as passed, not copied, so changes the caller makes
		// before serialization show up in what is sent.
		this.cells = cells;
		this.additionalProps = additionalProps;
	}
}
