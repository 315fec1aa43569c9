package ro.evvono.pssdt.model.reflection.elaboration;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.pssdt.model.reflection.RfField;

/**
 * Accepts only fields declared as inputs or outputs; a field that is both still passes, and any
 * non-field element is rejected before the field checks.
 */
class InputOutputFieldFilter implements IRfElementFilter {

    /** the calling solver */
    final Solver solver;

    InputOutputFieldFilter(Solver solver) {
        this.solver = solver;
    }

    @Override
    public boolean validElement(IRfNamedElement element) {
        // only valid if the element is a field
        if (!(element instanceof RfField)) {
            return false;
        }

        // the field must be an input or an output
        if (!((RfField) element).isInput() && !((RfField) element).isOutput()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean allowEnumElement() {
        // Enum elements are never accepted by this filter.
        return false;
    }

    @Override
    public int resultMaxSize() {
        return 0;
    }

}
