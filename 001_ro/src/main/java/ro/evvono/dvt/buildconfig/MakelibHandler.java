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


    public void setExtra(String extra) {
      this.extra = extra;
    }
    String libName;
    String extra;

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

  private List<DirTok> outsideTokens = new ArrayList<DirTok>();
  private Makelib currentMakelib;
  private DirTok uvmTok;
  
  private static final List<String> forbiddenInsideOptions = Arrays.asList(
      "-work", 
      "-uvm", "-uvmhome", "-uvmexthome", "-ml_uvm",
      "-ovm", "-ovmhome",
      "DVT_COMPILATION_ROOT", 
      "-top", "+nctop", "+xmtop"
      );

  private void endMakelib(DirTok endTok) {
    currentMakelib.endTok = endTok;
    makelibs.add(currentMakelib);
    currentMakelib = null;
  }
  
  /**
   * Returns true when the token was consumed into the current group or rejected with a problem;
   * false leaves it to the caller.
   */
  boolean handleDirective(DirTok t, String extra) {
    if (isInsideMakelib()) {
      if (t.text.startsWith(getDirectivePrefix())) {
        // A new prefix directive closes the open group, then the recursion opens the next one with
        // the same token.
        endMakelib(t);
        return handleDirective(t, extra);
      } else if (MAKELIB_END_DIRECTIVES.contains(t.text)) {
        endMakelib(t);
        return false;
      } else if (startsWithAny(t.text, forbiddenInsideOptions)) {
        parser.addProblem(1, t.text + " cannot be used inside active " + getDirectivePrefix(), t.location);
        return true;
      } else if (t.text.startsWith("-F") || t.text.startsWith("-f")) {
        return false;
      }
      
      currentMakelib.tokens.add(t);
      return true;
    } else {
      if (t.text.startsWith(getDirectivePrefix())) {
        startMakelib(getLogicalLibName(t), t, extra);
      } else if ("-endlib".equals(t.text)) {
        parser.addProblem(1, t.text + " used outside active " + getDirectivePrefix(), t.location);
      } else {
        // Top options are dropped from the shared outside tokens, so they are not copied into
        // every group.
        if (!startsWithAny(t.text, topOptions)) {
          outsideTokens.add(t);
        }
        if (t.text.equals("-uvm") || t.text.startsWith("-uvmhome") || t.text.startsWith("-ml_uvm") || t.text.startsWith("-uvmexthome")) {
          uvmTok = t;
        }
      }
    }
    
    return false;
  }

  protected String getDirectivePrefix() {
    return "-makelib";
  }

  /**
   * Example: "-makelib xsim/lib:mylib" yields "mylib", and "-makelib a/b/mylib" yields its last
   * path segment "mylib". An empty argument gives "work".
   */
  private String getLogicalLibName(DirTok t) {
    String dirName = getArgument(t);
    if (dirName.isEmpty())
      return "work";
    
    String libName;
    if (dirName.contains(":")) {
      libName = dirName.substring(dirName.lastIndexOf(':') + 1);
    } else {
      libName = Path.fromOSString(dirName).lastSegment();
    }
    
    if (!libName.matches("[a-zA-Z]\\w*")) {
      parser.addProblem(2, "Bad logical library name: " + libName, t.location);
    }
    
    return libName;
  }
  
  public boolean isInsideMakelib() {
    if (currentMakelib != null)
      return true;
    return false;
  }
  
  /**
   * Inserts the outside tokens at the front of every group, in their original order. Calling it
   * twice duplicates them.
   */
  void prependOutsideTokens() {
    for (Makelib makelib : makelibs) {
      makelib.tokens.addAll(0, outsideTokens);
    }
  }

  public void removeOutsideToken(DirTok t) {
    if (!this.isInsideMakelib()) {
      outsideTokens.remove(t);
    }
  }

  public DirTok getUvmTok() {
    return uvmTok;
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

}
