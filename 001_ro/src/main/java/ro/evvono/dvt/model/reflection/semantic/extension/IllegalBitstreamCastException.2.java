package ro.evvono.dvt.model.reflection.semantic.extension;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * Raised when a bitstream cast joins arrays whose dimensions do not match; the destination is
 * passed up as the cause object.
 */
public class IllegalBitstreamCastException extends UnknownHidObjectEvaluationException {
	private static final long serialVersionUID = 1L;

	private IRfNamedElement element;
	private IHidObject destObject;
	private IHidObject sourceObject;
	
	public IllegalBitstreamCastException(IHidObject destObject, IHidObject sourceObject, IRfNamedElement element) {
		super(destObject);
		this.destObject = destObject;
		this.sourceObject = sourceObject;
		this.element = element;
	}

	public String getErrorMessage() {
		// Doubled single quotes are MessageFormat's escape for a literal quote around each name.
		return MessageFormat.format("ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' to ''{1}'' (arrays have incompatible dimensions)",
				HidUtils.toNiceString(sourceObject), HidUtils.toNiceString(destObject));
	}
	
	public IHidObject getDestObject() {
		return destObject;
	}
	
	public IHidObject getSourceObject() {
		return sourceObject;
	}
	
	public IRfSingleLangProject getRfProject() {
		// The element may be null, in which case there is no project either.
		return element != null ? element.getRfProject() : null;
	}
	
	public IRfNamedElement getElement() {
		return element;
	}

}
