/*
 * Flags factory create calls inside sequences that do not pass get_full_name() as their contxt
 * argument. runCheck walks every sequence class that is not a library element with one
 * LocalCreateCallsVisitor, which receives the current parser path and holder through setParserPath
 * and setHolder. visit keeps only assignments whose first right-hand value calls the object or
 * component registry create function, whose full names are gathered in createRegistryNames at
 * construction. It then reports a missing argument list, a missing contxt formal, a contxt value
 * that is not a get_full_name call, or a get_full_name call on a different hierarchical prefix
 * than the assigned handle.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("3.1")
@CheckID("XVM.3.1.9.2")
@CheckName("XVM.3.1.9.2")
@CheckLabel( labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.FACTORY_CREATE, RuleLabel.METHOD,
        RuleLabel.VERIFICATION })

@CheckTitle("Sequences use ::create with get_full_name()")

@CheckDescription(
        "Since a sequence is not a component, it cannot call create using \"this\". To match the "
        + "implied hierarchy and allow instance based factory overrides, it needs to pass an "
        + "explicit context to create.\n"
        + "Example:\n"
        + "m_myifc_item_h = my_ifc_item::type_id::create(\"m_myifc_item_h\", , get_full_name());\n"
        + "m_myseq_h = myseq_seq::type_id::create(\"m_myseq_h\", , get_full_name());")

public class Check_3_1_9_2 extends OVMComplianceCheck {

    // When true, an RfHid left-hand side with no parent access is skipped before any argument
    // checks; other left-hand forms are still checked.
    @CheckParameter(
        name = "checkOnlyHierarchicalHandles",
        type = CheckParameterType.BOOLEAN,
        defaultValue = "false",
        description = "When true, only create calls of hierachical handles are checked.",
        required = CheckParameterRequired.OPTIONAL
    )
    private boolean checkOnlyHierarchicalHandles;

    // Field initializers run after the super constructor returns, so project must already be set
    // there. The nested resolveRegistryName calls build a package-qualified name for the object
    // registry create function, which visit compares exactly with RfFunction.getFullName().
    private final String objectRegistryCreate = OVMUtils.resolveRegistryName(project.getLibraryKind(),
            "_pkg::"
                    + OVMUtils.resolveRegistryName(project.getLibraryKind(),
                            "_object_registry.create"));
    // Same construction as above, for the component registry create function.
    private final String componentRegistryCreate = OVMUtils.resolveRegistryName(
            project.getLibraryKind(),
            "_pkg::"
                    + OVMUtils.resolveRegistryName(project.getLibraryKind(),
                            "_component_registry.create"));
    // Holds both create names so visit needs a single contains lookup; it is filled in the
    // constructor once both name fields exist.
    private Set<String> createRegistryNames = new HashSet<>();

    public Check_3_1_9_2(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
        createRegistryNames.add(componentRegistryCreate);
        createRegistryNames.add(objectRegistryCreate);
    }

    // Stateful visitor reused across all sequence classes; holderScope and parserPath are
    // overwritten by the callbacks, so hits are reported against whichever holder and path were
    // set last.
    class LocalCreateCallsVisitor implements IHidVisitor<IHidObject> {

        RfNamedElement holderScope;
        ParserPath parserPath;

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;
        }

        @Override
        public void setHolder(IHidHolder holder) {
            // Assumes the holder is an RfHidHolder whose scope is an RfNamedElement, otherwise the
            // casts throw ClassCastException. visit dereferences holderScope without a null check,
            // so this must run before visit.
            holderScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
        }

        @Override
        public boolean visit(IHidObject object) {

            // Every path in visit returns true; findings are reported only through addHit. Objects
            // in predefined scopes are dropped first.
            if (holderScope.isPredefined()) {
                return true;
            }

            // Only an assignment can have the form 'x = ...::create(...)', so every other object
            // is skipped.
            if (!HidUtils.isOperator(object)) {
                return true;
            }

            RfHidOperator operator = (RfHidOperator) object;

            if (!operator.isAssignment()) {
                return true;
            }

            IHidObject lhValue = operator.getLHValue();

            // A bare name on the left must resolve to a member field of the holder scope; an
            // assignment to a local variable finds no field and is ignored.
            if ((lhValue instanceof RfHidImplicit)) {
                RfField field = holderScope.getLocalMember(RfField.class,
                        ((RfHidImplicit) lhValue).getName(), true);
                if (field == null) {
                    return true;
                }
            }

            // A missing or empty right-hand side cannot hold a call.
            ListContainer rhValues = operator.getRHValues();

            if (rhValues == null || rhValues.isEmpty()) {
                return true;
            }

            // Only the first right-hand value is examined, e.g. the create call in 'm_h =
            // T::type_id::create(...)'.
            IHidObject object1 = (IHidObject) rhValues.get(0);

            MethodCall call = null;

            // A call written with arguments yields its MethodCall directly; a bare reference is
            // accepted only when it names a function, and the call is then rebuilt from that
            // element.
            if ((object1 instanceof RfHidAccessArgs)) {
                call = ((RfHidAccessArgs) object1).getMethodCall();
            }
            else if ((object1 instanceof RfHid)) {
                IRfNamedElement element = ((RfHid) object1).getElement();
                if (!(element instanceof RfFunction)) {
                    return true;
                }
                call = MethodCallUtils.getMethodCall(object1, element, null, null, false, null);
            }

            // An unresolved call, or one whose target is not an RfFunction, cannot be matched
            // against the registry names.
            if (call == null || call.method == null) {
                return true;
            }

            if (!(call.method instanceof RfFunction)) {
                return true;
            }

            RfFunction method = (RfFunction) call.method;

            // Exact full-name match against the two registry create functions; create calls of any
            // other kind are skipped.
            if (!createRegistryNames.contains(method.getFullName())) {
                return true;
            }

            if ((lhValue instanceof RfHid)) {
                // With the flag on, 'm_h = ...' has no parent access and is skipped, while 'a.m_h
                // = ...' goes on to the argument checks.
                if (checkOnlyHierarchicalHandles) {
                    RfHid hid1 = (RfHid) lhValue;
                    if (hid1.getParentAccess() == null) {
                        return true;
                    }
                }
            }

            // No mapped actual arguments at all means no contxt can have been passed.
            if (call.argumentValuesMapRaw == null || call.argumentValuesMapRaw.isEmpty())
            {
                addHit(parserPath, operator.getOccurrence(),
                        "No parameters for create called from a sequence!");
                return true;
            }

            // Finds the formal argument by the 'contxt' prefix, with 1 as the second argument; if
            // the create function has none, the call is flagged.
            RfField argumentWithPrefix = ((RfFunction) call.method).getArgumentWithPrefix("contxt",
                    1);
            if (argumentWithPrefix == null) {
                addHit(parserPath, operator.getOccurrence(),
                        "No actual parameter for create called from a sequence!");
                return true;
            }
            // The actual value bound to contxt is unwrapped to its hid before its kind is tested.
            IHidObject contxtContainer = call.argumentValuesMapRaw.get(argumentWithPrefix);
            IHidObject hidObject = HidUtils.getHidFrom(contxtContainer);
            if ((hidObject instanceof RfHid)) {
                RfHid hid = (RfHid) hidObject;
                // The value must be a function element spelled exactly get_full_name; a get_name()
                // call, for example, is flagged here.
                boolean bool = ((hid.getElement() instanceof RfFunction))
                        && ("get_full_name".equals(hid.getName()));
                if (!bool) {
                    addHit(parserPath, operator.getOccurrence(),
                            "Create called from a sequence doesn't use 'get_full_name()' as a contxt argument!");
                    return true;
                }
                // Compares the parent hids of the contxt call and of the assigned handle. 'm_h'
                // with 'get_full_name()' passes because both are null, and 'a.m_h' with
                // 'a.get_full_name()' passes when the two parents compare equal. 'm_h' with
                // 'a.get_full_name()', or the reverse, is flagged.
                if ((lhValue instanceof RfHid)) {
                    RfHid hid1 = (RfHid) lhValue;
                    Hid parentHid = hid.getParentHid();
                    Hid parentHid1 = hid1.getParentHid();
                    if ((parentHid == null) && (parentHid1 == null)) {
                        return true;
                    }
                    if ((parentHid != null) && (parentHid.equals(parentHid1))) {
                        return true;
                    }
                    addHit(parserPath, operator.getOccurrence(),
                            "Create called from a sequence doesn't use 'get_full_name()' on the same hierarchical handles with the created field!");
                }
                // A left-hand side that is not an RfHid gets no prefix comparison.
                return true;
            }
            // Reached when the contxt value does not unwrap to an RfHid at all.
            addHit(parserPath, operator.getOccurrence(),
                    "Create called from a sequence doesn't use 'get_full_name()' as a contxt argument!");

            return true;
        }

        /**
         * Declares IHidObject as the visited type, matching the parameter of visit.
         */
        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }
    }

    @Override
    public void runCheck() {

        // A null or empty sequence map ends the check before any visitor is created.
        if ((this.project.sequenceClasses == null) || (this.project.sequenceClasses.isEmpty())) {
            return;
        }

        // Created once and shared by every class in the loop below.
        LocalCreateCallsVisitor visitor = new LocalCreateCallsVisitor();

        for (RfClass rc : this.project.sequenceClasses.values()) {
            // The timeout is checked once per class, before that class is traversed.
            checkTimeout();
            // Classes recognised by isOVMElement are library elements and are not inspected.
            if (project.isOVMElement((RfNamedElement) rc)) {
                continue;
            }
            // Starts the traversal with a null first argument; all reporting happens inside the
            // visitor.
            rc.visitHidObject(null, visitor);
        }
    }

}
