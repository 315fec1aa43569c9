package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.TextDocumentPositionParams;

/**
 * Parameters for copy a generated bitfield table
 */
@SuppressWarnings("unused")
public class CopyBitFieldTableParams {

	/** The format in which the table should be rendered */
	@SerializedName("format")
	private String format;

	/** Used document position to refer the desired table */
	@SerializedName("position")
	private TextDocumentPositionParams position;

	/** The constructor method */
	public CopyBitFieldTableParams(String format, TextDocumentPositionParams position) {
		// Both values are stored as given; the position points inside the table the client asks to
		// copy.
		this.format = format;
		this.position = position;
	}

	/** Return the format
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/** Return the position
	 * @return the position
	 */
	public TextDocumentPositionParams getPosition() {
		return position;
	}

}
