/*
 * Holds a file path and an optional dependency prefix, and joins the two into a single
 * colon-separated compile entry.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class SimCompileFileListParam {
	
	@SerializedName("filePath")
	private final String filePath;

	@SerializedName("includeCompDeps")
	private final String includeCompDeps;

	public SimCompileFileListParam(String filePath, String includeCompDeps) {
		this.filePath = filePath;
		this.includeCompDeps = includeCompDeps;
	}
	
	public String toCompileString() {
		// If either part is null, the path is returned unchanged, possibly null; otherwise "lib"
		// and "top.sv" become "lib:top.sv".
		if (includeCompDeps == null || filePath == null) {
			return filePath;
		}
		
		return String.join(":", includeCompDeps, filePath);
	}
}
