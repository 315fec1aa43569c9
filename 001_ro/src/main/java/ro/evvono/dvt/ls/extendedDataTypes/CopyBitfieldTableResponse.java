package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The table from a format and the bitfield name
 */
@SuppressWarnings("unused")
public class CopyBitfieldTableResponse {
	
	/** The table */
	@SerializedName("table")
	private String table;
	
	/** The bitfield name */
	@SerializedName("bitfieldName")
	private String bitfieldName;

	/** The constructor method */
	public CopyBitfieldTableResponse(String table, String bitfieldName) {
		// The constructor is the only way to fill these fields, which have no getters.
		this.table = table;
		this.bitfieldName = bitfieldName;
	}
}
