package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Base class for fixes which needs the type which matches the name, and
 * offers the option to import the instance or to fully qualify its' use.
 * 
 *
 */
public abstract class BaseImportOrFullyQualifyQuickFix extends BaseAbstractQuickFix {

	/** The type which needs to be imported */
	protected RfNamedElement element;

	/** The fully qualified type name */
	protected String qualifiedName;

	/**
	 * Constructor
	 * 
	 * @param marker
	 *            The marker to which this quick fix is attached
	 * @param defaultViewer
	 *            The viewer where the quick fix should be applied
	 */
	public BaseImportOrFullyQualifyQuickFix(IMarker marker, ITextViewer defaultViewer) {
		super(marker, defaultViewer);
	}

	/**
	 * Constructor
	 * 
	 * @param marker
	 *            The marker to which this quick fix is attached
	 * @param defaultViewer
	 *            The viewer where the quick fix should be applied
	 * @param element
	 *            The {@link RfNamedElement} containing the needed information for creating the quickfix
	 */
	public BaseImportOrFullyQualifyQuickFix(IMarker marker, ITextViewer defaultViewer, RfNamedElement element) {
		super(marker, defaultViewer);
		this.element = element;
		// Every '.' in the full name becomes '::', e.g. "pkg.cls" becomes "pkg::cls". This
		// constructor expects a non-null element.
		this.qualifiedName = this.element.getFullName();
		this.qualifiedName = this.qualifiedName.replaceAll("\\.", "::");
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}
}
