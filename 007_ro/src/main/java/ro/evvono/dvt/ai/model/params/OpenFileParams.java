/*
 * Describes a file to open by path, start and end line, selected identifier, project path, content
 * and title prefix. If the line numbers are not set, they default to 0.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class OpenFileParams {

	@SerializedName("filePath")
	public String filePath;

	@SerializedName("startLine")
	public int startLine;
	
	@SerializedName("endLine")
	public int endLine;
	
	@SerializedName("selectedIdentifier")
	public String selectedIdentifier;
	
	@SerializedName("projectPath")
	public String projectPath;
	
	@SerializedName("content")
	public String content;
	
	@SerializedName("titlePrefix")
	public String titlePrefix;
}
