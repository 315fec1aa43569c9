package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.diagrams.netlist.model.NLPortLabelOptions;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.waveviewer.AbstractDVTWaveformSignalRfInfo;

/**
 *
 * Description: <br>
 *          This interface defines the available information about a
 *          field (VHDL: port, generic, signal, constant, genvar;
 *          SYSTEM VERILOG: port, parameter, wire/reg, genvar
 *          Class Field)
 *
 */
public interface IRfFieldElement extends IRfAssociatedTypeElement {

    /**
     * Field kinds are distinct powers of two, so they can be combined with bitwise OR into masks.
     */
    final int VLOG_FIELD = 1;
    final int VLOG_ARGUMENT = 2;
    final int VLOG_VARIABLE = 4;
    final int VLOG_ENUM_ELEMENT = 8;
    final int VLOG_ENUM_RANGE_ELEMENT = 16;
    final int VLOG_COVERGROUP_IMPLICIT_VARIABLE = 32;
    final int VLOG_INSTANCE = 64;
    final int VLOG_PARAMETER = 128;
    final int VLOG_TYPE_PARAMETER = 256;
    final int VLOG_GENVAR = 512;
    final int VLOG_BRANCH = 1024;
    final int VLOG_COVERPOINT = 2048;
    final int VLOG_COVERBIN = 4096;

    /**
     * Mask matching a value or a type parameter; test it with (kind & VLOG_ANY_PARAMETER) != 0.
     */
    final int VLOG_ANY_PARAMETER = VLOG_PARAMETER | VLOG_TYPE_PARAMETER;

    /**
     * VHDL kinds continue the bit sequence above the Verilog kinds, so masks of both languages
     * never overlap.
     */
    final int VHDL_VARIABLE = 8192;
    final int VHDL_CONSTANT = 16384;
    final int VHDL_SIGNAL = 32768;
    final int VHDL_FILE = 65536;
    final int VHDL_SHARED = 131072;
    final int VHDL_RECORD_ELEMENT = 262144;
    final int VHDL_LOOP_PARAMETER = 524288;
    final int VHDL_ATTRIBUTE = 1048576;
    final int VHDL_TYPE = 2097152;
    final int VHDL_ENUM_ELEMENT = 4194304;
    final int VHDL_PHYSICAL_UNIT = 8388608;

    /**
     * Interface kinds are a separate bit set from field kinds; the values 1 to 8 also occur among
     * field kinds, so the two must not be mixed in one mask.
     */
    final int VHDL_INTERFACE_NONE = 1;
    final int VHDL_INTERFACE_GENERIC = 2;
    final int VHDL_INTERFACE_PORT = 4;
    final int VHDL_INTERFACE_ARGUMENT = 8;


    /**
     * @return one of the defined non IRfNamedElement.ElementKindConstants.UNKNOWN_KIND constants
     */
    int getFieldKind();

    /**
     * @return the kind of the interface (generic, port, argument or none)
     */
    int getInterfaceKind();

    /**
     * @return true if this field is a Verilog parameter (regular, local)
     */
    boolean isParameter();

    /**
     * @return true if this field is a Verilog type parameter (type keyword) or VHDL type parameter
     */
    boolean isTypeParameter();

    /**
     * @return return true if is SV and parameter and dont have data type
     */
    boolean isParameterNoDataType();

    /**
     * @return true if this field is a covergroup coverpoint or expanded coverpoint
     */
    default boolean isCoverpoint() {
        // False by default, so fields are not coverpoints unless overridden.
        return false;
    }

    /**
     * @return true if this field is a parameter or a type parameter
     */
    default boolean isAnyParameter() {
        // Combines the two parameter checks, matching VLOG_ANY_PARAMETER.
        return isParameter() || isTypeParameter();
    }

    /**
     * We use this to make distinction beteen standalone params decl and those in port lists
     */
    default boolean isInParameterPortList() {
        // False by default, so parameters are treated as standalone declarations.
        return false;
    }

    /**
     * @return return always false because implemented in HDL model
     */
    default boolean isRegularParameter() {
        // Always false unless overridden; only implementations can tell a regular parameter.
        return false;
    }

    /**
     * @return always false because is not interesting for HDL model
     */
    default boolean isLocalParameter() {
        // Always false unless overridden.
        return false;
    }

    /**
     * @return if inputs can be evaluated in a constant way
     */
    default boolean isEffectiveLocalParameter() {
        // False by default, so no field is assumed to be constant-evaluable.
        return false;
    }

    /**
     * Returns true if the field has any reference types in it's expression, like functions
     * @return the result
     */
    default boolean hasInitialValueWithHierarchyPathReferences() {
        // False by default, meaning no hierarchical references in the initial value.
        return false;
    }

    /**
     * @return true if this field is a Verilog enum label (only for SV)
     */
    boolean isEnumElement();

    /**
     * @return true if this field is an enum range to generate many enums; this means the ERFE points to a set of simple enumerated values
     */
    default boolean isEnumRangeElement() {
        // False by default, meaning a plain enum element.
        return false;
    }

    /**
     * @return true if this field is a Verilog variable
     */
    default boolean isVariable() {
        // False by default, so fields are not taken to be variables unless overridden.
        return false;
    }

    /**
     * This needs to be true for all v/sv/vhdl signals and vars
     *
     * @return true for all objects that hold hdl values. anything but a type
     */
    default boolean isField() {
        // False by default, although the rule above requires true for signals and variables;
        // implementations must override this.
        return false;
    }

    /**
     * @return true if this field is a Verilog genvar (annotated)
     */
    default boolean isGenvar() {
        // False by default, so fields are not genvars unless overridden.
        return false;
    }

    /**
     * @return true if this field is a VHDL 2008 EVENT attribute or VERILOG/SV specific event (VcsEvent)
     */
    default boolean isEvent() {
        // False by default, so fields are not events unless overridden.
        return false;
    }

    /**
     * @return true if this field is a VHDL const or SV/Verilog constant
     */
    default boolean isConst() {
        // False by default, so fields are not constants unless overridden.
        return false;
    }

    /**
     * @return true if this field is a tuple constant or one of its wrappers inferred at introspection in SV
     */
    default boolean isElabConstant() {
        // False by default, so fields are not elaboration constants unless overridden.
        return false;
    }

    /**
     * @return true if this field is the implicitly created function result variable; false by default
     */
    default boolean isFunctionResultImplicit() {
        // False by default, so fields are not implicit function results unless overridden.
        return false;
    }

    /**
     * Marks this element as hidden so it won't appear in various selection lists or contents assist.
     */
    default void setHidden(boolean isHidden) {
        // nothing by default
    }

    /**
     * Returns true if this element has been marked in the structural model as hidden; false by default
     */
    default boolean isHidden() {
        // False by default; setHidden is a no-op by default, so marking a field hidden takes
        // effect only in implementations that store it.
        return false;
    }

    /**
     * @return <code>true</code> if this is an <b>input</b> port.
     */
    boolean isInput();

    /**
     * @return <code>true</code> if this is an <b>inout</b> port.
     */
    boolean isInout();

    /**
     * @return <code>true</code> if this is an <b>output</b> port.
     */
    boolean isOutput();

    /**
     * @return Returns true if this is a port of class "ref".
     */
    boolean isRef();

    /**
     * @return <code>true</code> if this is an argument; true on <code>VLOG_ARGUMENT</code>
     */
    boolean isArgument();

    /**
     * True for a port declared linkage.
     */
    boolean isLinkage();

    /**
     * True for a port declared buffer.
     */
    boolean isBuffer();

    /**
     * @return true if port with SV inline data type or VHDL physical type
     */
    boolean isPhysicalUnit();

    /**
     * @return bits range if the component is linked to an instance or the corresponding array element definition. The range is in the element's language syntax. If not linked or a single element the method returns ""
     */
    @NotNull
    String getRange();

    /**
     * Computes the entire expression assigned to the token and the rage specification
     */
    default IHidObject getInitialValueExpression() {
        // Null by default, meaning no initial value expression.
        return null;
    }

    /**
     * @return the initial value of the field as text; empty by default
     */
    default String getInitialValue(boolean normalize) {
        // Empty string rather than null when there is no initial value.
        return "";
    }

    /**
     * @return the net type name; empty by default
     */
    default String getNetTypeName() {
        // Empty string rather than null when there is no net type.
        return "";
    }

    /**
     * Updates the initial value parentical dependency if it is a parameter in HDL model
     */
    default void updateInitialValueParametricDependencyValue(int amount) {
    }

    /**
     * @return the enum type this element belongs to, or null
     */
    default IRfNamedElement getParentEnumType() {
        // Null by default, meaning the field is not part of an enum.
        return null;
    }

    /**
     * Makes a deep copy of the field element and renames it
     */
    default IRfFieldElement clone(String newName) {
        // Null by default, so callers must check that a copy was produced.
        return null;
    }

    /**
     * Returns the HID argument resulting from a FIELD token. Do not use this method unless you exactly know the implications.
     *
     * @return return HID expression for token created based on relative occurence
     */
    default Hid xMakeHid(HidOccurrence occ) {
        // Null by default, meaning no HID is built.
        return null;
    }

    default HidOperator xMakeInitDeclarationOperator(IHidObject lhsHid, HidOperatorOccurrence occ) {
        // Null by default, meaning no declaration operator is built.
        return null;
    }

    /**
     * Returns a specially crafted string to represent the value to put in a diagram;
     *
     * @param options if not null it contain a dbFileNameStamp used for memoization and a nullOK boolean flag used to return nulls instead of tool defaults
     */
    default String getLabelForDiagram(ElementPath stamp, NLPortLabelOptions options) {
        // Null by default; callers must supply their own label.
        return null;
    }

    /**
     * Returns the fully qualified name for this field skipping evertything having the qualifier shiledSkippingPrefixStamp
     *
     * @param shiledSkippingPrefixStamp node boundary used to omit naming the hierarchical elements outside the module or null to be ignored if applyStartupEntityQualifier
     */
    default String getQualifiedNameForDiagram(ElementPath shiledSkippingPrefixStamp) {
        // Null by default; callers must supply their own name.
        return null;
    }

    default AbstractDVTWaveformSignalRfInfo<?> getWaveformViewerInfo(ElementPath shiledObjectPathOrSkipPrefix) {
        // Null by default, meaning the field offers no waveform information.
        return null;
    }
}
