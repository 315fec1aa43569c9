package ro.evvono.vlogdt.ui.editor.contentassist;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.ls.preferences.LSPreferenceStore;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfCheckerDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfYVModuleDummy;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.r2lparser.R2LParser;
import ro.evvono.vlogdt.r2lparser.R2LTokenizer;
import ro.evvono.vlogdt.r2lparser.R2LUtils;
import ro.evvono.vlogdt.r2lparser.VlogR2LCompletionProposal;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LPrefixStrategy;
import ro.evvono.vlogdt.templates.TemplateEditorUI;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Content assist processor that proposes instantiations of modules, interfaces,
 * programs, checkers and primitives.
 */
public abstract class VlogAutoInstanceContentAssistProcessorCommon extends RfContentAssistProcessor {
	/**
	 * Upper bound on design elements gathered per request; the second search only gets what the
	 * first one left of this budget.
	 */
	private static final int MAX_PROPOSALS = 100;

	// states of the scanners used by getWordBeforeOffset(), getCurrentColumn() and getIdentifierStart()
	private static final int STATE_START =		0x00000000;
	private static final int STATE_IDENTIFIER =	0x00000001;
	private static final int STATE_OTHER =		0x00000002;
	private int	flags;

	/**
	 * Create a content assistant processor.
	 */
	public VlogAutoInstanceContentAssistProcessorCommon(final VlogContentAssistProcessorManager manager) {
		super(manager);
		// make the flags
		boolean ignoreCase = VlogPlugin.getInstance().getLspStore().getBoolean("ca.ignore_case");
		boolean camelCase = VlogPlugin.getInstance().getLspStore().getBoolean("ca.camel_case");
		boolean prefixMatch = VlogPlugin.getInstance().getLspStore().getBoolean("ca.prefix_match");
		flags = (ignoreCase ? 8 : 0)
			| (camelCase ? 4 : 0)
			| ((!prefixMatch && camelCase) ? 0 : 2);
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {
		// Any failure while building proposals is logged and turns into "no proposals", so content
		// assist never sees an exception from here.
		try {
			IDocument document = getManager().getDocument();
			if (document == null) {
				return null;
			}
			return buildProposals(viewer, offset, document);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Construct the proposals
	 */
	private ICompletionProposal[] buildProposals (final ITextViewer viewer,
			int offset, IDocument document) {
		IRfScope scope = getManager().getScope();
		if (scope == null) {
			return null;
		}
		RfProject proj = getManager().getProject();
		if (proj == null) {
			return null;
		}
		TreeMap<String, TreeMap<String, TreeSet<String>>> unusedModules = proj.getModulesNamesByLibrary();
		List<BuildConfigProperty> buildConfigProperties = getBuildConfigProperties(proj);
		// go through and construct the proposals
		ArrayList<ICompletionProposal> arr = new ArrayList<ICompletionProposal>();

		// The scan-libraries entry is added before the prefix check so it stays offered even when
		// the typed word is rejected below.
		addScanLibrariesProposal(viewer, offset, scope, proj, arr, buildConfigProperties, unusedModules);

		String prefix = getWordBeforeOffset(document, offset);
		// check if should the proposal appear, depending on user param
		if (!matchesPrefix(prefix)) {
			// Only the scan-libraries entry, if one was made, survives a rejected prefix.
			return arr.toArray(new ICompletionProposal[arr.size()]);
		}
		if (prefix == null || prefix.length() == 0) {
			prefix = "";
		}

		// check if the instance is allowed to be used
		if (!isInstanceAllowed(proj, scope, offset, document)) {
			// Returning null here also drops the scan-libraries entry added above.
			return null;
		}

		// get all elements matching the prefix
		NullProtectedList<IRfDesignElement> elements = new NullProtectedList<IRfDesignElement>(true);
		elements.setMaxNofItems(MAX_PROPOSALS);
		// Every search below adds into the same capped list. Once MAX_PROPOSALS items are reached,
		// MaxNofItemsReached is thrown and the remaining searches are skipped on purpose; whatever
		// was gathered so far is kept.
		try {
			// search with the base flag first
			elements.addAll(proj.getInstanceHoldersWithPrefix(proj.getLibraries(), prefix, 1, MAX_PROPOSALS));
			// then search with the user flags
			elements.addAllNoDuplicate(proj.getInstanceHoldersWithPrefix(proj.getLibraries(), prefix, flags,
					MAX_PROPOSALS - elements.size()));
			// search for the primitives
			elements.addAll(scope.getPrimitivesWithPrefix(prefix, flags));
			// search through possible design elements from the other language
			elements.addAll(proj.getMixedLangProjectParent().getDesignsWithPrefix(proj, prefix, flags));
		} catch (MaxNofItemsReached e) {
			// ignore it
		}
		// Elements are filtered by the scope kind, and each one gets a prefix match strategy
		// applied so the comparator can rank how it matched.
		List<VlogR2LCompletionProposal> r2lProps = new ArrayList<VlogR2LCompletionProposal>();
		for (IRfDesignElement element : elements) {
			// skip all elements which are not suitable

			if (!isProposalApplicable(element, scope)) {
				continue;
			}

			VlogR2LCompletionProposal r2lProp = new VlogR2LCompletionProposal(element);
			r2lProp.setMatchStrategy(new VlogR2LPrefixStrategy(prefix));
			r2lProp.applyMatchStrategy();
			r2lProps.add(r2lProp);
		}

		// Sort the modules
		Collections.sort(r2lProps, R2LUtils.byRelevanceThenName());

		// Collect all unused modules
		collectUnusedModules(scope, prefix, r2lProps, unusedModules);

		// Zero libraries also counts as "multiple". The value goes into createProposal()'s
		// isInterface parameter, and dummy modules always get false there.
		boolean hasMultipleLibraries = proj.getAllLibraries().size() != 1;

		// construct all proposals
		for (VlogR2LCompletionProposal proposal : r2lProps) {
			ICompletionProposal instantProp = createProposal(viewer, offset,
					(IRfDesignElement) proposal.getElement(), hasMultipleLibraries, scope, buildConfigProperties, proj);
			// One failed proposal discards the whole result, including proposals already built and
			// the scan-libraries entry.
			if (instantProp == null) {
				// something went wrong
				return new ICompletionProposal[0];
			}
			arr.add(instantProp);
		}
		// return the proposals
		return arr.toArray(new ICompletionProposal[arr.size()]);
	}

	/**
	 * Check if this element can be proposed
	 *
	 * @param element Object to be inserted
	 * @param scope Scope of the codeblock
	 * @return True - proposal allowed, False - proposal not allowed
	 */
	private boolean isProposalApplicable(IRfDesignElement element, IRfScope scope) {

		// For elements of other languages always allow
		if (element.getLanguageKind() != LanguageKind.VLOG) {
			return true;
		}

		// For VLOG Modules allow in modules and generate blocks
		if (element instanceof RfModule) {
			if (scope instanceof RfModuleDef || scope instanceof RfGenerateBlockDef) {
				return true;
			}
			return false;
		}

		// For VLOG Interfaces allow in modules, interfaces and generate blocks
		if (element instanceof RfInterface) {
			if (scope instanceof RfModuleDef || scope instanceof RfInterfaceDef || scope instanceof RfGenerateBlockDef) {
				return true;
			}
			return false;
		}

		// For VLOG Checkers allow in modules, interfaces, programs, checkers, generate blocks, action blocks and functions
		if (element instanceof RfChecker) {
			if (scope instanceof RfModuleDef
				|| scope instanceof RfInterfaceDef
				|| scope instanceof RfProgramDef
				|| scope instanceof RfCheckerDef
				|| scope instanceof RfGenerateBlockDef
				|| scope instanceof RfActionBlockDef
				|| scope instanceof RfFunctionDef) {
				return true;
			}
			return false;
		}

		// For VLOG Program allow in modules, interfaces and generate blocks
		if (element instanceof RfProgram) {
			if (scope instanceof RfModuleDef
				|| scope instanceof RfInterfaceDef
				|| scope instanceof RfGenerateBlockDef) {
				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * Check if the instantiation is allowed to be inserted at a given offset
	 *
	 * @param	project		the current project
	 * @param	scope		the scope of the code
	 * @param	offset		the offset in the document
	 * @param	document	the document reference
	 * @return	true if the instantiation is allowed, false otherwise
	 */
	private boolean isInstanceAllowed(RfProject project, IRfScope scope, int offset, IDocument document) {
		// Without a parse result nothing is known to forbid the instance, so it is allowed. With a
		// result, both the root node type and its first child's type must match fixed values.
		AST ast = parseAtOffset(project, scope, offset, document);
		if (ast == null) {
			return true;
		}
		if (ast.getType() != 165) {
			return false;
		}
		AST child = ast.getFirstChild();
		if (child == null) {
			return false;
		}
		if (child.getType() != 103) {
			return false;
		}
		return true;
	}

	/**
	 * Parses the current document and return the AST found at the moment
	 *
	 * @param	project		the current project
	 * @param	scope		the scope of the code
	 * @param	offset		the offset in the document
	 * @param	document	the document reference
	 * @return	the current AST or null if something went wrong
	 */
	private AST parseAtOffset(RfProject project, IRfScope scope, int offset, IDocument document) {
		try {
			// IDocument lines are 0-based; the tokenizer is given a 1-based row.
			int row = document.getLineOfOffset(offset) + 1;
			ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(getManager().getFile());
			if (parserPath == null) {
				// There is no file, thus don't continue
				return null;
			}
			// Create the tokenizer
			R2LTokenizer tokenizer = new R2LTokenizer(scope, project, parserPath, document, offset, row, false);
			final R2LParser parser = new R2LParser(tokenizer, project.getProject(), false);
			parser.parse();
			// Try the second rule when nothing was parsed
			if (parser.getAST() == null) {
				parser.parseFallback();
			}
			return parser.getAST();
		} catch (RecognitionException | TokenStreamException | BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Scans the nested build-config properties to find if some dirs are not
	 * scanned by the regular incra
	 *
	 * If the project was not compiled then a dummy proposal is added.
	 *
	 * @param	viewer			the current viewer
	 * @param	offset			the offset in the document
	 * @param	scope			the scope of the code
	 * @param	proj			the project object
	 * @param	proposals		the list of proposals
	 * @param	buildConfigProperties	the list of parents
	 * @param	modulesNamesByLibrary	the list of known modules
	 */
	private void addScanLibrariesProposal(final ITextViewer viewer,
			int offset, IRfScope scope, RfProject proj,
			ArrayList<ICompletionProposal> proposals,
			List<BuildConfigProperty> buildConfigProperties,
			TreeMap<String, TreeMap<String, TreeSet<String>>> modulesNamesByLibrary) {
		// getBuildConfigProperties() returns an empty list rather than null, so in practice only
		// an empty list gets past this check.
		if (buildConfigProperties == null) {
			// We don't know if configuration file exists in the current project
			return;
		}
		// With no module names known yet, every build-config entry is reported as unscanned.
		if (modulesNamesByLibrary == null) {
			// No library modules are known, propose scanning all of them
			ICompletionProposal p = createProposal(viewer, offset,
					new RfYVModuleDummy("Scan modules from libraries", false, "", ""),
					false, scope, buildConfigProperties, proj);
			if (p == null) {
				return;
			}
			proposals.add(p);
			return;
		}
		// This compares counts only. If there are no more properties than known libraries, nothing
		// is proposed, even when some property values are not keys of the map.
		if (buildConfigProperties.size() <= modulesNamesByLibrary.size()) {
			// All modules were compiled
			return;
		}
		// Find all directories that **will not** be scanned by specific incras
		List<BuildConfigProperty> properties = buildConfigProperties.stream()
				.filter(property -> !modulesNamesByLibrary.containsKey(property.getValue()))
				.collect(Collectors.toList());
		// Create the dummy module proposal
		ICompletionProposal p = createProposal(viewer, offset,
				new RfYVModuleDummy("Scan modules from libraries", false, "", ""),
				false, scope, properties, proj);
		if (p == null) {
			return;
		}
		proposals.add(p);
	}

	/**
	 * Collect all modules that were not used but are available in some libraries
	 *
	 * @param	scope			the scope of the code
	 * @param	moduleName		the prefix the module names must match
	 * @param	proposals		the list of proposals
	 * @param	param	the module names grouped by library and file
	 */
	private void collectUnusedModules(IRfScope scope, String moduleName,
			List<VlogR2LCompletionProposal> proposals, TreeMap<String, TreeMap<String, TreeSet<String>>> param) {
		// Cap on the dummy modules gathered across all libraries. Once it is hit, every later
		// library stops at its first name, so at most 50 are added.
		final int maxNofModules = 50;
		if (param == null) {
			return;
		}
		// Outside modules and generate blocks no library modules are offered at all.
		if (!(scope instanceof RfModuleDef || scope instanceof RfGenerateBlockDef)) {
			// We should have access to libraries
			// Only module and generate blocks have access to libraries (for now)
			return;
		}
		RfLibrary moduleLib = null;
		if (scope instanceof RfDefElement) {
			moduleLib = ((RfDefElement) scope).getEnclosingLibrary();
		}
		NullProtectedList<RfYVModuleDummy> dummyModules = new NullProtectedList<RfYVModuleDummy>(true);
		for (Map.Entry<String, TreeMap<String, TreeSet<String>>> library : param.entrySet()) {
			String libraryName = library.getKey();
			Map<String, TreeSet<String>> libFiles = library.getValue();
			if (libFiles == null) {
				continue;
			}
			boolean foundMax = false;
			for (Map.Entry<String, TreeSet<String>> mapEntry : libFiles.entrySet()) {
				if (mapEntry.getValue() == null) {
					continue;
				}
				for (String name: mapEntry.getValue()) {
					if (dummyModules.size() >= maxNofModules) {
						foundMax = true;
						break;
					}
					// Don't add module if it was compiled from the same file
					if (isModuleInFile(name, mapEntry.getKey(), moduleLib)) {
						continue;
					}
					// Add only if it matches the prefix
					if (!DVTStringUtil.matchesWithFlags(name, moduleName, flags)) {
						continue;
					}
					dummyModules.add(new RfYVModuleDummy(name, false, libraryName, mapEntry.getKey()));
				}
				if (foundMax) {
					break;
				}
			}
		}
		for (IRfNamedElement module : dummyModules) {
			proposals.add(new VlogR2LCompletionProposal(module));
		}
	}

	/**
	 * Checks if moduleName is defined in filePath
	 *
	 * @param	moduleName	the name of the module
	 * @param	filePath	path of the file
	 * @param	lib	a library to search in
	 * @return	true if the file contains the ModuleDef, false otherwise
	 */
	private boolean isModuleInFile(String moduleName, String filePath, RfLibrary lib) {
		// Any missing link in the module-to-file chain counts as "not in this file", which lets
		// the name through as a dummy.
		if (lib == null) {
			return false;
		}
		RfModule mod = lib.getModule(moduleName);
		if (mod == null) {
			return false;
		}
		RfDefElement decl = mod.getDeclaration();
		if (decl == null) {
			return false;
		}
		RfFileDef fileDef = decl.getDefFile();
		if (fileDef == null) {
			return false;
		}
		ParserPath parserPath = fileDef.getParserPath();
		if (parserPath == null) {
			return false;
		}
		// This is an exact string comparison with the parser path; paths written differently are
		// treated as different files.
		if (filePath.equals(parserPath.path)) {
			return true;
		}
		return false;
	}

	/**
	 * Get the current build-config properties
	 *
	 * @param	proj	the current RfProject
	 * @return	the list of properties. If file doesn't exist then it returns
	 * 		an empty list
	 */
	private List<BuildConfigProperty> getBuildConfigProperties(RfProject proj) {
		IFile file = getManager().getFile();
		if (file == null) {
			// Every failure returns an empty list, never null. An empty list still lets
			// addScanLibrariesProposal() propose scanning when the module map is null.
			return Collections.emptyList();
		}
		IPath path = file.getLocation();
		if (path == null) {
			return Collections.emptyList();
		}
		String canonicPath = path.toOSString();
		if (canonicPath == null) {
			return Collections.emptyList();
		}
		// The invocation is looked up at position 0, 0 of this file, meaning the top-level
		// invocation that compiled it.
		Invocation topInvocation = BuildConfigManager.findInvocationAtToken(
				proj.getProject(), canonicPath, 0, 0);
		if (topInvocation == null) {
			return Collections.emptyList();
		}
		return BuildConfigManager.getCanonicalPathProperties(topInvocation);
	}

	/**
	 * Creates and returns a proposal for a given element
	 *
	 * @param	viewer			the current DVTProjectionViewer
	 * @param	offset			the current offset in the document
	 * @param	element			instance of an element
	 * @param	isInterface		flag passed on to the proposal and to the port builders
	 * @param	scope			the scope of the code
	 * @return	the instantiation proposal, or null if it could not be created
	 */
	public ICompletionProposal createProposal(
			final ITextViewer viewer,
			int offset, IRfDesignElement element, boolean isInterface,
			IRfScopeElement scope) {
		// Passes no build-config list and no project. For a dummy module without a library this
		// would reach buildScanMessage() with a null list, so this overload is meant for real
		// elements and library dummies.
		return createProposal(viewer, offset, element, isInterface, scope, null, null);
	}

	/**
	 * Creates and returns a proposal for a given element
	 *
	 * @param	viewer			the current DVTProjectionViewer
	 * @param	offset			the current offset in the document
	 * @param	element			instance of an element
	 * @param	isInterface		flag passed on to the proposal and to the port builders
	 * @param	scope			the scope of the code
	 * @param	dummyModuleParent	the library entries that were not scanned
	 * @param	proj			the current RfProject
	 * @return	the instantiation proposal, a proposal that scans the libraries,
	 * 		or null if it could not be created
	 */
	@SuppressWarnings("null")
	public ICompletionProposal createProposal(
			final ITextViewer viewer,
			int offset, IRfDesignElement element, boolean isInterface,
			IRfScopeElement scope, List<BuildConfigProperty> dummyModuleParent, RfProject proj) {
		int start = getIdentifierStart(viewer.getDocument(), offset);
		// Helper boolean for now. Should find a better way
		boolean isDummyModuleNoLibAdded = element instanceof RfYVModuleDummy
				&& (((RfYVModuleDummy) element).getLibrary() == null
					|| ((RfYVModuleDummy) element).getLibrary().isEmpty());
		boolean isDummyModule = element instanceof RfYVModuleDummy
				&& (((RfYVModuleDummy) element).getLibrary() != null
					&& !((RfYVModuleDummy) element).getLibrary().isEmpty());
		Image image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_INSTANCE);
		if (isDummyModuleNoLibAdded) {
			image = DVTImages.imageCache.getImage(DVTImages.DESC_INFO_TIP);
		} else if (isDummyModule) {
			image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_DUMMY_MODULE_INSTANCE);
		}
		// Extract the user preferences
		LSPreferenceStore store = VlogPlugin.getInstance().getLspStore();
		// Build the text of the proposal
		String code = buildScanMessage(viewer, offset, element, false, scope, dummyModuleParent);
		if (code == null) {
			// unknown error
			return null;
		}
		// The replaced region runs from the start of the identifier before the caret up to the
		// caret. For example, with "abc" typed at offsets 10..12 and the caret at 13, the region
		// is (10, 3). With no identifier before the caret, the length is 0.
		Region region = new Region(start, offset - start);
		TemplateContext tmplContext = createTemplateContext(viewer, region);
		if (tmplContext == null) {
			// no templates
			return null;
		}
		if (isDummyModuleNoLibAdded) {
			// The scan entry carries the unscanned properties and the project, so the scan can run
			// when the proposal is applied.
			return new RfLazyAutoinstanceComputeModulesProposal(viewer, tmplContext, region, element, false, code.trim(),
					image, PrefConst.isAlwaysEnabled(store), scope, null, dummyModuleParent, proj);
		}
		return new RfLazyAutoInstanceProposal(viewer, tmplContext, region, element,
				!(element instanceof RfYVModuleDummy) && isInterface, code.trim(),
				image, PrefConst.isAlwaysEnabled(store), scope, null);
	}

	/**
	 * Create the text of the proposal: the list of unscanned libraries for the
	 * dummy module without library, the instance code otherwise
	 *
	 * @param	viewer			the current DVTProjectionViewer
	 * @param	offset			the current offset in the document
	 * @param	element			instance of an element
	 * @param	isInterface		flag passed on to the port builders
	 * @param	scope			the scope of the code
	 * @param	dummyModuleParent	the library entries that were not scanned
	 * @return	the new proposed code
	 */
	private String buildScanMessage(final ITextViewer viewer, int offset,
			IRfDesignElement element, boolean isInterface,
			IRfScopeElement scope, List<BuildConfigProperty> dummyModuleParent) {
		StringBuilder code = new StringBuilder();
		boolean isDummyModuleNoLib = element instanceof RfYVModuleDummy
				&& (((RfYVModuleDummy) element).getLibrary() == null
					|| ((RfYVModuleDummy) element).getLibrary().isEmpty());
		// Every element other than the scan entry goes straight to the instance code, with no
		// dialog.
		if (!isDummyModuleNoLib) {
			// We can continue with the instantiation building
			return buildInstanceCode(viewer, offset, element, isInterface, scope, false);
		}
		String lineSep = DVTDocumentCommon.getLineSeparator((viewer instanceof DVTProjectionViewer)
				? ((DVTProjectionViewer) viewer).getEditor() : DVTFileUtils.getInstance().getActiveEditor2());
		code.append("The following libdirs / libfiles were unused during compilation.")
				.append(lineSep);
		code.append("Scan them now to get a complete list of modules available for instantiation.")
				.append(lineSep);
		code.append(lineSep);
		// Because count starts at 1 and the limit is 10, at most 9 entries are listed. "... and
		// more." is appended only when a 10th entry exists, and it has no trailing separator.
		int count = 1;
		final int maxNofLibEntries = 10;
		for (BuildConfigProperty str : dummyModuleParent) {
			if (count >= maxNofLibEntries) {
				code.append("... and more.");
				break;
			}
			code.append(str.getValue()).append(lineSep);
			count += 1;
		}
		return code.toString();
	}

	/**
	 * Create the autoinstance code
	 *
	 * @param	viewer			the current DVTProjectionViewer
	 * @param	offset			the current offset in the document
	 * @param	element			instance of an element
	 * @param	isInterface		flag passed on to the port builders
	 * @param	scope			the scope of the code
	 * @param	showDialog		whether to show the dialog or not
	 * @return	the new proposed code
	 */
	public static String buildInstanceCode(
			final ITextViewer viewer,
			int offset, IRfDesignElement element, boolean isInterface,
			IRfScopeElement scope, boolean showDialog) {
		// Handle the autoinstantiation for the modules
		if ((element instanceof RfYVModuleDummy) && (scope instanceof RfDefElement)
			&& showDialog) {
			// Check if the module is resolved
			IRfDesignElement decl = ((RfDefElement) scope).getEnclosingLibrary()
					.getModule(element.getName());
			if (decl != null) {
				element = decl;
			} else {
				File f = new File(((RfYVModuleDummy) element).getLibrary());
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageDialog dialog = new MessageDialog(shell, "", null,
				    "Unable to compile module '" + element.getName()
					+ "' defined in " + (f.isDirectory() ? "libdir " : "libfile: ")
					+ ((RfYVModuleDummy) element).getLibrary()
					+ "\n\n\t",
					MessageDialog.WARNING, new String[] { "Ok" }, 0);
				// When the warning is closed with Ok, an empty string is returned so nothing is
				// instantiated. Otherwise the dummy is used as it is.
				if (dialog.open() == Window.OK) {
					return "";
				}
			}
		}
		// Variable definition
		int column = getCurrentColumn(viewer.getDocument(), offset);
		// The column sets only the builder's capacity; the builder stays empty, so both indent
		// strings are empty.
		StringBuilder indent = new StringBuilder(column + 2);
		String lineSep = DVTDocumentCommon.getLineSeparator((viewer instanceof DVTProjectionViewer)
				? ((DVTProjectionViewer) viewer).getEditor() : DVTFileUtils.getInstance().getActiveEditor2());
		String l = indent.toString();
		String sIndent = indent.toString();
		boolean isDummyModuleWithLib = (element instanceof RfYVModuleDummy)
				&& (((RfYVModuleDummy) element).getLibrary() != null
					&& !((RfYVModuleDummy) element).getLibrary().isEmpty());
		// Make sure we are not 'instantiating' anything else then the dummy module
		if (isDummyModuleWithLib && !showDialog) {
			File module = new File(((RfYVModuleDummy) element).getLibrary());
			String moduleName = ((RfYVModuleDummy) element).getName();
			StringBuilder code = new StringBuilder();
			if (module.isFile()) {
				code.append("Compile and instantiate module '" + moduleName
						+ "' defined in libfile '-v " + module.getName()
						+ "'")
					.append(lineSep);
			} else {
				code.append("Compile and instantiate module '" + moduleName
						+ "' defined in libdir '-y " + module.getName()
						+ "'")
					.append(lineSep);
			}
			code.append(lineSep);
			code.append("File full path:")
				.append(lineSep);
			code.append(module.getAbsolutePath());
			return code.toString();
		}
		// Handle the autoinstantiation for the other elements
		// Check weird char $ there where you are trying to change the instance name
		String name = VlogContentAssistUtil.getDecoratedName(element);
		// Template text treats "$" as the start of a variable, so literal dollars are doubled. The
		// undoubled name is kept for use inside ${...}, where it names the variable.
		name = name.replace("$", "$$");
		String nameNoTemplate = VlogContentAssistUtil.getDecoratedName(element);
		// string from where we will build the autoinstance
		StringBuilder paramAssigns = null;
		StringBuilder wires = null;
		StringBuilder code = new StringBuilder(name);
		// Extract the user preferences
		LSPreferenceStore store = VlogPlugin.getInstance().getLspStore();
		// Handle the parameters
		if ((element instanceof RfNamedElement)
			&& PrefConst.getContentAssistInsertParameterAssignments(store)) {
			paramAssigns = new StringBuilder();
			List<RfField> paramList = new NullProtectedList<RfField>();
			// Both queries use fixed selector values. The result is then reduced to parameters
			// whose kind is 1.
			paramList.addAll(((RfNamedElement) element).getParametersWithPrefix("",
					128, 2, 1));
			paramList.addAll(((RfNamedElement) element).getParametersWithPrefix("",
					256, 2, 1));
			// keep only the parameters of kind 1
			Iterator<RfField> iter = paramList.iterator();
			while (iter.hasNext()) {
				if (1 != iter.next().getParameterKind()) {
					iter.remove();
				}
			}
			if (!paramList.isEmpty()) {
				code.append(" #(");
				boolean isFirst = true;
				for (RfField item : paramList) {
					if (isFirst == false) {
						code.append(", ");
					} else {
						isFirst = false;
					}
					String item_name = VlogContentAssistUtil.getDecoratedName((IRfNamedElement) item);
					item_name = item_name.replace("$", "$$");
					String item_name_noTemplate = VlogContentAssistUtil.getDecoratedName((IRfNamedElement) item);
					boolean ignoreContent = false;
					// If the enclosing module already has a parameter with this name, no
					// declaration is generated for it. The port-style assignment is still emitted.
					if (scope instanceof RfModuleDef) {
						if (((RfModuleDef) scope).getNamedElement() != null) {
							List<RfField> fields = ((RfModuleDef) scope).getNamedElement()
									.getParametersWithPrefix(item_name_noTemplate,
											128, 1, 1);
							if ((fields != null) && !fields.isEmpty()) {
								ignoreContent = true;
							}
						}
					}
					if (!ignoreContent) {
						StringBuilder sb = new StringBuilder();
						sb.append("parameter ${").append(item_name_noTemplate).append("}");
						String paramDefaultVal = item.getInitialValue(false);
						if ((paramDefaultVal != null) && !paramDefaultVal.isEmpty()) {
							sb.append(" = ").append(paramDefaultVal);
						}
						sb.append(";");
						paramAssigns.append(sb.toString()).append(lineSep);
					}
					code.append(lineSep).append(l).append(".").append(item_name).append("(${")
							.append(item_name_noTemplate).append("})");
				}
				code.append(lineSep).append(sIndent).append(")").append(lineSep);
			}
		}
		// The instance name is a template variable: the configured prefix followed by the element
		// name, which the user can edit after insertion.
		code.append(" ${").append(PrefConst.getModuleAutoinstancePrefix(store))
				.append(nameNoTemplate).append("} (");
		List<? extends IRfPortElement> localPorts = element.getLocalPortsNoAliases();
		Collection<IRfPortElement> portList =
				new ArrayList<IRfPortElement>(localPorts != null ? localPorts : new ArrayList<IRfPortElement>());
		// A single non-ANSI implicit port turns off wire creation for the port list. Primitives
		// never get wires either.
		boolean isNonAnsi = portList.stream()
				.filter(p -> p.isNonANSIImplicitPort())
				.findFirst()
				.isPresent();
		if (!portList.isEmpty()) {
			wires = new StringBuilder();
			boolean showRange = PrefConst.getContentAssistAutoRange(store);
			boolean showDataType = PrefConst.getContentAssistUseLogic(store);
			boolean showportDoc = PrefConst.getContentAssistPreserveComments(store);
			boolean groupByDirection = PrefConst.getContentAssistGroupPortsByDirection(store);
			boolean showParamValues = PrefConst.getContentAssistSortPortsAlphabetically(store);
			boolean createWires = !(element instanceof RfPrimitive) && !isNonAnsi;
			if (groupByDirection) {
				code.append(VlogContentAssistUtil.buildDeclarationText(portList, sIndent,
						l, showRange,
						showParamValues,
						showDataType,
						showportDoc, lineSep,
						element, scope, wires,
						isInterface));
			} else {
				wires.append(VlogContentAssistUtil.buildPortDeclarations(portList, lineSep, scope, isInterface,
						showDataType, new HashSet<>()));
				code.append(VlogContentAssistUtil.buildPortConnections(createWires, portList, true, null, l,
						showRange, lineSep,
						showParamValues,
						showportDoc));
				code.append(lineSep).append(sIndent);
			}
			// The wires are padded with a separator on both sides. The toString() result is
			// unused; the insert and append already changed the builder. An empty wire text
			// becomes null so it is neither inserted nor padded.
			if (!wires.toString().isEmpty()) {
				wires.insert(0, lineSep).append(lineSep).toString();
			} else {
				wires = null;
			}
		}
		if ((paramAssigns != null) && !paramAssigns.toString().isEmpty()) {
			paramAssigns.insert(0, lineSep);
			// The trailing separator is added only when no wire block will follow, since the wire
			// block already starts with its own separator.
			if (!PrefConst.getContentAssistGenerateWires(store) || (wires == null)) {
				paramAssigns.append(lineSep);
			}
		}
		// Add the end stuff
		code.append(");");
		// Add the wires
		if (PrefConst.getContentAssistGenerateWires(store) && (wires != null)) {
			// Both blocks are inserted at index 0, wires first, so parameter declarations end up
			// above the wires, and the wires above the instance.
			code.insert(0, wires.toString());
		}
		// handle the parameter declarations
		if (PrefConst.getContentAssistDeclareParameters(store) && (paramAssigns != null)) {
			code.insert(0, paramAssigns.toString());
		}
		// Return the new built code
		return code.toString().trim();
	}

	/**
	 * Create a template context from the viewer/offset pair.
	 *
	 * @param	viewer
	 * @param	region
	 * @return	a valid template context, or null if the context type is unknown
	 */
	protected TemplateContext createTemplateContext(
			final ITextViewer viewer, final IRegion region) {
		// Make a content type to create the template context
		TemplateContextType t = TemplateEditorUI.getDefault().getContextTypeRegistry()
				.getContextType(getManager().getContextType());
		if (t != null) {
			IDocument doc = viewer.getDocument();
			// Create the context
			return new DVTDocumentTemplateContext(t, doc, region.getOffset(), region.getLength());
		}
		return null;
	}

	/**
	 * Check the prefix matches the current mask
	 * @param prefix - word perfix
	 * @return true if it matches
	 */
	protected abstract boolean matchesPrefix(String prefix);

	/**
	 * Returns the identifier that occurs right before the offset
	 * @param document
	 * @param offset
	 * @return string or empty string if error
	 */
	private String getWordBeforeOffset(IDocument document, int offset) {
		// Scans backwards from the caret over identifier characters. For example, "x = abc" with
		// the caret after "c" yields "abc". A non-identifier character right before the caret
		// yields "". An identifier that reaches the start of the document also falls through to
		// "".
		int last = STATE_START;
		int start = offset;
		try {
			for (int pos = offset - 1; pos >= 0; pos--) {
				char c = document.getChar(pos);
				switch (last) {
					case STATE_START:
						if (Character.isJavaIdentifierPart(c)) {
							last = STATE_IDENTIFIER;
							start = pos;
							continue;
						}
						return "";
					case STATE_IDENTIFIER:
						if (!Character.isJavaIdentifierPart(c)) {
							return document.get(pos + 1, start - pos);
						}
						break;
					default:
						break;
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * Returns the column of the identifier before the offset, starting with 0.
	 *
	 * @param	document
	 * @param	offset
	 * @return	the column, or 0 if no line separator is found
	 */
	static private int getCurrentColumn(IDocument document, int offset) {
		// starts with identifier - copy it
		int start = STATE_START;
		int wordOffset = offset;
		try {
			for (int pos = offset - 1; pos >= 0; pos--) {
				char c = document.getChar(pos);
				// found a line separator - the line starts here
				if (c == '\n') {
					// This is the column of the identifier's first character. For example, with "
					// foo" and the caret after "foo", wordOffset points at "f" and the column is
					// 2. If the character before the caret is not an identifier character, the
					// column is the caret's own. On the first line no '\n' is found, so the result
					// is 0.
					return wordOffset - pos - 1;
				}
				switch (start) {
					case STATE_START:
						if (Character.isJavaIdentifierPart(c)) {
							start = STATE_IDENTIFIER;
							wordOffset = pos;
							continue;
						} else {
							start = STATE_OTHER;
							continue;
						}
					case STATE_IDENTIFIER:
						if (Character.isJavaIdentifierPart(c)) {
							wordOffset = pos;
							continue;
						}
						start = STATE_OTHER;
						continue;

					default:
						break;
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return 0;
	}

	/**
	 * Returns the start offset of the identifier before offset
	 *
	 * @param	document
	 * @param	offset
	 * @return	the start offset of the identifier
	 */
	static private int getIdentifierStart(IDocument document, int offset) {
		// starts with identifier - copy it
		int start = STATE_START;
		int wordOffset = offset;
		try {
			// This returns the caret offset itself when no identifier precedes it. An identifier
			// reaching the start of the document ends at offset 0.
			for (int pos = offset - 1; pos >= 0; pos--) {
				char c = document.getChar(pos);
				switch (start) {
					case STATE_START:
						if (Character.isJavaIdentifierPart(c)) {
							start = STATE_IDENTIFIER;
							wordOffset = pos;
							continue;
						} else {
							return wordOffset;
						}
					case STATE_IDENTIFIER:
						if (Character.isJavaIdentifierPart(c)) {
							wordOffset = pos;
							continue;
						} else {
							return wordOffset;
						}
					default:
						break;
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return wordOffset;
	}
}
