/*
 * Decides which library elements count as undocumented API usages and words their hits, through
 * the hooks that AbstractCheckUndocumentedApiUsages calls: isBannedElement, isExemptMacro,
 * describeElement and the banned*Message methods. isBannedElement lets through nulls, non-library
 * elements, reserved names and nameless elements. It then lets each known kind be excused by its
 * user-configured allowed* set or by an XVMDocumentedAPI lookup. Last, it excuses elements
 * declared while expanding an allowed or documented macro. Fields and functions go through helpers
 * that also look at enclosing structs, field data types and superclass methods.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.linter.svtb.AbstractCheckUndocumentedApiUsages;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.XVMDocumentedAPI;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * <p>Flags usages of undocumented XVM API.</p>
 */
@CheckVersion("20.1.42")
@CheckID("XVM.7.7")
@CheckName("XVM.7.7")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.DOCUMENTATION, RuleLabel.VERIFICATION})
@CheckTitle("Do not use undocumented XVM API")
@CheckDescription("Do not use undocumented XVM 1.2 API.")
public class Check_7_7 extends AbstractCheckUndocumentedApiUsages {
    private static final String RSP_NAME = "rsp";
    private static final String REQ_NAME = "req";
    private static final String UVM_PKG_NAME = "uvm_pkg";
    private static final String TYPE_ID_NAME = "type_id";
    private static final String TYPE_NAME_KEY = "type_name";
    // Fallback text from describeElement for elements that are not RfNamedElement instances, which
    // offer no kind or name to format.
    private static final String UNDOCUMENTED_MESSAGE = "Undocumented UVM API found!";
    // The doubled apostrophes print as single quotes around argument 1, so kind "Class" and name
    // "foo" give: Class 'foo' is an undocumented UVM element!
    private static final String ELEMENT_MESSAGE_FORMAT = "{0} ''{1}'' is an undocumented UVM element!";
    // Names that isReservedName excuses for every element kind; filled once by the static block
    // below.
    private static final Set<String> RESERVED_NAMES = new HashSet<String>();

    static {
        RESERVED_NAMES.add(REQ_NAME);
        RESERVED_NAMES.add(RSP_NAME);
        RESERVED_NAMES.add(TYPE_ID_NAME);
        RESERVED_NAMES.add(TYPE_NAME_KEY);
    }

    // Holds the parsed allowedFields parameter; matched against a field's full name and, in
    // isAllowedField, against struct-qualified member names.
    @CheckParameter(defaultValue = "", description = "Comma separated list of allowed undocumented fields full names.", name = "allowedFields", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
    protected HashSet<String> allowedFields;

    // Matched against the function's full name and, in isAllowedFunction, against same-named
    // methods up the superclass chain, so allowing a base method also allows its overrides.
    @CheckParameter(defaultValue = "", description = "Comma separated list of allowed undocumented methods full names.", name = "allowedMethods", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
    protected HashSet<String> allowedMethods;


    // Matched against class full names and, in isAllowedField, against the string form of a
    // field's data type.
    @CheckParameter(defaultValue = "", description = "Comma separated list of allowed undocumented classes full names.", name = "allowedClasses", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
    protected HashSet<String> allowedClasses;


    // Matched against typedef full names, the qualified name of the struct enclosing an enum
    // element, and field data type strings.
    @CheckParameter(defaultValue = "", description = "Comma separated list of allowed undocumented typedefs full names.", name = "allowedTypedefs", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
    protected HashSet<String> allowedTypedefs;


    // Matched against the last reparse macro name of an element's declaration.
    @CheckParameter(defaultValue = "", description = "Comma separated list of allowed undocumented macros names.", name = "allowedMacros", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
    protected HashSet<String> allowedMacros;


    public Check_7_7(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected String describeElement(IRfNamedElement e) {
        if (!(e instanceof RfNamedElement)) {
            return UNDOCUMENTED_MESSAGE;
        }

        // The kind text is capitalized to open the sentence; if it is "class" and the name is
        // "foo", the result is "Class 'foo' is an undocumented UVM element!".
        return MessageFormat.format(ELEMENT_MESSAGE_FORMAT, DVTStringUtil.capitalize(LintUtils.describeElementKind((RfNamedElement) e)), ((RfNamedElement) e).getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isBannedElement(RfNamedElement e) {
        if (e == null) {
            return false;
        }

        // only elements excluded from the project (library elements) are considered
        if (!project.isOVMElement(e)) {
            return false;
        }

        // check if the element name is special and should not be reported
        if (isReservedName(e)) {
            return false;
        }

        String elementFullName = e.getFullName();
        // Without a full name nothing can be matched against the allowed sets or documented lists,
        // so the element passes unreported.
        if (elementFullName == null) {
            return false;
        }

        // Check to see if the element is a documented field or if it is defined in a struct that is documented
        if (e instanceof RfField)
            if (allowedFields.contains(elementFullName) || isAllowedField(e, elementFullName))
                return false;

        // Check to see if the element is documented class
        if (e instanceof RfClass)
            if (allowedClasses.contains(elementFullName) || XVMDocumentedAPI.isDocumentedName(elementFullName))
                return false;

        // Check to see if the element is documented typedef
        if (e instanceof RfTypeAlias)
            if (allowedTypedefs.contains(elementFullName) || XVMDocumentedAPI.isDocumentedTask(elementFullName))
                return false;

        // Check to see if the element is documented method
        if (e instanceof RfFunction)
            if (allowedMethods.contains(elementFullName) || isAllowedFunction(e))
                return false;

        // Check if we are in the scope of a macro that was waived
        if (e.getDeclaration() != null) {
            // Elements of any kind that no kind test above excused still reach this point; only
            // declarations carrying reparse info can be excused here.
            if (e.getDeclaration().getReparseInfo() != null) {
                // Only the last macro name recorded in the reparse info is compared, first with
                // allowedMacros and then with isExemptMacro.
                String macroName = e.getDeclaration().getReparseInfo().getLastReparseMacroName();
                if (allowedMacros.contains(macroName) || isExemptMacro(macroName))
                    return false;
            }
        }

        // No exemption applied; kinds with no test of their own above, such as modules or packages
        // other than uvm_pkg, are reported once the macro test fails.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isExemptMacro(String macroName) {
        // isBannedElement asks this only after the allowedMacros set did not match.
        return XVMDocumentedAPI.isDocumentedType(macroName);
    }

    /**
     * Checks if the element is in the list of whitelisted names.
     */
    private boolean isReservedName(IRfNamedElement e) {
        String eName = e.getName();
        if (eName == null)
            return false;

        // uvm_pkg is reserved only for packages, while the RESERVED_NAMES entries apply to any
        // kind, so a field named req or a method named type_name is never reported.
        if ((e instanceof RfPackage && eName.equals(UVM_PKG_NAME)) || RESERVED_NAMES.contains(eName))
            return true;

        return false;
    }


    /**
     * Returns true if the field is allowed to be used without being documented,
     * false otherwise.
     */
    private boolean isAllowedField(RfNamedElement e, String elementFullName) {
        if (!(e instanceof RfField))
            return false;
        RfField field = (RfField) e;
        // Check if the enum element is documented
        if (field.isEnumElement() && field.getEnclosingScope() instanceof RfStruct) {
            // An enum element inside a struct is excused when that enclosing type, named by
            // qualifiedStructName, is an allowed typedef or passes isDocumentedTask, so one entry
            // covers all its values.
            RfStruct struct = (RfStruct) field.getEnclosingScope();
            String structName = qualifiedStructName(struct);
            if (allowedTypedefs.contains(structName) || XVMDocumentedAPI.isDocumentedTask(structName))
                return true;
        }

        // Check if the struct that contains the field is documented
        if (field.getEnclosingScope() instanceof RfStruct) {
            RfStruct struct = (RfStruct) field.getEnclosingScope();
            // A member field of struct alias my_t declared in class c of package p is looked up as
            // p::c.my_t.field.
            String structElemName = qualifiedStructName(struct) + "." + e.getName();
            if (allowedFields.contains(structElemName) || XVMDocumentedAPI.isDocumentedFunction(structElemName))
                return true;
        }

        // Check if the field full name is documented (whitelist or unsupported list)
        if (XVMDocumentedAPI.isDocumentedFunction(elementFullName) || XVMDocumentedAPI.isDocumentedPort(elementFullName) || XVMDocumentedAPI.isUvmConstant(elementFullName))
            return true;

        // A field with no data type is treated as allowed; otherwise the type's toString form is
        // tried against allowed classes and typedefs, isDocumentedName and isDocumentedTask.
        DataType dt = field.getDataType();
        if (dt == null)
            return true;

        // Check the data type of the field
        String dtFullname = dt.toString();
        // check if the type is ok
        if (allowedClasses.contains(dtFullname) || allowedTypedefs.contains(dtFullname))
            return true;
        else if (XVMDocumentedAPI.isDocumentedName(dtFullname) || XVMDocumentedAPI.isDocumentedTask(dtFullname))
            return true;

        return false;
    }

    /**
     * Decides if the given function is documented or not.
     */
    private boolean isAllowedFunction(RfNamedElement fn) {
        if (!(fn instanceof RfFunction))
            return false;

        // A function whose own full name passes isDocumentedTypeName is allowed without walking
        // the class hierarchy.
        if (XVMDocumentedAPI.isDocumentedTypeName(fn.getFullName()))
            return true;

        // check if the method was defined in any of the superclasses
        RfClass cls = null;
        // Looks for the nearest enclosing RfClass or RfSpecializedClass; a result that is not an
        // RfClass instance ends the check with false.
        IRfNamedElement parent = fn.getEnclosingScope(new HashSet(Arrays.asList(new Class[]{RfClass.class, RfSpecializedClass.class})));

        if (parent instanceof RfClass)
            cls = (RfClass) parent;
        else
            return false;

        String functionName = fn.getName();
        // Walks from the enclosing class through getParent until it returns null. Tasks are
        // searched only if no function matched, and constructors only if neither did. Any allowed
        // or documented match excuses fn, which is how an override of a documented base method
        // passes.
        while (cls != null) {
            // Find functions, tasks or constructors with the same name
            Collection<? extends RfNamedElement> result = cls.getFunctionsWithPrefix(functionName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            if (result.isEmpty())
                result = cls.getTasksWithPrefix(functionName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            if (result.isEmpty())
                result = cls.getConstructorsWithPrefix(functionName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

            for (final RfNamedElement res : result) {
                // Allow also overriden methods
                if (allowedMethods.contains(res.getFullName()))
                    return true;
                if (XVMDocumentedAPI.isDocumentedTypeName(res.getFullName()))
                    return true;
            }
            // get superclass
            cls = cls.getParent();
        }
        return false;
    }

    /**
     * qualifies the name of the given struct.
     */

    public String qualifiedStructName(RfStruct struct) {
        // Builds [package::][scope.]alias with at most one class, module, interface, program or
        // generate block level; a struct alias my_t in package p gives p::my_t, and one in module
        // m outside any package gives m.my_t.
        DVTStringBuilder builder = new DVTStringBuilder();
        RfNamedElement next = struct.getEnclosingScope();
        if (next instanceof RfClass || next instanceof RfModule || next instanceof RfInterface
                || next instanceof RfProgram || next instanceof RfGenerateBlock) {
            builder.append(next.getName());
            builder.append(".");
            next = next.getEnclosingScope();
        }
        if (next instanceof RfPackage)
            builder.prepend(next.getName() + "::");
        builder.append(struct.getAliasName());
        return builder.toString();
    }


    /**
     * Describes the undocumented API hit.
     */
    @Override
    protected String bannedFieldMessage(RfField f, RfNamedElement e) {
        return describeElement(e);
    }

    /**
     * Describes the undocumented API hit.
     */

    @Override
    protected String bannedClassMessage(RfClass rc) {
        // A banned rc is worded as a typedef naming its extended type's type string, or its full
        // name when that is null; otherwise the hit describes rc's parent class, or rc when it has
        // none.
        if (isBannedElement(rc))
            return formatTypedefMessage(rc.getExtendedType().getType() == null ? rc.getFullName() : rc.getExtendedType().getType());
        else
            return describeElement(rc.getParent() == null ? rc : rc.getParent());
    }

    private String formatTypedefMessage(String type) {
        // The kind word is fixed, so type foo_t yields: Typedef 'foo_t' is an undocumented UVM
        // element!
        return MessageFormat.format(ELEMENT_MESSAGE_FORMAT, "Typedef", type);
    }
}
