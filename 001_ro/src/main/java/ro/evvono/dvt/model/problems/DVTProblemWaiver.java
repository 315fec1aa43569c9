package ro.evvono.dvt.model.problems;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A compile waiver: problems matched by any of its matchers get the waiver's severity (a waiver
 * without a severity restores the original one).
 */
public class DVTProblemWaiver {

	/**
	 * Orders the waivers of one file by the line they are defined at.
	 */
	public static final Comparator<DVTProblemWaiver> COMPARATOR = new Comparator<DVTProblemWaiver>() {
		public int compare(DVTProblemWaiver w1, DVTProblemWaiver w2) {
			// Only the line counts, so waivers on the same line, or in different files, tie.
			return Integer.compare(w1.getLine(), w2.getLine());
		}
	};

	/**
	 * The name starts empty rather than null because toString calls isEmpty on it and then falls
	 * back to the description.
	 */
	private String fName = "";
	private String fDescription;
	private Severity fSeverity;
	private List<DVTProblemMatcher> fMatchers = new ArrayList<DVTProblemMatcher>();
	private File fFile;
	private int fLine;

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setDescription(String description) {
		fDescription = description;
	}

	public Severity getSeverity() {
		return fSeverity;
	}

	public void setSeverity(Severity severity) {
		fSeverity = severity;
	}

	public List<DVTProblemMatcher> getMatchers() {
		// This is the live list, so adding to it adds matchers to the waiver.
		return fMatchers;
	}

	/**
	 * Replaces the matchers by the given one.
	 */
	public void setMatcher(DVTProblemMatcher matcher) {
		// A new list is built, so a list taken earlier from getMatchers keeps the old matchers.
		fMatchers = new ArrayList<DVTProblemMatcher>();
		fMatchers.add(matcher);
	}

	public void addMatcher(DVTProblemMatcher matcher) {
		fMatchers.add(matcher);
	}

	public File getFile() {
		return fFile;
	}

	/**
	 * @return the path of the file the waiver is defined in, null for predefined waivers
	 */
	public String getDefinitionFile() {
		return fFile == null ? null : fFile.getAbsolutePath();
	}

	public void setFile(File file) {
		fFile = file;
	}

	public int getLine() {
		return fLine;
	}

	public int getLineNumber() {
		return fLine;
	}

	public void setLine(int line) {
		fLine = line;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(!fName.isEmpty() ? fName : fDescription);
		if (fFile != null)
			sb.append(" (").append(fFile.getAbsolutePath()).append(':').append(fLine).append(')');
		// A waiver without a severity restores the original one, hence ORIGINAL.
		sb.append(" -> ").append(fSeverity != null ? fSeverity : "ORIGINAL");
		return sb.toString();
	}
}
