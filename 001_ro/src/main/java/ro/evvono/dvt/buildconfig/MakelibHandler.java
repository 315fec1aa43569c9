package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;

/**
 * Splits build config tokens into -makelib sections; tokens seen outside any section are kept as
 * pending and later prepended to every section.
 */
public class MakelibHandler implements IBuildConfigParserConstants {

	private List<Makelib> makelibs = new ArrayList<MakelibHandler.Makelib>();
	private Makelib current;
	private List<DirTok> pendingTokens = new ArrayList<DirTok>();
	private BuildConfigParser parser;
	private DirTok uvmToken;
	
	public MakelibHandler(final BuildConfigParser parser) {
		super();
		this.parser = parser;
	}

	private static final List<String> workOptions = Arrays.asList(new String[] { "-work",
		"-uvm", "-uvmhome", "-uvmexthome", "-ml_uvm", "-ovm", "-ovmhome",
		"DVT_COMPILATION_ROOT", "-top", "+nctop", "+xmtop"});
	private static final List<String> topOptions = Arrays.asList(
			"-top", "+nctop", "+xmtop");
	
	
	private void startMakelib(final String label, final DirTok tk, final String fileName) {
		current = new Makelib(label, tk, fileName);
	}
	
	/**
	 * finishes the current makelib, saves it and empties the current field 
	 * @param endTok
	 */
	private void finishMakelib(final DirTok endTok) {
		current.endTok = endTok;
		makelibs.add(current);
		current = null;
	}
	
	boolean hasMakelibs() {
		return (! makelibs.isEmpty());
	}
	
	boolean handleToken(final DirTok tk, final String fileName) {
		
		if (isInMakelib()) {
			// A new -makelib inside an open one closes the current section and then re-handles the
			// token, which opens the next section.
			if (tk.a.startsWith(getKeyword())) {
				finishMakelib(tk);
				return handleToken(tk, fileName);
			}
			if (endMarkers.contains(tk.a)) {
				finishMakelib(tk);
				return false;
			}
			// Library, UVM, OVM and top options apply to the whole invocation, so they are
			// rejected inside a section and the token is consumed.
			if(startsWithAny(tk.a,workOptions)){
				parser.reportProblem(1, tk.a + " cannot be used inside active "+getKeyword(),tk.b);
				return true;
			}
			
			// Returning false leaves -f and -F argument files to the caller rather than storing
			// them in the section.
			if(tk.a.startsWith("-F") || tk.a.startsWith("-f"))
				return false;
	
			current.tokens.add(tk);
			return true;
		} else {
			if (tk.a.startsWith(getKeyword())) {
				String name = getLibName(tk);
				startMakelib(name, tk, fileName);
			} else if ("-endlib".equals(tk.a)) {
				parser.reportProblem(1, tk.a + " used outside active "+getKeyword(),tk.b);
			} else {
				// Top options are not kept as pending, so they are never copied into sections by
				// prependPending.
				if (!startsWithAny(tk.a, topOptions))
					pendingTokens.add(tk);
				if (tk.a.equals("-uvm") || tk.a.startsWith("-uvmhome")
						|| tk.a.startsWith("-ml_uvm")
						|| tk.a.startsWith("-uvmexthome")) {
					uvmToken = tk;
				}

			}
			return false;
		}
	}
	
	protected String getKeyword() {
		return "-makelib";
	}

	private boolean startsWithAny(final String token, final List<String> list) {
		for(String opt: list){
			if(token.startsWith(opt) &&
				(token.length() == opt.length() ||
						!Character.isJavaIdentifierPart(token.charAt(opt.length())))
				)
				return true;
		}
		return false;
	}


	private String getLibName(final DirTok tk) {
		final String arg = getArgument(tk);
		// An empty argument defaults to library "work"; "lib:path:name" yields "name", and a path
		// yields its last segment.
		if (arg.isEmpty())
			return "work";
		String name;
		if (arg.contains(":")) {
			name = arg.substring(arg.lastIndexOf(':')+1);
		}
		else{
			name = Path.fromOSString(arg).lastSegment();
		}
		// A name failing the identifier pattern is reported but still returned and used.
		if(!name.matches("[a-zA-Z]\\w*"))
			parser.reportProblem(2, "Bad logical library name: " +name,tk.b);
		return name;
	}

	protected String getArgument(final DirTok tk) {
		// Subclasses that change getKeyword must also override this, since it strips the fixed
		// "-makelib" prefix.
		return tk.a.substring("-makelib".length()).trim();
	}

	public boolean isInMakelib() {
		if (current != null)
			return true;
		return false;
	}

	

	/**
	 * Inserting at index 0 puts pending tokens before each section's own tokens. Calling it twice
	 * adds them twice.
	 */
	void prependPending() {
		for (Makelib ml : makelibs) {
			ml.tokens.addAll(0, pendingTokens);
		}
	}


	List<Makelib> getMakelibs() {
		return makelibs;
	}

	/**
	 * Only removes while no section is open; inside a section the token belongs to the section.
	 */
	public void removePending(final DirTok dirTok) {
		if(!isInMakelib())
			pendingTokens.remove(dirTok);
		
	}



	static class Makelib {
		DirTok startTok;
		DirTok endTok;
		String name;
		List<DirTok> tokens = new ArrayList<DirTok>();
		String path;

		public Makelib(String label, DirTok tk, final String fileName) {
			startTok = tk;
			name = label;
			path = fileName;
		}

		public void setPath(final String path) {
			this.path = path;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(String.valueOf(name));
			sb.append(" : ");
			sb.append(tokens.stream().limit(3).map(tk -> tk.a)
					.collect(Collectors.joining(" ")));
			return sb.toString();
		}

	}

	/**
	 * uvmToken is kept across reset.
	 */
	public void reset() {
		makelibs.clear();
		pendingTokens.clear();
		current = null;
	}

	/**
	 * @return the uvmToken
	 */
	public DirTok getUvmToken() {
		return uvmToken;
	}

	/**
	 * @return the pendingTokens
	 */
	public List<DirTok> getPendingTokens() {
		return pendingTokens;
	}

	BuildConfigParser.InvocationKind getKind() {
		return BuildConfigParser.InvocationKind.MAKELIB;
	}

	public Makelib getCurrent() {
		return current;
	}

}
