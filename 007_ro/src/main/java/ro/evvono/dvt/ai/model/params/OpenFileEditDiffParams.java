/*
 * Carries a file path, its old and new text, a title and two boolean flags. All fields are public
 * and are filled by assignment or by Gson through the implicit no-argument constructor.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class OpenFileEditDiffParams {

	@SerializedName("oldContent")
	public String oldContent;

	@SerializedName("newContent")
	public String newContent;

	@SerializedName("filePath")
	public String filePath;

	@SerializedName("readOnly")
	public boolean readOnly;

	@SerializedName("diffTitle")
	public String diffTitle;

	@SerializedName("fromToolEditDiffButton")
	public boolean fromToolEditDiffButton;
}
