/*
 * Checks, for every configured base class, that some package holds children of that base class and
 * of no other configured base class. runCheck works in two passes. The first pass resolves each
 * name, reports missing classes and childless ones, and records which base classes each package's
 * children extend. The second pass walks the recorded base classes and reports each one that no
 * package serves alone. The two per-run collections are filled by runCheck and emptied by
 * unregisterCache.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

@CheckVersion ("23.1.3")
@CheckID ("R.1195")
@CheckLabel (labels = {RuleLabel.PACKAGE, RuleLabel.CLASS})
@CheckName("R.1195")
@CheckTitle("Declare package for specified children of base classes")
@CheckDescription("For each of the specified base classes, this rule checks that their children are declared in packages.\n" +
        "Extending a base class is valid if at least one child is declared in a package and in that package there are no other children from the other base classes.\n\n" +
        "Example when \'baseClasses\' is \'baseClass1, baseClass2, baseClass3\'\n" +
        "For the following children declarations, only the childClass1 is valid.\n\n" +
        "package p1;\n" +
        "  class childClass1 extends baseClass1;\n" +
        "  endclass\n" +
        "endpackage\n\n" +
        "pacakge p2;\n" +
        "  class childClass2 extends baseClass2;\n" +
        "  endclass\n" +
        "  class childClass3 extends baseClass3;\n" +
        "  endclass\n" +
        "endpackage")
@CheckReapplyDisable
public class Check_R_1195 extends OVMComplianceCheck {

        // Names from the mandatory baseClasses parameter; because this is a set, a name listed
        // twice is visited only once by runCheck.
        @CheckParameter(description = "Comma separated list of base class full names to be checked.",
                        name = "baseClasses",
                        required = CheckParameterRequired.MANDATORY,
                        type = CheckParameterType.CSL_STRING,
                        defaultValue = ""
        )
        private HashSet<String> baseClassNames;

        // Holds the base classes that resolved and have at least one child; only these are judged
        // in the second pass, so a missing or childless class gets its own message and no second
        // one.
        private HashSet<RfClass> baseClassesWithChildren;

        // Maps each package that encloses at least one child to the base classes those children
        // extend; the value sets hold base classes, not the child classes themselves.
        private Map<RfPackage, Set<RfClass>> packageChildren;

        public Check_R_1195(OVMProject project, OVMComplianceCategory category) {
                super(project, category);
                baseClassNames = new HashSet<>();
                baseClassesWithChildren = new HashSet<>();
                packageChildren = new HashMap<>();
        }


        @Override
        public void runCheck() {
                for (String baseClassName : baseClassNames) {
                        // An unresolved name becomes a configuration error and is skipped, so the
                        // rest of the list is still checked.
                        RfClass baseClass = project.getRfProject().getClass(baseClassName, true);
                        if (baseClass == null) {
                                addConfigError("Class named " + baseClassName + " for was not found!", false);
                                continue;
                        }

                        Collection<RfClass> baseClassChildren = baseClass.getChildren();

                        if (baseClassChildren == null || baseClassChildren.isEmpty()) {
                                addHit(new ParserPath("none"), 0, "Base class " + ((RfNamedElement) baseClass).getName() + " doesn't have any children classes!", null);
                                continue;
                        }

                        checkTimeout();
                        baseClassesWithChildren.add(baseClass);

                        for (RfClass child : baseClassChildren) {

                                RfPackage parentPackage = null;

                                // A child whose enclosing scope is not a package adds nothing; if
                                // every child of a base class is like this, the base class is
                                // reported in the second pass.
                                if( child.getEnclosingScope() instanceof  RfPackage)
                                        parentPackage = (RfPackage) child.getEnclosingScope();
                                else
                                        continue;

                                // Merging into the package's set is what lets the second pass
                                // detect sharing: a package holding children of two base classes
                                // ends with a set of size two.
                                if (packageChildren.containsKey(parentPackage))
                                        packageChildren.get(parentPackage).add(baseClass);
                                else
                                        packageChildren.put(parentPackage, new HashSet<>(Arrays.asList(baseClass)));
                        }
                }

                // Example with baseClasses b1, b2, b3, packages p1 {b1} and p2 {b2, b3}: b1 finds
                // p1 with a size-one set and passes, while b2 and b3 only meet p2, of size two, so
                // each gets a hit.
                for (RfClass baseClass : baseClassesWithChildren) {
                        checkTimeout();
                        boolean isValid = false;

                        for (Map.Entry<RfPackage, Set<RfClass>> packageSetOfBaseClasses : packageChildren.entrySet()) {
                                if(packageSetOfBaseClasses.getValue().size()==1 && packageSetOfBaseClasses.getValue().contains(baseClass)){
                                        isValid = true;
                                        break;
                                }
                        }

                        if(!isValid)
                                addHit(new ParserPath("none"), 0, "Base class " + ((RfNamedElement) baseClass).getName() + " doesn't have at least one child in a package!", null);
                }
        }

        @Override
        public void unregisterCache() {
                super.unregisterCache();
                // Only the per-run collections are cleared; the configured base class names are
                // kept.
                baseClassesWithChildren.clear();
                packageChildren.clear();
        }
}
