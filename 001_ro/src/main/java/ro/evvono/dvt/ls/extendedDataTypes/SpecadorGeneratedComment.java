/*
 * Holds a single public string exchanged under the JSON key content.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class SpecadorGeneratedComment {

	@SerializedName("content")
	public String content;

}
