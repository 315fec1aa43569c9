/*
 * Turns link text found in E documentation comments into links for generated HTML or Markdown
 * pages. One shared instance is used, and setModel must be called before linking because the
 * project, the export options and the output format all come from that model.
 * linkInternalDocumentation parses the link text, collects candidate scopes, resolves the path and
 * hands the result to formatLink, which asks isLinkable whether the target is exported. Page
 * locations come from getLinkToType for elements that own a page and from getLinkToElement for
 * elements placed inside another element's page.
 */
package ro.evvono.edt.specador;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.ITestWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfAssert;
import ro.evvono.edt.base.model.reflection.RfCheckThat;
import ro.evvono.edt.base.model.reflection.RfExpect;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.utils.EDTLinkResolver;

public class SpecadorELinkResolver extends EDTLinkResolver {

	/**
	 * Created on the first getInstance call; the model set on it is shared by every caller.
	 */
	private static SpecadorELinkResolver instance = null;
	/**
	 * Source of the project, export options and output format for every lookup; linking needs it
	 * set first.
	 */
	private SpecadorModel model;

	private SpecadorELinkResolver() {
	}

	public static SpecadorELinkResolver getInstance() {
		if (instance == null) {
			instance = new SpecadorELinkResolver();
		}
		return instance;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(SpecadorModel model) {
		this.model = model;
	}

	@Override
	public String linkInternalDocumentation(IRfNamedElement element, String targetSource, String label,
			ITextEditor editor) {
		// Set when the text has a package prefix such as 'my_pkg::my_struct', meaning the rest is
		// looked up inside that package.
		boolean isPartialPath = false;
		String packageName = "";
		String elementLabel = label;
		// Anything after '#' is dropped, so 'my_pkg::my_struct#f' becomes 'my_pkg::my_struct'.
		if (targetSource.contains("#")) {
			targetSource = targetSource.substring(0, targetSource.indexOf("#")).trim();
		}
		int index = targetSource.indexOf("::");
		// A prefix is taken only when '::' is not at position 0 and the prefix has no dot;
		// 'my_pkg::my_struct' gives package 'my_pkg' and target 'my_struct', while 'a.b::x' is
		// left whole.
		if (index > 0) {
			packageName = targetSource.substring(0, index);
			if (!packageName.isEmpty() && !packageName.contains(".")) {
				targetSource = targetSource.substring(index + 2);
				isPartialPath = true;
			}
		}
		if ((CommentUtils.getInstance().hasSpecialTag(targetSource))) {
			return "";
		}

		boolean removeBqc = false;

		// A backquoted name loses only its first character and must then split into a single
		// segment, or no link is made.
		if (targetSource.contains("`")) {
			targetSource = targetSource.substring(1);
			removeBqc = true;
		}

		// The target is unescaped from XML and cut at characters that cannot appear in a link,
		// giving the path segments to resolve.
		String[] splittedPath = DVTStringUtil.split(CommentConstants.invalidLinkCharPattern,
				DVTStringUtil.unescapeXml(targetSource, true));

		if ((splittedPath.length == 0) || (removeBqc && (splittedPath.length > 1))) {
			return "";
		}

		splittedPath = CommentUtils.getInstance().normalizeSymbolNames(splittedPath);

		Collection<IRfNamedElement> namedElementCandidates = null;
		if (isPartialPath) {
			// try to resolve the path
			String targetPackage = packageName;
			namedElementCandidates = getPackageCandidates(targetPackage, model.getProject());
		} else {
			namedElementCandidates = getInitialCandidates(element, null);
		}

		// If the package gave no candidates, the prefix is put back as the first path segment and
		// resolution starts from the element's own scope instead.
		if ((namedElementCandidates == null) || namedElementCandidates.isEmpty()) {
			if (isPartialPath) {
				namedElementCandidates = getInitialCandidates(element, null);
				splittedPath = (String[]) ArrayUtils.add(splittedPath, 0, packageName);
				isPartialPath = false;
			}
		}

		if (namedElementCandidates == null) {
			namedElementCandidates = new ArrayList<IRfNamedElement>();
		}

		// Without a package prefix the commenting element itself is also a candidate scope.
		if (!isPartialPath) {
			namedElementCandidates.add(element);
		}

		// Try to link element if it is a test
		IRfNamedElement testModule = null;
		try {
			// Resolution over all candidates is given a deadline 500 ms from now.
			long maxTime = System.currentTimeMillis() + 500;
			testModule = solveHyperlinkForAllCandidates(element, namedElementCandidates, splittedPath, maxTime);
			// When the path does not resolve, the first segment is tried as the name of a test.
			if (testModule == null) {
				testModule = findTestElement(splittedPath[0]);
			}
			if (testModule != null) {
				return formatLink(element, testModule, elementLabel);
			}
		} catch (Exception e2) {
			DVTLogger.INSTANCE.logError(e2);
		}

		// A plural word is retried without its final 's', e.g. 'drivers' becomes 'driver'; each
		// retry removes one character, so the recursion ends once the text no longer ends in 's'.
		if (targetSource.endsWith("s")) {
			return linkInternalDocumentation(element, targetSource.substring(0, targetSource.length() - 1),
					elementLabel, editor);
		}
		return "";
	}

	/**
	 * Find the element of the test whose name equals the given name.
	 */
	private IRfNamedElement findTestElement(String targetSource) {
		// Scans the E tests of the model's project in order and returns the named element of the
		// first whose name matches exactly, or null if none does.
		for (Iterator<?> it = LanguageContributor.get(LanguageKind.E).getTests(model.getProject()).iterator(); it
				.hasNext();) {
			ITestWrapper test = (ITestWrapper) it.next();
			if (test.getName().equals(targetSource)) {
				return test.getNamedElement();
			}
		}
		return null;
	}

	/**
	 * Create A link pointing to the named element
	 */
	protected String formatLink(IRfNamedElement startingElement, IRfNamedElement namedElement, String elementLabel) {
		// Targets that are not exported stay plain text, keeping the label.
		if (!(namedElement instanceof RfNamedElement) || !isLinkable((RfNamedElement) namedElement)) {
			return elementLabel;
		}

		// Markdown links point to the element ID, with underscores in the label escaped, so label
		// 'my_unit' becomes '[my\_unit]' followed by the ID in parentheses.
		if (model.isMarkdownOutput()) {
			StringBuilder link = new StringBuilder("[");
			link.append(elementLabel.replace("_", "\\_")).append("]");
			link.append("(").append(getID(namedElement)).append(")");
			return link.toString();
		}

		String targetBase = getLinkToElement((RfNamedElement) namedElement, ".html", "#");
		// When no page location can be built, both the link and its label are dropped.
		if (targetBase.isEmpty()) {
			return "";
		}
		return CommentUtils.getInstance().toLink(targetBase, elementLabel, true);
	}

	/**
	 * Checks run in order and the first that applies decides: filtered elements never link, macros
	 * and elements defined in tests follow their export options, elements without a package follow
	 * the package export option, and the rest link only if their package is among the selected
	 * ones.
	 */
	private boolean isLinkable(RfNamedElement namedElement) {
		if (LanguageContributor.get(LanguageKind.E).shouldFilter(namedElement)) {
			return false;
		}

		if (namedElement instanceof RfMacro) {
			return model.isExportEdtMacros();
		}

		// Modules not defined in a test fall through to the package check.
		if (namedElement instanceof RfModule) {
			if (((RfModule) namedElement).isDefinedInTest()) {
				return model.isExportEdtTests();
			}
		}

		// filter by package name
		String reqPackage = getElementPackageName(namedElement);
		if ((reqPackage == null) || reqPackage.isEmpty()) {
			return model.isExportEdtPackages();
		}
		if (model.getEdtPackages().contains(reqPackage)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the package of types, struct members, asserts and check-thats; any other element
	 * gets an empty string, which isLinkable treats as having no package.
	 */
	protected String getElementPackageName(RfNamedElement namedElement) {
		String reqPackage = "";
		if (namedElement instanceof RfType) {
			reqPackage = ((RfType) namedElement).getPackageName();
		}
		if (namedElement instanceof RfStructMember) {
			reqPackage = ((RfStructMember) namedElement).getPackageName();
		}
		if (namedElement instanceof RfAssert) {
			reqPackage = ((RfAssert) namedElement).getPackageName();
		}
		if (namedElement instanceof RfCheckThat) {
			reqPackage = ((RfCheckThat) namedElement).getPackageName();
		}
		return reqPackage;
	}

	/**
	 * Drops the last dot and what follows it from the module name, e.g. 'my_test.e' gives
	 * 'my_test' and 'a.b.e' gives 'a.b'; a name without a dot is returned whole.
	 */
	protected String getModulePackageName(RfModule module) {
		String reqPackage;
		String name = module.getName();
		if (name.contains(".")) {
			name = name.substring(0, name.lastIndexOf("."));
		}

		reqPackage = name;

		return reqPackage;
	}

	public String getKind(IRfNamedElement namedElement) {
		return LanguageContributor.get(namedElement.getLanguageKind()).getKind(namedElement);
	}

	public String getFullNameLabel(IRfNamedElement namedElement) {
		return LanguageContributor.get(namedElement.getLanguageKind()).getFullNameLabel(namedElement);
	}

	/**
	 * Builds the anchor ID from the element's kind and full name through the elementID message, so
	 * the page anchor and every reference to it agree.
	 */
	public String getID(IRfNamedElement namedElement) {
		return SpecadorConstants.getMessage(SpecadorConstants.elementID, getKind(namedElement),
				getFullNameLabel(namedElement));
	}

	/**
	 * Gives the ID only for exported, non-predefined elements; the argument must be an
	 * RfNamedElement because of the cast below.
	 */
	public String getLinkToRef(IRfNamedElement rfNamedElement) {
		if ((rfNamedElement == null) || rfNamedElement.isPredefined()) {
			return "";
		}
		if (isLinkable((RfNamedElement) rfNamedElement)) {
			return getID(rfNamedElement);
		} else {
			return "";
		}
	}

	/**
	 * Directory of an element's page: 'tests/' plus the module package for elements from a test
	 * module, e.g. 'tests/my_test', otherwise 'packages/' plus the element's package.
	 */
	private String getLinkPath(RfNamedElement namedElement) {
		boolean isTest = ((namedElement.getModule() != null) && namedElement.getModule().isDefinedInTest());
		StringBuilder targetBase = new StringBuilder();
		targetBase.append(isTest ? "tests/" : "packages/");
		targetBase.append(isTest ? getModulePackageName(namedElement.getModule())
				: getElementPackageName(namedElement));
		return targetBase.toString();
	}

	/**
	 * Compute: the target for elements which are the root of an .html file
	 */
	public String getLinkToType(RfNamedElement namedElement, String linkExtension, String documentMemberSeparator) {

		if ((namedElement == null) || namedElement.isPredefined()) {
			return "";
		}
		if (!isLinkable(namedElement)) {
			return "";
		}

		// A test module's page is '<pkg>' plus the extension, placed under 'tests/<pkg>'.
		if (namedElement instanceof RfModule) {
			String packageName = getModulePackageName((RfModule) namedElement);
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, "tests/" + packageName,
					packageName + linkExtension, documentMemberSeparator,
					getID(namedElement));
		} else if (namedElement instanceof RfStruct) {
			// A struct gets its own page named after the struct.
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, getLinkPath(namedElement),
					namedElement.getName() + linkExtension, documentMemberSeparator,
					getID(namedElement));
		} else if (namedElement instanceof RfScalarType) {
			// A scalar type sits on its package's page, or on the test module's page when declared
			// in a test.
			boolean isTest = (namedElement.getModule() != null) && namedElement.getModule().isDefinedInTest();
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, getLinkPath(namedElement),
					(isTest ? getModulePackageName(namedElement.getModule()) : getElementPackageName(namedElement))
							+ linkExtension,
					documentMemberSeparator, getID(namedElement));
		}
		// Other kinds own no page; getLinkToElement places them inside one.
		return "";
	}

	/**
	 * Compute: the target for elements which are inside the .html file
	 */
	public String getLinkToElement(RfNamedElement namedElement, String extension, String separator) {
		// Elements that own a page link to that page first.
		String docLink = getLinkToType(namedElement, extension, separator);
		if (!docLink.isEmpty()) {
			return docLink;
		}

		if (namedElement.isPredefined()) {
			return "";
		}

		// A struct member links into its parent struct's page with its own ID as the anchor.
		if (namedElement instanceof RfStructMember) {
			RfStruct parentStruct = ((RfStructMember) namedElement).getParentStruct();
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, getLinkPath(parentStruct),
					parentStruct.getName() + extension, separator, getID(namedElement));

		}
		// Checks without a name get no link.
		if (namedElement instanceof RfAssert || (namedElement instanceof RfCheckThat) || (namedElement instanceof RfExpect)) {
			CheckWrapper wrapper = new CheckWrapper(model, namedElement);
			if (wrapper.isAnonymous()) {
				return "";
			}
		}

		// Asserts and check-thats link into the page of the struct they belong to, and macros into
		// the shared index-macros page at the root.
		if (namedElement instanceof RfAssert) {
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, getLinkPath(namedElement),
					((RfAssert) namedElement).getStructName() + extension, separator, getID(namedElement));
		} else if (namedElement instanceof RfCheckThat) {
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, getLinkPath(namedElement),
					((RfCheckThat) namedElement).getStructName() + extension, separator, getID(namedElement));
		} else if (namedElement instanceof RfMacro) {
			return SpecadorConstants.getMessage(SpecadorConstants.linkLocation, ".",
					"index-macros" + extension, separator, getID(namedElement));
		}

		return "";
	}
}
