/*
 * One finding of a check: its message, optional macro details, severity, line, check, own
 * annotations and compare info. File, source path, autocorrect edits and autocorrect error are not
 * taken by the constructor; same-package code sets them later. The annotation getters merge the
 * hit's annotations with its check's. equals dereferences sourcePath, so it must be set before two
 * hits are compared.
 */
package ro.evvono.vlogdt.linter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HitInfo {

	private String details;
	private String macroDetails;
	private String severity;
	private String sourcePath;
	private FileInfo file;
	private int line;
	private CheckInfo check;
	private Map<String, List<String>> annotations;
	private CompareInfo compareInfo;
	private List<EditInfo> autocorrectEdits;
	private ErrorInfo autocorrectError;

	public HitInfo(String details, String macroDetails, String severity, int line, CheckInfo check,
			Map<String, List<String>> annotations,	CompareInfo compareInfo) {
		this.details = details;
		this.macroDetails = macroDetails;
		this.severity = severity;
		this.line = line;
		this.check = check;
		this.annotations = annotations;
		this.compareInfo = compareInfo;
	}

	public String getDetails() {
		return details;
	}

	public String getMacroDetails() {
		return macroDetails;
	}

	public String getSeverity() {
		return severity;
	}

	public FileInfo getFile() {
		return file;
	}

	protected void setFile(FileInfo file) {
		this.file = file;
	}

	protected String getSourcePath() {
		return sourcePath;
	}

	protected void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public int getLine() {
		return line;
	}

	public CheckInfo getCheck() {
		return check;
	}

	/**
	 * Builds a fresh map on each call. The hit's entries go in first and the check's entries
	 * overwrite any with the same key: hit {owner:[a]} and check {owner:[b], tag:[c]} give
	 * owner:[b], tag:[c]. The map is new, but its lists are the stored ones.
	 */
	public Map<String, List<String>> getAnnotations() {
		Map<String, List<String>> mergedAnnotations = new LinkedHashMap<>();
		mergedAnnotations.putAll(annotations);
		mergedAnnotations.putAll(getCheck().getAnnotations());
		return mergedAnnotations;
	}
	
	public List<String> getAnnotations(String annotationName) {
		Map<String, List<String>> mergedAnnotations = new LinkedHashMap<>();
		mergedAnnotations.putAll(annotations);
		mergedAnnotations.putAll(getCheck().getAnnotations());
		// A missing name yields a new empty list.
		return mergedAnnotations.getOrDefault(annotationName, new ArrayList<String>());
	}
	
	public CompareInfo getCompareInfo() {
		return this.compareInfo;
	}
	
	/**
	 * Only a non-null, non-empty edit list counts; CustomReportModel uses this to split hits.
	 */
	public boolean isAutocorrected() {
		if (autocorrectEdits == null || autocorrectEdits.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public List<EditInfo> getAutocorrectEdits() {
		return autocorrectEdits;
	}

	protected void setAutocorrectEdits(List<EditInfo> autocorrectEdits) {
		this.autocorrectEdits = autocorrectEdits;
	}

	public boolean hasAutocorrectError() {
		if (autocorrectError == null) {
			return false;
		} else {
			return true;
		}
	}

	public ErrorInfo getAutocorrectError() {
		return autocorrectError;
	}

	protected void setAutocorrectError(ErrorInfo autocorrectError) {
		this.autocorrectError = autocorrectError;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof HitInfo) {
			HitInfo hitInfo = (HitInfo) obj;
			// The check is matched by name rather than identity, and macroDetails may be null on
			// either side.
			if (details.equals(hitInfo.getDetails()) 
					&& severity.equals(hitInfo.getSeverity()) 
					&& sourcePath.equals(hitInfo.getSourcePath()) 
					&& line == hitInfo.getLine() 
					&& check.getName().equals(hitInfo.getCheck().getName())
					&& Objects.equals(macroDetails, hitInfo.macroDetails)
					) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal hits hash alike.
		return Objects.hash(details, macroDetails, severity, sourcePath, line, check.getName());
	}
}
