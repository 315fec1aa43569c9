/*
 * A result with an annotationOk flag, a list of file edits and a previewChanges flag; with no
 * constructor or setters, its fields stay false and null unless Gson fills them while parsing.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.FileEdit;

public class VACAIResult {
	@SerializedName("annotationOk")
	private boolean annotationOk;
	@SerializedName("fileEdits")
	private List<FileEdit> fileEdits;
	@SerializedName("previewChanges")
	private boolean previewChanges;

	public List<FileEdit> getFileEdits() {
		return fileEdits;
	}

	public boolean isPreviewChanges() {
		return previewChanges;
	}

	public boolean isAnnotationOk() {
		return annotationOk;
	}
}
