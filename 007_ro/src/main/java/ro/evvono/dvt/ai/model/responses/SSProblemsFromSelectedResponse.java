package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.Problem;

/**
 * Problems found in the selection and the code they stand in.
 */
public class SSProblemsFromSelectedResponse {

	@SerializedName("problems")
	public List<Problem> problems;

	@SerializedName("codeSnippet")
	public CodeSnippet codeSnippet;

	/**
	 * The list and the snippet are kept as passed, not copied; null ones are omitted from the
	 * JSON.
	 */
	public SSProblemsFromSelectedResponse(List<Problem> problems, CodeSnippet codeSnippet) {
		this.problems = problems;
		this.codeSnippet = codeSnippet;
	}

}
