/*
 * Adapts a VHDL model element and the generation model to the template wrapper interface, so
 * templates can read its comment block, kind, library and output path. Subclasses are built per
 * element kind. createFileReferenceContent builds one for each entity, function, architecture,
 * component and package defined in the element's source file. It uses them to turn that file into
 * escaped HTML with link anchors.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.comment.formatter.ICommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfKind;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;

/**
 * Abstract base class of the VHDL model wrappers.
 */
abstract class Wrapper implements IFreeMarkerWrapper {

	/**
	 * Orders wrappers by name with String.compareTo, so sorting is case-sensitive and uppercase
	 * names sort before lowercase ones.
	 */
	final Comparator<Wrapper> nameComparator = (w0, w1) -> w0.getName().compareTo(w1.getName());

	protected final RfNamedElement element;
	protected final SpecadorModel model;

	@Override
	public SpecadorModel getModel() {
		return model;
	}

	Wrapper(SpecadorModel model, RfNamedElement element) {
		this.element = element;
		this.model = model;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return element;
	}

	@Override
	public ICommentLinkResolver getLinker() {
		return SpecadorVhdlLinkResolver.getInstance();
	}

	@Override
	public CommentBlock getCommentBlock() {
		return element.getCommentBlock();
	}

	@Override
	public String createFileReferenceContent(File pageDirectory) {
		List<Wrapper> children = new LinkedList<Wrapper>();
		RfFileDef file = element.getFile();
		// An element with no source file yields an empty string.
		if (file != null) {
			ParserPath locator = file.getParserPath();
			// Only children whose named element is one of these five kinds get a wrapper; any
			// other kind is skipped and so gets no anchor.
			for (RfDefElement n : file.getChildren()) {
				RfNamedElement e = n.getNamedElement();
				if (e instanceof RfEntity) {
					children.add(new EntityWrapper(getModel(), e));
				} else if (e instanceof RfFunction) {
					children.add(new FunctionWrapper(getModel(), (RfFunction) e));
				} else if (e instanceof RfArchitecture) {
					children.add(new ArchitectureWrapper(getModel(), (RfArchitecture) e));
				} else if (e instanceof RfComponent) {
					children.add(new ComponentWrapper(getModel(), (RfComponent) e));
				} else if (e instanceof RfPackage) {
					children.add(new PackageWrapper(getModel(), (RfPackage) e));
				}
			}

			String code = readSourceCodeFileForExporting(Path.fromOSString(locator.toString()).toFile());
			List<String> segments = new LinkedList<String>();
			List<String> anchors = new LinkedList<String>();
			// The whole file starts as a single segment, and addLinksToPage receives both lists
			// together with the child wrappers.
			segments.add(code);
			addLinksToPage(segments, anchors, children, pageDirectory);
			StringBuilder builder = new StringBuilder();
			// The interleaving requires segments to hold one more entry than anchors. With two
			// anchors the output is seg0, anchor0, seg1, anchor1, seg2. Source text is
			// HTML-escaped, while anchors are appended unescaped.
			for (int x = 0; x < anchors.size(); x++) {
				builder.append(StringEscapeUtils.escapeHtml(segments.get(x))).append(anchors.get(x));
			}
			builder.append(StringEscapeUtils.escapeHtml(segments.get(segments.size() - 1)));
			return builder.toString();
		}
		return "";
	}

	@Override
	public String getKind() {
		// Spaces in the kind name become hyphens, so a kind named "a b" is reported as "a-b".
		return RfKind.of(element).getName().replace(" ", "-");
	}

	protected String linkTo(IRfNamedElement element) {
		return SpecadorVhdlLinkResolver.getInstance().getLinkToRef(element);
	}
	
	@Override
	public String getLanguageKind() {
		return "VHDL";
	}
	
	@Override
	public String getLibraryName() {
		// An element with no enclosing library is reported under the default library name work.
		if (element.getEnclosingLibrary() != null) {
			return element.getEnclosingLibrary().getName();
		}
		return "work";
	}

	
	@Override
	public String getFullPath() {
		// Appends "libraries", then the library name from the VHDL contributor, each followed by
		// the platform separator; a base of "out/" gives "out/libraries/<lib>/".
		return IFreeMarkerWrapper.super.getFullPath()
				+ "libraries" + File.separator
				+ LanguageContributor.get(LanguageKind.VHDL).getLibraryName(getNamedElement()) + File.separator;
	}
	
}
