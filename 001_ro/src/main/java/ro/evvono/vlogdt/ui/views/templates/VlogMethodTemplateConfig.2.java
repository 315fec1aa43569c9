/*
 * Holds the strings that fill a SystemVerilog task or function template, together with the flags
 * that shape them. A caller first sets the parent element and the scoped, inherited-override and
 * stub flags. It then fills the strings from an existing function with configureFromFunction, or
 * from a field with configureGetter or configureSetter. The getters then hand the values to the
 * inserter's template variable resolvers, and every setter returns this object so calls can be
 * chained.
 */
package ro.evvono.vlogdt.ui.views.templates;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.MethodSignatureUseCase;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.ui.editor.utils.VlogFunctionSignatureUtils;

public class VlogMethodTemplateConfig extends VlogBaseTemplateConfig {
	public static final String PROTOTYPE_TEMPLATE_ID = "method_prototype";
	public static final String IMPLEMENTATION_TEMPLATE_ID = "method_implementation";
	public static final String OVERRIDE_BODY_TEMPLATE_ID = "method_override_body";
	public static final String CONSTRUCTOR_TEMPLATE_ID = "constructor_implementation";

	//field constants
	private static final String GET_PREFIX = "get_";
	private static final String SET_PREFIX = "set_";

	/**
	 * Enclosing element whose name prefixes the identifier when scoped; configureFromFunction also
	 * passes it to the return-type, argument and super-call builders.
	 */
	private RfNamedElement parentElement;
	private RfFunction function;

	private boolean virtual;
	private boolean isStatic;
	/**
	 * Filled from isPrivate or isProtected in configureFromFunction; an empty value means
	 * getQualifiers emits no access qualifier.
	 */
	private String accessModifier = ""; // local, protected or empty
	private String kind = ""; // task or function
	private String lifetime = ""; //static, automatic
	private String returnType = ""; // <return_type>
	private String unqualifiedIdentifier = ""; // <unqualified_identifier>
	private String identifier = "";
	private String arguments = "";
	private String argumentNames = "";
	private String todoComment = "";
	private String superCall = "";
	private String endKeyword = ""; //endtask or endfunction

	/**
	 * When true, getQualifiers puts "virtual" ahead of the access modifier instead of after it.
	 */
	private boolean virtualFirst;
	/**
	 * When false, getQualifiers and getKind both return empty strings, so the template gets
	 * neither qualifiers nor a task or function keyword.
	 */
	private boolean generateStub = true;

	private boolean inheritedOverride;
	/**
	 * When true, the identifier gets the parent name and "::" in front, the return type is
	 * resolved in scoped form, and getQualifiers returns nothing.
	 */
	private boolean scoped;

	/**
	 * Returns this instance typed as this class, which lets each setter return it for chaining.
	 */
	protected VlogMethodTemplateConfig self() {
		return this;
	}

	public RfFunction getFunction() {
		return function;
	}

	/**
	 * Reads parentElement, scoped and inheritedOverride, so these must be set before this call;
	 * changing them afterwards does not rebuild the strings already derived here.
	 */
	public VlogMethodTemplateConfig configureFromFunction(RfTypesResolver resolver,
			RfFunction function) {
		this.function = function;
		virtual = function.isVirtual();
		isStatic = function.isObjectStatic();
		accessModifier = function.isPrivate() ? "local"
				: function.isProtected() ? "protected"
						: "";
		lifetime = function.hasStorageStaticQualifier() ? "static"
				: function.hasStorageAutomaticQualifier() ? "automatic" : "";

		unqualifiedIdentifier = function.getName();
		// For example, scoped with parent "pkt" and function "send" gives "pkt::send", while
		// unscoped gives just "send".
		identifier = (scoped ? parentElement.getName() + "::" : "") + unqualifiedIdentifier;

		kind = function.isTask() ? "task" : "function";
		// Tasks have no return type, so it stays empty for them.
		returnType = function.isTask() ? ""
				: VlogFunctionSignatureUtils.resolveReturnType(resolver, function, parentElement,
						scoped);

		// Arguments are printed twice with different use cases: this one for the generated
		// method's own argument list, the next one for the names passed in a call.
		arguments = function.printArguments(resolver, parentElement, true, null, false, true,
				MethodSignatureUseCase.METHOD_OVERRIDE_CODE_GENERATION, false, true);
		argumentNames = function.printArguments(resolver, parentElement, true, null, false, true,
				MethodSignatureUseCase.METHOD_CALL, false, true);
		todoComment = "// TODO Auto-generated " + (function.isConstructor() ? "constructor" : kind) + " stub";

		superCall = VlogFunctionSignatureUtils.buildSuperCall(parentElement, function,
				inheritedOverride, scoped, typesResolver, returnType);

		// Built last from kind, giving "endtask" or "endfunction"; a later setKind does not update
		// it.
		this.endKeyword = "end" + this.kind;
		return self();
	}

	public RfNamedElement getParentElement() {
		return parentElement;
	}

	public VlogMethodTemplateConfig setParentElement(RfNamedElement parentElement) {
		this.parentElement = parentElement;
		return self();
	}

	public boolean isVirtual() {
		return virtual;
	}

	public VlogMethodTemplateConfig setVirtual(boolean virtual) {
		this.virtual = virtual;
		return self();
	}

	public boolean isStatic() {
		return isStatic;
	}

	public VlogMethodTemplateConfig setStatic(boolean isStatic) {
		this.isStatic = isStatic;
		return self();
	}

	public String getAccessModifier() {
		return accessModifier;
	}

	public VlogMethodTemplateConfig setAccessModifier(String accessModifier) {
		this.accessModifier = accessModifier;
		return self();
	}

	/**
	 * Joins the set qualifiers with single spaces in a fixed order: access modifier, then static
	 * last, with virtual placed by virtualFirst.
	 */
	public String getQualifiers() {
		if (scoped || !generateStub) {
			return "";
		}
		List<String> qualifiers = new ArrayList<String>();
		if (!accessModifier.isEmpty()) {
			qualifiers.add(accessModifier);
		}
		if (virtual) {
			// Example: "protected", virtual and static give "virtual protected static" when
			// virtualFirst is true and "protected virtual static" when it is false.
			if (virtualFirst) {
				qualifiers.add(0, "virtual");
			} else {
				qualifiers.add("virtual");
			}
		}
		if (isStatic) {
			qualifiers.add("static");
		}

		return DVTStringUtil.join(qualifiers, " ");
	}

	/**
	 * Gives an empty string when no stub is generated, so the template emits no task or function
	 * keyword.
	 */
	public String getKind() {
		if (!generateStub) {
			return "";
		}
		return kind;
	}

	public VlogMethodTemplateConfig setKind(String kind) {
		this.kind = kind;
		return self();
	}

	public String getLifetime() {
		return lifetime;
	}

	public VlogMethodTemplateConfig setLifetime(String lifetime) {
		this.lifetime = lifetime;
		return self();
	}

	public String getReturnType() {
		return returnType;
	}

	public VlogMethodTemplateConfig setReturnType(String returnType) {
		this.returnType = returnType;
		return self();
	}

	public String getUnqualifiedIdentifier() {
		return unqualifiedIdentifier;
	}

	public VlogMethodTemplateConfig setUnqualifiedIdentifier(String unqualifiedIdentifier) {
		this.unqualifiedIdentifier = unqualifiedIdentifier;
		return self();
	}

	public String getIdentifier() {
		return identifier;
	}

	public VlogMethodTemplateConfig setIdentifier(String identifier) {
		this.identifier = identifier;
		return self();
	}

	public String getArguments() {
		return arguments;
	}

	public VlogMethodTemplateConfig setArguments(String arguments) {
		this.arguments = arguments;
		return self();
	}

	public String getArgumentNames() {
		return argumentNames;
	}

	public VlogMethodTemplateConfig setArgumentNames(String argumentNames) {
		this.argumentNames = argumentNames;
		return self();
	}

	public String getTodoComment() {
		return todoComment;
	}

	public VlogMethodTemplateConfig setTodoComment(String todoComment) {
		this.todoComment = todoComment;
		return self();
	}

	public String getSuperCall() {
		return superCall;
	}

	public VlogMethodTemplateConfig setSuperCall(String superCall) {
		this.superCall = superCall;
		return self();
	}

	public String getEndKeyword() {
		return endKeyword;
	}

	public VlogMethodTemplateConfig setEndKeyword(String endKeyword) {
		this.endKeyword = endKeyword;
		return self();
	}

	public boolean isVirtualFirst() {
		return virtualFirst;
	}

	public VlogMethodTemplateConfig setVirtualFirst(boolean virtualFirst) {
		this.virtualFirst = virtualFirst;
		return self();
	}

	public boolean isGenerateStub() {
		return generateStub;
	}

	public VlogMethodTemplateConfig setGenerateStub(boolean generateStub) {
		this.generateStub = generateStub;
		return self();
	}

	public boolean isInheritedOverride() {
		return inheritedOverride;
	}

	public VlogMethodTemplateConfig setInheritedOverride(boolean inheritedOverride) {
		this.inheritedOverride = inheritedOverride;
		return self();
	}

	public boolean isScoped() {
		return scoped;
	}

	public VlogMethodTemplateConfig setScoped(boolean scoped) {
		this.scoped = scoped;
		return self();
	}

	/**
	 * Sets both identifiers to "get_" plus the field name, a return statement as body and a
	 * comment; kind, qualifiers and arguments keep whatever values they already had.
	 */
	public VlogMethodTemplateConfig configureGetter(RfField f) {
		String fieldName = f.getName();
		identifier = GET_PREFIX + fieldName;
		unqualifiedIdentifier = GET_PREFIX + fieldName;
		// Index 0 is the type without its unpacked dimensions, which is the part usable as a
		// return type.
		returnType = RfListType.splitUnpackedDimesnions(getFieldTypeName(f))[0];
		setBody("return " + fieldName + ";");
		setComment("// Get " + fieldName);
		return self();
	}

	/**
	 * Produces a void method named "set_" plus the field name, taking one argument with the
	 * field's own name and assigning it through "this." so the field is not shadowed.
	 */
	public VlogMethodTemplateConfig configureSetter(RfField f) {
		String fieldName = f.getName();
		identifier = SET_PREFIX + fieldName;
		unqualifiedIdentifier = SET_PREFIX + fieldName;
		returnType = "void";
		String[] pieces = RfListType.splitUnpackedDimesnions(getFieldTypeName(f));
		// The type without unpacked dimensions goes before the argument name and the remaining
		// piece follows it, so the argument keeps the field's full declared shape.
		arguments = pieces[0] + " " + fieldName + pieces[1];
		setBody("this." + fieldName + " = " + fieldName + ";");
		setComment("// Set " + fieldName);

		return self();
	}

	/**
	 * Resolves the field's type in its enclosing scope; for an enum it uses the enum's base data
	 * type, otherwise the field's own data type.
	 */
	private String getFieldTypeName(RfField f) {
		IRfNamedElement fieldType = f.getAssociatedType(
				RfTypesResolver.create(RfTypesResolver.createContext(f.getEnclosingScope(),
						f.getRfProject(), 14)));

		DataType dataType = null;
		if ((fieldType instanceof RfStruct) && ((RfStruct)fieldType).isEnum()) {
			dataType = ((RfStruct)fieldType).getEnumBaseDataType();
		} else {
			dataType = f.getDataType();
		}
		String typeName = dataType.getTypeName("", "", f.getFile().getParserPath(),
				false, true, true);
		// A missing or empty type name falls back to "void", so the getter and setter always have
		// some type text.
		if (typeName == null || typeName.isEmpty()) {
			typeName = "void";
		}
		return typeName;
	}

	/**
	 * Hands the base class this same object.
	 */
	@Override
	protected VlogBaseTemplateConfig asBaseConfig() {
		return self();
	}
}
