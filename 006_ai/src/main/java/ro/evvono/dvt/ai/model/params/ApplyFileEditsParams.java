/*
 * Carries the list of file edits under the JSON key edits, and the autocorrect refactoring factory
 * reads it directly.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.FileEdit;

public class ApplyFileEditsParams {

	@SerializedName("edits")
	public List<FileEdit> edits;

}
