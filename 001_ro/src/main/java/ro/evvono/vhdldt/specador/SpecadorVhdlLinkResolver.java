/*
 * Resolves links written in documentation comments and builds output locations for VHDL design
 * elements using a Specador model. A lazily created shared instance must be given the model
 * through setModel before use, because linkability and the output format are read from it. Link
 * text is stripped of anchors, package qualifiers and a leading backtick, split into symbol parts
 * and matched against candidate scopes with a 500 ms deadline. A match becomes a Markdown link for
 * PDF output or an HTML link otherwise. Locations are paths under "libraries/" plus the library
 * name, chosen by element kind and scope, and isLinkable restricts them to the model's selected
 * libraries, entities and packages.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.utils.VHDLLinkResolver;

/**
 * Link solver for Specador
 */
public class SpecadorVhdlLinkResolver extends VHDLLinkResolver {
	private static SpecadorVhdlLinkResolver instance = null;
	/**
	 * Shared by every caller of the singleton, so setModel replaces it for all of them. It stays
	 * null until set, and several methods dereference it.
	 */
	private SpecadorModel model;

	/**
	 * @return instance
	 */
	public static SpecadorVhdlLinkResolver getInstance() {
		if (instance == null) {
			instance = new SpecadorVhdlLinkResolver();
		}
		return instance;
	}

	/**
	 * Set the Specador model used when resolving links
	 */
	public void setModel(SpecadorModel model) {
		this.model = model;
	}
	@Override
	public String linkInternalDocumentation(IRfNamedElement element, String linkText, String displayText, ITextEditor te) {
		String library = "";
		boolean isPackage = false;
		String displayTextBackup = displayText;

		if (linkText.contains("#")) { // this is a link to an anchor -- remove it so we can continue with resolution
			linkText = linkText.substring(0, linkText.indexOf("#")).trim();
		}

		// Try to see if the linktext contains a package name
		int pkgIndex = linkText.indexOf("::");
		// pkgIndex > 0 means text that begins with "::" is not treated as qualified.
		if (pkgIndex > 0) {
			// We need to distinguish between intra-package link (e.g. packageName::elementName) from inter-package links
			// (e.g. library.packageName::elementName)
			library = linkText.substring(0, pkgIndex);
			// "pkg::state_t" is searched as "state_t" within package "pkg". "lib.pkg::x" keeps its
			// full text because the prefix contains a dot.
			if (!library.isEmpty() && !library.contains(".")) { // package notation without library
				linkText = linkText.substring(pkgIndex + 2);
				isPackage = true;
			}
		}
		if (CommentUtils.getInstance().hasSpecialTag(linkText)) {
			return ""; //not to create some references to this tags
		}
		boolean isCInlineLink = false;
		// Only the first character is removed, so this expects the backtick at the start.
		if (linkText.contains("`")) {
			isCInlineLink = true;
			linkText = linkText.substring(1);
		}

		// XML entities are unescaped first. The text is then split on the invalid-link-character
		// pattern into symbol parts that are resolved in order.
		String[] parts = DVTStringUtil.split2(CommentConstants.invalidLinkCharPattern, DVTStringUtil.unescapeXml(linkText, true));

		// An empty split gives no link, and an inline link must resolve to exactly one symbol.
		if (parts.length == 0 || isCInlineLink && parts.length > 1) {
			return "";
		}
		parts = CommentUtils.getInstance().normalizeSymbolNames(parts);

		Collection<IRfNamedElement> initialCandidates;
		// Qualified links start from the package candidates of the model's project. Others start
		// from candidates around the documented element.
		if (isPackage) {
			initialCandidates = getPackageCandidates(library, model.getProject());
		} else {
			initialCandidates = getInitialCandidates(element, null);
		}

		// the package candidates may be wrong, in which case, try non-package search
		if ((initialCandidates == null || initialCandidates.isEmpty()) && isPackage) {
			isPackage = false;
			initialCandidates = getInitialCandidates(element, null);
			// The package name goes back in front as the first part, so "pkg::x" is retried as the
			// parts [pkg, x].
			parts = (String[]) ArrayUtils.add(parts, 0, library);
		}

		// A null result is replaced by a list so that the element can be added below.
		if (initialCandidates == null) {
			initialCandidates = new ArrayList<IRfNamedElement>();
		}
		if (!isPackage) {
			initialCandidates.add(element);
		}

		try {
			IRfNamedElement link = null;
			// The last argument is an absolute timestamp 500 ms from now, used as the search
			// deadline.
			link = solveHyperlinkForAllCandidates(element, initialCandidates, parts, System.currentTimeMillis() + 500);
			if (link != null) {
				return formatLink(element, link, displayTextBackup);
			}
		} catch (Exception e) {
			// Errors are logged and treated as no match, so the plural fallback below still runs.
			DVTLogger.INSTANCE.logError(e);
		}

		// The plural fallback retries "signals" as "signal", one trailing s per call. The retry
		// gets the already reduced text, so a package prefix or backtick removed above is not
		// passed again.
		if (linkText.endsWith("s")) {
			return linkInternalDocumentation(element, linkText.substring(0, linkText.length() - 1), displayTextBackup, te);
		} else {
			return "";
		}
	}

	protected String formatLink(IRfNamedElement ownerDoc, IRfNamedElement element, String displayText) {
		// Elements that are unlinkable or not RfNamedElement fall back to the plain display text.
		if (element instanceof RfNamedElement && isLinkable((RfNamedElement) element)) {
			if (model.isPdfFormat()) {
				// The PDF output links to the element ID and escapes underscores, so "my_sig" is
				// shown as "my\\_sig".
				return "[" + displayText.replace("_", "\\\\_") + "](" + getElementLink(element) + ")";
			}
			String link = getLinkToElement((RfNamedElement) element, ".html", "#");
			// An empty location gives an empty string rather than the display text.
			if (link.isEmpty()) {
				return "";
			} else {
				return CommentUtils.getInstance().toLink(link, displayText, true);
			}
		}
		return displayText;
	}

	public String getLinkToRef(IRfNamedElement named) {
		if (named != null && !named.isPredefined()) {
			// Only non-predefined, linkable entities, types and architectures get an ID. Every
			// other case, including null, gives "".
			if ((named instanceof RfEntity || named instanceof RfType || named instanceof RfArchitecture) && isLinkable((RfNamedElement) named) && !named.isPredefined()) {
				return getElementLink(named);
			}
			return "";
		}
		return "";
	}

	public String getKind(IRfNamedElement ne) {
		// The kind label comes from the contributor for the element's own language, not always
		// VHDL.
		return LanguageContributor.get(ne.getLanguageKind()).getKind(ne);
	}

	private String getFullName(IRfNamedElement ne) {
		return LanguageContributor.get(ne.getLanguageKind()).getFullNameLabel(ne);
	}

	protected String getElementLink(IRfNamedElement element) {
		// The ID combines the kind and the full name label. It is the anchor in file locations and
		// the target of PDF links.
		return SpecadorConstants.getMessage(SpecadorConstants.elementID, getKind(element), getFullName(element));
	}

	public String getLinkToType(RfNamedElement element, String fileExtension, String fileSeparator) {
		// Elements that are null, predefined or unlinkable get no location.
		if (element != null && !element.isPredefined() && isLinkable(element)) {
			if (element instanceof RfLibrary) {
				// A library gets a folder named after itself and a page of its own name.
				return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, element.getName(), element.getName() + fileExtension, fileSeparator, getElementLink(element));
			}
			String libPath = "libraries/" + LanguageContributor.get(LanguageKind.VHDL).getLibraryName(element);
			if (element instanceof RfEntity || element instanceof RfPackage) { //found entity or package
				// Entities and packages sit directly in the library folder, for example
				// "libraries/lib1" with "top.html".
				return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libPath, element.getName() + fileExtension, fileSeparator, getElementLink(element));
			} else if (element instanceof RfComponent) {
				RfNamedElement enclosingScope = element.getEnclosingScope();
				// A component with no enclosing scope gets no location.
				if (enclosingScope == null) { //ignore prototype components
					return "";
				}
				String pathToScope = "";
				if (enclosingScope instanceof RfArchitecture) {
					RfArchitecture arch = (RfArchitecture) enclosingScope;
					pathToScope = arch.getEntityName() + File.separator;
				}
				// A component in architecture "rtl" of entity "top" lands in
				// "libraries/lib1/top/rtl" on Unix.
				pathToScope += enclosingScope.getName();
				return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libPath + "/" + pathToScope, element.getName() + fileExtension, fileSeparator, getElementLink(element));
			} else if (element instanceof RfArchitecture) {
				return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libPath + "/" + ((RfArchitecture) element).getEntityName(), element.getName() + fileExtension, fileSeparator,
						getElementLink(element));
			} else if (element instanceof RfType || element instanceof RfVariable) { // local types are link to package
				RfNamedElement enclosingScope = element.getEnclosingScope();
				// A type or variable links to its declaring entity or package page, or to its
				// architecture's page. With any other scope, the method falls through to "".
				String location = enclosingScope == null ? "work" : enclosingScope.getName();

				if (enclosingScope instanceof RfEntity || enclosingScope instanceof RfPackage) {
					return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libPath, location + fileExtension, fileSeparator, getElementLink(element));
				} else if (enclosingScope instanceof RfArchitecture) {
					return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libPath + "/" + ((RfArchitecture) enclosingScope).getEntityName(), location + fileExtension, fileSeparator,
							getElementLink(element));
				}
			}
		}
		return "";
	}

	private String getProcessAnchor(RfProcess process) {
		// Requires the enclosing scope to be an architecture. Converting the whole architecture's
		// FSMs happens on every call.
		final RfArchitecture arch = (RfArchitecture) process.getEnclosingScope();
		Collection<RfProcess> processes = arch.getAllLocalProcesses();
		if (processes == null || processes.isEmpty()) {
			return "";
		}
		int index = 0;
		Map fsmModels = FSMConverter.convertDesign(arch, 4, 200, new NullProgressMonitor());
		for (RfProcess rfProcess : processes) {
			//register only those processes with comment or are fsms
			List<?> blockFSM = LanguageContributor.get(process.getLanguageKind()).getFSMModelForBlock(rfProcess, fsmModels);
			// Only processes that are named and commented, or that have an FSM model, are counted,
			// in the order the architecture lists them. If the match is the third counted process,
			// the anchor ends in "-2".
			if ((!rfProcess.isAnonymous() && !rfProcess.getComment().isEmpty()) || !blockFSM.isEmpty()) {
				if (rfProcess.equals(process)) {
					return "process-architecture" + LanguageContributor.get(arch.getLanguageKind()).getFullNameLabel(arch) + "-" + index;
				}
				index++;
			}
		}
		// A process that is not counted gets an empty anchor.
		return "";
	}

	public String getLinkToElement(RfNamedElement element, String fileExtension, String fileSeparator) {
		String linkToType = getLinkToType(element, fileExtension, fileSeparator);
		// An element that has a location of its own is linked there directly.
		if (!linkToType.isEmpty()) {
			return linkToType;
		}
		RfNamedElement enclosingScope = element.getEnclosingScope();
		String libPath = "libraries/" + LanguageContributor.get(LanguageKind.VHDL).getLibraryName(element);
		// Otherwise the element is linked as an anchor, using its ID, on its enclosing entity or
		// package page.
		if (enclosingScope instanceof RfEntity || enclosingScope instanceof RfPackage) { //found entity or package
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libPath, enclosingScope.getName() + fileExtension, fileSeparator, getElementLink(element));
		} else if (enclosingScope instanceof RfComponent) {
			RfNamedElement componentEnclosingScope = enclosingScope.getEnclosingScope();
			// Members of a component with no enclosing scope get no location.
			if (componentEnclosingScope == null) { //ignore prototype components
				return "";
			}
			String pathToScope = "";
			if (componentEnclosingScope instanceof RfArchitecture) {
				RfArchitecture arch = (RfArchitecture) componentEnclosingScope;
				pathToScope = arch.getEntityName() + File.separator;
			}
			pathToScope += componentEnclosingScope.getName();
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libPath + "/" + pathToScope, enclosingScope.getName() + fileExtension, fileSeparator, getElementLink(element));
		} else if (enclosingScope instanceof RfArchitecture) {
			// A process uses the counted process anchor instead of its element ID.
			if (element instanceof RfProcess) {
				return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libPath + "/" + ((RfArchitecture) enclosingScope).getEntityName(), enclosingScope.getName() + fileExtension,
						fileSeparator, getProcessAnchor((RfProcess) element));
			}
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, libPath + "/" + ((RfArchitecture) enclosingScope).getEntityName(), enclosingScope.getName() + fileExtension, fileSeparator,
					getElementLink(element));
		}
		return "";
	}

	private boolean isLinkable(RfNamedElement element) {
		// Filtered elements are never linkable.
		if (LanguageContributor.get(LanguageKind.VHDL).shouldFilter(element)) {
			return false;
		}
		RfLibrary library = element.getEnclosingLibrary();
		if (library == null || library.getName().isEmpty()) {
			// With no library or an empty library name, the result depends only on the
			// export-libraries option.
			return model.isExportVhdlLibraries();
		}
		// Entities, architectures and anything nested in them need their library in the entity
		// selection.
		if (element instanceof RfEntity || element.getEnclosingScope(RfEntity.class) != null || element instanceof RfArchitecture || element.getEnclosingScope(RfArchitecture.class) != null) {
			return model.getVhdlEntities().contains(library.getName());
		}
		RfPackage enclosingPackage = element.getEnclosingScope(RfPackage.class);

		if (element instanceof RfPackage || enclosingPackage != null) {
			String elementPackageName = element instanceof RfPackage ? element.getName() : "";
			// An enclosing package's name takes precedence over the element's own name, even when
			// the element is itself a package.
			if (enclosingPackage != null) {
				elementPackageName = enclosingPackage.getName();
			}
			// If library "lib1" maps to {"pkg_a"}, members of pkg_a are linkable but members of
			// pkg_b are not.
			if (model.getVhdlLibraryPackages().containsKey(library.getName())) {
				Set<String> pkgNames = model.getVhdlLibraryPackages().get(library.getName());
				if (pkgNames.contains(elementPackageName)) {
					return true;
				}
			}
			return false;
		}
		// Anything else needs its library to be in the library selection.
		return model.getVhdlLibraries().contains(library.getName());
	}
}
