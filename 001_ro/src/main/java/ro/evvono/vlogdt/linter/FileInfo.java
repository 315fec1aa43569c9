/*
 * Describes one source file in a lint report: its name, compiled line count, hits and pre-waiver
 * state. Same-package code can replace the hits, autocorrect edits and autocorrect errors through
 * the protected setters. The edit and error lists stay null until they are set. isPreWaivedFor
 * reports the pre-waiver state as the text true or false.
 */
package ro.evvono.vlogdt.linter;

import java.util.List;
import java.util.Set;

public class FileInfo {

	private static final String ALL_CHECKS_KEY = "ALL_CHECKS";
	private static final String ANY_CHECK_KEY = "ANY_CHECK";

	private String name;
	
	private Integer nofCompiledLines;

	private List<HitInfo> hits;

	private Set<String> preWaivedChecks;
	
	private Boolean preWaived;
	
	private List<EditInfo> autocorrectEdits;

	private List<ErrorInfo> autocorrectErrors;

	public FileInfo(String name, int nofCompiledLines, List<HitInfo> hits, Set<String> preWaivedChecks,
			boolean preWaived) {
		this.name = name;
		this.nofCompiledLines = nofCompiledLines;
		this.hits = hits;
		this.preWaivedChecks = preWaivedChecks;
		this.preWaived = preWaived;
	}

	public String getName() {
		return name;
	}

	public Integer getNofCompiledLines() {
		return nofCompiledLines;
	}

	public List<HitInfo> getHits() {
		return hits;
	}

	/**
	 * ALL_CHECKS returns the whole-file flag, ANY_CHECK tells whether any check is pre-waived, and
	 * any other name tests membership. With preWaivedChecks {A}, both ANY_CHECK and A give true
	 * and B gives false; a null check throws.
	 */
	public String isPreWaivedFor(String check) {
		if (check.equals(ALL_CHECKS_KEY)) {
			return this.preWaived.toString();
		} else if (check.equals(ANY_CHECK_KEY)) {
			return Boolean.toString(!this.preWaivedChecks.isEmpty());
		}
		return Boolean.toString(preWaivedChecks.contains(check));
	}

	public List<EditInfo> getAutocorrectEdits() {
		return autocorrectEdits;
	}

	public List<ErrorInfo> getAutocorrectErrors() {
		return autocorrectErrors;
	}

	protected void setHits(List<HitInfo> hits) {
		this.hits = hits;
	}

	protected void setAutocorrectEdits(List<EditInfo> autocorrectEdits) {
		this.autocorrectEdits = autocorrectEdits;
	}

	protected void setAutocorrectErrors(List<ErrorInfo> autocorrectErrors) {
		this.autocorrectErrors = autocorrectErrors;
	}
	
	/**
	 * Returns the file name, so string concatenation shows just the name.
	 */
	@Override
	public String toString() {
		return this.getName();
	}

}
