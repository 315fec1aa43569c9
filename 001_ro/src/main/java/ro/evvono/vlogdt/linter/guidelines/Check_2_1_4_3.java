/*
 * Reports each component class that declares no connect phase function or task, skipping test and
 * sequencer classes and, when skipLeafComponents is set, components judged to be leaves. runCheck
 * drives the scan over the project's components. A component counts as a leaf when
 * hasNoFactoryAssignment finds that none of its object-typed fields is assigned from a factory
 * create call. That search walks the class with LocalHidOperatorVisitor, which inspects each
 * assignment and leaves the judgement on the called function to isFactoryMethod. The library class
 * names that isFactoryMethod compares against are built once per check instance from the project's
 * library kind.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

/**
 * 2.1.4.3 Mandatory Connect Phase
 * <p>
 * <b>Description: </b>At the connect phase all the components have been installed and configured. At this point those components can be connected to each other.<br>
 * The connect phase method is where all child components of this component are connected and TLM ports are connected to exports.<br>
 * The connect phase method must be defined in all components, including leaf components, for consistency.
 * <br>
 * Exceptions: tests and sequencers.<br>
 * <br>
 * <b>Implementation Notes: </b> all components must define connect phase methods
 *
 */
@CheckVersion("3.1")
@CheckID("XVM.2.1.4.3")
@CheckName("XVM.2.1.4.3")
@CheckLabel(labels = {RuleLabel.CONNECT_PHASE, RuleLabel.COMPONENT, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Mandatory Connect Phase")
@CheckDescription("At the connect phase all the components have been installed and configured. At this point those components can be connected to each other.\n"
        + "The connect phase method is where all child components of this component are connected and TLM ports are connected to exports.\nThe connect phase method must be defined in all components, including leaf components, for consistency.\n\n"
        + "Exceptions: tests and sequencers.")
@CheckReapplyDisable
public class Check_2_1_4_3 extends OVMComplianceCheck {

    // Defaults to false, so every eligible component is checked. When true, runCheck skips each
    // component for which hasNoFactoryAssignment returns true, including any component whose
    // getFields() returns null.
    @CheckParameter(name = "skipLeafComponents", description = "When true, leaf components will not be checked.", defaultValue = "false", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL)
    private boolean skipLeafComponents;

    public Check_2_1_4_3(final OVMProject project, final OVMComplianceCategory category) {
        super(project, category);
    }

    // These names count as factory calls only when their enclosing class derives from the prefixed
    // _factory class. The plain create, create_component and create_object names are matched
    // separately in isFactoryMethod.
    private static final Set<String> createMethodNames;
    static {
        createMethodNames = new HashSet<String>();
        createMethodNames.add("create_object_by_type");
        createMethodNames.add("create_object_by_name");
        createMethodNames.add("create_component_by_type");
        createMethodNames.add("create_component_by_name");
    }

    // These initializers run after the superclass constructor returns, so project is already set
    // when getLibraryKind() is read. Each name joins the library-specific prefix to its suffix and
    // is computed once per instance rather than once per tested function.
    private String objectRegistryClassName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_object_registry");
    private String componentRegistryClassName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_component_registry");
    private String objectWrapperClassName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_object_wrapper");
    private String factoryClassName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_factory");
    private String componentClassName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_component");

    /* (non-Javadoc)
     * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#runCheck()
     */
    @Override
    public void runCheck() {

        // Read once, so the same name is used both for the lookup and in every hit message.
        String connectPhaseMethodName = project.getConnectPhaseMethodName();

        for (RfClass c : project.getAllComponents().values()) {

            // The leaf filter runs before the test and sequencer exclusions, so the field scan and
            // visitor walk happen even for classes excluded afterwards. Short-circuit evaluation
            // skips it entirely when the parameter is false.
            if (skipLeafComponents && hasNoFactoryAssignment(c)) {
                continue;
            }

            // Tests and sequencers are exempt from the rule; both maps are keyed by full class
            // name.
            if (project.testClasses.containsKey(c.getFullName())) {
                continue;
            }

            if (project.sequencerClasses.containsKey(c.getFullName())) {
                continue;
            }

            checkTimeout();

            // Functions and tasks go into one list because a connect phase of either kind
            // satisfies the rule. Matching is by name prefix, includes private members and uses
            // the same 1, 1 arguments for both lookups. addAll needs the returned list to be
            // modifiable.
            List<RfFunction> connectPhases = c.getFunctionsWithPrefix(connectPhaseMethodName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            connectPhases.addAll(c.getTasksWithPrefix(connectPhaseMethodName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
            if (connectPhases.isEmpty()) {
                // For a component named env, the message reads: 'env' does not define a <name>()
                // method!, where <name> is the project's connect phase name.
                addHit(c, new StringBuilder("'").append(c.getName()).append("' does not define a ").append(connectPhaseMethodName).append("() method!")
                        .toString());
            }
        }

    }

    // Returns true when the class is treated as a leaf. That happens when it has no field list at
    // all, or when none of its fields whose type derives from the prefixed _object class is
    // assigned from a recognised factory create call anywhere the visitor reaches.
    private boolean hasNoFactoryAssignment(RfClass c) {

        List<RfField> classFields = c.getFields();
        if (classFields == null) {
            return true;
        } else {
            // A field whose class cannot be resolved is left out, so an assignment to it can never
            // mark the component as non-leaf.
            Set<RfField> ovmObjectFields = new HashSet<RfField>();
            for (RfField field : classFields) {
                RfClass fieldType = LintUtils.getClassOfField(field);

                if (fieldType != null && fieldType.isSubClass(OVMUtils.getPrefixedName(project.getLibraryKind(), "_object"), true)) {
                    ovmObjectFields.add(field);
                }
            }

            // Null qualifiers impose no extra qualifier match. The result is read from found only
            // after visitHidObject returns.
            LocalHidOperatorVisitor localHidOperatorVisitor = new LocalHidOperatorVisitor(null, ovmObjectFields, c);
            c.visitHidObject(null, localHidOperatorVisitor);

            // An empty candidate set can never match, so a class with no object-typed fields is
            // always reported as a leaf.
            return !localHidOperatorVisitor.isFound();
        }
    }

    /**
     * Looks for an assignment of one of the candidate fields from a factory create method.
     */
    private class LocalHidOperatorVisitor extends HidOperatorVisitor {

        /**
         * The left-hand element of an assignment must be contained in this set for the assignment
         * to count.
         */
        private Set<RfField> candidateFields;
        /**
         * Used to resolve implicit left-hand names to the class's own fields.
         */
        private RfClass ownerClass;
        /**
         * Starts false and only ever changes to true; it is never reset, so each instance serves a
         * single search.
         */
        private boolean found;

        /**
         * @param qualifiers   - optional; set of Qualifiers to be matched (in the same instruction) by a found operator
         */
        public LocalHidOperatorVisitor(HidOperatorQualifier[] qualifiers, Set<RfField> candidateFields, RfClass ownerClass) {
            super(qualifiers, false);
            this.candidateFields = candidateFields;
            this.ownerClass = ownerClass;
        }

        public boolean isFound() {
            return found;
        }

        @Override
        public boolean visit(HidOperator operator) {
            // Only simple assignments and declaration assignments are examined; any other operator
            // falls through to the final return true.
            if (operator.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS)
                    || operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
                // Assignments are not examined while the inherited scope is null, so no match can
                // be recorded there.
                if (scope == null) {
                    return true;
                }

                IHidObject hidObj = operator.getLHValue();
                // Any other kind of left-hand value is not traced.
                if (!(hidObj instanceof RfHid) && !(hidObj instanceof RfHidAccess) && !(hidObj instanceof RfHidImplicit)) {
                    return true;
                }

                IRfNamedElement element = null;
                // An implicit name is resolved only against the owner class's local fields. If no
                // such field exists, element stays null and the set lookup below fails.
                if (hidObj instanceof RfHidImplicit) {
                    String name = ((RfHidImplicit) hidObj).getName();
                    element = ownerClass.getLocalMember(RfField.class, name, false);
                } else {
                    // For an access, its parent hid is resolved rather than the access itself.
                    if (hidObj instanceof RfHidAccess) {
                        hidObj = ((RfHidAccess) hidObj).getParentHid();
                    }
                    element = ((RfHid) hidObj).getElement();
                }

                if (!candidateFields.contains(element)) {
                    return true;
                }

                ListContainer<IHidObject> rhHidObjects = operator.getRHValues();
                // Exactly one right-hand value is required. A missing list, or an expression with
                // several values, ends the inspection of this operator.
                if (rhHidObjects == null || rhHidObjects.size() != 1) {
                    return true;
                }

                IHidObject hidObject = rhHidObjects.get(0);
                if (!(hidObject instanceof RfHidAccess)) {
                    return true;
                }

                element = null;
                if (hidObject instanceof RfHidAccess) {
                    Hid parent = ((RfHidAccess) hidObject).getParentHid();

                    // The single right-hand value must be an access whose parent hid is a method
                    // call; the parent's element is the called function.
                    if (!parent.isMethodCall(false)) {
                        return true;
                    }

                    element = parent.getElement();
                }

                if (!(element instanceof RfFunction)) {
                    return true;
                }

                RfFunction function = (RfFunction) element;
                // Worked case: field drv, whose type derives from the prefixed _object class, is
                // assigned from create, and create's enclosing class derives from the component
                // registry class. That sets found and returns false, the only path here that does
                // not return true.
                if (isFactoryMethod(function)) {
                    found = true;
                    return false;
                }

                return true;
            }

            return true;
        }
    }

    // Decides by the function name together with the class that directly encloses it. A function
    // with no enclosing class is never a factory method. isSubClass lets derived classes qualify
    // as well. Example: create_object on a class derived only from the factory class returns
    // false, because that name is not in createMethodNames.
    private boolean isFactoryMethod(RfFunction function) {
        String methodName = function.getName();
        RfNamedElement parent = function.getEnclosingScope();
        if (parent != null && parent instanceof RfClass) {
            RfClass factoryClass = (RfClass) parent;
            if (methodName.equals("create") && (factoryClass.isSubClass(objectRegistryClassName, true) || factoryClass.isSubClass(componentRegistryClassName, true))) {
                return true;
            } else if (methodName.equals("create_component") && factoryClass.isSubClass(componentClassName, true)) {
                return true;
            } else if (methodName.equals("create_object")
                    && (factoryClass.isSubClass(objectWrapperClassName, true) || factoryClass.isSubClass(componentClassName, true))) {
                return true;
            } else if (createMethodNames.contains(methodName) && factoryClass.isSubClass(factoryClassName, true)) {
                return true;
            }
        }

        return false;
    }
}
