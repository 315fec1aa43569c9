package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The code snippets answering one snippet or symbol request.
 */
public class CodeSnippetList {

	/**
	 * Written as the JSON key "snippets"; the constructor stores the given list itself, not a
	 * copy.
	 */
	@SerializedName("snippets")
	private List<CodeSnippet> snippets;

	public CodeSnippetList(List<CodeSnippet> snippets) {
		this.snippets = snippets;
	}

	public List<CodeSnippet> getSnippets() {
		return snippets;
	}
}
