package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider {

	public static final String COMPILATION_ROOT = "COMPILATION_ROOT";

	private InvocationState invocationState;

	public MakelibHandler makelibHandler = new MakelibHandler(this);
	public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
	public PrependInitHandler prependInitHandler;
	public String value;
	public boolean flag;

	/**
	 * Keys of replaceMap and elements of userSpecifiedPatterns are Patterns, which take part in
	 * equals and hashCode; Pattern does not override either method, so two separately compiled
	 * equal regexes do not compare equal.
	 */
	public static class SimLogConfigParameters implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean fullParsing;
	
		public long maxSizeBuffer;
		public String reuseText;
		public int lexerMark;
		public String simLogBuildConfigFile;

		public Map<Pattern, String> replaceMap;

		/**
		 * Not serialized, so after deserialization this field is null.
		 */
		public transient BuildConfigLexer lexer;
		// Serialized manually as portable strings
		public transient List<Path> simLogFiles;
		public List<Pattern> userSpecifiedPatterns;
		public int timeoutSeconds;

		private void writeObject(ObjectOutputStream s) throws IOException {
			s.defaultWriteObject();
			// A null list is written as count 0, so after a round trip it comes back as an empty
			// list rather than null, and equals no longer matches the original.
			if(simLogFiles != null) {
				s.writeInt(simLogFiles.size());
				for(Path path : simLogFiles)
					s.writeObject(path.toPortableString());
			} else {
				s.writeInt(0);
			}
		}

		/**
		 * The stream layout after the default fields must match writeObject: an int count followed
		 * by that many portable path strings.
		 */
		private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
			s.defaultReadObject();
			int size = s.readInt();
			simLogFiles = new ArrayList<Path>();
			for(int i = 0; i < size; i++)
				simLogFiles.add((Path)Path.fromPortableString((String)s.readObject()));
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
			result = prime * result + (fullParsing ? 1231 : 1237);
			result = prime * result + lexerMark;
			// Folds the 64-bit value into an int by XORing its upper and lower halves, the same
			// way Long.hashCode does.
			result = prime * result + (int) (maxSizeBuffer ^ (maxSizeBuffer >>> 32));
			result = prime * result + ((replaceMap == null) ? 0 : replaceMap.hashCode());
			result = prime * result + ((reuseText == null) ? 0 : reuseText.hashCode());
			result = prime * result + ((simLogBuildConfigFile == null) ? 0 : simLogBuildConfigFile.hashCode());
			result = prime * result + ((simLogFiles == null) ? 0 : simLogFiles.hashCode());
			result = prime * result + timeoutSeconds;
			result = prime * result + ((userSpecifiedPatterns == null) ? 0 : userSpecifiedPatterns.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true;
			if(!(obj instanceof SimLogConfigParameters)) return false;
			SimLogConfigParameters other = (SimLogConfigParameters)obj;
			if(fullParsing != other.fullParsing) return false;
			if(lexerMark != other.lexerMark) return false;
			if(maxSizeBuffer != other.maxSizeBuffer) return false;
			if(replaceMap == null) {
				if(other.replaceMap != null) return false;
			} else if(!replaceMap.equals(other.replaceMap)) return false;
			if(reuseText == null) {
				if(other.reuseText != null) return false;
			} else if(!reuseText.equals(other.reuseText)) return false;
			if(simLogBuildConfigFile == null) {
				if(other.simLogBuildConfigFile != null) return false;
			} else if(!simLogBuildConfigFile.equals(other.simLogBuildConfigFile)) return false;
			if(simLogFiles == null) {
				if(other.simLogFiles != null) return false;
			} else if(!simLogFiles.equals(other.simLogFiles)) return false;
			if(timeoutSeconds != other.timeoutSeconds) return false;
			if(userSpecifiedPatterns == null) {
				if(other.userSpecifiedPatterns != null) return false;
			} else if(!userSpecifiedPatterns.equals(other.userSpecifiedPatterns)) return false;
			return true;
		}
	}

	private static class PathLine implements Serializable {
		private static final long serialVersionUID = 1L;
		String fPath;
		String fFileParent;
		public int fLine;
		CommandFileCall fCommandFileCall;

		public PathLine(String path, String fileParent, int line, CommandFileCall commandFileCall) {
			fPath = path;
			fLine = line;
			fFileParent = fileParent;
			fCommandFileCall = commandFileCall;
		}

		public String toString() {
			// Shows only the last path segment, for example "a/b/top.f" at line 12 gives
			// "top.f@12".
			return Path.fromOSString(fPath).lastSegment() + "@" + fLine;
		}

		HashMap<String, ArrayList<Integer>> commentLines = new HashMap<String, ArrayList<Integer>>();

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// commentLines is part of equality, so two entries with the same path and line differ
			// if their recorded comment lines differ.
			result = prime * result + ((commentLines == null) ? 0 : commentLines.hashCode());
			result = prime * result + ((fCommandFileCall == null) ? 0 : fCommandFileCall.hashCode());
			result = prime * result + ((fFileParent == null) ? 0 : fFileParent.hashCode());
			result = prime * result + fLine;
			result = prime * result + ((fPath == null) ? 0 : fPath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true;
			if(!(obj instanceof PathLine)) return false;
			PathLine other = (PathLine)obj;
			if(commentLines == null) {
				if(other.commentLines != null) return false;
			} else if(!commentLines.equals(other.commentLines)) return false;
			if(fCommandFileCall == null) {
				if(other.fCommandFileCall != null) return false;
			} else if(!fCommandFileCall.equals(other.fCommandFileCall)) return false;
			if(fFileParent == null) {
				if(other.fFileParent != null) return false;
			} else if(!fFileParent.equals(other.fFileParent)) return false;
			if(fPath == null) {
				if(other.fPath != null) return false;
			} else if(!fPath.equals(other.fPath)) return false;
			return true;
		}
	}

	private class XvmProps {
		private Token token;
		private String path;
		/**
		 * A LinkedHashMap keeps insertion order, and adding the same file name again only replaces
		 * its syntax without moving the entry.
		 */
		private Map<String, LanguageSyntax> languageSyntaxes = new LinkedHashMap<String, LanguageSyntax>();
		private List<String> dirs = new ArrayList<String>();

		public XvmProps(Token token, String path) {
			this.token = token;
			this.path = path;
		}

		public XvmProps addDir(String dirName) {
			dirs.add(dirName);
			return this;
		}

		public XvmProps addSystemVerilogFile(String fileName) {
			languageSyntaxes.put(fileName, LanguageSyntax.SYSTEMVERILOG_1800_2012);
			return this;
		}

		public XvmProps addCFile(String fileName) {
			languageSyntaxes.put(fileName, LanguageSyntax.C);
			return this;
		}

		/**
		 * Adds one property per file and per directory, resolved relative to path after
		 * environment variables in path are expanded; a null path adds nothing.
		 */
		public void applyProperties(int attributes) {
			// Expand path for file settings and directories
			if(path == null) return;
			// The expansion result is checked again because expandEnvVars may return null; when it
			// does, no properties are added for files or directories.
			path = expandEnvVars(path, false, false);
			if(path == null) return;

			// Make properties for files
			for(Map.Entry<String, LanguageSyntax> entry : languageSyntaxes.entrySet()) {
				String fileName = entry.getKey();

				// Skip garbage
				if(fileName == null) continue;

				String lastFile = getCompilationRootForMinusF();
				String unexpanded = new File(path, fileName).getPath();
				String resolved = resolvePath(lastFile, unexpanded, PathType.FILE, true, true, attributes, token);

				if(resolved == null) continue;

				// Each property is inserted at index 0, so the files end up in reverse order of
				// the languageSyntaxes map, ahead of any properties already present.
				invocationState.fProperties.add(0, new BuildConfigProperty(0, resolved)
				.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", entry.getValue())
				.setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) token)
				.setAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION", true));
			}

			// Make properties for dirs
			for(String fileName : dirs) {
				// Skip garbage
				if(fileName == null) return;

				String lastFile = getCompilationRootForMinusF();
				File unexpanded = new File(path, fileName);
				String resolved = resolvePath(lastFile, unexpanded.getPath(), PathType.DIR, true, true, attributes, token);

				if(resolved == null) continue;

				// Directory properties are also inserted at index 0, so they end up in front of
				// the file properties added above.
				invocationState.fProperties.add(0, new BuildConfigProperty(2, resolved));
			}
		}
	}

	public static class ReparseArgs{
		String path;
		Token token; 
		String fileName; 
		boolean reparse;
		
		public ReparseArgs(String s, Token t, String n, boolean r){
			path = s;
			token = t; 
			fileName = n; 
			reparse = r;
		}
	}

	private static class SetEnvVarDirInfo{
		private String value;
		private boolean enabled;
		
		private SetEnvVarDirInfo(String value, boolean enabled){
			this.value = value;
			this.enabled =enabled;
		}
		private String getValue() {
			return value;
		}
		/**
		 * Returns the flag set in the constructor as enabled.
		 */
		private boolean getSuppressExport() {
			return enabled;
		}
	}


	private static class MinusXVMSpecification implements Serializable {
		private static final long serialVersionUID = 1L;
		
		String string;
		BuildConfigToken token;

		public MinusXVMSpecification(String string, Token token) {
			this.string = string;
			// The cast requires a BuildConfigToken; any other Token type throws
			// ClassCastException.
			this.token = (BuildConfigToken) token;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((string == null) ? 0 : string.hashCode());
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj)
				return true;
			if(!(obj instanceof MinusXVMSpecification))
				return false;
			MinusXVMSpecification other = (MinusXVMSpecification)obj;
			if(string == null) {
				if(other.string != null)
					return false;
			} else if(!string.equals(other.string))
				return false;
			if(token == null) {
				if(other.token != null)
					return false;
			} else if(!token.equals(other.token))
				return false;
			return true;
		}
	}
}
