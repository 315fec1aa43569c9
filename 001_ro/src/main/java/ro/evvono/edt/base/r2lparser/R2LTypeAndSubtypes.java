/*
 * R2LTypeAndSubtypes is a subtype element that adds no state or behaviour; its one constructor
 * passes project, parent, base struct and determinant straight to RfSubtypeElement.
 */
package ro.evvono.edt.base.r2lparser;

import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.semantic.RfSubtypeElement;

public class R2LTypeAndSubtypes extends RfSubtypeElement {

    public R2LTypeAndSubtypes(RfProject project, RfNamedElement parent, RfStruct base, Determinant determinant) {
        super(project, parent, base, determinant);
    }
}
