package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.comment.formatter.ICommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * Base abstract class wrapping a reflection element so that it can be
 * accessed by the documentation templates
 */
public abstract class Wrapper implements IFreeMarkerWrapper {

	/**
	 * Enum holding the kind of typedef elements
	 */
	public static enum TypedefKinds {
		ENUM,
		STRUCT,
		TYPEDEF,
		OTHER
	}

	/**
	 * the element that is wrapped
	 */
	protected final RfNamedElement wrappedElement;
	
	/**
	 * the model used to generate the specification
	 */
	protected final SpecadorModel model;

	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#getModel()
	 */
	@Override
	public SpecadorModel getModel() {
		return model;
	}
	
	/**
	 * comparator used to compare the elements by name
	 */
	final Comparator<IFreeMarkerWrapper> nameComparator = (element1, element2) -> element1.getName().
			compareTo(element2.getName());

	/**
	 * class constructor from a {@link RfNamedElement}
	 * 
	 * @param model the model used to generate the specification
	 * @param element the element from which the constructor has to create the wrapper
	 */
	Wrapper(SpecadorModel model, RfNamedElement element) {
		this.wrappedElement = element;
		this.model = model;
	}

	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#getNamedElement()
	 */
	@Override
	public IRfNamedElement getNamedElement() {
		return wrappedElement;
	}

	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#getCommentBlock()
	 */
	@Override
	public CommentBlock getCommentBlock() {
		return wrappedElement.getCommentBlock();
	}

	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#getLinker()
	 */
	@Override
	public ICommentLinkResolver getLinker() {
		return SpecadorVlogLinkResolver.getInstance();
	}

	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#getLibraryName()
	 */
	@Override
	public String getLibraryName() {
		return LanguageContributor.get(LanguageKind.VLOG).getLibraryName(wrappedElement);
	}
	
	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#createFileReferenceContent
	 */
	@Override
	public String createFileReferenceContent(File specOutputPath) {
		
		RfFileDef file = wrappedElement.getFile();
		if (file == null) {
			return "";
		}
		
    	// The whole source file is read once and then split around each link by addLinksToPage.
    	String contents = readSourceCodeFileForExporting(Path.fromOSString(file.getParserPath().toString()).toFile());
    	
    	List<String> toInsert = new LinkedList<String>();
    	List<String> references = new LinkedList<String>();
    	
    	// wrap the top level elements of the file to link them in the page
    	Collection<RfDefElement> children = file.getChildren();
    	List<IFreeMarkerWrapper> elements = new LinkedList<IFreeMarkerWrapper>();
    	for (RfDefElement rfDefElement : children) {
    		// Elements inside encrypted regions are skipped so they get no links.
    		if (rfDefElement.isInsideEncrypted()) {
    			continue;
    		}
    		
			IRfNamedElement element = rfDefElement.getNamedElement();
			if (element instanceof RfModule) {
				elements.add(new ModuleWrapper(getModel(), (RfModule) element));
			} else if (element instanceof RfInterface) {
				elements.add(new InterfaceWrapper(getModel(), (RfInterface) element));
			} else if (element instanceof RfClass) {
				elements.add(new ClassWrapper(getModel(), (RfClass) element));
			} else if (element instanceof RfPackage) {
				elements.add(new PackageWrapper(getModel(), (RfPackage) element));
			} else if (element instanceof RfTypeAlias) {
				elements.add(new TypeWrapper(getModel(), (RfTypeAlias) element));
			} else if (element instanceof RfFunction && !((RfFunction)element).isExtern()) {
				elements.add(new FunctionWrapper(getModel(), (RfFunction)element));
			}
		}
    	
    	toInsert.add(contents);
    	addLinksToPage(toInsert, references, elements, specOutputPath);
    	
    	StringBuilder result = new StringBuilder();
    	
    	// toInsert is expected to hold one more item than references, so text and links alternate
    	// and the last text piece closes the output.
    	for (int i=0;i<references.size();i++) {
    		// Only the source text is HTML-escaped; the reference markup is appended as it is.
    		result.append(StringEscapeUtils.escapeHtml(toInsert.get(i)));
			result.append(references.get(i));
		}
    	
    	result.append(StringEscapeUtils.escapeHtml(toInsert.get(toInsert.size() - 1)));
		return result.toString();
	}
	
	
	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#getKind()
	 */
	@Override
	public String getKind() {
		// Spaces become dashes so a kind name can be used as a single token, for example "type
		// alias" gives "type-alias".
		return RfKind.of(wrappedElement).getName().replace(" ", "-");
	}

	/**
	 * Returns the name of the scope
	 * 
	 * @return the name of the scope
	 */
	public String getScopeName() {
		// Elements with no enclosing scope use the "work-" prefix.
		return wrappedElement.getEnclosingScope() == null ? "work-" :
				wrappedElement.getEnclosingScope().getName() + "-";
	}

	/**
	 * Returns a string representing the link to the specified element
	 * 
	 * @param element the element for wich to generate the link
	 * @return the link to specified element
	 */
	protected String getLinkToElement(IRfNamedElement element) {
		return SpecadorVlogLinkResolver.getInstance().getLinkToRef(element);
	}

	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#getLanguageKind()
	 */
	@Override
	public String getLanguageKind() {
		return "SystemVerilog";
	}

	/**
	 * Returns the name of the package
	 * 
	 * @return the name of the package
	 */
	public String getPackageName() {
		// Elements outside any package fall back to "work"; package names are trimmed before use
		// in paths.
		return wrappedElement.getEnclosingPackage() == null ? "work" : wrappedElement.getEnclosingPackage().getName().trim();
	}
	
	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#getFullPath()
	 */
	@Override
	public String getFullPath() {
		// Every path starts from the interface's base path, then a libraries folder named after
		// the element's library; subclasses add further folders after this.
		return IFreeMarkerWrapper.super.getFullPath() + 
				"libraries" + File.separator +
				getLibraryName() + File.separator;
	}
}
