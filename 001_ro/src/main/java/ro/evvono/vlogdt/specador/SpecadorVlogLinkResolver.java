/*
 * Turns link text in documentation comments into links for Specador output, either Markdown
 * anchors or HTML file paths. linkInternalDocumentation strips the anchor and package prefix,
 * splits the text into symbols, gathers candidate scopes, searches them within a 500 ms limit and
 * passes the found element to buildLink. buildLink renders a Markdown link from getID, or an HTML
 * path from getLinkToElement, which tries buildLinkLocation first and otherwise derives the page
 * from the element's enclosing class, package, module, interface or library. isLinkable checks
 * targets against the export settings of the shared SpecadorModel, so setModel must run before any
 * link is resolved.
 */
package ro.evvono.vlogdt.specador;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.utils.VlogLinkResolver;

/**
 * A single shared instance holds the model, so every caller sees the export settings last passed
 * to setModel.
 */
public class SpecadorVlogLinkResolver extends VlogLinkResolver {

	// singleton
	private static SpecadorVlogLinkResolver instance;
	
	
	/**
	 * Stays null until setModel is called; link resolution, buildLink and isLinkable dereference
	 * it.
	 */
	private SpecadorModel model = null;

	/**
	 * Creates the instance on first use and returns that same object on every later call.
	 */
	public static SpecadorVlogLinkResolver getInstance() {

		if (instance == null) {
			instance = new SpecadorVlogLinkResolver();
		}

		return instance;
	}

	public void setModel(SpecadorModel model) {
		this.model = model;
	}
	
	
	@Override
	public String linkInternalDocumentation(IRfNamedElement element, String link, String txt, ITextEditor editor) {

		boolean isPackage = false;
		String packageName = "";
		String anchorLabel = txt;

		// The anchor part is dropped, so "my_pkg::my_class#field" continues as "my_pkg::my_class".
		if (link.contains("#")) {
			// remove tag references
			link = link.substring(0, link.indexOf("#")).trim();
		}


		// package references
		int idx = link.indexOf("::");

		// Requiring idx > 0 means a link that starts with "::" is not treated as
		// package-qualified; "my_pkg::my_class" gives packageName "my_pkg" and link "my_class",
		// while a prefix containing a dot stays in the link.
		if (idx > 0) {
			packageName = link.substring(0, idx);

			if (!packageName.isEmpty() && !packageName.contains(".")) {
				// search in package
				link = link.substring(idx + 2);
				isPackage = true;
			}
		}

		// Text naming a special comment tag yields no link at all.
		if (CommentUtils.getInstance().hasSpecialTag(link)) {
			return "";
		}

		// build the list of candidate symbols
		boolean digraph = link.contains("`");
		// A backtick marks a macro reference; only one symbol may follow it, which the check below
		// enforces.
		if (digraph) {
			// skip the leading backtick marker
			link = link.substring(1);
		}

		// unescape xml references
		String[] symbols = //
		DVTStringUtil.split(CommentConstants.SEPARATOR_PATTERN, DVTStringUtil.unescapeXml(link, true));

		// Nothing to search, or a macro reference split into several parts, gives an empty result.
		if (symbols.length == 0 || (digraph && symbols.length > 1)) {
			return "";
		}

		symbols = CommentUtils.getInstance().normalizeSymbolNames(symbols);

		Collection<IRfNamedElement> initialCandidates = null;

		// A package-qualified link is searched among that package's candidates in the project;
		// otherwise the search starts from the context of the documented element.
		if (isPackage) {
			initialCandidates = getPackageCandidates(packageName, model.getProject());
		} else {

			initialCandidates = getInitialCandidates(element, null);

		}

		// When the package search finds nothing, the package name is put back as the first symbol,
		// so "my_pkg::my_class" is searched as ["my_pkg", "my_class"] from the element's own
		// context.
		if ((initialCandidates == null || initialCandidates.isEmpty()) //
				&& isPackage) {

			// package search did not yield any result, then search from the initial candidates
			initialCandidates = getInitialCandidates(element, null);

			symbols = (String[]) ArrayUtils.add(symbols, 0, packageName);
			isPackage = false;
		}

		if (initialCandidates == null) {
			initialCandidates = new ArrayList<IRfNamedElement>();
		}

		// add "this" element as candidate
		if (!isPackage) {
			// The documented element is added so names local to it resolve; a package search
			// leaves it out to stay inside that package.
			initialCandidates.add(element);
		}

		// Deadline handed to the candidate search, 500 ms from now.
		long timeLimit = System.currentTimeMillis() + 500;

		// search for link candidates
		try {
			IRfNamedElement target = //
			solveHyperlinkForAllCandidates //
					(element, initialCandidates, symbols, timeLimit);

			if (target != null) {
				return buildLink(element, target, anchorLabel);
			}
		} catch (Exception e) {
			// A failing search is logged and treated as not found, so the plural retry below still
			// runs.
			DVTLogger.INSTANCE.logError(e);
		}

		// Each retry removes one trailing "s" from the already stripped link, so "drivers" is
		// tried again as "driver"; the link shrinks every time, so recursion ends, and the
		// original label is kept as the visible text.
		if (link.endsWith("s")) {

			// maybe a plural form, retry without the trailing 's'
			return linkInternalDocumentation(element, link.substring(0, link.length() - 1), anchorLabel, editor);
		}

		return "";
	}

	/*
	 * build the link for target element
	 */
	protected String buildLink(IRfNamedElement element, IRfNamedElement target, String txt) {

		// Targets that are not RfNamedElement or not linkable come back as their plain text;
		// Markdown output escapes underscores, so "my_mod" is written as "my\_mod" and points to
		// the element's ID.
		if (target instanceof RfNamedElement && isLinkable((RfNamedElement) target)) {
			if (model.isMarkdownOutput()) {
				return "[" + txt.replace("_", "\\_") + "](" + getID(target) + ")";
			} else {
				String linkToElement = "";

				String extension = ".html";
				String hash = "#";

				// Every macro links to the same macro index page.
				if (target instanceof VlogMacroInfo) {
					return CommentUtils.getInstance().toLink(
							"index-macros" + extension, txt, true);
				}

				linkToElement = getLinkToElement((RfNamedElement) target, extension, hash);

				// With no derivable page the result is empty, so the label text is dropped as
				// well.
				if (linkToElement.isEmpty()) {
					return "";
				}
				return CommentUtils.getInstance().toLink(linkToElement, txt, true);
			}
		}

		return txt;
	}

	/** Returns the kind of element */
	public String getKind(IRfNamedElement element) {

		// The kind string comes from the contributor registered for the element's language.
		return LanguageContributor.get(element.getLanguageKind()).getKind(element);
	}

	/** Returns the label used to characterize the element */
	public String getFullNameLabel(IRfNamedElement element) {

		return LanguageContributor.get(element.getLanguageKind()).getFullNameLabel(element);
	}

	/** Returns the unique ID associated with a ref element */
	public String getID(IRfNamedElement element) {

		// The ID combines the element's kind and full-name label through the elementID message,
		// and serves as both Markdown target and HTML anchor.
		return SpecadorConstants.getMessage(SpecadorConstants.elementID, getKind(element), getFullNameLabel(element));
	}

	/** Returns the label used for a reference to the given ref element */
	public String getLinkToRef(IRfNamedElement ref) {
		// Predefined elements and members of a predefined package never get a link; list types are
		// replaced by their resolved type, and a result that is still a list gives an empty
		// string.
		if (ref != null && !ref.isPredefined() && !(ref.getEnclosingScope() instanceof RfPredefinedPackage)
				&& isLinkable((RfNamedElement) ref)) {
			if (ref instanceof RfListType) {
				ref = ((RfListType) ref).getResolvedType(true);
			}
			
			if (ref instanceof RfListType) {
				return "";
			}

			// Checked again because the resolved type may itself be predefined or filtered out.
			if (ref != null && !ref.isPredefined() && isLinkable((RfNamedElement) ref)) {
				return getID(ref);
			}
		}

		return "";
	}
	
	/** Returns the reference to ref element as specified in Specador documentation */
	private String buildLinkLocation(RfNamedElement ref, String filePath, String anchor) {
		if (ref == null || ref.isPredefined() || !isLinkable(ref)) {
			// there is no file to link, return empty string
			return "";
		}

		// Associated types other than aliases are resolved to the named type they refer to, and
		// the link goes to that type.
		if (ref instanceof RfAssociatedType && !(ref instanceof RfTypeAlias)) {
			IRfNamedElement resolvedType = ((RfAssociatedType)ref).getResolvedType(true);
				
			if (!(resolvedType instanceof RfNamedElement)) {
				return "";
			}
			ref = (RfNamedElement)resolvedType;
		}
		
		if (ref.isPredefined()) {
			return "";
		}
		
		// Elements outside any library have no page folder, so they get no location.
		if (ref.getEnclosingLibrary() == null) {
			return "";
		}

		String libString = "libraries/" + LanguageContributor.get(LanguageKind.VLOG).getLibraryName(ref) + "/";
		RfNamedElement refNeededForLinking = ref;

		// A type alias is documented on the page of its enclosing scope, while the anchor still
		// uses the alias's own ID.
		if (refNeededForLinking instanceof RfTypeAlias) {
			refNeededForLinking = refNeededForLinking.getEnclosingScope();
		}

		if (refNeededForLinking instanceof RfModule) {
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libString + "modules",
					refNeededForLinking.getName() + filePath, anchor, getID(ref));
		}
		
		if (refNeededForLinking instanceof RfInterface) {
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libString + "interfaces",
					refNeededForLinking.getName() + filePath, anchor, getID(ref));
		}
		if (refNeededForLinking instanceof RfPackage) {
			// A package page sits inside a folder of the same name, e.g. "libraries/work/packages"
			// with file "pkg/pkg" followed by the extension.
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libString + "packages",
					refNeededForLinking.getName() + "/" + refNeededForLinking.getName() + filePath, anchor, getID(ref));
		}
		else {
			
			RfPackage pkg = ref.getEnclosingPackage();
			RfModule mod = ref.getEnclosingScope(RfModule.class);
			
			// Classes go under their package folder, else under their module folder, else under
			// the library's "classes" folder.
			if (refNeededForLinking instanceof RfClass) {
				if (pkg != null) {
					return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libString + "packages/" + pkg.getName(),
						LanguageContributor.get(LanguageKind.VLOG).getClassPath(refNeededForLinking, true) + filePath, anchor, getID(ref));
				}
				else if (mod != null){
					return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libString + "modules/" + mod.getName(),
							LanguageContributor.get(LanguageKind.VLOG).getClassPath(refNeededForLinking, true) + filePath, anchor, getID(ref));
				}
				else {
					return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libString + "classes", 
							LanguageContributor.get(LanguageKind.VLOG).getClassPath(refNeededForLinking, true) + filePath, anchor, getID(ref));
				}
			}
			
			if (refNeededForLinking instanceof RfLibrary) {
				return SpecadorConstants
						.getMessage(SpecadorConstants.linkLocation, libString, refNeededForLinking.getName() + filePath, anchor, getID(ref));
			}

			// no matching element found -> don't generate link
			return "";
		}
	}

	/*
	 * returns the id node associated with a "always" block
	 * specador must generate an id associated with each always block
	 */
	private String getAlwaysBlockId(IRfActionBlockElement actionBlock) {

		// Assumes the block's enclosing scope is a module; the cast fails otherwise.
		RfModule module = (RfModule) actionBlock.getEnclosingScope();
		Collection<? extends IRfActionBlockElement> abs = module.getLocalActionBlocks();

		if (abs == null || abs.isEmpty()) {
			return "";
		}

		int id = 0;

		Map fsmResult = //
		FSMConverter.convertDesign(
				module, 4, //
				200, //
				new NullProgressMonitor());

		// Only always blocks with a comment or FSM items are numbered, in getLocalActionBlocks
		// order, so the third such block gets suffix 2; a block not counted gets an empty ID.
		for (IRfActionBlockElement ab : abs) {
			if (!ab.isAlways()) {
				continue;
			}

			List<?> fsmItems = LanguageContributor.get(actionBlock.getLanguageKind())
					.getFSMModelForBlock(ab, fsmResult);

			if (ab.getComment().isEmpty() && fsmItems.isEmpty()) {
				continue;
			}

			if (ab.equals(actionBlock)) {
				return "always-block" + "-" + "module" + LanguageContributor.get(module.getLanguageKind())
						.getFullNameLabel(module) + "-" + id;
			}

			id++;
		}

		return "";
	}

	public String getLinkToElement(RfNamedElement refElement, String extension, String hash) {


		// Generate the link if possible
		String filePathEnd = buildLinkLocation(refElement, extension, hash);

		// Functions and fields always take the path below, since they live on the page of their
		// enclosing scope rather than on their own page.
		if (!filePathEnd.isEmpty() && !(refElement instanceof RfFunction) && !(refElement instanceof RfField)) {
			return filePathEnd;
		}

		String linkToElement = "libraries/" + LanguageContributor.get(LanguageKind.VLOG).getLibraryName(refElement);

		DVTStringBuilder path = new DVTStringBuilder();
		RfNamedElement refNeededForLinking = refElement.getEnclosingScope();

		// For class members the class path is appended, and the page owner moves to the class's
		// package, module, interface or library in that order.
		if (refNeededForLinking instanceof RfClass) {
			String classPath = LanguageContributor.get(LanguageKind.VLOG).getClassPath(refNeededForLinking, true);

			if (classPath != null && !classPath.isEmpty()) {
				path.append("/");
				path.append(classPath);
			}

			if (refNeededForLinking.getEnclosingPackage() != null) {
				refNeededForLinking = refNeededForLinking.getEnclosingPackage();
			} else if (refNeededForLinking.getEnclosingScope(RfModule.class) != null) {
				refNeededForLinking = refNeededForLinking.getEnclosingScope(RfModule.class);

			} else if (refNeededForLinking.getEnclosingScope(RfInterface.class) != null) {
				refNeededForLinking = refNeededForLinking.getEnclosingScope(RfInterface.class);

			} else {
				refNeededForLinking = refNeededForLinking.getEnclosingLibrary();
			}
		}

		// Library-level pages are named after the library; every other owner page uses the owner's
		// name.
		String subPath = refNeededForLinking instanceof RfLibrary //
				? LanguageContributor.get(LanguageKind.VLOG).getLibraryName(refElement) //
				: refNeededForLinking.getName();

		if (refNeededForLinking instanceof RfModule) {
			// Always blocks are anchored by their position-based ID instead of getID.
			if (refElement instanceof IRfActionBlockElement && ((IRfActionBlockElement) refElement).isAlways()) {
				return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, linkToElement + "/modules",
						subPath + path + extension, hash, getAlwaysBlockId((IRfActionBlockElement) refElement));
			}

			linkToElement = SpecadorConstants.getMessage(SpecadorConstants.linkLocation, linkToElement + "/modules",
					subPath + path + extension, hash, getID(refElement));
		} else if (refNeededForLinking instanceof RfInterface) {
			linkToElement = SpecadorConstants.getMessage(SpecadorConstants.linkLocation, linkToElement + "/interfaces",
					subPath + path + extension, hash, getID(refElement));
		} else if (refNeededForLinking instanceof RfPackage) {
			// With no class path the package file is "pkg/pkg", matching the package layout used
			// by buildLinkLocation.
			linkToElement = SpecadorConstants.getMessage(SpecadorConstants.linkLocation, linkToElement + "/packages",
					subPath
							+ (path.toString().isEmpty() ? "/" + subPath : path) //
							+ extension, hash, getID(refElement));
		} else if (refNeededForLinking instanceof RfLibrary) {
			// Library-level class members go under "classes" plus the class path; other
			// library-level elements use the library's own page.
			linkToElement = SpecadorConstants
					.getMessage(SpecadorConstants.linkLocation, linkToElement,
							(refElement.getEnclosingScope() instanceof RfClass ? "classes" + path : subPath) //
							+ extension, hash, getID(refElement));
		} else {
			// Owners of any other kind cannot be linked.
			return "";
		}

		return linkToElement;
	}

	/*
	 * returns true if the ref element might be linked
	 */
	private boolean isLinkable(RfNamedElement ref) {
		// Checks run in order: language filter, macro settings by macro kind, library export list,
		// then per-library module, interface and package lists.
		if (LanguageContributor.get(LanguageKind.VLOG).shouldFilter(ref)) {
			return false;
		}

		if (ref instanceof VlogMacroInfo) {
			VlogMacroInfo macroInfo = (VlogMacroInfo) ref;
			if (macroInfo.isUndefConfigMacro() || macroInfo.isDefinedConfigMacro()) {
				return model.isExportVlogControlDefines();
			}
			if (macroInfo.isIfndefGuard()) {
				return model.isExportVlogIfndefGuards();
			}
			return model.isExportVlogMacros();
		}

		// Elements with no library are checked as if they belonged to "work".
		String libName = ref.getEnclosingLibrary() == null ? "work" : ref.getEnclosingLibrary().getName();

		if (!(model.isExportVlogLibraries() && model.getVlogLibraries().contains(libName))) {
			return false;
		}

		// The module and interface lists are checked against the library name, not the element
		// name.
		if ((ref instanceof RfModule || ref.getEnclosingScope() instanceof RfModule)) {
			return model.getVlogModules().contains(libName);
		}
		if ((ref instanceof RfInterface || ref.getEnclosingScope() instanceof RfInterface)) {
			return model.getVlogInterfaces().contains(libName);
		}
		RfPackage refPkg = ref.getEnclosingPackage();
		// Elements in a named package are linkable only when that package is listed for its
		// library; everything else that passed the library check is linkable.
		if (refPkg != null && !refPkg.getName().isEmpty()) {
			if (model.getVlogPackagesByLibrary().containsKey(libName) && model.getVlogPackagesByLibrary().get(libName).contains(refPkg.getName())) {
				return true;
			}
			return false;
		}
		return true;
	}

}
