/*
 * Computes content-assist proposals for the expression that ends at an editor offset.
 * computeProposals builds a tokenizer from the document, parses with an entry rule chosen by
 * project mode (SLN, SDL or plain), and walks the tree with an R2LWalker built over this manager.
 * The overriding get...Proposals methods each answer one kind of completion request. They query
 * the project's reflection model for structs, fields, methods, enums, packages, macros or files,
 * filter by the typed prefix through the shared matchFlags, and return a sorted array, often a
 * single R2LNoProposalElement when nothing applies. The tokenizer assigned in computeProposals is
 * read again by getTokenProposals, getTypeMemberProposals, getMethodArgumentProposals and
 * getChainProposals. Most collections are capped at MAX_ITEMS, and file listing is bounded by a
 * count and a timeout.
 */
package ro.evvono.edt.base.r2lparser;

import antlr.collections.AST;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.CompilationUnitProperties;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMacroLayer;
import ro.evvono.edt.base.model.reflection.RfMeImplicitVariable;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfSDLToolEditorAvoidCallLayer;
import ro.evvono.edt.base.model.reflection.RfSDLToolEditorPrioritizeCallLayer;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfTemplateStructInstance;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.edt.base.model.reflection.util.NullProtectedList;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.editor.override.OverrideMethodsUtils;

/**
 * Extends R2LManager, whose fields it reads throughout: project, module, scope, offset, document,
 * currentPackage, variableFlags, coverItemOptions and tokenizer.
 */
public class R2LProposalManager extends R2LManager {

	/**
	 * Cap passed to most NullProtectedList collectors through setMaxNofItems; the methods here
	 * catch MaxNofItemsReached around their add calls and go on with the partial list gathered so
	 * far.
	 */
	public static final int MAX_ITEMS = 500;
	/**
	 * Wall-clock limit, in milliseconds, for one SafeFileLister run over one directory; on expiry
	 * TIMEOUT_MARKER is appended and listing stops.
	 */
	public static final long TIMEOUT_MS = 2000;
	/**
	 * Number of entries one SafeFileLister run accepts before it appends LIMIT_MARKER and stops.
	 */
	public static final long MAX_FILE_COUNT = 20;

	/**
	 * Bit set handed to every prefix lookup. The first constructor builds it from preferences: 8
	 * for ignore case, 4 for camel case, 2 for prefix match. For example, ignore case on and camel
	 * case off gives 8 | 0 | 2 = 10. The second constructor fixes it at 48, which contains the
	 * 0x10 bit that the subtype helpers test.
	 */
	private int matchFlags;

	/**
	 * Used by getFileProposals to reach the IEProject and its compilation unit properties.
	 */
	private AbstractEModelManager modelManager;

	/** a call follows the name: the fields of a bit list are not proposed, as in the tooltip */
	private boolean skipFields;

	/**
	 * Orders R2LCandidateWrapper entries for SDL parameter proposals: exact matches first, then
	 * elements named like the typed token, then by ascending priority, then by name ignoring case.
	 */
	static class R2LCandidateWrapperComparator implements Comparator {

		/**
		 * Typed token that earns a candidate a place ahead of others with the same exactMatch
		 * value; when null, the name rules are skipped and priority decides.
		 */
		String preferredName;

		public R2LCandidateWrapperComparator(String preferredName) {
			this.preferredName = preferredName;
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareCandidates((R2LCandidateWrapper) arg0, (R2LCandidateWrapper) arg1);
		}

		/**
		 * Worked case with preferredName "x": A is exact with priority 2 and B is not exact with
		 * priority 0, so A comes first. Both not exact, A named "x" with priority 2 and B named
		 * "y" with priority 0, so A still comes first. If both are named "x", priority 0 sorts
		 * before priority 2.
		 */
		public int compareCandidates(R2LCandidateWrapper candidate1, R2LCandidateWrapper candidate2) {

			if (candidate1.exactMatch && !candidate2.exactMatch) {
				return -1;
			} else if (!candidate1.exactMatch && candidate2.exactMatch) {
				return 1;
			} else if (preferredName != null && preferredName.equals(candidate1.element.getName()) && preferredName.equals(candidate2.element.getName())) {
				return candidate1.priority - candidate2.priority;
			} else if (preferredName != null && preferredName.equals(candidate1.element.getName())) {
				return -1;
			} else if (preferredName != null && preferredName.equals(candidate2.element.getName())) {
				return 1;
			} else if(candidate1.priority != candidate2.priority) {
				return candidate1.priority - candidate2.priority;
			} else {
				// Final tie-break is a case-insensitive name order, so "Addr" and "addr" compare
				// equal here.
				return candidate1.element.getName().compareToIgnoreCase(candidate2.element.getName());
			}
		}

	}

	/**
	 * Sentinel entries that SafeFileLister appends when it stops early. getFileProposals stores
	 * them by file name like any other match, so they can appear in its returned array.
	 */
	public static final File TIMEOUT_MARKER = new File("TIMEOUT");
	public static final File LIMIT_MARKER = new File("NUMBER");

	/**
	 * Matches placeholders such as "<ev>" or "<port'kind>" in a macro's string literal; text with
	 * a space or another character outside the class, such as "<a b>", is not matched.
	 */
	private static final Pattern ANGLE_BRACKET_PATTERN = Pattern.compile("<[a-zA-Z0-9'_]+>");

	/**
	 * Reads the three content-assist preferences once, so later changes to them do not affect an
	 * existing manager.
	 */
	public R2LProposalManager(IEPluginConfig config, RfProject project, IRfScope followTokens, String lastToken,
			ParserPath parserPath, IDocument document, int length, int selectedText) {
		super(project, followTokens, lastToken, parserPath, document, length, selectedText);
		boolean ignoreCase = config.getPlugin().getPreferenceStore().getBoolean("ca.ignore_case");
		boolean camelCase = config.getPlugin().getPreferenceStore().getBoolean("ca.camel_case");

		// Bit 2 is set when the prefix-match preference is on or when camel case is off. With all
		// three preferences off the flags are 2, and with ignore case alone they are 10.
		matchFlags = (ignoreCase ? 8 : 0) | (camelCase ? 4 : 0)
				| (config.getPlugin().getPreferenceStore().getBoolean("ca.prefix_match") || !camelCase ? 2 : 0);

		modelManager = config.getEModelManager();
	}

	/**
	 * Preferences are not read here; matchFlags is fixed at 48 (0x20 | 0x10). Bit 8 is then clear,
	 * so matchesPrefix stays case-sensitive, and the subtype helpers take their 0x10 branch, which
	 * proposes bare enum names.
	 */
	public R2LProposalManager(IEPluginConfig config, RfProject project, IRfScope followTokens, String lastToken,
			ParserPath parserPath, IDocument document, int length, int selectedText, boolean skipInstantiation) {
		super(project, followTokens, lastToken, parserPath, document, length, selectedText);
		this.matchFlags = 48;
		this.modelManager = config.getEModelManager();
	}

	/**
	 * Returns null because this manager produces proposal lists rather than a single resolved
	 * element.
	 */
	@Override
	public RfWNamedElementAndScope computeElement() {
		return null;
	}

	/**
	 * Parses the text before the offset, walks the tree to get a result, and guarantees a non-null
	 * container carrying the current scope unless there is no scope or an exception occurs.
	 */
	@Override
	public R2LResultContainer computeProposals() {

		// Without a scope there is nothing to resolve against, so null is returned rather than a
		// no-proposal container.
		if(this.scope == null) {
			return null;
		}

		try {
			R2LResultContainer result = null;

			R2LScopeContainer container = new R2LScopeContainer(this.scope);

			// The tokenizer is stored in the field because later proposal callbacks read tokens
			// from it, for example through readUntilDelimiter.
			tokenizer = new R2LTokenizer(project, module, document, this.offset, false);

			R2LParser myParser = new R2LParser(tokenizer, false);
			myParser.setASTNodeClass(R2LTreeNode.class);
			R2LWalker myWalker = new R2LWalker(this);

			// The parse entry rule depends on the project mode: SLN files, SDL files, or plain
			// expressions.
			if (project.isInSLNMode()) {
				myParser.parseSln();
			} else if (project.isInSDLMode()) {
				boolean startFromStatement = true;
				// Inside an SDL scenario invocation block, or inside a scenario struct layer, the
				// scenario-invocation rule is tried first.
				if(this.scope instanceof RfActionBlockLayer && RfActionBlockLayer.ActionKind.SDL_SCENARIO_INVOCATION == ((RfActionBlockLayer) this.scope).getActionKind()) {
					startFromStatement = false;
					myParser.parseSdlScenarioInvocation();
				} else if(this.scope instanceof RfStructLayer && ((RfStructLayer)this.scope).getStruct().isSDLScenario()) {
					startFromStatement = false;
					myParser.parseSdlScenarioInvocation();
				}
				// When that rule yields no tree, a fresh tokenizer and parser are built from the
				// same offset before falling back to parseExpression.
				if(!startFromStatement && myParser.getAST() == null) {
					startFromStatement = true;
					tokenizer = new R2LTokenizer(project, module, document, this.offset, false);
					myParser = new R2LParser(tokenizer, false);
					myParser.setASTNodeClass(R2LTreeNode.class);
				}
				if(startFromStatement) {
					myParser.parseExpression(null);
				}
			} else {
				// Outside SLN and SDL modes, the name of the macro whose layer spans the offset,
				// if any, is given to parseExpression.
				RfMacro m = getMacroAtOffset();
				myParser.parseExpression(m != null ? m.getName() : null);
			}

			AST ast = myParser.getAST();
			// Taken after parsing so it reflects the tokens just read; getBitListProposals
			// consults it.
			skipFields = tokenizer.isCallStyle();
			if(ast != null) {
				// The walker gets the raw token list besides the tree.
				myWalker.tokens = tokenizer.tokens;
				result = myWalker.walk(ast, container);
			}
			// A missing or incomplete empty result is replaced by a single no-proposal element,
			// but the type path of the walk is kept. Result kind 176 is exempt and passes
			// through as it is.
			if (result == null || (!result.isNumber && !result.hasProposals() && result.rule != 176)) {
				List candidates = null;
				if(result != null) {
					candidates = result.path;
				}
				result = new R2LResultContainer();
				result.candidates = new RfNamedElement[] { new R2LNoProposalElement() };
				result.prefix = "";
				result.path = candidates;
			}
			// Set on both the walker's result and the replacement container.
			result.scope = this.scope;
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Climbs from the scope to the child of an RfModule. Only when that child is an
	 * RfActionBlockLayer directly inside the module, or the scope is the module itself, are the
	 * module's macro layers consulted.
	 */
	private RfMacro getMacroAtOffset() throws BadLocationException {
		IRfScope macrosParentScope = this.scope;
		if(!(macrosParentScope instanceof RfModule)) {
			while(macrosParentScope != null && !(macrosParentScope.getEnclosingScope() instanceof RfModule)) {
				macrosParentScope = macrosParentScope.getEnclosingScope();
			}
			if(!(macrosParentScope instanceof RfActionBlockLayer) || !(macrosParentScope.getEnclosingScope() instanceof RfModule)) {
				return null;
			}
			macrosParentScope = macrosParentScope.getEnclosingScope();
		}
		if(!(macrosParentScope instanceof RfModule)) {
			return null;
		}
		// IDocument line numbers start at 0, so one is added before asking the module for the
		// macro layers of the line.
		int id = document.getLineOfOffset(this.offset);
		List candidates = ((RfModule) macrosParentScope).getMacrosLayers(id + 1);
		if(candidates == null || candidates.isEmpty()) {
			return null;
		}
		// Only the first layer returned for the line is considered, and it must not end before the
		// offset.
		RfMacroLayer layer = (RfMacroLayer) candidates.get(0);
		if(layer.getEndOffset() < this.offset) {
			return null;
		}
		RfNamedElement element = layer.getNamedElement();
		return (element instanceof RfMacro) ? (RfMacro) element : null;
	}

	/**
	 * Proposes structs for a declaration keyword given in name. In SLN mode "component" yields SLN
	 * components, in SDL mode "agent" yields SDL agents, and any other name yields structs
	 * filtered by kind. Each branch removes the struct named memberName and, when ancestor is
	 * given, structs of other packages.
	 */
	@Override
	public RfNamedElement[] getStructProposals(String packageName, String memberName, String ancestor, String prefix, String name) {
		RfNamedElement[] array = null;
		if(project.isInSLNMode() && "component".equals(name)) {
			Collection packages = project.getAllPackages();
			if(packages == null) {
				return new RfNamedElement[] { new R2LNoProposalElement() };
			}
			for (Iterator iterator = packages.iterator(); iterator.hasNext();) {
				RfStruct rfStruct = (RfStruct) iterator.next();
				if(!rfStruct.isSLNComponent()) {
					iterator.remove();
					continue;
				}
				// Packages are filtered by name here because getAllPackages applies no prefix
				// itself.
				if(!DVTStringUtil.matchesWithFlags(rfStruct.getName(), prefix, matchFlags)) {
					iterator.remove();
					continue;
				}
				// A struct named like the member being declared is dropped; with packageName null
				// it is dropped in every package.
				if(rfStruct.getName().equals(memberName) && (packageName == null || packageName.equals(rfStruct.getPackageName()))) {
					iterator.remove();
					continue;
				}
				// A non-null ancestor keeps only structs whose package name equals it.
				if(ancestor != null && !ancestor.equals(rfStruct.getPackageName())) {
					iterator.remove();

				}
			}
			array = (RfNamedElement[]) packages.toArray(new RfNamedElement[packages.size()]);
			Arrays.sort(array, R2LUtils.createComparator(prefix, project.getLanguageKind()));
			return array;
		} else if(project.isInSDLMode() && "agent".equals(name)) {
			Collection packages = project.getAllPackages();
			if(packages == null) {
				return new RfNamedElement[] { new R2LNoProposalElement() };
			}
			for (Iterator iterator = packages.iterator(); iterator.hasNext();) {
				RfStruct rfStruct = (RfStruct) iterator.next();
				if(!rfStruct.isSDLAgent()) {
					iterator.remove();
					continue;
				}
				if(!DVTStringUtil.matchesWithFlags(rfStruct.getName(), prefix, matchFlags)) {
					iterator.remove();
					continue;
				}
				if(rfStruct.getName().equals(memberName) && (packageName == null || packageName.equals(rfStruct.getPackageName()))) {
					iterator.remove();
					continue;
				}
				if(ancestor != null && !ancestor.equals(rfStruct.getPackageName())) {
					iterator.remove();

				}
			}
			array = (RfNamedElement[]) packages.toArray(new RfNamedElement[packages.size()]);
			Arrays.sort(array, R2LUtils.createComparator(prefix, project.getLanguageKind()));
			return array;
		}
		// getStructsWithPrefix already applies the prefix, so the loop below filters by kind and
		// identity.
		List structs = project.getStructsWithPrefix(matchFlags, prefix);
		if(structs == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		for (Iterator iterator = structs.iterator(); iterator.hasNext();) {
			RfStruct rfStruct = (RfStruct) iterator.next();
			// Each pair binds before the ||, so a unit survives only for "unit", an SLN action
			// only for "action" and an SDL scenario only for "scenario". Structs of none of these
			// kinds are kept whatever name is. For example, name "unit" keeps units and plain
			// structs and drops actions and scenarios.
			if(rfStruct.isUnit() && !"unit".equals(name)
					|| rfStruct.isSLNAction() && !"action".equals(name)
					|| rfStruct.isSDLScenario() && !"scenario".equals(name)) {
				iterator.remove();
				continue;
			}
			if(rfStruct.getName().equals(memberName) && (packageName == null || packageName.equals(rfStruct.getPackageName()))) {
				iterator.remove();
				continue;
			}
			if(ancestor != null && !ancestor.equals(rfStruct.getPackageName())) {
				iterator.remove();

			}
		}
		array = (RfNamedElement[]) structs.toArray(new RfNamedElement[structs.size()]);
		Arrays.sort(array, R2LUtils.createComparator(prefix, project.getLanguageKind()));
		return array;
	}

	@Override
	public RfNamedElement[] getPreprocessingProposals(String prefix) {
		// The prefix lookup can also return macros that are not preprocessing ones; those are
		// removed below.
		List preprocessings = project.getPreprocesingWithPrefix(matchFlags, prefix);
		if(preprocessings == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		for(Iterator iterator = preprocessings.iterator(); iterator.hasNext();){
			RfMacro macro = (RfMacro) iterator.next();
			if(!macro.isPreprocessing()) {
				iterator.remove();
			}
		}
		RfNamedElement[] array = (RfNamedElement[]) preprocessings.toArray(new RfNamedElement[preprocessings.size()]);
		Arrays.sort(array, R2LUtils.createComparator(prefix, project.getLanguageKind()));
		return array;
	}

	/*
	 * This method analyzes the string literal of macro and obtain propsal for arguments <n>
	 * */
	@Override
	public RfNamedElement[] getMacroArgumentProposals(String name, String prefix) {
		RfMacro macro = project.getMacro(name);
		if(macro == null) {
			return new RfNamedElement[]{new R2LNoProposalElement()};
		}
		// Each placeholder match, with its angle brackets removed through replaceWholeWord,
		// becomes one argument proposal in order of appearance, so a placeholder used twice is
		// proposed twice.
		String toParse = macro.getStringLiteral();
		List<String> arguments = new ArrayList<>();
		Matcher matcher = ANGLE_BRACKET_PATTERN.matcher(toParse);
		while(matcher.find()) {
			String group = matcher.group();
			if(group != null && !group.isEmpty()) {
				group = DVTStringUtil.replaceWholeWord(group, "<", "", true);
				group = DVTStringUtil.replaceWholeWord(group, ">", "", true);
				arguments.add(group);
			}
		}
		// startsWith is case-sensitive and ignores matchFlags, unlike most other proposals here.
		List proposalList = (List) arguments.stream().filter(element -> element.startsWith(prefix)).map(element -> new R2LMacroArgument(element)).collect(Collectors.toList());
		if(proposalList == null) {
			return new RfNamedElement[]{new R2LNoProposalElement()};
		}
		RfNamedElement[] array = (RfNamedElement[]) proposalList.toArray(new RfNamedElement[proposalList.size()]);
		Arrays.sort(array, R2LUtils.createComparator(prefix, project.getLanguageKind()));
		return array;
	}

	/**
	 * Lists files and directories whose names contain the typed fragment, searched under every
	 * configured include path and the current file's directory, and keyed by display name.
	 */
	@Override
	public File[] getFileProposals(String out) {
		// Without a module or its parser path there is no current file to search from, so null is
		// returned.
		if(module == null || module.getParserPath() == null) {
			return null;
		}

		if(out == null) {
			out = "";
		}

		IEProject proj = modelManager.getModel().getEProject(this.project.getProject());

		// Every leading directory component is removed, leaving the file name fragment. Example:
		// "sub/dir/fo" gives "fo". The separator is escaped when put into the regex.
		String convert = out.replaceFirst("([^\\" + File.separator + "]*\\" + File.separator + ")*", "");

		// TreeMap keyed by display name sorts the result and merges same-named entries from
		// different roots. The roots come from a HashSet, so which root's file is kept for a
		// shared name is not fixed.
		Map result = new TreeMap();

		String[] extensions = null;

		// Only files with the source extensions of the module's language are accepted; directories
		// pass regardless.
		if(module.isSLN()) {
			extensions = DVTFileUtils.getInstance().expandPattern("ro.evvono.slndt.SLNSource", false);
		} else {
			extensions = DVTFileUtils.getInstance().expandPattern("ro.evvono.edt.ESource", false);
		}

		// Search roots are the project paths joined by joinSpecmanPaths and split on
		// IDVTProject.pathSeparator, plus the current file's directory; the set merges duplicates.
		HashSet paths = new HashSet();
		String include;
		CompilationUnitProperties props = proj.getCompilationUnitProperties(false);
		// A project with no configured paths returns null before the current file's directory is
		// searched.
		if(!props.hasPaths()) {
			return null;
		}
		include = props.joinSpecmanPaths();
		if(include != null && include.length() != 0) {
			paths.addAll(Arrays.asList(DVTStringUtil.splitLiteral(IDVTProject.pathSeparator, include)));
		}
		paths.add(new File(module.getParserPath().path).getParent());
		for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
			include = (String) iterator.next();

			// Splitting can produce empty entries, for example from a doubled separator; they are
			// skipped.
			if (include.isEmpty()) {
				continue;
			}

			// A trailing separator is trimmed so the join below does not double it.
			include = include.replaceFirst("\\" + File.separator + "$", "");

			// Appends the directory part of the typed text. With root "/src/" and typed
			// "sub/dir/fo", temp is "/src/sub/dir/" and the fragment is "fo".
			String temp = include + File.separator + out.replaceFirst("[^\\" + File.separator + "]*$", "");
			IPath myPath = Path.fromOSString(temp);
			// Roots where the typed directory does not exist are skipped, as are fragments
			// starting with a separator.
			if(!myPath.toFile().isDirectory() || convert.startsWith(File.separator)) {
				continue;
			}
			List files = new ArrayList();
			// Each directory is listed once, without recursion, under the count and time caps.
			new SafeFileLister(files, myPath.toFile(), extensions, convert, MAX_FILE_COUNT, TIMEOUT_MS).listMatchingFiles();
			for (Iterator iterator2 = files.iterator(); iterator2.hasNext();) {
				File f = (File) iterator2.next();
				// The file being edited is never proposed for itself.
				if(f.equals(new File(module.getParserPath().path))) {
					continue;
				}
				// Directories get a trailing separator in the key, so a file "lib" and a directory
				// "lib/" are both kept.
				String fileName = f.getName() + (f.isDirectory() ? File.separator : "");
				result.put(fileName, f);
			}
		}

		return (File[]) result.values().toArray(new File[result.size()]);
	}

	/**
	 * Runs one non-recursive listFiles over a directory and appends accepted children to the
	 * caller's results list; it stops early by throwing from inside the filter.
	 */
	static class SafeFileLister {
		List<File> results;
		File directory;
		String[] filterPatterns;
		String nameFragment;
		long remainingFiles;
		long timeLimitMs;

		long startedAt = System.currentTimeMillis();

		public SafeFileLister(List<File> results, File file, String[] extensions, String convert, long maxResults, long l) {
			this.results = results;
			this.directory = file;
			this.filterPatterns = extensions;
			this.nameFragment = convert;
			this.remainingFiles = maxResults;
			this.timeLimitMs = l;

		}

		/**
		 * The array returned by listFiles is ignored; results is the output. An exception thrown
		 * in accept ends the listing, is swallowed below, and leaves what was gathered plus a
		 * marker.
		 */
		public void listMatchingFiles() {
			final long started = System.currentTimeMillis();
			try {
				directory.listFiles(new FileFilter() {
					@Override
					public boolean accept(File child) {
						// The count is checked before each child is examined. After 20 accepted
						// entries, the next child of any kind adds LIMIT_MARKER and stops the
						// listing, so exactly 20 matches with no further children produce no
						// marker.
						if (remainingFiles == 0) {
							results.add(LIMIT_MARKER);
							throw new RuntimeException();
						}

						// Time is measured between children only, so a single slow filesystem call
						// is not interrupted.
						if (System.currentTimeMillis() - started > timeLimitMs) {
							results.add(TIMEOUT_MARKER);
							throw new RuntimeException();
						}

						// Only folders and files matching the filtered extensions
						if (!DVTFileUtils.getInstance().endsWithAnyExtension(filterPatterns, child.getName()) && child.isFile()) {
							return false;
						}

						// Only files/folders matching the name
						if (!child.getName().contains(nameFragment)) {
							return false;
						}

						remainingFiles--;
						results.add(child);
						return true;
					}
				});
			} catch (Exception x) {
			}
		}

	}

	/**
	 * Proposes fields and methods of a scope. When a port is being connected, ports are narrowed
	 * by direction: the port named by portToken sets the filter to 1 for an input port, 2 for an
	 * output port and 0 otherwise.
	 */
	@Override
	public RfNamedElement[] getFieldAndMethodProposals(R2LScopeContainer portScopeContainer, String portToken, R2LScopeContainer scopeContainer, String prefix) {

		if(scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		int filter = 0;
		if(portToken != null && portScopeContainer != null && portScopeContainer.scope != null) {
			// A trailing "$" on the port token is dropped before the port is looked up by name.
			if(portToken.endsWith("$")) {
				portToken = portToken.substring(0, portToken.length() - 1);
			}

			List fields = portScopeContainer.scope.getFieldsWithPrefix(null, getEnclosingStruct(this.scope), 1, portToken,
					31);

			if(fields != null && !fields.isEmpty()) {
				// Only the first field returned decides the direction.
				filter = ((RfField) fields.get(0)).isInput() ? 1 : (((RfField) fields.get(0)).isOutput() ? 2 : 0);
			}
		}

		RfStruct enclosing = getEnclosingStruct(this.scope);
		NullProtectedList<RfNamedElement> lst = new NullProtectedList<RfNamedElement>();
		lst.setMaxNofItems(MAX_ITEMS);
		try {
			List fields = scopeContainer.scope.getFieldsWithPrefix(null, enclosing, matchFlags, prefix, 31);
			if(fields != null) {
				for (Object object : fields) {
					RfField f = (RfField) object;
					// With filter 0, non-scalar fields and non-port fields are kept, so scalar
					// ports are dropped. With filter 1, non-port fields plus output and inout
					// ports are kept; with filter 2, non-port fields plus input and inout ports.
					// For example, an input port token keeps output ports and drops other input
					// ports.
					if(filter == 0 && !(f.getAssociatedType() instanceof RfScalarType)) {
						lst.add(f);
					} else if(!f.isPort()) {
						lst.add(f);
					} else {
						if(filter == 1 && (f.isOutput() || f.isInout())) {
							lst.add(f);
						} else if(filter == 2 && (f.isInput() || f.isInout())) {
							lst.add(f);
						}
					}
				}

			}

			List methods = scopeContainer.scope.getMethodsWithPrefix(null, enclosing, matchFlags, prefix, 31);
			if(methods != null) {
				for (Object object : methods) {
					RfMethod m = (RfMethod) object;
					// Methods appear only without a port filter, and only those returning a
					// non-scalar type other than "string".
					if(filter == 0 && m.getAssociatedType() != null && !(m.getAssociatedType() instanceof RfScalarType)
							&& !m.getAssociatedTypeName().equals("string")) {
						lst.add(m);
					}
				}
			}
		} catch (MaxNofItemsReached x) {
		}
		// An empty collection becomes a single no-proposal element.
		if(lst.isEmpty()) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		RfNamedElement[] result = lst.toArray(new RfNamedElement[lst.size()]);
		Arrays.sort(result, R2LUtils.createOrderedComparator(prefix, project.getLanguageKind()));
		return result;
	}

	/**
	 * Returns enum values matching portToken, excluding names in contains. It returns null, not a
	 * no-proposal element, when nothing is found, and combineProposals relies on that null to try
	 * its next container.
	 */
	@Override
	public RfNamedElement[] getEnumProposals(R2LScopeContainer portScopeContainer, List<String> contains, String portToken) {
		if(portScopeContainer == null || portScopeContainer.scope == null) {
			return null;
		}
		// For a port whose template has one scalar parameter, that scalar's enums are used;
		// otherwise the scope's own enums are.
		RfScalarType scalar = getScalarTypeOfPort(portScopeContainer.element);
		IRfScope target = portScopeContainer.scope;
		List all = scalar == null ? target.getEnumsWithPrefix(matchFlags, portToken) : scalar.getEnumsWithPrefix(matchFlags, portToken);
		if(all == null || all.isEmpty()) {
			return null;
		}
		for (Iterator iterator = all.iterator(); iterator.hasNext();) {
			RfEnum element = (RfEnum) iterator.next();
			if(contains != null && contains.contains(element.getName())) {
				iterator.remove();
				continue;
			}
		}
		RfNamedElement[] result = (RfNamedElement[]) all.toArray(new RfNamedElement[all.size()]);
		Arrays.sort(result, R2LUtils.createComparator(portToken, project.getLanguageKind()));
		return result;
	}

	/**
	 * Yields the scalar type of a single-parameter port template. Example: a port field typed as a
	 * template instance whose one parameter is an RfDummyField of a scalar type gives that scalar;
	 * a template with two parameters, a non-port field or a non-template type gives null.
	 */
	private RfScalarType getScalarTypeOfPort(RfNamedElement element) {

		if(!(element instanceof RfField && ((RfField) element).isPort())) {
			return null;
		}

		RfType type = ((RfField) element).getAssociatedType();

		if(!(type instanceof RfTemplateStructInstance)) {
			return null;
		}

		List params = ((RfTemplateStructInstance) type).getParameters();

		if(params == null || params.size() != 1) {
			return null;
		}
		IRfAssociatedType tempParam = (IRfAssociatedType) params.get(0);
		if(tempParam instanceof RfDummyField && tempParam.getAssociatedType() instanceof RfScalarType) {
			return (RfScalarType) tempParam.getAssociatedType();
		}

		return null;
	}

	/**
	 * Packages whose package name matches the token; an empty array is returned when none match.
	 */
	@Override
	public RfNamedElement[] getPackageProposals(String packageToken) {
		List packages = getPackagesByPrefix(matchFlags, packageToken);
		RfNamedElement[] result = (RfNamedElement[]) packages.toArray(new RfNamedElement[packages.size()]);
		Arrays.sort(result, R2LUtils.createComparator(packageToken, project.getLanguageKind()));
		return result;
	}

	/**
	 * Collects fields of the given scope matching firstToken and, when an RfCoverLayer encloses
	 * that scope, the cover's variables too.
	 */
	@Override
	public RfNamedElement[] getFieldProposals(R2LScopeContainer namedElementScope, String packageToken, String firstToken) {
		if(namedElementScope == null || namedElementScope.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		int flags = 31;

		IRfScope scope = namedElementScope.scope;

		List result = new ArrayList();

		// Fields in this scope.
		List fields = scope.getFieldsWithPrefix(currentPackage, getEnclosingStruct(this.scope), matchFlags, firstToken, flags);
		if(fields != null) {
			result.addAll(fields);
		}

		// Local variables, if in cover. Just add the cover variables.
		while(scope != null && !(scope instanceof RfCoverLayer)) {
			scope = scope.getEnclosingScope();
		}

		if(scope instanceof RfCoverLayer) {
			List variables = scope.getVariablesWithPrefix(Integer.MAX_VALUE, matchFlags, firstToken);
			if(variables != null) {
				result.addAll(variables);
			}
		}

		if(result.isEmpty()) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		RfNamedElement[] proposals = (RfNamedElement[]) result.toArray(new RfNamedElement[result.size()]);
		Arrays.sort(proposals, R2LUtils.createOrderedComparator(firstToken, project.getLanguageKind()));
		return proposals;
	}

	/**
	 * When packageToken names a known package, structs matching firstToken are proposed. Otherwise
	 * the scope's fields are proposed in the current package, including when packageToken is given
	 * but is not a package.
	 */
	@Override
	public RfNamedElement[] getPackageOrFieldProposals(R2LScopeContainer namedElementScope, String packageToken, String firstToken) {
		if(namedElementScope == null || namedElementScope.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		int flags = 31;

		IRfScope scope = namedElementScope.scope;

		boolean packageLiteral = false;

		String packageName = currentPackage;

		if(packageToken == null) {
			packageName = currentPackage;
		} else if(project.getPackage(packageToken) != null) {
			packageLiteral = true;
		}

		List result = null;
		if(packageLiteral) {
			result = project.getStructsWithPrefix(matchFlags, firstToken);
		} else {
			result = scope.getFieldsWithPrefix(packageName, getEnclosingStruct(this.scope), matchFlags, firstToken, flags);
		}

		if(result == null || result.isEmpty()) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		RfNamedElement[] proposals = (RfNamedElement[]) result.toArray(new RfNamedElement[result.size()]);
		Arrays.sort(proposals, R2LUtils.createComparator(firstToken, project.getLanguageKind()));
		return proposals;
	}

	@Override
	public RfNamedElement[] getNoProposals(R2LScopeContainer namedElementScope, String firstToken) {
		return new RfNamedElement[] { new R2LNoProposalElement() };
	}

	/**
	 * Proposes members whose type is a struct, used where a reference to a struct is expected. The
	 * scope is resolved from packageToken and typeToken, candidates are collected, and then
	 * fields, methods and variables with a non-struct type are removed.
	 */
	@Override
	public RfNamedElement[] getMemberProposals(R2LScopeContainer namedElementScope, String packageToken, String typeToken, String rootToken, boolean addPseudoMethods, boolean lastToken) {

		if(namedElementScope == null || namedElementScope.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		IRfScope scope = namedElementScope.scope;
		RfStruct enclosing = getEnclosingStruct(this.scope);
		boolean packageScope = false;
		boolean structScope = false;

		String sname = packageToken;

		// Resolution cases: no package token uses the given scope in currentPackage. A lone token
		// that is a package proposes its structs. A lone token that is not a package is looked up
		// as a type in currentPackage, and a package plus type is looked up in that package; in
		// both of these only static members are proposed.
		if(packageToken == null) {
			sname = currentPackage;
		} else if(typeToken == null) {
			if(project.getPackage(packageToken) != null) {
				packageScope = true;
			} else {
				scope = project.getType(currentPackage, false, 1, packageToken, Integer.MAX_VALUE);
				sname = currentPackage;
				structScope = true;
			}
		} else {
			packageScope = false;
			structScope = true;
			scope = project.getType(packageToken, false, 1, typeToken, Integer.MAX_VALUE);
		}


		if(scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		NullProtectedList<RfNamedElement> elements = new NullProtectedList<RfNamedElement>();
		elements.setMaxNofItems(MAX_ITEMS);
		try {
			if(packageScope) {
				elements.addAll(project.getStructsWithPrefix(matchFlags, rootToken));
			} else {
				if(structScope) {
					elements.addAll(getStaticMembers(scope.getEventsWithPrefix(sname, enclosing, matchFlags, rootToken, 31)));
				} else {
					elements.addAll(scope.getEventsWithPrefix(currentPackage, getEnclosingStruct(this.scope), matchFlags, rootToken, 31));
					// With addPseudoMethods set, only events are proposed. Otherwise variables,
					// arguments and fields follow, and methods are added unless lastToken is set.
					if(!addPseudoMethods) {
						elements.addAll(scope.getVariablesWithPrefix(variableFlags, matchFlags, rootToken));
						elements.addAll(scope.getArgumentsWithPrefix(matchFlags, rootToken));
						elements.addAll(scope.getFieldsWithPrefix(currentPackage, enclosing, matchFlags, rootToken, 31));
						if(!lastToken) {
							elements.addAll(scope.getMethodsWithPrefix(currentPackage, enclosing, matchFlags, rootToken, 31));
						}
						// Globals and the implicit "me" and "comp" variables are offered only at
						// the start of a path; contains checks stop them duplicating entries
						// already present.
						if(namedElementScope.path == null || namedElementScope.path.isEmpty()) {
							List globals = project.getGlobalFieldsWithPrefix(currentPackage, matchFlags, rootToken);
							if(globals != null) {
								for (Iterator iterator = globals.iterator(); iterator.hasNext();) {
									RfField object = (RfField) iterator.next();
									if(!elements.contains(object)) {
										elements.add(object);
									}
								}
							}
							globals = project.getGlobalMethodsWithPrefix(currentPackage, matchFlags, rootToken);

							if(!lastToken && globals != null) {
								for (Iterator iterator = globals.iterator(); iterator.hasNext();) {
									RfMethod object = (RfMethod) iterator.next();
									if(!elements.contains(object)) {
										elements.add(object);
									}
								}
							}

							RfMeImplicitVariable meSpecial = scope.getMeImplicitVariable(matchFlags, rootToken);
							if(meSpecial != null && !elements.contains(meSpecial)) {
								elements.add(meSpecial);
							}

							RfPredefinedField compSpecial = scope.getCompImplicitVariable(project, matchFlags, rootToken);
							if(compSpecial != null && !elements.contains(compSpecial)) {
								elements.add(compSpecial);
							}
						}
					}
				}
			}
		} catch (MaxNofItemsReached x) {
		}
		if(elements.isEmpty()) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		// Runs after the emptiness check, so a list emptied here yields an empty array.
		// "rf_manager" is kept whatever its type. Fields, methods and variables without a struct
		// type are removed, for example a uint field, while events and other element kinds pass.
		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			RfNamedElement elem = (RfNamedElement) iterator.next();
			if(elem.getName().equals("rf_manager")) {
				continue;
			}
			if(elem instanceof RfField && (((RfField) elem).getAssociatedType() == null || !(((RfField) elem).getAssociatedType() instanceof RfStruct))) {
				iterator.remove();
				continue;
			}
			if(elem instanceof RfMethod && (((RfMethod) elem).getAssociatedType() == null || !(((RfMethod) elem).getAssociatedType() instanceof RfStruct))) {
				iterator.remove();
				continue;
			}
			if(elem instanceof RfVar && (((RfVar) elem).getAssociatedType() == null || !(((RfVar) elem).getAssociatedType() instanceof RfStruct))) {
				iterator.remove();
				continue;
			}
		}
		RfNamedElement[] proposals = elements.toArray(new RfNamedElement[elements.size()]);
		Arrays.sort(proposals, R2LUtils.createOrderedComparator(rootToken, project.getLanguageKind()));
		return proposals;
	}

	/**
	 * Proposes variables of the nearest enclosing cover layer that match rootToken and are not
	 * already listed in usedTokens.
	 */
	@Override
	public RfNamedElement[] getCoverVariableProposals(R2LScopeContainer namedElementScope, List<String> usedTokens, String rootToken) {
		if(namedElementScope == null || namedElementScope.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		IRfScope scope = namedElementScope.scope;

		while(scope != null && !(scope instanceof RfCoverLayer)) {
			scope = scope.getEnclosingScope();
		}

		if(scope == null || !(scope instanceof RfCoverLayer)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		List vars = scope.getVariablesWithPrefix(Integer.MAX_VALUE, matchFlags, rootToken);
		if(vars == null || vars.isEmpty()) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		for (Iterator iterator = vars.iterator(); iterator.hasNext();) {
			RfVar var = (RfVar) iterator.next();
			if(usedTokens != null && usedTokens.contains(var.getName())) {
				iterator.remove();
				continue;
			}
		}
		RfNamedElement[] proposals = (RfNamedElement[]) vars.toArray(new RfNamedElement[vars.size()]);
		Arrays.sort(proposals, R2LUtils.createComparator(rootToken, project.getLanguageKind()));
		return proposals;
	}

	@Override
	public RfNamedElement[] getCoverItemOptionProposals(String rootToken) {
		// The inherited coverItemOptions are copied so the removals below do not change them.
		ArrayList list = new ArrayList(coverItemOptions);
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			R2LCoverItemOption opt = (R2LCoverItemOption) iterator.next();
			// startsWith is case-sensitive and ignores matchFlags; a null rootToken keeps every
			// option.
			if(rootToken != null && !opt.getName().startsWith(rootToken)) {
				iterator.remove();
			}
		}
		RfNamedElement[] proposals = (RfNamedElement[]) list.toArray(new RfNamedElement[list.size()]);
		Arrays.sort(proposals, R2LUtils.createComparator(rootToken, project.getLanguageKind()));
		return proposals;
	}

	/**
	 * Proposes members usable in an expression. The scope is resolved as in getMemberProposals,
	 * except that a missing scope gives a no-proposal element only when lastToken is set and null
	 * otherwise.
	 */
	@Override
	public RfNamedElement[] getTypeMemberProposals(R2LScopeContainer namedElementScope, String packageToken, String typeToken, String rootToken, boolean lastToken) {
		if(namedElementScope == null || namedElementScope.scope == null) {
			if(lastToken) {
				return new RfNamedElement[] { new R2LNoProposalElement() };
			}
			return null;
		}

		IRfScope scope = namedElementScope.scope;
		boolean packageScope = false;
		boolean structScope = false;

		String sname = packageToken;

		if(packageToken == null) {
			sname = currentPackage;
		} else if(typeToken == null) {
			if(project.getPackage(packageToken) != null) {
				packageScope = true;
			} else {
				scope = project.getType(currentPackage, false, 1, packageToken, Integer.MAX_VALUE);
				sname = currentPackage;
				structScope = true;
			}
		} else {
			// package and type
			structScope = true;
			scope = project.getType(packageToken, false, 1, typeToken, Integer.MAX_VALUE);
		}

		if(scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		RfStruct enclosing = getEnclosingStruct(this.scope);

		NullProtectedList<RfNamedElement> elements = new NullProtectedList<RfNamedElement>();
		elements.setMaxNofItems(MAX_ITEMS);
		try {
			if(packageScope) {
				elements.addAll(project.getStructsWithPrefix(matchFlags, rootToken));
			} else {
				// Unqualified access gathers, in order: enums (at path start), variables,
				// arguments, fields, methods, the "as_a" cast after a path, then globals, implicit
				// variables, preprocessing macros and packages (at path start).
				if(!structScope) {
					if(namedElementScope.path == null || namedElementScope.path.isEmpty()) {
						elements.addAll(scope.getEnumsWithPrefix(matchFlags, rootToken));
					}
					int lastElementsWithEnums = elements.size();
					elements.addAll(scope.getVariablesWithPrefix(variableFlags, matchFlags, rootToken));
					elements.addAll(scope.getArgumentsWithPrefix(matchFlags, rootToken));
					elements.addAll(scope.getFieldsWithPrefix(sname, enclosing, matchFlags, rootToken, 31));
					for (int i = lastElementsWithEnums; i < elements.size(); i++) {
						RfNamedElement e = elements.get(i);
						if(!(e instanceof IRfAssociatedType && e instanceof RfField) || ((RfField) e).getDirection() == 1) {
						}
					}
					elements.addAll(scope.getMethodsWithPrefix(sname, enclosing, matchFlags, rootToken, 31));
					// "as_a" is offered after a path whenever the typed text is a prefix of it; ""
					// and "as" qualify, "ax" does not.
					if(namedElementScope.path != null && !namedElementScope.path.isEmpty() && "as_a".startsWith(rootToken)) {
						elements.add(new RfPredefinedMethod(project, project.getSpecman().getPseudoStruct(project), "as_a", "type",
								"type", null, "Cast pseudo-method."));
					}
					if(namedElementScope.path == null || namedElementScope.path.isEmpty()) {
						List globals = project.getGlobalFieldsWithPrefix(sname, matchFlags, rootToken);
						if(globals != null) {
							for (Iterator iterator = globals.iterator(); iterator.hasNext();) {
								RfField object = (RfField) iterator.next();
								if(!elements.contains(object)) {
									elements.add(object);
								}
							}
						}
						globals = project.getGlobalMethodsWithPrefix(sname, matchFlags, rootToken);
						if(globals != null) {
							for (Iterator iterator = globals.iterator(); iterator.hasNext();) {
								RfMethod object = (RfMethod) iterator.next();
								if(!elements.contains(object)) {
									elements.add(object);
								}
							}
						}
						RfMeImplicitVariable meSpecial = scope.getMeImplicitVariable(matchFlags, rootToken);
						if(meSpecial != null && !elements.contains(meSpecial)) {
							elements.add(meSpecial);
						}

						RfPredefinedField compSpecial = scope.getCompImplicitVariable(project, matchFlags, rootToken);
						if(compSpecial != null && !elements.contains(compSpecial)) {
							elements.add(compSpecial);
						}
					}
					if(namedElementScope.path == null || namedElementScope.path.isEmpty()) {
						elements.addAll(project.getPreprocesingWithPrefix(matchFlags, rootToken));
					}
					if(namedElementScope.path == null || namedElementScope.path.isEmpty()) {
						elements.addAll(getPackagesByPrefix(matchFlags, rootToken));
					}
				} else {
					elements.addAll(getStaticMembers(scope.getFieldsWithPrefix(sname, enclosing, matchFlags, rootToken, 31)));
					elements.addAll(getStaticMembers(scope.getMethodsWithPrefix(sname, enclosing, matchFlags, rootToken, 31)));
				}
			}
		} catch (MaxNofItemsReached x) {
		}
		RfNamedElement[] proposals = elements.toArray(new RfNamedElement[elements.size()]);
		Arrays.sort(proposals, R2LUtils.createOrderedComparator(rootToken, project.getLanguageKind()));
		// The override wizard entry is only added while the tokenizer is filtering.
		if(tokenizer.isBlockFollowing()) {
			// The override wizard entry, when added, is placed ahead of the sorted proposals.
			proposals = addOverrideWizard(proposals, rootToken);
		}
		return proposals;
	}

	/**
	 * Keeps only static members, in input order, in a new list; a null list gives null.
	 */
	private Collection<? extends RfStructMember> getStaticMembers(List<? extends RfStructMember> list) {
		if(list == null) {
			return null;
		}

		List<RfStructMember> all = new ArrayList<RfStructMember>();
		for (RfStructMember object : list) {
			if(object.isStatic()) {
				all.add(object);
			}
		}
		return all;
	}

	/**
	 * Prepends an R2LOverrideWizardElement when the context is a struct layer, the offset is not
	 * inside one of its child definitions, and OverrideMethodsUtils finds a method that matches
	 * rootToken.
	 */
	private RfNamedElement[] addOverrideWizard(RfNamedElement[] proposals, String rootToken) {
		RfDefElement context = null;
		boolean insideDef = false;
		if(this.scope instanceof RfDefElement) {
			context = (RfDefElement) this.scope;
			Collection children = ((RfDefElement) this.scope).getChildren();
			if(children != null && !children.isEmpty()) {
				for (Iterator iterator = children.iterator(); iterator.hasNext();) {
					RfDefElement element = (RfDefElement) iterator.next();
					// A child spans the offset when offset lies between its start and end offsets,
					// both ends inclusive.
					if((element.getStartOffset() <= this.offset && element.getEndOffset() >= this.offset)
							|| element.getStartLine() == variableFlags && !isSelfTypedField(element)) {
						insideDef = true;
						break;
					}
				}
			}
		} else if(this.scope instanceof RfNamedElement) {
			// For other named scopes the context is their declaration, which must still be an
			// RfStructLayer below.
			context = ((RfNamedElement) this.scope).getDeclaration();
		}
		if(!insideDef && context != null && context instanceof RfStructLayer
				&& OverrideMethodsUtils.INSTANCE.hasMatchingMethod(this.offset, (RfStructLayer) context, rootToken)) {
			RfNamedElement[] further = new RfNamedElement[proposals.length + 1];
			further[0] = new R2LOverrideWizardElement(project, (RfStructLayer) context);
			System.arraycopy(proposals, 0, further, 1, proposals.length);
			proposals = further;
		}
		return proposals;
	}

	/**
	 * True for a field whose name equals its type name, for example a field "packet" of type
	 * "packet"; non-fields give false.
	 */
	private boolean isSelfTypedField(RfDefElement element) {
		if(!(element.getNamedElement() instanceof RfField)) {
			return false;
		}
		return element.getNamedElement().getName().equals(((RfField) element.getNamedElement()).getAssociatedTypeName());
	}

	/**
	 * Collects subtype proposals built from the enum values of the struct's
	 * subtype determinant fields.
	 */
	private List<? extends RfNamedElement> getSubtypeElements(RfStruct structType, Determinant determinant, String matching, int offset) {
		// Walks the struct's members under the determinant. Each enum-typed field that is not int
		// or uint and that the determinant does not already fix yields one proposal per value,
		// qualified as "VALUE'field " unless the field is already named in the determinant.
		NullProtectedList<RfNamedElement> result = new NullProtectedList<RfNamedElement>();
		result.setMaxNofItems(MAX_ITEMS);
		try {
			List fields = structType.getMembersWithPrefix(false, 2, determinant, currentPackage, getEnclosingStruct(this.scope),
					2, "", 31);
			if(fields == null) {
				return result;
			}
			// Name parts of the determinant; the membership tests below compare field names, value
			// names and qualified items against them.
			List arrayList = Arrays.asList(determinant.toArray());
			// When the typed text holds a quote, such as "RED'co", the value-name and field-name
			// tests below cannot mark a field as determined.
			boolean quoteMatch = matching.indexOf('\'') > -1;

			// Bit 0x10 is never set by the first constructor, whose flags are at most 8|4|2 = 14,
			// so that path builds qualified names. The fixed 48 of the second constructor takes
			// the bare-name path.
			if((matchFlags & 0x10) == 0) {
				for (Iterator fieldIt = fields.iterator(); fieldIt.hasNext();) {
					RfField field = (RfField) fieldIt.next();
					// && binds before ||, so int and uint fields are skipped, and bool fields only
					// when their name is already in the determinant.
					if(field.getAssociatedTypeName().equals("uint") || field.getAssociatedTypeName().equals("int")
							|| field.getAssociatedTypeName().equals("bool") && (arrayList != null && arrayList.contains(field.getName()))) {
						continue;
					}
					RfNamedElement fieldType = field.getAssociatedType();
					if(fieldType == null || !(fieldType instanceof RfScalarType) || ((RfScalarType) fieldType).isIntegerAlias()) {
						continue;
					}
					// Values are fetched with an empty prefix; the typed text is applied later to
					// the full qualified item name.
					List enums = ((RfScalarType) fieldType).getEnumsWithPrefix(matchFlags, "");
					if(enums == null) {
						continue;
					}
					boolean isBool = fieldType.getName().equals("bool");
					boolean determined = false;
					// Example with empty typed text: if the determinant already contains value RED
					// of field color, the first clause is false, the negation is true and the
					// field counts as determined, so none of its values are proposed.
					for (Iterator iterator = enums.iterator(); iterator.hasNext();) {
						RfEnum el = (RfEnum) iterator.next();
						String elItemName = el.getName() + "'" + field.getName();
						if(arrayList == null) {
							continue;
						}

						// The field is skipped when the determinant already fixes one of its values
						if(!((quoteMatch || matchesPrefix(el.getName(), matching) && !matching.isEmpty() || !arrayList.contains(el.getName()))
								&& (quoteMatch || matchesPrefix(field.getName(), matching) && !matching.isEmpty() || !arrayList.contains(field.getName()))
								&& (!matchesPrefix(elItemName + " ", matching) && !matching.isEmpty() || !arrayList.contains(matching) || !arrayList.contains(elItemName))
								&& (matchesPrefix(elItemName + " ", matching) && !matching.isEmpty() || !arrayList.contains(elItemName) && (!isBool || !el.getName().equals("TRUE") ||
										!arrayList.contains(field.getName()))))) {
							determined = true;
							break;
						}
					}
					if(determined) {
						continue;
					}

					for (Iterator iterator = enums.iterator(); iterator.hasNext();) {
						RfEnum el = (RfEnum) iterator.next();
						String elItemName = el.getName();

						boolean fieldInDeterminant = false;
						// The scan stops one short of the last determinant entry. An earlier entry
						// starting with "'color" means the field is already named, so bare values
						// such as "RED" are proposed instead of "RED'color ".
						for (int i2 = 0; arrayList != null && i2 < arrayList.size() - 1; i2++) {
							if(((String) arrayList.get(i2)).startsWith("'" + field.getName())) {
								fieldInDeterminant = true;
								break;
							}
						}
						if(!fieldInDeterminant) {
							elItemName += "'" + field.getName() + " ";
						}

						// The match runs on the full item, so "RE" matches "RED'color " under
						// prefix matching.
						if(!DVTStringUtil.matchesWithFlags(elItemName, matching, matchFlags)) {
							continue;
						}
						// The proposal carries the offset chosen by the caller, which is the token
						// start when the typed text named the struct itself.
						RfNamedElement proposal = new R2LSubtypeElement(elItemName, offset, structType.getName());
						result.add(proposal);
					}

				}
				return result;
			} else {
				for (Iterator fieldIt = fields.iterator(); fieldIt.hasNext();) {
					RfField field = (RfField) fieldIt.next();
					if(field.getAssociatedTypeName().equals("uint") || field.getAssociatedTypeName().equals("int")
							|| field.getAssociatedTypeName().equals("bool") && (arrayList != null && arrayList.contains(field.getName()))) {
						continue;
					}
					RfType fieldType = field.getAssociatedType();
					if(fieldType == null || !(fieldType instanceof RfScalarType) || ((RfScalarType) fieldType).isIntegerAlias()) {
						continue;
					}
					// The bare-name path filters values by the typed text directly and applies no
					// determined-field check.
					List enums = ((RfScalarType) fieldType).getEnumsWithPrefix(matchFlags, matching);
					if(enums == null) {
						continue;
					}
					for (Iterator iterator = enums.iterator(); iterator.hasNext();) {
						RfEnum el = (RfEnum) iterator.next();
						String elItemName = el.getName();

						RfNamedElement proposal = new R2LSubtypeElement(elItemName, offset, structType.getName());
						result.add(proposal);
					}

				}
				return result;
			}
		} catch (MaxNofItemsReached x) {
			// Max items reached.
			return result;
		}
	}

	/**
	 * Same as getSubtypeElements, but leaves out the subtypes already present
	 * in the given space separated elements.
	 */
	private List<? extends RfNamedElement> getSubtypeElementsExcluding(RfStruct structType, Determinant determinant, String matching, int offset, String elements) {
		// Same walk as getSubtypeElements, but items already present in elements, a
		// space-separated list, are skipped. For example, elements "RED'color big" and item
		// "RED'color " match once the trailing space is cut, so RED is not proposed again.
		NullProtectedList<RfNamedElement> result = new NullProtectedList<RfNamedElement>();
		List arrayEl = Arrays.asList(elements.split(" "));
		result.setMaxNofItems(MAX_ITEMS);
		try {
			List fields = structType.getMembersWithPrefix(false, 2, determinant, currentPackage, getEnclosingStruct(this.scope),
					2, "", 31);
			if(fields == null) {
				return result;
			}
			List arrayList = Arrays.asList(determinant.toArray());
			boolean quoteMatch = matching.indexOf('\'') > -1;

			if((matchFlags & 0x10) == 0) {
				for (Iterator fieldIt = fields.iterator(); fieldIt.hasNext();) {
					RfField field = (RfField) fieldIt.next();
					if(field.getAssociatedTypeName().equals("uint") || field.getAssociatedTypeName().equals("int")
							|| field.getAssociatedTypeName().equals("bool") && (arrayList != null && arrayList.contains(field.getName()))) {
						continue;
					}
					RfNamedElement fieldType = field.getAssociatedType();
					if(fieldType == null || !(fieldType instanceof RfScalarType) || ((RfScalarType) fieldType).isIntegerAlias()) {
						continue;
					}
					List enums = ((RfScalarType) fieldType).getEnumsWithPrefix(matchFlags, "");
					if(enums == null) {
						continue;
					}
					boolean isBool = fieldType.getName().equals("bool");
					boolean determined = false;
					for (Iterator iterator = enums.iterator(); iterator.hasNext();) {
						RfEnum el = (RfEnum) iterator.next();
						String elItemName = el.getName() + "'" + field.getName();
						if(arrayList == null) {
							continue;
						}

						// The field is skipped when the determinant already fixes one of its values
						if(!((quoteMatch || matchesPrefix(el.getName(), matching) && !matching.isEmpty() || !arrayList.contains(el.getName()))
								&& (quoteMatch || matchesPrefix(field.getName(), matching) && !matching.isEmpty() || !arrayList.contains(field.getName()))
								&& (!matchesPrefix(elItemName + " ", matching) && !matching.isEmpty() || !arrayList.contains(matching) || !arrayList.contains(elItemName))
								&& (matchesPrefix(elItemName + " ", matching) && !matching.isEmpty() || !arrayList.contains(elItemName) && (!isBool || !el.getName().equals("TRUE") ||
										!arrayList.contains(field.getName()))))) {
							determined = true;
							break;
						}
					}
					if(determined) {
						continue;
					}

					for (Iterator iterator = enums.iterator(); iterator.hasNext();) {
						RfEnum el = (RfEnum) iterator.next();
						String elItemName = el.getName();

						boolean fieldInDeterminant = false;
						for (int i2 = 0; arrayList != null && i2 < arrayList.size() - 1; i2++) {
							if(((String) arrayList.get(i2)).startsWith("'" + field.getName())) {
								fieldInDeterminant = true;
								break;
							}
						}
						if(!fieldInDeterminant) {
							elItemName += "'" + field.getName() + " ";
						}

						if(DVTStringUtil.matchesWithFlags(elItemName, matching, matchFlags) && !arrayEl.contains(elItemName.substring(0, elItemName.length() - 1))) {
							RfNamedElement proposal = new R2LSubtypeElement(elItemName, offset, structType.getName());
							result.add(proposal);
						}
					}

				}
				return result;
			} else {
				for (Iterator fieldIt = fields.iterator(); fieldIt.hasNext();) {
					RfField field = (RfField) fieldIt.next();
					if(field.getAssociatedTypeName().equals("uint") || field.getAssociatedTypeName().equals("int")
							|| field.getAssociatedTypeName().equals("bool") && (arrayList != null && arrayList.contains(field.getName()))) {
						continue;
					}
					RfType fieldType = field.getAssociatedType();
					if(fieldType == null || !(fieldType instanceof RfScalarType) || ((RfScalarType) fieldType).isIntegerAlias()) {
						continue;
					}
					List enums = ((RfScalarType) fieldType).getEnumsWithPrefix(matchFlags, matching);
					if(enums == null) {
						continue;
					}
					for (Iterator iterator = enums.iterator(); iterator.hasNext();) {
						RfEnum el = (RfEnum) iterator.next();
						String elItemName = el.getName();

						// On the bare-name path the value name is compared with the list as it is.
						if(!arrayEl.contains(elItemName)) {
							RfNamedElement proposal = new R2LSubtypeElement(elItemName, offset, structType.getName());
							result.add(proposal);
						}

					}

				}
				return result;
			}
		} catch (MaxNofItemsReached x) {
			// Max items reached.
			return result;
		}
	}

	/**
	 * Plain startsWith, or a case-insensitive startsWith when bit 8 is set. "Packet" matches "pa"
	 * only with the ignore-case preference on; empty data matches any name.
	 */
	private boolean matchesPrefix(String name, String data) {
		if(!name.startsWith(data) && ((matchFlags & 8) == 0 || !name.toLowerCase().startsWith(data.toLowerCase()))) {
			return false;
		}
		return true;
	}

	/**
	 * Collects type, package and subtype proposals for the token found at the
	 * given position.
	 */
	private RfNamedElement[] getTokenProposals(IRfScope followTokens, String typeName, boolean explicitPackageName,
			String matching, int index, boolean lastToken, int start, int end) {
		// Reads the token before start. With a token, the struct-layer case proposes subtypes
		// (falling back to types and packages), and other cases resolve the named type for
		// subtypes ahead of types and packages. Without a token, a struct layer yields its
		// subtypes, and otherwise types and packages by prefix.
		NullProtectedList<RfNamedElement> result = new NullProtectedList<RfNamedElement>();
		result.setMaxNofItems(MAX_ITEMS);
		try {
			R2LToken token = tokenizer.readUntilDelimiter(lastToken, start);
			if(token != null) {
				String tokenText = token.getText();
				boolean explicitTokenName = tokenText.contains("::");
				// A token holding "::" names its own package, taken through extractPrefix, in
				// place of typeName.
				String tokenTypeName = explicitTokenName ? extractPrefix(tokenText) : typeName;
				Determinant determinant = new Determinant(tokenText);

				if(followTokens instanceof RfStructLayer) {
					RfStruct enclosingStruct = ((RfStructLayer) followTokens).getStruct();
					Determinant enclosingStructDeterminant = followTokens.getDeterminant();
					// Combines the token with the enclosing layer's determinant, separated by a
					// space, so subtypes already fixed by either are recognized.
					Determinant separated = new Determinant(tokenText + " " + enclosingStructDeterminant.toString());
					int offset = this.offset;
					String originalMatcher = matching;
					if(matchesPrefix(enclosingStruct.getName(), matching)) {
						// The matching token is the struct name itself, so the
						// subtypes are proposed from the start of the token.
						matching = "";
						offset = token.getOffset();
					}
					result.addAll(getSubtypeElementsExcluding(enclosingStruct, separated, matching, offset, tokenText));
					// Types and packages are added only when no subtype matched and the token is
					// exactly the typed text, using the text from before the reset above.
					if(result.isEmpty() && tokenText.equals(originalMatcher)) {
						result.addAll(project.getTypesWithPrefixConsideringAmbiguities(tokenTypeName, explicitTokenName, matchFlags, originalMatcher, index, tokenText));
						if(!explicitPackageName) {
							result.addAll(getPackagesExcluding(matchFlags, originalMatcher, tokenText));
						}
					}
					RfNamedElement[] sorted = result.toArray(new RfNamedElement[result.size()]);
					Arrays.sort(sorted, R2LUtils.createOrderedComparator(matching, project.getLanguageKind()));
					return sorted;
				}

				// The type is looked up by the determinant's name; when not found, trailing name
				// parts are dropped one at a time and retried. With end 1, a type found during
				// these retries that is not like any_sequence_item is discarded and the loop
				// continues.
				RfType currentReferencedType = project.getType(typeName, false, 1, determinant.getName(),
						-1);

				while(currentReferencedType == null && determinant.toArray().length > 1) {
					determinant.removeLastName();
					currentReferencedType = project.getType(typeName, false, 1, determinant.getName(), -1);
					if(end == 1 && currentReferencedType != null && !((RfStruct) currentReferencedType).isLike("any_sequence_item")) {
						currentReferencedType = null;
					}
				}

				NullProtectedList<RfNamedElement> subtypesFromMembers = new NullProtectedList<RfNamedElement>();
				String originalMatcher = matching;
				if(currentReferencedType != null) {
					int offset = this.offset;
					if(matchesPrefix(currentReferencedType.getName(), matching)) {
						// The matching token is the struct name itself, so the
						// subtypes are proposed from the start of the token.
						matching = "";
						offset = token.getOffset();
					}

					// SLN actions and components get no subtype proposals.
					if(currentReferencedType instanceof RfStruct && !((RfStruct) currentReferencedType).isSLNAction() && !((RfStruct) currentReferencedType).isSLNComponent()) {
						subtypesFromMembers.addAll(getSubtypeElementsExcluding((RfStruct) currentReferencedType, determinant, matching, offset, tokenText));
					}
				}

				matching = originalMatcher;

				// Outside a struct the project's types are offered with ambiguity handling; inside
				// a struct, its type hierarchy minus the typed type is offered.
				if(followTokens == null || !(followTokens instanceof RfStruct)) {

					result.addAll(project.getTypesWithPrefixConsideringAmbiguities(typeName, explicitPackageName,
							matchFlags, matching, index, tokenText));
				} else {
					result.addAll(getTypeHierarchyExcluding(followTokens, typeName, project.getDuplicateNames(), tokenText));
				}

				if(!explicitPackageName) {
					result.addAll(getPackagesExcluding(matchFlags, matching, tokenText));
				}

				RfNamedElement[] sorted = result.toArray(new RfNamedElement[result.size()]);
				Arrays.sort(sorted, R2LUtils.createOrderedComparator(matching, project.getLanguageKind()));

				// Subtype proposals keep their own order and are placed ahead of the sorted types
				// and packages.
				if(!subtypesFromMembers.isEmpty()) {
					RfNamedElement[] merged = new RfNamedElement[sorted.length + subtypesFromMembers.size()];
					System.arraycopy(subtypesFromMembers.toArray(), 0, merged, 0, subtypesFromMembers.size());
					System.arraycopy(sorted, 0, merged, subtypesFromMembers.size(), sorted.length);
					return merged;
				}

				return sorted;
			} else if(followTokens instanceof RfStructLayer) {
				RfStruct enclosingStruct = ((RfStructLayer) followTokens).getStruct();
				Determinant enclosingStructDeterminant = followTokens.getDeterminant();
				int originalOffset = this.offset;
				result.addAll(getSubtypeElements(enclosingStruct, enclosingStructDeterminant, matching, originalOffset));

				RfNamedElement[] sorted = result.toArray(new RfNamedElement[result.size()]);
				Arrays.sort(sorted, R2LUtils.createOrderedComparator(matching, project.getLanguageKind()));

				return sorted;
			} else {
				// Without a token nothing is excluded, so empty token text is passed.
				result.addAll(project.getTypesWithPrefixConsideringAmbiguities(typeName, explicitPackageName,
						matchFlags, matching, index, ""));
				if(!explicitPackageName) {
					result.addAll(getPackagesByPrefix(matchFlags, matching));
				}
			}
		} catch (MaxNofItemsReached x) {
			// Max items reached.
		}
		// Reached when a path did not return early, including when MaxNofItemsReached cut
		// collection short; the partial list is sorted here.
		RfNamedElement[] sorted = result.toArray(new RfNamedElement[result.size()]);
		Arrays.sort(sorted, R2LUtils.createOrderedComparator(matching, project.getLanguageKind()));
		return sorted;
	}

	/**
	 * Depth-first: the type itself, then each child struct's hierarchy in child order. Names
	 * present in excluded are wrapped as R2LAmbiguousType; a scope that is not an RfType gives an
	 * empty list.
	 */
	public List<RfNamedElement> getTypeHierarchy(IRfScope followTokens, String typeName, Set<String> excluded) {
		List<RfNamedElement> types = new LinkedList<RfNamedElement>();
		if(followTokens == null || !(followTokens instanceof RfType)) {
			return types;
		}

		if(excluded.contains(followTokens.getName())) {
			types.add(new R2LAmbiguousType((RfType) followTokens));
		} else {
			types.add((RfType) followTokens);
		}

		if(!(followTokens instanceof RfStruct)) {
			return types;
		}

		List children = ((RfStruct) followTokens).getChildStructs();
		if(children == null) {
			return types;
		}

		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			RfStruct st = (RfStruct) iterator.next();
			types.addAll(getTypeHierarchy(st, typeName, excluded));
		}

		return types;
	}

	/**
	 * As getTypeHierarchy, but the type whose simple name equals the excluded token is omitted
	 * while its children are still visited.
	 */
	public List<RfNamedElement> getTypeHierarchyExcluding(IRfScope followTokens, String typeName, Set<String> excluded, String exclude) {
		List<RfNamedElement> types = new LinkedList<RfNamedElement>();
		String normalizedExclude = exclude;
		// The exclusion is reduced to the last space-separated word, then to its part after the
		// last "::". For example, "red my_pkg::packet" becomes "packet"; recursion passes the
		// reduced form, which stays unchanged.
		if(normalizedExclude.contains(" ")) {
			String[] split = DVTStringUtil.splitLiteral(" ", normalizedExclude);
			normalizedExclude = split[split.length - 1];
		}
		if(normalizedExclude.contains("::")) {
			String[] split = DVTStringUtil.splitLiteral("::", normalizedExclude);
			normalizedExclude = split[split.length - 1];
		}
		if(followTokens == null || !(followTokens instanceof RfType)) {
			return types;
		}


		if(!normalizedExclude.equals(followTokens.getName())) {
			if(excluded.contains(followTokens.getName())) {
				types.add(new R2LAmbiguousType((RfType) followTokens));
			} else {
				types.add((RfType) followTokens);
			}
		}

		if(!(followTokens instanceof RfStruct)) {
			return types;
		}

		List children = ((RfStruct) followTokens).getChildStructs();
		if(children == null) {
			return types;
		}

		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			RfStruct st = (RfStruct) iterator.next();
			types.addAll(getTypeHierarchyExcluding(st, typeName, excluded, normalizedExclude));
		}

		return types;
	}

	/**
	 * Scans every package from the project and keeps those whose package name matches data under
	 * the given flags, which shadow the field.
	 */
	public List<RfStruct> getPackagesByPrefix(int matchFlags, String data) {
		List packages = new ArrayList();
		Collection pkgs = project.getAllPackages();

		for (Iterator iterator = pkgs.iterator(); iterator.hasNext();) {
			RfStruct element = (RfStruct) iterator.next();
			if(DVTStringUtil.matchesWithFlags(element.getPackageName(), data, matchFlags)) {
				packages.add(element);
			}
		}

		return packages;
	}

	/**
	 * Like getPackagesByPrefix, but drops the package named in packageExclusion. The exclusion
	 * keeps the last space-separated word and then the part before the first "::", so "red
	 * my_pkg::packet" excludes "my_pkg".
	 */
	public List<RfStruct> getPackagesExcluding(int matchFlags, String data, String packageExclusion) {
		List packages = new ArrayList();
		Collection pkgs = project.getAllPackages();

		String newData = packageExclusion;
		if(newData.contains(" ")) {
			String[] split = DVTStringUtil.splitLiteral(" ", newData);
			newData = split[split.length - 1];
		}
		if(newData.contains("::")) {
			String[] split = DVTStringUtil.splitLiteral("::", newData);
			newData = split[0];
		}

		for (Iterator iterator = pkgs.iterator(); iterator.hasNext();) {
			RfStruct element = (RfStruct) iterator.next();
			if(DVTStringUtil.matchesWithFlags(element.getPackageName(), data, matchFlags) && !newData.equals(element.getName())) {
				packages.add(element);
			}
		}

		return packages;
	}

	@Override
	public RfNamedElement[] getPreprocessingOnly(String preprocKeyword) {
		// Unlike getPreprocessingProposals, this keeps every macro the prefix lookup returns and
		// has no no-proposal fallback.
		List preprocessings = project.getPreprocesingWithPrefix(matchFlags, preprocKeyword);
		RfNamedElement[] array = (RfNamedElement[]) preprocessings.toArray(new RfNamedElement[preprocessings.size()]);
		Arrays.sort(array, R2LUtils.createComparator(preprocKeyword, project.getLanguageKind()));
		return array;
	}

	/**
	 * Offers types, packages and subtypes for the argument token. When nothing follows lastToken
	 * and the scope is a layer of an any_sequence subclass, the struct's other layers that match
	 * tokenName are added as R2LStructLayerWrapper entries.
	 */
	@Override
	public RfNamedElement[] getMethodArgumentProposals(R2LScopeContainer sc, String packageName, String tokenName, String rootToken, int lastToken, int finalStart) {
		boolean packageUsed = true;
		if(packageName == null) {
			packageName = currentPackage;
			packageUsed = false;
		}
		RfNamedElement[] array = getTokenProposals(null, packageName, packageUsed, tokenName, -1, false, lastToken, finalStart);

		R2LToken tokenAtNext = tokenizer.readUntilDelimiter(false, lastToken);
		if(tokenAtNext == null) {
			if(isInAnySequence(this.scope)) {
				NullProtectedList<RfNamedElement> merged = new NullProtectedList<RfNamedElement>();
				merged.setMaxNofItems(MAX_ITEMS);
				try {
					String structName = ((RfStructLayer)this.scope).getNamedElement().getName();
					List availableLayersList = ((RfStructLayer)this.scope).getNamedElement().getLayers();
					for (int i = 0; availableLayersList != null && i < availableLayersList.size(); i++) {
						RfStructLayer sl = (RfStructLayer) availableLayersList.get(i);
						// Layer info text has whitespacePattern matches replaced with a single
						// space, so layers whose info differs only in spacing compare equal. A
						// layer whose info is just the struct name is skipped.
						String name = DVTStringUtil.replaceAll2(DVTStringUtil.whitespacePattern, (CharSequence) sl.getInfo(), " ");
						if(name.trim().equals(structName) || !DVTStringUtil.matchesWithFlags(name, tokenName, matchFlags) ) {
							continue;
						}
						boolean alreadyPresent = false;
						// merged holds only wrappers at this point, because the token proposals
						// are added after this loop, so the cast holds.
						for (RfNamedElement rfNamedElement : merged) {
							R2LStructLayerWrapper layer = (R2LStructLayerWrapper) rfNamedElement;
							if(DVTStringUtil.replaceAll2(DVTStringUtil.whitespacePattern, (CharSequence) layer.sortLayers().getInfo(), " ").equals(name)) {
								alreadyPresent = true;
							}
						}
						if(!alreadyPresent) {
							merged.add(new R2LStructLayerWrapper(sl));
						}
					}
					if(array != null && array.length > 0) {
						merged.addAll(Arrays.asList(array));
					}
				} catch (MaxNofItemsReached x) {
					// Max items reached.
				}
				array = merged.toArray(new RfNamedElement[merged.size()]);
				Arrays.sort(array, R2LUtils.createOrderedComparator(tokenName, project.getLanguageKind()));
			}
		}

		if(array == null || array.length == 0) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		return array;
	}

	/**
	 * Tells whether the scope is a layer of a struct derived from any_sequence.
	 */
	private boolean isInAnySequence(IRfScope followTokens) {
		try {
			// Must be a struct layer.
			if(!(followTokens instanceof RfStructLayer)) {
				return false;
			}
			// One of its parents must be any_sequence.
			RfStruct struct = (RfStruct) ((RfStructLayer)followTokens).getNamedElement();
			do {
				// If no parent and still no any_sequence, it is not a sequence
				struct = struct.getParentStruct();
				if(struct == null) {
					return false;
				}
			} while(!struct.getName().equals("any_sequence"));
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	@Override
	public RfNamedElement[] getStructOrSubtypeProposals(List<R2LTreeNode> beforeCompletion,
			String packageName, String tokenName, String rootToken, int finalStart) {

		boolean packageUsed = true;
		if(packageName == null) {
			packageName = currentPackage;
			packageUsed = false;
		}

		RfNamedElement[] array = null;

		// Index 1 is used when tree nodes precede the completion and 3 otherwise; both pass true
		// for lastToken and finalStart as start.
		if(beforeCompletion != null && !beforeCompletion.isEmpty()) {
			array = getTokenProposals(null, packageName, packageUsed, tokenName, 1, true, finalStart, 0);
		} else {
			array = getTokenProposals(null, packageName, packageUsed, tokenName, 3, true, finalStart, 0);
		}

		if(array == null) {
			return null;
		}

		boolean isStructSameType = false;
		RfNamedElement[] arrayCopy = array;
		for (int i = 0; i < array.length && isStructSameType == false; i++) {
			if(arrayCopy[i] instanceof R2LSubtypeElement) {
				isStructSameType = true;
			}
		}

		// When no subtype was found and nothing has been typed, an info entry is placed first
		// asking the user to pick the struct before completing its subtype.
		if(isStructSameType == false && (tokenName == null || tokenName.length() == 0)) {
			RfNamedElement[] arrayButInfo = new RfNamedElement[array.length + 1];
			arrayButInfo[0] = new R2LInfoProposalElement("Chose the struct first, and then the subtype.",
					"Please chose first the struct type and after that invoke the content assist again to complete the subtype.");
			System.arraycopy(array, 0, arrayButInfo, 1, array.length);
			array = arrayButInfo;
		}
		return array;
	}

	@Override
	public RfNamedElement[] getSubtypeProposalsForStruct(String packageName, String tokenName, String rootToken,
			int finalStart) {
		boolean packageUsed = true;
		if(packageName == null) {
			packageName = currentPackage;
			packageUsed = false;
		}

		// Passing this.scope as followTokens lets the struct-layer paths of getTokenProposals
		// propose subtypes of the enclosing struct.
		RfNamedElement[] array = getTokenProposals(this.scope, packageName, packageUsed, tokenName, 1, true,
				finalStart, 0);

		if(array == null || array.length == 0) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		return array;
	}

	/**
	 * Chooses the token index from the scope element's type and, for a struct type, hands over to
	 * getSubtypeProposalsInContext.
	 */
	@Override
	public RfNamedElement[] getStructOrSubtypeProposals(List<R2LTreeNode> beforeCompletion, R2LScopeContainer sc,
			String packageName, String tokenName, String rootToken, int finalStart) {

		boolean packageUsed = true;
		if(packageName == null) {
			RfNamedElement scopeElement = sc.element;
			// For a variable, the package of its type is used, and it counts as explicit when the
			// declared type name holds "::".
			packageName = scopeElement instanceof RfVar ? ((RfVar) scopeElement).getAssociatedType().getPackageName()
					: currentPackage;
			packageUsed = scopeElement instanceof RfVar ? ((RfVar) sc.element).getTypeName().contains("::")
					: false;
		}

		RfNamedElement[] array = null;

		if(beforeCompletion != null && !beforeCompletion.isEmpty()) {
			if(beforeCompletion.isEmpty() || sc == null || sc.element == null) {
				array = getTokenProposals(null, packageName, packageUsed, tokenName, 1, true, finalStart, 0);
			} else {
				if(sc.element instanceof IRfAssociatedType) {
					RfType st = (RfType) ((IRfAssociatedType) sc.element).getAssociatedType();
					if(st == null) {
						array = getTokenProposals(null, packageName, packageUsed, tokenName, 1, true, finalStart, 0);
					} else {
						if(st instanceof RfStruct) {
							// The caller's container is changed: its element becomes the struct
							// type before delegating.
							sc.element = st;
							return getSubtypeProposalsInContext(sc, packageName, tokenName, rootToken, finalStart);
						}
					}
				}
			}
		} else {
			if(sc == null || sc.element == null) {
				array = getTokenProposals(null, packageName, packageUsed, tokenName, 3, true, finalStart, 0);
			} else {
				if(sc.element instanceof IRfAssociatedType) {
					RfType st = (RfType) ((IRfAssociatedType) sc.element).getAssociatedType();
					if(st == null) {
						array = getTokenProposals(null, packageName, packageUsed, tokenName, 3, true, finalStart, 0);
					} else {
						// A scalar-typed element uses token index 2.
						if(st instanceof RfScalarType) {
							array = getTokenProposals(null, packageName, packageUsed, tokenName, 2, true, finalStart, 0);
						} else if(st instanceof RfStruct) {
							sc.element = st;
							return getSubtypeProposalsInContext(sc, packageName, tokenName, rootToken, finalStart);
						}
					}
				}
			}
		}
		// Paths that set nothing, such as an element without an associated type or a type that is
		// neither struct nor scalar, fall back to index -1.
		if(array == null) {
			array = getTokenProposals(null, packageName, packageUsed, tokenName, -1, true, finalStart, 0);
		}
		return array;
	}

	@Override
	public RfNamedElement[] getSubtypeProposalsInContext(R2LScopeContainer sc, String packageName, String tokenName,
			String rootToken, int finalStart) {
		// Proposes subtypes in the context scope, then narrows struct proposals to those like the
		// scope's own struct name.
		RfNamedElement scopeElement = sc.element;
		boolean packageUsed = true;
		if(packageName == null) {
			packageName = scopeElement instanceof RfVar ? ((RfVar) scopeElement).getAssociatedType().getPackageName()
					: currentPackage;
			packageUsed = scopeElement instanceof RfVar ? ((RfVar) sc.element).getTypeName().contains("::")
					: false;
		}
		NullProtectedList<RfNamedElement> arrProposals = new NullProtectedList<RfNamedElement>();
		arrProposals.setMaxNofItems(MAX_ITEMS);
		try {
			RfNamedElement[] resolved = getTokenProposals(sc.scope, packageName, packageUsed, tokenName, 1,
					true, finalStart, 0);
			// getTokenProposals returns an array on every path, so no null check is needed before
			// asList.
			arrProposals.addAll(Arrays.asList(resolved));

			if(sc != null && sc.scope != null && sc.scope instanceof RfNamedElement) {
				String structName = ((RfNamedElement) sc.scope).getName();
				// Ambiguity wrappers are unwrapped for the isLike test; proposals that are not
				// structs are kept.
				for (Iterator iterator = arrProposals.iterator(); iterator.hasNext();) {
					RfNamedElement rfNamedElement = (RfNamedElement) iterator.next();
					if(rfNamedElement instanceof R2LAmbiguousType) {
						rfNamedElement = ((R2LAmbiguousType) rfNamedElement).getRfType();
					}
					if(rfNamedElement instanceof RfStruct) {
						if(!((RfStruct) rfNamedElement).isLike(structName)) {
							iterator.remove();
						}
					}
				}
			}
		} catch (MaxNofItemsReached x) {
			// Max items reached.
		}
		RfNamedElement[] array = arrProposals.toArray(new RfNamedElement[arrProposals.size()]);
		Arrays.sort(array, R2LUtils.createOrderedComparator(tokenName, project.getLanguageKind()));

		boolean isStructSameType = false;
		RfNamedElement[] arrayCopy = array;
		for (int i = 0; i < array.length && isStructSameType == false; i++) {
			if(arrayCopy[i] instanceof R2LSubtypeElement) {
				isStructSameType = true;
			}
		}

		if(isStructSameType == false && (tokenName == null || tokenName.length() == 0)) {
			RfNamedElement[] arrayButInfo = new RfNamedElement[array.length + 1];
			arrayButInfo[0] = new R2LInfoProposalElement("Chose the struct first, and then the subtype.",
					"Please chose first the struct type and after that invoke the content assist again to complete the subtype.");
			System.arraycopy(array, 0, arrayButInfo, 1, array.length);
			array = arrayButInfo;
		}
		return array;
	}

	@Override
	public RfNamedElement[] getBitListProposals(String namePrefix) {
		// Builds a list-of-bit type from the "bit" type of package "main" so that its list methods
		// and fields can be proposed.
		RfType si = project.getType("main", true, 2, "bit", -1);
		RfListType lt = new RfListType(project, si, null, 1);
		NullProtectedList<RfNamedElement> resolved = new NullProtectedList<RfNamedElement>();
		resolved.setMaxNofItems(MAX_ITEMS);
		try {
			resolved.addAll(lt.getMethodsWithPrefix(null, null, matchFlags, namePrefix, 31));
			// Fields are left out when computeProposals found the call style after the name.
			if(!skipFields)
				resolved.addAll(lt.getFieldsWithPrefix(null, null, matchFlags, namePrefix, 31));
		} catch (MaxNofItemsReached x) {
		}
		RfNamedElement[] array = resolved.toArray(new RfNamedElement[resolved.size()]);
		Arrays.sort(array, R2LUtils.createOrderedComparator(namePrefix, project.getLanguageKind()));
		return array;
	}

	@Override
	public RfNamedElement[] getEnumProposalsForType(R2LScopeContainer sc, String packageName, String typeName,
			String lastToken) {
		boolean packageUsed = true;
		if(packageName == null) {
			packageName = currentPackage;
			packageUsed = false;
		}

		// The type is looked up by name in the given or current package.
		RfType resolved = project.getType(packageName, packageUsed, 2, typeName,
				-1);

		if(resolved == null) {
			// When no type has that name, a local member of the scope's struct with that name
			// under the layer's determinant is tried, and its type is used.
			if(sc != null && sc.scope instanceof RfStructLayer) {
				RfStructLayer scopeStructLayer = (RfStructLayer) sc.scope;
				RfField fieldElement = (RfField) ((RfStruct) scopeStructLayer.getNamedElement()).getLocalMember(
						new FullName(typeName, scopeStructLayer.getDeterminant()), 2);
				if(fieldElement != null) {
					resolved = fieldElement.getAssociatedType();
				}
			}
			if(resolved == null) {
				return null;
			}
		}
		// Enums are fetched with fixed flags 1 rather than matchFlags.
		List enums = resolved.getEnumsWithPrefix(1, lastToken);

		if(enums == null) {
			return null;
		}

		RfNamedElement[] array = (RfNamedElement[]) enums.toArray(new RfNamedElement[enums.size()]);

		Arrays.sort(array, R2LUtils.createComparator(lastToken, project.getLanguageKind()));
		return array;
	}

	/**
	 * Proposes enum values for the current argument of the called method ahead of ordinary member
	 * proposals. A non-empty fieldName skips straight to getTypeMemberProposals with it as the
	 * package token.
	 */
	@Override
	public RfNamedElement[] getSubtypeProposals(R2LScopeContainer sc, String fieldName,
			String namePrefix, int currentToken, int lastToken) {
		if(this.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		if(fieldName != null && fieldName.length() > 0) {
			return getTypeMemberProposals(sc, fieldName, null, namePrefix, true);
		}


		if(module == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		// A tooltip manager at currentToken resolves the called element; anything other than a
		// method, or a method without a scope declaration, falls back to member proposals.
		R2LTooltipManager ttm = new R2LTooltipManager(project, this.scope, currentPackage,
				module.getParserPath(), document, currentToken, variableFlags);
		RfWNamedElementAndScope crt = ttm.computeElement();
		if(crt == null || crt.getNamedElement() == null || !(crt.getNamedElement() instanceof RfMethod)) {
			return getTypeMemberProposals(sc, fieldName, null, namePrefix, true);

		}

		RfDefElement declaration = ((RfMethod) crt.getNamedElement()).getDeclaration(false);
		if(!(declaration instanceof IRfScope)) {
			return getTypeMemberProposals(sc, fieldName, null, namePrefix, true);
		}

		NullProtectedList<RfNamedElement> list = new NullProtectedList<RfNamedElement>();
		list.setMaxNofItems(MAX_ITEMS);

		try {
			List args = ((IRfScope) declaration).getArgumentsWithPrefix(2, "");
			// lastToken is the argument's position; with two declared arguments, position 2 is out
			// of range and gives no enum values.
			if(args != null && args.size() > lastToken) {
				RfArg arg = (RfArg) args.get(lastToken);
				RfType argType = arg.getAssociatedType();
				if(argType instanceof RfScalarType) {
					list.addAll(argType.getEnumsWithPrefix(matchFlags, namePrefix));
				}
			}
		} catch (MaxNofItemsReached x) {
		}

		if(list.isEmpty()) {
			return getTypeMemberProposals(sc, fieldName, null, namePrefix, true);
		}

		RfNamedElement[] wrappedArgs = list.toArray(new RfNamedElement[list.size()]);
		Arrays.sort(wrappedArgs, R2LUtils.createComparator(namePrefix, project.getLanguageKind()));

		// Passing false means a missing scope gives null here, and the enum values are then
		// returned alone.
		RfNamedElement[] members = getTypeMemberProposals(sc, fieldName, null, namePrefix, false);

		if(members == null || members.length == 0) {
			return wrappedArgs;
		}
		RfNamedElement[] all = new RfNamedElement[wrappedArgs.length + members.length];
		System.arraycopy(wrappedArgs, 0, all, 0, wrappedArgs.length);
		System.arraycopy(members, 0, all, wrappedArgs.length, members.length);
		return all;
	}

	/**
	 * Here packageName serves as the name prefix for variables, arguments, fields and subtypes.
	 * With withPseudo set, only entries typed as structs like any_sequence_item are kept.
	 */
	@Override
	public RfNamedElement[] getChainProposals(R2LScopeContainer sc, String packageName, String namePrefix,
			boolean withPseudo, int currentToken) {
		if(this.scope == null) {
			return null;
		}

		NullProtectedList<RfNamedElement> result = new NullProtectedList<RfNamedElement>();
		result.setMaxNofItems(MAX_ITEMS);

		try {
			RfStruct enclosing = getEnclosingStruct(this.scope);
			// All fields
			if(!withPseudo) {
				result.addAll(this.scope.getVariablesWithPrefix(variableFlags, matchFlags, packageName));
				result.addAll(this.scope.getArgumentsWithPrefix(matchFlags, packageName));
			}

			result.addAll(this.scope.getFieldsWithPrefix(currentPackage, enclosing, matchFlags, packageName, 31));

			// The token before currentToken, with a trailing " keeping" removed, names the field
			// whose struct type provides subtype proposals.
			R2LToken continueTokens = tokenizer.readUntilDelimiter(true, currentToken);

			if(continueTokens != null) {
				Determinant determinant = new Determinant(continueTokens.getText().replaceAll("\\s+keeping$", ""));

				RfField field = this.scope.getFieldWithPrefix(currentPackage, enclosing, 1,
						determinant.getName(), 31);

				// As in getTokenProposals, trailing determinant parts are dropped until a field is
				// found or one part remains.
				while(field == null && determinant.toArray().length > 1) {
					determinant.removeLastName();
					field = this.scope.getFieldWithPrefix(currentPackage, enclosing, 1, determinant.getName(),
							31);
				}

				RfStruct resolved = null;

				if(field != null && field.getAssociatedType() instanceof RfStruct) {
					resolved = (RfStruct) field.getAssociatedType();
				}

				if(field != null && resolved != null) {
					int offset = this.offset;
					// When the typed text is a prefix of the field name, all subtypes are proposed
					// from the token's start.
					if(matchesPrefix(field.getName(), packageName)) {
						// The matching token is the field name itself, so the
						// subtypes are proposed from the start of the token.
						packageName = "";
						offset = continueTokens.getOffset();
					}
					result.addAll(getSubtypeElements(resolved, new Determinant(field.getAssociatedFullTypeName()),
							packageName, offset));
				}
			}
		} catch (MaxNofItemsReached x) {
		}

		if(withPseudo) {
			for (Iterator iterator = result.iterator(); iterator.hasNext();) {
				RfNamedElement element = (RfNamedElement) iterator.next();
				// Elements without an associated type pass the withPseudo filter unchanged.
				if(!(element instanceof IRfAssociatedType)) {
					continue;
				}
				RfType st = (RfType) ((IRfAssociatedType) element).getAssociatedType();
				if(!(st instanceof RfStruct) || !((RfStruct) st).isLike("any_sequence_item")) {
					iterator.remove();
				}
			}
		}

		RfNamedElement[] array = result.toArray(new RfNamedElement[result.size()]);
		Arrays.sort(array, R2LUtils.createOrderedComparator(packageName, project.getLanguageKind()));
		return array;
	}

	/**
	 * Takes enum values from the first container that has any, tried in the order mid-type,
	 * mid-field, primary. It then adds type members of the primary container and concatenates the
	 * two, enums first.
	 */
	@Override
	public RfNamedElement[] combineProposals(R2LScopeContainer scPrimary, R2LScopeContainer scMidTypeName,
			R2LScopeContainer scMidFieldName, String packageName, String namePrefix) {
		RfNamedElement[] array1 = null, array2 = null;
		if(scMidTypeName != null && scMidTypeName.scope != null) {
			array1 = getEnumProposals(scMidTypeName, (List<String>) null, namePrefix);
		}
		if(array1 == null && scMidFieldName != null && scMidFieldName.scope != null) {
			array1 = getEnumProposals(scMidFieldName, (List<String>) null, namePrefix);
		}
		if(array1 == null && scPrimary != null && scPrimary.scope != null) {
			array1 = getEnumProposals(scPrimary, (List<String>) null, namePrefix);
		}
		if(scPrimary != null && scPrimary.scope != null) {
			array2 = getTypeMemberProposals(scPrimary, packageName, null, namePrefix, false);
		}

		if(array2 == null || array2.length == 0) {
			return array1;
		}
		if(array1 == null || array1.length == 0) {
			return array2;
		}

		RfNamedElement[] conc = new RfNamedElement[array1.length + array2.length];

		System.arraycopy(array1, 0, conc, 0, array1.length);
		System.arraycopy(array2, 0, conc, array1.length, array2.length);

		return conc;
	}

	/**
	 * This manager has no proposals for this request and returns null.
	 */
	@Override
	public RfNamedElement[] getEmptyProposalsWithFlag(String literal, String baseIdentifier,
			boolean isStringReplacement) {
		return null;
	}

	/**
	 * Proposes struct types for sequence declarations: sequence_type gives structs like
	 * any_sequence, sequence_driver_type gives structs like any_sequence_driver. item,
	 * created_kind, created_driver and other symbols give an empty array.
	 */
	@Override
	public RfNamedElement[] getSequenceTypeProposals(R2LScopeContainer scopeContainer, String currentSymbol,
			String packageName, String lastToken) {
		boolean packageUsed = true;
		if(packageName == null) {
			packageName = currentPackage;
			packageUsed = false;
		}

		NullProtectedList<RfNamedElement> arrProposals = new NullProtectedList<RfNamedElement>();
		arrProposals.setMaxNofItems(MAX_ITEMS);
		try {
			if("item".equals(currentSymbol) || "created_kind".equals(currentSymbol)
					|| "created_driver".equals(currentSymbol)) {
				// No proposals for these symbols.
			} else if("sequence_type".equals(currentSymbol)) {
				arrProposals.addAll(project.getTypesWithPrefix(packageName, packageUsed,
						matchFlags, lastToken, 1));

				for (Iterator iterator = arrProposals.iterator(); iterator.hasNext();) {
					RfNamedElement elem = (RfNamedElement) iterator.next();
					if(!(elem instanceof RfStruct) || !((RfStruct) elem).isLike("any_sequence")) {
						iterator.remove();
					}
				}
			} else if("sequence_driver_type".equals(currentSymbol)) {
				arrProposals.addAll(project.getTypesWithPrefix(packageName, packageUsed,
						matchFlags, lastToken, 1));

				for (Iterator iterator = arrProposals.iterator(); iterator.hasNext();) {
					RfNamedElement elem = (RfNamedElement) iterator.next();
					if(!(elem instanceof RfStruct) || !((RfStruct) elem).isLike("any_sequence_driver")) {
						iterator.remove();
					}
				}
			}
		} catch (MaxNofItemsReached x) {
		}
		RfNamedElement[] array = arrProposals.toArray(new RfNamedElement[arrProposals.size()]);
		Arrays.sort(array, R2LUtils.createOrderedComparator(lastToken, project.getLanguageKind()));
		return array;
	}

	/**
	 * The field named fieldName must be list-typed with a struct element type; the fields of that
	 * element struct matching lastToken are proposed, and null is returned otherwise.
	 */
	@Override
	public RfNamedElement[] getSequenceFieldProposals(R2LScopeContainer scopeContainer, String fieldName,
			String lastToken) {
		RfStruct enclosing = getEnclosingStruct(this.scope);
		RfField field = this.scope.getFieldWithPrefix(currentPackage, enclosing, 1, fieldName, 31);
		if(field == null || field.getAssociatedTypeList() == 0) {
			return null;
		}
		RfType st = field.getAssociatedType();
		if(st == null || !(st instanceof RfListType)) {
			return null;
		}
		st = ((RfListType) st).getAssociatedType();
		if(st == null || !(st instanceof RfStruct)) {
			return null;
		}
		List children = st.getFieldsWithPrefix(st.getPackageName(), enclosing, matchFlags, lastToken, 31);
		if(children == null) {
			return null;
		}
		RfNamedElement[] array = (RfNamedElement[]) children.toArray(new RfNamedElement[children.size()]);

		Arrays.sort(array, R2LUtils.createComparator(lastToken, project.getLanguageKind()));
		return array;
	}

	@Override
	public RfNamedElement[] getEmptyProposals(String baseIdentifier) {
		return null;
	}

	/**
	 * Proposes SDL scenarios to invoke, ranked by the project's prioritize and avoid rules,
	 * followed by fields that hold SDL agents.
	 */
	@Override
	public RfNamedElement[] getSdlScenarioProposals(R2LScopeContainer scopeContainer, boolean thisAgentScenario, int invocationType, String namePrefix) {
		List<RfStruct> entries = new ArrayList<>();
		RfStruct enclosing = getEnclosingStruct(this.scope);
		RfStruct enclosingScenario = null;
		RfStruct enclosingAgent = null;
		if(enclosing != null && enclosing.isSDLScenario()) {
			enclosingScenario = enclosing;
			enclosingAgent = enclosingScenario.getSDLEnclosingAgent();
		}
		// thisAgentScenario takes scenarios of the agent in the container. Otherwise the enclosing
		// agent's scenarios come first, then those of other agents, excluding "top", that have a
		// "singleton" role or are named "builtin".
		if(thisAgentScenario) {
			if(scopeContainer != null && scopeContainer.scope instanceof RfStruct && ((RfStruct) scopeContainer.scope).isSDLAgent()) {
				entries.addAll(((RfStruct) scopeContainer.scope).getSDLScenarios());
			}
		} else if(enclosingAgent != null) {
			entries.addAll(enclosingAgent.getSDLScenarios());
		}
		if(!thisAgentScenario) {
			Collection allPackages = project.getAllPackages();
			if(allPackages != null) {
				for(Iterator packageIterator = allPackages.iterator(); packageIterator.hasNext(); ) {
					RfStruct pkg = (RfStruct) packageIterator.next();
					if(pkg.isSDLAgent() && enclosingAgent != pkg && !"top".equals(pkg.getName())) {
						if(pkg.getSDLRole("singleton") != null) {
							entries.addAll(pkg.getSDLScenarios());
						} else if("builtin".equals(pkg.getName())) {
							entries.addAll(pkg.getSDLScenarios());
						}
					}
				}
			}
		}

		for(Iterator candidateIterator = entries.iterator(); candidateIterator.hasNext(); ) {
			RfStruct candidate = (RfStruct) candidateIterator.next();
			if(!DVTStringUtil.matchesWithFlags(candidate.getName(), namePrefix, matchFlags)) {
				candidateIterator.remove();
				continue;
			}
			// Scenarios named "start" are never proposed.
			if("start".equals(candidate.getName())) {
				candidateIterator.remove();
				continue;
			}
		}

		Collections.sort(entries, R2LUtils.createComparator(namePrefix, project.getLanguageKind()));

		// prioritize is set inside a scenario's struct layer. prioritizeScenario is that scenario
		// or, in an invocation block, the scenario type of its "it" variable.
		boolean prioritize = false;
		RfStruct prioritizeScenario = null;
		if(scopeContainer != null && scopeContainer.scope instanceof RfStructLayer && ((RfStructLayer)scopeContainer.scope).getStruct() != null && ((RfStructLayer)scopeContainer.scope).getStruct().isSDLScenario()) {
			prioritize = true;
			prioritizeScenario = ((RfStructLayer)scopeContainer.scope).getStruct();
		}
		if(scopeContainer != null && scopeContainer.scope instanceof RfActionBlockLayer && RfActionBlockLayer.ActionKind.SDL_SCENARIO_INVOCATION == ((RfActionBlockLayer)scopeContainer.scope).getActionKind()) {
			RfVar it = ((RfActionBlockLayer) scopeContainer.scope).getLocalVariable("it", LineInfo.INFINITE, null);
			if(it != null && it.getAssociatedType() instanceof RfStruct && ((RfStruct)it.getAssociatedType()).isSDLScenario()) {
				prioritizeScenario = (RfStruct) it.getAssociatedType();
			}
		}
		if(prioritizeScenario != null) {
			List prios = project.collectSDLToolEditorPrioritizeCalls();
			List avoids = project.collectSDLToolEditorAvoidCalls();
			List applicable = new ArrayList();
			for(Iterator prioIterator = prios.iterator(); prioIterator.hasNext(); ) {
				RfSDLToolEditorPrioritizeCallLayer prio = (RfSDLToolEditorPrioritizeCallLayer) prioIterator.next();
				String role1 = prio.getRole1();
				String role2 = prio.getRole2();
				String kind = prio.getScenarioInvocationKind();
				if(role1 == null || role2 == null || kind == null) {
					continue;
				}
				// Rules whose invocation kind does not fit the invocationType code are left out.
				// "TOP_LEVEL" rules apply only when prioritize is set, and other rules when the
				// prioritized scenario has role2.
				if((151 == invocationType && "simple".equals(kind)) || ((152 == invocationType || 153 == invocationType) && "plus".equals(kind))) {
					// Incompatible with scenario invocation type kind
					continue;
				}
				if("TOP_LEVEL".equals(role2)) {
					if(prioritize) {
						applicable.add(prio);
					}
				} else if(prioritizeScenario.getSDLRole(role2) != null) {
					applicable.add(prio);
				}
			}
			List matching = new ArrayList();
			List nonMatching = new ArrayList();
			for(Iterator proposalIterator = entries.iterator(); proposalIterator.hasNext(); ) {
				RfStruct proposal = (RfStruct) proposalIterator.next();
				boolean isAvoided = false;
				boolean isMatch = false;
				// An avoid rule removes a proposal having role1: for "TOP_LEVEL" rules by inside
				// or outside depending on prioritize, and otherwise by inside when the prioritized
				// scenario has role2 and by outside when it has not.
				for(Iterator avoidIterator = avoids.iterator(); avoidIterator.hasNext(); ) {
					RfSDLToolEditorAvoidCallLayer avoid = (RfSDLToolEditorAvoidCallLayer) avoidIterator.next();
					String role1 = avoid.getRole1();
					String role2 = avoid.getRole2();
					if("TOP_LEVEL".equals(role2)) {
						if(prioritize && avoid.inside() && proposal.getSDLRole(role1) != null) {
							isAvoided = true;
						} else if(!prioritize && avoid.outside() && proposal.getSDLRole(role1) != null) {
							isAvoided = true;
						}
					} else if(prioritizeScenario.getSDLRole(role2) != null && avoid.inside() && proposal.getSDLRole(role1) != null) {
						isAvoided = true;
					} else if(prioritizeScenario.getSDLRole(role2) == null && avoid.outside() && proposal.getSDLRole(role1) != null) {
						isAvoided = true;
					}
					if(isAvoided) {
						break;
					}
				}
				if(!isAvoided) {
					for(Iterator prioIterator = applicable.iterator(); prioIterator.hasNext(); ) {
						RfSDLToolEditorPrioritizeCallLayer prio = (RfSDLToolEditorPrioritizeCallLayer) prioIterator.next();
						if(proposal.getSDLRole(prio.getRole1()) != null) {
							isMatch = true;
							break;
						}
					}
					if(isMatch) {
						matching.add(proposal);
					} else {
						nonMatching.add(proposal);
					}
				}
			}
			// Final order is matching prioritized scenarios, then the rest, each keeping the
			// earlier sorted order; avoided scenarios are gone.
			entries = matching;
			entries.addAll(nonMatching);
		}

		// Agent-typed fields are gathered from the container's agent, or from the enclosing
		// scenario, its agent and the globals; they are sorted on their own and appended after the
		// scenarios.
		Collection<RfField> fields = new ArrayList<>();
		if(thisAgentScenario) {
			if(scopeContainer != null && scopeContainer.scope instanceof RfStruct && ((RfStruct) scopeContainer.scope).isSDLAgent()) {
				List list = ((RfStruct) scopeContainer.scope).getFieldsWithPrefix(currentPackage, (RfStruct) scopeContainer.scope, matchFlags, namePrefix, 31);
				if(list != null) {
					fields.addAll(list);
				}
			}
		} else if(enclosingScenario != null) {
			List list = enclosingScenario.getFieldsWithPrefix(currentPackage, enclosingScenario, matchFlags, namePrefix, 31);
			if(list != null) {
				fields.addAll(list);
			}
			if(enclosingAgent != null) {
				list = enclosingAgent.getFieldsWithPrefix(currentPackage, enclosingAgent, matchFlags, namePrefix, 31);
				if(list != null) {
					fields.addAll(list);
				}
			}
			list = project.getGlobalFieldsWithPrefix(currentPackage, matchFlags, namePrefix);
			if(list != null) {
				fields.addAll(list);
			}
		}
		List fieldProposals = new ArrayList();
		for(RfField field : fields) {
			if(field.getAssociatedType() instanceof RfStruct && ((RfStruct) field.getAssociatedType()).isSDLAgent()) {
				fieldProposals.add(field);
			}
		}
		Collections.sort(fieldProposals, R2LUtils.createComparator(namePrefix, project.getLanguageKind()));

		List combinedProposals = new ArrayList();
		combinedProposals.addAll(entries);
		combinedProposals.addAll(fieldProposals);
		return (RfNamedElement[]) combinedProposals.toArray(new RfNamedElement[entries.size()]);
	}

	/**
	 * Proposes values for the next SDL scenario argument, plus by-name parameter entries.
	 * listToCheckPrevious has one entry per earlier argument, empty for a positional one and the
	 * parameter name for a by-name one.
	 */
	@Override
	public RfNamedElement[] getSdlParamProposals(R2LScopeContainer scopeContainer, boolean thisAgentScenario, String scenarioName, R2LScopeContainer followTokenScopeContainer, boolean castOperation, String lastToken, String toTrim, boolean isFirst, List<String> listToCheckPrevious) {
		List candidates = new ArrayList();

		boolean isPositional = true;
		Set byNameBlacklist = new HashSet();
		// Any named earlier argument switches off positional mode and blacklists that name.
		for(Iterator listIterator = listToCheckPrevious.iterator(); listIterator.hasNext(); ) {
			String before = (String) listIterator.next();
			if(!before.isEmpty()) {
				isPositional = false;
				byNameBlacklist.add(before);
			}
		}

		RfStruct theScenario = null;
		RfStruct enclosing = getEnclosingStruct(this.scope);
		RfStruct enclosingAgent = null;
		if(enclosing != null && enclosing.isSDLScenario()) {
			enclosingAgent = enclosing.getSDLEnclosingAgent();
		}

		// The scenario is found in the container's agent or, otherwise, in the enclosing agent and
		// then in the first agent of the package iteration that declares it.
		if(thisAgentScenario) {
			if(scopeContainer != null && scopeContainer.scope instanceof RfStruct && ((RfStruct)scopeContainer.scope).isSDLAgent()) {
				theScenario = ((RfStruct) scopeContainer.scope).getSDLScenario(scenarioName);
			}
		} else {
			if(enclosingAgent != null) {
				theScenario = enclosingAgent.getSDLScenario(scenarioName);
			}
			if(theScenario == null) {
				Collection allPackages = project.getAllPackages();
				if(allPackages != null) {
					for(Iterator packageIterator = allPackages.iterator(); packageIterator.hasNext(); ) {
						RfStruct pkg = (RfStruct) packageIterator.next();
						if(pkg.isSDLAgent()) {
							theScenario = pkg.getSDLScenario(scenarioName);
							if(theScenario != null) {
								break;
							}
						}
					}
				}
			}
		}

		RfField currentParam = null;
		if(theScenario != null) {
			if(toTrim == null) {
				List sdlParams = theScenario.getSDLParams();
				// In positional mode the current parameter is the one after the earlier arguments:
				// two earlier positional arguments select the third parameter.
				if(isPositional && sdlParams.size() > listToCheckPrevious.size()) {
					currentParam = (RfField) sdlParams.get(listToCheckPrevious.size());
				}
				int i = -1;
				for(Iterator it2 = sdlParams.iterator(); it2.hasNext(); ) {
					RfField sdlParam = (RfField) it2.next();
					i++;
					// Worked case with ["", ""]: parameter 0 maps to position 1 and parameter 1 to
					// position 0, both empty, so both are blacklisted; parameter 2 maps to -1 and
					// is offered by name if it matches and isFirst is false.
					int listPosition = listToCheckPrevious.size() - i - 1;
					if(listPosition < 0 || listToCheckPrevious.size() <= listPosition || !listToCheckPrevious.get(listPosition).isEmpty()) {
						if(!byNameBlacklist.contains(sdlParam.getName()) && !isFirst) {
							if(DVTStringUtil.matchesWithFlags(sdlParam.getName(), lastToken, matchFlags)) {
								candidates.add(new R2LSDLScenarioInvocationByNameArgElement(sdlParam));
							}
						}
					} else {
						byNameBlacklist.add(sdlParam.getName());
					}
				}
			} else {
				// With toTrim given, the parameter of that name is the current one.
				currentParam = theScenario.getSDLParam(toTrim);
			}
		}
		if(currentParam != null) {
			List unmergedCandidates = new ArrayList();
			// For a cast, compatible fields of the follow-token scope are ranked, and the "as_a"
			// pseudo-method is added with priority 3 and no exact match.
			if(castOperation) {
				IRfScope castScope = followTokenScopeContainer != null ? followTokenScopeContainer.scope : null;
				if(castScope != null) {
					unmergedCandidates.addAll(buildCandidates(0, currentParam, castScope.getFieldsWithPrefix(null, enclosing, matchFlags, lastToken, 31)));
				}
				unmergedCandidates.add(new R2LCandidateWrapper(3, new RfPredefinedMethod(project, project.getSpecman().getPseudoStruct(project), "as_a", "type", "type", null, "Cast pseudo-method."), false));
			} else {
				// Otherwise enum values of a scalar parameter get priority -1 and exact, so they
				// sort first; fields of the scope, the enclosing agent and globals get priorities
				// 0, 1 and 2.
				RfType type = currentParam.getAssociatedType();
				if(type instanceof RfScalarType) {
					List enums = type.getEnumsWithPrefix(matchFlags, lastToken);
					if(enums != null) {
						for(Iterator enumIterator = enums.iterator(); enumIterator.hasNext(); ) {
							RfEnum enam = (RfEnum) enumIterator.next();
							unmergedCandidates.add(new R2LCandidateWrapper(-1, enam, true));
						}
					}
				}
				if(this.scope != null) {
					unmergedCandidates.addAll(buildCandidates(0, currentParam, this.scope.getFieldsWithPrefix(null, enclosing, matchFlags, lastToken, 31)));
				}
				if(enclosingAgent != null) {
					unmergedCandidates.addAll(buildCandidates(1, currentParam, enclosingAgent.getFieldsWithPrefix(null, enclosingAgent, matchFlags, lastToken, 31)));
				}
				unmergedCandidates.addAll(buildCandidates(2, currentParam, project.getGlobalFieldsWithPrefix(null, matchFlags, lastToken)));
			}
			// Sorted with the typed token as preferred name, then unwrapped into the result after
			// any by-name entries.
			Collections.sort(unmergedCandidates, new R2LCandidateWrapperComparator(lastToken));
			for(Iterator it = unmergedCandidates.iterator(); it.hasNext(); ) {
				R2LCandidateWrapper wrapper = (R2LCandidateWrapper)it.next();
				candidates.add(wrapper.element);
			}
		}

		return (RfNamedElement[]) candidates.toArray(new RfNamedElement[candidates.size()]);
	}

	/**
	 * Assign-compatible fields become exact candidates. Otherwise a struct parameter drops
	 * non-struct fields, a scalar parameter keeps scalar fields, and struct-typed fields are kept,
	 * all as non-exact. For example, a uint parameter keeps an incompatible struct field as
	 * non-exact, and a struct parameter drops a scalar field.
	 */
	private List<R2LCandidateWrapper> buildCandidates(int priority, RfField currentParam, List<RfField> fieldsList) {
		List candidates = new ArrayList();
		if(fieldsList != null) {
			RfType type = currentParam.getAssociatedType();
			for(Iterator fieldIterator = fieldsList.iterator(); fieldIterator.hasNext(); ) {
				RfField field = (RfField) fieldIterator.next();
				if(SemanticUtils.compatibleAssign(project, currentParam, field, SemanticUtils.AssignKind.ASSIGN)) {
					candidates.add(new R2LCandidateWrapper(priority, field, true));
				} else {
					RfType candidateType = field.getAssociatedType();
					if(type instanceof RfStruct && !(candidateType instanceof RfStruct)) {
						continue;
					}
					if(type instanceof RfScalarType && candidateType instanceof RfScalarType) {
						candidates.add(new R2LCandidateWrapper(priority, field, false));
					} else if(candidateType instanceof RfStruct) {
						candidates.add(new R2LCandidateWrapper(priority, field, false));
					}
				}
			}
		}
		return candidates;
	}

	/**
	 * Pairs a proposal with its rank for R2LCandidateWrapperComparator: lower priority sorts
	 * earlier, and exactMatch outranks any priority.
	 */
	static class R2LCandidateWrapper {
		int priority;
		RfNamedElement element;
		boolean exactMatch;

		public R2LCandidateWrapper(int priority, RfNamedElement element, boolean exactMatch) {
			this.priority = priority;
			this.element = element;
			this.exactMatch = exactMatch;
		}
	}
}
