package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ProblemsFromSelectedType;

/**
 * Problems in the selected code, container or file: errors and/or warnings, at most
 * maxNumberOfProblems, with the code they stand in when includeProblematicCode is set.
 */
public class SSProblemsFromSelectedParams {

	@SerializedName("selectionType")
	public ProblemsFromSelectedType selectionType;

	/**
	 * With both include flags false, neither errors nor warnings are asked for.
	 */
	@SerializedName("includeErrors")
	public boolean includeErrors;

	@SerializedName("includeWarnings")
	public boolean includeWarnings;

	@SerializedName("maxNumberOfProblems")
	public int maxNumberOfProblems;

	@SerializedName("includeProblematicCode")
	public boolean includeProblematicCode;

	public SSProblemsFromSelectedParams(ProblemsFromSelectedType selectionType, boolean includeErrors, boolean includeWarnings, int maxNumberOfProblems, boolean includeProblematicCode) {
		this.selectionType = selectionType;
		this.includeErrors = includeErrors;
		this.includeWarnings = includeWarnings;
		this.maxNumberOfProblems = maxNumberOfProblems;
		this.includeProblematicCode = includeProblematicCode;
	}

}
