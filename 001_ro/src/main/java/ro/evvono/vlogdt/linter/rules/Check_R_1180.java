/*
 * Reports fields whose class type derives from a user subclass of a RAL base class (uvm_reg_block,
 * uvm_reg, uvm_reg_field, uvm_reg_map) when they are used or declared in a class outside the
 * uvm_test and RAL hierarchies. It runs only for library kind 2. runCheck first builds two shared
 * sets: the RAL base classes found in the project, and the classes to exclude. It then makes two
 * passes with the same tests: a hid visitor over field references and an element visitor over
 * field declarations.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("22.1.34")
@CheckID("R.1180")
@CheckName("R.1180")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.FIELD, RuleLabel.CLASS, RuleLabel.RAL, RuleLabel.VERIFICATION})
@CheckTitle("Do not use user defined UVM RAL class type variables outside of tests")
@CheckDescription("Do not use fields of type extending from uvm_reg_block, uvm_reg, uvm_reg_field, uvm_reg_map outside of test classes." +
                "\n\nExamples\n" +
                "class my_monitor extends uvm_monitor;\n" +
                "  my_reg_block block; // not allowed\n" +
                "endclass\n\n" +
                "class my_test extends uvm_test;\n" +
                "  my_reg_block block; // allowed\n" +
                "endclass\n\n" +
                "Check supports pre-waiving.")

public class Check_R_1180 extends OVMComplianceCheck {

    // Looked up by unqualified name; any name not found in the project is left out of both sets
    // below.
    private Set<String> ralTypeNames = new HashSet<>(Arrays.asList("uvm_reg_block", "uvm_reg", "uvm_reg_field", "uvm_reg_map"));
    // Filled in runCheck and read by both visitors to tell base RAL types from user subclasses.
    private Set<RfClass> ralClasses = new HashSet<>();

    public Check_R_1180(OVMProject project, OVMComplianceCategory category) {
        super(project, category);

    }

    @Override
    public void runCheck() {

        // For any other library kind the check returns at once and reports nothing.
        if (project.getLibraryKind() != 2)
            return;


        RfClass uvmTestClass = project.getRfProject().getClass("uvm_pkg::uvm_test", true);
        // A class that has any member of this set as an ancestor, checked with
        // LintUtils.hasAncestorIn, may hold RAL fields freely. The set holds uvm_test and the RAL
        // base classes that were found.
        Set<RfClass> toExclude = new HashSet<>();
        toExclude.add(uvmTestClass);
        for (String ralClassName : ralTypeNames) {
            RfClass c = project.getRfProject().getClass(ralClassName, false);
            if (c != null) {
                ralClasses.add(c);
                toExclude.add(c);
            }
        }


        RfHidVisitor visitor = new RfHidVisitor() {

            private IRfNamedElement scope;

            @Override
            public void setHolder(IHidHolder holder) {
                // Only a HidHolder provides a scope; other holder types leave the previous scope
                // in place.
                if (holder instanceof HidHolder) {
                    this.scope = ((HidHolder) holder).getScope();
                }
            }

            public boolean checkHid(RfHid hid) {
                String fileName = LintUtils.getFileName(parserPath.path);
                if (project.isOVMFile(fileName)) {
                    return true;
                }

                if (isWaived(parserPath)) {
                    return true;
                }

                // References within a constructor declaration are never reported.
                if (hid.getOccurrence().hasQualifier(HidQualifierCache.CONSTRUCTOR_DECLARATION)) {
                    return true;
                }

                IRfNamedElement element = hid.getElement();

                if (element != null && element instanceof RfField) {
                    checkTimeout();

                    // The class enclosing the current scope; a reference outside any class is not
                    // reported.
                    RfClass scopeClass = scope.getEnclosingScope(RfClass.class);
                    if (scopeClass != null) {
                        // exclude the type itself and subtypes
                        if (LintUtils.hasAncestorIn(scopeClass, toExclude)) {
                            return true;
                        }

                        // A null result, meaning the field's type resolves to no class, ends the
                        // test without a hit.
                        RfClass typeClass = LintUtils.getClassOfField((RfField) element);
                        if (typeClass == null) {
                            return true;
                        }

                        // Fields typed directly as a base RAL class are allowed. For example, a
                        // field of type uvm_reg is skipped, while one of type my_reg that extends
                        // uvm_reg is reported.
                        if (ralClasses.contains(typeClass)) {
                            return true;
                        }

                        // The break limits each reference to a single hit, even when the type
                        // derives from several RAL bases.
                        for (RfClass ralClass : ralClasses) {
                            if (typeClass != null && LintUtils.hasAncestor(typeClass, ralClass)) {
                                addHits(parserPath, hid, "Do not use field '" + ((RfNamedElement) element).getName() + "' of type '" +
                                        ((RfNamedElement) typeClass).getName() + "' outside of uvm_test!");
                                break;
                            }
                        }
                    }

                    return true;
                }

                return true;
            }

            @Override
            public boolean visit(IHidObject hidObject) {
                return checkHid((RfHid) hidObject);
            }
        };

        project.getRfProject().visitHidObject(null, visitor);


        // Second pass over declarations. It skips elements with no file and elements in waived
        // files, then repeats the reference pass's tests on the class that declares the field.
        IRfNamedElementVisitor visitor2 = (element) -> {


            if (element.getFile() != null && !isWaived(element.getFile().getParserPath())) {

                if (element instanceof RfField) {
                    checkTimeout();
                    RfClass fieldClass = element.getEnclosingScope(RfClass.class);
                    if (fieldClass != null) {
                        // exclude the type itself and subtypes
                        if (LintUtils.hasAncestorIn(fieldClass, toExclude)) {
                            return true;
                        }
                        RfClass typeClass = LintUtils.getClassOfField((RfField) element);
                        if (typeClass == null) {
                            return true;
                        }
                        if (ralClasses.contains(typeClass)) {
                            return true;
                        }
                        for (RfClass ralClass : ralClasses) {
                            if (typeClass != null && LintUtils.hasAncestor(typeClass, ralClass)) {
                                // Reported at the declaration line of the field, separately from
                                // any hits on its references.
                                addHit(element.getFile().getParserPath(), element.getLine(),
                                        "Declaration of field '" +
                                                element.getName() + "' uses type '" +
                                                ((RfNamedElement) typeClass).getName() + "' and is outside of uvm_test!", null);
                                break;
                            }
                        }
                    }

                    return true;
                }
            }

            return true;
        };

        // Walks every named element in the project with the declaration visitor.
        project.getRfProject().accept(visitor2);
    }

    public boolean isWaived(ParserPath path) {
        // Waivers are looked up per file path for this check.
        return project.getProjectWaivers().isPathWaived(path, this);
    }

}
