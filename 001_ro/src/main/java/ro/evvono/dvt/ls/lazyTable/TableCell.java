package ro.evvono.dvt.ls.lazyTable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A table cell: its parts, drawn in order.
 */
public class TableCell {

	@SerializedName("parts")
	public final List<TableCellPart> parts = new ArrayList<>();

	/**
	 * The order of calls sets the draw order; duplicates and null parts are kept.
	 */
	public void addPart(TableCellPart part) {
		parts.add(part);
	}
}
