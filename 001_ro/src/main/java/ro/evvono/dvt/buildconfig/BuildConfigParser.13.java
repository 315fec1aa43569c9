package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider {

	public static final String COMPILATION_ROOT = "COMPILATION_ROOT";

	private Deque<PathLine> pathLines = new ArrayDeque<>();
	
	private static class CommandFileCall implements Serializable {

		private static final long serialVersionUID = 1L;

		String recur;
		String path;
		BuildConfigToken token;
		ToolCompat toolCompat;
		
		public CommandFileCall(String recur, String path, Token token, ToolCompat toolCompat) {
			super();
			this.recur = recur;
			this.path = path;
			this.token = (BuildConfigToken) token;
			this.toolCompat = toolCompat;
		}

		/**
		 * The -F, -f, -file and +dvt_include_build+ forms are accepted under every tool
		 * compatibility; -svr and -psf only when the calls were parsed in SVR mode.
		 */
		public boolean isCompatible() {
			if (recur.equals("-F") || recur.equals("-f") || recur.equals("-file")) {
				return true;
			}
			
			if (toolCompat == ToolCompat.SVR && ("-svr".equals(recur) || "-psf".equals(recur))) {
				return true;
			}
			
			if (recur.equals("+dvt_include_build+")) {
				return true;
			} 
			return false;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			result = prime * result + ((recur == null) ? 0 : recur.hashCode());
			// The tool compatibility kind is left out of both hashCode and equals, so two calls
			// differing only in toolCompat count as duplicates.
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof CommandFileCall)) {
				return false;
			}
			CommandFileCall other = (CommandFileCall) obj;
			if (path == null) {
				if (other.path != null) {
					return false;
				}
			} else if (!path.equals(other.path)) {
				return false;
			}
			if (recur == null) {
				if (other.recur != null) {
					return false;
				}
			} else if (!recur.equals(other.recur)) {
				return false;
			}
			if (token == null) {
				if (other.token != null) {
					return false;
				}
			} else if (!token.equals(other.token)) {
				return false;
			}
			return true;
		}

	}

	private BuildConfigFile buildConfigFile;
	private List<Invocation> invocations = new ArrayList<>();
	
	private InvocationState invocationState;

	private enum ExtensionOperation {
		ADD, REMOVE, OVERRIDE
	};
	
	public MakelibHandler makelibHandler = new MakelibHandler(this);
	
	public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);

	public String text;


	/**
	 * Used as a control-flow signal, so stack-trace capture is skipped by returning null from
	 * fillInStackTrace, keeping the throw cheap.
	 */
	private static class ContinueParsingException extends RuntimeException {
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}
	

	
	public static class Definition implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public String value;
		public String file;
		public int line;

		public Definition(String value, String file, int line) {
			super();
			this.value = value;
			this.file = file;
			this.line = line;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((file == null) ? 0 : file.hashCode());
			// line feeds hashCode but equals ignores it, which stays legal since unequal hashes
			// only matter for equal objects; definitions differing only by line hash apart yet
			// compare equal.
			result = prime * result + line;
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Definition)) {
				return false;
			}
			Definition other = (Definition) obj;
			if (file == null) {
				if (other.file != null) {
					return false;
				}
			} else if (!file.equals(other.file)) {
				return false;
			}
			if (value == null) {
				if (other.value != null) {
					return false;
				}
			} else if (!value.equals(other.value)) {
				return false;
			}
			return true;
		}
		
	}

	public static class DvtInit implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public String errorMessage;
		public Deque<PathLine> pathStack;
		public BuildConfigToken token;
		public boolean isPrependInit;
		public ToolCompat toolCompat;
		public boolean isAuto;
		public boolean isQuesta;
		public boolean isXilinx;
		public boolean isAltera;
		public boolean isOsvvm;
		public LinkedHashSet<QuestaLibName> questaLibs;
		public LinkedHashSet<AlteraLibName> alteraLibs;
		public LinkedHashSet<XilinxLibName> xilinxLibs;
		public String simLogFilename;
		public boolean isUvvm;
		public boolean isFromSimLog;
		public String uvvmVvcLib;
		public boolean isUvvmVvc;
		public boolean isPrecompiledDbLoad;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((alteraLibs == null) ? 0 : alteraLibs.hashCode());
			result = prime * result + ((errorMessage == null) ? 0 : errorMessage.hashCode());
			result = prime * result + (isAltera ? 1231 : 1237);
			result = prime * result + (isAuto ? 1231 : 1237);
			result = prime * result + (isFromSimLog ? 1231 : 1237);
			result = prime * result + (isOsvvm ? 1231 : 1237);
			result = prime * result + (isPrecompiledDbLoad ? 1231 : 1237);
			result = prime * result + (isPrependInit ? 1231 : 1237);
			result = prime * result + (isQuesta ? 1231 : 1237);
			result = prime * result + (isUvvm ? 1231 : 1237);
			result = prime * result + (isUvvmVvc ? 1231 : 1237);
			result = prime * result + (isXilinx ? 1231 : 1237);
			result = prime * result + ((pathStack == null) ? 0 : pathStack.hashCode());
			result = prime * result + ((questaLibs == null) ? 0 : questaLibs.hashCode());
			result = prime * result + ((simLogFilename == null) ? 0 : simLogFilename.hashCode());
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			result = prime * result + ((toolCompat == null) ? 0 : toolCompat.hashCode());
			result = prime * result + ((uvvmVvcLib == null) ? 0 : uvvmVvcLib.hashCode());
			result = prime * result + ((xilinxLibs == null) ? 0 : xilinxLibs.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof DvtInit)) {
				return false;
			}
			DvtInit other = (DvtInit) obj;
			if (alteraLibs == null) {
				if (other.alteraLibs != null) {
					return false;
				}
			} else if (!alteraLibs.equals(other.alteraLibs)) {
				return false;
			}
			if (errorMessage == null) {
				if (other.errorMessage != null) {
					return false;
				}
			} else if (!errorMessage.equals(other.errorMessage)) {
				return false;
			}
			if (isAltera != other.isAltera) {
				return false;
			}
			if (isAuto != other.isAuto) {
				return false;
			}
			if (isFromSimLog != other.isFromSimLog) {
				return false;
			}
			if (isOsvvm != other.isOsvvm) {
				return false;
			}
			if (isPrecompiledDbLoad != other.isPrecompiledDbLoad) {
				return false;
			}
			if (isPrependInit != other.isPrependInit) {
				return false;
			}
			if (isQuesta != other.isQuesta) {
				return false;
			}
			if (isUvvm != other.isUvvm) {
				return false;
			}
			if (isUvvmVvc != other.isUvvmVvc) {
				return false;
			}
			if (isXilinx != other.isXilinx) {
				return false;
			}
			// The path stacks are compared through compareDeques because ArrayDeque does not
			// override equals, whereas hashCode uses pathStack.hashCode(), which for ArrayDeque is
			// identity-based.
			if (!DVTUtilsCommon.compareDeques(pathStack, other.pathStack)) {
				return false;
			}
			if (questaLibs == null) {
				if (other.questaLibs != null) {
					return false;
				}
			} else if (!questaLibs.equals(other.questaLibs)) {
				return false;
			}
			if (simLogFilename == null) {
				if (other.simLogFilename != null) {
					return false;
				}
			} else if (!simLogFilename.equals(other.simLogFilename)) {
				return false;
			}
			if (token == null) {
				if (other.token != null) {
					return false;
				}
			} else if (!token.equals(other.token)) {
				return false;
			}
			if (toolCompat != other.toolCompat) {
				return false;
			}
			if (uvvmVvcLib == null) {
				if (other.uvvmVvcLib != null) {
					return false;
				}
			} else if (!uvvmVvcLib.equals(other.uvvmVvcLib)) {
				return false;
			}
			if (xilinxLibs == null) {
				if (other.xilinxLibs != null) {
					return false;
				}
			} else if (!xilinxLibs.equals(other.xilinxLibs)) {
				return false;
			}
			return true;
		}
		
	}
	
	public static class AutoConfigParameters implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public List<String> autoconfigScanDirs;
		public EnumSet<AutoconfigDebugKind> autoconfigDebugKind;
		public Invocation invocation;
		public String initText;
		public String reuseText;
		public Set<String> defines;
		public String autoConfigFile;
		public int timeoutSeconds;
		public boolean isWildcardSortingAutoconfig = false;
		public transient IPath compilationRoot;
		public Map<LanguageKind, Set<String>> extensionsMap;
		public boolean hasPreviousInitXilinxInvocation;
		public transient BuildConfigLexer lexer;
		public int lexerMark; 

		private void writeObject(ObjectOutputStream o) throws IOException {
			o.defaultWriteObject();
			// compilationRoot is transient, so it is written by hand as a portable string after
			// the default fields; readObject must read it back in the same position. A null
			// compilationRoot would fail here on write.
			o.writeObject(compilationRoot.toPortableString());
		}

		private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
			o.defaultReadObject();
			// Restores the transient path from the portable string written by writeObject; the
			// lexer stays transient and comes back null after deserialization.
			compilationRoot = Path.fromPortableString((String) o.readObject());
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((autoConfigFile == null) ? 0 : autoConfigFile.hashCode());
			result = prime * result + ((autoconfigDebugKind == null) ? 0 : autoconfigDebugKind.hashCode());
			result = prime * result + ((autoconfigScanDirs == null) ? 0 : autoconfigScanDirs.hashCode());
			result = prime * result + ((compilationRoot == null) ? 0 : compilationRoot.hashCode());
			result = prime * result + ((defines == null) ? 0 : defines.hashCode());
			result = prime * result + ((extensionsMap == null) ? 0 : extensionsMap.hashCode());
			result = prime * result + (hasPreviousInitXilinxInvocation ? 1231 : 1237);
			result = prime * result + ((initText == null) ? 0 : initText.hashCode());
			result = prime * result + ((invocation == null) ? 0 : invocation.hashCode());
			result = prime * result + (isWildcardSortingAutoconfig ? 1231 : 1237);
			// lexerMark takes part in equality, but the transient lexer does not, so two parameter
			// sets over different lexers at the same mark compare equal.
			result = prime * result + lexerMark;
			result = prime * result + ((reuseText == null) ? 0 : reuseText.hashCode());
			result = prime * result + timeoutSeconds;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof AutoConfigParameters)) {
				return false;
			}
			AutoConfigParameters other = (AutoConfigParameters) obj;
			if (autoConfigFile == null) {
				if (other.autoConfigFile != null) {
					return false;
				}
			} else if (!autoConfigFile.equals(other.autoConfigFile)) {
				return false;
			}
			if (autoconfigDebugKind == null) {
				if (other.autoconfigDebugKind != null) {
					return false;
				}
			} else if (!autoconfigDebugKind.equals(other.autoconfigDebugKind)) {
				return false;
			}
			if (autoconfigScanDirs == null) {
				if (other.autoconfigScanDirs != null) {
					return false;
				}
			} else if (!autoconfigScanDirs.equals(other.autoconfigScanDirs)) {
				return false;
			}
			if (compilationRoot == null) {
				if (other.compilationRoot != null) {
					return false;
				}
			} else if (!compilationRoot.equals(other.compilationRoot)) {
				return false;
			}
			if (defines == null) {
				if (other.defines != null) {
					return false;
				}
			} else if (!defines.equals(other.defines)) {
				return false;
			}
			if (extensionsMap == null) {
				if (other.extensionsMap != null) {
					return false;
				}
			} else if (!extensionsMap.equals(other.extensionsMap)) {
				return false;
			}
			if (hasPreviousInitXilinxInvocation != other.hasPreviousInitXilinxInvocation) {
				return false;
			}
			if (initText == null) {
				if (other.initText != null) {
					return false;
				}
			} else if (!initText.equals(other.initText)) {
				return false;
			}
			if (invocation == null) {
				if (other.invocation != null) {
					return false;
				}
			} else if (!invocation.getState().equals(other.invocation.getState())) {
				return false;
			}
			if (isWildcardSortingAutoconfig != other.isWildcardSortingAutoconfig) {
				return false;
			}
			if (lexerMark != other.lexerMark) {
				return false;
			}
			if (reuseText == null) {
				if (other.reuseText != null) {
					return false;
				}
			} else if (!reuseText.equals(other.reuseText)) {
				return false;
			}
			if (timeoutSeconds != other.timeoutSeconds) {
				return false;
			}
			return true;
		}
		
	}



	@Override
	public String getenv(String varname) {
		return resolveEnv(varname, true);
	}


	/**
	 * Variables defined through DVT take precedence over the system environment.
	 */
	public String resolveEnv(String varname, boolean resolveSystem) {
		// A variable defined through DVT wins even over one of the same name in the system
		// environment; only when no DVT definition exists is the system consulted, or the empty
		// string returned when resolveSystem is false.
		if (invocationState.fDVTDefinedEnvVariablesMap.get(varname) != null) {
			return invocationState.fDVTDefinedEnvVariablesMap.get(varname).value;
		}
		// With resolveSystem false an unknown name yields "" rather than null, so callers cannot
		// tell an unset variable from one defined as empty.
		return resolveSystem ? System.getenv(varname) : "";
	}
	
	
	private CommandFileCall findCommandFileCall(String val, Token token) {
		// Recurs are tried in the order getRecurs returns them and the first match wins, so a
		// shorter recur listed before a longer one sharing its prefix would take the match.
		for (String recur : buildConfigFile.getRecurs()) {
			// A recur matches only when the text continues past it and the next character is
			// whitespace, or when the recur itself ends in '+' and takes its argument glued on;
			// for example "-f a.f" yields recur "-f" and path "a.f", while "-fa.f" does not match
			// "-f".
			if (val.startsWith(recur) && val.length() > recur.length()
					&& (Character.isWhitespace(val.charAt(recur.length())) || recur.endsWith("+"))) {
				return new CommandFileCall(recur, val.substring(recur.length()).trim(), token, invocationState.fToolCompat);
			}
		}
		return null;
	}
	
	private String resolveUvmDir(String uvmTxt, Token tok) {
		if (uvmTxt == null) {
			return null;
		}
		uvmTxt = expandEnvVars(uvmTxt, true, false);
		if (uvmTxt == null) {
			return null;
		}
		// Resolution is relative to the root that accounts for -f nesting, not to the plain
		// compilation root.
		String resUvmTxt = resolvePath(getCompilationRootForMinusF(), uvmTxt, PathType.DIR, false, true, 2, tok);
		if (resUvmTxt == null) {
			return null;
		}
		IPath pres = Path.fromOSString(resUvmTxt);
		// Only a resolved directory whose last segment begins with "uvm" is accepted; any other
		// directory yields null, as do failures in environment expansion or path resolution.
		if (!pres.lastSegment().startsWith("uvm")) {
			return null;
		}
		return pres.toOSString();
	}

	private String getCompilationRootForMinusF() {
		return invocationState.fCompilationRootConsideringMinusF;
	}

	private String getCompilationRoot() {
		return invocationState.fCompilationRoot;
	}
	
	
	private int getPathPatternTimeout() {
		if (!invocationState.fDVTConfigsProperty.hasAttribute(Directive.pathPatternTimeout.toString())) {
			// Falls back to the directive's default when the configuration has no explicit value;
			// both branches cast to Integer, so the attribute must hold an Integer.
			return (Integer) Directive.pathPatternTimeout.defaultValue;
		} else {
			return (Integer) invocationState.fDVTConfigsProperty.getAttribute(Directive.pathPatternTimeout.toString());
		}
	}


	private int getPathPatternSortingTimeout() {
		return (Integer) BuildConfigManager.getDirectiveValue(project, new DummyInvocation(invocationState), Directive.pathPatternSortingTimeout);
	}
	
	
	ToolCompat getToolCompat2() {
		return invocationState.fToolCompat;
	}
	
	/**
	 * Get a list of {@link BuildConfigProperty} with the {@link LanguageSyntax} matching the provided {@link LanguageKind}
	 */
	public static List<BuildConfigProperty> getPropertiesForLanguage(List<Invocation> invocations, LanguageKind language) {
		if ((invocations == null) || (invocations.isEmpty())) {
			return Collections.emptyList();
		} 
		
		List<BuildConfigProperty> filteredProperties = new ArrayList<>();
		
		for (Invocation inv : invocations) {
			for (BuildConfigProperty property : inv.getProperties()) {
				// A null language accepts every property, and properties without a language syntax
				// attribute are kept for any language.
				if (language != null
						&& property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")
						&& ((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind != language) {
					// If the caller has provided a language, but the property has a different language, we don't take it into consideration 
					continue;
				}
				
				filteredProperties.add(property);
			}
		}
		
		return filteredProperties;
	}
	
	
	private IProject project;
	private boolean ignoreOverrides;
	private boolean autoConfigEnabled;
	private final boolean dedupeArgs;


	
	private BuildConfigParser(boolean ignoreOverrides, boolean autoConfigEnabled, boolean dedupeArgs) {
		this.ignoreOverrides = ignoreOverrides;
		this.autoConfigEnabled = autoConfigEnabled;
		this.dedupeArgs = dedupeArgs;
	}
	

	public static void parseFile(BuildConfigFile buildConfigFile, boolean autoConfigEnabled) {
		new BuildConfigParser(BuildConfigManager.isIgnoreOverrides(), autoConfigEnabled, false).parseBuildConfig(buildConfigFile);
	}

	static BuildConfigParser parseForState(BuildConfigFile buildConfigFile) {
		BuildConfigParser parser = new BuildConfigParser(BuildConfigManager.isIgnoreOverrides(), true, true);
		parser.parseBuildConfig(buildConfigFile);

		// No parsed invocation means there is no state to expose, so null is returned instead of a
		// parser.
		if (parser.invocations == null || parser.invocations.isEmpty()) {
			return null;
		}

		//Try to get the InvocationState from the first block that is parsed
		parser.invocationState = parser.invocations.get(0).getState();

		return parser;
	}

	
	@Override
	public void addCommentLine(String command, int lineNo) {
		// Comment lines go to whichever file is on top of the path stack; the stack must be
		// non-empty while lexing, as peek on an empty deque returns null.
		ArrayList<Integer> commands = pathLines.peek().commentLines.get(command);
		if (commands == null) {
			commands = new ArrayList<>();
			pathLines.peek().commentLines.put(command, commands);
		}
		commands.add(lineNo);

	}

	
	/**
	 * Casting to the inferred type variable lets a checked exception escape without a throws
	 * clause; the declared return type lets callers write "throw sneakyThrow(e)" though the method
	 * never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}
	
}
