/*
 * Carries a map from document URI to text edits, serialized under the JSON key "changes", as the
 * payload of the client's insertSnippetBody request.
 */
package ro.evvono.dvt.ls.contentAssist;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import org.eclipse.lsp4j.TextEdit;

public class SnippetInsertBodyParams {
	
	@SerializedName("changes")
	private Map<String, List<TextEdit>> changes;

	public SnippetInsertBodyParams(Map<String, List<TextEdit>> changes) {
		this.changes = changes;
	}
	
	public Map<String, List<TextEdit>> getChanges() {
		return changes;
	}
}
