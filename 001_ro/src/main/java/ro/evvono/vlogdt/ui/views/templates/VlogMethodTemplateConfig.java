/*
 * Holds the text pieces of a method or task declaration, which `VlogMethodTemplateInserter` turns
 * into template variables. The pieces come from one of three sources: `configureFunction`, which
 * copies them from an existing function, `generateGetter` or `generateSetter`, which derive them
 * from a field, or the individual setters. Setters return `self()` so calls can be chained.
 * `configureFunction` reads `container`, `scoped`, `override` and the offset, so those must be set
 * before calling it. `getQualifiers` and `getKind` are worked out when read, from the `generated`
 * and `scoped` flags.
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

public class VlogMethodTemplateConfig extends VlogBaseTemplateConfig<VlogMethodTemplateConfig> {
	
	public static final String PROTOTYPE_TEMPLATE = "method_prototype";
	public static final String IMPLEMENTATION_TEMPLATE = "method_implementation";
	public static final String OVERRIDE_BODY_TEMPLATE = "method_override_body";
	public static final String CONSTRUCTOR_TEMPLATE = "constructor_implementation";

	private RfNamedElement container;
	/**
	 * Only `configureFunction` assigns this field, so `getFunction` returns null for getter,
	 * setter or hand-built configs.
	 */
	private RfFunction function; // it's only present for overriding
	
	private boolean virtual;
	private boolean objectStatic;
	/**
	 * The string fields start empty so that unset template variables resolve to empty text rather
	 * than null.
	 */
	private String access = "";
	private String kind = "";
	private String lifetime = "";
	private String returnType = "";
	private String unqualifiedIdentifier = "";
	private String identifier = "";
	private String arguments = "";
	private String argumentNames = "";
	private String todoComment = "";
	private String superCall = "";
	private String endKeyword = "";
	
	/**
	 * When true, `getQualifiers` puts "virtual" ahead of the access keyword instead of after it.
	 */
	private boolean virtualFirst;
	private boolean generated = true; // it's true by default
	private boolean override;
	private boolean scoped; // no qualifiers generated; identifier prefixed with the container name
	
	private static final String GETTER_PREFIX = "get_";
	private static final String SETTER_PREFIX = "set_";
	
	/**
	 * Lets the generic base class return the concrete type from chained setters.
	 */
	protected VlogMethodTemplateConfig self() {
		return this;
	}
	
	public VlogMethodTemplateConfig() {
		super();
	}

	// configures the config depending on the overriden function 
	public VlogMethodTemplateConfig configureFunction(RfTypesResolver resolver, RfFunction function) {
		// Needs `container` set beforehand: it is dereferenced when `scoped` is true and passed to
		// the return-type, argument and super-call builders.
		this.function = function;
		
		// set the qualifiers
		virtual = function.isVirtual();
		objectStatic = function.isObjectStatic();
		// A private function maps to "local", a protected one to "protected", and any other to an
		// empty access.
		access = function.isPrivate() ? "local" : 
				 function.isProtected() ? "protected" :
				 "";
		lifetime = function.hasStorageStaticQualifier() ? "static" : 
				   function.hasStorageAutomaticQualifier() ? "automatic" : 
				   "";
		
		unqualifiedIdentifier = function.getName();
		// Example: with container "my_class" and function "run", scoped gives "my_class::run" and
		// unscoped gives "run".
		identifier = (scoped ? (container.getName() + "::") : "") + unqualifiedIdentifier; 
		kind = function.isTask() ? "task" : "function";
		// Tasks have no return type, so the return type stays empty for them.
		returnType = function.isTask() ? "" : VlogFunctionSignatureUtils.getReturnTypeName(resolver, function, container, scoped);
		// Both strings come from the same printer and differ only in use case: declaration-style
		// arguments here, call-style names on the next line. The inserter later splits the names
		// on comma-space.
		arguments = function.printArguments(resolver, container, true, null, false, true, MethodSignatureUseCase.METHOD_OVERRIDE_CODE_GENERATION, false, true);
		argumentNames = function.printArguments(resolver, container, true, null, false, true, MethodSignatureUseCase.METHOD_CALL, false, true);
		
		todoComment = "// TODO Auto-generated " + (function.isConstructor() ? "constructor" : kind) + " stub";
		// Uses the current override flag and offset, so set those before this call for them
		// to take effect.
		superCall = VlogFunctionSignatureUtils.buildSuperCall(container, function, override, scoped, getOffset(), returnType);
		// Yields "endtask" or "endfunction", so it follows the kind chosen above.
		endKeyword = "end" + kind; 
		
		return self();
	}

	public RfNamedElement getContainer() {
		return container;
	}

	public VlogMethodTemplateConfig setContainer(RfNamedElement container) {
		this.container = container;
		return self();
	}

	public boolean isVirtual() {
		return virtual;
	}

	public VlogMethodTemplateConfig setVirtual(boolean virtual) {
		this.virtual = virtual;
		return self();
	}

	public boolean isObjectStatic() {
		return objectStatic;
	}

	public VlogMethodTemplateConfig setObjectStatic(boolean objectStatic) {
		this.objectStatic = objectStatic;
		return self();
	}

	public String getAccess() {
		return access;
	}

	public VlogMethodTemplateConfig setAccess(String access) {
		this.access = access;
		return self();
	}

	public String getQualifiers() {
		//	${qualifiers}
		//  there is a rule: 
		// 1. if not generated, return empty string
		// 2. otherwise if not scoped, return some qualifiers
		// 3. otherwise return empty string
		if (scoped || !generated) {
			return "";
		}
		
		// Example: access "protected" with virtual and objectStatic set gives "protected virtual
		// static", or "virtual protected static" if `virtualFirst` is set. The lifetime is not
		// part of this string.
		List<String> qualifiers = new ArrayList<>();
		if (!access.isEmpty()) {
			qualifiers.add(access);
		}
		if (virtual) { // TODO - add virtual as variable?
			if (virtualFirst) {
				qualifiers.add(0, "virtual");
			} else {
				qualifiers.add("virtual");
			}
		}
		
		if (objectStatic) { // TODO - move as variable? E.g. all qualifier variables as extended VlogQualifierTemplateConfig?
			qualifiers.add("static");
		}
		
		return DVTStringUtil.joinIterable(qualifiers, " ");
	}

	public String getKind() {
		
		//	${kind}
		// 1. kind 
		if (!generated) {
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
		//	${return_type}
		// 1. return_type 
		return returnType;
	}

	public VlogMethodTemplateConfig setReturnType(String returnType) {
		this.returnType = returnType;
		return self();
	}

	public String getUnqualifiedIdentifier() {
		// ${unqualified_identifier}
		// 1. unqualified_identifier
		return unqualifiedIdentifier;
	}

	public VlogMethodTemplateConfig setUnqualifiedIdentifier(String unqualifiedIdentifier) {
		this.unqualifiedIdentifier = unqualifiedIdentifier;
		return self();
	}

	public String getIdentifier() {
		// ${identifier}
		return identifier;
	}

	public VlogMethodTemplateConfig setIdentifier(String identifier) {
		this.identifier = identifier;
		return self();
	}

	public String getArguments() {
		// ${arguments} 
		// 1. arguments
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

	public boolean isGenerated() {
		return generated;
	}

	public VlogMethodTemplateConfig setGenerated(boolean generated) {
		this.generated = generated;
		return self();
	}
	
	public boolean isOverride() {
		return override;
	}

	public VlogMethodTemplateConfig setOverride(boolean override) {
		this.override = override;
		return self();
	}
	
	public boolean isScoped() {
		return scoped;
	}

	public VlogMethodTemplateConfig setScoped(boolean scoped) {
		this.scoped = scoped;
		return self();
	}

	public RfFunction getFunction() {
		return function;
	}

	public VlogMethodTemplateConfig generateGetter(RfField rfField) {
		// Example: a field "count" gives identifier "get_count", with no container prefix even
		// when scoped, body "return count;" and trailer "// Get count".
		String varName = rfField.getName();
		
		// prefix the method name 
		identifier = GETTER_PREFIX + varName;
		unqualifiedIdentifier = identifier;
		
		// get only the type without dimensions
		returnType = RfListType.splitUnpackedDimesnions(getFieldType(rfField))[0];
		
		// set the body template
		applyTemplate("return " + varName + ";");
		setTrailer("// Get " + varName);
		
		return self();
	}
	
	public VlogMethodTemplateConfig generateSetter(RfField rfField) {
		String varName = rfField.getName();
		
		// prefix the method name 
		identifier = SETTER_PREFIX + varName;
		unqualifiedIdentifier = identifier;
		
		// dimensions and return type
		returnType = "void";
		String[] typeAndDims = RfListType.splitUnpackedDimesnions(getFieldType(rfField));
		
		// Unpacked dimensions go after the argument name. If the split gives "int" and "[4]", the
		// argument reads "int count[4]".
		arguments = typeAndDims[0] + " " + varName + typeAndDims[1]; // set the arguments to the field
		
		// set the body template
		applyTemplate("this." + varName + " = " + varName + ";");
		setTrailer("// Set " + varName);
		
		return self();
	}

	/**
	 * Resolves a field's type name. Enum-typed fields use the enum's base data type rather than
	 * the field's own data type.
	 */
	private String getFieldType(RfField rfField) {
		RfTypesResolver tr = RfTypesResolver.forProject(rfField.getEnclosingScope(),
				rfField.getRfProject(), 14);
		IRfNamedElement refTypeDef = rfField.getAssociatedType(tr);
		DataType dt = null;
		
		if (refTypeDef instanceof RfStruct && ((RfStruct) refTypeDef).isEnum()) {
			dt = ((RfStruct) refTypeDef).getEnumBaseDataType();
		} else {
			dt = rfField.getDataType();
		}
		
		String result = dt.getTypeName("", "", rfField.getFile().getParserPath(), false, true, true);
		// A null or empty type name falls back to "void".
		return ((result != null) && !result.isEmpty()) ? result : "void";
	}

	protected VlogBaseTemplateConfig getSelf() {
		return self();
	}

}
