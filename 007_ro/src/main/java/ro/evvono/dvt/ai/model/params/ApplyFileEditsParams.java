/*
 * Carries a list of file edits, a preview flag and a project path, all set by the constructor and
 * serialized under the annotated keys.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.FileEdit;

public class ApplyFileEditsParams {

	@SerializedName("edits")
	public List<FileEdit> edits;

	@SerializedName("showPreview")
	public boolean showPreview;

	@SerializedName("projectPath")
	public String projectPath;

	public ApplyFileEditsParams(List<FileEdit> edits, boolean showPreview, String projectPath) {
		this.edits = edits;
		this.showPreview = showPreview;
		this.projectPath = projectPath;
	}
}
