package ro.evvono.dvt.ls.lazyTable;

import com.google.gson.annotations.SerializedName;

/**
 * One part of a table cell; "kind" tells the client how to draw it.
 */
public abstract class TableCellPart {

	/**
	 * Serialized with every subclass so the client knows which fields to read.
	 */
	@SerializedName("kind")
	public final TableCellPartKind kind;

	protected TableCellPart(TableCellPartKind kind) {
		this.kind = kind;
	}
}
