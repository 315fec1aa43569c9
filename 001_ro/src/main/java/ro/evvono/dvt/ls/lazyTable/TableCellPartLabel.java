/*
 * A table cell part of kind LABEL carrying display text and an optional full path, serialized by
 * Gson under the keys "label" and "fullPath".
 */
package ro.evvono.dvt.ls.lazyTable;

import com.google.gson.annotations.SerializedName;

public class TableCellPartLabel extends TableCellPart {

	@SerializedName("label")
	public final String labelText;
	@SerializedName("fullPath")
	public String fullPath;
	
	public TableCellPartLabel(String labelText) {
		super(TableCellPartKind.LABEL);
		
		this.labelText = labelText;
	}
	
	public TableCellPartLabel(String labelText, String fullPath) {
		super(TableCellPartKind.LABEL);
		
		this.labelText = labelText;
		this.fullPath = fullPath;
	}
	
}
