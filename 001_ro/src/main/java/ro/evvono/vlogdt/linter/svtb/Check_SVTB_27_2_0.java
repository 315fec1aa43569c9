/*
 * Checks that every class deriving, directly or through intermediate classes, from baseClass has a
 * name ending in one of the configured suffixes. runCheck resolves baseClass and hands its
 * children to checkClasses. checkClasses and checkClass then recurse depth-first, sharing one
 * visited set so that each class is processed at most once. A class named in skipBaseClasses
 * prunes its whole subtree. The type-parameter filter, file waivers, a null name and name
 * exceptions exempt only the class itself, because its children are walked before those tests.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * <pre>
 * 27.2.0. All classes that inherit from &lt;baseClass&gt; should have a &lt;suffix&gt; suffix.
 * Examples for baseClass='a' and suffix='_child':
 *
 * 	class a;
 * 	endclass
 *
 * 	class my_class extends a; // not allowed
 * 	endclass
 *
 * 	class test_child extends a; // allowed
 * 	endclass
 * </pre>
 */
@CheckVersion("3.1")
@CheckID("SVTB.27.2.0")
@CheckName("SVTB.27.2.0")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.CLASS})
@CheckTitle("Class suffix based on inheritance")
@CheckDescription("All classes that inherit from <baseClass> should have a <suffix> suffix.\n" +
        "\n" +
        "Examples for baseClass='a' and suffix='_child':\n" +
        "class a;\n" +
        "endclass\n" +
        "class my_class extends a; // not allowed\n" +
        "endclass\n" +
        "class test_child extends a; // allowed\n" +
        "endclass\n" +
        "\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_27_2_0 extends OVMComplianceCheck {

    // Resolved through getRfProject().getClass. When it is not found, the only result is a "not
    // found" hit.
    @CheckParameter(defaultValue = "", description = "Check all classes that inherit from 'baseClass'.", name = "baseClass", required = CheckParameterRequired.MANDATORY, type = CheckParameterType.STRING)
    private String baseClass;

    // An empty or null value turns the type-parameter filter off. Otherwise the parameter is
    // looked up by this prefix on each candidate class.
    @CheckParameter(defaultValue = "", description = "If specified, the suffix is checked only if 'typeParamName' " +
            "'typeParamEquals' 'typeParamValue'." +
            " For example to distinguish between physical and virtual " +
            "uvm_sequencers.", name = "typeParamName", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
    private String typeParamName;

    // When true, only classes whose parameter type equals typeParamValue are checked, and classes
    // without the parameter are skipped. When false, classes whose type differs are checked, and
    // so are classes without the parameter.
    @CheckParameter(defaultValue = "true", description = "Relevant only if typeParamName is specified.",
            name = "typeParamEquals", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
    private boolean typeParamEquals;

    // Compared with String.equals against the parameter's associated type name, so case and
    // spelling must match exactly.
    @CheckParameter(defaultValue = "true", description = "Relevant only if typeParamName is specified.",
            name = "typeParamValue", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
    private String typeParamValue;

    // Matched against the class's full name, and a match skips the class and everything below it.
    @CheckParameter(defaultValue = "", description = "Comma separated list to filter inheritance subtrees out of " +
            "the 'baseClass' inheritance tree.", name = "skipBaseClasses", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
    private HashSet<String> skipBaseClasses;

    // One matching suffix is enough. An empty set leaves ok false, so every class that reaches the
    // suffix test is reported.
    @CheckParameter(defaultValue = "", description = "Comma separated list of allowed 'suffixes'.",
            name = "suffix", required = CheckParameterRequired.MANDATORY, type = CheckParameterType.CSL_STRING)
    private HashSet<String> suffixes;

    // Matched against the short name, not the full name, and exempts only that class, not its
    // children.
    @CheckParameter(defaultValue = "", description = "Comma separated list of legal name exceptions. " +
            "For example short names like 'env' for a class that inherits from 'uvm_env', instead of a suffixed name.",
            name = "classNameExceptions", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
    private HashSet<String> classNameExceptions;

    public Check_SVTB_27_2_0(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {

        RfClass rc = project.getRfProject().getClass(baseClass, true);

        if (rc == null) {
            // The cast picks the VlogMacroInfo overload of addMacroHit, so the hit carries no
            // macro.
            addMacroHit((VlogMacroInfo) null, "Class '" + baseClass + "' not found!");
            return;
        }

        // Seeding the set with the base class keeps the base from ever being checked or reported,
        // even if it is reached again through its children.
        Set<RfClass> visited = new HashSet<>();
        visited.add(rc);
        checkClasses(rc.getChildren(), visited);
    }

    // Does nothing for null. The subtree filter comes first so that a pruned class does not even
    // reach the timeout check.
    void checkClass(RfClass rc, Set<RfClass> visited) {
        if (rc == null) {
            return;
        }

        // skip filtered inheritance subtrees
        if (skipBaseClasses != null) {
            String className = rc.getFullName();
            if (skipBaseClasses.contains(className)) {
                return;
            }
        }

        checkTimeout();

        // check children before the actual class
        // this allows children to be analyzed even when the parent class
        // is filtered out below
        checkClasses(rc.getChildren(), visited);

        // if typeparam is specified, filter the classes that match it
        if (typeParamName != null && !typeParamName.isEmpty()) {
            // With typeParamEquals true and value X, a parameter of type X is checked, while type
            // Y or a missing parameter is skipped. With false, type X is skipped, while Y or a
            // missing parameter is checked.
            RfField param = rc.getParameterWithPrefix(typeParamName,
                    256, 1, 2);

            if (param == null) {
                if (typeParamEquals) {
                    return;
                }
            } else {
                String paramType = param.getAssociatedTypeName();

                if ((typeParamEquals && !typeParamValue.equals(paramType))
                        || (!typeParamEquals && typeParamValue.equals(paramType))) {
                    return;
                }
            }
        }

        // A class with no file skips the waiver lookup and goes on to the name tests.
        RfFileDef file = rc.getFile();

        if (file != null && project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
            return;
        }

        String className = rc.getName();
        String classFullName = rc.getFullName();

        if (className == null) {
            return;
        }

        // check exceptions
        if (classNameExceptions != null && classNameExceptions.contains(className)) {
            return;
        }

        // For example, with suffixes {_child, _test}, the name test_child passes on _child. The
        // name my_class matches neither, so ok stays false.
        boolean ok = false;
        for (String suffix : suffixes) {
            ok = className.endsWith(suffix);
            if (ok) {
                break;
            }
        }

        if (!ok) {
            // The message prints the whole suffix set in the HashSet's own string form, so it
            // lists every allowed suffix.
            addHit(rc, "Class '" + classFullName + "' does not end with '" + suffixes + "'!");
        }
    }

    // Marking a class visited before recursing into it stops the walk from looping when the same
    // class is reached again. A null collection is treated as empty.
    void checkClasses(Collection<RfClass> classes, Set<RfClass> visited) {
        if (classes == null) {
            return;
        }

        for (RfClass rc : classes) {
            if (visited.contains(rc)) {
                continue;
            }
            visited.add(rc);

            checkClass(rc, visited);
        }
    }
}
