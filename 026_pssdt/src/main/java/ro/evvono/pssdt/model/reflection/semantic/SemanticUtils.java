package ro.evvono.pssdt.model.reflection.semantic;

import antlr.collections.AST;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.ASTUtils;
import ro.evvono.pssdt.model.reflection.AmbiguousAccessError;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.IRfAssociatedType;
import ro.evvono.pssdt.model.reflection.IRfClassType;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.MethodKind;
import ro.evvono.pssdt.model.reflection.RfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfClassType;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfExecBlock;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfPredefinedEnumItem;
import ro.evvono.pssdt.model.reflection.RfPredefinedEnumType;
import ro.evvono.pssdt.model.reflection.RfPredefinedField;
import ro.evvono.pssdt.model.reflection.RfPredefinedMethod;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfPropTypeOverride;
import ro.evvono.pssdt.model.reflection.RfScopeDefElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.RfTemplateStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.TransitiveAccessError;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ComponentInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ISchedulingInstance;
import ro.evvono.pssdt.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.pssdt.parser.EAST;
import ro.evvono.pssdt.parser.ElementScope;
import ro.evvono.pssdt.parser.RfDummyField;
import ro.evvono.pssdt.parser.SemanticWalker;
import ro.evvono.pssdt.parser.utils.BitVectorFloat;
import ro.evvono.pssdt.parser.utils.BitVectorInt;
import ro.evvono.pssdt.parser.utils.BitVectorRef;

/**
 * Checks report through project.addSemanticError. They pass a level of 1 or 2 first (the file's
 * own comments call level 2 a warning), then the start and end offsets, the line and the parser
 * path, and then the values for the template's placeholders in order. Several resolve methods
 * report only when parserPath is not null. A caller can pass null to suppress the errors those
 * guards cover.
 */
public class SemanticUtils {

    /**
     * The message templates are written in MessageFormat pattern syntax. A doubled single quote
     * stands for one literal quote, and {n} names the nth value passed after the parser path.
     */
    private static final String EXTEND_ENUM_TYPE = "EXTEND_ENUM_TYPE: Wrong kind ''{0}'' specified to extend ''{1}'' enum type";

    private static final String EXTEND_UNDEFINED_TYPE = "EXTEND_UNDEFINED_TYPE: Cannot extend ''{0}'' {1} type, because it was not previously defined";

    private static final String NON_RAND_CONSTRAINT = "NON_RAND_CONSTRAINT: Constraint of non-random attribute(s) may lead to contradiction";

    private static final String VACUOUS_CONSTRAINT = "VACUOUS_CONSTRAINT: Constraint of an action handle non-random attribute(s) is vacuous";

    private static final String ILLEGAL_CONSTRAINT = "ILLEGAL_CONSTRAINT: Constraint not referring an action handle attribute not allowed under activity block";

    private static final String INCONSISTENT_INHERITANCE = "INCONSISTENT_INHERITANCE: ''{0}'' {1} cannot inherit from ''{2}'' {3}";

    private static final String INCONSISTENT_INHERITANCE2 = "INCONSISTENT_INHERITANCE: ''{0}'' {1} cannot inherit from ''{2}'' {3} defined in a different component";

    private static final String INCONSISTENT_INHERITANCE3 = "INCONSISTENT_INHERITANCE: ''{0}'' {1} does not inherit from ''{2}'' {3}";

    private static final String ILLEGAL_PACKAGE_ACCESS = "ILLEGAL_PACKAGE_ACCESS: Access of ''{0}'' declared in package ''{1}'' from package ''{2}'' is illegal (use ''import {1}::{0}'')";

    /**
     * The choice part picks the plural ending from {1}, which holds the expected minimum. 0 prints
     * arguments, 1 prints argument, and 2 or more prints arguments. So expecting 1 and finding 3
     * reads: Expecting '1' argument when calling 'f', found '3'.
     */
    private static final String SYMBOL_CALL_ARGUMENTS = "SYMBOL_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";

    private static final String FUNCTION_CALL_ARGUMENTS = "FUNCTION_CALL_ARGUMENTS: Expecting ''{1}'' argument{1,choice,0#s|1#|1<s} when calling ''{0}'', found ''{2}''";

    private static final String COVERGROUP_INSTANTIATE_PORTS = "COVERGROUP_INSTANCE_PORTS: Expecting ''{1}'' port{1,choice,0#s|1#|1<s} when instantiating ''{0}'', found ''{2}''";

    private static final String USAGE_BEFORE_DECLARATION = "USAGE_BEFORE_DECLARATION: Element ''{0}'' is used before being declared\n    at line {1,number,#######} in {2}";

    private static final String USAGE_BEFORE_IMPORT = "USAGE_BEFORE_DECLARATION: Element ''{0}'' is used before being imported\n    at line {1,number,#######} in {2}";

    private static final String NON_STANDARD_FIELD = "NON_STANDARD_FIELD: Non-standard field ''{0}''";

    private static final String FUNCTION_CALL = "FUNCTION_CALL: Call of target function ''{0}'' in solve phase is not allowed";

    private static final String FUNCTION_CALL2 = "FUNCTION_CALL: Call of solve function ''{0}'' in target phase is not allowed";

    private static final String DEPRECATED_ACCESS = "DEPRECATED_ACCESS: Field ''{0}'' is deprecated, use the corresponding function instead";

    private static final String ILLEGAL_ACCESS = "ILLEGAL_ACCESS: Cannot make a reference to ''prev'' variable of ''{0}'' input port";

    private static final String ILLEGAL_PREV_LEVEL = "ILLEGAL_ACCESS: Multiple level of ''prev'' variable reference is not allowed";

    private static final String ILLEGAL_ACCESS_2 = "ILLEGAL_ACCESS: Cannot make a static reference to the non-static member ''{0}'' (use ''comp.'' to access members of parent component)";

    private static final String ILLEGAL_COMP = "ILLEGAL_ACCESS: Cannot make a parent component ''comp.'' reference in pre-solve exec block (''comp'' might be uninitilized at this time)";

    private static final String ILLEGAL_ACCESS_3 = "ILLEGAL_ACCESS: Cannot make a static reference to the non-static member ''{0}''";

    private static final String ILLEGAL_ACCESS_4 = "STATIC_ACCESS: The static member ''{0}'' should be accessed in a static way (e.g. ''{1}::{0}'')";

    private static final String ILLEGAL_EXTEND_STATEMENT = "ILLEGAL_EXTEND_STATEMENT: Extend of ''{0}'' {1} defined in ''{2}'' component not allowed in ''{3}'' component";

    private static final String EXTEND_CLASS_TYPE = "EXTEND_CLASS_TYPE: Wrong kind ''{0}'' specified to extend ''{1}'' {2} type";

    private static final String COMPILE_ASSERT = "COMPILE_ASSERT: {0}";

    private static final String NOT_A_COVERGROUP = "NOT_A_COVERGROUP: ''{0}'' is not a cover group instance";

    private static final String NOT_A_COVERPOINT = "NOT_A_COVERPOINT: ''{0}'' is not a cover point instance";

    private static final String ILLEGAL_MODIFICATION = "ILLEGAL_MODIFICATION: Illegal modification of an immutable attribute ''{0}''";

    private static final String NOT_A_FUNCTION = "NOT_A_FUNCTION: ''{0}'' is not a function";

    private static final String NOT_A_SYMBOL = "NOT_A_SYMBOL: ''{0}'' is not a symbol";

    private static final String ILLEGAL_FUNCTION_CALL = "ILLEGAL_FUNCTION_CALL: Call of ''{0}'' function outside the scope of exec {1} phase is not allowed";

    private static final String NOT_A_POOL = "NOT_A_POOL: ''{0}'' is not a pool";

    private static final String AMBIGUOUS_TYPE = "AMBIGUOUS_TYPE: Type name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)";

    private static final String UNDECLARED_TYPE = "UNDECLARED_TYPE: Type ''{0}'' is not declared";

    private static final String UNDECLARED_TYPE2 = "UNDECLARED_TYPE: Type ''{0}'' is not declared in ''{1}'' template instance scope";

    private static final String NOT_AN_ARRAY = "NOT_AN_ARRAY: Expression must be of array type";

    private static final String UNDECLARED_IDENTIFIER = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared";

    private static final String NOT_A_CONSTRAINT = "NOT_A_CONSTRAINT: Expression must be a constraint or a reference to a constraint block";

    private static final String NOT_A_CONSTANT = "NOT_A_CONSTANT: ''{0}'' is not a constant expression";

    private static final String NOT_A_TEMPLATE = "NOT_A_TEMPLATE: ''{0}'' is not a template type";

    private static final String ILLEGAL_TEMPLATE_TYPE_USAGE = "ILLEGAL_TEMPLATE_TYPE_USAGE: Cannot use ''{0}'' generic template-type (expecting template-type instance)";

    private static final String ILLEGAL_TEMPLATE_TYPE_USAGE2 = "UNEXPECTED_TYPE: Generic template struct type ''{0}'' not allowed (use <> for default parameters instantiation)";

    private static final String UNEXPECTED_TYPE = "UNEXPECTED_TYPE: ''{0}'' is not a {1} type";

    /**
     * Starts at {1}, so a call can pass the same three values as UNEXPECTED_TYPE5 and simply leave
     * the element name out of the text. checkIllegalAssignment switches between the two without
     * changing the arguments. UNEXPECTED_TYPE3 likewise skips {0}.
     */
    private static final String UNEXPECTED_TYPE2 = "UNEXPECTED_TYPE: Expression is of type ''{1}'', while expecting type ''{2}''";

    private static final String UNEXPECTED_TYPE3 = "UNEXPECTED_TYPE: Expression is of type ''{1}'', while expecting numeric type";

    private static final String UNEXPECTED_TYPE4 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting numeric type";

    private static final String UNEXPECTED_TYPE5 = "UNEXPECTED_TYPE: ''{0}'' is of type ''{1}'', while expecting ''{2}'' type";

    private static final String UNEXPECTED_EXPRESSION = "UNEXPECTED_EXPRESSION: Unexpected expression as left hand side operand";

    private static final String UNDECLARED_FUNCTION = "UNDECLARED_FUNCTION: Function ''{0}'' is not declared";

    private static final String UNDECLARED_FUNCTION2 = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";

    private static final String SIZE_MISMATCH = "SIZE_MISMATCH: ''{0}'' initial value size mismatch (expecting ''{1}'' elements instead of ''{2}'')";

    private static final String ILLEGAL_EXPRESSION = "ILLEGAL_EXPRESSION: Compare expression referring to {0}-type objects not allowed";

    private static final String UNDEFINED_MEMBER = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";

    private static final String AMBIGUOUS_FIELD = "AMBIGUOUS_FIELD: Field name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)";

    private static final String CIRCULAR_INHERITANCE = "CIRCULAR_INHERITANCE: {0} ''{1}'' extends itself";

    private static final String AMBIGUOUS_FUNCTION = "AMBIGUOUS_FUNCTION: Function name ''{0}'' exists in multiple imported scopes (''{1}'', ''{2}'', and possibly others)";

    private static final String NOT_ALLOWED_TRAVERSAL = "NOT_ALLOWED_TRAVERSAL: Traversal of ''{0}'' is not allowed";

    private static final String NOT_ALLOWED_TRAVERSAL2 = "NOT_ALLOWED_TRAVERSAL: Traversal of non-dynamic constraint ''{0}'' is not allowed";

    private static final String NOT_ALLOWED_TRAVERSAL3 = "NOT_ALLOWED_TRAVERSAL: Traversal of abstract action ''{0}'' is not allowed";

    private static final String RESOURCE_REF_FIELD = "RESOURCE_REF_FIELD: Type ''{0}'' is not a resource type object";

    private static final String FLOW_REF_FIELD = "FLOW_REF_FIELD: Type ''{0}'' is not a flow type object";

    private static final String CONSTANT_OVERRIDE = "CONSTANT_OVERRIDE: Wrong constant override specification in configuration file";

    private static final String NOT_ALLOWED_ENUM_VALUE = "NOT_ALLOWED_ENUM_VALUE: Enum item value ''{0}'' already assigned to enum item ''{1}''\n    at line {2,number,#######} in {3}";

    private static final String EVALUATION_FAIL = "EVALUATION_FAIL: Expression ''{0}'' cannot be evaluated";

    private static final String ILLEGAL_RESOURCE_INSTANCES = "ILLEGAL_RESOURCE_INSTANCES: Illegal resource instances specified for {0} type pool ''{1}''";

    private static final String UNEXPECTED_POOL_TYPE = "UNEXPECTED_POOL_TYPE: ''{0}'' is not of a buffer, resource, state or stream type";

    private static final String NOT_ALLOWED_SELECT = "NOT_ALLOWED_SELECT: Select element from a set is not allowed";

    private static final String NOT_AN_ARRAY_DIMENTION = "ILLEGAL_ARRAY_DIMENTION: ''{0}'' is not a legal array dimention value";

    private static final String ILLEGAL_PACKAGE_IMPORT = "ILLEGAL_PACKAGE_IMPORT: Import of ''{0}'' is not allowed (not a package or package member)";

    private static final String UNEXPECTED_LOCK = "ILLEGAL_BIND_STATEMENT: {0} ''{1}'' should be first within the bind statement";

    private static final String ILLEGAL_BIND_STATEMENT = "ILLEGAL_BIND_STATEMENT: Illegal bind statement between ''{0}'' of type ''{1}'' to ''{2}'' of type ''{3}''";

    private static final String INPUT_OUTPUT = "ILLEGAL_BIND_STATEMENT: Illegal bind statement between {0} ''{1}'' to {2} ''{3}''";

    private static final String NON_STANDARD_PARAMETER = "NON_STANDARD_PARAMETER: Non-standard collection type value parameter ''{0}'' (allowed int, bit, bool, string, and enum value parameter type)";

    private static final String ILLEGAL_PARAMETER = "ILLEGAL_PARAMETER: Illegal struct type value parameter ''{0}'' (allowed int, bit, bool, string, and enum value parameter type)";

    private static final String DEFAULT_CONSTRAINT_MSG1 = "ILLEGAL_CONSTRAINT: Default-value and default-disable constraints cannot be conditioned on non-constant expressions (use compile if)";

    private static final String DEFAULT_CONSTRAINT_MSG2 = "ILLEGAL_CONSTRAINT: Default-value and default-disable constraints cannot be used dynamic constraints";

    private static final String CIRCULAR_TYPEDEF = "CIRCULAR_TYPEDEF: Type ''{0}'' alias itself";

    private static final String ILLEGAL_CAST_EXPRESSION = "ILLEGAL_CAST_EXPRESSION: Cannot cast expression of type ''{0}'' to type ''{1}''";

    /**
     * Member-kind sets passed to getMember and getLocalMember to say which element classes a
     * lookup may return. They hold exact Class objects, so a contains() test on them, as in
     * checkIsConstant, matches only the listed classes and not their subclasses.
     */
    public static final Set<Class<? extends IRfNamedElement>> MEMBER_STRUCTS = new HashSet<>(
            Arrays.asList(RfStruct.class, RfPredefinedStruct.class, RfTemplateStruct.class, RfTemplateInstance.class));

    /**
     * The same set as MEMBER_STRUCTS without RfTemplateStruct.
     */
    public static final Set<Class<? extends IRfNamedElement>> MEMBER_ACTIONS = new HashSet<>(
            Arrays.asList(RfStruct.class, RfPredefinedStruct.class, RfTemplateInstance.class));

    public static final Set<Class<? extends IRfNamedElement>> MEMBER_TYPES = new HashSet<>(Arrays
            .asList(RfPackage.class, RfStruct.class, RfPredefinedStruct.class, RfTemplateStruct.class, RfTemplateInstance.class, RfTypeAlias.class,
                    RfEnumType.class, RfPredefinedEnumType.class, RfCovergroup.class, RfTemplateParam.RfTemplateTypeParam.class));

    /**
     * Used by resolveHierarchicalId for ordinary names. It holds every listed field kind plus
     * blocks and methods, so a path segment may name a block or a method as well as a variable.
     */
    public static final Set<Class<? extends IRfNamedElement>> MEMBER_VARIABLES = new HashSet<>(Arrays.asList(RfField.class,
            RfField.RfIteratorField.class, RfField.RfIndexField.class, RfPredefinedField.class, RfBlock.class, RfEnumItem.class,
            RfPredefinedEnumItem.class, RfTemplateParam.RfTemplateValueParam.class, RfTemplateParam.RfTemplateTypeParam.class, RfMethod.class,
            RfPredefinedMethod.class));

    /**
     * Field-like members only, with no blocks and no methods. checkIdentifierExists and the field
     * lookups in resolveType use it.
     */
    public static final Set<Class<? extends IRfNamedElement>> MEMBER_FIELDS = new HashSet<>(Arrays.asList(RfField.class,
            RfField.RfIteratorField.class, RfField.RfIndexField.class, RfPredefinedField.class, RfEnumItem.class, RfPredefinedEnumItem.class,
            RfTemplateParam.RfTemplateValueParam.class, RfTemplateParam.RfTemplateTypeParam.class));

    public static final Set<Class<? extends IRfNamedElement>> MEMBER_FIELDS_2 = new HashSet<>(Arrays.asList(RfField.class,
            RfField.RfIteratorField.class, RfField.RfIndexField.class, RfPredefinedField.class, RfBlock.class));

    public static final Set<Class<? extends IRfNamedElement>> MEMBER_METHODS = new HashSet<>(Arrays.asList(RfMethod.class, RfPredefinedMethod.class));

    public static final Set<Class<? extends IRfNamedElement>> MEMBER_ENUM_TYPES = new HashSet<>(
            Arrays.asList(RfEnumType.class, RfPredefinedEnumType.class));

    public static final Set<Class<? extends IRfNamedElement>> MEMBER_ENUM_ITEMS = new HashSet<>(
            Arrays.asList(RfEnumItem.class, RfPredefinedEnumItem.class));

    /**
     * Types and fields together, for names in conditional compilation that may denote either.
     * RfTemplateTypeParam is listed twice, and the set stores it once.
     */
    public static final Set<Class<? extends IRfNamedElement>> MEMBER_TYPES_OR_FIELDS = new HashSet<>(Arrays
            .asList(RfPackage.class, RfStruct.class, RfPredefinedStruct.class, RfTemplateStruct.class, RfTemplateInstance.class, RfTypeAlias.class,
                    RfEnumType.class, RfPredefinedEnumType.class, RfCovergroup.class, RfTemplateParam.RfTemplateTypeParam.class, RfField.class,
                    RfPredefinedField.class, RfEnumItem.class, RfPredefinedEnumItem.class, RfTemplateParam.RfTemplateValueParam.class,
                    RfTemplateParam.RfTemplateTypeParam.class));

    /**
     * Names of the predefined types that both isAssignmentCompatible methods treat as mutually
     * assignable. The test compares type names, so bit and float64 pass together, while bool or
     * string never pass through this set.
     */
    public static final Set<String> ASSIGNMENT_COMPATIBLE_1 = new HashSet<>(
            Arrays.asList("bit", "int", "chandle", "float32", "float64"));

    public static final RfNamedElement IF_BRANCH_ACTIVE = new RfDummyElement("IF_BRANCH_ACTIVE");

    public static final RfNamedElement ELSE_BRANCH_ACTIVE = new RfDummyElement("ELSE_BRANCH_ACTIVE");

    /**
     * A shared instance returned for unknown positions. LineInfo fields are assignable, as
     * getTreeLineInfo shows when it writes its accumulators, so callers must not modify this
     * object.
     */
    public static final LineInfo UNKNOWN_LINE_INFO = new LineInfo(-1, -1, -1);

    /*
     * Helper methods to manage semantic information carried by EAST nodes
     */

    public static void setTransientResult(AST t, RfNamedElement result) {
        // A null node is ignored, so callers can pass optional children directly.
        if (t == null) {
            return;
        }
        // For the listed node types the call does nothing. Any other node is written through the
        // EAST field, so it must be an EAST or the cast throws.
        switch (t.getType()) {
        // These node kinds never hold a resolved element
        case 280:
        case 281:
        case 207:
        case 208:
        case 96:
        case 36:
            break;
        default:
            ((EAST) t).transientResult = result;
        }
    }

    /**
     * Only the presence of the last meta entry counts, not its value. A null node gives false.
     */
    public static boolean isLast(AST dAST) {
        if (dAST != null && ((EAST) dAST).getMeta("last") != null) {
            return true;
        }
        return false;
    }

    /**
     * Unwrap template instance type parameters and type aliases
     */
    public static RfNamedElement unwrap(RfNamedElement candidate, boolean unwrapTypeInstanceParam, boolean unwrapTypeAlias) {
        // Each loop stops after 20 steps, so a cyclic chain cannot hang. On reaching that cap the
        // method returns whatever element the chain had reached.
        int i;

        // Unwrap the type instance value of a template-type parameter
        i = 0;
        while (unwrapTypeInstanceParam && candidate instanceof RfTemplateParam.RfInstanceTypeParam && i < 20) {
            candidate = ((RfTemplateParam.RfInstanceTypeParam) candidate).getAssociatedType();
            i++;
        }

        // Unwrap the type alias
        i = 0;
        // Instance type parameters are excluded here. With unwrapTypeInstanceParam false they stay
        // wrapped even while aliases are unwrapped. Example: unwrap(p, false, true) on an instance
        // type parameter p returns p itself. unwrap(p, true, true) first takes p's associated type
        // and then strips any aliases behind it.
        while (unwrapTypeAlias && (candidate instanceof RfTypeAlias) && !(candidate instanceof RfTemplateParam.RfInstanceTypeParam) && i < 20) {
            candidate = ((RfTypeAlias) candidate).getAssociatedType();
            i++;
        }

        return candidate;
    }

    /**
     * Get the resolved element of a node if it is of the given class
     */
    @SuppressWarnings("unchecked")
    public static <T extends IRfNamedElement> T getTransientResult(Class<T> clazz, AST dAST) {
        // Returns null both when nothing is stored and when the stored element is of another
        // class, so callers cannot tell the two apart. Any non-null node must be an EAST for the
        // cast.
        if (dAST != null && ((EAST) dAST).transientResult != null) {
            Object candidate = ((EAST) dAST).transientResult;
            if (!clazz.isInstance(candidate)) {
                return null;
            }
            return (T) candidate;
        }
        return null;
    }

    /**
     * Unlike setTransientResult, no node type is skipped here. Any non-null node must be an EAST.
     */
    public static void setTransientScope(AST t, IRfScope result) {
        if (t == null) {
            return;
        }
        ((EAST) t).transientScope = result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTransientScope(Class<T> clazz, AST dAST) {
        if (dAST != null && ((EAST) dAST).transientScope != null) {
            Object candidate = ((EAST) dAST).transientScope;
            if (!clazz.isInstance(candidate)) {
                return null;
            }
            return (T) candidate;
        }
        return null;
    }

    /*
     * Get line number info
     */
    public static LineInfo getLineInfo(AST t) {
        // Only the start of the node is known here, so the third value is -1. Use getTreeLineInfo
        // when the end offset is needed.
        if (t == null) {
            return UNKNOWN_LINE_INFO;
        }
        EAST n = (EAST) t;
        return new LineInfo(n.getLine(), n.getOffset(), -1);
    }

    public static final LineInfo metaToLineInfo(String info) {
        if (info != null) {
            try {
                // Text without a colon makes indexOf return -1, and substring then throws. That
                // case and any non-numeric part are logged and end in the fallback below.
                int index = info.indexOf(':');
                int line = Integer.parseInt(info.substring(0, index));
                int offset = Integer.parseInt(info.substring(index + 1));
                return new LineInfo(line, offset, -1);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        // Null text gives the same unknown position as a parse failure. For node type 131,
        // getTreeLineInfo then computes an end of -1 + 1 = 0.
        return new LineInfo(-1, -1, -1);
    }

    /**
     * Computes the source span of a whole subtree as first line, start offset and end offset.
     * Callers pass the result's realOffset and virtOffset to addSemanticError as the start and end
     * of the highlighted range.
     */
    public static LineInfo getTreeLineInfo(AST rootAST) {
        if (rootAST == null) {
            return UNKNOWN_LINE_INFO;
        }

        // Nodes of type 131 carry their end in the endLineInfo meta entry, so no scan is needed.
        // The stored offset plus one becomes the end: meta 7:120 gives an end of 121.
        if (rootAST.getType() == 131) {
            // The end position is kept as meta information
            LineInfo lineInfo = metaToLineInfo(((EAST) rootAST).getMeta("endLineInfo"));
            return new LineInfo(rootAST.getLine(), rootAST.getOffset(), lineInfo.realOffset + 1);
        }

        // These are the start and end accumulators. first begins at Integer.MAX_VALUE so any real
        // position is smaller, and last begins at 0 so any real end is larger. The anonymous
        // runnable changes their fields because it cannot reassign a local variable.
        final LineInfo first = new LineInfo(Integer.MAX_VALUE, Integer.MAX_VALUE, -1);
        final LineInfo last = new LineInfo(0, 0, -1);
        ASTUtils.scanBelowAST(new ASTUtils.ASTRunnable() {
            @Override
            public void run(AST node) throws Exception {
                int t = node.getType();
                // enable1 accepts any node with a known position. enable2 marks node types whose
                // text length extends the end offset. For other nodes only the start offset counts
                // toward the end.
                boolean enable1 = node.getLine() > 0 && node.getOffset() > 0;
                // Node kinds whose text length counts for the end offset
                boolean enable2 = t == 276 || t == 286 || t == 279 || t == 289 || t == 277 || t == 96 || t == 36
                        || t == 56 || t == 16 || t == 14 || t == 12 || t == 91 || t == 281 || t == 131;
                // A node becomes the new start when it is on the current first line or earlier and
                // starts at a smaller offset.
                if ((enable1 || enable2) && node.getLine() <= first.line && node.getOffset() > 0 && node.getOffset() < first.realOffset) {
                    first.line = node.getLine();
                    first.realOffset = node.getOffset();
                }

                // For counted node types the end is the offset plus the text length. A node at
                // offset 100 with text abcd ends at 104, and a later node ending at 110 on the
                // same or a later line replaces it.
                int endOffset = node.getOffset() + (enable2 ? node.getText().length() : 0);
                if ((enable1 || enable2) && node.getLine() >= last.line && node.getOffset() > 0 && endOffset > last.realOffset) {
                    last.line = node.getLine();
                    last.realOffset = endOffset;
                }
            }
        }, rootAST);

        // No node with a positive offset was found, so the span is unknown.
        if (first.line == Integer.MAX_VALUE || first.realOffset == Integer.MAX_VALUE || last.realOffset <= 0) {
            return UNKNOWN_LINE_INFO;
        }

        return new LineInfo(first.line, first.realOffset, last.realOffset);
    }

    /*
     * Resolve functions
     */

    /**
     * Resolve an id in a hierarchical id, checking local variables usage before declaration
     */
    public static RfNamedElement resolveHierarchicalId(RfProject project, ElementScope scopeContainer, AST id, boolean isFirst, boolean isLast,
            boolean isMethod, boolean isConstraintUsed, boolean isRuntime, boolean isLocalVarUsageBefore, int index, ParserPath parserPath,
            RfFileDef rfFileDef) {
        // Resolution runs without the strict offset check. A local declared later in the block is
        // therefore still found, and below it can be reported as used before declaration rather
        // than as undeclared.
        RfNamedElement result = resolveHierarchicalId(project, scopeContainer, id, isFirst, isLast, isMethod, isConstraintUsed, isRuntime,
                MEMBER_VARIABLES, false, index, parserPath, rfFileDef);

        // The extra check applies only to user-declared fields, and only when a parser path is
        // available.
        if (isLocalVarUsageBefore && parserPath != null && valid(result) && (result instanceof RfField) && !result.isPredefined()) {
            RfNamedElement enclosingProceduralBlock = result.getEnclosingScope(RfMethod.class);
            // Fields whose enclosing method is a symbol are not checked. Otherwise the field must
            // sit inside a method or an exec block to be treated as local.
            if (enclosingProceduralBlock instanceof RfMethod && ((RfMethod) enclosingProceduralBlock).isSymbol()) {
                return result;
            } else if (enclosingProceduralBlock == null) {
                enclosingProceduralBlock = result.getEnclosingScope(RfExecBlock.class);
            }

            /* This field is not local to a procedural block */
            if (enclosingProceduralBlock == null) {
                return result;
            }

            // The filter is applied to the resolved field itself, using the usage offset. A use at
            // offset 200 of a field declared in the same file at offset 260 fails and is reported
            // with the declaration's line and file.
            UsageBeforeDefFilter usageBeforeFilter = new UsageBeforeDefFilter(index, id.getOffset());
            if (!usageBeforeFilter.validElement(result)) {
                RfDefElement declaration = result.getDeclaration();
                if (declaration != null) {
                    project.addSemanticError(1, USAGE_BEFORE_DECLARATION, null, id.getOffset(), id.getOffset() + id.getText().length(),
                            null, id.getLine(), parserPath, new Object[] { id.getText(), declaration.getStartLine(), declaration.getParserPath() });
                }
            }
        }

        return result;
    }

    /**
     * Resolve an id in a hierarchical id used in conditional compilation (types or fields)
     */
    public static RfNamedElement resolveCondCompHierarchicalId(RfProject project, ElementScope scopeContainer, AST id, boolean isFirst,
            boolean isLast, boolean isMethod, boolean isConstraintUsed, boolean isRuntime, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        // Passes strict usage-before checking, so the lookup filter receives the identifier's
        // offset. A name declared later in the same file is then not found at all and is reported
        // as undeclared.
        return resolveHierarchicalId(project, scopeContainer, id, isFirst, isLast, isMethod, isConstraintUsed, isRuntime, MEMBER_TYPES_OR_FIELDS, true,
                index, parserPath, rfFileDef);
    }

    /**
     * Resolve an id in a hierarchical id
     */
    private static RfNamedElement resolveHierarchicalId(RfProject project, ElementScope scopeContainer, AST id, boolean isFirst, boolean isLast,
            boolean isMethod, boolean isConstraintUsed, boolean isRuntime, Set<Class<? extends IRfNamedElement>> variableKinds,
            boolean isStrictUsageBefore, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        // Without a scope container there is nothing to look in. The node is marked unresolved so
        // later checks stay silent.
        if (scopeContainer == null) {
            setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
            return SemanticWalker.UNRESOLVED_ELEMENT;
        }

        // The container's determinant, lexicalScope and prevElement are passed on unchanged to
        // getMember and to the prev-field checks below.
        Determinant determinant = scopeContainer.determinant;
        RfNamedElement currentScope = scopeContainer.enclosingScope;
        // The assignment scope is alias-unwrapped, so an alias of an enum type still counts as an
        // enum target below.
        RfNamedElement assignmentScope = unwrap(scopeContainer.assignmentScope, false, true);
        if (!valid(currentScope)) {
            setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
            return SemanticWalker.UNRESOLVED_ELEMENT;
        }

        // Resolve the element by lookup in the scope
        if (id == null) {
            // A null id has no node to mark, so only the unresolved marker is returned.
            return SemanticWalker.UNRESOLVED_ELEMENT;
        }
        boolean isThis = "this".equals(id.getText());

        // In strict mode the filter gets the identifier's own offset and rejects same-file
        // declarations that come after it. Otherwise -1 turns the offset test off, and only the
        // file order matters.
        int offset = isStrictUsageBefore ? id.getOffset() : -1;

        RfNamedElement result = null;
        // When the target of an assignment is enum-typed, the first identifier is looked up in
        // that enum type first, so an enum item can be written without qualification. The name
        // this is exempt.
        if (isFirst && !isThis && (assignmentScope instanceof RfEnumType)) {
            result = assignmentScope.getMember(scopeContainer.lexicalScope, determinant, id.getText(), isFirst, isFirst, variableKinds,
                    new UsageBeforeDefFilter(index, offset));
        }

        // this becomes a fresh predefined field typed as the nearest enclosing struct. With no
        // enclosing struct the result stays null and the other branches of this chain are skipped,
        // so the name is reported as undeclared further down.
        if (result == null && isFirst && isThis) {
            RfNamedElement enclosing = currentScope;

            do {
                if (enclosing instanceof RfStruct) {
                    result = new RfPredefinedField("this", new DataType(enclosing.getName()),
                            "The predefined variable this is used refer the current enclosing class");
                    ((RfField) result).setAssociatedType(enclosing);
                    result.setEnclosingScope(enclosing);
                    break;
                }
            } while ((enclosing = enclosing.getEnclosingScope()) != null);
        } else if (result == null && isFirst && (currentScope instanceof RfPredefinedField) && "super".equals(currentScope.getName())) {
            // Resolve the super
            currentScope = ((RfAssociatedType) currentScope).getAssociatedType();
            // Reached when the current scope is the predefined super field built by
            // resolveSuperId. The member is looked up in the parent struct that the field is typed
            // as.
            result = currentScope.getMember(scopeContainer.lexicalScope, determinant, id.getText(), isFirst, isFirst, isMethod ? MEMBER_METHODS : variableKinds, new UsageBeforeDefFilter(index, offset));
        } else if (result == null) {
            // The default case is an ordinary member lookup. Methods use MEMBER_METHODS, and
            // everything else uses the given variable kinds.
            result = currentScope.getMember(scopeContainer.lexicalScope, determinant, id.getText(), isFirst, isFirst,
                    isMethod ? MEMBER_METHODS : variableKinds, new UsageBeforeDefFilter(index, offset));
        }
        // A prev field reached through another field is handled separately. Through an input
        // field, or through another prev, the error is reported and the element is returned at
        // once. That return skips the unwrapping, the dependency record and the constraint-use
        // mark that the normal path applies.
        if (isPrevStateField(result) && scopeContainer.prevElement instanceof RfField) {
            // 'prev' field reference
            if (((RfField) scopeContainer.prevElement).isInput()) {
                // Illegal keyword usage on input port
                if (parserPath != null) {
                    project.addSemanticError(1, ILLEGAL_ACCESS, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                            id.getLine(), parserPath, scopeContainer.prevElement.getName());
                }

                // Keep the aliased result
                setTransientResult(id, result);
                return result;
            } else if (isPrevStateField(scopeContainer.prevElement)) {
                // Multiple level prev.prev is not allowed
                if (parserPath != null) {
                    project.addSemanticError(1, ILLEGAL_PREV_LEVEL, null, id.getOffset(), id.getOffset() + id.getText().length(),
                            null, id.getLine(), parserPath);
                }

                // Keep the aliased result
                setTransientResult(id, result);
                return result;
            }
        }

        // A last segment that is not a method and was not found among the variables is tried as an
        // enum type name.
        if (result == null && isLast && !isMethod) {
            // Last member may be an enum type
            result = currentScope.getMember(scopeContainer.lexicalScope, determinant, id.getText(), isFirst, isFirst,
                    Collections.<Class<? extends IRfNamedElement>> singleton(RfEnumType.class), new UsageBeforeDefFilter(index, offset));
        }

        // Ambiguous and transitive-access lookups are reported here and replaced by their
        // candidate element.
        result = unwrapElement(project, currentScope, id, isMethod, result, parserPath);

        if (!valid(currentScope)) {
            setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
            return SemanticWalker.UNRESOLVED_ELEMENT;
        }
        // The first segment is reported as undeclared, and later segments as not a member of the
        // scope that was searched. UNRESOLVED_ELEMENT is stored even when no error is reported.
        if (result == null || !valid(result)) {
            if (parserPath != null && !hasEnclosingTemplateStruct(currentScope)) {
                // No error is reported inside template structs
                if (isFirst) {
                    project.addSemanticError(1, UNDECLARED_IDENTIFIER, null, id.getOffset(), id.getOffset() + id.getText().length(),
                            null, id.getLine(), parserPath, id.getText());
                } else {
                    project.addSemanticError(1, UNDEFINED_MEMBER, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                            id.getLine(), parserPath, id.getText(), currentScope.getName());
                }
            }
            result = SemanticWalker.UNRESOLVED_ELEMENT;
        }

        // Replace a value parameter by its referenced element
        if (result instanceof RfTemplateParam.RfInstanceValueParam
                && ((RfTemplateParam.RfInstanceValueParam) result).getValue() instanceof BitVectorRef) {
            // A value parameter whose value is a reference bit vector is replaced by the element
            // it refers to. The checks below and the dependency then see that element instead.
            result = ((BitVectorRef) ((RfTemplateParam.RfInstanceValueParam) result).getValue()).get();
        }

        // Only the first matching condition in this chain is reported, so a reference that breaks
        // two rules yields one message. The static-style, deprecated and non-standard cases use
        // level 2.
        if (parserPath != null && ((result instanceof RfField) || (result instanceof RfMethod))) {
            RfNamedElement enclosingScope = result.getEnclosingScope();
            RfStruct currentScopeStruct = null;
            RfExecBlock currentScopeExec = null;

            // currentScopeStruct and currentScopeExec are assigned inside the conditions. They
            // hold values only when the earlier parts of their condition were true.
            if (isFirst && !hasStaticAccess(result) && enclosingScope instanceof RfStruct && enclosingScope.isComponent()
                    && ((currentScopeStruct = currentScope.getEnclosingScope(RfStruct.class)) != null) && currentScopeStruct.isAction(true)) {
                // Component member referenced from an action without 'comp.'
                project.addSemanticError(1, ILLEGAL_ACCESS_2, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());

            } else if (isFirst && (result instanceof RfPredefinedField) && "comp".equals(result.getName())
                    && (currentScopeExec = currentScope.getEnclosingScope(RfExecBlock.class)) != null
                    && currentScopeExec.getExecBlockKind() == ExecBlockKind.PRE_SOLVE) {
                // Reference to the parent component in pre-solve

                project.addSemanticError(1, ILLEGAL_COMP, null, id.getOffset(), id.getOffset() + id.getText().length(), null, id.getLine(),
                        parserPath);

            } else if (!isFirst && scopeContainer.isStaticAccess && !hasStaticAccess(result)) {
                // Static access of a non-static member
                project.addSemanticError(1, ILLEGAL_ACCESS_3, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());

            } else if (!isFirst && !scopeContainer.isStaticAccess && hasStaticAccess(result) && enclosingScope != null) {
                // Non-static access of a static member
                project.addSemanticError(2, ILLEGAL_ACCESS_4, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), enclosingScope.getName());

            } else if ((result instanceof RfPredefinedField) && enclosingScope instanceof RfCollectionType
                    && ("sum".equals(result.getName()) || "size".equals(result.getName()))) {
                // Reference to a deprecated field (sum or size)
                project.addSemanticError(2, DEPRECATED_ACCESS, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());

            } else if ((result instanceof RfMethod) && !isRuntime && ((RfMethod) result).hasQualifier(2)) {
                // Target function called in solve phase
                project.addSemanticError(1, FUNCTION_CALL, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());

            } else if ((result instanceof RfMethod) && isRuntime && ((RfMethod) result).hasQualifier(4)) {
                // Solve function called in target phase
                project.addSemanticError(1, FUNCTION_CALL2, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());

            } else if (result.isNonStandard()) {
                // Using a non-standard field
                project.addSemanticError(2, NON_STANDARD_FIELD, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());
            }
        }

        // Create reference to variable element
        rfFileDef.createVariableDependency(project, result, id.getText());

        // Set the transient result as a resolved RfNamedElement
        setTransientResult(id, result);

        // Every field result that reaches this point gets setConstraintUsed, whatever the context
        // of the reference.
        if (result instanceof RfField) {
            ((RfField) result).setConstraintUsed();
        }
        return result;
    }

    /**
     * @return true if the element is the predefined prev field of the state struct
     */
    public static boolean isPrevStateField(IRfNamedElement result) {
        // All of these must hold: the element is a predefined field named prev, and its enclosing
        // scope is a struct of kind STATE.
        if (result instanceof RfPredefinedField && result.getEnclosingScope() instanceof RfStruct
                && ((RfStruct) result.getEnclosingScope()).getStructKind() == StructKind.STATE && "prev".equals(result.getName())) {
            return true;
        }
        return false;
    }

    /**
     * @return true if the element requires static access
     * (is declared in a package or is an enumeration const or a static variable)
     */
    public static boolean hasStaticAccess(RfNamedElement element) {
        // Unknown elements are never treated as static.
        if (!valid(element)) {
            // Unknown element
            return false;
        }

        // Enumeration item
        if (element instanceof RfEnumItem) {
            return true;
        }

        // Package member
        RfNamedElement enclosingScope = element.getEnclosingScope();
        // Any element whose direct enclosing scope is a package counts as static, whatever its own
        // kind.
        if (enclosingScope instanceof RfPackage) {
            return true;
        }

        // Statically qualified fields
        if ((element instanceof RfField) && ((RfField) element).getFieldModifier() == FieldModifier.STATIC_CONST) {
            return true;
        }

        return false;
    }

    /**
     * @return true if an enclosing scope is a template struct
     */
    private static boolean hasEnclosingTemplateStruct(RfNamedElement namedElement) {
        // The element itself is not tested, only its enclosing scopes. The walk returns false
        // after the outermost scope.
        do {
            if ((namedElement = namedElement.getEnclosingScope()) == null) {
                return false;
            }

            if ((namedElement instanceof RfStruct) && ((RfStruct) namedElement).isTemplateStuct()) {
                return true;
            }
        } while (true);
    }

    /**
     * Marks every node in the list as unresolved. resolveSuperId uses it for a single node.
     */
    private static void setUnresolved(List<AST> qid) {
        for (AST idAST : qid) {
            setTransientResult(idAST, SemanticWalker.UNRESOLVED_ELEMENT);
        }
    }

    /*
     * Check functions
     */

    /**
     * Check extend statement
     */
    public static void checkExtendStructKind(RfProject project, RfDefElement rfParentLayer, RfDefElement rfElementLayer, StructKind structKind,
            LineInfo lineInfo) {
        // Checks an extend statement. The type must have been declared before, it must be extended
        // with a compatible kind, and an action must be extended inside the same component.
        if (rfElementLayer == null) {
            // We don't have the element to check
            return;
        }

        RfNamedElement element = rfElementLayer.getNamedElement_2();

        if ((element == null) || (element instanceof RfTemplateInstance)) {
            // Not found or template struct instance, no further checks
            return;
        }
        // The error range covers the name's length from the statement offset. Offset 50 and the
        // name my_act give a range from 50 to 56.
        int startOffset = lineInfo.realOffset;
        String name = element.getName();
        int endOffset = startOffset + name.length();
        ParserPath parserPath = rfElementLayer.getParserPath();
        int startLine = lineInfo.line;
        List<RfDefElement> layers = element.getLayers();
        RfDefElement declaration = null;
        // An extension is reported as undefined when the type has at most one layer, or when its
        // first layer is present but is not a declaration (isIs false). A null first layer passes.
        if ((layers == null) || (layers.size() <= 1) || ((declaration = layers.iterator().next()) != null && !declaration.isIs())) {
            // The element was not first declared in another scope layer
            project.addSemanticError(1, EXTEND_UNDEFINED_TYPE, null, startOffset, endOffset, null, startLine, parserPath, name, structKind.toString());
            return;
        }

        if ((element instanceof RfEnumType) && (structKind != StructKind.ENUM_TYPE)) {
            // We extend a type defined to be enum (error)
            project.addSemanticError(1, EXTEND_ENUM_TYPE, null, startOffset, endOffset, null, startLine, parserPath, structKind.toString(), name);
            return;
        }

        if (element instanceof IRfClassType) {
            StructKind expectedStructKind = ((IRfClassType) element).getStructKind();
            // Kinds must match exactly. The one exception is that action and abstract action may
            // extend each other in either direction.
            boolean allowedExtends = expectedStructKind == structKind
                    || ((expectedStructKind == StructKind.ACTION_ABSTRACT || expectedStructKind == StructKind.ACTION)
                            && (structKind == StructKind.ACTION_ABSTRACT || structKind == StructKind.ACTION));
            if (!allowedExtends) {
                // We extend a type defined to be another structural type (error)
                project.addSemanticError(1, EXTEND_CLASS_TYPE, null, startOffset, endOffset, null, startLine, parserPath, structKind.toString(),
                        name, expectedStructKind.toString());
                return;
            }
        }

        if (structKind == StructKind.ACTION) {
            // Only an action extension placed inside a component is compared with the component
            // that encloses the extended action. Extensions at file level pass.
            RfStruct enclosingComponentScope = getEnclosingComponent(rfParentLayer);
            if (enclosingComponentScope != null) {
                RfStruct parentComponentScope = getEnclosingComponent(rfElementLayer);
                if (parentComponentScope != null && (parentComponentScope != enclosingComponentScope)) {
                    // We extend an action from a parent component in a different component scope (error)
                    project.addSemanticError(1, ILLEGAL_EXTEND_STATEMENT, null, startOffset, endOffset, null, startLine, parserPath, name,
                            structKind.toString(), parentComponentScope.getName(), enclosingComponentScope.getName());
                    return;
                }
            }
        }
    }

    private static RfStruct getEnclosingComponent(RfDefElement rfElementLayer) {
        // File-level layers have no enclosing component.
        if (rfElementLayer instanceof RfFileDef) {
            return null;
        }

        RfNamedElement enclosingScope = rfElementLayer.getNamedElement_2();
        return getEnclosingComponent(enclosingScope);
    }

    private static RfStruct getEnclosingComponent(RfNamedElement enclosingScope) {
        // The element itself counts as an enclosing scope. A null start throws on
        // getEnclosingScope, and the catch logs it. The method then returns null, as it does for
        // elements with no component around them.
        try {
            do {
                // Check if the enclosing scope is a component
                if (enclosingScope instanceof RfStruct && ((RfStruct) enclosingScope).isComponent()) {
                    return (RfStruct) enclosingScope;
                }
            } while ((enclosingScope = enclosingScope.getEnclosingScope()) != null);

        } catch (Exception e) {
            // Return null to keep running on error
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Reports a call or covergroup instantiation whose argument count is outside [min, max]. Only
     * covergroups and methods are reported; other elements return quietly.
     */
    public static void checkNofArgsMismatch(RfProject project, RfNamedElement element, AST id, boolean isVariadic, int nofParamsExpectedMin,
            int nofParamsExpectedMax, int nofParamsFound, ParserPath parserPath) {
        if (element == null) {
            return;
        }
        if (nofParamsExpectedMin <= nofParamsFound && nofParamsExpectedMax >= nofParamsFound) {
            return;
        }
        // Variadic calls accept any count of at least min - 1, whatever max is. For example, min 3
        // accepts 2, 3, 10 and so on.
        if (isVariadic && (nofParamsExpectedMin - 1) <= nofParamsFound) {
            return;
        }

        // Methods that have argument checking turned off are never reported.
        if (element instanceof RfMethod && !((RfMethod) element).isArgumentsCheck()) {
            return;
        }

        // different number than expected
        String message = FUNCTION_CALL_ARGUMENTS;

        if (element instanceof RfCovergroup) {
            // covergroup instance ports
            message = COVERGROUP_INSTANTIATE_PORTS;
        } else if (element instanceof RfMethod && ((RfMethod) element).getMethodKind() == MethodKind.SYMBOL) {
            // symbol call with parameters
            message = SYMBOL_CALL_ARGUMENTS;
        } else if (element instanceof RfMethod) {
            // function call with parameters
            message = FUNCTION_CALL_ARGUMENTS;
        } else {
            return;
        }

        // The message shows the minimum as the expected count even when max is larger. For
        // example, min 1, max 2 and found 3 reads: expecting '1' argument.
        LineInfo lineInfo = getTreeLineInfo(id);
        project.addSemanticError(1, message, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, element.getName(),
                nofParamsExpectedMin, nofParamsFound);
    }

    /**
     * Check the kind of the specified element
     */
    public static RfNamedElement checkElementKind(RfProject project, RfNamedElement element, AST id, Class<? extends RfNamedElement> elementClass,
            MethodKind methodKind, ExecBlockKind execKind, ParserPath parserPath) {
        // Returns the element unchanged unless it is valid but of the wrong class for a
        // covergroup, function or symbol expectation. In that case the node is marked unresolved
        // and UNRESOLVED_ELEMENT is returned. A class mismatch for any other expected class is not
        // reported.
        if (id == null) {
            return element;
        }
        if (element == null) {
            return element;
        }
        if (!elementClass.isInstance(element) && valid(element)) {
            String name = id.getText();
            LineInfo lineInfo = getTreeLineInfo(id);

            if (elementClass == RfCovergroup.class) {
                project.addSemanticError(1, NOT_A_COVERGROUP, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath, name);
                setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
                return SemanticWalker.UNRESOLVED_ELEMENT;
            } else if (elementClass == RfMethod.class && methodKind == MethodKind.METHOD) {
                project.addSemanticError(1, NOT_A_FUNCTION, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                        name);
                setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
                return SemanticWalker.UNRESOLVED_ELEMENT;
            } else if (elementClass == RfMethod.class && methodKind == MethodKind.SYMBOL) {
                project.addSemanticError(1, NOT_A_SYMBOL, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                        name);
                setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
                return SemanticWalker.UNRESOLVED_ELEMENT;
            }
        }

        // Core-library methods are also checked against the exec block kind. NONE means the call
        // is not inside an exec block, and then these checks are skipped. Each failed check
        // reports the error and returns the element, so the call stays resolved.
        if (element instanceof RfMethod && valid(element) && element.isCoreLibMember()) {
            LineInfo lineInfo = getTreeLineInfo(id);
            String name = element.getName();

            /* Check exec sections calls for predefined functions */
            if (execKind != ExecBlockKind.NONE && !execKind.isInit() && "add_executor".equals(name)) {
                project.addSemanticError(1, ILLEGAL_FUNCTION_CALL, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath, name, "init_up or init_down");
                return element;
            }

            if (execKind != ExecBlockKind.NONE && !execKind.isInit() && ("add_region".equals(name) || "add_nonallocatable_region".equals(name))) {
                project.addSemanticError(1, ILLEGAL_FUNCTION_CALL, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath, name, "init_up or init_down");
                return element;
            }

            if (execKind != ExecBlockKind.NONE && !execKind.isRuntime() && "addr_value".equals(name)) {
                project.addSemanticError(1, ILLEGAL_FUNCTION_CALL, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath, name, "run_start, run_end or body");
                return element;
            }
        }

        return element;
    }

    public static void checkIdentifierExists(RfProject project, AST id, Determinant determinant, RfDefElement currentScopeLayer, int index,
            ParserPath parserPath, RfFileDef rfFileDef) {
        // Resolves id as a field of the current scope layer and reports it if absent. Unlike
        // resolveHierarchicalId it has no parserPath guard, so its errors are always reported.
        if (id == null) {
            return;
        }

        // A file-level layer maps to the project's main package.
        RfNamedElement currentScope = getNamedElement(project, currentScopeLayer);
        if (currentScope == null || !valid(currentScope)) {
            return;
        }

        // get the member in struct scope
        RfNamedElement result = currentScope.getMember(currentScopeLayer, determinant, id.getText(), false, true, MEMBER_FIELDS,
                new UsageBeforeDefFilter(index, -1));

        // The lookup above passed -1 as the offset, so only declarations in later files were
        // excluded, not later ones in the same file.
        result = unwrapElement(project, currentScope, id, false, result, parserPath);

        // Illegal reference
        if (result == null || !valid(result)) {
            project.addSemanticError(1, UNDECLARED_IDENTIFIER, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                    id.getLine(), parserPath, id.getText());
            result = SemanticWalker.UNRESOLVED_ELEMENT;
        }

        // Create reference to variable element
        rfFileDef.createVariableDependency(project, result, id.getText());

        // Set the transient result
        setTransientResult(id, result);
    }

    /**
     * @return true if error found
     */
    public static boolean checkIllegalAssignment(RfProject project, AST operator, AST assignToAST, RfNamedElement assignTo, AST assignFromAST,
            RfNamedElement assignFrom, ParserPath parserPath) {
        // The form with isMapKeyCheck false, used for ordinary assignments and comparisons.
        return checkIllegalAssignment(project, operator, assignToAST, assignTo, assignFromAST, assignFrom, false, parserPath);
    }

    /**
     * Check illegal assignment
     * @return true if error reported
     */
    public static boolean checkIllegalAssignment(RfProject project, AST operator, AST assignToAST, RfNamedElement assignTo, AST assignFromAST,
            RfNamedElement assignFrom, boolean isMapKeyCheck, ParserPath parserPath) {

        // These early returns skip the comparison in five cases: an operand is unknown, an operand
        // is untyped, both are the same element, the source is a template value parameter, or
        // there is no operator.
        if (!valid(assignTo) || !valid(assignFrom)) {
            // Unknown left or right operand
            return false;
        }

        if (!(assignTo instanceof IRfAssociatedType) || !(assignFrom instanceof IRfAssociatedType)) {
            // No type information
            return false;
        }

        if (assignTo == assignFrom) {
            // The same element
            return false;
        }
        if (assignFrom instanceof RfTemplateParam.RfTemplateValueParam) {
            // Must be solved later (evaluate)
            return false;
        }
        if (operator == null) {
            return false;
        }

        // Errors default to the right operand's span. Some comparison errors below move the span
        // to the operator or to the left operand.
        LineInfo lineInfo = getTreeLineInfo(assignFromAST);
        String rightElementName = getElementName(assignFromAST, assignFrom);
        String leftElementName = getElementName(assignToAST, assignTo);

        // Both elements are typed, so from here on the comparison works on their associated types.
        IRfNamedElement assocTypeLeft = ((IRfAssociatedType) assignTo).getAssociatedType();
        IRfNamedElement assocTypeRight = ((IRfAssociatedType) assignFrom).getAssociatedType();
        if (!valid((RfNamedElement) assocTypeLeft) || !valid((RfNamedElement) assocTypeRight)) {
            // Unknown types (error already issued)
            return false;
        }

        String assocTypeLeftName = getAssociatedTypeName((IRfAssociatedType) assignTo);
        String assocTypeRightName = getAssociatedTypeName((IRfAssociatedType) assignFrom);

        // Special case: generic predefined type
        if (assocTypeLeft instanceof RfPredefinedType && ((RfPredefinedType) assocTypeLeft).isGenericType()) {
            // When the left type is a generic predefined type the method returns at once. It
            // returns true when the left kind is GENERIC or equals the right struct's kind, where
            // a non-struct right operand counts as GENERIC. Otherwise it reports UNEXPECTED_TYPE5
            // and returns false.
            StructKind leftStructKind = ((RfPredefinedType) assocTypeLeft).getStructKind();
            StructKind rightStructKind = (assocTypeRight instanceof RfStruct) ? ((RfStruct) assocTypeRight).getStructKind() : StructKind.GENERIC;
            if (leftStructKind == StructKind.GENERIC || leftStructKind == rightStructKind) {
                return true;
            } else {
                project.addSemanticError(1, UNEXPECTED_TYPE5, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath, rightElementName, assocTypeRightName, assocTypeLeftName);

                return false;
            }
        }

        // Operator node type 23 is handled exactly like 236 in every test below.
        int opType = operator.getType() == 23 ? 236 : operator.getType();

        // When both sides are collections under operator 236, the collection kinds are compared
        // first, then the array sizes, then the element types.
        if (opType == 236 && ((assocTypeLeft instanceof RfCollectionType)
                && (assocTypeRight instanceof RfCollectionType))) {
            // Collection initialization
            if (((RfCollectionType) assocTypeLeft).isInitCollection()) {
                // A left side that is itself an initializer collection is reported at level 2, and
                // the method returns true.
                project.addSemanticError(2, UNEXPECTED_EXPRESSION, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath);

                return true;

            } else if ((((RfCollectionType) assocTypeLeft).isSetType() && !((RfCollectionType) assocTypeRight).isSetType())
                    || (((RfCollectionType) assocTypeLeft).isMapType() && !((RfCollectionType) assocTypeRight).isMapType())
                    || (((RfCollectionType) assocTypeLeft).isVectorType() && !((RfCollectionType) assocTypeRight).isVectorType())) {

                project.addSemanticError(1, UNEXPECTED_TYPE5, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath, rightElementName, assocTypeRightName, assocTypeLeftName);

                return true;
            }

            DataType.CollectionKind collectionKind = ((RfCollectionType) assocTypeLeft).getCollectionKind();
            if (collectionKind == DataType.CollectionKind.ARRAY) {
                if ((((RfCollectionType) assocTypeRight).getCollectionKind() == DataType.CollectionKind.ARRAY)
                        || (((RfCollectionType) assocTypeRight).getCollectionKind() == DataType.CollectionKind.ARRAY_INIT)) {

                    // Check the size of the collection
                    int leftArraySize = ((RfCollectionType) assocTypeLeft).getCollectionSize();
                    int rightArraySize = ((RfCollectionType) assocTypeRight).getCollectionSize();
                    // A left size of 0 accepts any size on the right; otherwise the sizes must
                    // match. A 4-element array given 3 initial values reports 4 and 3.
                    if (leftArraySize != 0) {
                        if (leftArraySize != rightArraySize) {
                            project.addSemanticError(2, SIZE_MISMATCH, null, lineInfo.realOffset, lineInfo.virtOffset, null,
                                    lineInfo.line, parserPath, assignTo.getName(), leftArraySize, rightArraySize);
                            return true;
                        }
                    }
                }
            }

            // Check each elements of the collection
            if (isMapKeyCheck && collectionKind == DataType.CollectionKind.MAP) {
                // In this call, we check the keys of the map
                assocTypeLeft = (IRfNamedElement) ((RfCollectionType) assocTypeLeft).getKeyElementType();
                // Reached only in the recursive key check for maps, where the key types are
                // compared instead of the value types.
                assocTypeRight = (IRfNamedElement) ((RfCollectionType) assocTypeRight).getKeyElementType();

            } else if (collectionKind == DataType.CollectionKind.ARRAY || collectionKind == DataType.CollectionKind.LIST) {
                // Each collection element must be of the same types and will be checked below
                assocTypeLeft = (IRfNamedElement) ((RfCollectionType) assocTypeLeft).getValueElementType();
                assocTypeRight = (IRfNamedElement) ((RfCollectionType) assocTypeRight).getValueElementType();

            } else if (collectionKind == DataType.CollectionKind.MAP) {
                // Each collection element must be of the same types and will be checked below
                assocTypeLeft = (IRfNamedElement) ((RfCollectionType) assocTypeLeft).getValueElementType();
                assocTypeRight = (IRfNamedElement) ((RfCollectionType) assocTypeRight).getValueElementType();

            } else if (collectionKind == DataType.CollectionKind.SET) {
                // Each collection element must be of the same types and will be checked below
                assocTypeLeft = (IRfNamedElement) ((RfCollectionType) assocTypeLeft).getKeyElementType();
                assocTypeRight = (IRfNamedElement) ((RfCollectionType) assocTypeRight).getKeyElementType();
            }

            if (!valid((RfNamedElement) assocTypeLeft) || !valid((RfNamedElement) assocTypeRight)) {
                // Unknown types (error already issued)
                return false;
            }

            // Check the map keys
            if (!isMapKeyCheck) {
                // The method calls itself with isMapKeyCheck true. That call repeats the
                // collection tests and, for maps, compares the key types, so a key mismatch is
                // reported there and this call returns. For arrays, lists and sets the inner call
                // compares the same element types. A mismatch is then reported once, in the inner
                // call.
                boolean hasError = checkIllegalAssignment(project, operator, assignToAST, assignTo, assignFromAST, assignFrom, true, parserPath);
                if (hasError) {
                    return true;
                }
            }
        }

        // From array to array element
        if (opType == 49 && !(assocTypeRight instanceof RfCollectionType)) {
            // Array indexing does not match
            project.addSemanticError(1, UNEXPECTED_TYPE5, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                    assignFrom.getName(), assocTypeRightName, new StringBuilder(assocTypeLeftName).append("[]").toString());

            return true;

        } else if (opType == 49 && (assocTypeRight instanceof RfCollectionType)) {

            // Convert array type to the element type
            assocTypeRight = ((RfCollectionType) assocTypeRight).getAssociatedType();
            // For operator 49 the right operand must be a collection, and it is replaced by its
            // element type. An int[] source is then compared as int against the left side.
            if (!valid((RfNamedElement) assocTypeRight)) {
                // Unknown type (error already issued)
                return false;
            }
            assocTypeRightName = assocTypeRight.getName();
        }

        // Compare expression
        if (((assocTypeLeft instanceof RfStruct) || (assocTypeRight instanceof RfStruct)) && ((opType == 251)
                || (opType == 254) || (opType == 253)
                || (opType == 255) || (opType == 259)
                || (opType == 260))) {

            // In a comparison that involves a struct on either side, all struct checks are skipped
            // when either operand is a field named comp.
            boolean isLeftCompField = assignTo instanceof RfField && "comp".equals(assignTo.getName());
            boolean isRightCompField = assignFrom instanceof RfField && "comp".equals(assignFrom.getName());
            if (!isLeftCompField && !isRightCompField) {
                // Operators 259 and 260 accept two operands of the same struct type. For two
                // different structs, a side that is not of a data kind (struct, buffer, resource,
                // state, stream) is reported with its kind. When both sides are of a data kind, a
                // type mismatch is reported instead. When only one side is a struct, nothing is
                // reported here.
                if (opType == 259 || opType == 260) {
                    if (assocTypeLeft == assocTypeRight) {
                        return false;
                    }
                    if (assocTypeLeft instanceof RfStruct && assocTypeRight instanceof RfStruct) {

                        StructKind leftStructKind = ((RfStruct) assocTypeLeft).getStructKind();
                        StructKind rightStructKind = ((RfStruct) assocTypeRight).getStructKind();

                        boolean isStructLeft = leftStructKind == StructKind.STRUCT || leftStructKind == StructKind.BUFFER
                                || leftStructKind == StructKind.RESOURCE || leftStructKind == StructKind.STATE
                                || leftStructKind == StructKind.STREAM;
                        boolean isStructRight = rightStructKind == StructKind.STRUCT || rightStructKind == StructKind.BUFFER
                                || rightStructKind == StructKind.RESOURCE || rightStructKind == StructKind.STATE
                                || rightStructKind == StructKind.STREAM;

                        if (!isStructLeft) {
                            // Illegal left element
                            lineInfo = getTreeLineInfo(operator);
                            project.addSemanticError(1, ILLEGAL_EXPRESSION, null, lineInfo.realOffset, lineInfo.virtOffset, null,
                                    lineInfo.line, parserPath, leftStructKind.toString());

                            return true;
                        }
                        if (!isStructRight) {
                            // Illegal right element
                            lineInfo = getTreeLineInfo(operator);
                            project.addSemanticError(1, ILLEGAL_EXPRESSION, null, lineInfo.realOffset, lineInfo.virtOffset, null,
                                    lineInfo.line, parserPath, rightStructKind.toString());

                            return true;
                        }

                        // Not the same types
                        project.addSemanticError(1, UNEXPECTED_TYPE5, null, lineInfo.realOffset, lineInfo.virtOffset, null,
                                lineInfo.line, parserPath, rightElementName, assocTypeRightName, assocTypeLeftName);

                        return true;
                    }
                } else {
                    // The other four comparison operators reject any struct operand, checking the
                    // left side first.
                    if (assocTypeLeft instanceof RfStruct) {
                        // Illegal left element
                        lineInfo = getTreeLineInfo(operator);
                        StructKind leftStructKind = ((RfStruct) assocTypeLeft).getStructKind();
                        project.addSemanticError(1, ILLEGAL_EXPRESSION, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                                parserPath, leftStructKind.toString());

                        return true;
                    }
                    if (assocTypeRight instanceof RfStruct) {
                        // Illegal right element
                        lineInfo = getTreeLineInfo(operator);
                        StructKind rightStructKind = ((RfStruct) assocTypeRight).getStructKind();
                        project.addSemanticError(1, ILLEGAL_EXPRESSION, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                                parserPath, rightStructKind.toString());

                        return true;
                    }
                }
            }
        }

        // Removes the aliases and arrays (if many dimension)
        int sizeArrayLeft = 0;
        // Strips aliases and collection levels and counts the dimensions. An alias of int[][]
        // reduces to int with sizeArrayLeft 2. The 20-step cap bounds cyclic chains.
        for (int i = 0; i < 20; i++) {
            if (assocTypeLeft instanceof RfTypeAlias) {
                assocTypeLeft = ((RfTypeAlias) assocTypeLeft).getAssociatedType();
            } else if (assocTypeLeft instanceof RfCollectionType) {
                assocTypeLeft = (IRfNamedElement) ((RfCollectionType) assocTypeLeft).getValueElementType();
                sizeArrayLeft++;
            } else {
                break;
            }
        }
        // The right side is stripped the same way. The dimension test that follows lets one
        // mismatch through: a variadic parameter field with one dimension given a value with none.
        int sizeArrayRight = 0;
        for (int i = 0; i < 20; i++) {
            if (assocTypeRight instanceof RfTypeAlias) {
                assocTypeRight = ((RfTypeAlias) assocTypeRight).getAssociatedType();
            } else if (assocTypeRight instanceof RfCollectionType) {
                assocTypeRight = (IRfNamedElement) ((RfCollectionType) assocTypeRight).getValueElementType();
                sizeArrayRight++;
            } else {
                break;
            }
        }

        // Check if the arrays are of the same dimension
        if (sizeArrayLeft != sizeArrayRight && (!(assignTo instanceof RfField)
                || ((RfField) assignTo).getFieldModifier() != FieldModifier.VARIADIC_PARAM || sizeArrayLeft != 1 || sizeArrayRight != 0)) {
            // The variadic parameter is represented as associated to Type[]
            String message = (rightElementName == null || rightElementName.startsWith("{")) ? UNEXPECTED_TYPE2 : UNEXPECTED_TYPE5;

            // UNEXPECTED_TYPE2 is chosen when there is no element name, or when the name is
            // brace-initializer text. The message then leaves the name out.
            project.addSemanticError(1, message, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                    rightElementName, assocTypeRightName, assocTypeLeftName);

            return true;
        }

        // Special case: generic predefined type
        if (assocTypeLeft instanceof RfPredefinedType && ((RfPredefinedType) assocTypeLeft).isGenericType()) {
            // This second generic-type test runs on the stripped element types. It returns true
            // when the kinds match, or when the target is a method parameter or a variadic
            // parameter. Otherwise it reports UNEXPECTED_TYPE5 and returns false.
            StructKind leftStructKind = ((RfPredefinedType) assocTypeLeft).getStructKind();
            StructKind rightStructKind = (assocTypeRight instanceof RfStruct) ? ((RfStruct) assocTypeRight).getStructKind() : StructKind.GENERIC;
            if (leftStructKind == rightStructKind) {
                return true;
            }

            // Method or variadic parameter: do not report the error
            if (assignTo instanceof RfField && (((RfField) assignTo).isMethodParam() || ((RfField) assignTo).isVariadic())) {
                return true;
            }

            rightElementName = getElementName(assignFromAST, assignFrom);
            project.addSemanticError(1, UNEXPECTED_TYPE5, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                    rightElementName, assocTypeRightName, assocTypeLeftName);

            return false;
        }

        // Identical types after stripping mean the same element type. For example, two int[3]
        // operands both reduce to int.
        if (assocTypeLeft == assocTypeRight) {
            // Same types either for primary type or collection of the same element type
            return false;
        }

        // For operators outside this set, a class type on exactly one side is reported as not
        // numeric, naming the right side first. For operators in the set, a right class type that
        // inherits from the left one is accepted.
        if (opType != 97 && opType != 55 && opType != 236 && opType != 26 && opType != 180 && opType != 189 && opType != 190) {
            if (assocTypeRight instanceof RfClassType && !(assocTypeLeft instanceof RfClassType)) {
                String message = (rightElementName == null) ? UNEXPECTED_TYPE3 : UNEXPECTED_TYPE4;

                project.addSemanticError(1, message, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                        rightElementName, assocTypeRightName);

                return true;

            } else if (assocTypeLeft instanceof RfClassType && !(assocTypeRight instanceof RfClassType)) {
                lineInfo = getTreeLineInfo(assignToAST);
                String message = (leftElementName == null) ? UNEXPECTED_TYPE3 : UNEXPECTED_TYPE4;

                project.addSemanticError(1, message, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                        leftElementName, assocTypeLeftName);

                return true;
            }
        } else if (isLike(assocTypeRight, assocTypeLeft)) {
            // The right type inherits the left type
            return false;
        }

        // Operator 194 with a bit right operand is accepted by type name, whatever the left type
        // is.
        if (opType == 194 && "bit".equals(assocTypeRightName)) {
            // A bit right operand is allowed
            return false;
        }
        // With operator 49 the left operand is the element being set, so inheritance is checked in
        // the reverse direction.
        if (opType == 49 && isLike(assocTypeLeft, assocTypeRight)) {
            // The array indexing type (the left operand is the element to set)
            return false;
        }
        if (opType != 49 && isLike(assocTypeRight, assocTypeLeft)) {
            // The right operand type inherits the left operand type
            return false;
        }

        // Check for predefined and enum types
        if (isAssignmentCompatible(project, assocTypeLeft, assocTypeRight)) {
            // Three cases pass here: the same enum type on both sides, an enum with int when the
            // project allows it, and two of the numeric predefined names.
            nofBits((IRfAssociatedType) assignTo);
            nofBits((IRfAssociatedType) assignFrom);
            return false;
        }

        String message = (rightElementName == null) ? UNEXPECTED_TYPE2 : UNEXPECTED_TYPE5;

        // For operator 49 the message names the left element and lists the left type first, which
        // is the reverse of the general message below.
        if (opType == 49) {
            // Set array element
            project.addSemanticError(1, message, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                    leftElementName, assocTypeLeftName, assocTypeRightName);

            return true;
        }

        project.addSemanticError(1, message, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, rightElementName,
                assocTypeRightName, assocTypeLeftName);

        return true;
    }

    /**
     * The compatibility test used by checkIllegalAssignment. Unlike the public overload, it
     * honours the project's non-standard enum option and requires either both sides or neither
     * side to be a collection.
     */
    private static boolean isAssignmentCompatible(RfProject project, IRfNamedElement assocTypeLeft, IRfNamedElement assocTypeRight) {
        // Unknown types (error already issued)
        if (assocTypeLeft == null || assocTypeRight == null) {
            return false;
        }

        if (assocTypeLeft instanceof RfEnumType && (assocTypeLeft == assocTypeRight)) {
            // Compatible
            return true;
        }

        // Check for array
        boolean isArrayLeft = assocTypeLeft instanceof RfCollectionType;
        boolean isArrayRight = assocTypeRight instanceof RfCollectionType;

        // Must be both element or both array
        if ((isArrayLeft && !isArrayRight) || (!isArrayLeft && isArrayRight)) {
            return false;
        }

        String typeNameLeft = assocTypeLeft.getName();
        String typeNameRight = assocTypeRight.getName();

        // Check the enumeration items
        boolean isAllowNonStandardEnumInExpr = project.isAllowNonStandardEnumInExpr();
        // With the option on, an enum and int are compatible in either direction. For example, an
        // enum value assigned to an int field passes.
        if (isAllowNonStandardEnumInExpr) {
            if (assocTypeLeft instanceof RfEnumType && "int".equals(typeNameRight)) {
                // Compatible
                return true;
            }
            if (assocTypeRight instanceof RfEnumType && "int".equals(typeNameLeft)) {
                // Compatible
                return true;
            }
        }

        // Check the predefined types
        if (ASSIGNMENT_COMPATIBLE_1.contains(typeNameLeft) && ASSIGNMENT_COMPATIBLE_1.contains(typeNameRight)) {
            return true;
        }

        return false;
    }

    /**
     * Checks strict ancestry. The walk starts at the child's parent, so isLike(A, A) is false
     * unless A is its own ancestor. Non-class types always give false.
     */
    public static boolean isLike(IRfNamedElement classChild, IRfNamedElement classParent) {
        if (!(classChild instanceof RfClassType) || !(classParent instanceof RfClassType)) {
            // Not struct types
            return false;
        }

        IRfClassType child = (RfClassType) classChild;
        do {
            if ((child = child.getParent()) == null) {
                // No more parent
                return false;

            } else if (child == classParent) {
                // Found the parent in the inheritance hierarchy
                return true;
            }
        } while (true);
    }

    /**
     * A name-based check that needs no project. It passes identical types, or two names from
     * ASSIGNMENT_COMPATIBLE_1; an enum is compatible only with itself.
     */
    public static boolean isAssignmentCompatible(IRfNamedElement assocTypeLeft, IRfNamedElement assocTypeRight) {
        // Unknown types
        if (assocTypeLeft == null || assocTypeRight == null) {
            return false;
        }

        if (assocTypeLeft == assocTypeRight) {
            // Compatible
            return true;
        }

        // Check the predefined types
        if (ASSIGNMENT_COMPATIBLE_1.contains(assocTypeLeft.getName())
                && ASSIGNMENT_COMPATIBLE_1.contains(assocTypeRight.getName())) {

            return true;
        }

        return false;
    }

    /**
     * A missing type name becomes the text null for messages. Template instance names have the
     * package qualifiers removed from their parameters, so t<p::a> becomes t<a>.
     */
    private static String getAssociatedTypeName(IRfAssociatedType assocType) {
        // Associated type name
        String assocTypeName = assocType.getAssociatedTypeName();
        if (assocTypeName == null) {
            return "null";
        }
        if (assocType instanceof RfTemplateInstance) {
            assocTypeName = unqualifiedName(assocTypeName);
        }
        return assocTypeName;
    }

    /**
     * Picks the name used in messages: a dummy field's reporting name, otherwise the element name,
     * otherwise the node's text meta, otherwise null. The result is then shortened by
     * customizeElementName. The element itself must not be null.
     */
    public static String getElementName(AST expFrom, RfNamedElement assignFromElement) {
        String fromElementName = assignFromElement instanceof RfDummyField ?
                ((RfDummyField) assignFromElement).getNameForErrorReporting() :
                assignFromElement.getName();
        if (fromElementName == null) {
            if (expFrom == null) {
                fromElementName = "null";
            } else {
                fromElementName = getTextMeta(expFrom);
            }
        }

        fromElementName = customizeElementName(fromElementName);

        return fromElementName;
    }

    /**
     * Flattens the name to one line and caps it at 101 characters.
     */
    public static String customizeElementName(String elementName) {
        if (elementName != null) {
            elementName = elementName.replace('\n', ' ');
            elementName = elementName.replace('\r', ' ');
            elementName = DVTStringUtil.replaceAll(DVTStringUtil.whitespacePattern, elementName, " ");

            // Longer names keep their first 97 characters. A quoted string also keeps its closing
            // quote, so a 150-character quoted literal becomes 97 characters followed by ...".
            if (elementName.length() > 100) {
                if (elementName.startsWith("\"") && elementName.endsWith("\"")) {
                    elementName = elementName.substring(0, 97) + "...\"";
                } else {
                    elementName = elementName.substring(0, 97) + " ...";
                }
            }
        }
        return elementName;
    }

    /**
     * Check if the element is not a compiler error object
     */
    public static boolean valid(RfNamedElement result) {
        // Instance parameters, collection types and dummy fields are accepted before any other
        // test. They therefore count as valid even when they have no definitions.
        if (result instanceof RfTemplateParam.RfInstanceValueParam) {
            return true;
        }

        if (result instanceof RfTemplateParam.RfInstanceTypeParam) {
            return true;
        }
        // Check if this is predefined collection or a reference to composite field
        if (result instanceof RfCollectionType) {
            return true;
        }
        if (result instanceof RfDummyField) {
            return true;
        }

        if (result == null) {
            return false;
        }
        if (result == SemanticWalker.UNRESOLVED_ELEMENT) {
            return false;
        }

        // Predefined elements are valid without definitions. Any other element with no definitions
        // is treated as an error object.
        if (result.isPredefined()) {
            return true;
        }
        if (result.hasNoDefs(false)) {
            // Element without definitions
            return false;
        }

        return true;
    }

    /**
     * The surrounding double quotes are removed from the assertion message; with no message node
     * the default text is used. Only the line is reported, and both offsets are -1.
     */
    public static void reportAssert(RfProject project, LineInfo infoLine, AST message, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        String messageText = "Assertion failed";

        if (message != null) {
            messageText = message.getText();
            if (messageText.startsWith("\"") && messageText.endsWith("\"")) {
                messageText = messageText.substring(1, messageText.length() - 1);
            }
        }

        project.addSemanticError(1, COMPILE_ASSERT, null, -1, -1, null, infoLine.line, parserPath, messageText);
    }

    /**
     * Resolve the option id in a covergroup designation
     */
    public static RfNamedElement resolveOptionId(RfProject project, RfDefElement currentScopeLayer, AST id, int index, ParserPath parserPath,
            RfFileDef rfFileDef) {
        // The scope layer only has to exist, because the option is looked up project-wide by name
        // through RfCovergroup.getOption. id must be non-null.
        if (currentScopeLayer == null) {
            setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
            return SemanticWalker.UNRESOLVED_ELEMENT;
        }

        RfNamedElement currentScope = currentScopeLayer.getNamedElement_2();
        if (currentScope == null) {
            setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
            return SemanticWalker.UNRESOLVED_ELEMENT;
        }

        // Look for the covergroup option by name
        RfNamedElement result = RfCovergroup.getOption(project, id.getText());

        if (result == null || !valid(result)) {
            project.addSemanticError(1, UNDECLARED_IDENTIFIER, null, id.getOffset(), id.getOffset() + id.getText().length(), null, id.getLine(),
                    parserPath, id.getText());
            result = SemanticWalker.UNRESOLVED_ELEMENT;
        }

        // Set the transient result
        setTransientResult(id, result);
        return result;
    }

    /*
     * Evaluation functions
     */

    public static BigInteger parseInt(RfProject project, AST n, String numberText, ParserPath parserPath) {
        // asBitVector returns null from its failure path when project is null, and only then does
        // this throw. With a project, the failure is reported and a zero value is returned.
        BitVectorInt result = asBitVector(project, n, numberText, true, -1, -1, parserPath);
        if (result == null) {
            throw new UnsupportedOperationException("Number format exception '" + numberText + "'");
        }
        return result.bigIntegerValue();
    }

    /**
     * A signed literal carries 's after the width quote, so 8'sd5 is signed and 8'd5 is not.
     */
    public static boolean isSigned(String numberText) {
        int signedIndex = numberText.indexOf("'s");
        if (signedIndex >= 0) {
            return true;
        }
        return false;
    }

    public static BitVectorInt asBitVector(RfProject project, AST n, String numberText, ParserPath parserPath) {
        BitVectorInt result = asBitVector(project, n, numberText, true, -1, -1, parserPath);
        if (result == null) {
            throw new UnsupportedOperationException("Number format exception '" + numberText + "'");
        }
        return result;
    }

    /**
     * Parses a numeric literal into a bit vector with the given sign and bounds. A width before
     * the quote overrides left and sets right to 0. Examples: 8'hFF gives left 8, right 0 and hex
     * value ff; 1_000 gives decimal 1000; 1.5 gives a float.
     */
    public static BitVectorInt asBitVector(RfProject project, AST n, String numberText, boolean sign, int left, int right, ParserPath parserPath) {
        String origNumberText = numberText;
        try {

            // Underscores are digit separators and are dropped. Lower-casing lets every prefix
            // test below use lower-case letters.
            numberText = StringUtils.replace(numberText.toLowerCase(), "_", "");
            if (numberText == null) {
                return new BitVectorInt(sign, left, right).setValue("0", 16);
            }

            // Boolean literals become one-bit values with bounds 0..0.
            if ("true".equals(numberText)) {
                return new BitVectorInt(sign, 0, 0).setValue("1", 16);
            }
            if ("false".equals(numberText)) {
                return new BitVectorInt(sign, 0, 0).setValue("0", 16);
            }

            // The s of 's is removed so the base tests below see a plain quote. sign becomes true
            // even if the caller passed false.
            int signedIndex = numberText.indexOf("'s");
            sign |= signedIndex >= 0;
            if (signedIndex >= 0) {
                numberText = StringUtils.replace(numberText, "'s", "'");
            }
            // Only a width before the quote is parsed. An unsized literal such as 'd10 has its
            // quote at index 0, so it keeps the given left and right.
            int baseIndex = numberText.indexOf("'");
            if (baseIndex > 0) {
                left = Integer.parseInt(numberText.substring(0, baseIndex).trim());
                right = 0;
            }

            // Prefixes without a quote: a leading base letter, or 0 followed by a base letter,
            // selects the radix for the rest of the text.
            if (numberText.startsWith("x")) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(1), 16);
            } else if (numberText.startsWith("h")) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(1), 16);
            } else if (numberText.startsWith("o")) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(1), 8);
            } else if (numberText.startsWith("d")) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(1), 10);
            } else if (numberText.startsWith("b")) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(1), 2);
            } else if (numberText.startsWith("0x")) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(2), 16);
            } else if (numberText.startsWith("0h")) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(2), 16);
            } else if (numberText.startsWith("0o")) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(2), 8);
            } else if (numberText.startsWith("0d")) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(2), 10);
            } else if (numberText.startsWith("0b")) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(2), 2);
            } else if (baseIndex < 0 && numberText.indexOf(".") > -1) {
                return new BitVectorFloat(true).setValue(numberText, -1);
            } else if (baseIndex < 0 && numberText.indexOf("e") > -1) {
                return new BitVectorFloat(true).setValue(numberText, -1);
            } else if ((baseIndex = numberText.indexOf("\'x")) > -1) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(baseIndex + 2), 16);
            } else if ((baseIndex = numberText.indexOf("\'h")) > -1) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(baseIndex + 2), 16);
            } else if ((baseIndex = numberText.indexOf("\'o")) > -1) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(baseIndex + 2), 8);
            } else if ((baseIndex = numberText.indexOf("\'b")) > -1) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(baseIndex + 2), 2);
            } else if ((baseIndex = numberText.indexOf("\'d")) > -1) {
                return new BitVectorInt(sign, left, right).setValue(numberText.substring(baseIndex + 2), 10);
            } else {
                // Anything else is read as plain decimal.
                return new BitVectorInt(sign, left, right).setValue(numberText, 10);
            }
        } catch (Exception e) {
            // A failing parse, including a width that is not a number, is reported as an
            // evaluation failure and replaced by zero so evaluation can go on. Without a project
            // nothing is reported, and null is returned.
            if (project != null) {
                LineInfo lineInfo = getTreeLineInfo(n);
                project.addSemanticError(1, EVALUATION_FAIL, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                        origNumberText);
                return new BitVectorInt(sign, left, right).setValue("0", 16);
            }
        }

        return null;
    }

    /*
     * Semantic building functions
     */

    public static void setTypeClassParent(RfProject profile, RfTemplateParam.RfTemplateTypeParam type, RfNamedElement parentClassType, AST id, ParserPath parserPath) {
        // Template type parameters use the same parent checks as structs.
        setClassParent(profile, type, parentClassType, id, parserPath);
    }

    /**
     * Set the parent of a struct
     */
    public static void setClassParent(RfProject project, IRfClassType classType, RfNamedElement parentClassType, AST id, ParserPath parserPath) {
        // If the child, the parent or the node is unknown, nothing is checked or set.
        if (id == null || !valid((RfNamedElement) classType) || !valid(parentClassType)) {
            return;
        }

        String name = id.getText();
        int startOffset = id.getOffset();
        int endOffset = startOffset + name.length();
        int line = id.getLine();

        // The parent may be given through a template instance parameter or an alias. Both are
        // unwrapped before the kind checks.
        parentClassType = unwrap(parentClassType, true, true);

        if (!valid(parentClassType)) {
            return;
        }

        // Qualifier 1 is the property the messages below print as pure.
        boolean isPure = classType.hasQualifier(1);

        // Check if the parent is of the same kind than the child
        StructKind childStructKind = classType.getStructKind();
        if (!(parentClassType instanceof IRfClassType)) {
            // Wrong kind
            LineInfo lineInfo = getTreeLineInfo(id);
            project.addSemanticError(1, UNEXPECTED_TYPE, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                    parentClassType.getName(), childStructKind.toString());
            return;
        }

        StructKind parentStructKind = ((IRfClassType) parentClassType).getStructKind();
        boolean isPureParent = ((IRfClassType) parentClassType).hasQualifier(1);
        String childStructKindName = childStructKind.toString();
        String parentStructKindName = parentStructKind.toString();

        // The allowed child kinds per parent kind are as follows. A component parent needs a
        // component child, and a pure child also needs a pure parent. An action needs an action.
        // An abstract action accepts an action or an abstract action. A struct rejects components
        // and actions. Resource, buffer, stream and state each need the same kind. Parents of any
        // other kind accept any child.
        switch (parentStructKind) {
        case COMPONENT:
            if (childStructKind != StructKind.COMPONENT) {
                // Inheriting a component must be again a component
                project.addSemanticError(1, INCONSISTENT_INHERITANCE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), childStructKindName, parentClassType.getName(), parentStructKindName);
                return;
            }
            if (!isPureParent && isPure) {
                // A pure component cannot inherit a non-pure component
                project.addSemanticError(1, INCONSISTENT_INHERITANCE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), DVTStringUtil.concat("pure ", childStructKindName), parentClassType.getName(),
                        parentStructKindName);
                return;
            }
            break;
        case ACTION:
            if (childStructKind != StructKind.ACTION) {
                // Inheriting non-abstract action must begin from non-abstract action
                project.addSemanticError(1, INCONSISTENT_INHERITANCE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), childStructKindName, parentClassType.getName(), parentStructKindName);
                return;
            }
            break;
        case ACTION_ABSTRACT:
            if (childStructKind != StructKind.ACTION && childStructKind != StructKind.ACTION_ABSTRACT) {
                // Inheriting abstract action must begin from an action
                project.addSemanticError(1, INCONSISTENT_INHERITANCE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), childStructKindName, parentClassType.getName(), parentStructKindName);
                return;
            }
            break;
        case STRUCT:
            if (childStructKind == StructKind.COMPONENT || childStructKind == StructKind.ACTION || childStructKind == StructKind.ACTION_ABSTRACT) {
                // Components and actions cannot inherit structs
                project.addSemanticError(1, INCONSISTENT_INHERITANCE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), childStructKindName, parentClassType.getName(), parentStructKindName);
                return;
            }
            break;
        case RESOURCE:
            if (childStructKind != StructKind.RESOURCE) {
                // Inheriting resource must begin from resource
                project.addSemanticError(1, INCONSISTENT_INHERITANCE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), childStructKindName, parentClassType.getName(), parentStructKindName);
                return;
            }
            break;
        case BUFFER:
            if (childStructKind != StructKind.BUFFER) {
                // Inheriting buffer must begin from buffer
                project.addSemanticError(1, INCONSISTENT_INHERITANCE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), childStructKindName, parentClassType.getName(), parentStructKindName);
                return;
            }
            break;
        case STREAM:
            if (childStructKind != StructKind.STREAM) {
                // Inheriting stream must begin from stream
                project.addSemanticError(1, INCONSISTENT_INHERITANCE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), childStructKindName, parentClassType.getName(), parentStructKindName);
                return;
            }
            break;
        case STATE:
            if (childStructKind != StructKind.STATE) {
                // Inheriting state must begin from state
                project.addSemanticError(1, INCONSISTENT_INHERITANCE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), childStructKindName, parentClassType.getName(), parentStructKindName);
                return;
            }
            break;
        default:
            break;
        }

        // Set the parent; circular inheritance is reported by setParent
        classType.setParent((IRfClassType) parentClassType);
        // setParent marks a cycle by storing the CIRCULAR_INHERITANCE sentinel, which is tested
        // right after the parent is set.
        if (classType.getParent() == RfClassType.CIRCULAR_INHERITANCE) {
            // Capitalizes the first character of the kind name for the message, so a kind printed
            // as action reads Action.
            String kindName = childStructKindName.substring(0, 1).toUpperCase() + childStructKindName.substring(1);
            project.addSemanticError(1, CIRCULAR_INHERITANCE, null, startOffset, endOffset, null, line, parserPath, kindName,
                    name);
            return;
        }

        // Check if the enclosing component is the same (except for the root component)
        if (childStructKind != StructKind.COMPONENT) {
            // A child that is not a component must share the parent's component, or sit in a
            // component that inherits from it. When this error is reported, the parent has already
            // been set.
            RfStruct enclosingComponentScope = getEnclosingComponent((RfNamedElement) classType);
            if (enclosingComponentScope != null) {
                RfStruct parentComponentScope = getEnclosingComponent(parentClassType);
                if (parentComponentScope != null && enclosingComponentScope != parentComponentScope
                        && !enclosingComponentScope.isLike(parentComponentScope)) {

                    // The parent is defined in a different component
                    project.addSemanticError(1, INCONSISTENT_INHERITANCE2, null, id.getOffset(), id.getOffset() + id.getText().length(),
                            null, id.getLine(), parserPath, id.getText(), childStructKindName, parentClassType.getName(), parentStructKindName,
                            parentComponentScope.getName());
                    return;
                }
            }
        }
    }

    /*
     * Template builder functions
     */

    /**
     * Checks the 'extends' type for the 'type' parameter definition
     */
    public static void checkTypeClassParent(RfProject profile, RfTemplateParam.RfTemplateTypeParam typeParam, AST tid, ParserPath parserPath) {
        // Checks a template type parameter's associated type against its declared kind and parent.
        // Nothing happens when the type is the parent itself or when the parameter has no kind.
        if (tid == null || !valid(typeParam)) {
            return;
        }
        IRfClassType parentClassType = typeParam.getParent();
        RfNamedElement assocType = typeParam.getAssociatedType();
        if (!valid(assocType)) {
            return;
        }
        if (assocType == parentClassType) {
            return;
        }
        StructKind childStructKind = typeParam.getStructKind();
        if (childStructKind != null) {
            String childStructKindName = childStructKind.toString();

            if (!(assocType instanceof IRfClassType)) {
                // Wrong kind
                LineInfo lineInfo = getTreeLineInfo(tid);
                profile.addSemanticError(1, UNEXPECTED_TYPE, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                        assocType.getName(), childStructKindName);
                return;
            }

            // Check if the associated type kind is the same as the parameter
            StructKind typeStructKind = ((IRfClassType) assocType).getStructKind();
            // The kinds must be equal here. Unlike setClassParent, there is no allowance between
            // action and abstract action.
            if (typeStructKind != childStructKind) {
                // Different struct kinds
                LineInfo lineInfo = getTreeLineInfo(tid);
                profile.addSemanticError(1, UNEXPECTED_TYPE, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                        assocType.getName(), childStructKindName);
                return;
            }

            // Check if the associated type is a child of the inherited type
            if (assocType instanceof IRfClassType && parentClassType != null && !((RfClassType) assocType).isLike(parentClassType)) {
                // The associated type must inherit strictly from the parent, as tested by isLike.
                StructKind parentStructKind = parentClassType.getStructKind();
                String parentStructKindName = parentStructKind.toString();

                LineInfo lineInfo = getTreeLineInfo(tid);
                profile.addSemanticError(1, INCONSISTENT_INHERITANCE3, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath, assocType.getName(), childStructKindName, parentClassType.getName(), parentStructKindName);
                return;
            }
        }
    }

    /*
     * Bind statement builder functions
     */

    public static void checkBindAssignment(RfProject project, RfDefElement currentScopeLayer, AST assignToAST, RfNamedElement assignTo, AST assignFromAST,
            RfNamedElement assignFrom, ParserPath parserPath) {
        // Checks a bind between two fields inside an action. The fields must have the same type,
        // directly or through aliases, and compatible modifiers; otherwise one error is reported.
        if (assignTo == null || assignFrom == null || currentScopeLayer == null) {
            return;
        }
        if (assignTo == SemanticWalker.UNRESOLVED_ELEMENT || assignFrom == SemanticWalker.UNRESOLVED_ELEMENT) {
            return;
        }
        // Both sides must be fields
        if (!(assignTo instanceof RfField) || !(assignFrom instanceof RfField)) {
            return;
        }

        LineInfo lineInfo = getTreeLineInfo(assignFromAST);
        RfNamedElement assocTypeLeft = ((RfField) assignTo).getAssociatedType();
        RfNamedElement assocTypeRight = ((RfField) assignFrom).getAssociatedType();
        RfNamedElement currentScope = currentScopeLayer.getNamedElement_2();
        if (currentScope == null) {
            return;
        }

        // Find the enclosing action
        RfStruct actionScope = currentScope.getEnclosingScope(RfStruct.class);
        if (actionScope == null) {
            return;
        }

        // Check if the left associated type is like the right
        if (assocTypeLeft == assocTypeRight || isAliased(assocTypeLeft, assocTypeRight)) {
            // Check if the fields are input, output, lock, share
            FieldModifier fieldModifierLeft = ((RfField) assignTo).getFieldModifier();
            FieldModifier fieldModifierRight = ((RfField) assignFrom).getFieldModifier();
            RfNamedElement leftEnclosingScope = assignTo.getEnclosingScope();
            RfNamedElement rightEnclosingScope = assignFrom.getEnclosingScope();

            // An input bound to an output, or an output bound to an input, returns without error
            // only when neither field is declared directly in the enclosing action. If either
            // field is, the pair goes on to the tests below and, because the modifiers differ,
            // ends in the INPUT_OUTPUT message.
            if (fieldModifierLeft == FieldModifier.INPUT && fieldModifierRight == FieldModifier.OUTPUT) {
                // Input-output bind statement
                if (actionScope != rightEnclosingScope && actionScope != leftEnclosingScope) {
                    // Neither field is declared in the enclosing action
                    return;
                }
            }
            if (fieldModifierLeft == FieldModifier.OUTPUT && fieldModifierRight == FieldModifier.INPUT) {
                // Output-input bind statement
                if (actionScope != rightEnclosingScope && actionScope != leftEnclosingScope) {
                    // Neither field is declared in the enclosing action
                    return;
                }
            }
            // A lock bound to a share passes only when the lock field belongs to the enclosing
            // action itself.
            if (fieldModifierLeft == FieldModifier.LOCK && fieldModifierRight == FieldModifier.SHARE && actionScope == leftEnclosingScope) {
                // Lock-share bind statement
                return;
            }

            String lowerCaseFieldModifierRight = fieldModifierRight.toString().toLowerCase();
            String lowerCaseFieldModifierLeft = fieldModifierLeft.toString().toLowerCase();

            // May be the bind is homogeneous
            if ((fieldModifierLeft == fieldModifierRight) && (fieldModifierLeft == FieldModifier.INPUT || fieldModifierLeft == FieldModifier.OUTPUT
                    || fieldModifierLeft == FieldModifier.SHARE || fieldModifierLeft == FieldModifier.LOCK)) {

                // When both fields have the same modifier, the field that belongs to the current
                // action or one of its ancestors must be on the left. If only the right one does,
                // UNEXPECTED_LOCK names its modifier capitalized, for example Share. If both or
                // neither do, the general INPUT_OUTPUT message follows.
                boolean likeLeft = (actionScope == leftEnclosingScope || actionScope.isLike((RfClassType) leftEnclosingScope));
                boolean likeRight = (actionScope == rightEnclosingScope || actionScope.isLike((RfClassType) rightEnclosingScope));

                if (likeLeft && !likeRight) {
                    // The field of the current action is first
                    return;

                } else if (likeRight && !likeLeft) {
                    project.addSemanticError(1, UNEXPECTED_LOCK, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                            parserPath, new StringBuilder(lowerCaseFieldModifierRight.substring(0, 1).toUpperCase()).append(lowerCaseFieldModifierRight.substring(1)).toString(),
                            getTextMeta(assignFromAST));

                    return;
                }
            }

            // Invalid field modifiers just for the two fields
            project.addSemanticError(1, INPUT_OUTPUT, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                    lowerCaseFieldModifierLeft, getTextMeta(assignToAST), lowerCaseFieldModifierRight, getTextMeta(assignFromAST));
        } else {
            // Fields of different types are reported with both node texts and both type names.
            String assocTypeLeftName = getAssociatedTypeName((RfAssociatedType) assignTo);
            String assocTypeRightName = getAssociatedTypeName((RfAssociatedType) assignFrom);
            project.addSemanticError(1, ILLEGAL_BIND_STATEMENT, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                    parserPath, getTextMeta(assignToAST), assocTypeLeftName, getTextMeta(assignFromAST), assocTypeRightName);
        }
    }

    /**
     * Maps a scope layer to its element. A file-level layer means the main package, and null stays
     * null.
     */
    public static RfNamedElement getNamedElement(RfProject project, RfDefElement scopeLayer) {
        if (scopeLayer == null) {
            return null;
        }
        if (scopeLayer instanceof RfFileDef) {
            // File level scope is the main package
            return project.getMainPackage();
        }
        return scopeLayer.getNamedElement_2();
    }

    public static String getTextMeta(AST hidAST) {
        // Node type 276 uses its own text. Any other node must be an EAST, and the result is null
        // when it has no text meta entry.
        if (hidAST.getType() == 276) {
            return hidAST.getText();
        }
        return ((EAST) hidAST).getMeta("text");
    }

    private static boolean isAliased(RfNamedElement assocTypeLeft, RfNamedElement assocTypeRight) {
        // Follows both alias chains to their ends, with no step limit, and compares the final
        // elements by identity.
        while (assocTypeLeft instanceof RfTypeAlias) {
            assocTypeLeft = ((RfTypeAlias) assocTypeLeft).getAssociatedType();
        }
        while (assocTypeRight instanceof RfTypeAlias) {
            assocTypeRight = ((RfTypeAlias) assocTypeRight).getAssociatedType();
        }
        if (assocTypeLeft == assocTypeRight) {
            return true;
        }
        return false;
    }

    public static void checkAllowedPoolArray(RfProject project, RfDefElement currentScopeLayer, AST ad, AST tid, RfNamedElement type, String poolName,
            ParserPath parserPath) {
        // Checks a pool declaration. The pool type must be a resource, buffer, state or stream
        // struct, and an instance count node (ad) is allowed only for resources.
        if (tid == null || type == null) {
            return;
        }

        if (type instanceof IRfClassType) {

            StructKind structKind = ((IRfClassType) type).getStructKind();
            // With ad present and a kind other than resource, only ILLEGAL_RESOURCE_INSTANCES is
            // reported, not the pool-type error as well.
            if (ad != null && structKind != StructKind.RESOURCE) {

                LineInfo lineInfo = getTreeLineInfo(ad);
                project.addSemanticError(1, ILLEGAL_RESOURCE_INSTANCES, null, lineInfo.realOffset, lineInfo.virtOffset, null,
                        lineInfo.line, parserPath, structKind.toString(), poolName);

            } else if (structKind != StructKind.RESOURCE && structKind != StructKind.BUFFER && structKind != StructKind.STATE
                    && structKind != StructKind.STREAM) {

                LineInfo lineInfo = getTreeLineInfo(tid);
                project.addSemanticError(1, UNEXPECTED_POOL_TYPE, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath, type.getName());
            }
        } else {
            // Any type that is not a class type is reported as an unexpected pool type.
            LineInfo lineInfo = getTreeLineInfo(tid);
            project.addSemanticError(1, UNEXPECTED_POOL_TYPE, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                    type.getName());
        }
    }

    /**
     * Check if the 'hid' is a pool instance
     */
    public static void checkIsPoolInstance(RfProject rfp, RfDefElement currentScopeLayer, AST hid, RfNamedElement poolCandidate, ParserPath parserPath) {
        if (hid == null || !valid(poolCandidate)) {
            // Unknown candidate, no further checks must be made
            return;
        }

        // Only a field with the POOL modifier passes.
        if (!(poolCandidate instanceof RfField) || ((RfField) poolCandidate).getFieldModifier() != FieldModifier.POOL) {
            // The candidate is not a pool instance
            LineInfo lineInfo = getTreeLineInfo(hid);
            rfp.addSemanticError(1, NOT_A_POOL, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, poolCandidate.getName());
            return;
        }
    }

    /**
     * Resolve a component instance path id by id, applying the array selects of each id
     */
    public static void resolveComponentPath(RfProject project, Determinant determinant, RfDefElement currentScopeLayer, List<Identifier> qid, boolean endsWithStar, int index, ParserPath parserPath, RfFileDef rfFileDef) {

        // Resolves the ids of an instance path one after another, each in the scope produced by
        // the id before it, and stops at the first id that does not resolve.
        if (qid == null || qid.isEmpty()) {
            return;
        }

        RfNamedElement currentScope = getNamedElement(project, currentScopeLayer);
        if (currentScope == null || !valid(currentScope)) {
            return;
        }

        // Index of the id which may also be resolved to an action
        int size = qid.size();
        // This is the index of the id that may name an action. It is the last id when the path
        // ends with a star, and the one before last otherwise. For a.b.c without a star the index
        // is 1, so b may be an action.
        int actionIndex = endsWithStar ? (size - 1) : (size - 2);

        for (int i = 0; i < size; i++) {
            AST id = qid.get(i).id;
            int nofSelects = qid.get(i).nofSelects;

            // The second flag is true only for the first id. The first flag is false for variable
            // lookups and true for the action lookup below.
            RfNamedElement result = currentScope.getMember(currentScopeLayer, determinant, id.getText(), false,
                    i == 0, MEMBER_VARIABLES, new UsageBeforeDefFilter(index, -1));

            if (result == null && i == actionIndex) {
                // Look for an action
                result = currentScope.getMember(currentScopeLayer, determinant, id.getText(), true,
                        i == 0,
                        Collections.<Class<? extends IRfNamedElement>>singleton(RfStruct.class),
                        new UsageBeforeDefFilter(index, -1));
            }

            // Ambiguity is reported here rather than through unwrapElement. Unlike there, the id
            // stays unresolved instead of taking the first candidate.
            if (result instanceof AmbiguousAccessError) {
                String packageName1 = getEnclosingPackageOrComponentName(((AmbiguousAccessError) result).getCandidate1());
                String packageName2 = getEnclosingPackageOrComponentName(((AmbiguousAccessError) result).getCandidate2());
                if (((AmbiguousAccessError) result).getCandidate1() instanceof RfField) {
                    // Specified field is ambiguous
                    project.addSemanticError(1, AMBIGUOUS_FIELD, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                            id.getLine(), parserPath, id.getText(), packageName1, packageName2);

                } else {
                    // Specified member scope is ambiguous
                    project.addSemanticError(1, AMBIGUOUS_TYPE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                            id.getLine(), parserPath, id.getText(), packageName1, packageName2);
                }

                result = SemanticWalker.UNRESOLVED_ELEMENT;

            } else if (result == null || !valid(result)) {
                // Illegal path
                project.addSemanticError(1, UNDECLARED_IDENTIFIER, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());
                result = SemanticWalker.UNRESOLVED_ELEMENT;
            }

            // Create reference to variable element
            rfFileDef.createVariableDependency(project, result, id.getText());

            // Set the transient result
            setTransientResult(id, result);

            // When the path stops here, the later ids get no transient result.
            if (!valid(result)) {
                return;
            }

            // With array or collection, select the collection or array element
            while (nofSelects >= 0) {
                // The loop runs nofSelects + 1 times. Each pass moves an element that has an
                // associated type to that type, and passes with selects remaining also require an
                // array. A field with 0 selects moves once, to its type. With 1 select the array
                // check runs once and the element moves twice. An element without an associated
                // type is kept when no select applies.
                if (result instanceof RfAssociatedType) {
                    boolean isArray = ((RfAssociatedType) result).getAssociatedTypeArray();
                    if (nofSelects > 0 && !isArray) {
                        // The element must be of array type
                        LineInfo lineInfo = getTreeLineInfo(id);
                        project.addSemanticError(1, NOT_AN_ARRAY, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                                parserPath);
                        return;
                    }

                    // Use the associated type per array select
                    RfNamedElement assocType = ((RfAssociatedType) result).getAssociatedType();
                    if (assocType != null) {
                        result = assocType;
                    }

                } else if (nofSelects > 0) {
                    // The element must be of array type
                    LineInfo lineInfo = getTreeLineInfo(id);
                    project.addSemanticError(1, NOT_AN_ARRAY, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                            parserPath);
                    return;
                }

                nofSelects--;
            }

            // The element reached becomes the scope for the next id.
            currentScope = result;
        }
    }

    /**
     * Resolve the super id in a hierarchical id
     */
    public static RfNamedElement resolveSuperId(RfProject profile, RfNamedElement currentScope, AST sp, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        // Builds a predefined super field for the nearest enclosing struct. resolveHierarchicalId
        // later recognizes a current scope with that name and looks members up in the parent.
        if (currentScope == null) {
            // Illegal reference
            setUnresolved(Collections.singletonList(sp));
            return SemanticWalker.UNRESOLVED_ELEMENT;
        }

        RfNamedElement result = null;

        // Find the enclosing struct and get its parent
        RfNamedElement enclosing = currentScope;

        // Only the nearest struct is considered. If it has no parent, the search stops without a
        // result and does not try outer structs.
        do {
            if (enclosing instanceof RfStruct) {

                IRfClassType parentStruct = ((RfStruct) enclosing).getParent();
                if (parentStruct != null) {
                    result = new RfPredefinedField("super", new DataType(parentStruct.getName()),
                            "The predefined variable super is used refer the parent of current enclosing class");
                    ((RfField) result).setAssociatedType((RfNamedElement) parentStruct);
                    result.setEnclosingScope(enclosing);
                }

                // The enclosing was found
                break;
            }
        } while ((enclosing = enclosing.getEnclosingScope()) != null);

        // The error needs a parser path, but the node is marked unresolved and the dependency is
        // recorded either way.
        if (result == null || !valid(result)) {
            // super is unknown in the scope
            if (parserPath != null) {
                profile.addSemanticError(1, UNDECLARED_IDENTIFIER, null, sp.getOffset(), sp.getOffset() + sp.getText().length(), null, sp.getLine(), parserPath, sp.getText());
            }
            result = SemanticWalker.UNRESOLVED_ELEMENT;
        }

        // Create reference to variable element
        rfFileDef.createVariableDependency(profile, result, sp.getText());

        // Set the transient result
        setTransientResult(sp, result);
        return result;
    }

    /**
     * Report the error for the specified tree structure
     */
    public static void reportConstOverrideError(RfProject project, AST err, ParserPath parserPath) {
        // Reports only the line of the node; both offsets are -1.
        if (err == null) {
            return;
        }

        project.addSemanticError(1, CONSTANT_OVERRIDE, null, -1, -1, null, err.getLine(), parserPath);
    }

    /**
     * Check illegal constraint expression
     */
    public static void checkIllegalConstraintExpr(RfProject project, AST expAST, RfNamedElement result, ParserPath parserPath) {
        // Accepts constraint blocks and elements whose associated type is the predefined bool.
        // Unknown or already unresolved results are skipped. Everything else is reported,
        // including blocks that are not constraints.
        if (expAST == null || result == null) {
            // Unknown result
            return;

        } else if (result == SemanticWalker.UNRESOLVED_ELEMENT) {
            // Do not re-report errors already reported
            return;

        } else if (result instanceof RfBlock) {
            if (((RfBlock) result).isConstraint()) {
                // Constraint expression
                return;
            }
        } else if (result instanceof RfAssociatedType) {
            // Must be an expression resolved to a boolean value
            RfNamedElement assocType = ((RfAssociatedType) result).getAssociatedType();
            if (assocType instanceof RfPredefinedType && "bool".equals(assocType.getName())) {
                // Constraint expression
                return;
            }
        }

        LineInfo lineInfo = getTreeLineInfo(expAST);
        project.addSemanticError(1, NOT_A_CONSTRAINT, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath);
    }

    /**
     * Check the associated type for a foreach iterator field
     */
    public static void checkIteratorAssociatedType(RfProject project, AST forAST, AST iteratorAST, AST indexAST, AST expAST, RfNamedElement result,
            RfNamedElement pathResult, ParserPath parserPath) {
        // Types the foreach iterator field from the iterated expression: as a struct for one node
        // kind, and as the collection's item type otherwise.
        if (iteratorAST == null || expAST == null) {
            // No tree structure is set
            return;
        }

        // Get the iterator field
        RfField field = getTransientResult(RfField.class, iteratorAST);
        // The iterator field was resolved earlier and is read back from its node.
        if (!valid(field) || !valid(result)) {
            return;
        }

        // Node type 105 iterates over a struct type. After aliases are removed, the iterator is
        // typed as that struct.
        if (forAST.getType() == 105) {
            // Iterate a struct type
            RfNamedElement associatedType = result;
            while (associatedType instanceof RfTypeAlias) {
                associatedType = ((RfTypeAlias) associatedType).getAssociatedType();
            }

            if (!valid(associatedType)) {
                return;
            }

            if (!(associatedType instanceof RfStruct)) {
                // It must be a struct
                LineInfo lineInfo = getTreeLineInfo(expAST);
                project.addSemanticError(1, UNEXPECTED_TYPE, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                        associatedType.getName(), "struct");
                return;
            }
            // Set the associated type
            field.setDataType(new DataType(associatedType.getName()));
            field.setAssociatedType(associatedType);

            // When the path result is valid, it must reduce to the same struct; otherwise the
            // mismatch is reported at indexAST.
            if (valid(pathResult)) {
                // The path type is unwrapped the same way, so it can be compared with the
                // iterated type.
                RfNamedElement associatedType2 = pathResult;
                while (associatedType2 instanceof RfTypeAlias) {
                    associatedType2 = ((RfTypeAlias) associatedType2).getAssociatedType();
                }

                if (!valid(associatedType2)) {
                    return;
                }

                if (associatedType != associatedType2) {
                    // The struct must be of the same kind
                    LineInfo lineInfo = getTreeLineInfo(indexAST);
                    project.addSemanticError(1, UNEXPECTED_TYPE2, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                            parserPath, associatedType2.getName(), associatedType.getName());
                    return;
                }
            }
            return;
        }
        // In the collection case, the iterated element must be typed, and its type, after aliases,
        // must be a collection.
        if (!(result instanceof IRfAssociatedType)) {
            // It must be of an array type
            LineInfo lineInfo = getTreeLineInfo(expAST);
            project.addSemanticError(1, NOT_AN_ARRAY, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath );
            return;
        }

        RfNamedElement associatedType = (RfNamedElement) ((IRfAssociatedType) result).getAssociatedType();
        if (!valid(associatedType)) {
            return;
        }
        DataType dataType = ((IRfAssociatedType) result).getDataType();

        // The first 20 aliases also update dataType. The loop after this one strips any further
        // aliases with no limit.
        for (int i = 0; (associatedType instanceof RfTypeAlias) && i < 20; i++) {
            dataType = ((RfTypeAlias) associatedType).getDataType();
            associatedType = ((RfTypeAlias) associatedType).getAssociatedType();
        }

        // Remove the remaining aliases
        while (associatedType instanceof RfTypeAlias) {
            associatedType = ((RfTypeAlias) associatedType).getAssociatedType();
        }

        if (!(associatedType instanceof RfCollectionType)) {
            // It must be an array
            LineInfo lineInfo = getTreeLineInfo(expAST);
            project.addSemanticError(1, NOT_AN_ARRAY, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath );
            return;
        }

        // A collection without an item field leaves the iterator untyped.
        RfField itemField = ((RfCollectionType) associatedType).getItemField();
        if (itemField == null) {
            return;
        }

        // Set the iterator field the array element data type
        field.setDataType(itemField.getDataType());
        field.setAssociatedType(itemField.getAssociatedType());
    }

    /**
     * Check if the type is a flow object type
     */
    public static void checkInputOutput(RfProject rfp, AST typeAST, RfNamedElement type, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        // Input and output fields need a buffer, state or stream type after template parameters
        // and aliases are unwrapped.
        if (typeAST == null || !valid(type)) {
            // Unknown type
            return;
        }

        type = unwrap(type, true, true);
        if (type instanceof IRfClassType) {
            StructKind structKind = ((IRfClassType) type).getStructKind();
            if (structKind == StructKind.BUFFER || structKind == StructKind.STATE || structKind == StructKind.STREAM) {
                // Legal type
                return;
            }
        }

        LineInfo lineInfo = getTreeLineInfo(typeAST);
        rfp.addSemanticError(1, FLOW_REF_FIELD, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, type.getName());
    }

    /**
     * Check if the type is a resource type
     */
    public static void checkLockShare(RfProject rfp, AST typeAST, RfNamedElement type, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        // Lock and share fields need a resource type after unwrapping.
        if (typeAST == null || !valid(type)) {
            // Unknown type
            return;
        }

        type = unwrap(type, true, true);
        if (type instanceof IRfClassType) {
            StructKind structKind = ((IRfClassType) type).getStructKind();
            if (structKind == StructKind.RESOURCE) {
                // Legal type
                return;
            }
        }

        LineInfo lineInfo = getTreeLineInfo(typeAST);
        rfp.addSemanticError(1, RESOURCE_REF_FIELD, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, type.getName());
    }

    /**
     * Check if enum value has been already assigned to a declared item
     */
    public static void checkEnumValue(RfProject rfp, AST idAST, AST expAST, RfProject.ElementContainer enumContainerTree, BitVectorInt value, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        // Reports an enum item whose value the enum type already assigns to another item. The
        // message names that item and where it was declared.
        if (idAST == null || expAST == null || value == null || enumContainerTree == null) {
            return;
        }
        if (enumContainerTree.element instanceof RfEnumType) {
            RfEnumType enumType = (RfEnumType) enumContainerTree.element;
            // The lookup receives the value as an int, together with the new item's name. Items
            // without a declaration are not reported.
            RfEnumItem existingEnumItem = enumType.getEnumItem(value.intValue(), idAST.getText());
            if (existingEnumItem == null) {
                return;
            }
            RfDefElement declaration = existingEnumItem.getDeclaration();
            if (declaration == null) {
                // No declaration to refer to
                return;
            }
            LineInfo lineInfo = getTreeLineInfo(expAST);
            rfp.addSemanticError(1, NOT_ALLOWED_ENUM_VALUE, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, value.intValue(), existingEnumItem.getName(),
                    declaration.getStartLine(), declaration.getParserPath());
        }
    }

    /**
     * Override component instances types
     */
    public static RfNamedElement overrideScope(RfDefElement nearestScopeLayer, StringBuilder hierarchicalPath, Determinant determinant,
            RfNamedElement currentScope) {
        // Returns the replacement type from an override declared in the nearest enclosing struct,
        // or currentScope when none applies. Instance overrides, named by instance path, are tried
        // before type overrides. A replacement is used only if it strictly inherits from
        // currentScope.
        if (nearestScopeLayer == null || currentScope == null) {
            return currentScope;
        }

        // Build the instance path up to the enclosing struct
        StringBuilder hierarchicalPathFull = new StringBuilder("__override__inst__");

        // Collects the names between the layer's element and its struct into the path prefix. A
        // layer inside a named block blk of the struct yields __override__inst__blk., and
        // appending a hierarchicalPath of x.y gives __override__inst__blk.x.y.
        RfStruct structScope = getEnclosingStruct(nearestScopeLayer.getNamedElement_2(), hierarchicalPathFull);
        if (structScope == null) {
            return currentScope;
        }

        Collection<RfNamedElement> overrides = structScope.getLocalMembers(determinant, Collections.<Class<? extends IRfNamedElement>> singleton(RfPropTypeOverride.class));
        if (overrides == null || overrides.isEmpty()) {
            // No override
            return currentScope;
        }

        // Instance overrides need a non-empty path and an exact name match.
        if (hierarchicalPath.length() != 0) {
            String instOverrideName = hierarchicalPathFull.append(hierarchicalPath).toString();

            for (RfNamedElement override : overrides) {
                // Instance specific override
                if (instOverrideName.equals(override.getName())) {
                    RfNamedElement typeReplacement = ((RfPropTypeOverride) override).getTypeTo();
                    if (isLike(typeReplacement, currentScope)) {
                        return typeReplacement;
                    }
                }
            }
        }

        // Type overrides match the replaced type by identity, and the first acceptable one wins.
        for (RfNamedElement override : overrides) {
            // Type specific override
            if (((RfPropTypeOverride) override).getTypeFrom() == currentScope) {
                RfNamedElement typeReplacement = ((RfPropTypeOverride) override).getTypeTo();
                if (isLike(typeReplacement, currentScope)) {
                    return typeReplacement;
                }
            }
        }
        return currentScope;
    }

    /**
     * Get the first struct enclosing this named element, collecting the instance path
     * (Unnamed entities and activities are skipped)
     */
    private static RfStruct getEnclosingStruct(RfNamedElement namedElement, StringBuilder hierarchicalPathFull) {
        // The walk includes the element itself, and names are appended innermost first, each
        // followed by a dot. Activities add nothing, blocks instantiated from another scope add
        // their instance scope name, and anonymous elements are skipped.
        do {
            if (namedElement == null) {
                break;

            } else if (namedElement instanceof RfStruct) {
                return (RfStruct) namedElement;

            } else if (namedElement instanceof RfExecBlock && ((RfExecBlock) namedElement).isActivity()) {
                // Activities are not part of the path

            } else if (namedElement instanceof RfBlock && ((RfBlock) namedElement).getInstanceScopeName() != null) {
                // Instantiated from another scope
                hierarchicalPathFull.append(((RfBlock) namedElement).getInstanceScopeName()).append('.');

            } else if (!namedElement.isAnonymous()) {
                hierarchicalPathFull.append(namedElement.getName()).append('.');
            }
        } while ((namedElement = namedElement.getEnclosingScope()) != null);

        return null;
    }

    /**
     * Override action type
     */
    public static RfNamedElement getOverridenActionHandle(RfDefElement currentScopeLayer, ActionInstance parentActionInstance, Determinant determinant, RfField rfActionHandle) {
        // Walks outward from the parent action instance. At each action it tries instance
        // overrides, then type overrides, of the handle's type. Afterwards it tries the type
        // overrides of the enclosing components, nearest first. The first override whose
        // replacement strictly inherits from the handle's type wins.
        if (rfActionHandle == null) {
            return rfActionHandle;
        }

        List<RfNamedElement> pathSegments = new LinkedList<RfNamedElement>();
        // The parent action instance must be non-null. Its component is read before the loop
        // because the loop variable ends up null.
        ComponentInstance componentInstance = parentActionInstance.getParentComponentInstance();

        do {
            // Scheduling instances and instances without action are skipped
            if (!(parentActionInstance instanceof ISchedulingInstance)) {
                // Scheduling instances add no path segment and are skipped.
                RfStruct rfAction = parentActionInstance.getRfAction();
                if (rfAction != null) {

                    // Store the path segment
                    pathSegments.add(0, parentActionInstance.getRfField());

                    Collection<RfNamedElement> overrides = rfAction.getLocalMembers(determinant,
                            Collections.<Class<? extends IRfNamedElement>> singleton(RfPropTypeOverride.class));
                    if (overrides != null && !overrides.isEmpty()) {
                        // Path segments are inserted at the front, so index 0 is the action whose
                        // overrides are examined, and indexes 1 and up lead down to the handle.
                        // Example: take handle h in action instance c1, with c1 inside action r.
                        // At c1 the name is __override__inst__h, and at r it is
                        // __override__inst__c1.h.
                        StringBuilder hierarchicalPath = new StringBuilder("__override__inst__");
                        for (int i = 1; i < pathSegments.size(); i++) {
                            hierarchicalPath.append(pathSegments.get(i).getName());
                            hierarchicalPath.append('.');
                        }

                        hierarchicalPath.append(rfActionHandle.getName());
                        String instOverrideName = hierarchicalPath.toString();

                        RfNamedElement associatedType = rfActionHandle.getAssociatedType();
                        for (RfNamedElement override : overrides) {
                            if (instOverrideName.equals(override.getName())) {
                                // Instance specific override
                                RfNamedElement typeReplacement = ((RfPropTypeOverride) override).getTypeTo();
                                // The replacement is a new field that takes only the handle's
                                // name, data type and enclosing scope, together with the
                                // replacement type.
                                if (typeReplacement != null && isLike(typeReplacement, associatedType)) {
                                    // Create a shallow copy of the field
                                    RfField rfActionHandleReplacement = new RfField(rfActionHandle.getName(), rfActionHandle.getDataType());
                                    rfActionHandleReplacement.setAssociatedType(typeReplacement);
                                    rfActionHandleReplacement.setEnclosingScope(rfActionHandle.getEnclosingScope());

                                    return rfActionHandleReplacement;
                                }
                            }
                        }

                        for (RfNamedElement override : overrides) {
                            if (((RfPropTypeOverride) override).getTypeFrom() == associatedType) {
                                // Type specific override
                                RfNamedElement typeReplacement = ((RfPropTypeOverride) override).getTypeTo();
                                if (typeReplacement != null && isLike(typeReplacement, associatedType)) {
                                    // Create a shallow copy of the field
                                    RfField rfActionHandleReplacement = new RfField(rfActionHandle.getName(), rfActionHandle.getDataType());
                                    rfActionHandleReplacement.setAssociatedType(typeReplacement);
                                    rfActionHandleReplacement.setEnclosingScope(rfActionHandle.getEnclosingScope());

                                    return rfActionHandleReplacement;
                                }
                            }
                        }
                    }
                }
            }
        } while ((parentActionInstance = parentActionInstance.getParentActionInstance()) != null);

        // Type specific overrides of the enclosing components
        RfNamedElement associatedType = rfActionHandle.getAssociatedType();
        // Component overrides are matched by type only, never by instance path. A component with
        // no local overrides is treated as an empty list.
        for (; componentInstance != null; componentInstance = componentInstance.getParentComponentInstance()) {
            Collection<RfNamedElement> overrides = componentInstance.getRfComponent().getLocalMembers(determinant,
                    Collections.<Class<? extends IRfNamedElement>> singleton(RfPropTypeOverride.class));
            for (RfNamedElement override : overrides == null ? Collections.<RfNamedElement> emptyList() : overrides) {
                RfNamedElement typeReplacement = ((RfPropTypeOverride) override).getTypeTo();
                if (((RfPropTypeOverride) override).getTypeFrom() == associatedType && typeReplacement != null
                        && isLike(typeReplacement, associatedType)) {
                    RfField rfActionHandleReplacement = new RfField(rfActionHandle.getName(), rfActionHandle.getDataType());
                    rfActionHandleReplacement.setAssociatedType(typeReplacement);
                    rfActionHandleReplacement.setEnclosingScope(rfActionHandle.getEnclosingScope());
                    return rfActionHandleReplacement;
                }
            }
        }
        return rfActionHandle;
    }

    /**
     * Filter the result element to report ambiguous or transitive access errors
     */
    public static final RfNamedElement unwrapElement(RfProject project, RfNamedElement currentScope, AST id, boolean isMethod, RfNamedElement element, ParserPath parserPath) {
        // Turns lookup error wrappers into elements. An ambiguous result becomes its first
        // candidate and a transitive one becomes its candidate, each with an error report. Other
        // elements pass through. These reports are not guarded by parserPath.
        if (element instanceof AmbiguousAccessError) {
            String packageName1 = getEnclosingPackageOrComponentName(((AmbiguousAccessError) element).getCandidate1());
            String packageName2 = getEnclosingPackageOrComponentName(((AmbiguousAccessError) element).getCandidate2());

            // Although ambiguous return the first candidate
            element = ((AmbiguousAccessError) element).getCandidate1();

            // The message depends on the call context for methods and on the first candidate's
            // class otherwise.
            if (isMethod) {
                // The referenced function is ambiguous
                project.addSemanticError(1, AMBIGUOUS_FUNCTION, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), packageName1, packageName2);

            } else if (element instanceof RfField) {
                // The specified field is ambiguous
                project.addSemanticError(1, AMBIGUOUS_FIELD, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), packageName1, packageName2);

            } else {
                // Specified member scope is ambiguous
                project.addSemanticError(1, AMBIGUOUS_TYPE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), packageName1, packageName2);
            }
        }
        if (element instanceof TransitiveAccessError) {
            // Object was found in a package that was not imported
            String packageName1 = getEnclosingPackageOrComponentName(((TransitiveAccessError) element).getCandidate());
            // The current scope's package or component name is quoted as the place of access.
            String packageName2 = getEnclosingPackageOrComponentName(currentScope);
            element = ((TransitiveAccessError) element).getCandidate();

            // Illegal access of a transitively imported object (error)
            project.addSemanticError(1, ILLEGAL_PACKAGE_ACCESS, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                    id.getLine(), parserPath, id.getText(), packageName1, packageName2);
        }

        return element;
    }

    private static final String getEnclosingPackageOrComponentName(RfNamedElement element) {
        // Names the package or component an element lives in, for ambiguity and access messages,
        // falling back to main.
        RfDefElement declaration = element.getDeclaration();
        if (declaration == null) {
            // No declaration for this element
            RfNamedElement packageOrComponent = getEnclosingPackageOrComponent(element);
            if (packageOrComponent != null) {
                return packageOrComponent.getName();
            }
            return "main";
        }

        String packageName = declaration.getPackageName();
        // An element declared inside a struct reports its component's name when it is inside a
        // component, the declaration's package name when it is inside a package, and main when
        // neither encloses it.
        if (declaration.getEnclosingStructDef() != null) {
            RfNamedElement packageOrComponent = getEnclosingPackageOrComponent(element);
            if (packageOrComponent == null) {
                // Inner type defined in the main scope
                return "main";
            }
            if (packageOrComponent instanceof RfPackage) {
                return packageName;
            }

            // Inner type defined in a component
            return packageOrComponent.getName();
        }

        return packageName;
    }

    /**
     * @return the enclosing package or component for this element
     */
    public static final RfNamedElement getEnclosingPackageOrComponent(RfNamedElement element) {
        // The element itself is tested first. The element must not be null.
        do {
            if (element instanceof RfPackage) {
                return element;
            } else if (element instanceof RfStruct && ((RfStruct) element).getStructKind() == StructKind.COMPONENT) {
                return element;
            }
        } while ((element = element.getEnclosingScope()) != null);

        return null;
    }

    public static RfNamedElement createTemplateInstance(RfProject project, Determinant determinant, RfNamedElement teplateStruct, AST id, List<RfNamedElement> instanceParameters, int index, ParserPath parserPath,
            RfFileDef rfFileDef) {
        // Instantiates a template struct with the given parameters and records a type dependency
        // on the instance. A type that is not a template is reported but returned as it is, so
        // later checks still see the resolved struct.
        if (teplateStruct == null || !valid(teplateStruct)) {
            setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
            return SemanticWalker.UNRESOLVED_ELEMENT;
        }

        RfNamedElement result = teplateStruct;
        if (!(result instanceof RfTemplateStruct)) {
            // Non-template struct type
            project.addSemanticError(1, NOT_A_TEMPLATE, null, id.getOffset(), id.getOffset() + id.getText().length(), null, id.getLine(), parserPath,
                    id.getText());
            setTransientResult(id, result);
            return result;
        }

        // Instantiate the template object
        result = ((RfTemplateStruct) result).getTemplateInstance(project, id, instanceParameters, rfFileDef, parserPath);
        setTransientResult(id, result);

        // Create reference to struct element
        rfFileDef.createTypeDependency(project, result, id.getText());

        return result;
    }

    /**
     * Resolve a type, or the last field or method of a static reference
     */
    public static RfNamedElement resolveType(RfProject project, ElementScope currentScope, ElementScope typeParamScope, AST id, StructKind structKind, boolean isFirst, boolean isLast, StaticRefElementKind elementKind, boolean isStrictUsageBefore, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        // Resolves one segment of a type name or static reference, trying these sources in order.
        // First comes a package alias (first segment only), then a template type parameter of
        // typeParamScope. Next come a strict member lookup and a lookup that ignores the offset.
        // Then come the template struct parameters of an instance, and finally a forward lookup
        // when not in strict mode.
        if (currentScope == null || !valid(currentScope.enclosingScope)) {
            return SemanticWalker.UNRESOLVED_ELEMENT;
        }

        // Last member may be a method or a field
        boolean isMethod = isLast && elementKind == StaticRefElementKind.METHOD;
        // Only the last segment can be a method or a field; earlier segments are always looked up
        // as types.
        boolean isField = isLast && elementKind == StaticRefElementKind.FIELD;

        RfNamedElement result = null;

        // Package aliases (for first element only)
        if (isFirst && (currentScope.lexicalScope instanceof RfScopeDefElement)) {
            result = currentScope.lexicalScope.getPackageAlias(id.getText());
        }

        // Check for template parameter
        if (result == null && typeParamScope != null && valid(typeParamScope.enclosingScope)) {
            RfNamedElement enclosingScope = typeParamScope.enclosingScope;
            result = enclosingScope.getLocalMember(typeParamScope.determinant, Collections.<Class<? extends IRfNamedElement>> singleton(RfTemplateParam.RfTemplateTypeParam.class),
                    id.getText(), false, null);
        }

        RfNamedElement enclosingScope = currentScope.enclosingScope;

        // Members in this scope
        UsageBeforeDefFilter usageBeforeFilter = new UsageBeforeDefFilter(index, id.getOffset());
        // This first lookup passes the identifier's offset, so a declaration later in the same
        // file is rejected here.
        if (result == null) {
            result = enclosingScope.getMember(currentScope.lexicalScope, currentScope.determinant, id.getText(), isFirst, isFirst,
                    isMethod ? MEMBER_METHODS : isField ? MEMBER_FIELDS : MEMBER_TYPES, usageBeforeFilter);
        }

        // The filter keeps the first import layer handed to it during the lookup. In strict mode
        // that import's declaration is reported as used before import.
        if (usageBeforeFilter.importElement != null && isStrictUsageBefore) {
            RfDefElement declaration = (RfDefElement) usageBeforeFilter.importElement.getDeclaration();
            if (declaration != null) {
                // The specified name is used before being imported
                project.addSemanticError(1, USAGE_BEFORE_IMPORT, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), declaration.getStartLine(), declaration.getParserPath());
            }
        }

        // The retry turns off the offset test but still rejects later files. In strict mode, a
        // name found only this way is reported as used before declaration and returned, so
        // resolution continues. Such a name without a declaration is dropped.
        if (result == null) {
            // Look up again without the usage before definition restriction
            result = enclosingScope.getMember(currentScope.lexicalScope, currentScope.determinant, id.getText(), isFirst, isFirst,
                    isMethod ? MEMBER_METHODS : isField ? MEMBER_FIELDS : MEMBER_TYPES, new UsageBeforeDefFilter(index, -1));

            if (result != null && isStrictUsageBefore) {
                RfDefElement declaration = result.getDeclaration();
                if (declaration != null) {
                    // The specified name is used before being defined
                    project.addSemanticError(1, USAGE_BEFORE_DECLARATION, null, id.getOffset(), id.getOffset() + id.getText().length(),
                            null, id.getLine(), parserPath, id.getText(), declaration.getStartLine(), declaration.getParserPath());
                    setTransientResult(id, result);
                    return result;
                }

                result = null;
            }
        }

        // Inside a template instance, the type parameters are taken from the template struct, and
        // instance type parameters are unwrapped. The local enclosingScope is reset right after
        // this, so the messages still name the instance.
        if (result == null && typeParamScope != null && valid(typeParamScope.enclosingScope)) {
            // In template instance typing scope, check the parameters of the template struct
            enclosingScope = typeParamScope.enclosingScope;
            if (enclosingScope instanceof RfTemplateInstance) {
                enclosingScope = ((RfTemplateInstance) enclosingScope).getTemplateStruct();

                // Get the type parameter result
                result = enclosingScope.getLocalMember(typeParamScope.determinant, Collections.<Class<? extends IRfNamedElement>> singleton(RfTemplateParam.RfTemplateTypeParam.class), id.getText(), false, null);
                result = unwrap(result, true, false);
            }
        }

        // Look up forward declarations in the current enclosing scope
        enclosingScope = currentScope.enclosingScope;
        if (result == null && !isStrictUsageBefore) {

            final StructKind finalStructKind = structKind;
            // Unlike UsageBeforeDefFilter, this filter has no file-order test, so types declared
            // in any later file are found. It only keeps struct and enum names apart, rejecting
            // structs when ENUM_TYPE is expected and enum types otherwise.
            IRfElementFilter forwardDeclarationFilter = new IRfElementFilter() {
                @Override
                public boolean validElement(IRfNamedElement candidate) {
                    if ((candidate instanceof RfStruct) && (finalStructKind == StructKind.ENUM_TYPE)
                            || ((candidate instanceof RfEnumType) && (finalStructKind != StructKind.ENUM_TYPE))) {
                        // Struct and enum types do not match each other
                        return false;
                    }
                    return true;
                }

                @Override
                public int resultMaxSize() {
                    return 1;
                }

                @Override
                public boolean allowEnumElement() {
                    return true;
                }
            };

            result = enclosingScope.getMember(currentScope.lexicalScope, currentScope.determinant, id.getText(), isFirst, isFirst,
                    isMethod ? MEMBER_METHODS : isField ? MEMBER_FIELDS : MEMBER_TYPES, forwardDeclarationFilter);
        }

        result = unwrapElement(project, enclosingScope, id, isMethod, result, parserPath);

        // The message depends on what was expected: a function, a first field, a later field, a
        // type inside a template instance, or a plain type.
        if (result == null) {
            if (isMethod) {
                // The function is unknown in the scope
                project.addSemanticError(1, UNDECLARED_FUNCTION, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());
            } else if (isField && isFirst) {
                // The field is unknown in the scope
                project.addSemanticError(1, UNDECLARED_IDENTIFIER, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());
            } else if (isField && !isFirst) {
                // The field is not a member of the scope
                project.addSemanticError(1, UNDECLARED_FUNCTION2, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), enclosingScope.getName());
            } else if (enclosingScope instanceof RfTemplateInstance && !isStrictUsageBefore) {
                // The type is unknown in the template instance scope
                project.addSemanticError(1, UNDECLARED_TYPE2, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText(), enclosingScope.getName());
            } else {
                // Illegal type usage (error)
                project.addSemanticError(1, UNDECLARED_TYPE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());
            }

            result = SemanticWalker.UNRESOLVED_ELEMENT;
            setTransientResult(id, result);
            return result;

        } else if (result instanceof RfTemplateParam.RfTemplateTypeParam) {
            // The result of a type parameter is either its template argument type
            // or the default template type
            int index2 = ((RfTemplateParam.RfTemplateTypeParam) result).getIndex();
            // A type parameter resolves by its index: to the instance's argument, or, in the
            // template struct itself, to the default parameter. A missing one is reported as
            // undeclared.
            if (enclosingScope instanceof RfTemplateInstance) {
                result = ((RfTemplateInstance) enclosingScope).getInstanceParameter(index2);

            } else if (enclosingScope instanceof RfTemplateStruct) {
                result = ((RfTemplateStruct) enclosingScope).getParameter(index2);
            }
            if (result == null) {
                // Illegal type usage (error)
                project.addSemanticError(1, UNDECLARED_TYPE, null, id.getOffset(), id.getOffset() + id.getText().length(), null,
                        id.getLine(), parserPath, id.getText());
                result = SemanticWalker.UNRESOLVED_ELEMENT;
            }
        }

        // Check legal access for package members
        if (!isFirst) {
            // A later segment found through a package but declared in a different package is
            // reported as an illegal package access.
            if (enclosingScope instanceof RfPackage) {
                RfNamedElement enclosingScope1 = result.getEnclosingScope();
                if ((enclosingScope1 instanceof RfPackage) && (enclosingScope != enclosingScope1)) {
                    String packageName1 = getEnclosingPackageOrComponentName(enclosingScope);
                    String packageName2 = getEnclosingPackageOrComponentName(enclosingScope1);

                    project.addSemanticError(1, ILLEGAL_PACKAGE_ACCESS, null, id.getOffset(), id.getOffset() + id.getText().length(),
                            null, id.getLine(), parserPath, id.getText(), enclosingScope1.getName(), packageName1, packageName2);
                }
            }
        }

        // Set the transient result
        setTransientResult(id, result);
        if (!valid(result)) {
            return result;
        }

        // Types record a type dependency, and fields or methods record a variable dependency.
        // Unresolved results record nothing.
        if (!isMethod && !isField) {
            // Create reference to struct element
            rfFileDef.createTypeDependency(project, result, id.getText());

        } else {
            // Create reference to variable element
            rfFileDef.createVariableDependency(project, result, id.getText());
        }

        return result;
    }

    /**
     * Check the type (does an error if resolved is not an array)
     */
    public static void reportNonArrayElementError(RfProject project, AST id, RfNamedElement rfElement, RfNamedElement associatedType,
            ParserPath parserPath) {
        // Reports indexing of an element whose type cannot be indexed. Resource pools,
        // collections, block arrays and numeric types are accepted.
        if (id == null || !valid(rfElement)) {
            return;
        }
        if (associatedType == SemanticWalker.UNRESOLVED_ELEMENT || associatedType == null) {
            return;
        }

        if ((rfElement instanceof RfField) && ((RfField) rfElement).getFieldModifier() == FieldModifier.POOL && associatedType instanceof IRfClassType
                && ((IRfClassType) associatedType).getStructKind() == StructKind.RESOURCE) {
            // A pool of resources may be selected
            return;
        }

        if (associatedType instanceof RfCollectionType) {
            return;
        }
        if (associatedType instanceof RfBlock && ((RfBlock) associatedType).isBlockArray()) {
            return;
        }
        if (associatedType.isNumericType()) {
            // Numeric types are accepted
            return;
        }

        LineInfo lineInfo = getTreeLineInfo(id);
        project.addSemanticError(1, NOT_AN_ARRAY, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath);
    }

    /**
     * Report an error on element select from a set
     */
    public static void reportNotAllowedSetSelectError(RfProject project, AST id, RfNamedElement rfElement, RfNamedElement associatedType,
            ParserPath parserPath) {
        // Selecting from a set collection is always reported; other types pass.
        if (id == null || !valid(rfElement)) {
            return;
        }

        if ((associatedType instanceof RfCollectionType) && ((RfCollectionType) associatedType).getCollectionKind() == DataType.CollectionKind.SET) {
            LineInfo lineInfo = getTreeLineInfo(id);
            project.addSemanticError(1, NOT_ALLOWED_SELECT, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath);
        }
    }

    /**
     * Check the array dimension to not be negative
     */
    public static void checkArrayDimention(RfProject project, BitVectorInt arrayDim, AST arrayDimAST, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        // A reference vector is evaluated later, and non-negative values pass. Null or negative
        // values are reported, with null printed as 0.
        if (arrayDimAST == null) {
            // Unknown context
            return;
        }
        if (arrayDim instanceof BitVectorRef) {
            // Will be checked at a later time
            return;
        }
        if (arrayDim != null && arrayDim.intValue() >= 0) {
            // A normal value
            return;
        }
        String value = (arrayDim == null) ? "0" : arrayDim.toString();
        LineInfo lineInfo = getTreeLineInfo(arrayDimAST);
        project.addSemanticError(1, NOT_AN_ARRAY_DIMENTION, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, value);
    }

    /**
     * Check if a type may be imported
     */
    public static void checkAllowedImportedElement(RfProject project, AST typeAST, RfNamedElement importedType, boolean isWhildcard, ParserPath parserPath) {
        // Checks an import. A generic template struct cannot be imported, and a type that is, or
        // lies inside, a component gets a level-2 report.
        if (typeAST == null || importedType == null) {
            // No scope to check
            return;
        }

        String importedName = importedType.getName();
        // Template instance names are unqualified only for the messages.
        if (importedType instanceof RfTemplateInstance) {
            importedName = SemanticUtils.unqualifiedName(importedName);
        }

        if (importedType instanceof RfTemplateStruct && ((RfTemplateStruct) importedType).isTemplateStuct()) {
            // Cannot import a template struct (only instances are allowed)
            LineInfo lineInfo = getTreeLineInfo(typeAST);
            project.addSemanticError(1, ILLEGAL_TEMPLATE_TYPE_USAGE, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath,
                    importedName);
            return;
        }

        RfNamedElement enclosingScope = importedType;
        do {
            if ((enclosingScope instanceof RfStruct) && ((RfStruct) enclosingScope).isComponent()) {
                // Imported types must be a package (or a package member)
                LineInfo lineInfo = getTreeLineInfo(typeAST);
                project.addSemanticError(2, ILLEGAL_PACKAGE_IMPORT, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath, importedName);
                return;
            }
        } while ((enclosingScope = enclosingScope.getEnclosingScope()) != null);
    }

    /**
     * Each constraint must have at least one reference to an action handle random attribute
     */
    public static void checkValidConstraint(RfProject project, RfDefElement currentScopeLayer, AST constraintAST, boolean hasActionReference, boolean hasRandFieldReference,
            boolean hasActionRandFieldReference, boolean hasConstraintItems, ParserPath parserPath) {
        // Reports only the first missing reference, in this order: no action reference, then no
        // random field, then no random action field. The last two are reported at level 2. Nothing
        // is reported when there are no constraint items.
        if (constraintAST == null || !hasConstraintItems) {
            return;
        }
        if (currentScopeLayer == null) {
            // Unknown element, no error reported
            return;
        }

        if (!hasActionReference) {
            LineInfo lineInfo = getTreeLineInfo(constraintAST);
            project.addSemanticError(1, ILLEGAL_CONSTRAINT, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath);

        } else if (!hasRandFieldReference) {
            LineInfo lineInfo = getTreeLineInfo(constraintAST);
            project.addSemanticError(2, NON_RAND_CONSTRAINT, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath);

        } else if (!hasActionRandFieldReference) {
            LineInfo lineInfo = getTreeLineInfo(constraintAST);
            project.addSemanticError(2, VACUOUS_CONSTRAINT, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath);
        }
    }

    /**
     * Returns true whenever no non-random report should follow. That covers unknown elements,
     * non-fields, comp and prev, rand fields, flow or resource fields, and action handles.
     */
    public static boolean isRand(RfNamedElement candidate) {
        if (!valid(candidate)) {
            // Unknown element, no error will be reported
            return true;
        }
        if (!(candidate instanceof RfField)) {
            // Only fields may be random or non-random
            return true;
        }

        if ((candidate instanceof RfPredefinedField) && "comp".equals(candidate.getName())) {
            // Reference to component
            return true;
        }
        if ((candidate instanceof RfPredefinedField) && "prev".equals(candidate.getName())) {
            // Reference to previous state
            return true;
        }
        if (((RfField) candidate).isRand()) {
            return true;
        }
        if (((RfField) candidate).isOutput() || ((RfField) candidate).isInput() || ((RfField) candidate).isShare() || ((RfField) candidate).isLock()) {
            // Flow and resource attributes are random
            return true;
        }
        if (((RfField) candidate).isActionHandle()) {
            // Action handles are random
            return true;
        }
        return false;
    }

    /**
     * True when the candidate is random and is either action-qualified or declared in a struct
     * other than the current one or its ancestors. Members of the current action or its ancestors
     * give false.
     */
    public static boolean isRandActionMember(RfNamedElement candidate, RfNamedElement currentScope) {
        if (!valid(candidate)) {
            // Unknown element, no error will be reported
            return true;
        }
        if (!isRand(candidate)) {
            // Non-random attribute
            return false;
        }
        if (candidate instanceof RfField && ((RfField) candidate).isActionQualified()) {
            return true;
        }

        // Without an enclosing struct on either side, the candidate is not counted as a member of
        // another action.
        RfStruct enclosingScope1 = currentScope.getEnclosingScope(RfStruct.class);
        if (enclosingScope1 == null) {
            return false;
        }

        RfStruct enclosingScope2 = candidate.getEnclosingScope(RfStruct.class);
        if (enclosingScope2 == null) {
            return false;
        }
        if (enclosingScope1 == enclosingScope2 || enclosingScope1.isLike(enclosingScope2)) {
            // Self or inheritance hierarchy reference
            return false;
        }

        // Member of another action
        return true;
    }

    /**
     * Like isRandActionMember without the randomness test: true for valid elements declared in a
     * struct other than the current one or its ancestors.
     */
    public static boolean isActionHandleMember(RfNamedElement candidate, RfNamedElement currentScope) {
        if (!valid(candidate)) {
            // Unknown element, no error will be reported
            return true;
        }

        RfStruct enclosingScope1 = currentScope.getEnclosingScope(RfStruct.class);
        RfStruct enclosingScope2 = candidate.getEnclosingScope(RfStruct.class);
        if (enclosingScope2 == null) {
            return false;
        }
        if (enclosingScope1 == enclosingScope2 || enclosingScope1.isLike(enclosingScope2)) {
            // Self or inheritance hierarchy reference
            return false;
        }

        // Member of another action
        return true;
    }

    /**
     * Get the value of the specified enum item
     */
    public static BitVectorInt getEnumItemValue(RfProject rfp, Determinant determinant, RfEnumType currentScope, AST id, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        // Search for the member in the current scope
        RfEnumItem enumItem = (RfEnumItem) currentScope.getLocalMember(determinant, Collections.<Class<? extends IRfNamedElement>> singleton(RfEnumItem.class), id.getText(), false, null);

        // The lookup is local to the enum type. An unknown item is reported, its node is marked
        // unresolved, and null is returned.
        if (enumItem == null) {
            // The specified enum item is unknown
            rfp.addSemanticError(1, UNDECLARED_IDENTIFIER, null, id.getOffset(), id.getOffset() + id.getText().length(), null, id.getLine(), parserPath, id.getText());
            // Set the unresolved element
            setTransientResult(id, SemanticWalker.UNRESOLVED_ELEMENT);
            return null;
        }

        // Set the field result
        setTransientResult(id, enumItem);

        return enumItem.getInitialValue(-1);
    }

    /**
     * Check that a generic template struct is not used as a type
     */
    public static void checkAllowedAssociatedType(RfProject project, AST dtAST, RfNamedElement rfType, ParserPath parserPath) {
        // Reports a generic template struct used directly as a type.
        if (!valid(rfType)) {
            // Unknown context
            return;
        }
        if (dtAST == null) {
            // Unknown context
            return;
        }
        // An exact class test, so subclasses of RfTemplateStruct are not reported here.
        if (rfType.getClass() != RfTemplateStruct.class) {
            return;
        }

        LineInfo lineInfo = getTreeLineInfo(dtAST);
        project.addSemanticError(1, ILLEGAL_TEMPLATE_TYPE_USAGE2, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, rfType.getName());
    }

    /**
     * Check if a default constraint is allowed in its context
     */
    public static void checkIllegalDefaultConstraint(RfProject project, AST defaultAST, boolean isConditionalConstraint, boolean isActivityBlock, boolean isDynamicConstraint, AST id, RfNamedElement hidElement, AST exprAST, RfNamedElement exprElement, ParserPath parserPath) {
        // Default constraints are rejected under conditions and in dynamic constraints. Otherwise
        // the default value is checked as an assignment, with defaultAST as the operator. The
        // reported line comes from id, so id must be non-null.
        LineInfo lineInfo = getTreeLineInfo(defaultAST);

        if (isConditionalConstraint) {
            // Not allowed in conditional constraints
            project.addSemanticError(1, DEFAULT_CONSTRAINT_MSG1, null, lineInfo.realOffset, lineInfo.virtOffset, null, id.getLine(), parserPath);
            return;

        } else if (isDynamicConstraint) {
            // Not allowed in dynamic constraints
            project.addSemanticError(1, DEFAULT_CONSTRAINT_MSG2, null, lineInfo.realOffset, lineInfo.virtOffset, null, id.getLine(), parserPath);
            return;
        }

        // Check assignment
        checkIllegalAssignment(project, defaultAST, id, hidElement, exprAST, exprElement, parserPath);
    }

    /**
     * Check for illegal template struct results
     */
    public static RfNamedElement checkAllowedTemplateStruct(RfProject profile, Determinant determinant, RfNamedElement element, AST id, boolean isLast, boolean isExtend, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        // A generic template struct is reported unless it is the last segment of an extend, and
        // the element is returned in either case. An invalid element becomes UNRESOLVED_ELEMENT.
        if (element == null || !valid(element)) {
            return SemanticWalker.UNRESOLVED_ELEMENT;
        }

        // Check if the element is a generic template struct
        if (element instanceof RfTemplateStruct && ((RfTemplateStruct) element).isTemplateStuct()) {
            if (!isLast || !isExtend) {
                // Only extensions may reference the generic template struct
                profile.addSemanticError(1, ILLEGAL_TEMPLATE_TYPE_USAGE, null, id.getOffset(), id.getOffset() + id.getText().length(), null, id.getLine(), parserPath, id.getText());
            }
        }

        return element;
    }

    /**
     * Checks what a traversal may name: a dynamic constraint block, an action-qualified field, or
     * a non-abstract action type, also through an array of actions.
     */
    public static void checkTraversalType(RfProject project, AST typeAST, RfNamedElement member, RfNamedElement assocType, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        if (typeAST == null || !valid(assocType)) {
            return;
        }
        if (member != null && !valid(member)) {
            // Unknown member (error already logged)
            return;
        }

        LineInfo lineInfo = getTreeLineInfo(typeAST);
        if (member instanceof RfBlock) {
            if (!((RfBlock) member).isDynamicConstraint()) {
                // Only dynamic constraints may be traversed
                project.addSemanticError(1, NOT_ALLOWED_TRAVERSAL2, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, member.getName());
            }
            return;

        } else if (member instanceof RfField && ((RfField) member).isActionQualified()) {
            return;
        }

        // One array level is removed, so an array of actions passes like a single action.
        assocType = unwrap(assocType, true, true);
        if (assocType instanceof RfCollectionType && ((RfCollectionType) assocType).getCollectionKind() == DataType.CollectionKind.ARRAY) {
            assocType = ((RfCollectionType) assocType).getAssociatedType();
        }

        if (assocType instanceof IRfClassType) {
            StructKind structKind = ((IRfClassType) assocType).getStructKind();
            if (structKind == StructKind.ACTION) {
                return;
            } else if (structKind == StructKind.ACTION_ABSTRACT) {
                project.addSemanticError(1, NOT_ALLOWED_TRAVERSAL3, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line,
                        parserPath, assocType.getName());
                return;
            }
        }

        project.addSemanticError(1, NOT_ALLOWED_TRAVERSAL, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, assocType.getName());
    }

    /**
     * Checks if the specified element is a constant, reporting an error otherwise
     */
    public static boolean checkIsConstant(RfProject project, AST expressionAST, RfNamedElement namedElement, int index, ParserPath path, RfFileDef rfFileDef) {
        // Returns true for anything acceptable as a constant and reports the rest. Invalid
        // elements return true, so no second error appears.
        if (!valid(namedElement)) {
            // Error is already reported or will be reported later
            return true;
        }
        if (namedElement instanceof RfField && ((RfField) namedElement).isConstant()) {
            // Constant value
            return true;
        }
        // An exact class test against the type classes, so subclasses that are not listed do not
        // count as types here.
        if (MEMBER_TYPES.contains(namedElement.getClass())) {
            // Type element
            return true;
        }
        if (namedElement instanceof RfTemplateParam) {
            // Template parameter
            return true;
        }
        if (namedElement instanceof RfTemplateParam.RfInstanceTypeParam || namedElement instanceof RfTemplateParam.RfInstanceValueParam) {
            // Replaced parameter
            return true;
        }
        if (namedElement instanceof RfEnumType) {
            // Enumerated type
            return true;
        }
        if ((namedElement instanceof RfPredefinedMethod) && (namedElement.getEnclosingScope() instanceof RfCollectionType)) {
            // Predefined collection method
            return true;
        }
        // Elements typed as collections are accepted as well.
        if ((namedElement instanceof RfAssociatedType) && ((RfAssociatedType) namedElement).getAssociatedType() instanceof RfCollectionType) {
            // Collection typed element
            return true;
        }

        LineInfo lineInfo = getTreeLineInfo(expressionAST);
        project.addSemanticError(1, NOT_A_CONSTANT, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, path, namedElement.getName());
        return false;
    }

    /**
     * The items composing the cross must be cover points, not crosses
     */
    public static void checkCoverCrossItem(RfProject project, AST idAST, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        if (idAST == null) {
            return;
        }
        // Reads the element resolved earlier for this node, so this check must run after the item
        // has been resolved.
        RfNamedElement namedElement = getTransientResult(RfNamedElement.class, idAST);
        if (!valid(namedElement)) {
            return;
        }

        if ((namedElement instanceof RfField) && ((RfField) namedElement).getFieldModifier() == FieldModifier.COVERCROSS) {
            LineInfo lineInfo = getTreeLineInfo(idAST);
            project.addSemanticError(1, NOT_A_COVERPOINT, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, namedElement.getName());
        }
    }

    /**
     * Immutable field access
     */
    public static void checkImmutableFieldAccess(RfProject project, AST pathAST, RfNamedElement namedElement, ParserPath parserPath) {
        if (pathAST == null) {
            return;
        }
        if (!valid(namedElement)) {
            return;
        }

        // Check if this is a component field access
        RfNamedElement enclosingScope = namedElement.getEnclosingScope();
        // Any valid element declared directly in a component is reported as immutable here.
        if ((enclosingScope instanceof RfStruct) && enclosingScope.isComponent()) {
            LineInfo lineInfo = getTreeLineInfo(pathAST);
            project.addSemanticError(1, ILLEGAL_MODIFICATION, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, namedElement.getName());
        }

    }

    /**
     * Immutable function access
     */
    public static void checkImmutableFunctionAccess(RfProject project, AST idAST, RfNamedElement prevElement, RfNamedElement namedElement, ParserPath parserPath) {
        if (idAST == null || prevElement == null) {
            return;
        }
        if (!valid(namedElement)) {
            return;
        }

        // Collection method called on a component field
        RfNamedElement enclosingScope = prevElement.getEnclosingScope();
        if ((enclosingScope instanceof RfStruct) && enclosingScope.isComponent()
                && (namedElement instanceof RfPredefinedMethod) && (namedElement.getEnclosingScope() instanceof RfCollectionType)) {

            // Check if this is a modifying method
            String name = namedElement.getName();
            // These collection method names count as modifying. Any other collection method, such
            // as size, passes.
            if ("push_front".equals(name) || "push_back".equals(name) || "insert".equals(name) || "clear".equals(name) || "delete".equals(name)
                    || "pop_front".equals(name) || "pop_back".equals(name) || "set".equals(name)) {

                LineInfo lineInfo = getTreeLineInfo(idAST);
                project.addSemanticError(1, ILLEGAL_MODIFICATION, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, prevElement.getName());
            }
        }
    }

    /**
     * @return the number of arguments with no initial value
     */
    public static int getNofArgumentsNoDefault(List<RfField> arguments) {
        // Counts the arguments without an initial value, so (a, b = 1, c) gives 2. An argument
        // with no data type counts as having no default.
        if (arguments == null || arguments.isEmpty()) {
            return 0;
        }

        int nofArgumentsNoDefault = 0;
        for (RfField argument : arguments) {
            DataType dataType = argument.getDataType();
            if (dataType != null && dataType.getInitialValue() != null) {
                // Argument has a default value
                continue;
            }
            nofArgumentsNoDefault++;
        }
        return nofArgumentsNoDefault;
    }

    /**
     * Check illegal value parameter type
     */
    public static void checkIllegalValueParam(RfProject project, AST idAST, RfNamedElement namedElement, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        if (!valid(namedElement)) {
            return;
        }

        LineInfo lineInfo = getTreeLineInfo(idAST);
        // A collection value parameter is reported at level 2 and a struct value parameter at
        // level 1.
        if (namedElement instanceof RfCollectionType) {
            // Non-standard. Issue a warning
            project.addSemanticError(2, NON_STANDARD_PARAMETER, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, idAST.getText());
        }
        if (namedElement instanceof RfStruct) {
            // Explicit error
            project.addSemanticError(1, ILLEGAL_PARAMETER, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, idAST.getText());
        }
    }

    /**
     * Set the associated type of a typedef, checking for alias cycles
     */
    public static void setTypedefAssociatedType(RfProject project, AST idAST, RfTypeAlias namedElement, RfNamedElement type, int index, ParserPath parserPath, RfFileDef rfFileDef) {
        if (!valid(namedElement)) {
            return;
        }

        // A type that is not an alias cannot start a cycle, so it is set directly.
        if (!(type instanceof RfTypeAlias)) {
            namedElement.setAssociatedType(type);
            return;
        }

        // In case the associated type is an alias chain, check for cycle
        RfNamedElement resolvedElement = type;
        // Follows the alias chain. Reaching the alias being defined is a cycle: defining A as B
        // while B is an alias of A reaches A on the first hop. A chain that reaches a 22nd hop is
        // reported the same way. In both cases the typedef is set to UNRESOLVED_ELEMENT.
        for (int i = 0; resolvedElement instanceof RfTypeAlias; i++) {
            resolvedElement = ((RfTypeAlias) resolvedElement).getAssociatedType();
            if (i > 20 || namedElement == resolvedElement) {
                // Cycle or too many chained aliases
                LineInfo lineInfo = getTreeLineInfo(idAST);
                project.addSemanticError(1, CIRCULAR_TYPEDEF, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, idAST.getText());
                namedElement.setAssociatedType(SemanticWalker.UNRESOLVED_ELEMENT);
                return;
            }
        }
        namedElement.setAssociatedType(type);
    }

    /**
     * @return the size of the specified element
     */
    public static final int nofBits(IRfAssociatedType element) {
        // Bit width of a typed element. Enums give 32. Otherwise the result is nofBits of the data
        // type of the last alias in the chain, or of the element itself when its type is not an
        // alias. It is -1 when there is no data type.
        if (element == null) {
            return -1;
        }

        // Get the data type for the original element
        IRfNamedElement resolvedAssocType = element.getAssociatedType();
        if (resolvedAssocType instanceof RfEnumType) {
            // Enums are 32 bits
            return 32;
        }
        DataType lastDataType = element.getDataType();

        // Follow the aliases
        for (int i = 0; i < 20; i++) {
            // Each alias hop replaces the data type with the alias's own. A field of an alias
            // declared over bit[8] takes the alias's data type. Up to 20 hops are followed.
            if (resolvedAssocType instanceof RfEnumType) {
                return 32;

            } else if (resolvedAssocType instanceof RfTypeAlias) {
                lastDataType = ((RfTypeAlias) resolvedAssocType).getDataType();
                resolvedAssocType = ((RfTypeAlias) resolvedAssocType).getAssociatedType();

            } else {
                break;
            }
        }
        return (lastDataType == null) ? -1 : lastDataType.nofBits();
    }

    /**
     * @return true if the element is signed
     */
    public static final boolean hasSign(IRfAssociatedType element) {
        // Uses the same alias walk as nofBits. A null element, an enum, or a missing data type
        // counts as signed.
        if (element == null) {
            return true;
        }

        // Get the data type for the original element
        IRfNamedElement resolvedAssocType = element.getAssociatedType();
        if (resolvedAssocType instanceof RfEnumType) {
            // Enums are signed
            return true;
        }
        DataType lastDataType = element.getDataType();

        // Follow the aliases
        for (int i = 0; i < 20; i++) {
            if (resolvedAssocType instanceof RfEnumType) {
                return true;

            } else if (resolvedAssocType instanceof RfTypeAlias) {
                lastDataType = ((RfTypeAlias) resolvedAssocType).getDataType();
                resolvedAssocType = ((RfTypeAlias) resolvedAssocType).getAssociatedType();

            } else {
                break;
            }
        }
        return (lastDataType == null || lastDataType.hasSign());
    }

    /**
     * @return the integer domain associated to the type element
     */
    public static final IntDomain toIntDomain(IRfAssociatedType element, IntDomain fullDomain) {
        // Integer domain of a typed element. Starting from fullDomain, it intersects the domain of
        // every data type along the alias chain, and then the enum values if the chain ends at an
        // enum.
        if (element == null) {
            return fullDomain;
        }

        // (either integer or enumeration)
        IRfNamedElement resolvedAssocType = element.getAssociatedType();
        DataType lastDataType = element.getDataType();

        // Collect the data types along the alias chain
        List<DataType> aliasesDataType = new ArrayList<>();
        // The element's own data type is added first, and each alias's data type after it. The
        // walk stops at an enum or at a type that is not an alias, after at most 20 entries.
        for (int i = 0; i < 20; i++) {

            aliasesDataType.add(lastDataType);
            if ((resolvedAssocType instanceof RfEnumType) || !(resolvedAssocType instanceof RfTypeAlias)) {
                break;
            }

            lastDataType = ((RfTypeAlias) resolvedAssocType).getDataType();
            resolvedAssocType = ((RfTypeAlias) resolvedAssocType).getAssociatedType();
        }

        // Compute the domain by intersection
        Collections.reverse(aliasesDataType);

        // After the reversal, the innermost alias is applied first and the element's own data type
        // last, each narrowing the running domain. If their domains are 0..100 and 10..200, the
        // result is 10..100.
        IntDomain domain = fullDomain;

        for (DataType dataType : aliasesDataType) {
            IntDomain tempDomain = dataType.toIntDomain(domain);
            domain = (IntDomain) domain.intersect(tempDomain);
        }

        // Restrict to the enumeration values
        if (resolvedAssocType instanceof RfEnumType) {
            // Enum types restrict the domain to their listed values.
            BigInteger[] values = ((RfEnumType) resolvedAssocType).getEnumValues();

            domain = (IntDomain) domain.intersect(new IntDomain(values));
        }
        return domain;
    }

    /**
     * Returns the nearest enclosing RfScopeDefElement layer, or null when there is no layer.
     */
    public static RfScopeDefElement getLexicalScope(RfDefElement lexicalScope) {
        if (lexicalScope == null) {
            return null;
        }

        return lexicalScope.getLexicalScope(RfScopeDefElement.class);
    }

    /**
     * Reports a cast when exactly one of the cast type and the expression type is a struct, and
     * likewise when exactly one is a collection; both can be reported for the same cast. Aliases
     * are removed first, but template instance parameters are not.
     */
    public static void checkIllegalCast(RfProject project, AST castAST, RfNamedElement castElement, AST expAST, RfNamedElement exprElement, ParserPath parserPath) {

        // Check for struct and collection types
        if (!valid(castElement) || !valid(exprElement)) {
            // Unknown elements
            return;
        }
        if (!(castElement instanceof IRfAssociatedType)) {
            return;
        }
        if (!(exprElement instanceof IRfAssociatedType)) {
            return;
        }

        IRfNamedElement castType = ((IRfAssociatedType) castElement).getAssociatedType();
        IRfNamedElement expType = ((IRfAssociatedType) exprElement).getAssociatedType();

        castType = unwrap((RfNamedElement) castType, false, true);
        expType = unwrap((RfNamedElement) expType, false, true);

        if (castType instanceof RfStruct ^ expType instanceof RfStruct) {
            // Found a struct cast
            LineInfo lineInfo = getTreeLineInfo(expAST);
            String exprTypeName = getAssociatedTypeName((IRfAssociatedType) exprElement);
            String castTypeName = getAssociatedTypeName((IRfAssociatedType) castElement);
            project.addSemanticError(1, ILLEGAL_CAST_EXPRESSION, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, exprTypeName, castTypeName);
        }

        if (castType instanceof RfCollectionType ^ expType instanceof RfCollectionType) {
            // Found an array cast
            LineInfo lineInfo = getTreeLineInfo(expAST);
            String exprTypeName = getAssociatedTypeName((IRfAssociatedType) exprElement);
            String castTypeName = getAssociatedTypeName((IRfAssociatedType) castElement);
            project.addSemanticError(1, ILLEGAL_CAST_EXPRESSION, null, lineInfo.realOffset, lineInfo.virtOffset, null, lineInfo.line, parserPath, exprTypeName, castTypeName);
        }
    }

    /**
     * Matches one package qualifier such as p:: or ::p::, with an optional leading global ::.
     */
    private static final Pattern UNQUALIFY_PARAMS_PATTERN = Pattern.compile("(?:::)?[a-zA-Z_0-9]+::");

    /**
     * Removes package qualifiers from template parameters only, keeping the text before the first
     * < and after the last >. t<p::a, ::q::b> becomes t<a, b>. A name that starts with <, has no
     * >, or has no :: between them is returned unchanged.
     */
    public static String unqualifiedName(String name) {
        if (name == null) {
            return name;
        }

        int start = name.indexOf("<");
        int end = name.lastIndexOf(">");

        if (start <= 0 || end < start) {
            return name;
        }

        // No qualified parameters
        if (!name.substring(start, end).contains("::")) {
            return name;
        }

        return DVTStringUtil.concat(name.substring(0, start),
                DVTStringUtil.replaceAll(UNQUALIFY_PARAMS_PATTERN, name.substring(start, end), ""), name.substring(end));
    }

    /**
     * Template instances report their template's name; other elements report their own name.
     */
    public static String getStructName(RfNamedElement enclosingScope) {
        if (enclosingScope instanceof RfTemplateInstance) {
            return ((RfTemplateInstance) enclosingScope).getTemplateStruct().getName();
        }
        return enclosingScope.getName();
    }

    /**
     * An id of a component path and the number of array selects that follow it, read by
     * resolveComponentPath.
     */
    public static class Identifier {
        private AST id;

        private int nofSelects;

        public Identifier(AST id, int nofSelects) {
            this.id = id;
            this.nofSelects = nofSelects;
        }
    }

    /**
     * Tells resolveType whether the last segment of a static reference is a type, a field or a
     * method.
     */
    public enum StaticRefElementKind {

        TYPE, FIELD, METHOD;
    }

    /**
     * Filter rejecting elements declared after their usage
     */
    static class UsageBeforeDefFilter implements IRfElementFilter {

        /**
         * Index of the file that contains the usage. A value of 0 or less turns all checks off.
         */
        private int usageIndex;

        /**
         * Offset of the usage within its file, or -1 to compare file indexes only.
         */
        private int usageOffset;

        /**
         * The first imported element seen by the lookup
         */
        private IRfNamedElement importElement;

        public UsageBeforeDefFilter(int index, int offset) {
            this.usageIndex = index;
            this.usageOffset = offset;
        }

        /**
         * Imports are valid under the same rule as elements
         */
        @Override
        public boolean validImport(IRfNamedElement importedElement) {
            // Imports are accepted or rejected by the same declaration-order test as elements.
            if (!validElement(importedElement)) {
                return false;
            }
            return true;
        }

        @Override
        public void setImportLayer(IRfNamedElement importElement) {
            // Only the first import is kept; resolveType reads it after the lookup.
            if (this.importElement == null) {
                this.importElement = importElement;
            }
        }

        @Override
        public boolean validElement(IRfNamedElement candidate) {
            if (candidate.isPredefined()) {
                return true;
            }
            // A usageIndex of 0 or less accepts everything.
            if (usageIndex <= 0) {
                return true;
            }

            // For elements without a declaration, template parameters always pass; others pass
            // only when no usage offset is given.
            IRfDefElement declaration = candidate.getDeclaration();
            if (declaration == null) {
                if (candidate instanceof RfTemplateParam) {
                    // Template parameters are accessible in the scope of usage
                    return true;
                }

                if (usageOffset < 0) {
                    // No usage offset to check
                    return true;
                }
                return false;
            }

            // A declaration with no file follows the same offset rule as an element with no
            // declaration.
            RfFileDef fileDef = (RfFileDef) declaration.getDefFile();
            if (fileDef == null) {
                if (usageOffset < 0) {
                    // No usage offset to check
                    return true;
                }

                return false;
            }
            // Worked case for a usage in file 3 at offset 500. A declaration in file 2 passes and
            // one in file 4 fails. In file 3, offset 480 passes, while offset 500 or later fails.
            // With offset -1, every declaration in file 3 passes.
            int declarationIndex = fileDef.getIndex();
            if (declarationIndex > usageIndex) {
                // Declared after the usage
                return false;

            } else if (declarationIndex < usageIndex) {
                // Declared before the usage
                return true;
            }

            if (usageOffset < 0) {
                // No usage offset to check
                return true;
            }

            // Same file
            int declarationOffset = declaration.getStartOffset();
            if (declarationOffset < usageOffset) {
                // Defined before use in the same file
                return true;
            }

            // Defined after use in the same file
            return false;
        }

        @Override
        public boolean allowEnumElement() {
            return true;
        }

        @Override
        public int resultMaxSize() {
            // A lookup using this filter asks for at most one result.
            return 1;
        }
    }

}
