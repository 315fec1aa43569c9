/*
 * Declares one overridable hook that supplies a data type's bit-vector context.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IRfScalarTypeElement {

    /**
     * The default ignores all three arguments and returns null unless an implementer overrides it.
     */
    default BitVectorContext getDataTypeBitVectorContext(IHidEvaluator themeta, ElementPath env, ELManager orm ) {
            return null;
     }

}
