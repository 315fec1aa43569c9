/*
 * Flags function and task declarations that list their arguments in non-ANSI style, with the
 * arguments declared in the body instead of the header. runCheck walks every function and task in
 * the project. It skips waived files, let and DPI methods and, when configured, methods without
 * arguments. It then reports each non-ANSI RfFunctionDef declaration at its own path and start
 * line. isFileExcluded applies the project waivers.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * IDs: 12.9
 *
 * @date 2016-11-08
 */
@CheckDate("2016-11-08")
@CheckID("SVTB.12.9")
@CheckName("SVTB.12.9")
@CheckTitle("Declare methods using ANSI C style arguments")
@CheckDescription("Declare methods using ANSI C style arguments.\n\nNot allowed:\n   function logic myfunc;\n      input int x;\n      input int y;\n   endfunction" +
        "\n\nAllowed:\n   function logic myfunc(int x, int y);" +
        "\n\nCheck supports pre-waiving.")
public class Check_SVTB_12_9 extends OVMComplianceCheck {

    /**
     * When true, a method whose argument list is null or empty is skipped before its declarations
     * are looked at.
     */
    @CheckParameter(name = "skipMethodsWithoutArguments", defaultValue = "false", required = CheckParameterRequired.OPTIONAL, description = "When true methods without any arguments will not be checked.", type = CheckParameterType.BOOLEAN)
    private boolean skipWithoutArguments;

    public Check_SVTB_12_9(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // Functions and tasks are merged into one list; null elements are still skipped in the
        // loop below.
        NullProtectedList<RfNamedElement> methods = new NullProtectedList<RfNamedElement>();

        methods.addAll(project.getAllFunctions());
        methods.addAll(project.getAllTasks());

        for (RfNamedElement method : methods) {

            if (method == null) {
                continue;
            }

            // Only RfFunction elements have declarations and an ANSI style to test; anything else
            // is passed over.
            if (!(method instanceof RfFunction)) {
                continue;
            }

            if (isFileExcluded(method.getFile())) {
                continue;
            }

            RfFunction function = (RfFunction) method;

            // let constructs and DPI methods are not checked for argument style.
            if (function.isLet() || function.isDPI()) {
                continue;
            }

            checkTimeout();

            if (skipWithoutArguments) {
                List<?> arguments = function.getArguments();
                if (arguments == null || arguments.isEmpty()) {
                    continue;
                }
            }

            // A method can have several declarations; each non-ANSI RfFunctionDef among them gets
            // its own hit, so one method may be reported more than once.
            for (RfDefElement declaration : function.getDeclarations()) {

                if (declaration == null) {
                    continue;
                }

                if (declaration instanceof RfFunctionDef && !((RfFunctionDef) declaration).isANSIStyle()) {
                    // The message names the kind of method by isTask; both cases report the same
                    // location and reparse info.
                    if (function.isTask()) {
                        addHit(
                                declaration.getParserPath(),
                                declaration.getStartLine(),
                                "Task '" + method.getFullName() + "' is not declared using ANSI C style arguments",
                                declaration.getReparseInfo());
                    } else {
                        addHit(
                                declaration.getParserPath(),
                                declaration.getStartLine(),
                                "Function '" + method.getFullName() + "' is not declared using ANSI C style arguments",
                                declaration.getReparseInfo());
                    }
                }
            }
        }
    }

    /**
     * A method with no file is never treated as waived, so it is still checked; otherwise the
     * file's parser path is tested against the project waivers for this check.
     */
    private boolean isFileExcluded(RfFileDef f) {
        if (f == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(f.getParserPath(), this);
    }

}
