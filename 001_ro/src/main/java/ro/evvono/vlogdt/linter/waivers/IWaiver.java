/*
 * Declares the accessors a waiver implements (identity, rule names, paths, files, syntax and state
 * settings, notes, source location) and the fixed string values those settings accept. The two
 * static helpers check a setting's text against these value arrays, so a loader can reject a bad
 * attribute before handing it to a setter.
 */
package ro.evvono.vlogdt.linter.waivers;

import java.util.List;

/**
 * Interface for waivers. All waivers have a name, a description, a type.
 */
public interface IWaiver {
	// Path syntax definition
	public static final String PERL = "perl";
	public static final String SIMPLE = "simple";
	/**
	 * isValidSyntax accepts exactly the values listed here, ignoring case.
	 */
	public static final String[] SYNTAXES = { PERL, SIMPLE };
	// Matched hits
	public static final String MATCHED = "matched";
	public static final String NOT_MATCHED = "not-matched";
	/**
	 * isValidMatchState checks against this array; PathEntry inverts its test for any mode other
	 * than matched, such as not-matched.
	 */
	public static final String[] MATCH_STATES = { MATCHED, NOT_MATCHED };
	// Waiver tags 
	public static final String WAIVER_TAG = "WAIVER";
	public static final String PRE_WAIVER_TAG = "PRE-WAIVER";
	public static final String[] WAIVER_TAGS = { WAIVER_TAG, PRE_WAIVER_TAG };
	// Line mode
	public static final String MULTI_LINE = "MULTI LINE";
	public static final String SINGLE_LINE = "SINGLE LINE";
	public static final String[] LINE_MODES= { MULTI_LINE, SINGLE_LINE};

	/* Getter and setter */
    String getName();
    void setName(String name);
    void setDescription(String text);
    String getDescription();
    String getId();     
    void setId(String id);
	WaiverType getType();
	WaiverType setType(WaiverType type);
	List<String> getRuleNames();
	void addRuleName(String ruleName);
	void clearPaths();
	void addPath(String path);
	List<String> getPaths();
	void clearFiles();
	void addFile(String path);
	List<String> getFiles();
	void setLanguage(String lang);
	String getLanguage();
	void setPathSyntax(String pathSyntax);
	String getPathSyntax();
	void setMessageState(String mode);
	String getMessageState();
	void setPathState(String mode);
	String getPathState();
	void setLineMode(String mode);
	String getLineMode();
	void setLimit(int value);
	int getLimit();
	List<String> getNotes();
	void addNote(String note);
	String getFilePath();
	void setFilePath(String filePath);
	void setLineNoInXMLFile(int lineNoInXMLFile);
	List<String> getInexistentRuleNames();
	void addInexistentRuleName(String ruleName);
	

    // Utils
    static boolean isValidSyntax(String s) {
	    // A null or empty value counts as valid, since it means the setting is absent and an
	    // implementation such as PostWaiver falls back to perl or matched.
	    if ((s == null) || (s.isEmpty())) { // Null if does not exist
	    	return true;
	    }
    	for(String c: SYNTAXES) {
    		// The comparison ignores case, so "Perl" and "SIMPLE" pass while "regex" reaches the
    		// final return false.
    		if (c.equalsIgnoreCase(s)) { return true; }
    	}
    	return false;
    }
    static boolean isValidMatchState(String s) {
	    if ((s == null) || (s.isEmpty())) { // Null if does not exist
	    	return true;
	    }
    	for(String c: MATCH_STATES) {
    		if (c.equalsIgnoreCase(s)) { return true; }
    	}
    	return false;
    }
}
