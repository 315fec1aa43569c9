/*
 * An exception type with only a no-argument constructor, which hands null to its parent's
 * constructor.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;

public class XEventListenerException extends UnknownHidObjectEvaluationException
{
    private static final long serialVersionUID = 1L;

    public XEventListenerException()
    {
        super(null);
    }
}
