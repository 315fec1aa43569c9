/*
 * Models one field of a struct in a reflection model and derives everything else from the
 * WrapperType handed to setAssociatedType: type names, direction, instance, generated and physical
 * flags. The port predicates compare the derived type name with fixed port type names, and they
 * feed the semantic checks, which report redefined fields and unimplemented input method ports to
 * the project. toClassEncap and appendFieldInit turn the same type data into Java source text that
 * declares and initializes the field, with the same branch order in both. get_value reads the
 * matching public field of a computed instance by reflection and falls back to a per-type default.
 */
package ro.evvono.edt.base.model.reflection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.model.reflection.ascomputed.RfValueHolder;
import ro.evvono.edt.base.model.reflection.ascomputed.TransientField;
import ro.evvono.edt.base.model.reflection.ascomputed.base.IRfType;
import ro.evvono.edt.base.model.reflection.ascomputed.base._Int;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;

public class RfField extends RfStructMember {

	/**
	 * Set by setAssociatedType from the definition text with listDepth "list of " prefixes
	 * stripped, and replaced by updateTypeNameFromAssociatedType once the type resolves;
	 * getAssociatedFullTypeName may return a template determinant instead.
	 */
	private String associatedFullTypeName;
	/**
	 * Copied from typeInfo.isInstance; outside SDL mode it makes getSignature start with "instance
	 * " instead of "field ".
	 */
	private boolean instance;
	/**
	 * For port kinds this holds a generic port type name, which isSimplePort, isBufferPort,
	 * isEventPort and isMethodPort compare against.
	 */
	private String associatedTypeName;
	/**
	 * When true, checkEquals treats an RfType with the same name as equal to this field.
	 */
	private boolean typeFromName;
	
	private boolean generated;
	private boolean physical;
	/**
	 * isInput, isOutput and isInout test this value against 1, 2 and 3.
	 */
	private int direction; //instance ports direction: NO_DIR = 0 (by default), INPUT, OUTPUT, INOUT

	/**
	 * Set by setAssociatedType and cleared by deepClean; isSDLParam tolerates null, but
	 * get_declaration_string reads its def and needs it set.
	 */
	private WrapperType typeInfo;

	/** Where the field was declared; a copy made for a constraint keeps the original's. */
	private LineInfo declarationInfo;
	
	public RfField(RfProject projectBinding, RfStruct owner, FullName fullName) {
		super(projectBinding, fullName, owner);
	}
	
	@Override
	public void deepClean() {
		// Any Throwable from clearing or from super.deepClean is logged and not rethrown, so a
		// cleanup pass goes on past one failing field.
		try{
			typeInfo = null;

			super.deepClean();
		}catch(Throwable e){
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	int getMemberKind() {
		// Kind 2 marks fields; checkRedefinition passes it to hasLocalMember and getLocalMember
		// and relies on it to cast the found member to RfField.
		return 2;
	}
	
	@Override
	public boolean hasTypeFromName(){
		return typeFromName;
	}
	
	public boolean isGenerated(){
		return generated;
	}
	
	public boolean isPhysical(){
		return physical;
	}
	
	/** Checks if the field can be used as SDL parameter 
	 * @return boolean true if the field can be injected as SDL parameter, false otherwise
	 **/
	public boolean isSDLParam() {
		// Ignore fields that:
		// - has a name that starts with 'H_'
		// - is defined inside a layer 'when'
		// - they were marked as not being SDL params
		if (typeInfo != null && typeInfo.isGenerated) {
			// The exclusions are tested in order, so a field flagged as not an SDL param is
			// rejected before its name or layer is looked at.
			if (typeInfo.isNotSDLParam) {
				return false;
			} else if (getName().startsWith("H_")) {
					return false;
			} else {
				// A field with no declaration is not excluded here and counts as an SDL param.
				RfDefElement declaration = getDeclaration();
				if (declaration != null) {
					RfStructLayer layer;
					layer = declaration.getStructLayer();
					if (layer != null && layer.isWhen()) {
						return false;
					}
				}
				
				return true;
			}
		} else {
			// Fields without type info, or with type info not marked generated, are never SDL
			// params.
			return false;
		}
	}
	
	@Override
	public void setAssociatedType(RfModule m, WrapperType typeInfo) {
		// typeInfo is stored even when null, but then the derived names, flags and direction keep
		// whatever values they had before.
		this.typeInfo = typeInfo;
		if(typeInfo == null)
			return;
		
		typeFromName = typeInfo.typeFromName;
		generated = typeInfo.isGenerated;
		physical = typeInfo.isPhysical;
		
		WrapperParam fakeParam = new WrapperParam(typeInfo.elemTypeName);
		fakeParam.typeValue = new WrapperType();
		fakeParam.typeValue.baseName = DVTStringUtil.intern(typeInfo.elemTypeName);
		fakeParam.typeValue.packageName = DVTStringUtil.intern(typeInfo.packageName);
		fakeParam.line = typeInfo.line;
		
		// Port kinds 4 to 7 map to fixed generic port type names; in those cases the full name is
		// the declared definition text with its list depth of "list of " prefixes stripped.
		if(typeInfo.baseType == 4){
			associatedTypeName = "any_simple_port";
			associatedFullTypeName = stripPrefix(typeInfo.def, typeInfo.listDepth);
		} else if(typeInfo.baseType == 5){
			associatedTypeName = "any_buffer_port";
			associatedFullTypeName = stripPrefix(typeInfo.def, typeInfo.listDepth);
		} else if(typeInfo.baseType == 6){
			associatedTypeName = "any_method_port";
			associatedFullTypeName = stripPrefix(typeInfo.def, typeInfo.listDepth);
		} else if(typeInfo.baseType == 7){
			associatedTypeName = "any_event_port";
			associatedFullTypeName = stripPrefix(typeInfo.def, typeInfo.listDepth);
		} else  if(typeInfo.baseType == 12) {
			associatedTypeName = typeInfo.elemTypeName;
			associatedFullTypeName = stripPrefix(typeInfo.def, typeInfo.listDepth);
		} else if (typeInfo.baseType == 10) {
			associatedTypeName = typeInfo.baseName;
			associatedFullTypeName = stripPrefix(typeInfo.def, typeInfo.listDepth);
		} else if (typeInfo.baseType == 9) {
			associatedTypeName = typeInfo.baseName;
			associatedFullTypeName = stripPrefix(typeInfo.def == null ? getName() : typeInfo.def, typeInfo.listDepth);
		} else {
			associatedTypeName = typeInfo.baseName == null ? getName() : typeInfo.baseName;
			associatedFullTypeName = stripPrefix(typeInfo.def == null ? getName() : typeInfo.def, typeInfo.listDepth);
		}
		
		associatedTypeName = DVTStringUtil.intern(associatedTypeName);
		associatedFullTypeName = DVTStringUtil.intern(associatedFullTypeName);
		
		// Direction and instance are updated only on this non-null path.
		direction = typeInfo.direction;
		instance = typeInfo.isInstance;
	}
	
	public void updateTypeNameFromAssociatedType(){
		// The full name takes the resolved element's name; associatedTypeName is left as it was,
		// and nothing changes while the element is unresolved.
		if(associatedElement != null)
			associatedFullTypeName = associatedElement.getName();
	}
	
	public WrapperType getTypeInfo(){
		return typeInfo;
	}
	
	@Override
	protected void addFieldAlias(RfDefElement def){
		// Beyond the inherited handling, only fields in a struct whose non-empty name starts with
		// '_' get an extra alias.
		super.addFieldAlias(def);
		RfStruct parentStruct = getParentStruct();
		if (parentStruct == null){
			return;
		}
		String name = getName();
		if(name == null || name.length() <= 0){
			return;
		}
		if(name.charAt(0) != '_'){
			return;
		}
		
		// The definition element supplies the alias name; when it gives none, no alias is added.
		String fieldAliasName = def.getUnderlineStartAliasName(name);
		if(fieldAliasName != null){
			RfProject rfProject = getRfProject_2();
			RfFieldAlias alias = new RfFieldAlias(rfProject, this, fieldAliasName);
			// The alias is registered in the parent struct as a field of its own, which points
			// back to this field.
			parentStruct.addField(alias);
		}
	}
	
	@Override
	public void performAdditionalSemanticChecks(RfProject rfProject, RfDefElement def, LineInfo li, ParserPath parserPath){
		try{
			
			// Type-constraint copies skip the redefinition and method-port checks but still run
			// the inherited checks.
			if (this instanceof RfFieldTypeConstraint) {
				super.performAdditionalSemanticChecks(rfProject, def, li, parserPath);
				return;
			}
			//--- Check for redefined fields
			List<RfDefElement> layers = getLayers();
			// Redefinition is checked before the method-port check, and both run before the
			// inherited checks.
			checkRedefinition(rfProject, layers, def, li, parserPath);
			
			if (isMethodPort() && isInput()) {
				checkMethodImplemented(rfProject, li, parserPath);
			}

			super.performAdditionalSemanticChecks(rfProject, def, li, parserPath);
		}catch(BuildCancelException dce){
			throw dce;
		}catch(Exception ex){
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	private void checkMethodImplemented(RfProject rfProject, LineInfo li, ParserPath parserPath) {
		// A method with the same full name as the port is looked up in the parent struct, which
		// must be non-null here.
		RfStruct parentStruct = getParentStruct();
		FullName fullName = this.getFullName();
		Determinant determinant = fullName.getDeterminant();
		RfMethod implementation = parentStruct.getMethod(fullName);
		
		if (implementation != null) {
			Determinant methodFullName = implementation.getDeterminant();
			// A method whose determinant has a single element is accepted; otherwise the port's
			// determinant must contain it.
			if (methodFullName.toArray().length == 1) {
				// if implementation found and the method port does not use reference then is implemented
				return;
			} else if (determinant.contains(methodFullName, true)) {
				// if implementation found and is using reference then the same reference should be there when implementing the method
				return;
			}
		}

		// The error spans the field name from realOffset, so a port "put" at offset 100 marks 100
		// to 103.
		rfProject.addSemanticError1(
				1,
				"UNIMPLEMENTED_METHOD: In method port ''{0}.{1}()'' is not implemented"
				,li.realOffset
				,li.realOffset + getName().length()
				,null
				,li.line
				,parserPath
				,parentStruct.getName()
				,getName()
			);
	}

	private void checkRedefinition(RfProject rfProject, List<RfDefElement> layers, RfDefElement def, LineInfo li, ParserPath parserPath) {
		if(layers == null || layers.isEmpty()){
			return;
		}
		
		String name = getName();
		// Only layers listed before def are compared; the scan stops when it reaches def itself.
		for(RfDefElement layer : layers){
			if(layer == def){
				break;
			}
			// The first earlier layer visible from def yields one REDEFINED_FIELD error with that
			// layer's start line and path, and the method returns.
			if(rfProject.isVisibleFrom(layer, def)){
				rfProject.addSemanticError1(1
					,"REDEFINED_FIELD: Field ''{0}.{1}'' was previously defined\n    at line {2,number,#######} in {3}"
					,li.realOffset
					,li.realOffset + name.length()
					,null
					,li.line
					,parserPath
					,getParentStruct().getName()
					,name
					,layer.getStartLine()
					,layer.getParserPath()
				);
				return;
			}
		}

		String localName = null;
		FullName fullName = null;
		
		RfStruct parentStruct = getParentStruct();
		if(parentStruct != null){
			// Climbs the ancestor chain until an ancestor has a local field of the same name: for
			// field f in C, with parent B lacking f and grandparent A having it, the loop stops at
			// A; with no such ancestor it returns silently.
			do{
				parentStruct = parentStruct.getParentStruct();
				if(parentStruct == null){
					return;
				}
				localName = name;
				// The lookup name is rebuilt at each step with the current ancestor's name as a
				// one-element determinant, so the getLocalMember call below finds the member in
				// that ancestor.
				fullName = new FullName(localName, new Determinant(new String[]{parentStruct.getName()}));
			}while(!parentStruct.hasLocalMember(localName, null, getMemberKind()));
			
			// A match in a predefined ancestor is reported with that struct's name instead of a
			// source line.
			if(parentStruct.isPredefined()){
				rfProject.addSemanticError1(1
					,"REDEFINED_FIELD: Field ''{0}.{1}'' was previously defined in predefined struct ''{2}''"
					,li.realOffset
					,li.realOffset + name.length()
					,null
					,li.line
					,parserPath
					,getParentStruct().getName()
					,name
					,parentStruct.getName()
				);
				return;
			}
			
			RfField member = (RfField)parentStruct.getLocalMember(fullName, 2);
			RfDefElement declaration = member.getDeclaration();
			// No error is raised when the inherited field has no declaration or that declaration
			// is not visible from def.
			if(declaration == null || !rfProject.isVisibleFrom(declaration, def)){
				return;
			}
			
			rfProject.addSemanticError1(1
				,"REDEFINED_FIELD: Field ''{0}.{1}'' was previously defined\n    at line {2,number,#######} in {3}"
				,li.realOffset
				,li.realOffset + name.length()
				,null
				,li.line
				,parserPath
				,getParentStruct().getName()
				,name
				,declaration.getStartLine()
				,declaration.getParserPath()
			);
		}
	}

	/** Returns the full signature of this field */
	@Override
	public String getSignature(){
		// Combines getSignature(String) with the list-wrapped type name below.
		return getSignature(getSignatureTypeName());
	}
	
	/** Returns the full signature type name of this field */
	@Override
	public String getSignatureTypeName() {
		String signatureTypeName = getAssociatedFullTypeName();
	
		// Wraps the full type once per list level: "int" with list level 2 becomes "list of list
		// of int".
		for (int i = 0; i < getAssociatedTypeList(); i++) {
			signatureTypeName = DVTStringUtil.concat(new Object[]{"list of ", signatureTypeName});
		}
		
		return signatureTypeName;
	}
	
	@Override
	public boolean isLocalPredefined(){
	    return (this instanceof RfPredefinedField)
			;
	}
	
	@Override
	public String getSignature(String typeName){
		// Example with determinant text D, name "f" and type "int": an instance outside SDL mode
		// gives "instance D.f : int".
		String type = instance ? "instance " : "field ";
		
		if (getRfProject_2() != null && getRfProject_2().isInSDLMode()) {
			// In SDL mode the prefix is always "field "; inside an SDL scenario with enclosing
			// agent "a" the result is "field a::D.f : int", and with no agent the "a::" part is
			// dropped.
			type = "field ";
			
			RfStruct parentStruct = getParentStruct();
			if (parentStruct != null && parentStruct.isSDLScenario()) {
				RfStruct agent = parentStruct.getSDLEnclosingAgent();
				String scnPrefix = agent != null ? agent.getName() + "::" : "";
				return type + scnPrefix + getFullName().getDeterminant().toString() + "." + getName() + " : " + typeName;
			}
		}
		
		return type + getFullName().getDeterminant().toString() + "." + getName() + " : " + typeName;
	}
	
	public boolean isInstance(){
		return instance;
	}
	
	@Override
	public String getDefStructLayerName(){
		RfDefElement declaration = getDeclaration(false);
		// An empty string is returned unless the declaration is an RfFieldLayer.
		if(declaration != null && declaration instanceof RfFieldLayer)
			return ((RfFieldLayer)declaration).getDefStructLayerName();
		return "";
	}
	
	public int getModuleIndex(){
		return getModule().getModuleIndex();
	}
	
	public boolean resolveVariableTypes() {
		return false;
	}
	
	public int getDirection() {
		return direction;
	}

	@Override
	public String getAssociatedFullTypeName(){
		// When the field's type is a template parameter, the resolved determinant text is returned
		// in place of the stored full name, if there is one.
		if(associatedElement instanceof RfTemplateParam){
			Determinant determinant = getAssociatedTypeDeterminant();
			if(determinant != null){
				return determinant.toString();
			}
		}
		return associatedFullTypeName;
	}
	
	@Override
	public String getAssociatedTypeName(){
		return associatedTypeName;
	}
	
	public List<RfEnum> getAssociatedTypeEnums() {
		RfType associatedType = getAssociatedType();
		
		// Returns null, not an empty list, when the field has no associated type; toClassEncap and
		// appendFieldInit then emit nothing for an anonymous enum.
		if (associatedType == null) {
			return null;
		}
		
		return associatedType.getEnumsWithPrefix(2, "");
	}
	
	/**
	 * @return a clone of this object
	 */
	public LineInfo getDeclarationInfo() {
		// Returns the stored reference as it is, so a caller and this field share the same
		// LineInfo.
		return declarationInfo;
	}

	public void setDeclarationInfo(LineInfo declarationInfo) {
		this.declarationInfo = declarationInfo;
	}

	protected RfField cloneField() {
		try {
			// On failure the error is logged and null is returned, so callers must handle null.
			return (RfField)clone();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}
	
	//-----------------AS COMPUTED-----------------

	public RfType get_type(){
		// Underscore-named accessors from here on delegate to the regular getters; is_visible and
		// is_ungenerated return their negations.
		return getAssociatedType();
	}

	public RfDefElement get_declaration(){
		return getDeclaration();
	}

	public boolean is_const(){
		return isConst();
	}

	public boolean is_physical(){
		return isPhysical();
	}

	public boolean is_visible(){
		return !isPrivate();
	}

	public boolean is_port_instance(){
		// True only when the field is an instance and its type is one of the five port kinds.
		if(isInstance() && isPort())
			return true;
		return false;
	}

	public boolean is_ungenerated(){
		return !isGenerated();
	}

	public boolean is_unit_instance(){
		return isInstance();
	}
	
	@Override
	public ClassEncap toClassEncap(RfProject project){
		// The project argument is not used; this always builds the non-debug form.
		return toClassEncap(false);
	}
	
	public ClassEncap toClassEncap(boolean debug){
		// With no base type, no code is generated and null is returned.
		RfType baseType = getAssociatedBaseType();
		if(baseType == null)
			return null;
		
		//--- Get imports.
			Set<RfType> imports = new HashSet<RfType>();
			// The base type is the only import recorded.
			imports.add(baseType);
		
		//-- Get transient fields list
			List<TransientField> transients = new ArrayList<TransientField>();
		
		//--- Create the java instruction.
			String code = null;
			
			// Static fields get a "static " prefix on every generated declaration form.
			String phyModifier = isStatic() ? "static " : "";
			String javaType = javaTypeName();
			String javaName = javaName();
			String typeName = getAssociatedTypeListKey();
			int typeList = getAssociatedTypeList();
			boolean isGenerated = isGenerated();
			
			// Lists are tested first, so a list of booleans still becomes a list object: with java
			// type T, name n and key K the code is "T n = new T(\"K\")", and with no key "T n =
			// new T()".
			if(typeList > 0){
			// create list object
				if(typeName == null){
					code = new StringBuilder()
						.append(phyModifier).append(javaType).append(" ").append(javaName).append(" = new ").append(javaType).append("()")
					.toString();
				} else {
					code = new StringBuilder()
						.append(phyModifier).append(javaType).append(" ").append(javaName).append(" = new ").append(javaType).append("(\"").append(typeName).append("\")")
					.toString();					
				}
			} else
			if(javaType.equals("Boolean")){
			// create boolean object
				code = new StringBuilder()
					.append(phyModifier).append(javaType).append(" ").append(javaName).append(" = false")
				.toString();
			} else
			if(javaType.equals("Double")){
			// create real object
				code = new StringBuilder()
					.append(phyModifier).append(javaType).append(" ").append(javaName).append(" = 0D")
				.toString();
			} else if(javaType.equals("_Int")){
			// create integer object
				code = new StringBuilder()
					.append(phyModifier).append(javaType).append(" ").append(javaName).append(" = _Int.ZERO")
				.toString();
			} else if(baseType instanceof RfScalarType 
				&& ((RfScalarType)baseType).isEnumType()
				&& ((RfScalarType)baseType).isAnonymous()
			){
			// create enum object
				List<RfEnum> enums = getAssociatedTypeEnums();
				// An anonymous enum with no values produces no code at all, and null is returned.
				if(enums == null || enums.isEmpty())
					return null;
				
				StringBuilder enumCode = new StringBuilder();
				// The generated nested class extends AsComputedEnum; its name-and-value
				// constructor adds each new instance to the shared enum list, while the
				// no-argument one does not.
				enumCode.append("static class ").append(javaType).append(" extends ").append("AsComputedEnum").append(" {\n\n")
				
					.append("    public ").append(javaType).append("() {\n").append("    }\n\n")
					
					.append("    public ").append(javaType).append("(String name, int value) {\n")
					.append("        fName = name;\n")
					.append("        fValue = value;\n")
					.append("        getEnumList().add(this);\n")
					.append("    }\n\n")
				;
				
				// The generated method merges consecutive enum values into ranges; for values
				// 0,1,2,5 it yields [0,2] and [5,5].
				enumCode.append("    public List<ERange> getValueRanges(boolean full) {\n")
					.append("    \tList<ERange> ranges = new ArrayList<ERange>();\n")
					.append("    \ttry {\n")
					.append("    \t\tint min = 0;\n")
					.append("    \t\tint prevValue = 0;\n")
					.append("    \t\tint currValue = 0;\n")
					.append("    \t\tif (fEnumList == null || full) {\n")
					.append("    \t\t\tranges.add(new ERange(0, AsComputedBase.MAX_UINT));\n")
					.append("    \t\t} else {\n")
					.append("    \t\t\tfor (int i = 0; i < fEnumList.size(); i++) {\n")
					.append("    \t\t\t\tcurrValue = fEnumList.get(i).fValue;\n")
					.append("    \t\t\t\tif (i == 0) {\n")
					.append("    \t\t\t\t\tmin = currValue;\n")
					.append("    \t\t\t\t} else if (currValue != prevValue + 1) {\n")
					.append("    \t\t\t\t\tranges.add(new ERange(min, prevValue));\n")
					.append("    \t\t\t\t\tmin = currValue;\n")
					.append("    \t\t\t\t}\n")
					.append("    \t\t\t\tprevValue = currValue;\n")
					.append("    \t\t\t}\n\n")
					.append("    \t\t\tif (!fEnumList.isEmpty())\n")
					.append("    \t\t\t\tranges.add(new ERange(min, currValue));\n")
					.append("    \t\t}\n")
					.append("    \t} catch (Exception e) {\n")
					.append("    \t}\n")
					.append("    \treturn ranges;\n")
					.append("    }\n\n")
				;
					
				// Each constant gets its list index as its value, not any value of its own, so
				// three constants make getValueRanges return the single range [0,2].
				for(int i=0; i<enums.size(); i++){
					RfEnum iEnum = enums.get(i);
					enumCode.append("    public static ").append(javaType).append(" ").append(iEnum.javaBaseName())
						.append(" = new ").append(javaType).append("(\"").append(iEnum.getName()).append("\", ").append(i).append(");\n")
					;
				}
				
				// getDefaultValue returns the first registered constant, or the instance it is
				// called on when the list is empty.
				enumCode.append("\n")
					.append("    private static ArrayList<").append(javaType).append("> fEnumList;\n\n")
				
					.append("    public List<").append(javaType).append("> getEnumList() {\n")
					.append("        if (fEnumList == null)\n")
					.append("            fEnumList = new ArrayList<").append(javaType).append(">();\n")
					.append("        return fEnumList;\n")
					.append("    }\n\n")
				
					.append("    public void setEnumList(List<? extends AsComputedEnum> enumList) {\n")
					.append("        fEnumList = (ArrayList<").append(javaType).append(">)enumList;\n")
					.append("    }\n\n")
				
					.append("    public ").append(javaType).append(" getDefaultValue() {\n")
					.append("        if (fEnumList == null || fEnumList.isEmpty())\n")
					.append("            return this;\n")
					.append("        return fEnumList.get(0);\n")
					.append("    }\n\n")
				;
				
				// The field is declared right after the class and starts from a throw-away
				// instance's getDefaultValue, which is the first constant.
				enumCode.append("\n")
					.append("}\n").append(javaType).append(" ").append(javaName).append(" = new ").append(javaType).append("().getDefaultValue()")
				;
				
				code = enumCode.toString();
			} else if(javaType.equals("RfType")
				|| javaType.equals("RfStruct")
				|| javaType.equals("RfScalarType")
				|| javaType.equals("RfField")
			){
				// Model-element types are declared transient with a null value and recorded in the
				// transients list handed to ClassEncap.
				code =  new StringBuilder()
					.append(phyModifier).append("transient ").append(javaType).append(" ").append(javaName).append(" = null")
				.toString();

				transients.add(new TransientField(javaType, javaName));
			} else if(javaType.equals("__etools_string")){
				code =  new StringBuilder()
					.append(phyModifier).append(javaType).append(" ").append(javaName).append(" = new ").append(javaType).append("()")
					.toString();
			} else if(debug){
				// In debug mode any other type is created with the no-argument constructor of the
				// class of the same name in the debug ascomputed package.
				code =  new StringBuilder()
					.append(phyModifier).append(javaType).append(" ").append(javaName).append(" = new ").append("ro.evvono.edt.base.debug.ascomputed").append('.').append(javaType).append("()")
					.toString();
			} else {
				// Predefined template structs do not count as template structs here.
				boolean templateStructField = false;
				RfStruct parentStruct = getParentStruct();
				if(parentStruct instanceof RfTemplateStruct && !(parentStruct instanceof RfPredefinedStruct)){
					templateStructField = true;
				}
				// Ungenerated fields start as null.
				if(!isGenerated){
					code =  new StringBuilder()
						.append(phyModifier).append(javaType).append(" ").append(javaName).append(" = null")
					.toString();
				} else {
					// A generated field whose type name is a parameter of its template struct also
					// starts as null, since there is no concrete class to take a default from.
					if(templateStructField && ((RfTemplateStruct)parentStruct).getParameter(getAssociatedTypeName()) != null){
						// basetype is a template param then init with null
						code =  new StringBuilder()
							.append(phyModifier).append(javaType).append(" ").append(javaName).append(" = null")
						.toString();
					}else {
						// Any other generated field takes the static getDefaultValue of the class
						// of the same name in the debug ascomputed package.
						code =  new StringBuilder()
							.append(phyModifier).append(javaType).append(" ").append(javaName).append(" = ").append("ro.evvono.edt.base.debug.ascomputed").append('.').append(javaType).append(".getDefaultValue()")
						.toString();
					}
				}
			}
		
		//--- Create the class encapsulation.
			return new ClassEncap(code, javaName, javaType, imports, false, transients);
	}

	public void toClassEncapInitField(boolean debug, StringBuilder initCode){
		String actualFieldName = javaName();
		
		// The assignment runs only when the field was not restored by name: for javaName "f" of
		// type Boolean the text is an if block holding "f = false;".
		initCode	
			.append("if (restoredFields == null || !restoredFields.contains(\"").append(actualFieldName).append("\")) {\n");
		// When the base type is missing, or an anonymous enum has no values, appendFieldInit
		// writes nothing and the block holds only the semicolon.
		appendFieldInit(debug, initCode);
		initCode
			.append(";\n}\n");
	}

	private void appendFieldInit(boolean debug, StringBuilder initCode){
		// Follows the same branch order as toClassEncap but writes only the assignment, with no
		// modifier, class body or transients list.
		RfType baseType = getAssociatedBaseType();
		if(baseType == null)
			return;

		//--- Create the java instruction.
			String javaName = javaName();
			String javaType = javaTypeName();
			int typeList = getAssociatedTypeList();
			String typeName = getAssociatedTypeListKey();
			boolean isGenerated = isGenerated();
			
			if(typeList > 0){
			// create list object
				if(typeName == null){
					initCode.append(javaName).append(" = new ").append(javaType).append("()");
				} else {
					initCode.append(javaName).append(" = new ").append(javaType).append("(\"").append(typeName).append("\")");
				}
			} else
			if(javaType.equals("Boolean")){
			// create boolean object
				initCode.append(javaName).append(" = false");
			} else
			if(javaType.equals("Double")){
			// create real object
				initCode.append(javaName).append(" = 0D");
			} else if(javaType.equals("_Int")){
			// create integer object
				initCode.append(javaName).append(" = _Int.ZERO");
			} else if(baseType instanceof RfScalarType 
				&& ((RfScalarType)baseType).isEnumType()
				&& ((RfScalarType)baseType).isAnonymous()
			){
			// create enum object
				List<RfEnum> enums = getAssociatedTypeEnums();
				if(enums == null || enums.isEmpty())
					return;
				
				// The enum class is not written again; the class emitted by toClassEncap is
				// reused.
				initCode.append(javaName).append(" = new ").append(javaType).append("().getDefaultValue()");
				
			} else if(javaType.equals("RfType")
				|| javaType.equals("RfStruct")
				|| javaType.equals("RfScalarType")
				|| javaType.equals("RfField")
			){
				initCode.append(javaName).append(" = null");
			} else if(javaType.equals("__etools_string")){
				initCode.append(javaName).append(" = new ").append(javaType).append("()");
			} else if(debug){
				initCode.append(javaName).append(" = new ").append("ro.evvono.edt.base.debug.ascomputed").append('.').append(javaType).append("()");
			} else {
				boolean templateStructField = false;
				RfStruct parentStruct = getParentStruct();
				if(parentStruct instanceof RfTemplateStruct && !(parentStruct instanceof RfPredefinedStruct)){
					templateStructField = true;
				}
				if(!isGenerated){
					initCode.append(javaName).append(" = null");
				} else {
					if(templateStructField && ((RfTemplateStruct)parentStruct).getParameter(getAssociatedTypeName()) != null){
						// basetype is a template param then init with null
						initCode.append(javaName).append(" = null");
					} else {
						initCode.append(javaName).append(" = ").append("ro.evvono.edt.base.debug.ascomputed").append('.').append(javaType).append(".getDefaultValue()");
					}
				}
			}
	}

	@Override
	public String toString(){
		// A field without a full name prints as an empty string.
		FullName fullName = getFullName();
		if(fullName == null)
			return "";
		return fullName.toString();
	}
	
	public boolean isSimplePort() {
		String typeName = getAssociatedTypeName();
		if(typeName == null) {
			return false;
		}
		return typeName.equals("any_simple_port");
	}
	
	public boolean isEventPort() {
		String typeName = getAssociatedTypeName();
		if(typeName == null) {
			return false;
		}
		return typeName.equals("any_event_port");
	}
	
	public boolean isBufferPort() {
		String typeName = getAssociatedTypeName();
		if(typeName == null) {
			return false;
		}
		return typeName.equals("any_buffer_port");
	}
	
	public boolean isMethodPort() {
		String typeName = getAssociatedTypeName();
		if(typeName == null) {
			return false;
		}
		return typeName.equals("any_method_port");
	}
	
	public boolean isTLMPort() {
		String typeName = getAssociatedTypeName();
		if(typeName == null) {
			return false;
		}
		// TLM port names are recognized by RfSpecman rather than by a fixed name.
		return RfSpecman.isTLMPort(typeName);
	}
	
	public boolean isInput() {
		// Direction 1 is input, 2 output and 3 inout; 0 matches none of them.
		if(getDirection() == 1) {
			return true;
		}
		return false;
	}
	
	public boolean isOutput() {
		if(getDirection() == 2) {
			return true;
		}
		return false;
	}
	
	public boolean isInout() {
		if(getDirection() == 3) {
			return true;
		}
		return false;
	}
	
	public boolean isInputPort() {
		if(isInput() && isPort()) {
			return true;
		}
		return false;
	}
	
	public boolean isOutputPort() {
		if(isOutput() && isPort()) {
			return true;
		}
		return false;
	}
	
	public boolean isInoutPort() {
		if(isInout() && isPort()) {
			return true;
		}
		return false;
	}
	
	public boolean isPort() {
		// True when the type is any of the simple, buffer, event, method or TLM port kinds.
		if(	!isSimplePort() &&
			!isBufferPort() &&
			!isEventPort() &&
			!isMethodPort() &&
			!isTLMPort()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean checkEquals(Object obj){
		// The cases are tried in order, and the first one that applies decides the result.
		if (super.checkEquals(obj)) {
			return true;
		}
		
		if (obj instanceof RfCoverItem) {
			// A cover item matches when it has the same owner struct and the same name.
			if (((RfCoverItem) obj).ownerStruct == getParentStruct() &&
					getName().equals(((RfCoverItem) obj).getName())) {
				return true;
			}
		}
		
		if (obj instanceof RfFieldTypeConstraint) {
			// Constraint objects run their own comparison with this field as the argument.
			return ((RfFieldTypeConstraint) obj).checkEquals(this);
		}
		
		if (obj instanceof RfPropConstraint) {
			return ((RfPropConstraint) obj).checkEquals(this);
		}
		
		if (obj instanceof RfMethod) {
			// A method matches an input or inout method port of the same name in the same
			// enclosing scope.
			IRfScopeElement enclosingScope = getEnclosingScope();
			if (enclosingScope.equals(((RfMethod) obj).getEnclosingScope()) && 
				(isInputPort() || isInoutPort()) && 
				getAssociatedTypeName().equals("any_method_port")) {
				RfMethod method = ((RfMethod) obj);
				return getName().equals(method.getName());	
			}
		}
		
		if(obj instanceof RfType && hasTypeFromName()) {
			return getName().equals(((RfType)obj).getName());
		}
		
		if(!(obj instanceof RfField)) {
			return false;
		}

		// Pseudo-list fields are compared through their parent fields; a missing parent makes the
		// whole comparison false.
		if((obj instanceof RfPseudoListField || this instanceof RfPseudoListField) && ((RfField) obj).getName().equals(getName())){
			RfField o1 = ((RfField) obj);
			
			if(obj instanceof RfPseudoListField){
				o1 = ((RfPseudoListField) obj).getParentField();
			}
			
			if(o1 == null) {
				return false;
			}
			
			RfField o2 = this;
			if(this instanceof RfPseudoListField){
				o2 = ((RfPseudoListField) this).getParentField();
			}
			
			if(o2 == null) return false;
			
			if(o2 == o1) {
				return true;
			}
		}
		
		// Fields with the same name match when their structs, after mapping template instances to
		// their templates, are the same template struct or related by inheritance in either
		// direction.
		if(((RfField) obj).getName().equals(getName())){
	        RfStruct s1 = getParentStruct();
	        if(s1 instanceof RfTemplateStructInstance){
	        	s1 = ((RfTemplateStructInstance)s1).getTemplateStruct();
	        }

			RfStruct s2 = ((RfField)obj).getParentStruct();
	        if(s2 instanceof RfTemplateStructInstance){
	        	s2 = ((RfTemplateStructInstance)s2).getTemplateStruct();
	        }

	        if(s1 instanceof RfTemplateStruct && s2 instanceof RfTemplateStruct){
	        	if(s2 == s1){
	        		// this field is override by some other field then is the same field
					return true;
				}

				if(SemanticUtils.isChildOf(s2, s1) || SemanticUtils.isChildOf(s1, s2)){
					return true;
				}
	        }
		}
		
		return false;
	}
	
	@Override
	public IRfScopeElement getEnclosingScope() {
		return getParentStruct();
	}
	
	/**
	 * Transient flag that is set by asComputedTranslate and not cleared anywhere here.
	 */
	private transient boolean asComputedTranslated;
	public void asComputedTranslate(){ asComputedTranslated = true;}
	public boolean isAsComputedTranslate(){ return asComputedTranslated;}
	
	public RfNamedElement get_value(IRfType instance){
		// Only public fields, inherited ones included, are found; when there are none, this field
		// itself is returned instead of a value holder.
		Field[] fields = instance.getClass().getFields();
		if(fields == null || fields.length == 0)
			return this;

		Map<String, Field> map = new HashMap<String, Field>();
		for(Field field : fields){
			map.put(field.getName(), field);
		}
		
		String fieldName = javaName();
		String javaType = javaTypeName();

		// The instance field is looked up by this field's Java name; a missing field, a null value
		// or a failed read falls through to the defaults below.
		Field field = map.get(fieldName);
		RfProject rfProject = getRfProject_2();
		if(field != null){
			try{
				field.setAccessible(true);
				Object value = field.get(instance);
				if(value != null){
					return new RfValueHolder(rfProject, value);
				}
			}catch(Exception ex){}
		}
		
		//return a default value for fields without a value.
		if(javaType.equals("Boolean")){
		// create boolean object
			return new RfValueHolder(rfProject, false);
		} else
		if(javaType.equals("Double")){
		// create real object
			return new RfValueHolder(rfProject, 0D);
		} else if(javaType.equals("_Int")){
		// create integer object
			return new RfValueHolder(rfProject, _Int.ZERO);
		} else if(javaType.equals("__etools_string")){
			return new RfValueHolder(rfProject, new __etools_string());
		} else {
			// Types without a default, such as enums and model elements, give a holder with a null
			// value.
			return new RfValueHolder(rfProject, null);
		}
	}
	
	public __etools_string get_declaration_string(){
		// Builds the declaration text from the field name and typeInfo.def, so "x" with def "int"
		// gives "x : int;".
		return new __etools_string(getName() + " : " + typeInfo.def + ";");
	}
	
	public Object clone_deep() throws Exception {
		// Delegates to clone, so it copies only as deeply as clone does.
		return this.clone();
	}	
}
