package ro.evvono.dvt.ai;

import java.nio.file.PathMatcher;
import java.nio.file.Paths;

/**
 * Pairs a path glob matcher with an on/off flag and a priority; this class only stores them and
 * never compares priorities itself.
 */
public class AIProtectRule {

	private boolean enabled;
	private PathMatcher matcher;
	private int priority;
	
	public AIProtectRule(boolean enabled, PathMatcher matcher, int priority) {
		this.enabled = enabled;
		this.matcher = matcher;
		this.priority=priority;
	}

	/**
	 * @return the enabled
	 */
	public boolean getEnabled() {
		return enabled;
	}
	
	/**
	 * @return true if the path matches with this rule
	 */
	public boolean matches(String path) {
		// The path is parsed with the default file system, so a malformed path string throws
		// InvalidPathException.
		return matcher.matches(Paths.get(path));
	}
	
	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}
}
