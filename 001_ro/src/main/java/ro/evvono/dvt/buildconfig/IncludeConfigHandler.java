/*
 * Tracks the build config files met while parsing. Each one added becomes the current entry, and
 * the lib path, lib name, source dir and output dir getters read from that entry, returning null
 * when there is none. Beside the list it keeps independent flags (active, top level, found, skip
 * top) that callers set and read. reset empties the list and clears the current entry and the
 * active flag, but leaves topLevel, found and skipTop as they were. isTopOption recognizes -top,
 * +nctop and +xmtop as whole option words.
 */
package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IncludeConfigHandler implements IBuildConfigParserConstants{

	private List<BuildConfig> configs = new ArrayList<BuildConfig>(2);
	private BuildConfig current;
	private boolean active;
	private boolean topLevel;

	private static final List<String> topOptions = Arrays.asList(
			"-top", "+nctop", "+xmtop");

	
	protected boolean isTopLevel() {
		return topLevel;
	}

	/**
	 * Appends the new entry and makes it current, so later reads of the current lib name or path
	 * see these values until setCurrent or another addConfig changes it.
	 */
	void addConfig(DirTok tk, String buildConfigFile, String libName, String libPath){
		BuildConfig config = new BuildConfig(tk, buildConfigFile);
		config.libName = libName;
		config.libPath = libPath;
		configs.add(config);
		this.current = config;
	}

	/**
	 * @return the configs
	 */
	public List<BuildConfig> getConfigs() {
		return configs;
	}

	void setCurrent(BuildConfig current){
		this.current = current;
	}

	boolean hasConfigs(){
		return !configs.isEmpty();
	}

	boolean isTopOption(String token){
		return startsWithAny(token, topOptions);
	}

	/**
	 * An option matches only as a whole word. With "-top", both "-top" and "-top foo" match, but
	 * "-topx" and "-top_a" do not, because letters, digits and underscore are Java identifier
	 * parts.
	 */
	private boolean startsWithAny(String token, List<String> list) {
		for(String opt: list){
			if(token.startsWith(opt) &&
					(token.length() == opt.length()
							|| !Character.isJavaIdentifierPart(
									token.charAt(opt.length())))
							)
				return true;
		}
		return false;
	}

	public void reset() {
		configs.clear();
		current = null;
		active = false;
	}

	/**
	 * @return the current
	 */
	public BuildConfig getCurrent() {
		return current;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}


	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}


	public String getCurrentLibPath() {
		return current == null ? null : current.libPath;
	}

	public String getCurrentLibName() {
		return current == null ? null : current.libName;
	}


	/**
	 * @param topLevel the topLevel to set
	 */
	public void setTopLevel(boolean topLevel) {
		this.topLevel = topLevel;
	}


	/**
	 * One build config entry, named by its file and tied to the directive token that brought it
	 * in. state and invocationState are separate fields with separate accessors, so setting one
	 * leaves the other unchanged.
	 */
	static class BuildConfig {
		DirTok tok;
		private String libName;
		private String libPath;
		String name;
		private BuildConfigParser.InvocationState state;
		public BuildConfigToken token;

		public BuildConfig(DirTok tk, String buildConfigFile) {
			tok = tk;
			name = buildConfigFile;
		}

		public String getLibName() {
			return libName;
		}

		public void setLibName(String libName) {
			this.libName = libName;
		}

		public String getLibPath() {
			return libPath;
		}

		public void setLibPath(String libPath) {
			this.libPath = libPath;
		}
		
		public void setState(BuildConfigParser.InvocationState state){
			this.state = state;
		}
		
		public BuildConfigParser.InvocationState getState(){
			return state;
		}

		DirTok dirToken;
		private String sourceDir;
		private String outputDir;
		String path;
		
		private BuildConfigParser.InvocationState invocationState;

		public String getSourceDir() {
			return sourceDir;
		}

		public void setSourceDir(String sourceDir) {
			this.sourceDir = sourceDir;
		}

		public String getOutputDir() {
			return outputDir;
		}

		public void setOutputDir(String outputDir) {
			this.outputDir = outputDir;
		}

		public void setInvocationState(BuildConfigParser.InvocationState invocationState) {
			this.invocationState = invocationState;
		}

		public BuildConfigParser.InvocationState getInvocationState() {
			return invocationState;
		}
	}


	private boolean found;

	/**
	 * Whether -top must be skipped or not.
	 */
	private boolean skipTop;

	protected boolean isSkipTop() {
		return skipTop;
	}
	
	/**
	 * Applies the same whole-word test as startsWithAny: a prefix counts only when the text ends
	 * there or the next character cannot be part of a Java identifier.
	 */
	private boolean matchesAnyOption(String line, List<String> options) {
		for (String topOption : options) {
			if (line.startsWith(topOption)) {

				if (line.length() == topOption.length()) {
					// The test string consists only of the top-level option.
					return true;
				}

				if (!Character.isJavaIdentifierPart(line.charAt(topOption.length()))) {
					// The option is followed by a non-identifier character.
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isFound() {
		return found;
	}

	public void setFound(boolean found) {
		this.found = found;
	}
	
	public String getCurrentOutputDir () {
		return (current == null) ? null : current.outputDir;  
	}

	public String getCurrentSourceDir() {
		return (current == null) ? null : current.sourceDir;
	}

	public void setSkipTop(boolean skipTop) {
		this.skipTop = skipTop;
	}

}
