package ro.evvono.dvt.model.problems;

import java.io.File;
import java.io.IOException;

import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Selects problems by severity, kind id, category id, file path and message. Each criterion left
 * unset matches any problem; path and message are wildcard patterns ('*' and '?') that must match
 * the whole text. Setters return the matcher so criteria can be chained.
 */
public class DVTProblemMatcher {

	private Severity fSeverity;
	private String fKindId;
	private String fCategoryId;
	private String fPathPattern;
	private StringMatcher fPathMatcher;
	private String fMessagePattern;
	private StringMatcher fMessageMatcher;

	/**
	 * @return a matcher that matches every problem until criteria are added
	 */
	public static DVTProblemMatcher create() {
		return new DVTProblemMatcher();
	}

	public static DVTProblemMatcher matchAll() {
		return create();
	}

	public static DVTProblemMatcher all() {
		return create();
	}

	public static DVTProblemMatcher getInstance() {
		return create();
	}

	public DVTProblemMatcher withSeverity(Severity severity) {
		fSeverity = severity;
		return this;
	}

	public DVTProblemMatcher severity(Severity severity) {
		return withSeverity(severity);
	}

	public DVTProblemMatcher bySeverity(Severity severity) {
		return withSeverity(severity);
	}

	public DVTProblemMatcher setSeverity(Severity severity) {
		return withSeverity(severity);
	}

	public DVTProblemMatcher withKind(String kindId) {
		fKindId = kindId;
		return this;
	}

	public DVTProblemMatcher matchKind(String kindId) {
		return withKind(kindId);
	}

	/**
	 * Problems of the category or of any category below it match.
	 */
	public DVTProblemMatcher withCategory(String categoryId) {
		fCategoryId = categoryId;
		return this;
	}

	public DVTProblemMatcher withPathPattern(String pathPattern) {
		fPathPattern = pathPattern;
		fPathMatcher = pathPattern == null ? null : new StringMatcher(pathPattern, false, false, true);
		return this;
	}

	public DVTProblemMatcher withMessagePattern(String messagePattern) {
		fMessagePattern = messagePattern;
		fMessageMatcher = messagePattern == null ? null : new StringMatcher(messagePattern, false, false);
		return this;
	}

	public Severity getSeverity() {
		return fSeverity;
	}

	public String getKindId() {
		return fKindId;
	}

	public String getCategoryId() {
		return fCategoryId;
	}

	public String getPathPattern() {
		return fPathPattern;
	}

	public String getMessagePattern() {
		return fMessagePattern;
	}

	public boolean matches(DVTProblem problem) {
		if (problem == null)
			return false;
		// This compares the current severity, which a waiver may already have changed.
		if (fSeverity != null && problem.getSeverity() != fSeverity)
			return false;
		// The kind criterion compares with the problem's id, exactly and case-sensitively.
		if (fKindId != null && !fKindId.equals(problem.getId()))
			return false;
		// A problem without a category fails any category criterion.
		if (fCategoryId != null && (problem.getCategory() == null || !problem.getCategory().isIn(fCategoryId)))
			return false;
		if (fMessageMatcher != null && !fMessageMatcher.match(problem.getMessage()))
			return false;
		// Path is tested last because its fallback may touch the file system, so cheaper criteria
		// reject first.
		if (fPathMatcher != null && !matchesPath(problem.getPath()))
			return false;
		return true;
	}

	/**
	 * The path matches as given or, failing that, in its canonical form (links and "..").
	 */
	private boolean matchesPath(String path) {
		// A problem without a path never matches a path pattern.
		if (path == null)
			return false;
		if (fPathMatcher.match(path))
			return true;
		// Canonical forms are cached in CompileWaiversManager. A path that failed to resolve is
		// cached as itself, so it is not retried while cached.
		String canonical = CompileWaiversManager.INSTANCE.getCanonicalPathCache(path);
		if (canonical == null) {
			try {
				canonical = new File(path).getCanonicalPath();
			} catch (IOException e) {
				canonical = path;
			}
			CompileWaiversManager.INSTANCE.putCanonicalPathCache(path, canonical);
		}
		// A canonical form equal to the path was already tested above.
		return !canonical.equals(path) && fPathMatcher.match(canonical);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("match");
		if (fSeverity != null)
			sb.append(" severity=").append(fSeverity);
		if (fCategoryId != null)
			sb.append(" category=").append(fCategoryId);
		if (fKindId != null)
			sb.append(" kind=").append(fKindId);
		if (fPathPattern != null)
			sb.append(" path=\"").append(fPathPattern).append('"');
		if (fMessagePattern != null)
			sb.append(" message=\"").append(fMessagePattern).append('"');
		return sb.toString();
	}
}
