package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IncludeConfigHandler implements IBuildConfigParserConstants {
	
	private BuildConfig current;
	private List<BuildConfig> configs = new ArrayList<IncludeConfigHandler.BuildConfig>(2);

	private boolean found;

	/**
	 * Whether -top must be skipped or not.
	 */
	private boolean skipTop;

	protected boolean isSkipTop() {
		return skipTop;
	}
	
	void addConfig(DirTok dirtok, String configsep, String sourceDir, String outputDir)
	{
		// Each added config becomes current and is appended, so the last added is current.
		current = new BuildConfig(dirtok, configsep);
		current.sourceDir = sourceDir;
		current.outputDir = outputDir;
		configs.add(current);
	}
	
	public List<BuildConfig> getConfigs()
	{
		return configs;
	}
	
	/**
	 * Makes the provided config the current one.
	 * @param newCurrent
	 */
	void setCurrent(BuildConfig newCurrent)
	{
		// TODO: should we also search the configs in memory and use them?
		current = newCurrent;
	}
	
	boolean hasConfigs()
	{
		return !configs.isEmpty();
	}

	boolean isTopOption(String line) {
		// Matches "-top", "+nctop" or "+xmtop" alone or followed by a non-identifier character,
		// e.g. "-top=a" matches but "-topx" does not.
		return matchesAnyOption(line, topOptions);
	}
	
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
	
	private static final List<String> topOptions = Arrays.asList(new String[] { "-top", "+nctop", "+xmtop" });

	
	static class BuildConfig {
		DirTok dirToken;
		private String sourceDir;
		private String outputDir;
		String path;
		
		private BuildConfigParser.InvocationState invocationState;
		public BuildConfigToken token;
		
		// TODO: support for work library mappings
		public BuildConfig(DirTok d, String path) {
			this.dirToken = d;
			this.path = path;
		}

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

	/**
	 * The skipTop flag is left untouched.
	 */
	public void reset() {
		configs.clear();
		current = null;
		found = false;
	}

	public BuildConfig getCurrent() {
		return this.current;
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
