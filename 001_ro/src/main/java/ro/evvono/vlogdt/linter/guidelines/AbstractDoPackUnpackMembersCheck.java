package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Do a check if the pack/unpack method contains all fields used in methods that
 * we want to check.
 *
 */
public abstract class AbstractDoPackUnpackMembersCheck extends OVMComplianceCheck {

    /**
     * Either do_pack or do_unpack; runCheck compares it exactly against each element name.
     */
    String targetMethodName;

    protected AbstractDoPackUnpackMembersCheck(OVMProject project, OVMComplianceCategory category, String targetMethodName) {
        super(project, category);
        this.targetMethodName = targetMethodName;
    }

    /**
     * Check that the packing/unpacking in the do_pack() or do_unpack() method include
     * all relevant members.
     *
     */
    @Override
    public void runCheck() {

        // 1. search for all methods with the target name

        String rootObjectClassName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_object");

        // Every named element in the compilation context is scanned; only those named like the
        // target method are considered.
        for (RfNamedElement nel : project.getAllFunctions()) {
            if (!targetMethodName.equals(nel.getName())) {
                continue;
            }

            checkTimeout();

            //skip excluded and ignored files
            if (isExcludedFile(nel.getFile()) || project.isOVMFile(LintUtils.normalizePath(nel.getFile().getParserPath().path))) {
                continue;
            }

            // 2. validate only methods inside classes
            RfNamedElement parentTypeContainer = nel.getClosestTypeContainer();
            // Methods outside a class, including in packages or modules, are ignored.
            if (parentTypeContainer == null || !(parentTypeContainer instanceof RfClass)) {
                continue;
            }

            RfClass rfClass = (RfClass) parentTypeContainer;

            // 3. consider only methods inside descendants of the methodology's *_object class

            if (rfClass.isSubClass(rootObjectClassName, true)) {
                // Collects the class fields that are expected to be packed; the numeric arguments
                // are passed to the model as they stand.
                List<RfField> fields = parentTypeContainer.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
                // The cast assumes any element named like the target method inside a class is an
                // RfFunction.
                checkPackUnpackMethod((RfFunction) nel, fields);
            }
        }
    }

    /**
     * Validates that the passed method packs/unpacks all the given fields
     *
     * @param packerMethod
     * @param rfFields
     */
    protected void checkPackUnpackMethod(RfFunction packerMethod, List<RfField> rfFields) {
        //assuming that fields is a list of all class members

        boolean checkDoPack = "do_pack".equals(packerMethod.getName());

        //those should go into hits
        Set<RfField> fieldsWithoutPacking = new HashSet<>();

        // Starts from all expected fields and removes the ones seen packed or unpacked; what
        // remains is reported.
        for (RfField field : rfFields) {
            //skip fields that are not expected to be packed
            if (!XVMLintUtils.isFromExcludedFile(project, field)) {
                fieldsWithoutPacking.add(field);
            }
        }

        List<RfField> arguments = packerMethod.getArgumentsWithPrefix("", 2);
        String packerName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_packer");
        RfField packerArg = null;

        //check arguments
        if (arguments == null || arguments.isEmpty()) {
            //packer method didn't have any arguments
            addHit(packerMethod, packerMethod.getName() + " method doesn't have a " + packerName + " argument!");
            return;
        }

        //iterate over all method arguments in search of the packer object
        for (RfField rfField : arguments) {
            // If several arguments have the packer type, the last one wins.
            if (rfField.getDataType() != null
                    && packerName.equals(rfField.getDataType().getType())) {
                packerArg = rfField;
            }
        }

        //if no packer object is found in the method declaration the parser
        //method extraction failed or the code is wrong
        if (packerArg == null) {
            addHit(packerMethod, packerMethod.getName() + " method doesn't have a " + packerName + " argument!");
            return;
        } else if (checkDoPack) {
            //search for pack calls on the packer
            MethodCallVisitorDoPack methodCallVistor = new MethodCallVisitorDoPack(packerArg);
            packerMethod.visitHidObject(null, methodCallVistor);

            //Iterate over all method calls and search for packing calls on the
            //packer parameter
            for (MethodCall packCall : methodCallVistor.getPackCalls()) {
                // Only the argument named "value" identifies the packed field.
                for (Map.Entry<IRfFieldElement, Set<IHid>> entry : packCall.argumentValuesMap.entrySet()) {
                    if (!entry.getKey().getName().equals("value")) {
                        //we are only interested in the value argument
                        continue;
                    }

                    // Zero values or more than one possible value cannot be tied to a single
                    // field, so that call packs nothing.
                    if (entry.getValue().size() != 1) {
                        //this is not normal (invalid code) if the value arguments
                        //doesn't have values or the value hid is a mux
                        continue;
                    }

                    for (IHid hid : entry.getValue()) {
                        IRfNamedElement element = hid.getElement();
                        // Only a plain field reference counts; expressions or locals leave the
                        // field unpacked.
                        if (element instanceof RfField) {
                            fieldsWithoutPacking.remove((RfField) element);
                        }
                    }
                }
            }
        } else {
            //search for unpack calls on the packer
            MethodCallVisitorDoUnPack methodCallVistor = new MethodCallVisitorDoUnPack(packerArg);
            packerMethod.visitHidObject(null, methodCallVistor);

            for (RfField rfField : methodCallVistor.getUnpackedFields()) {
                fieldsWithoutPacking.remove(rfField);
            }
        }

        // One hit per missing field; HashSet order makes the hit order unspecified.
        if (!fieldsWithoutPacking.isEmpty()) {
            //create a hit for each element that is not packed/unpacked
            for (RfField rfField : fieldsWithoutPacking) {
                addHit(rfField, packerMethod.getName() + " method doesn't include: '" + rfField.getName() + "'!");
            }
        }
    }

    /**
     * Visitor for do_unpack.
     *
     */
    private class MethodCallVisitorDoUnPack implements IHidVisitor {

        private RfField packerField;

        private List<RfField> unpackedFields;

        public MethodCallVisitorDoUnPack(RfField packerField) {
            this.packerField = packerField;
            this.unpackedFields = new ArrayList<>();
        }

        /**
         * This will consider a visit as valid only if the method name is
         * 'unpack_...'
         *
         * @param operator
         * @return
         */
        public boolean visitAssignment(RfHidOperator operator) {
            // Only assignments of the form field = packer.unpack_...() mark a field as unpacked.
            if (!operator.isAssignment()) {
                return true;
            }
            
            final IHidObject lhValue = operator.getLHValue();
            // The left side must be a direct field reference, not an indexed or complex
            // expression.
            if (!(lhValue instanceof RfHid)) {
                return true;
            }
            
            final RfHid rfHid = (RfHid) lhValue;
            final IRfNamedElement element = rfHid.getElement();
            if (!(element instanceof RfField)) {
                return true;
            }
            
            final RfField rfField = (RfField) element;
            
            for (IHid handler : HidUtils.flattenToHids(operator.getFirstRHValue(), HidFlatteningOption.IMPLICITS_EXCLUDED)) {
                if (handler instanceof RfHid) {
                    RfHid mcHid = (RfHid) handler;
                    if (!mcHid.isMethodCall(false)) {
                        continue;
                    }

                    //we only want unpack calls on the 'packer' object
                    checkTimeout();
                    Hid parentHid = mcHid.getParentHid();
                    // Returns from the whole assignment rather than trying the remaining calls on
                    // the right side.
                    if (!(parentHid instanceof RfHid)) {
                        //we only care about hids
                        return true;
                    }

                    IRfNamedElement pel = parentHid.getElement();
                    if (!packerField.equals(pel)) {
                        continue;
                    }

                    if (!mcHid.getName().startsWith("unpack_")) {
                        continue;
                    }


                    // A field can be added more than once; removal from the result set is
                    // unaffected.
                    unpackedFields.add(rfField);
                }
            }
            

            return true;
        }

        @Override
        public Class<RfHidOperator> getType() {
            return RfHidOperator.class;
        }

        public List<RfField> getUnpackedFields() {
            return unpackedFields;
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            // Safe cast only because getType restricts visits to RfHidOperator.
            return visitAssignment((RfHidOperator) hidObject);
        }
    }

    /**
     * Visitor for pack calls. Will gather all method calls on the packer
     * in order to compare their argument values with the members and then
     * establish the missing ones.
     *
     */
    private class MethodCallVisitorDoPack implements IHidVisitor {

        private RfField packerField;

        private List<MethodCall> packCalls;

        public MethodCallVisitorDoPack(RfField packerField) {
            this.packerField = packerField;
            this.packCalls = new ArrayList<>();
        }

        /**
         * This will consider a visit as valid only if the method name is
         * 'pack_...'
         *
         * @param rfHid
         * @return
         */
        public boolean visitPackCall(RfHid rfHid) {
            // Only method calls are considered; other hids are passed over while the traversal
            // continues.
            if (!rfHid.isMethodCall(false)) {
                return true;
            }

            //we only want pack calls on the 'packer' object
            checkTimeout();
            List<MethodCall> methods = MethodCallUtils.getMethodCalls(rfHid);
            if (methods == null || methods.isEmpty()) {
                return true;
            }

            for (MethodCall methodCall : methods) {
                // The parent hid is the object the call is made on, which must be the packer
                // argument itself.
                Hid ph = rfHid.getParentHid();
                if (!(ph instanceof RfHid)) {
                    //we only care about hids
                    continue;
                }
                IRfNamedElement pel = ph.getElement();
                if (!packerField.equals(pel)) {
                    continue;
                }

                // Only methods whose names start with pack_ count, so calls like packer.other()
                // are skipped.
                if (!rfHid.getName().startsWith("pack_")) {
                    continue;
                }

                packCalls.add(methodCall);
            }

            return true;
        }

        @Override
        public Class<RfHid> getType() {
            return RfHid.class;
        }

        public List<MethodCall> getPackCalls() {
            return packCalls;
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            // Safe cast only because getType restricts visits to RfHid.
            return visitPackCall((RfHid) hidObject);
        }
    }

    private boolean isExcludedFile(RfFileDef file) {
        // A missing file is treated as not excluded.
        if (file == null) {
            return false;
        }

        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }
}
