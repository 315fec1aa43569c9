package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;

/**
 * Regular expressions that find, in a comment of a PVerilog file, the path of the Verilog file
 * generated from it: the first capturing group of the first matching pattern (or the whole match
 * for a pattern without groups).
 */
public class Svp2SvCommentMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so getProject returns null after deserialization.
	 */
	private transient IProject fProject;
	private final List<Pattern> fPatterns = new ArrayList<Pattern>();
	private boolean fDebug;

	public Svp2SvCommentMap(IProject project) {
		fProject = project;
	}

	public IProject getProject() {
		return fProject;
	}

	/**
	 * @return null if the regular expression was added, else why it is not valid
	 */
	public String putWithErrorReporting(String regex) {
		try {
			// An invalid expression is not added, and the caller gets a message instead of an
			// exception.
			fPatterns.add(Pattern.compile(regex));
			return null;
		} catch (PatternSyntaxException e) {
			return "Invalid regular expression '" + regex + "': " + e.getDescription();
		}
	}

	public boolean hasPatterns() {
		return !fPatterns.isEmpty();
	}

	public List<Pattern> getPatterns() {
		return Collections.unmodifiableList(fPatterns);
	}

	/**
	 * @return the file path the comment names, or null if no pattern matches it
	 */
	public String match(String comment) {
		if (comment == null)
			return null;
		// Patterns are tried in the order they were added. The first whose find succeeds anywhere
		// in the comment wins.
		for (Pattern pattern : fPatterns) {
			Matcher m = pattern.matcher(comment);
			// With the pattern generated from (\S+), the comment "// generated from a.sv" gives
			// "a.sv". group(1) is null if that group took no part in the match.
			if (m.find())
				return m.groupCount() > 0 ? m.group(1) : m.group();
		}
		return null;
	}

	public void setDebug() {
		fDebug = true;
	}

	public boolean isDebug() {
		return fDebug;
	}

	/**
	 * @return what the patterns find in the text, for checking them
	 */
	public String test(String text) {
		// Checked first, so an empty map is reported apart from a text that no pattern matches.
		if (!hasPatterns())
			return "No comment map pattern is defined";
		String found = match(text);
		return found == null ? "No comment map pattern matches '" + text + "'" : "Comment map found '" + found + "' in '" + text + "'";
	}

	@Override
	public String toString() {
		// Otherwise each pattern's source goes on its own line, in the order the patterns were
		// added.
		if (fPatterns.isEmpty())
			return "No mapping";
		StringBuilder sb = new StringBuilder();
		for (Pattern p : fPatterns) {
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(p.pattern());
		}
		return sb.toString();
	}
}
