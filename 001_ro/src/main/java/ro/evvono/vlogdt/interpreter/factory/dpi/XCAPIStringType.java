/*
 * Maps the SystemVerilog string type to its C form for DPI code generation. toDeclaration picks
 * between the value name "const char *" and the pointer name "const char **" based on list types,
 * direction and the target side, and toDeclarationWithFlags and getInitializer build on its
 * result. The three template methods render a template through XSystemCGenUtils with the variable
 * bound under the key "field".
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.util.Collections;

import ro.evvono.dvt.interpreter.dpi.IXDPIAssociatedType;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCGenUtils;
import ro.evvono.vlogdt.model.reflection.RfListType;

public class XCAPIStringType extends XAbstractCAPIType {

    /**
     * The only key placed in the template data maps built by this class.
     */
    private static final String FIELD_KEY = "field";
    private static final String CONST_KEY = "const";
    private static final String READ_STR_KEY = "read_str";
    private static final String WRITE_STR_KEY = "write_str";

    private static final String WRITE_TEMPLATE = "dpic_string_type_write.ftl";
    private static final String READ_TEMPLATE = "dpic_string_type_read.ftl";
    private static final String FREE_TEMPLATE = "dpic_string_type_free.ftl";

    /**
     * Shared instance for callers that need no separate object.
     */
    public static final XAbstractCAPIType INSTANCE = new XCAPIStringType();

    public XCAPIStringType() {
        super("string", "const char *", "const char **", READ_STR_KEY, WRITE_STR_KEY, 6,
                "vpiStringVar");
        resolved = true;
    }

    @Override
    public String toDeclaration(IRfAssociatedTypeElement var, boolean toTestedComponent) {

        // unsigned is true only when the signedness lookup returns 2 and isResolved() is false.
        boolean unsigned = XVlogDPICTypeMapperManager.getSignedness(var) == 2 && !isResolved();

        // A list type, given directly or through a resolved type alias, is checked before
        // direction. lookupName wins if set; otherwise output and inout lists get one more pointer
        // level, so "const char **" becomes "const char ***".
        if (var instanceof RfListType || IXDPICUtils.resolveTypeAlias(var.getResolvedType(true)) instanceof RfListType) {
            if (lookupName != null)
                return lookupName;
            if (XVlogDPICTypeMapperManager.isOutputOrInout(var))
                return pointerTypeName + "*";
            return pointerTypeName;
        }

        // For scalar strings, the pointer name is used only for output or inout arguments when
        // toTestedComponent is false. Any other case yields cTypeName, e.g. "const char *".
        if (XVlogDPICTypeMapperManager.isOutputOrInout(var) && !toTestedComponent)
            return unsigned ? "unsigned " + pointerTypeName : pointerTypeName; // add unsigned
        return unsigned ? "unsigned " + cTypeName : cTypeName; // add unsigned
    }

    @Override
    public String toDeclarationWithFlags(IRfAssociatedTypeElement var, boolean toTestedComponent,
            boolean removeConstQualifier) {
        String typeName = toDeclaration(var, toTestedComponent);
        if (!removeConstQualifier)
            return typeName;
        // Only a leading "const " is removed, so "const char **" becomes "char **". Names without
        // that prefix are returned unchanged.
        return typeName.startsWith("const ") ? typeName.substring("const ".length()) : typeName;
    }

    @Override
    public String toCDeclaration(IXDPIAssociatedType var) {
        // Each render call passes an immutable one-entry map, so the template reaches the variable
        // only as field.
        return XSystemCGenUtils.render(READ_TEMPLATE,
                Collections.singletonMap(FIELD_KEY, var));
    }

    @Override
    public String toSvDeclaration(IXDPIAssociatedType var) {
        return XSystemCGenUtils.render(WRITE_TEMPLATE,
                Collections.singletonMap(FIELD_KEY, var));
    }


    @Override
    public String toArgumentDeclaration(IXDPIAssociatedType var) {
        return XSystemCGenUtils.render(FREE_TEMPLATE,
                Collections.singletonMap(FIELD_KEY, var));
    }

    @Override
    public String decorateSuffix(String value, boolean suffixAdded, boolean isOutput, boolean inOut) {
        // An asterisk is added only for an inout output whose suffix is not yet added, turning "s"
        // into "*s". Pure outputs and inputs come back unchanged.
        if (suffixAdded)
            return value;
        if (isOutput)
            return (inOut ? "*" : "") + value;
        return value;
    }

    @Override
    public String getInitializer(IRfAssociatedTypeElement var, boolean substrateToTestedComponent) {
        // The flag is inverted before it is passed on, and the result is the declared type in
        // parentheses, such as "(const char *)".
        String toResolve = toDeclaration(var, !substrateToTestedComponent);
        return "(" + toResolve + ")";
    }

    @Override
    public void accept(IXCTypeVisitor visitor) {
        // begin is called on the visitor before the string-specific visit.
        visitor.begin();
        visitor.visitStringType(this);
    }
}
