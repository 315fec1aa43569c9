/*
 * Reports class variables and dynamic arrays declared in functions that are called from constant
 * expressions. runCheck works in two passes. First, a hid visitor over the whole project collects
 * every function referenced by a hid that has the constant-expression qualifier and sits on an
 * unwaived path. Then each collected function is walked with a LocalFunctionVisitor, which
 * inspects every field it meets. Because the functions are gathered into a set, a function called
 * from several constant expressions is walked once. The waiver is applied to the call site's path,
 * not to the function's own declaration.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * The check <b>R.1354</b> flags usages of dynamic arrays and classes in constant functions since not all
 * simulators support such usages.<br>
 *
 * <b>Examples:</b>
 * <pre>
 *
 * class my_class;
 * 	int a;
 * endclass
 *
 * module top;
 * 	function automatic int foo(int arr[]);		// not allowed
 * 		automatic int k;
 * 		my_class obj = new();					// not allowed
 * 	endfunction
 *
 * 	initial begin
 * 		localparam int ss = foo('{10,11,12,13})			// constant function
 * 	end
 * endmodule
 * </pre>
 * Check supports pre-waiving.
 */

@CheckVersion("24.2.23")
@CheckID("R.1354")
@CheckName("R.1354")
@CheckLabel(labels = { RuleLabel.METHOD,
               RuleLabel.ARRAY,
               RuleLabel.CLASS,
               RuleLabel.CONSTANT
})
@CheckTitle("Do not use dynamic arrays and classes in constant functions")
@CheckDescription("This check flags usages of dynamic arrays and classes in constant functions because not all simulators support such usages.\n" +
        "\n" +
        "Example:\n" +
        "\n" +
        "class my_class;\n" +
        "\tint a;\n" +
        "endclass\n" +
        "\n" +
        "module top;\n" +
        "\tfunction automatic int foo(int arr[]);\t\t// not allowed\n" +
        "\t\tautomatic int k;\n" +
        "\t\tmy_class obj = new();\t\t\t\t\t\t// not allowed\n" +
        "\tendfunction\n" +
        "\n" +
        "\tinitial begin\n" +
        "\t\tlocalparam int ss = foo('{10,11,12,13})\n" +
        "\tend\n" +
        "endmodule\n" +
        "\n" +
        "Check supports pre-waiving.")
public class Check_R_1354 extends OVMComplianceCheck {

    // For a field obj of class type in function foo, this reads "Unsupported usage of class
    // variable 'obj' in constant function 'foo'!"; the doubled quotes become literal ones.
    private static final String MSG_UNSUPPORTED_CONSTANT_FUNCTION_USAGE  = "Unsupported usage of {0} ''{1}'' in constant function ''{2}''!"; // not all simulators support such usages

    public Check_R_1354(OVMProject project, OVMComplianceCategory parentCategory) {
        super(project, parentCategory);
    }

    @Override
    public void runCheck() {
        // Filled by the first pass and read only by the second. HashSet iteration order is
        // unspecified, so the order in which functions are walked, and hits added, can vary
        // between runs.
        Set functions = new HashSet();
        project.getRfProject().visitHidObject(null, new RfHidVisitor() {
            public boolean recordConstantFunctionCall(RfHid hid) {
                // The filters run cheapest first: the constant-expression qualifier, then the
                // element kind, then the timeout check, then the waiver lookup.
                if (!hid.hasOccurrence(HidQualifier.HID_IS_IN_CONSTANT_EXPRESSION)) return true;
                if (!(hid.getElement() instanceof RfFunction)) return true;

                checkTimeout();

                // A waived or pathless call contributes nothing, but the same function is still
                // collected if it is reached from another call that is not waived.
                if (isSkippedPath(parserPath)) return true;

                RfFunction function = (RfFunction) hid.getElement();
                functions.add(function);
                return true;
            }

            @Override
            public boolean visit(IHidObject obj) {
                return recordConstantFunctionCall((RfHid) obj);
            }
        });

        for (Iterator iter = functions.iterator(); iter.hasNext();) {
            RfFunction f = (RfFunction) iter.next();
            // Each function gets its own visitor so that its name can be put into the messages for
            // fields found inside it.
            f.accept(null, new LocalFunctionVisitor(f));
        }
    }

    private final class LocalFunctionVisitor implements IRfNamedElementVisitor {

        RfFunction function;

        public LocalFunctionVisitor(RfFunction function) {
            this.function = function;
        }

        @Override
        public boolean visit(RfNamedElement elem) {
            //-- Check class variables and dynamic array
            if (!(elem instanceof RfField)) return true;

            IRfNamedElement dataType = ((RfField) elem).getAssociatedType();

            // Type aliases are followed until a non-alias is reached, so a field typed through a
            // chain of typedefs is judged by the final type, for example a class.
            while (dataType instanceof RfTypeAlias) {
                dataType = ((RfTypeAlias) dataType).getAssociatedType();
            }

            if (dataType instanceof RfClass || RfListType.isDynamicArray(dataType)) {
                // A class type is labelled "class variable"; any other type that passed the test
                // above is labelled "dynamic array".
                String msg_part = dataType instanceof RfClass ? "class variable" : "dynamic array";
                addHit(elem, MessageFormat.format(MSG_UNSUPPORTED_CONSTANT_FUNCTION_USAGE, msg_part, elem.getName(), ((RfNamedElement) function).getName()));
            }

            return true;
        }
    }

    // A call site with no parser path is treated as skipped, the same as a waived one.
    public boolean isSkippedPath(ParserPath path) {
        if (path == null) return true;
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
