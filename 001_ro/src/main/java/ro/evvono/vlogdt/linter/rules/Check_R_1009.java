/*
 * Flags factory create calls and library-class constructor calls whose literal "name" argument
 * does not match the namePattern regex. runCheck first resolves five library classes by name for
 * the project's library kind and stores them in fields. It then walks the project's hids with
 * LocalHidVisitor, whose filters isFactoryCreate and isNewOfUvmClass read those fields, so the
 * lookups must finish before the walk starts. For each matching call, the visitor finds the
 * argument bound to a parameter called "name". If that argument is an implicit literal, it drops
 * the outer characters and tests what remains against instanceNamePattern.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Check that the names of the instances that are created in the XVM match a pattern (specified as a parameter).
 *
 */
@CheckVersion("21.1.22")
@CheckID("R.1009")
@CheckName("R.1009")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.FACTORY_CREATE, RuleLabel.STYLING, RuleLabel.VERIFICATION})
@CheckTitle("XVM instance naming pattern")
@CheckDescription("""
        This check verifies that the XVM instances have names that match the specified pattern.
        It is generally not advised to use special characters in instance names as this can make it hard to interpret the generated reports of the project.

        Check supports pre-waiving.""")

public class Check_R_1009 extends OVMComplianceCheck {

    // The default pattern accepts only letters, digits and underscores; because of the * it also
    // matches an empty string, though empty names are skipped before matching.
    @CheckParameter(name = "namePattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.REGEX, defaultValue = "^[a-zA-Z0-9_]*$", description = "The instance name pattern.")
    private Pattern instanceNamePattern;

    /**
     * Constructor.
     */
    public Check_R_1009(OVMProject project, final OVMComplianceCategory category) {
        super(project, category);
    }

    // These five classes are assigned on every runCheck call and read only by isFactoryCreate, as
    // ancestor targets, while the visit is running.
    private RfClass objectRegistryClass;
    private RfClass componentRegistryClass;
    private RfClass objectWrapperClass;
    private RfClass factoryClass;
    private RfClass componentClass;

    @Override
    public void runCheck() {
        // root is the library-specific package prefix ending in "::"; each class name below is
        // built as root plus a resolved base name.
        final String root = OVMUtils.resolveBaseName(project.getLibraryKind(), "_pkg::");

        objectRegistryClass = project.getRfProject().getClass(root + OVMUtils.resolveBaseName(project.getLibraryKind(), "_object_registry"), true);
        componentRegistryClass = project.getRfProject().getClass(root + OVMUtils.resolveBaseName(project.getLibraryKind(), "_component_registry"), true);
        objectWrapperClass = project.getRfProject().getClass(root + OVMUtils.resolveBaseName(project.getLibraryKind(), "_object_wrapper"), true);
        factoryClass = project.getRfProject().getClass(root + OVMUtils.resolveBaseName(project.getLibraryKind(), "_factory"), true);
        componentClass =  project.getRfProject().getClass(root + OVMUtils.resolveBaseName(project.getLibraryKind(), "_component"), true);

        // The visitor depends on the five fields set above, so this walk has to come after the
        // lookups.
        project.getRfProject().visitHidObject(null, new LocalHidVisitor());
    }

    // Creation method names that count only when they are declared in a class descending from
    // factoryClass.
    private static final Set<String> creationMethodNames = new HashSet<String>();
    static {
        creationMethodNames.add("create_object_by_type");
        creationMethodNames.add("create_object_by_name");
        creationMethodNames.add("create_component_by_type");
        creationMethodNames.add("create_component_by_name");
    }

    // Decides by method name together with the ancestry of the declaring class. "create" counts in
    // a registry subclass, "create_component" in a component subclass, "create_object" in an
    // object wrapper or component subclass, and any creationMethodNames entry in a factory
    // subclass. A function whose enclosing scope is not an RfClass gives false.
    private boolean isFactoryCreate(RfFunction function) {
        String methodName = function.getName();
        RfNamedElement enclosingScope = function.getEnclosingScope();
        if ((enclosingScope == null) || (!(enclosingScope instanceof RfClass))) {
            return false;
        }
        RfClass enclosingClass = (RfClass) enclosingScope;
        if (methodName.equals("create") && (LintUtils.hasAncestor(enclosingClass, objectRegistryClass) || LintUtils.hasAncestor(enclosingClass, componentRegistryClass))) {
            return true;
        }
        if (methodName.equals("create_component") && LintUtils.hasAncestor(enclosingClass, componentClass)) {
            return true;
        }
        if (methodName.equals("create_object") && (LintUtils.hasAncestor(enclosingClass, objectWrapperClass) || LintUtils.hasAncestor(enclosingClass, componentClass))) {
            return true;
        }
        if (creationMethodNames.contains(methodName) && LintUtils.hasAncestor(enclosingClass, factoryClass)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the function is a constructor of a class that, itself or through one of its parents, is
     * excluded by the project.
     *
     * @param function
     *            The function that is tested.
     * @return true if the function is such a constructor, false otherwise.
     */
    private boolean isNewOfUvmClass(RfFunction function) {
        if (!function.getName().equals("new")) {
            return false;
        }
        // Climbs from the constructor's associated type through getParent. It returns true at the
        // first class that the project treats as an OVM element, and false once the chain stops
        // yielding an RfClass, for example on null.
        IRfNamedElement element = function.getAssociatedType();
        while (element instanceof RfClass) {
            if (project.isOVMElement((RfClass) element)) {
                return true;
            }
            element = ((RfClass) element).getParent();
        }
        return false;
    }

    class LocalHidVisitor extends RfHidVisitor {
        /**
         * Always returns true, so the walk goes on past every hid, whether it is reported or not.
         */
        public boolean checkHidCall(RfHid hid) {
            // A waived or null path means the hid is skipped before any other work is done.
            if (isPathChecked(parserPath)) {
                return true;
            }

            if (!hid.isMethodCall(false)) {
                return true;
            }

            if (!(hid.getElement() instanceof RfFunction)) {
                return true;
            }

            // The timeout is checked only after the cheap type filters, so only method calls to
            // known functions pay for it.
            checkTimeout();

            RfFunction function = (RfFunction) hid.getElement();
            if (!isFactoryCreate(function) && !isNewOfUvmClass(function)) {
                return true;
            }

            // One hid can resolve to several method calls, and each one is examined on its own.
            List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
            if(methodCalls == null || methodCalls.isEmpty()) {
                return true;
            }

            for (MethodCall methodCall : methodCalls) {
                if (methodCall.argumentValuesMapRaw == null) {
                    continue;
                }
                IHidObject obj = null;
                // Scans every argument and keeps the last non-null value bound to a parameter
                // named "name"; all other parameters are ignored.
                Iterator<Map.Entry<IRfFieldElement, IHidObject>> it = methodCall.argumentValuesMapRaw.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<IRfFieldElement, IHidObject> entry = it.next();
                    IHidObject value = entry.getValue();
                    if (value == null) {
                        continue;
                    }
                    // look for param called "name", only then continue processing
                    if (!entry.getKey().getName().equals("name")) {
                        continue;
                    }
                    obj = value;
                }

                // if not object passed to "name" param, don't continue
                if (obj == null) {
                    continue;
                }

                // Only implicit literal values are checked, so a variable or an expression passed
                // as the name is never reported.
                if (obj instanceof RfHidImplicit) {
                    RfHidImplicit hidImplicit = (RfHidImplicit) obj;
                    // Drops the first and last characters of the literal text; for example, a
                    // seven-character literal whose middle five characters are drv-0 gives drv-0,
                    // which fails the default pattern because of the hyphen.
                    String name = hidImplicit.getName().substring(1, hidImplicit.getName().length() - 1);

                    // Empty names are skipped, so a literal with nothing between its outer
                    // characters gives no hit.
                    if (name == null || name.equals("")) {
                        continue;
                    }

                    if (!instanceNamePattern.matcher(name).matches()) {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("Instance name '");
                        sb.append(name);
                        sb.append("' does not match the given pattern!");
                        // Reports at the call hid, using the path of the file currently being
                        // visited.
                        addHits(parserPath, hid, sb.toString());
                    }
                }
            }
            return true;
        }

        @Override
        public boolean visit(IHidObject elem) {
            // Casts every visited element to RfHid, so the visitor must be handed only RfHid
            // objects or a ClassCastException follows.
            return checkHidCall((RfHid) elem);
        }
    }

    // Returns true when the hid should be skipped. A null path counts as skipped, so hids without
    // a path are never reported.
    public boolean isPathChecked(ParserPath pp) {
        if (pp == null) {
            return true;
        } else {
            return project.getProjectWaivers().isPathWaived(pp, this);
        }
    }
}
