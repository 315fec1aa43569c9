package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

public abstract class AbstractAdditionalMembersExtendedItemCheck extends AbstractMembersCheck {

    /**
     * Visitor that checks whether a function calls its super implementation.
     */
    private static class SuperHidVisitor extends RfHidVisitor {
        /**
         * Set once per visited function; the visitor is not reused across functions.
         */
        RfFunction function;
        boolean superCalled;

        public SuperHidVisitor(RfFunction function) {
            super();
            this.function = function;
            this.superCalled = false;
        }

        /**
         * Check if the given expression is a call to super with the given method name.
         */
        public boolean checkSuperCall(RfHid hid) {
            // should be a method call
            if (!hid.isMethodCall(false)) {
                // Every branch returns true so the walk continues through the whole body even
                // after a match.
                return true;
            }
            if (!hid.getName().equals(this.function.getName())) {
                return true;
            }
            // A bare call such as "do_copy()" has no parent access and is not a super call.
            if (hid.getParentAccess() == null) {
                return true;
            }
            // Only "super.<same name>(...)" counts; a call to super of a different method is
            // ignored.
            if (!hid.getParentHid().getName().equals("super")) {
                return true;
            }
            this.superCalled = true;
            return true;
        }

        public boolean isSuperCalled() {
            return superCalled;
        }

        @Override
        public boolean visit(IHidObject expr) {
            return checkSuperCall((RfHid) expr);
        }
    };

    public AbstractAdditionalMembersExtendedItemCheck(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    /**
     * Check policy for the methods that are used to override parent ones.
     * 
     * For each class whose parent is also a tracked class, the method with the given
     * prefix is reported if it does not call super; otherwise its fields are checked.
     * 
     * @param prefix - the prefix for the method name
     */
    protected void checkPrefixedMethodsCallSuper(String prefix) {
        // Only parent/child pairs that are both tracked sequence item classes are checked, so a
        // class deriving straight from a library base is skipped.
        for (RfClass rfClass : project.sequenceItemClasses.values()) {
            // look only at classes whose parent is also a tracked class
            RfClass rfParentClass = rfClass.getParent();
            if (rfParentClass == null || !project.sequenceItemClasses.containsKey(rfParentClass.getFullName())) {
                continue;
            }
            // search the function with the given name, doesn't care about the access modifiers
            List prefixedFunctions = rfClass.getFunctionsWithPrefix(prefix, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

            if (prefixedFunctions.isEmpty()) {
                continue;
            }

            // Only the first matching function is checked, even if several names start with the
            // prefix.
            RfFunction prefixedFunction = (RfFunction) prefixedFunctions.get(0);
            // visit the tree of the prefixed function and check for a call to super
            SuperHidVisitor superCallVisitor = new SuperHidVisitor(prefixedFunction);
            prefixedFunction.visitHidObject(null, superCallVisitor);

            // A class that fails the super check is not checked for fields as well, so it gets at
            // most one hit here.
            if (!superCallVisitor.isSuperCalled()) {
                // report the missing super.'prefix' call
                addHit(prefixedFunction, prefix + " method does not call super." + prefix);
                continue;
            }

            // get the list of all the fields
            List fields = rfClass.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            // check if there are fields declared
            if (fields == null || fields.isEmpty()) {
                continue;
            }

            FieldsInfo fieldsInfo = splitFields(rfClass, fields, prefix);
            // A null from splitFields means there is nothing to check for this class.
            if (fieldsInfo == null) {
                continue;
            }
            checkPrefixedMethod(prefixedFunction, fieldsInfo.getRegularFields(), fieldsInfo.getFlaggedFields(), checkRegisteredFields);
        }

    }

    /**
     * Checks the body of the prefixed function against the given fields.
     * 
     * @param prefixedFunction - prefixed function
     * @param regularFields - regular fields of the class
     * @param flaggedFields - flagged fields of the class
     * @param checkRegisteredFields - value of the registered fields setting
     */
    protected abstract void checkPrefixedMethod(RfFunction prefixedFunction, List<RfField> regularFields, List<RfField> flaggedFields,
            boolean checkRegisteredFields);

}
