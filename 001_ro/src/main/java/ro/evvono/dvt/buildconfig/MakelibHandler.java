package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;

/**
 * Splits the directives of an invocation into -makelib sections. A section starts at
 * "-makelib <dir>[:<lib>]" and ends at -endlib (or -end, -cpost, -snstage) or at the next
 * -makelib. Directives given outside any section ("outside tokens") are prepended to every section
 * by {@link #prepareMakelibs()}, so each library is compiled with the global options.
 */
public class MakelibHandler implements IBuildConfigParserConstants {

	private final BuildConfigParser parser;
	private final List<Makelib> makelibs = new ArrayList<Makelib>();
	private final List<DirTok> outsideTokens = new ArrayList<DirTok>();
	private Makelib currentMakelib;
	private DirTok uvmDirTok;

	/** Options that select the library, the UVM library or the top; not allowed inside a section. */
	private static final List<String> FORBIDDEN_INSIDE_OPTIONS = Arrays.asList("-work", "-uvm", "-uvmhome", "-uvmexthome", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"-ml_uvm", "-ovm", "-ovmhome", "DVT_COMPILATION_ROOT", "-top", "+nctop", "+xmtop"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private static final List<String> TOP_OPTIONS = Arrays.asList("-top", "+nctop", "+xmtop"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public MakelibHandler(BuildConfigParser parser) {
		this.parser = parser;
	}

	/**
	 * Offers a directive to the handler.
	 * 
	 * @param t
	 *            the directive
	 * @param compilationRoot
	 *            the compilation root in effect for the directive; a section started here keeps it
	 * @return true when the directive was taken into the current section or rejected with a problem,
	 *         false when the caller must process it as an ordinary directive
	 */
	public boolean process(DirTok t, String compilationRoot) {
		String text = t.text;
		if (isInsideMakelib()) {
			if (text.startsWith(getDirectivePrefix())) {
				// a new section closes the current one
				endMakelib(t);
				return process(t, compilationRoot);
			}
			if (endMarkers.contains(text)) {
				endMakelib(t);
				return false;
			}
			if (startsWithAny(text, FORBIDDEN_INSIDE_OPTIONS)) {
				parser.reportProblem(1, text + " cannot be used inside active " + getDirectivePrefix(), t.token); //$NON-NLS-1$
				return true;
			}
			if (text.startsWith("-F") || text.startsWith("-f")) //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			currentMakelib.dirToks.add(t);
			return true;
		}
		if (text.startsWith(getDirectivePrefix())) {
			currentMakelib = new Makelib(getLogicalLibName(t), t, compilationRoot);
		} else if ("-endlib".equals(text)) { //$NON-NLS-1$
			parser.reportProblem(1, text + " used outside active " + getDirectivePrefix(), t.token); //$NON-NLS-1$
		} else {
			if (!startsWithAny(text, TOP_OPTIONS))
				outsideTokens.add(t);
			if (text.equals("-uvm") || text.startsWith("-uvmhome") || text.startsWith("-ml_uvm") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					|| text.startsWith("-uvmexthome")) //$NON-NLS-1$
				uvmDirTok = t;
		}
		return false;
	}

	public boolean isInsideMakelib() {
		return currentMakelib != null;
	}

	boolean hasMakelibs() {
		return !makelibs.isEmpty();
	}

	/**
	 * Tells the handler that a directive outside any section was fully handled by the parser (for
	 * example a file added with +dvt_test+), so it must not be repeated in every section.
	 */
	public void notifyDirective(DirTok t) {
		if (!isInsideMakelib())
			outsideTokens.remove(t);
	}

	/**
	 * Puts the outside directives, in their original order, in front of every section's own
	 * directives. Meant to be called once, after parsing.
	 */
	public void prepareMakelibs() {
		if (currentMakelib != null) {
			// a section still open at the end of the invocation ends there
			endMakelib(currentMakelib.dirToks.isEmpty() ? currentMakelib.startTok
					: currentMakelib.dirToks.get(currentMakelib.dirToks.size() - 1));
		}
		for (Makelib makelib : makelibs)
			makelib.dirToks.addAll(0, outsideTokens);
	}

	/** Forgets the sections and outside directives of the invocation just processed. */
	public void finish() {
		makelibs.clear();
		outsideTokens.clear();
		currentMakelib = null;
		uvmDirTok = null;
	}

	List<Makelib> getMakelibs() {
		return makelibs;
	}

	/** The -uvm style directive given outside the sections, or null. */
	public DirTok getUvmDirTok() {
		return uvmDirTok;
	}

	/** The directives the UVM library invocation is built from: the outside directives. */
	public List<DirTok> getUvmDirToks() {
		return outsideTokens;
	}

	public List<DirTok> getOutsideTokens() {
		return outsideTokens;
	}

	public Makelib getCurrentMakelib() {
		return currentMakelib;
	}

	BuildConfigParser.InvocationKind getInvocationKind() {
		return BuildConfigParser.InvocationKind.MAKELIB;
	}

	protected String getDirectivePrefix() {
		return "-makelib"; //$NON-NLS-1$
	}

	protected String getArgument(DirTok t) {
		return t.text.substring(getDirectivePrefix().length()).trim();
	}

	private void endMakelib(DirTok endTok) {
		currentMakelib.endTok = endTok;
		makelibs.add(currentMakelib);
		currentMakelib = null;
	}

	/** True if the text is one of the options, or one of them followed by a non-identifier character. */
	private static boolean startsWithAny(String text, List<String> options) {
		for (String opt : options) {
			if (text.startsWith(opt)
					&& (text.length() == opt.length() || !Character.isJavaIdentifierPart(text.charAt(opt.length()))))
				return true;
		}
		return false;
	}

	/**
	 * "-makelib xsim/lib:mylib" gives "mylib", "-makelib a/b/mylib" gives "mylib" (the last path
	 * segment), an empty argument gives "work". A name that is not an identifier is reported as a
	 * warning but kept.
	 */
	private String getLogicalLibName(DirTok t) {
		String dirName = getArgument(t);
		if (dirName.isEmpty())
			return "work"; //$NON-NLS-1$
		String libName = dirName.contains(":") ? dirName.substring(dirName.lastIndexOf(':') + 1) //$NON-NLS-1$
				: Path.fromOSString(dirName).lastSegment();
		if (libName == null || !libName.matches("[a-zA-Z]\\w*")) //$NON-NLS-1$
			parser.reportProblem(2, "Bad logical library name: " + libName, t.token); //$NON-NLS-1$
		return libName;
	}

	/** One -makelib section. */
	static class Makelib {
		final DirTok startTok;
		DirTok endTok;
		final String libName;
		final List<DirTok> dirToks = new ArrayList<DirTok>();
		String compilationRoot;

		Makelib(String libName, DirTok startTok, String compilationRoot) {
			this.libName = libName;
			this.startTok = startTok;
			this.compilationRoot = compilationRoot;
		}

		/** Records the compilation root changed by a -f/DVT_COMPILATION_ROOT inside the section. */
		public void setCompilationRoot(String compilationRoot) {
			this.compilationRoot = compilationRoot;
		}

		public String getCompilationRoot() {
			return compilationRoot;
		}

		@Override
		public String toString() {
			return libName + " : " + dirToks.stream().limit(3).map(t -> t.text).collect(Collectors.joining(" ")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
