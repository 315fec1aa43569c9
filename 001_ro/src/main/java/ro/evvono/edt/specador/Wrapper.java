/*
 * Wraps one RfNamedElement with its SpecadorModel for the templates, supplying kind, comment
 * block, output path and links, with every link going through the SpecadorELinkResolver singleton.
 * createFileReferenceContent renders the element's module source as escaped HTML with links woven
 * in, by wrapping each struct and scalar declared in that module.
 */
package ro.evvono.edt.specador;

import java.io.File;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.comment.formatter.ICommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfKind;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;

public abstract class Wrapper implements IFreeMarkerWrapper {

	protected final RfNamedElement element;
	protected final SpecadorModel model;

	/**
	 * Orders wrappers by getName; getSubtypes in UnitWrapper sorts with it.
	 */
	final Comparator<Wrapper> nameComparator = (Wrapper p1, Wrapper p2) -> p1.getName()
			.compareTo(p2.getName());

	Wrapper(SpecadorModel model, RfNamedElement element) {
		this.element = element;
		this.model = model;
	}

	@Override
	public SpecadorModel getModel() {
		return model;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return element;
	}

	@Override
	public String getKind() {
		// Spaces in the kind's name become hyphens, so "a b" becomes "a-b".
		return RfKind.of(element).getName().replace(" ", "-");
	}

	@Override
	public CommentBlock getCommentBlock() {
		if ((element).getDeclaration() == null)
			return null;
		return element.getDeclaration().getLayerCommentBlock();
	}

	@Override
	public String getFullPath() {
		// For a test module the path ends in tests plus the module name up to its last dot, so
		// a.b.e gives a.b; otherwise it ends in packages plus the resolver's package name for the
		// element.
		if (getModule() != null && getModule().isDefinedInTest()) {
			String moduleName = getModule().getName();
			if (moduleName.contains(".")) {
				moduleName = moduleName.substring(0, moduleName.lastIndexOf("."));
			}
			return IFreeMarkerWrapper.super.getFullPath() + "tests" + File.separator + moduleName;
		}
		return IFreeMarkerWrapper.super.getFullPath() + "packages" + File.separator
				+ SpecadorELinkResolver.getInstance().getElementPackageName(element);
	}

	@Override
	public ICommentLinkResolver getLinker() {
		return SpecadorELinkResolver.getInstance();
	}

	protected RfModule getModule() {
		// Throws NullPointerException when the element has no declaration, whereas getCommentBlock
		// returns null in that case.
		return element.getDeclaration().getLayerModule();
	}

	@Override
	public String createFileReferenceContent(File outputDirectory) {
		final List<IFreeMarkerWrapper> declarationWrappers = new LinkedList<>();
		RfModule rfModule = getModule();
		// A module-less element yields "" instead of source content.
		if (rfModule == null)
			return "";
		ParserPath parserPath = rfModule.getParserPath();
		// Only struct and scalar-type children get wrappers, each set to the child's start offset
		// so its link refers to that declaration.
		for (RfDefElement infoElem : rfModule.getChildren()) {
			RfNamedElement elem = infoElem.getNamedElement();
			if (elem instanceof RfStruct) {
				UnitWrapper unit = new UnitWrapper(getModel(), (RfStruct) elem);
				unit.setOffset(infoElem.getStartOffset());
				declarationWrappers.add(unit);
			}
			if (elem instanceof RfScalarType) {
				ScalarWrapper scalar = new ScalarWrapper(getModel(), (RfScalarType) elem);
				scalar.setOffset(infoElem.getStartOffset());
				declarationWrappers.add(scalar);
			}
		}

		String sourcecode = readSourceCodeFileForExporting(
				Path.fromOSString(parserPath.toString()).toFile());

		List<String> htmlChunks = new LinkedList<>();
		List<String> links = new LinkedList<>();
		htmlChunks.add(sourcecode);
		addLinksToPage(htmlChunks, links, declarationWrappers, outputDirectory, rfModule);
		StringBuilder code = new StringBuilder();
		// Expects addLinksToPage to leave one more chunk than links; chunk i is escaped and
		// followed by link i unescaped, and the last chunk closes the text.
		for (int i = 0; i < links.size(); i++) {
			String htmlChunk = htmlChunks.get(i);
			code.append(StringEscapeUtils.escapeHtml(htmlChunk)).append(links.get(i));

		}
		code.append(StringEscapeUtils.escapeHtml(htmlChunks.get(htmlChunks.size() - 1)));
		return code.toString();

	}

	@Override
	public String getLanguageKind() {
		// A fixed language tag, whatever the element's own language.
		return "eLanguage";
	}

	public String getDeterminant() {
		// Empty when the element has no full name or its full name has no determinant.
		return element.getFullName() != null && element.getFullName().getDeterminant() != null
				? element.getFullName().getDeterminant().toString()
				: "";

	}

	protected String getRefLink(IRfNamedElement element) {
		return SpecadorELinkResolver.getInstance().getLinkToRef(element);
	}

	public String getLinkToElement(IRfNamedElement infoElem) {
		// Elements that are not RfNamedElement get an empty link.
		if (!(infoElem instanceof RfNamedElement))
			return "";
		// PDF output uses no extension and ":" before the anchor, while HTML uses ".html" and "#".
		String extension = getModel().isPdfFormat() ? "" : ".html";
		String divider = getModel().isPdfFormat() ? ":" : "#";
		return SpecadorELinkResolver.getInstance()
				.getLinkToElement((RfNamedElement) infoElem, extension, divider);
	}

}
