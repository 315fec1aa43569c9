package org.eclipse.cdt.internal.core.pdom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IBasicType;
import org.eclipse.cdt.core.dom.ast.ICompositeType;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPClassType;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IndexLocationFactory;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.internal.core.dom.parser.ArrayType;
import org.eclipse.cdt.internal.core.dom.parser.BasicType;
import org.eclipse.cdt.internal.core.dom.parser.FunctionType;
import org.eclipse.cdt.internal.core.dom.parser.PointerType;
import org.eclipse.cdt.internal.core.dom.parser.QualifierType;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMBinding;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMCPPClassType;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMCompositeType;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMEnumeration;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMEnumerator;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMField;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMFile;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMFunction;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMInclude;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMLinkage;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMMacro;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMName;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMNamespace;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMTypedef;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMVariable;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): fills
 * the index of a project from its C/C++ source files. CDT parses the sources itself; this stand-in
 * lets GCC do it. For each source file (minus the paths the active configuration excludes) it runs
 * "gcc -E -dD" for the macros and #include directives, and "gcc -g -c" then "readelf" for the
 * declarations, read from the DWARF debug information: functions, structs, unions, classes,
 * typedefs, enumerations, namespaces and global variables. The compiler settings come from the
 * configuration's language settings providers. A file GCC cannot compile adds no declarations.
 */
public class PDOMIndexer {

	private static final long TIMEOUT_SECONDS = 120;

	private static final Set<String> SOURCE_EXTENSIONS = new HashSet<>(Arrays.asList("c", "C", "cc", "cpp", "cxx", "c++", "CPP"));

	private static final Pattern LINE_MARKER = Pattern.compile("^# (\\d+) \"((?:[^\"\\\\]|\\\\.)*)\"((?: \\d+)*)\\s*$");
	private static final Pattern DEFINE = Pattern.compile("^#define ([A-Za-z_$][A-Za-z0-9_$]*)(\\([^)]*\\))? ?(.*)$");
	private static final Pattern DIE = Pattern.compile("^\\s*<(\\d+)><([0-9a-f]+)>: Abbrev Number: (\\d+)(?: \\((DW_TAG_\\w+)\\))?");
	private static final Pattern ATTRIBUTE = Pattern.compile("^\\s*<[0-9a-f]+>\\s+(DW_AT_\\w+)\\s*:\\s?(.*)$");
	private static final Pattern TABLE_ENTRY = Pattern.compile("^\\s+(\\d+)\\s+(.*)$");
	private static final Pattern REFERENCE = Pattern.compile("<0x([0-9a-f]+)>");

	private final ICProject fCProject;
	private final PDOM fPDOM = new PDOM();

	/** Absolute path to the start offset of each line, for the files read so far. */
	private final Map<String, int[]> fLineStarts = new HashMap<>();
	private final Map<String, String> fTexts = new HashMap<>();
	/** Global bindings by kind, linkage and qualified name, so that TUs share them. */
	private final Map<String, PDOMBinding> fBindings = new HashMap<>();
	private final Map<PDOMBinding, String> fQualifiedNames = new HashMap<>();
	private final Set<String> fMacroKeys = new HashSet<>();

	public PDOMIndexer(ICProject cproject) {
		fCProject = cproject;
	}

	/**
	 * @return the index of the project's sources; empty when the project has no location
	 */
	public PDOM index() {
		IProject project = fCProject.getProject();
		IPath location = project.getLocation();
		if (location == null) {
			return fPDOM;
		}
		File root = location.toFile();
		ICConfigurationDescription configuration = getActiveConfiguration(project);
		List<PathMatcher> exclusions = getExclusions(configuration);
		List<File> sources;
		try (Stream<java.nio.file.Path> walk = Files.walk(root.toPath())) {
			sources = walk.filter(Files::isRegularFile).filter(p -> isSource(p.getFileName().toString()))
					.filter(p -> !isExcluded(root.toPath().relativize(p), exclusions)).map(java.nio.file.Path::toFile)
					.sorted().collect(Collectors.toList());
		} catch (IOException e) {
			return fPDOM;
		}
		for (File source : sources) {
			indexSource(project, root, source, configuration);
		}
		return fPDOM;
	}

	private static ICConfigurationDescription getActiveConfiguration(IProject project) {
		ICProjectDescription description = CCorePlugin.getDefault().getProjectDescriptionManager()
				.getProjectDescription(project, 0);
		return description == null ? null : description.getActiveConfiguration();
	}

	/**
	 * @return matchers of the project-relative paths that the source entries exclude
	 */
	private static List<PathMatcher> getExclusions(ICConfigurationDescription configuration) {
		List<PathMatcher> result = new ArrayList<>();
		if (configuration == null || configuration.getSourceEntries() == null) {
			return result;
		}
		for (ICSourceEntry entry : configuration.getSourceEntries()) {
			String folder = entry.getName() == null ? "" : entry.getName().replaceAll("^/+|/+$", "");
			for (IPath exclusion : entry.getExclusionPatterns()) {
				String pattern = (folder.isEmpty() ? "" : folder + "/") + exclusion.toPortableString();
				result.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern));
				result.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern + "/**"));
			}
		}
		return result;
	}

	private static boolean isExcluded(java.nio.file.Path relative, List<PathMatcher> exclusions) {
		for (PathMatcher matcher : exclusions) {
			if (matcher.matches(relative)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSource(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 && SOURCE_EXTENSIONS.contains(name.substring(dot + 1));
	}

	private void indexSource(IProject project, File root, File source, ICConfigurationDescription configuration) {
		ILanguage language = LanguageManager.getInstance().getLanguageForFileName(source.getName());
		boolean cpp = language == LanguageManager.GPP;
		PDOMLinkage linkage = fPDOM.getLinkage(PDOM.linkageOf(cpp));
		List<String> flags = getCompilerFlags(project, root, source, configuration, language);
		File directory = source.getParentFile();

		List<String> preprocess = new ArrayList<>(Arrays.asList("gcc", "-E", "-dD", "-x", cpp ? "c++" : "c"));
		preprocess.addAll(flags);
		preprocess.add(source.getAbsolutePath());
		String preprocessed = run(preprocess, directory, true);
		if (preprocessed != null) {
			readPreprocessed(preprocessed, directory, linkage);
		}

		File object = null;
		try {
			object = File.createTempFile("cdt-index", ".o");
			List<String> compile = new ArrayList<>(Arrays.asList("gcc", "-c", "-g", "-O0", "-fno-eliminate-unused-debug-types",
					"-x", cpp ? "c++" : "c"));
			compile.addAll(flags);
			compile.addAll(Arrays.asList(source.getAbsolutePath(), "-o", object.getAbsolutePath()));
			// Only declarations come from the debug information; CDT's indexer also records each
			// reference to a binding, which this one never does.
			if (run(compile, directory, false) != null) {
				String dump = run(Arrays.asList("readelf", "--debug-dump=rawline", "--debug-dump=info", object.getAbsolutePath()),
						directory, false);
				if (dump != null) {
					new DebugInfoReader(linkage, cpp).read(dump);
				}
			}
		} catch (IOException e) {
			// no declarations from this file
		} finally {
			if (object != null) {
				object.delete();
			}
		}
	}

	/**
	 * @return the GCC options for the entries the configuration's providers give for the file
	 */
	private static List<String> getCompilerFlags(IProject project, File root, File source,
			ICConfigurationDescription configuration, ILanguage language) {
		List<String> flags = new ArrayList<>();
		if (!(configuration instanceof ILanguageSettingsProvidersKeeper)) {
			return flags;
		}
		String relative = root.toPath().relativize(source.toPath()).toString().replace(File.separatorChar, '/');
		org.eclipse.core.resources.IFile file = project.getFile(relative);
		Set<ICLanguageSettingEntry> seen = new HashSet<>();
		for (ILanguageSettingsProvider provider : ((ILanguageSettingsProvidersKeeper) configuration).getLanguageSettingProviders()) {
			if (provider == null) {
				continue;
			}
			List<ICLanguageSettingEntry> entries = provider.getSettingEntries(configuration, file, language.getId());
			if (entries == null) {
				continue;
			}
			for (ICLanguageSettingEntry entry : entries) {
				// built-in entries are what GCC knows by itself
				if ((entry.getFlags() & ICLanguageSettingEntry.BUILTIN) != 0 || !seen.add(entry)) {
					continue;
				}
				switch (entry.getKind()) {
					case ICLanguageSettingEntry.INCLUDE_PATH:
						flags.add("-I" + entry.getName());
						break;
					case ICLanguageSettingEntry.MACRO:
						flags.add("-D" + entry.getName() + (entry.getValue().isEmpty() ? "" : "=" + entry.getValue()));
						break;
					case ICLanguageSettingEntry.INCLUDE_FILE:
						flags.addAll(Arrays.asList("-include", entry.getName()));
						break;
					case ICLanguageSettingEntry.MACRO_FILE:
						flags.addAll(Arrays.asList("-imacros", entry.getName()));
						break;
					default:
						break;
				}
			}
		}
		return flags;
	}

	/**
	 * Runs a tool and returns its standard output, or null when it cannot be run, fails (unless
	 * failure is accepted) or runs out of time.
	 */
	private static String run(List<String> command, File directory, boolean acceptFailure) {
		try {
			Process process = new ProcessBuilder(command).directory(directory).redirectError(ProcessBuilder.Redirect.DISCARD)
					.start();
			process.getOutputStream().close();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			Thread reader = new Thread(() -> {
				try (InputStream in = process.getInputStream()) {
					in.transferTo(output);
				} catch (IOException e) {
					// the process ended
				}
			});
			reader.start();
			if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				return null;
			}
			reader.join();
			if (process.exitValue() != 0 && !acceptFailure) {
				return null;
			}
			return output.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/**
	 * Reads the macros and the #include directives from "gcc -E -dD" output, whose line markers
	 * tell which file and line each output line comes from.
	 */
	private void readPreprocessed(String output, File directory, PDOMLinkage linkage) {
		String file = null;
		int line = 0;
		Map<String, List<PDOMInclude>> includes = new LinkedHashMap<>();
		for (String text : output.split("\n", -1)) {
			Matcher marker = LINE_MARKER.matcher(text);
			if (marker.matches()) {
				String path = unescape(marker.group(2));
				String markerFlags = " " + marker.group(3).trim() + " ";
				if (!path.startsWith("<")) {
					path = resolve(directory, path);
				}
				if (markerFlags.contains(" 1 ") && file != null && !file.startsWith("<") && !path.startsWith("<")) {
					includes.computeIfAbsent(file, f -> new ArrayList<>()).add(makeInclude(file, line, path));
				}
				file = path;
				if (!file.startsWith("<")) {
					includes.computeIfAbsent(file, f -> new ArrayList<>());
				}
				line = Integer.parseInt(marker.group(1));
				continue;
			}
			if (file != null && !file.startsWith("<")) {
				Matcher define = DEFINE.matcher(text);
				if (define.matches()) {
					addMacro(linkage, file, line, define.group(1), define.group(2), define.group(3));
				}
			}
			line++;
		}
		for (Map.Entry<String, List<PDOMInclude>> entry : includes.entrySet()) {
			PDOMFile indexFile = getFile(entry.getKey());
			if (!indexFile.hasIncludesRecorded()) {
				indexFile.setIncludes(entry.getValue());
			}
		}
	}

	private PDOMInclude makeInclude(String includer, int line, String included) {
		String text = getLineText(includer, line);
		int start = line > 0 && line <= lineStarts(includer).length ? lineStarts(includer)[line - 1] : 0;
		int directive = text.indexOf("include");
		if (directive >= 0) {
			for (int i = directive + "include".length(); i < text.length(); i++) {
				char open = text.charAt(i);
				if (open == '"' || open == '<') {
					int close = text.indexOf(open == '"' ? '"' : '>', i + 1);
					if (close > i) {
						return new PDOMInclude(text.substring(i + 1, close), start + i + 1, close - i - 1, getFile(included));
					}
					break;
				}
			}
		}
		// the name comes from a macro: only the line is known
		return new PDOMInclude(new File(included).getName(), start, 0, getFile(included));
	}

	private void addMacro(PDOMLinkage linkage, String file, int line, String name, String parameters, String expansion) {
		if (!fMacroKeys.add(file + ":" + line + ":" + name)) {
			return;
		}
		PDOMMacro macro = new PDOMMacro(fPDOM, linkage, name, parameters, expansion);
		int column = getLineText(file, line).indexOf(name);
		macro.addName(makeName(macro, file, line, column < 0 ? 0 : column + 1, name, true));
		fPDOM.addMacro(macro);
	}

	private PDOMFile getFile(String absolutePath) {
		IIndexFileLocation location = IndexLocationFactory.getIFLExpensive(fCProject, absolutePath);
		return fPDOM.getFile(absolutePath, location);
	}

	/**
	 * @param column
	 *            1-based column of the name, 0 when unknown: the name then holds the line
	 */
	private PDOMName makeName(PDOMBinding binding, String file, int line, int column, String name, boolean definition) {
		int[] starts = lineStarts(file);
		if (column > 0 && line > 0 && line <= starts.length) {
			return new PDOMName(binding, getFile(file), starts[line - 1] + column - 1, name.length(), definition);
		}
		return new PDOMName(binding, getFile(file), Math.max(line - 1, 0), -1, definition);
	}

	private String getText(String file) {
		return fTexts.computeIfAbsent(file, f -> {
			try {
				return new String(Files.readAllBytes(new File(f).toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				return "";
			}
		});
	}

	private int[] lineStarts(String file) {
		return fLineStarts.computeIfAbsent(file, f -> {
			String text = getText(f);
			List<Integer> starts = new ArrayList<>();
			starts.add(0);
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) == '\n') {
					starts.add(i + 1);
				}
			}
			return starts.stream().mapToInt(Integer::intValue).toArray();
		});
	}

	private String getLineText(String file, int line) {
		int[] starts = lineStarts(file);
		if (line < 1 || line > starts.length) {
			return "";
		}
		String text = getText(file);
		int end = line < starts.length ? starts[line] : text.length();
		return text.substring(starts[line - 1], end).replaceAll("[\r\n]+$", "");
	}

	private static String resolve(File directory, String path) {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(directory, path);
		}
		return file.toPath().toAbsolutePath().normalize().toString();
	}

	private static String unescape(String text) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				c = text.charAt(++i);
			}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * A debugging information entry of readelf's dump.
	 */
	private static final class Die {
		final long offset;
		final String tag;
		final Map<String, String> attributes = new HashMap<>();
		final List<Die> children = new ArrayList<>();
		Die parent;

		Die(long offset, String tag) {
			this.offset = offset;
			this.tag = tag;
		}

		String get(String attribute) {
			return attributes.get(attribute);
		}

		/** @return the value without readelf's "(indirect string, offset: 0x..): " prefix */
		String string(String attribute) {
			String value = attributes.get(attribute);
			if (value == null) {
				return null;
			}
			int prefix = value.startsWith("(") ? value.indexOf("): ") : -1;
			return (prefix >= 0 ? value.substring(prefix + 3) : value).trim();
		}

		/** @return the leading number of the value, or the default */
		long number(String attribute, long otherwise) {
			String value = attributes.get(attribute);
			if (value == null) {
				return otherwise;
			}
			String token = value.trim().split("\\s+")[0];
			try {
				return token.startsWith("0x") ? Long.parseUnsignedLong(token.substring(2), 16) : Long.parseLong(token);
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		boolean flag(String attribute) {
			return number(attribute, 0) != 0;
		}

		/** @return the offset of the entry the attribute refers to, or -1 */
		long reference(String attribute) {
			String value = attributes.get(attribute);
			if (value == null) {
				return -1;
			}
			Matcher matcher = REFERENCE.matcher(value);
			return matcher.find() ? Long.parseLong(matcher.group(1), 16) : -1;
		}
	}

	/**
	 * A type the C index has no kind for (C++ references, pointers to members, nullptr_t).
	 */
	private static final class OtherType implements IType {
		private final String fText;

		OtherType(String text) {
			fText = text;
		}

		@Override
		public String toString() {
			return fText;
		}
	}

	/**
	 * Turns readelf's dump of one object file ("--debug-dump=rawline --debug-dump=info") into
	 * bindings of the index.
	 */
	private final class DebugInfoReader {
		private final PDOMLinkage fLinkage;
		private final boolean fCpp;
		private final Map<Long, Die> fDies = new HashMap<>();
		private final List<Die> fUnits = new ArrayList<>();
		private final Map<Long, String> fDirectories = new HashMap<>();
		private final Map<Long, Long> fFileDirectories = new HashMap<>();
		private final Map<Long, String> fFileNames = new HashMap<>();
		private final Map<Long, IType> fTypes = new HashMap<>();
		private final Map<Long, PDOMBinding> fDieBindings = new HashMap<>();

		DebugInfoReader(PDOMLinkage linkage, boolean cpp) {
			fLinkage = linkage;
			fCpp = cpp;
		}

		void read(String dump) {
			readTree(dump);
			readFileTable(dump);
			for (Die unit : fUnits) {
				for (Die die : unit.children) {
					declare(die);
				}
			}
		}

		private void readTree(String dump) {
			Deque<Die> parents = new ArrayDeque<>();
			Die last = null;
			for (String line : dump.split("\n")) {
				Matcher die = DIE.matcher(line);
				if (die.find()) {
					int depth = Integer.parseInt(die.group(1));
					while (parents.size() > depth) {
						parents.pop();
					}
					if (die.group(4) == null) {
						// the end of a list of children
						last = null;
						continue;
					}
					Die entry = new Die(Long.parseLong(die.group(2), 16), die.group(4));
					if (depth == 0) {
						fUnits.add(entry);
						parents.clear();
					} else if (!parents.isEmpty()) {
						entry.parent = parents.peek();
						entry.parent.children.add(entry);
					}
					fDies.put(entry.offset, entry);
					parents.push(entry);
					last = entry;
					continue;
				}
				Matcher attribute = ATTRIBUTE.matcher(line);
				if (last != null && attribute.find()) {
					last.attributes.put(attribute.group(1), attribute.group(2));
				}
			}
		}

		/**
		 * Reads the directory and file name tables of the line program, which the DW_AT_decl_file
		 * numbers refer to.
		 */
		private void readFileTable(String dump) {
			int section = 0;
			boolean directoriesRead = false;
			boolean filesRead = false;
			for (String line : dump.split("\n")) {
				if (line.contains("The Directory Table")) {
					section = directoriesRead ? 0 : 1;
					directoriesRead = true;
					continue;
				}
				if (line.contains("The File Name Table")) {
					section = filesRead ? 0 : 2;
					filesRead = true;
					continue;
				}
				if (line.contains("Line Number Statements") || line.contains("Contents of the")) {
					section = 0;
					continue;
				}
				Matcher entry = TABLE_ENTRY.matcher(line);
				if (section == 1 && entry.matches()) {
					fDirectories.put(Long.parseLong(entry.group(1)), valueOf(entry.group(2)));
				} else if (section == 2 && entry.matches()) {
					String[] rest = entry.group(2).split("\t", 2);
					if (rest.length == 2 && rest[0].trim().matches("\\d+")) {
						fFileDirectories.put(Long.parseLong(entry.group(1)), Long.parseLong(rest[0].trim()));
						fFileNames.put(Long.parseLong(entry.group(1)), valueOf(rest[1]));
					}
				}
			}
			String compDir = fUnits.isEmpty() ? null : fUnits.get(0).string("DW_AT_comp_dir");
			if (compDir != null) {
				fDirectories.putIfAbsent(0L, compDir);
			}
		}

		/** @return a table value without readelf's "(indirect line string, ...): " prefix */
		private String valueOf(String text) {
			int prefix = text.indexOf("): ");
			if (text.startsWith("(") && prefix >= 0) {
				return text.substring(prefix + 3).trim();
			}
			String[] fields = text.split("\t");
			return fields[fields.length - 1].trim();
		}

		/** @return the absolute path of a DW_AT_decl_file number, or null */
		private String filePath(long number) {
			String name = fFileNames.get(number);
			if (name == null || name.startsWith("<")) {
				// no file, or the compiler's own "<built-in>"
				return null;
			}
			if (new File(name).isAbsolute()) {
				return resolve(null, name);
			}
			String directory = fDirectories.get(fFileDirectories.get(number));
			String compDir = fDirectories.get(0L);
			if (directory == null) {
				directory = compDir;
			} else if (!new File(directory).isAbsolute() && compDir != null) {
				directory = new File(compDir, directory).getPath();
			}
			return resolve(directory == null ? null : new File(directory), name);
		}

		/**
		 * Makes the binding a top-level or namespace entry declares, with its children.
		 */
		private void declare(Die die) {
			switch (die.tag) {
				case "DW_TAG_namespace":
					PDOMBinding namespace = bindingOf(die);
					if (namespace != null) {
						for (Die child : die.children) {
							declare(child);
						}
					}
					break;
				case "DW_TAG_structure_type":
				case "DW_TAG_union_type":
				case "DW_TAG_class_type":
				case "DW_TAG_typedef":
				case "DW_TAG_enumeration_type":
				case "DW_TAG_subprogram":
				case "DW_TAG_variable":
					bindingOf(die);
					break;
				default:
					break;
			}
		}

		/**
		 * @return the binding of a declaring entry, shared with the other translation units; null
		 *         for entries that declare nothing of their own
		 */
		private PDOMBinding bindingOf(Die die) {
			PDOMBinding known = fDieBindings.get(die.offset);
			if (known != null) {
				return known;
			}
			String name = die.string("DW_AT_name");
			if (die.get("DW_AT_specification") != null || die.get("DW_AT_abstract_origin") != null || die.flag("DW_AT_artificial")) {
				return null;
			}
			if (name == null) {
				if (!isType(die.tag) || die.tag.equals("DW_TAG_typedef")) {
					if (!die.tag.equals("DW_TAG_namespace")) {
						return null;
					}
					name = "(anonymous namespace)";
				} else {
					name = anonymousName(die);
				}
			}
			PDOMBinding parent = die.parent == null || die.parent.tag.equals("DW_TAG_compile_unit") ? null : bindingOf(die.parent);
			String qualified = (parent == null ? "" : fQualifiedNames.get(parent) + "::") + name;
			boolean definition = !die.flag("DW_AT_declaration");

			PDOMBinding binding;
			FunctionType functionType = null;
			String key = fLinkage.getLinkageID() + "|" + die.tag + "|" + qualified;
			if (die.tag.equals("DW_TAG_subprogram")) {
				functionType = functionType(die);
				if (fCpp) {
					key += functionType.parametersString();
				}
			}
			binding = fBindings.get(key);
			boolean created = binding == null;
			if (created) {
				binding = create(die, name, functionType);
				if (binding == null) {
					return null;
				}
				fBindings.put(key, binding);
				fQualifiedNames.put(binding, qualified);
				if (parent != null) {
					parent.addChild(binding);
				} else {
					fLinkage.addBinding(binding);
				}
			}
			fDieBindings.put(die.offset, binding);

			String file = filePath(die.number("DW_AT_decl_file", -1));
			if (file != null) {
				boolean anonymous = name.startsWith("{") || name.startsWith("(");
				binding.addName(makeName(binding, file, (int) die.number("DW_AT_decl_line", 0),
						anonymous ? 0 : (int) die.number("DW_AT_decl_column", 0), name, definition));
			}
			complete(die, binding, definition);
			return binding;
		}

		private PDOMBinding create(Die die, String name, FunctionType functionType) {
			switch (die.tag) {
				case "DW_TAG_namespace":
					return new PDOMNamespace(fPDOM, fLinkage, name);
				case "DW_TAG_structure_type":
				case "DW_TAG_union_type":
				case "DW_TAG_class_type":
					int key = die.tag.equals("DW_TAG_union_type") ? ICompositeType.k_union
							: die.tag.equals("DW_TAG_class_type") ? ICPPClassType.k_class : ICompositeType.k_struct;
					return fCpp ? new PDOMCPPClassType(fPDOM, fLinkage, name, key) : new PDOMCompositeType(fPDOM, fLinkage, name, key);
				case "DW_TAG_typedef":
					return new PDOMTypedef(fPDOM, fLinkage, name);
				case "DW_TAG_enumeration_type":
					return new PDOMEnumeration(fPDOM, fLinkage, name);
				case "DW_TAG_subprogram":
					return new PDOMFunction(fPDOM, fLinkage, name, functionType);
				case "DW_TAG_variable":
					return new PDOMVariable(fPDOM, fLinkage, name, typeOf(die));
				default:
					return null;
			}
		}

		/**
		 * Fills in what a binding gets from its definition: the type of a typedef, the members of
		 * a struct, the values of an enumeration. The first definition seen wins.
		 */
		private void complete(Die die, PDOMBinding binding, boolean definition) {
			if (binding instanceof PDOMTypedef) {
				fTypes.put(die.offset, (PDOMTypedef) binding);
				if (((PDOMTypedef) binding).getType() == null) {
					((PDOMTypedef) binding).setType(typeOf(die));
				}
			} else if (binding instanceof PDOMCompositeType) {
				PDOMCompositeType composite = (PDOMCompositeType) binding;
				fTypes.put(die.offset, composite);
				if (!definition || composite.isDefined()) {
					return;
				}
				composite.setDefined();
				for (Die child : die.children) {
					if (child.tag.equals("DW_TAG_member") && child.string("DW_AT_name") != null) {
						PDOMField field = new PDOMField(fPDOM, fLinkage, child.string("DW_AT_name"), typeOf(child));
						String file = filePath(child.number("DW_AT_decl_file", -1));
						if (file != null) {
							field.addName(makeName(field, file, (int) child.number("DW_AT_decl_line", 0),
									(int) child.number("DW_AT_decl_column", 0), field.getName(), true));
						}
						composite.addChild(field);
					} else {
						declare(child);
					}
				}
			} else if (binding instanceof PDOMEnumeration) {
				fTypes.put(die.offset, (PDOMEnumeration) binding);
				if (binding.getChildren().isEmpty()) {
					for (Die child : die.children) {
						if (child.tag.equals("DW_TAG_enumerator") && child.string("DW_AT_name") != null) {
							binding.addChild(new PDOMEnumerator(fPDOM, fLinkage, child.string("DW_AT_name"),
									child.number("DW_AT_const_value", 0)));
						}
					}
				}
			}
		}

		/** @return "{file:line:column}", the name of an anonymous type */
		private String anonymousName(Die die) {
			String file = filePath(die.number("DW_AT_decl_file", -1));
			return "{" + (file == null ? "?" : new File(file).getName()) + ":" + die.number("DW_AT_decl_line", 0) + ":"
					+ die.number("DW_AT_decl_column", 0) + "}";
		}

		private boolean isType(String tag) {
			return tag.endsWith("_type") || tag.equals("DW_TAG_typedef");
		}

		private FunctionType functionType(Die die) {
			List<IType> parameters = new ArrayList<>();
			for (Die child : die.children) {
				if (child.tag.equals("DW_TAG_formal_parameter") && !child.flag("DW_AT_artificial")) {
					parameters.add(typeOf(child));
				}
			}
			return new FunctionType(typeOf(die), parameters.toArray(new IType[parameters.size()]));
		}

		/** @return the type the entry's DW_AT_type names; void when it has none */
		private IType typeOf(Die die) {
			long reference = die.reference("DW_AT_type");
			Die target = reference < 0 ? null : fDies.get(reference);
			return target == null ? new BasicType(IBasicType.Kind.eVoid, false, false, false, false, false) : type(target);
		}

		private IType type(Die die) {
			IType known = fTypes.get(die.offset);
			if (known != null) {
				return known;
			}
			IType result;
			switch (die.tag) {
				case "DW_TAG_base_type":
					result = BasicType.fromName(die.string("DW_AT_name"));
					break;
				case "DW_TAG_pointer_type":
					result = new PointerType(typeOf(die));
					break;
				case "DW_TAG_const_type":
				case "DW_TAG_volatile_type":
					boolean isConst = die.tag.equals("DW_TAG_const_type");
					IType qualified = typeOf(die);
					if (qualified instanceof QualifierType) {
						QualifierType inner = (QualifierType) qualified;
						result = new QualifierType(inner.getType(), isConst || inner.isConst(), !isConst || inner.isVolatile());
					} else {
						result = new QualifierType(qualified, isConst, !isConst);
					}
					break;
				case "DW_TAG_restrict_type":
				case "DW_TAG_atomic_type":
					result = typeOf(die);
					break;
				case "DW_TAG_array_type":
					result = typeOf(die);
					List<Die> ranges = die.children.stream().filter(c -> c.tag.equals("DW_TAG_subrange_type"))
							.collect(Collectors.toList());
					if (ranges.isEmpty()) {
						result = new ArrayType(result, -1);
					}
					for (int i = ranges.size() - 1; i >= 0; i--) {
						Die range = ranges.get(i);
						long size = range.get("DW_AT_count") != null ? range.number("DW_AT_count", -1)
								: range.get("DW_AT_upper_bound") != null ? range.number("DW_AT_upper_bound", -2) + 1 : -1;
						result = new ArrayType(result, size);
					}
					break;
				case "DW_TAG_subroutine_type":
					result = functionType(die);
					break;
				case "DW_TAG_structure_type":
				case "DW_TAG_union_type":
				case "DW_TAG_class_type":
				case "DW_TAG_typedef":
				case "DW_TAG_enumeration_type":
					PDOMBinding binding = bindingOf(die);
					result = binding instanceof IType ? (IType) binding : new OtherType(String.valueOf(die.string("DW_AT_name")));
					break;
				case "DW_TAG_reference_type":
					result = new OtherType(typeOf(die) + "&");
					break;
				case "DW_TAG_rvalue_reference_type":
					result = new OtherType(typeOf(die) + "&&");
					break;
				default:
					result = new OtherType(die.string("DW_AT_name") != null ? die.string("DW_AT_name") : "?");
					break;
			}
			fTypes.put(die.offset, result);
			return result;
		}
	}
}
