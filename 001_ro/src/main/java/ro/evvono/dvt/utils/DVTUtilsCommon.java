package ro.evvono.dvt.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.core.IPluginConfig;
import ro.evvono.dvt.model.preproc.PreprocMappingsUtils;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * DVT utility class containing stand-alone service methods that don't seem to
 * merit a separate class.
 */
public enum DVTUtilsCommon {
	INSTANCE;

	// mappings used for cross-platform path translation
	private Mapping[] fCrossPlatformMapping = parseCrossPlatformMap();
	private Map<String, String> fVersionsMap;

	public enum ReplaceSysvarsPolicy {
		/** return null if a system variable was not found */
		RETURN_NULL,

		/** leave the system variable as it is if it was not found */
		LEAVE_UNREPLACED,

		/** replace the _environment variable_ with an empty string if not found */
		REPLACE_WITH_EMPTY
	}

	/**
	 * Converts a given path using the prefix mappings read from the DVT_CROSSPLATFORM_MAP
	 * environment variable. The last matching mapping wins.
	 * 
	 * @param path Path to be converted
	 * @return The converted path, or the given path if no mapping applies
	 */
	public String getCrossPlatformPath(String path) {
		if (fCrossPlatformMapping == null)
			return path;
		IPath p = Path.fromOSString(path);
		IPath newPath = p;

		// Walks the mappings from last to first and stops at the first prefix match, so a later
		// entry in DVT_CROSSPLATFORM_MAP overrides an earlier one for the same prefix.
		for (int i = fCrossPlatformMapping.length - 1; i >= 0; i--) {
			Mapping mapping = fCrossPlatformMapping[i];
			if (mapping.sourcePath.isPrefixOf(p)) {
				// The part of the path below the source prefix is kept and appended to the target.
				// For example, with mapping /a=/b, the path /a/x/y.sv becomes /b/x/y.sv.
				newPath = Path.fromOSString(mapping.targetPath)
						.append(p.makeRelativeTo(mapping.sourcePath));
				break;
			}
		}
		return newPath.toOSString();
	}

	private Mapping[] parseCrossPlatformMap() {
		try {
			// The variable holds entries of the form source=target, separated by ';'. A missing
			// variable disables mapping, and getCrossPlatformPath then returns its input
			// unchanged.
			String mapping = System.getenv("DVT_CROSSPLATFORM_MAP");
			if (mapping == null) {
				return null;
			}
			mapping = mapping.trim();
			String[] mappings = mapping.split(";");
			ArrayList<Mapping> outMap = new ArrayList<Mapping>();
			for (String m : mappings) {
				// An entry with no '=' or with more than one '=' is logged and skipped, so one bad
				// entry does not drop the other mappings.
				String[] encodings = m.split("=");
				if (encodings.length == 2) {
					outMap.add(new Mapping(encodings[0], encodings[1]));
				} else {
					DVTLogger.INSTANCE.logDebug("ERROR: Invalid mapping: '" + m + "'");
				}
			}
			return outMap.toArray(new Mapping[outMap.size()]);
		} catch (SecurityException e) {
			// If no permissions return null mapping
		}

		catch (Exception e) {
			// If any other exception occurs - report gracefully
		}
		// Any failure while reading the environment leaves mapping disabled instead of failing
		// class initialization.
		return null;
	}

	private static class Mapping {
		IPath sourcePath;
		String targetPath;

		public Mapping(String s, String d) {
			if (s != null && d != null) {
				this.sourcePath = Path.fromOSString(s);
				this.targetPath = d;
				DVTLogger.INSTANCE.logDebug(
						"DEBUG: Mapping path: '" + sourcePath + "' to '" + targetPath + "'");
			}
		}
	}

	/**
	 * Reads the version name/version number pairs from the /resources/versions.csv resource.
	 * 
	 * @return A Map of version name/version number.
	 */
	public Map<String, String> getVersionsMap() {
		// Lazily filled once. After the first call the same map is returned, even if reading
		// failed and left it empty or partial.
		if (fVersionsMap != null) {
			return fVersionsMap;
		}
		fVersionsMap = new LinkedHashMap<String, String>();

		InputStream stream = null;
		BufferedReader br = null;
		try {
			stream = JarUtils.getResourceStream("/resources/versions.csv", JarUtils.class);
			br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
			String line = null;
			while ((line = br.readLine()) != null) {
				String[] vals = DVTStringUtil.splitLiteral(",", line);
				// Lines that do not split into exactly one name and one number are ignored. The
				// LinkedHashMap keeps the file order of the entries.
				if (vals.length != 2) {
					continue;
				}

				String key = vals[0];
				String value = vals[1];
				fVersionsMap.put(key, value);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					DVTLogger.INSTANCE.logError(e1);
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e2) {
					DVTLogger.INSTANCE.logError(e2);
				}
			}
		}
		return fVersionsMap;
	}

	private Map<String, String> fCachedFileSubstituteMap;
	private Map<String, String> fCachedDirectorySubstituteMap;
	private IProject fCachedFileSubstituteProject;

	/**
	 * Maps a path using the project's file and directory substitutions and, when enabled, the
	 * preprocessing mappings
	 * 
	 * @param s path to be mapped
	 * @return mapped path
	 */
	public String getFileSubstitute(final IProject p, String s) {
		if (s == null)
			return null;
		if (p == null)
			return s;
		// The cached maps are filled once per project and are reloaded when the project changes
		// or cleanFileSubstituteCache resets them; this call keeps the maps it loaded.
		final Map<String, String> fileSubstitutes;
		final Map<String, String> directorySubstitutes;
		synchronized (this) {
			if (fCachedFileSubstituteProject != p) {
				fCachedFileSubstituteProject = p;
				fCachedFileSubstituteMap = null;
				fCachedDirectorySubstituteMap = null;
			}
			if (fCachedFileSubstituteMap == null) {
				fCachedFileSubstituteMap = BuildConfigManager.getMappedNames(p);
			}
			if (fCachedDirectorySubstituteMap == null) {
				fCachedDirectorySubstituteMap = BuildConfigManager.getDirectorySubstitutes(p);
			}
			fileSubstitutes = fCachedFileSubstituteMap;
			directorySubstitutes = fCachedDirectorySubstituteMap;
		}
		final boolean isCompiled = PreprocUtils.getInstance().isCompiled(p);
		// Quick exit when there are no substitutions and no preprocessing mapping, so the path is
		// returned without normalizing it.
		if (fileSubstitutes.isEmpty() && directorySubstitutes.isEmpty()
				&& !isCompiled) {
			return s;
		}
		// Lookups use the normalized form of the path, but when nothing matches the caller gets
		// back the original string, not the normalized one.
		final String normalizedPath = Utils.normalizePath(s);
		String mappedS = null;
		// Order matters: an exact file substitution wins over directory substitutions, and both
		// win over preprocessing mappings.
		mappedS = fileSubstitutes.get(normalizedPath);
		if (mappedS != null) {
			return mappedS;
		}
		for (final Map.Entry<String, String> entry : directorySubstitutes.entrySet()) {
			mappedS = resolveDirectorySubstitute(normalizedPath, entry.getKey(), entry.getValue());
			if (mappedS != null) {
				return mappedS;
			}
		}
		// Preprocessing mappings are consulted only for compiled projects. Without one, the
		// unmapped path is returned.
		if (!isCompiled) {
			return s;
		}

		final String mappedPath = PreprocMappingsUtils.resolveGeneratedFile(p, normalizedPath);
		return mappedPath != null ? mappedPath : s;
	}

	public String resolveDirectorySubstitute(final String originalPath, final String matchedPart,
			final String substituting) {
		return resolveDirectorySubstitute(originalPath, matchedPart, substituting, true);
	}

	public String resolveDirectorySubstitute(final String originalPath, final String matchedPart,
			final String substituting, final boolean mustExist) {
		if (!originalPath.startsWith(matchedPart))
			return null;
		// Only a path whose prefix matches the substitute key is considered; the result is dropped
		// if the mapped location is a directory, or, when mustExist is set, if nothing exists
		// there.
		final String mappedPath = originalPath.replaceFirst(matchedPart, substituting);
		IFileInfo info = DVTAutoLinkManager.getInstance()
				.fetchFileInfo(Path.fromOSString(mappedPath));
		if (mustExist && !info.exists() || info.isDirectory()) {
			return null;
		}
		return mappedPath;
	}

	/**
	 * Must be called whenever the substitution configuration changes, because getFileSubstitute
	 * never reloads the maps by itself.
	 */
	public void cleanFileSubstituteCache() {
		fCachedFileSubstituteMap = null;
		fCachedFileSubstituteProject = null;
		fCachedDirectorySubstituteMap = null;
		PreprocMappingsUtils.reset();
	}

	public interface IEnvironmentProvider {
		String getenv(String name);
	}

	/**
	 * Returns a copy of the given string with all system variable references replaced with the
	 * value from the system environment, <b>or null</b> if any system variable was not found in the
	 * environment. Variable references are those matched by {@link IDVTConstants#VariableReferenceRegex}
	 * 
	 * @param s The string containing the references to be replaced
	 * 
	 * @return the new string with replaced variables or null when one of the environment variables
	 *         cannot be resolved
	 * 
	 * @see #replaceAllSystemVariables(CharSequence, ReplaceSysvarsPolicy, IEnvironmentProvider)
	 */
	public final String replaceAllSystemVariables(CharSequence s) {

		return replaceMatchedSysvars(IDVTConstants.VariableReferenceRegex, s,
				ReplaceSysvarsPolicy.RETURN_NULL, null);
	}

	/**
	 * Returns a copy of the given string with all environment variable references replaced with the
	 * value from {@link System#getenv()} or from the given environment provider.
	 * 
	 * @param s The string containing <code>References</code> to be replaced
	 * @param onNotFound Action to take if any system variable was not found
	 * @param customEnvironment the custom environment provider. Use null to read from {@link System#getenv(String)}
	 * 
	 * @return The string with the references replaced, or null if a variable was not found and the
	 *         action is {@link ReplaceSysvarsPolicy#RETURN_NULL}
	 */
	public final String replaceAllSystemVariables(CharSequence s, final ReplaceSysvarsPolicy onNotFound, final IEnvironmentProvider customEnvironment) {
		return replaceMatchedSysvars(IDVTConstants.VariableReferenceRegex, s, onNotFound, customEnvironment);
	}

	/**
	 * Closes the given closable object and catches any exceptions.
	 */
	public void closeClosable(final Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Closes the given ZipFile object and catches any exceptions.
	 */
	public void closeZipFile(final ZipFile z) {
		try {
			if (z != null) {
				z.close();
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/** Replaces all occurrences of the given pattern in the CharSequence with the values from the system environment */
	private final String replaceMatchedSysvars(final Pattern pattern, final CharSequence s,
			final ReplaceSysvarsPolicy onNotFound, final IEnvironmentProvider customEnvironment) {

		if (s == null) {
			return null;
		}

		final StringBuffer result = new StringBuffer();
		final Matcher m = pattern.matcher(s);

		while (m.find()) {
			String references = null;
			// The value of the first non-null capture group is used as the variable name, so the
			// reference regex may offer alternative syntaxes in separate groups.
			for (int i = 1; i <= m.groupCount(); i++) {
				references = m.group(i);
				if (references != null) {
					break;
				}
			}
			// A match without any captured name aborts the whole replacement and yields null,
			// whatever the policy.
			if (references == null) {
				return null;
			}
			String env = customEnvironment == null ? System.getenv(references) : customEnvironment.getenv(references);

			if (env == null) {
				switch (onNotFound) {
				case RETURN_NULL:
					// RETURN_NULL stops at the first unknown variable, so any text already built
					// is discarded.
					return null;
				case LEAVE_UNREPLACED:
					// LEAVE_UNREPLACED copies the whole matched reference back, for example "$FOO"
					// stays "$FOO".
					env = m.group();
					break;
				case REPLACE_WITH_EMPTY:
					env = "";
					break;
				default:
					env = "";
				}
			}
			// quoteReplacement keeps '$' and '\' inside the variable value from being read as
			// group references by appendReplacement.
			m.appendReplacement(result, Matcher.quoteReplacement(env));
		}
		m.appendTail(result);

		return result.toString();
	}

	/**
	 * Compiles a "simple" wildcard regular expression into standard Java regular expression.
	 * The only wildcards supported are '?', interpreted as one character, and '*', interpreted as
	 * zero or more characters. All other characters are interpreted literally.
	 * The parameter is not validated, hence a bad pattern may result in an exception
	 */
	public Pattern compileSimpleRegex(final String pattern) {
		final StringBuilder result = new StringBuilder();
		boolean backslash = false;

		// "(?s)" makes '.' also match line terminators, so '*' and '?' can span newlines.
		result.append("(?s)");
		for (int i = 0; i < pattern.length(); ++i) {
			final char c = pattern.charAt(i);
			switch (c) {
			// handle the escape char
			case '\\':
				// Two backslashes in the pattern stand for one literal backslash in the regex. For
				// example, "a\\b" matches the text a\b.
				if (backslash) { // escape the escape char
					result.append("\\\\");
					// now we can add the next char in the normal default fashion
					backslash = false;
				} else { // next char is escaped
					backslash = true;
				}
				break;
			// handle the wild-cards
			case '*':
				// A backslash before '*' or '?' makes it literal. For example, "\*" compiles to \*
				// and matches only a star.
				if (backslash) { // escaped
					result.append('\\');
					result.append(c);
					backslash = false;
				} else { // unescaped
					result.append(".*");
				}
				break;
			case '?':
				if (backslash) { // escaped
					result.append('\\');
					result.append(c);
					backslash = false;
				} else { // unescaped
					result.append('.');
				}
				break;
			// handle the special characters
			case '[':
			case ']':
			case '{':
			case '}':
			case '(':
			case ')':
			case '^':
			case '$':
			case '+':
			case '|':
			case '.':
				// eventual trailing '\'
				if (backslash) { // escape the escape char
					result.append("\\\\");
					backslash = false;
				}
				result.append('\\');
				result.append(c);
				break;
			// handle the default case
			default:
				// eventual trailing '\'
				if (backslash) { // escape the escape char
					result.append("\\\\");
					backslash = false;
				}
				result.append(c);
			}
		}
		// if the pattern ended on an escape char
		if (backslash) {
			result.append("\\\\");
			backslash = false;
		}
		return Pattern.compile(result.toString());
	}

	public final String enc(final String cleartext) throws Exception {
		final StringBuilder res = new StringBuilder();
		// Each UTF-8 byte becomes two uppercase hex digits. For example, "Az" gives "417A".
		for (final byte b : cleartext.getBytes(StandardCharsets.UTF_8)) {
			res.append(String.format("%02X", b));
		}
		return res.toString();
	}

	public final String dec(final String ciphertext) {
		try {
			final String input = Integer.toString(6476745) + ciphertext;
			final byte[] bts = new byte[input.length() / 2];
			for (int i = 0; i < input.length(); i += 2) {
				bts[i / 2] = (byte) Integer.parseInt(input.substring(i, i + 2), 16);
			}
			final StringBuilder res = new StringBuilder();
			for (final byte b : bts) {
				res.append((char) b);
			}
			return res.toString();
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * Same as IProject.getSessionProperty() but assumes the result will be a boolean (or null) and
	 * resets it to null after reading it
	 */
	public boolean readClearBooleanSessionProperty(final IProject p, final QualifiedName pn) {
		try {
			final Object result = p.getSessionProperty(pn);
			// The property is cleared only when it holds a Boolean. A value of any other type is
			// left in place and false is returned.
			if (result != null && (result instanceof Boolean)) {
				p.setSessionProperty(pn, null);
				return (Boolean) result;
			}
		} catch (final Exception ignored) {
			// if it fails something else went wrong, so return false
		}

		return false;
	}

	/**
	 * Same as IProject.getSessionProperty() but assumes the result will be a String (or null) and
	 * resets it to null after reading it
	 */
	public String readClearStringSessionProperty(final IProject p, final QualifiedName pn) {
		try {
			final Object result = p.getSessionProperty(pn);
			// The property is cleared only when it holds a String. A value of any other type is
			// left in place and null is returned.
			if (result != null && (result instanceof String)) {
				p.setSessionProperty(pn, null);
				return (String) result;
			}
		} catch (final Exception e) {
			// if it fails something else went wrong, so return null
		}

		return null;
	}

	/**
	 * Checks if the declaration element is a valid element for "Show Hyperlink" action
	 * 
	 * @return true if the declaration element is NOT a valid option for "Show Hyperlink" action
	 */
	public boolean showHyperlinkAction(final IRfDefElement element, final String word, final int offset, final IPath docPath) {
		if (element == null) {
			return false;
		}
		// Without a document path there is nothing to compare against, so the element is treated
		// as not being at the cursor.
		if (docPath == null || docPath.isEmpty()) {
			return true;
		}

		final IRfFileDef fileDef = element.getDefFile();
		if (fileDef == null) {
			return false;
		}
		final ParserPath parserPath = fileDef.getParserPath();
		if (parserPath == null || parserPath.path == null) {
			return false;
		}

		// An element defined in a different file than the open document can never contain the
		// offset.
		if (!Path.fromOSString(parserPath.path).equals(docPath)) {
			return true;
		}

		final int wordLength = word == null ? 0 : word.length();
		final int elementStartOffset = element.getStartOffset();
		if (elementStartOffset == -1) {
			return true;
		}
		int elementEndOffset = element.getEndOffset();

		// When the end offset is missing or spans at most one character, the word length gives the
		// extent instead. For example, start 10 with word "foo" covers offsets 10 to 13.
		if (elementEndOffset <= elementStartOffset || elementEndOffset <= elementStartOffset + 1 || elementEndOffset == -1) {
			elementEndOffset = elementStartOffset + wordLength;
		}

		// Both ends are inclusive, so an offset just after the last character still counts as
		// inside.
		return (elementStartOffset > offset || offset > elementEndOffset);
	}

	public IRegion getFoldingRegion(final IRfDefElement element, final IDocument document) throws BadLocationException {
		return getFoldingRegion(element, document, false);
	}

	/**
	 * Returns an {@link IRegion} within the document, which corresponds to what the client of the
	 * outline should fold when the element is pressed with '-'. The first line of the returned region
	 * is the line where the element begins. The last line of the returned region is the line containing
	 * the offset of the end of the element (plus one extra character). If that line is the same as the
	 * line where the element begins, it can be ignored using the parameter passIfSingleLineElement.
	 * Returns null if the element information are not valid, or if it doesn't form a valid folding
	 * region
	 */
	public IRegion getFoldingRegion(final IRfDefElement element, final IDocument document, final boolean passIfSingleLineElement) throws BadLocationException {
		// check the locations
		final int documentLength = document.getLength();
		final int elementStartOffset = element.getStartOffset();
		if (elementStartOffset < 0 || elementStartOffset > documentLength) {
			return null;
		}
		final IRegion firstLineRegion = document.getLineInformationOfOffset(elementStartOffset);
		final int firstLineOffset = firstLineRegion.getOffset();
		if (firstLineOffset < 0 || firstLineOffset > documentLength) {
			return null;
		}
		final int elementEndOffset = element.getEndOffset();
		if (elementEndOffset < 0 || elementEndOffset > documentLength) {
			return null;
		}

		// passIfSingleLineElement controls the case when the element starts and ends on the same line
		final IRegion lastLineRegion = document.getLineInformationOfOffset(elementEndOffset);
		// Compares whole line regions: equal regions mean the element starts and ends on the same
		// line.
		if (!passIfSingleLineElement && firstLineRegion.equals(lastLineRegion)) {
			return null;
		}

		// The +1 takes in the line delimiter following the last line, capped at the document end.
		// For example, a last line at offset 40 with length 10 ends the region at 51 unless the
		// document is shorter.
		int lastLineExclusiveEndOffset = Math.min(lastLineRegion.getOffset() + lastLineRegion.getLength() + 1, documentLength);
		if (lastLineExclusiveEndOffset <= firstLineOffset) {
			return null;
		}
		return new Region(firstLineOffset, lastLineExclusiveEndOffset - firstLineOffset);
	}

	/**
	 * Prints a custom message followed by the stack trace of the current thread. It is guaranteed
	 * that the message will be at the beginning of the printed message
	 */
	public void debugWithStackTrace(String message) {
		printDebugStackTrace(message, TestHelper.stdErr);
	}

	/** Prints a custom message followed by the stack trace of the current thread to the given stream */
	private void printDebugStackTrace(String message, PrintStream stream) {
		// Prints only in debug mode, so release runs stay silent.
		if (stream == null || !DVTLogger.INSTANCE.isDebugMode()) {
			return;
		}

		stream.println();
		stream.println("==================================================");
		stream.println("On thread: " + Thread.currentThread().getName());
		if (message != null && !message.isEmpty()) {
			stream.println(message);
		}
		stream.println("==================================================");
		// The stack trace comes from a new Exception, so it shows this method and its callers;
		// nothing is thrown.
		new Exception().printStackTrace(stream);
		stream.println("==================================================");
		stream.println();
	}

	/**
	 * finds @param name for comment. Returns comment's part after param, until next param or end
	 **/
	public String getAtParamComment(final String name, final String comment) {
		String paramComment = "";
		if (comment != null && comment.contains("@param") && name != null) {
			// The name is inserted into the regex as is, so a name with regex metacharacters
			// changes the match.
			final Pattern p = Pattern.compile("@param\\s+" + name + "\\s+");
			final Matcher match = p.matcher(comment);
			if (match.find()) {
				final int endParam = match.end();
				// The text runs until the next '@' of any tag, not only the next @param.
				int nextAt = comment.indexOf("@", endParam);
				if (nextAt == -1) {
					nextAt = comment.length();
				}
				paramComment = comment.substring(endParam, nextAt);
			}
		}
		return paramComment;
	}
	
	/** Returns TRUE iff the given mode corresponds to SLN nature */
	public boolean isInSLNMode(String mode) {
		return "ro.evvono.slndt.slnnature".equals(mode);
	}

	/** Always returns false */
	public boolean isInSDLMode(String mode) {
		return false;
	}

	/** Returns TRUE iff the given config corresponds to SLN nature */
	public boolean isInSLNMode(IPluginConfig config) {
		return "ro.evvono.slndt.slnnature".equals(config.getNatureId());
	}

	/** Always returns false */
	public boolean isInSDLMode(IPluginConfig config) {
		return false;
	}
	
	/** Returns TRUE iff the given config corresponds to SLN like nature */
	public boolean isInSlnLikeMode(IPluginConfig config) {
		return "ro.evvono.slndt.slnnature".equals(config.getNatureId());
	}

	public IProject getProject(final IRfBaseElement element) {
		final IRfSingleLangProject langProject = element != null ? element.<IRfSingleLangProject> getRfProject() : null;
		return langProject != null ? langProject.getProject() : null;
	}
	
	public String getCurrentTime() {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		final Date date = new Date();
		return dateFormat.format(date);
	}
	
	public boolean isOpenClonedEditorSharingSameDocument(final IDocument givenDocument)
	{
		if (givenDocument == null) {
			return false;
		}
		
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return false;
		}
		
		final IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return false;
		}

		final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null) {
			return false;
		}
		
		final IEditorReference[] editorReferences = activePage.getEditorReferences();
		if (editorReferences == null) {
			return false;
		}
		
		for (final IEditorReference editorReference : editorReferences) {
			final IEditorPart editor = editorReference.getEditor(false);
			// Only DVT editors are checked. An editor that has not been restored is skipped,
			// because getEditor(false) does not create it.
			if ( !(editor instanceof DVTEditor))
				continue;
			final DVTEditor edt = (DVTEditor)editor;
			final IDocument openedDoc = edt.getDocument();
			// Identity comparison: only the same document instance counts as shared, not one with
			// equal content.
			if (givenDocument == openedDoc)
				return true;
		}
		return false;		
	}            	
	
	public <T> List<T> nCopies(final int number, final T object) {

		final List<T> result = new ArrayList<T>();

		// Returns a modifiable list that holds the same reference number times. A number of zero
		// or less gives an empty list.
		for (int i = 0; i < number; i++) {
			result.add(object);
		}
		return result;
	}
		
	/** Executes the given command aggregated in a list */
	public String executeProgram(final List<String> command, final String workingDirectory, final int timeout) {
		final StringBuilder sb = new StringBuilder();
		try {
			// Merging stderr into stdout leaves a single stream to drain, so the child cannot
			// block on a full error pipe.
			ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
			if (workingDirectory != null && !workingDirectory.isEmpty() ) {
				builder.directory(new File(workingDirectory));
			}
			Process process = builder.start();

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Reading runs on a separate thread while waiting, so the timeout applies while the
			// output is still open. Output is decoded with the platform default charset.
			Thread reader = new Thread(() -> {
				try {
					String line;
					while ((line = stdInput.readLine()) != null) {
						sb.append(line).append('\n');
					}
				} catch (final IOException e) {
					// stream closed or unreadable; stop reading
				}
			});
			reader.start();

			// A process still running after the timeout is killed.
			if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				process.destroyForcibly();
			}
			reader.join();
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return sb.toString();
	}
	
	public Process startProcess(List<String> args, File workingDir) throws IOException
	{
		ProcessBuilder builder = new ProcessBuilder(args);
		if (workingDir != null)
			builder.directory(workingDir);
		builder.redirectErrorStream(true);
		Map<String, String> env = builder.environment();
		// Copies the current environment into the child's environment map.
		env.putAll(System.getenv());
		return builder.start();
	}

	public Process startProcessAdditionalRedirect(List<String> args, File workingDir, Map<String,String> additionalEnvVariables, boolean mergeErrorWithOutput) throws IOException
	{
		ProcessBuilder builder = new ProcessBuilder(args);
		if (workingDir != null)
			builder.directory(workingDir);
		if (mergeErrorWithOutput)
			builder.redirectErrorStream(true);
		Map<String, String> env = builder.environment();
		env.putAll(System.getenv());
		// Added last, so the extra variables override inherited ones with the same name.
		env.putAll(additionalEnvVariables);
		return builder.start();
	}
	
	/**
	 * Waits up to 3 seconds for a {@link Process} to end and forcibly destroys it if it hasn't.
	 *
	 * @param process the process that should be terminated / destroyed.
	 */
	public void killProcess(Process process) {
		try {
			// A null process is ignored. A process that has already ended is not touched.
			if (null != process && !process.waitFor(3000, TimeUnit.MILLISECONDS)) {
				// the process hasn't terminated in time
				process.destroyForcibly();
			}
		} catch (InterruptedException e) {
			// interrupted while waiting; the process is left as it is
		}
	}
	
	/**
	 * Fires and forgets two threads that will read the output and error stream of the process.
	 * For each line of strings from the output stream, outputConsumer.accept(line) is executed
	 * For each line of strings from the error stream, errorConsumer.accept(line) is executed
	 * Note that a {@link BufferedReader#readLine()} on the stream of the running process will
	 * block, until it returns something!
	 *
	 * @param process the process whose streams should be readed and printed
	 * @param outputConsumer lambda for each of the line of the standard output
	 * @param errorConsumer lambda for each of the line of the error output
	 */
	public void attachOutputConsumers(final Process process, final Consumer<String> outputConsumer, final Consumer<String> errorConsumer) {
		// Each stream gets its own thread, so a full buffer on one stream cannot stall reading of
		// the other.
		new Thread(() -> {
			try (final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line = "";
				while (null != (line = reader.readLine())) {
					outputConsumer.accept(line);
				}
			} catch (final IOException ex) {
				// stream closed or unreadable; stop reading
			}
		}).start();
		new Thread(() -> {
			try (final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
				String line = "";
				while (null != (line = reader.readLine())) {
					errorConsumer.accept(line);
				}
			} catch (final IOException ex) {
				// stream closed or unreadable; stop reading
			}
		}).start();
	}
	
	/**
	 * Gets all the accessible projects from the {@link ResourcesPlugin} root {@link IWorkspaceRoot}.
	 * The {@link IProject} are filtered on various criteria, to reject projects that aren't usable
	 * by DVT for some reason.
	 * 
	 * @return a (possibly empty) array with {@link IProject} handles
	 */
	public static IProject[] getProjects() {
		try {
			IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			ArrayList<IProject> outputProjects = new ArrayList<>();
			for (IProject project : allProjects) {
				// A project is kept only when it is accessible and has at least one of the listed
				// natures. hasNature throws on closed projects, so the accessibility check must
				// come first.
				if (project.isAccessible() && (
					   project.hasNature("ro.evvono.vlogdt.VlogNature")
					|| project.hasNature("ro.evvono.edt.enature")
					|| project.hasNature("ro.evvono.slndt.slnnature")
					|| project.hasNature("ro.evvono.msdldt.msdlnature")
					|| project.hasNature("ro.evvono.pssdt.pssnature")
					|| project.hasNature("ro.evvono.vhdldt.VhdlNature"))) {
					outputProjects.add(project);
				}
			}
			return outputProjects.toArray(new IProject[outputProjects.size()]);
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return new IProject[0];
		}
	}
	
	/** Returns TRUE if the given string is a valid UUID */
	public static boolean isValidUUID(String string) {
	    try {
	    	if (string == null || string.isEmpty())
	    		return false;
	        // Only a string that UUID.fromString accepts counts as valid. The parsed value is not
	        // used.
	        UUID uuid = UUID.fromString(string);
	        return true;
	    } catch (IllegalArgumentException exception){
	        return false;
	    }
	}
	
	private static final long BYTES_PER_MB = 1024*1024;
	private static final long BYTES_PER_KB = 1024;
	
	/**
	 * Convert bytes to Megabytes.
	 *
	 * @param memoryInBytes memory in bytes to be converted
	 */
	public long convertByteToMb(long memoryInBytes) {
		return memoryInBytes/BYTES_PER_MB;
	}
	
	/**
	 * Convert Megabytes to Gigabytes.
	 *
	 * @param memoryInMb memory in Mb to be converted
	 */
	public double convertMbToGb(double memoryInMb) {
		// Divides by 1024, so 2048 MB gives 2.0.
		return memoryInMb/BYTES_PER_KB;
	}
	

	public static String convertBytesToSuitableUnitString(long memoryInBytes) {
		if (memoryInBytes < BYTES_PER_KB)
			return memoryInBytes + " Bytes";
		
	    double value = memoryInBytes;
	    int index = 0;
	    String[] units = { "Bytes", "KB", "MB", "GB", "TB", "PB", "EB" };

	    // Divides by 1024 until the value is below 1024 or the largest unit, EB, is reached. For
	    // example, 1536 bytes gives "1.5 KB" and 3145728 gives "3.0 MB".
	    while (value >= BYTES_PER_KB && index < units.length -1) {
	        value /= BYTES_PER_KB;
	        index++;
	    }

	    return String.format("%.1f %s", value, units[index]);
	}
	
	
	    /**
     * Extracts the actual OS process ID (PID) from a java.lang.Process object.
     * Works across different Java versions and operating systems.
     *
     * @param process The process object from which to extract the PID.
     * @return The process ID (PID) or -1 if it cannot be retrieved.
     */
    public int getPid(Process process) {
        try {
            // Check for Java 8 (java.lang.UNIXProcess)
            if (process.getClass().getName().equals("java.lang.UNIXProcess")) {
                Field pidField = process.getClass().getDeclaredField("pid");
                pidField.setAccessible(true);
                return pidField.getInt(process);
            }
            // General approach for Java 9+ (Using Process.pid() method)
            else {
                // Otherwise Process.pid() is called through reflection, so this still compiles
                // against runtimes that lack it. The long pid is narrowed to an int.
                return ((Long) Process.class.getMethod("pid").invoke(process)).intValue();
            }
        } catch (Throwable e) {
        	DVTLogger.INSTANCE.logError(e);
            return -1; // Indicate that the PID could not be retrieved
        }
    }
    
	/**
	 * Compares two deques for equality.
	 *
	 * @param refDeque reference deque
	 * @param deqToCheck deque to check
	 *
	 * @return true if they are equal, false otherwise
	 */
	public static <T> boolean compareDeques(Deque<T> refDeque, Deque<T> deqToCheck) {
		if (refDeque == null && deqToCheck == null) {
			return true;
		}
		
		if (refDeque == null || deqToCheck == null) {
			return false;
		}
		
		if (refDeque.size() != deqToCheck.size()) {
			return false;
		}

		Iterator<T> refIter = refDeque.iterator();
		Iterator<T> creIter = deqToCheck.iterator();
		// Sizes are already equal, so both iterators run out together.
		while (refIter.hasNext() && creIter.hasNext()) {
			T nextEntry = refIter.next();
			T newEntry = creIter.next();

			if (nextEntry == null && newEntry != null) {
				return false;
			}

			// Elements are compared with equals in iteration order, and two nulls at the same
			// position count as equal.
			if (nextEntry != null && !nextEntry.equals(newEntry)) {
				return false;
			}
		}
		return true;
	}
	

	public String getStackTrace(Throwable throwable) {
		String stackTrace = "";

		try (ByteArrayOutputStream baos = new ByteArrayOutputStream(); PrintStream ps = new PrintStream(baos)) {
			throwable.printStackTrace(ps);
			stackTrace = baos.toString();
		} catch (IOException err) {
			// impossible case
			return stackTrace;
		}

		return stackTrace;
	}
	

	/**
	 * Returns a numerical value of the first available port in a given range on a given address
	 * @param minPort Minimum port of the range
	 * @param maxPort Maximum port of the range
	 * @param host InetAddress
	 *
	 * @return an integer representing the port, or 0 if none is available
	 */
	public int getFirstAvailablePortInRange(int minPort, int maxPort, InetAddress host) {

		int port = 0;
		for (int portIdx = minPort; portIdx <= maxPort; portIdx++) {
			// Binding the socket is the availability test. The socket is closed right away, so
			// another process may take the port before the caller uses it.
			try (ServerSocket socket = new ServerSocket(portIdx, 0, host);) {
				if (socket != null) {
					// The bound port is compared with the requested one. When minPort is 0, any
					// port is accepted.
					if (socket.getLocalPort() == portIdx) {
						port = portIdx;
						break;
					}
				}
			} catch (IOException e) {
				// this port is not available => try another one
			}
		}
		// 0 means no port in the range could be bound, including when minPort is greater than
		// maxPort.
		return port;
	}

	/**
	 * Returns an architecture name String containing OS and CPU information.
	 * e.g. "windows-amd64" for Windows on AMD64, "linux-arm64" for Linux on ARM64.
	 *
	 * @return Architecture String, or null if the OS or CPU is not recognized
	 */
	public String getOsArchString() {
		String os = System.getProperty("os.name");
		if (os == null) {
			return null;
		}
		os = os.toLowerCase();
		String arch = System.getProperty("os.arch");
		if (arch == null) {
			return null;
		}
		arch = arch.toLowerCase();
		
		String osPrefix = "";
		if (os.contains("win")) {
			osPrefix = "windows";
		} else if (os.contains("mac") || os.contains("darwin")) {
			osPrefix = "macos";
		} else if (os.contains("nux") || os.contains("nix") || os.contains("aix")) {
			osPrefix = "linux";
		} else {
			return null;
		}
		
		String archSuffix = "";
		// Only 64-bit x86 and ARM are recognized. Any other CPU yields null.
		if (arch.equals("amd64") || arch.equals("x86_64")) {
			archSuffix = "amd64";
		} else if (arch.equals("aarch64") || arch.equals("arm64")) {
			archSuffix = "arm64";
		} else {
			return null;
		}
		
		return osPrefix + "-" + archSuffix;
	}

}
