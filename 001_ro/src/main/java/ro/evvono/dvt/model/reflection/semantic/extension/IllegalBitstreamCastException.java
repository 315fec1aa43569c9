/*
 * Evaluation failure for a cast between arrays of incompatible dimensions; it keeps the
 * destination, the source and an optional element so a report can name both sides and the project.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public class IllegalBitstreamCastException extends UnknownHidObjectEvaluationException {

    private static final long serialVersionUID = 1L;
    private IRfNamedElement element;
    private IHidObject destObject;
    private IHidObject sourceObject;

    public IllegalBitstreamCastException(IHidObject destObject, IHidObject sourceObject,IRfNamedElement element) {
        // The destination is handed to the parent as the object whose evaluation failed.
        super(destObject);
        this.destObject = destObject;
        this.sourceObject = sourceObject;
        this.element = element;
    }

    public String getErrorMessage() {
        // Quotes are doubled because MessageFormat treats a single quote as an escape; the source
        // fills {0} and the destination {1}.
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
        // Null when the exception was built without an element.
        return element != null ? element.getRfProject() : null;
    }

    public IRfNamedElement getElement() {
        return element;
    }
}
