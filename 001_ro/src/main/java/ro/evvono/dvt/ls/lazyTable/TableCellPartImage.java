package ro.evvono.dvt.ls.lazyTable;

import com.google.gson.annotations.SerializedName;

/**
 * Image part of a table cell; "image" is the icon key the client reads.
 */
public class TableCellPartImage extends TableCellPart {

	@SerializedName("image")
	public final String image;

	public TableCellPartImage(String image) {
		// Fixes the kind to IMAGE, so a client reading this part expects the image field.
		super(TableCellPartKind.IMAGE);

		this.image = image;
	}
}
