/*
 * Builds a split build file from the project's current build configuration by walking its resolved
 * directives and regrouping them into several compiler invocations. The enabled strategies decide
 * the split points. execute runs the steps in a fixed order: it rejects altera or xilinx init
 * directives, visits the top file instance so each strategy can mark split files, expands
 * directives, writes per-invocation import files, then builds the text and writes it to
 * .dvt/<config>.build.split. While the text is built, shared state (pendingLines, originalState,
 * lastMatchedIndex, invocationRanges) tracks the current invocation and the chunk being assembled.
 * A top-level file that a strategy accepts starts a new chunk, preceded by generated glue files
 * that carry macros and imports.
 */
package ro.evvono.vlogdt.buildconfig.splitinvocation;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.ResolvedDirective;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationConfig;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.model.reflection.ExplicitImportInfo;
import ro.evvono.vlogdt.model.reflection.IRfFileInstanceVisitor;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public class SplitInvocation {

	/**
	 * Section headers join commentPrefix, a keyword and invocationSuffix, for example "// --- UVM
	 * INVOCATION --- " or "// --- PREPEND INVOCATION --- ".
	 */
	public static final String commentPrefix = "// --- ";
	public static final String invocationSuffix = " INVOCATION --- ";
	public static final String macroFilePrefix = "glue_macro_";

	private static final String altOrXilinxError = "Split cannot be done if using altera or xilinx";
	private static final String xilinxKeyword = "xilinx";
	private static final String alteraKeyword = "altera";
	private static final String defineDirective = "+define";
	private static final String defineAllDirective = "+defineall";
	private static final String missingPathSuffix = " // Path is inexistent";
	private static final String uvmKeyword = "UVM";
	private static final String prependKeyword = "PREPEND";
	private static final String importFilePrefix = "glue_import_";
	protected static final String prependFilePrefix = "glue_prepend_";
	private static final String originalLineHeader = "ORIGINAL INVOCATION LINE START: ";

	/**
	 * Used by directiveName to cut an option after its leading sign at the first plus or
	 * whitespace, so "+incdir+a/b" yields the name "+incdir".
	 */
	private static final Pattern whitespacePattern = Pattern.compile("[+\\s]");

	private IProject project;
	private RfProject rfProject;
	private String projectPath;
	private SplitInvocationMonitor monitor;
	private List<Invocation> cachedInvocations;
	private VlogFileInstance topInstance;

	/**
	 * Strategy order matters: loops over this list stop at the first strategy that accepts a path
	 * or option.
	 */
	private List<SplitInvocationStrategy> strategies;
	/**
	 * Maps an invocation number to the absolute path of its generated import file; it is filled
	 * before buildSplitText because appendInstanceMacros reads it.
	 */
	private Map<Integer, String> importFilePaths;
	/**
	 * Lines of the chunk currently being assembled; flushOriginalInvocation moves them into
	 * originalState.pendingPairs with a header.
	 */
	private StringBuilder pendingLines;
	/**
	 * Collects every finished invocation block and is appended last to the split file, after the
	 * sections and the strategy remainders.
	 */
	private StringBuilder trailingText;
	/**
	 * Position in includedInstances of the last top-level file matched, starting at -1 so the
	 * first search begins at index 0.
	 */
	private int lastMatchedIndex;
	private OriginalInvocationState originalState;
	private List<VlogFileInstance> includedInstances;
	/**
	 * Maps an invocation index to a (start, count) pair of its split chunks; this map is shared
	 * with the library strategy and shifted by buildSplitText once all sections are known.
	 */
	private Map<Integer, DVTPair<Integer, Integer>> invocationRanges;
	/**
	 * The "-f" prepend lines written while a UVM split was active; prependUvmHeader copies them
	 * under the UVM header.
	 */
	private List<String> uvmPrependLines;
	private String uvmHeader;

	/**
	 * The config flags choose which strategies run, and they are added in the fixed order DV, line
	 * count, library.
	 */
	public SplitInvocation(IProject project, SplitInvocationConfig config,
			SplitInvocationMonitor monitor) {
		this.project = project;
		this.monitor = monitor;
		this.rfProject = RfManager.getInstance().getVlogProject(project);
		this.projectPath = project.getLocation().makeAbsolute().toOSString();
		this.cachedInvocations = BuildConfigManagerCommon.getCurrentBuildConfig(project).getCachedInfo();
		this.invocationRanges = new HashMap<>();
		this.strategies = new ArrayList<>();
		if (config.getDv()) {
			this.strategies.add(new SplitInvocationDVStrategy(rfProject));
		}
		if (config.getNofLines()) {
			this.strategies.add(new SplitInvocationLineCountStrategy(config));
		}
		if (config.getEnabled()) {
			this.strategies.add(new SplitInvocationLibraryStrategy(rfProject, invocationRanges));
		}
		this.lastMatchedIndex = -1;
		this.originalState = new OriginalInvocationState();
		this.uvmPrependLines = new ArrayList<>();
	}

	/**
	 * Returns false without writing anything when an init directive names altera or xilinx, or
	 * when there is no top instance or it includes no files; the finally block resets the shared
	 * utility state on every exit, including cancellation.
	 */
	public boolean execute() throws Exception {
		try {
			for (ResolvedDirective directive : BuildConfigManager.getResolvedDirectives(project)) {
				String str = directive.getName();
				if (IBuildConfigParserConstants.initPattern.matcher(str).matches() &&
					(str.contains(xilinxKeyword) || str.contains(alteraKeyword))) {
					VlogSplitInvocationUtils.showWarning(altOrXilinxError);
					return false;
				}
			}
			topInstance = rfProject.getPreprocessingTable().getTopFileInstance();
			if (topInstance != null) {
				includedInstances = topInstance.getIncludedInstances();
			}
			// The null check comes first so includedInstances, which is only set when topInstance
			// exists, is never read unset.
			if (topInstance == null || includedInstances.isEmpty()) {
				return false;
			}
			// Clears the previous run's glue files before new ones are written into the same
			// directory.
			removeSplitConfig();
			visitFileInstances();
			List<ResolvedDirective> directives = expandDirectives();
			// Must run before buildSplitText, which looks up these paths while emitting each
			// chunk.
			importFilePaths = writeImportFiles();
			writeBuildFile(buildSplitText(directives));
			return true;
		} finally {
			VlogSplitInvocationUtilsCommon.reset();
		}
	}

	private void removeSplitConfig() throws Exception {
		Path splitConfigPath = Paths.get(projectPath, ".dvt", "split_config");
		if (splitConfigPath.toFile().exists()) {
			DVTFileUtils.getInstance().deleteTree(splitConfigPath);
		}
	}

	private void visitFileInstances() throws Exception {
		// Gives every strategy a start and end callback around each file, and lets the strategies
		// decide how far the walk descends.
		IRfFileInstanceVisitor visitor = new IRfFileInstanceVisitor() {
			@Override
			public void onStart(VlogFileInstance file) {
				for (SplitInvocationStrategy strategy : strategies) {
					strategy.onFileStart(file);
				}
			}

			@Override
			public boolean visit(VlogFileInstance file) {
				if (monitor.isCancelled()) {
					throw new BuildCancelException();
				}
				// Descends only if at least one strategy does not treat the file as split; the
				// return value is then true only when some strategy reports it as a split file.
				boolean visitInto = false;
				for (SplitInvocationStrategy strategy : strategies) {
					if (!strategy.shouldSplitFile(file)) {
						visitInto = true;
						break;
					}
				}
				if (!visitInto) {
					return false;
				}
				boolean isSplitFile = false;
				for (SplitInvocationStrategy strategy : strategies) {
					if (strategy.isSplitFile(file)) {
						isSplitFile = true;
						break;
					}
				}
				return isSplitFile;
			}

			@Override
			public void onEnd(VlogFileInstance file) {
				for (SplitInvocationStrategy strategy : strategies) {
					strategy.onFileEnd(file);
				}
			}
		};
		topInstance.visitInstances(visitor);
	}

	/**
	 * Expands array/range directives
	 *
	 * @return A list of expanded ResolvedDirective-s
	 */
	private List<ResolvedDirective> expandDirectives() {
		List<ResolvedDirective> output = new ArrayList<>();
		Set<String> exclusiveCheck = new HashSet<>();

		for (ResolvedDirective directive : BuildConfigManager.getResolvedDirectives(project)) {
			String str = directive.getName();
			if (str == null) {
				continue;
			}

			// Duplicate exclusive init check
			if (directive.isExclusive()) {
				if (exclusiveCheck.contains(str)) {
					continue;
				} else {
					exclusiveCheck.add(str);
				}
			}

			List<DVTPair<String, List<String>>> entries = directive.getEntries();
			if (entries.size() == 1) {
				DVTPair<String, List<String>> entry = entries.get(0);
				String pattern = entry.getKey();
				if (pattern == null) {
					continue;
				}
				List<String> repls = entry.getValue();
				if (repls == null) {
					continue;
				}
				// Example: name "+incdir+d$i", pattern "$i", replacements ["0","1"] gives
				// "+incdir+d0" and "+incdir+d1"; a null replacement keeps the name and marks the
				// copy enabled, which appendDirective renders with the path-missing comment.
				for (String repl : repls) {
					ResolvedDirective copy;
					if (repl == null) {
						copy = directive.copyAs(str);
						copy.setEnabled(true);
					} else {
						copy = directive.copyAs(str.replace(pattern, repl));
					}
					output.add(copy);
				}
				continue;
			}

			// Several entries: substitute the first value of each in order
			String expansion = str;
			int offset = 0;
			for (DVTPair<String, List<String>> entry : entries) {
				String pattern = entry.getKey();
				if (pattern == null) {
					continue;
				}
				List<String> repls = entry.getValue();
				if (repls == null || repls.isEmpty()) {
					continue;
				}
				String repl = repls.get(0);
				if (repl == null) {
					directive.setEnabled(true);
					continue;
				}
				// Stops substituting once the offset passes the end or a pattern is not found; the
				// directive is still emitted with the substitutions done so far.
				if (offset >= expansion.length()) {
					break;
				}
				int start = expansion.indexOf(pattern, offset);
				if (start == -1) {
					break;
				}
				expansion = expansion.substring(0, start) + repl + expansion.substring(start + pattern.length());
				offset = start + repl.length();
			}
			output.add(directive.copyAs(expansion));
		}

		return output;
	}

	/**
	 * Writes one glue_import_<n>.sv per invocation number, each line reading "import pkg::name;"
	 * or "import pkg::*;". The order inside a file follows HashSet iteration, and duplicates
	 * collapse.
	 */
	private Map<Integer, String> writeImportFiles() throws Exception {
		Map<Integer, String> output = new HashMap<>();
		Map<Integer, Set<String>> collected = collectImports();
		if (collected.isEmpty()) {
			return output;
		}

		Path cfgDir = SplitInvocationUtils.getSplitConfigDir(project);

		for (Map.Entry<Integer, Set<String>> entry : collected.entrySet()) {
			Integer index = entry.getKey();
			Set<String> imports = entry.getValue();

			String fileName = importFilePrefix + index + ".sv";
			Path importPath = Paths.get(cfgDir.toString(), fileName);
			try (BufferedWriter writer = Files.newBufferedWriter(importPath)) {
				for (String imp : imports) {
					writer.write("import " + imp + ";");
					writer.newLine();
				}
			}
			output.put(index, importPath.toAbsolutePath().toString());
		}

		return output;
	}

	/**
	 * Collects package imports for each invocation.
	 *
	 * @return Map: invocation number to set of import strings
	 */
	private Map<Integer, Set<String>> collectImports() {
		Map<Integer, Set<String>> collected = new HashMap<>();

		// Iterate libraries to find ImportInfo entries with invocation numbers
		Collection<RfLibrary> libraries = rfProject.getLibraries();
		if (libraries == null) {
			return collected;
		}

		for (RfLibrary library : libraries) {
			List<ImportInfo> allImports = library.getAllImportDeclarations();
			if (allImports == null || allImports.isEmpty()) {
				continue;
			}

			for (ImportInfo imp : allImports) {
				// Skip imports not associated with an invocation
				if (imp.getInvocNumber() == -1) {
					continue;
				}

				String packageName = imp.getPackageName() + "::";
				// An explicit import becomes "pkg::elem"; any other import becomes the wildcard
				// "pkg::*".
				String value = imp instanceof ExplicitImportInfo
						? packageName + ((ExplicitImportInfo) imp).getElementName()
						: packageName + "*";

				Set<String> imports = collected.get(imp.getInvocNumber());
				if (imports == null) {
					imports = new HashSet<>();
					collected.put(imp.getInvocNumber(), imports);
				}
				imports.add(value);
			}
		}

		return collected;
	}

	/**
	 * Writes the text next to the build config as <config>.build.split, refreshes both .dvt
	 * folders one level deep so the workspace sees the new files, then opens the file if it
	 * resolves to a workspace file.
	 */
	private void writeBuildFile(String text) throws Exception {
		String splitConfig = BuildConfigManagerCommon.getCurrentBuildConfig(project).getName();
		String name = splitConfig + ".build.split";
		Path path = Paths.get(projectPath, ".dvt", name);
		try (BufferedWriter writer = Files.newBufferedWriter(path)) {
			writer.write(text);
		}
		IFolder rootIFolder = project.getFolder(".dvt");
		IFolder configIFolder = project.getFolder(Paths.get(".dvt", "split_config").toString());
		rootIFolder.refreshLocal(IResource.DEPTH_ONE, null);
		configIFolder.refreshLocal(IResource.DEPTH_ONE, null);
		// Open the build file in the UI
		IFile file = DVTFileUtils.getInstance().resolveAbsoluteFile(project, path.toAbsolutePath().toString());
		if (file != null) {
			VlogSplitInvocationUtils.showDocument(file);
		}
	}

	/**
	 * Output order is: option flags and experimental directives, then exclusive directives under a
	 * prepend-init header, then the UVM section, then each strategy's remainder, then the
	 * per-invocation blocks gathered in trailingText.
	 */
	private String buildSplitText(List<ResolvedDirective> directives) throws Exception {
		StringBuilder output = new StringBuilder();
		StringBuilder processorSection = new StringBuilder();
		StringBuilder invocationSection = new StringBuilder();
		StringBuilder uvmSection = new StringBuilder();
		trailingText = new StringBuilder();
		pendingLines = new StringBuilder();
		for (ResolvedDirective directive : directives) {
			if (monitor.isCancelled()) {
				throw new BuildCancelException();
			}
			String options = directive.getName();
			// Include-file directives (-f, -F, -file) are dropped because their contents already
			// appear among the resolved directives.
			String directiveName = directiveName(options);
			if (options == null || directiveName.equals("-f") || directiveName.equals("-F")
					|| directiveName.equals("-file")) {
				continue;
			}
			// UVM handled as a split
			if (directiveName.equals("-uvm")) {
				if (uvmSection.isEmpty()) {
					uvmSection.append(options).append("\n");
					uvmHeader = originalState.initPrefix;
				}
				// Count as split
				originalState.split = true;
				continue;
			}
			if (directiveName.equals("+dvt_prepend_init")) {
				continue;
			}
			// advanceLastMatchedIndex runs here too, so a file emitted as exclusive is skipped by
			// later gap searches.
			if (directive.isExclusive()) {
				addPrependHeader(invocationSection);
				appendDirective(directive, invocationSection);
				advanceLastMatchedIndex(directiveName);
				continue;
			}
			// Full line init pattern
			if (IBuildConfigParserConstants.initPattern.matcher(options).matches()) {
				// Make sure all previous invocations are flushed before moving
				// to the next one
				flushPending();
				originalState.nextInvocation(options, cachedInvocations);
				continue;
			}
			// Known option flags and experimental directives
			if (isDirectiveKeyword(directive)) {
				appendDirective(directive, processorSection);
			} else if (options.startsWith("-") || options.startsWith("+")) {
				// Unknown + and - keywords are not instances
				boolean processed = false;
				for (SplitInvocationStrategy strategy : strategies) {
					if (strategy.matchesInvocation(options, originalState.index)) {
						processed = true;
						break;
					}
				}
				if (!processed) {
					appendDirective(directive, originalState.buffer);
				}
			} else { // Potential top-level file
				ParserPath path = new ParserPath(options);
				// Keep everything for unidentified
				if (!rfProject.isCompiled(path)) {
					appendDirective(directive, originalState.buffer);
					continue;
				}
				boolean processed = false;
				for (SplitInvocationStrategy strategy : strategies) {
					if (strategy.processPath(path, originalState)) {
						processed = true;
						break;
					}
				}
				// When a strategy starts a new chunk here, the glue macro and import files for the
				// gap since the last match are emitted before the file itself.
				if (processed) {
					// Fill gap between previous and current
					appendInstanceMacros(options);
					for (SplitInvocationStrategy strategy : strategies) {
						strategy.beginPath(path);
					}
				}
				appendDirective(directive, pendingLines);
				for (SplitInvocationStrategy strategy : strategies) {
					strategy.endPath(path);
				}
				advanceLastMatchedIndex(directiveName);
			}
		}
		if (processorSection.length() != 0) {
			processorSection.append("\n");
		}
		if (invocationSection.length() != 0) {
			invocationSection.append("\n");
		}
		if (uvmSection.length() != 0) {
			uvmSection.append("\n");
		}
		// The final flush writes the last invocation, which no following init line would trigger.
		flushPending();
		prependUvmHeader(uvmSection);
		output.append(processorSection).append(invocationSection).append(uvmSection);

		// Counts the blocks placed before the invocation blocks: one for a UVM section and one per
		// strategy with pending invocations. Example: offset 2 turns range (3,3) into (5,3).
		int offset = 0;
		if (uvmSection.length() != 0) {
			offset++;
		}

		for (SplitInvocationStrategy strategy : strategies) {
			if (monitor.isCancelled()) {
				throw new BuildCancelException();
			}
			if (strategy.hasPendingInvocations()) {
				offset++;
			}
		}
		final int _offset = offset;
		invocationRanges.replaceAll((k, v) -> {
			// Ignore empty entries
			if (k.intValue() != 0 || v.getValue().intValue() != 0) {
				v.setKey(v.getKey().intValue() + _offset);
			}
			return v;
		});

		// Process strategies epilogue
		for (SplitInvocationStrategy strategy : strategies) {
			if (monitor.isCancelled()) {
				throw new BuildCancelException();
			}
			output.append(strategy.buildRemainder());
		}

		output.append(trailingText);

		return output.toString();
	}

	/**
	 * Returns the option itself for non-flag text, a fixed two-character name for the compact -I,
	 * -D and -L forms, and otherwise the sign plus the text up to the first plus or whitespace.
	 * Example: "+define+A=1" gives "+define" and "-Ifoo" gives "-I".
	 */
	private String directiveName(String options) {
		if (options == null) {
			return "";
		}
		if (!options.startsWith("+") && !options.startsWith("-")) {
			return options;
		}
		// Check for compact forms
		if (options.startsWith("-I")) {
			return "-I";
		}
		if (options.startsWith("-D")) {
			return "-D";
		}
		if (options.startsWith("-L")) {
			return "-L";
		}
		char operator = options.charAt(0);
		String[] split = options.substring(1).split(whitespacePattern.toString());
		if (split.length == 0) {
			return "";
		}
		return operator + split[0];
	}

	/**
	 * Prepend UVM prepend file directives first line to UVM invocations.
	 *
	 * @param buf the UVM invocation buffer
	 */
	private void prependUvmHeader(StringBuilder buf) {
		if (buf.length() == 0) {
			return;
		}
		StringBuilder header = new StringBuilder();
		header.append(uvmHeader).append("\n");
		header.append(commentPrefix).append(uvmKeyword).append(invocationSuffix).append("\n");
		for (String line : uvmPrependLines) {
			header.append(line);
		}
		buf.insert(0, header);
	}

	/**
	 * The order matters: the open chunk is paired first, then all pairs are written to
	 * trailingText, then the range is recorded from the pair count, and finally the strategies are
	 * reset for the next invocation.
	 */
	private void flushPending() throws Exception {
		flushOriginalInvocation();
		writeInvocations(trailingText);
		recordInvocationRange();
		for (SplitInvocationStrategy strategy : strategies) {
			strategy.reset();
		}
	}

	/**
	 * Ranges are contiguous and start at 1. Example: invocation 0 with 2 chunks gives (1,2), and
	 * invocation 1 with 3 chunks then starts at 1+2, giving (3,3); index 0 with no chunks stays
	 * (0,0).
	 */
	private void recordInvocationRange() {
		int index = originalState.index;
		int limit = originalState.pendingPairs.size();

		int start = 0;
		if (index == 0 && limit != 0) {
			start = 1;
		} else if (index > 0) {
			start = invocationRanges.get(index - 1).getKey() + invocationRanges.get(index - 1).getValue();
			// Make all entries inclusive for start + length range
			if (start == 0) {
				start = 1;
			}
		}
		invocationRanges.put(index, new DVTPair<>(start, limit));
	}

	private void appendDirective(ResolvedDirective directive, StringBuilder buf) {
		String name = directive.getName();
		name = quoteSpaces(name);
		// Enabled directives get the path-missing comment appended; others are written as they
		// stand.
		if (!directive.isEnabled()) {
			buf.append(name).append("\n");
		} else {
			buf.append(name).append(missingPathSuffix).append("\n");
		}
	}

	/**
	 * Adds double quotes around values or paths that contain spaces. Example: "+define+A=b c"
	 * splits on plus into ["", "define", "A=b c"]; scanning starts at field 2, "b c" is found
	 * after "=", and the result is +define+A="b c". Replacement is by text, so every equal
	 * occurrence in the option is quoted.
	 */
	private String quoteSpaces(String options) {
		String directiveName = directiveName(options);
		if (directiveName.equals("+dvt_setenv") || directiveName.equals("+dvt_env") || directiveName.equals(defineDirective) || directiveName.equals(defineAllDirective)) {
			String[] fields = options.split("\\+");
			for (int i = options.startsWith("-") ? 1 : 2; i < fields.length; i++) {
				String field = fields[i];
				if (field.isEmpty()) {
					continue;
				}
				String[] subFields = field.split("=", 2);
				for (int j = 0; j < subFields.length; j++) {
					String strToken = subFields[j];
					if (strToken.contains(" ")) {
						options = options.replace(strToken, "\"" + strToken + "\"");
					}
				}
			}
		}
		// For the dash define forms, only the text after the first "=" is checked and quoted, as
		// in -define A="b c".
		if (directiveName.equals("-define") || directiveName.equals("-defineall") || directiveName.equals("-sndefine")) {
			String[] fields = options.split("=", 2);
			if (fields.length > 1 && fields[1].contains(" ")) {
				options = options.replace(fields[1], "\"" + fields[1] + "\"");
			}
		}
		// A space may occur in paths; quote the options
		if (!options.startsWith("-") && !options.startsWith("+") && options.contains(" ")) {
			options = "\"" + options + "\"";
		}
		return options;
	}

	/**
	 * Matches the bare directive name against the option-flag list and against "+" plus each
	 * experimental directive name.
	 */
	private boolean isDirectiveKeyword(ResolvedDirective directive) {
		String directiveName = directiveName(directive.getName());
		// Option flags
		for (String flag : SplitInvocationUtils.OPTION_FLAGS) {
			if (directiveName.equals(flag)) {
				return true;
			}
		}
		// Experimental directives
		for (IBuildConfigParserConstants.Directive dir : IBuildConfigParserConstants.Directive.getAllDirectives()) {
			if (!dir.isExperimental()) {
				continue;
			}
			if (directiveName.equals("+" + dir.toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the header only into an empty buffer, so it appears once, before the first exclusive
	 * directive.
	 */
	private void addPrependHeader(StringBuilder buf) {
		if (buf.length() == 0) {
			buf.append("+dvt_prepend_init").append("\n");
			buf.append(commentPrefix).append(prependKeyword).append(invocationSuffix).append("\n");
		}
	}

	/**
	 * Returns the included instance just before the first match of this path after
	 * lastMatchedIndex. Example: included [a,b,c], lastMatchedIndex 0, path c gives b. It returns
	 * null for flags, for a match at position 0, or when nothing matches.
	 */
	private VlogFileInstance findNextInstance(String options) {
		if (options.startsWith("-") || options.startsWith("+")) {
			return null;
		}
		VlogFileInstance output = null;
		ParserPath path = new ParserPath(options);

		for (int i = lastMatchedIndex + 1; i < includedInstances.size(); i++) {
			if (!path.equals(includedInstances.get(i).getParserPath())) {
				continue;
			}
			// Initial instance has no previous gap
			if (i > 0) {
				output = includedInstances.get(i - 1);
			}
			break;
		}

		return output;
	}

	/**
	 * Moves lastMatchedIndex to the first later instance with this path; if none exists it stays
	 * put. Flags never move it.
	 */
	private void advanceLastMatchedIndex(String directiveName) {
		if (directiveName.startsWith("-") || directiveName.startsWith("+")) {
			return;
		}
		ParserPath path = new ParserPath(directiveName);

		for (int i = 0; i < includedInstances.size(); i++) {
			if (includedInstances.get(i).getParserPath().equals(path) && i > lastMatchedIndex) {
				lastMatchedIndex = i;
				break;
			}
		}
	}

	/**
	 * Writes the file to reference macros between lastMatchedIndex and current
	 * path
	 */
	private void appendInstanceMacros(String options) throws Exception {
		if (!originalState.pending) {
			originalState.pending = true;
		}
		VlogFileInstance prevInstance = findNextInstance(options);
		if (prevInstance == null) {
			return;
		}
		flushOriginalInvocation();

		String macroPath = writeMacroFile(prevInstance);
		String importPath = importFilePaths.get(originalState.index);
		if (macroPath != null) {
			pendingLines.append(macroPath).append("\n");
		}
		if (importPath != null) {
			pendingLines.append(importPath).append("\n");
		}
	}

	/**
	 * Saves the current buffer lines as comment header + body pair.
	 */
	private void flushOriginalInvocation() {
		if (pendingLines.length() == 0) {
			return;
		}
		// The body is copied because pendingLines is cleared and reused for the next chunk.
		StringBuilder body = new StringBuilder(pendingLines);
		StringBuilder header = buildInvocationHeader();
		originalState.pendingPairs.add(new DVTPair<>(body, header));
		pendingLines.setLength(0);
	}

	/**
	 * Each chunk becomes the init prefix line, its comment header, the invocation's prepend "-f"
	 * line, every strategy's parameters for that chunk index, and the body.
	 */
	private void writeInvocations(StringBuilder output) throws Exception {
		StringBuilder prepend = new StringBuilder();
		if (!originalState.pendingPairs.isEmpty()) {
			prepend = writePrependFile();
		}
		for (int i = 0; i < originalState.pendingPairs.size(); i++) {
			DVTPair<StringBuilder, StringBuilder> pair = originalState.pendingPairs.get(i);
			StringBuilder body = pair.getKey();
			StringBuilder header = pair.getValue();
			StringBuilder paramLines = new StringBuilder();
			for (SplitInvocationStrategy strategy : strategies) {
				StringBuilder params = strategy.buildInvocation(originalState, i);
				paramLines.append(params);
			}
			output.append(originalState.initPrefix).append("\n")
			.append(header)
			.append(prepend)
			.append(paramLines)
			.append(body).append("\n");
		}
	}

	/**
	 * Returns an empty builder when nothing was buffered; otherwise it writes the buffer to
	 * glue_prepend_<index>.f and returns a "-f <path>" line.
	 */
	private StringBuilder writePrependFile() throws Exception {
		StringBuilder output = new StringBuilder();
		if (originalState.buffer.length() == 0) {
			return output;
		}
		Path cfgDir = SplitInvocationUtils.getSplitConfigDir(project);
		String fileName = prependFilePrefix + originalState.index + ".f";
		Path paramPath = Paths.get(cfgDir.toString(), fileName);
		try (BufferedWriter writer = Files.newBufferedWriter(paramPath)) {
			writer.write(originalState.buffer.toString());
			writer.newLine();
		}
		output.append("-f ").append(paramPath.toAbsolutePath().toString()).append("\n");
		if (originalState.split) {
			uvmPrependLines.add(output.toString());
		}
		return output;
	}

	/**
	 * Builds the comment header for an invocation block.
	 */
	private StringBuilder buildInvocationHeader() {
		StringBuilder header = new StringBuilder();
		header.append(commentPrefix);
		for (SplitInvocationStrategy strategy : strategies) {
			strategy.appendSplitHeader(header);
		}
		header.append(originalLineHeader).append(originalState.currentLine).append(" ---\n");
		return header;
	}

	/**
	 * Writes the macros defined up to prevInstance in the current invocation
	 * to a macro file in the split config directory
	 *
	 * @param prevInstance the file instance whose defines are collected
	 * @return the absolute path to the macro file or null if none was created
	 */
	private String writeMacroFile(VlogFileInstance prevInstance) throws Exception {
		List<VlogMacroInfo> macros = new ArrayList<>();
		prevInstance.getAllDefines(macros);
		StringBuilder defineBlock = new StringBuilder();
		// Defines are scanned from last to first, so they are written in reverse order. Defines
		// visible from the top instance are skipped, and the scan stops at the first define from
		// another invocation.
		for (int i = macros.size() - 1; i >= 0; i--) {
			VlogMacroInfo macro = macros.get(i);
			if (VlogSplitInvocationUtilsCommon.isMacroVisibleIn(macro, topInstance)) {
				continue;
			}
			// Stop at the first macro from another invocation
			if (macro.getFileInstance().getInvocNumber() == originalState.index) {
				defineBlock.append(VlogSplitInvocationUtilsCommon.toDefineDirective(macro)).append("\n");
			} else {
				break;
			}
		}
		if (defineBlock.length() == 0) {
			return null;
		}
		Path cfgDir = SplitInvocationUtils.getSplitConfigDir(project);
		// argIndex advances only when a file is actually written, giving names such as
		// glue_macro_2_1.sv, then glue_macro_2_2.sv.
		originalState.argIndex++;
		String fileName = macroFilePrefix + originalState.index + "_" + originalState.argIndex +  ".sv";
		Path defsPath = Paths.get(cfgDir.toString(), fileName);
		try (BufferedWriter writer = Files.newBufferedWriter(defsPath)) {
			writer.write(defineBlock.toString());
		}
		return defsPath.toAbsolutePath().toString();
	}

}
