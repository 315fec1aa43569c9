/*
 * Models one declaration layer of a struct and answers scope queries for code inside it. It keeps
 * its own determinant, optional qualifiers and package name, but takes members from the RfStruct
 * returned by getNamedElement. Most lookups forward to that struct's getMembersWithPrefix with a
 * member-kind number and the layer's determinant. When the named element is not an RfStruct, they
 * return null, false or an empty string. Field lookups may replace entries of the returned list
 * with clones that take their type or declaration data from matching constraint members.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * Class which represent the declaration of a struct.
 */
public class RfStructLayer extends RfDefElement implements IRfVHBreadcrumbElement, IRfScope
{

	/**
	 * Created once in the constructor from the given string. setDeterminant passes new contents
	 * into this same object rather than replacing it.
	 */
	private Determinant determinant;
	/**
	 * Created lazily by addStructQualifier, and set back to null by deepClean, so
	 * getStructQualifiers returns null until a qualifier is added.
	 */
	private List<RfStructQualifier> qualifiers;
	private String qualifiedPackageName;
	private boolean enabled;

	/**
	 * The same module is passed as the first two super arguments. The determinant string is parsed
	 * into a new Determinant, and the module string becomes the qualified package name.
	 */
	public RfStructLayer(String determinantString, String module, int startLine,
			LineInfo lineInfo, LineInfo lineInfo2, CommentBlock commentBlock,
			RfModule rfModule, ReparseElement[] elements)
	{
		super(rfModule, rfModule, startLine, lineInfo, lineInfo2, commentBlock,
				elements);
		determinant = new Determinant(determinantString);
		qualifiedPackageName = module;
	}

	@Override
	public String getQualifiedPackageName()
	{
		return qualifiedPackageName;
	}

	/**
	 * Cleans each qualifier and then drops the list. The determinant is cleaned but kept, so
	 * getDeterminant still returns a non-null object afterwards. The superclass clean runs last.
	 */
	@Override
	public void deepClean ()
	{
		if(qualifiers != null && !qualifiers.isEmpty() )
		{
			for(RfStructQualifier qualifier : qualifiers)
			{
				qualifier.deepClean();
			}
		}
		qualifiers = null;
		if(determinant != null)
			determinant.deepClean();

		super.deepClean();
	}

	/**
	 * When the struct is a template instance, its instance parameters are copied onto the shared
	 * determinant on every call, so callers see the parameters of the current struct.
	 */
	@Override
	public Determinant getDeterminant()
	{
		RfStruct struct = getStruct();
		if(struct instanceof RfTemplateStructInstance)
			determinant.setTemplateInstanceParameters(struct.getTemplateInstanceParameters());

		return determinant;
	}

	/**
	 * Returns null when there is no named element or it is not an RfStruct. Most methods below
	 * treat that null as "no result".
	 */
	public RfStruct getStruct()
	{
		RfNamedElement namedElement = getNamedElement();
		if(namedElement instanceof RfStruct)
			return (RfStruct) namedElement;
		return null;
	}

	@Override
	public IRfScope getEnclosingScope()
	{
		return getStruct();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> kind)
	{
		IRfScope enclosingScope = getEnclosingScope();
		if(enclosingScope == null)
			return null;
		do
		{
			if (enclosingScope.getClass() == kind)
				return (T) enclosingScope;

			enclosingScope = enclosingScope.getEnclosingScope();
		}while(enclosingScope != null);
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> kindSet ) {
		return null;
	}

	/**
	 * A null qualifier is ignored, and duplicates are kept in insertion order.
	 */
	public void addStructQualifier(RfStructQualifier qualifier)
	{
		if(qualifier == null)
			return ;
		if(qualifiers == null )
			qualifiers = new ArrayList<RfStructQualifier>();

		qualifiers.add(qualifier);
	}

	public List<RfStructQualifier> getStructQualifiers()
	{
		return qualifiers;
	}

	/**
	 * Joins each qualifier's toString with single spaces, so qualifiers printing as "a" and "b"
	 * give "a b". Gives an empty string when none were added.
	 */
	public String getQualifiers()
	{
		return qualifiers != null ?
				qualifiers.stream().map(qualifier -> qualifier.toString()).collect(Collectors.joining (" ")) :
				"";
	}


	/**
	 * Builds an action block layer from the wrapper's start line, end line and kind, with this
	 * layer as second argument, and returns it without adding it to the children here.
	 */
	public RfActionBlockLayer addActionLayer(
			WrapperActionBlock wrapperAction,
			RfModule rfModule )
	{
		RfActionBlockLayer actionBlockLayer =
				new RfActionBlockLayer(rfModule, this,
						wrapperAction.startLine, wrapperAction.endLine,
						wrapperAction.actionKind);

		return actionBlockLayer;
	}

	@Override
	public String getInfo()
	{
		// SDL scenarios and SLN actions are prefixed with the name of their enclosing agent / component
		RfStruct struct = getStruct();
		if(struct == null)
			return "";
		// Struct parameter info is appended only when the determinant has no parameters of its
		// own.
		String info = determinant.toString(true);
		info += determinant.hasParameters() ? "" : struct.getParametersInfo(true);

		if(struct.isSDLScenario())
		{
			info = struct.getSDLEnclosingAgent().getName() + "::" + info;
		}
		else if(struct.isSLNAction())
		{
			info = struct.getSLNEnclosingComponent().getName() + "::" + info;
		}
		return info;
	}

	/**
	 * Adds the layer module name and start line to a descriptive text.
	 */
	protected void appendLayerInfo(StringBuilder strBuilder)
	{
		strBuilder.append("Struct Layer: " ).
		append(getLayerModule().getName()).
		append("Line:").append(getStartLine());
	}

	public boolean isUnit()
	{
		RfStruct struct = getStruct();
		if(struct == null)
			return false;
		return struct.isUnit();
	}

	@Override
	public String getContextType()
	{
		return "ro.evvono.edt.templates.contextType.struct_member";
	}

	/**
	 * The transient determinant is the regular one here: the setter ignores its argument and the
	 * getter delegates to getDeterminant.
	 */
	@Override
	public void setTransientDeterminant(Determinant determinantString) {
	}

	@Override
	public Determinant getTransientDeterminant() {
	return getDeterminant();
	}


	/**
	 * Variable and argument prefix lookups always return null for a struct layer.
	 */
	@Override
	public List<RfVar> getVariablesWithPrefix(int scopeSemantic, int scope,
			String prefix) {
		return null;
	}
	@Override
	public RfVar getVariableWithPrefix(int scopeSemantic, int scope,
			String prefix) {
		return null;
	}
	@Override
	public List<RfArg> getArgumentsWithPrefix(int scope,
			String prefix) {
		return null;
	}
	@Override
	public RfArg getArgumentWithPrefix(int scope,
			String prefix) {
		return null;
	}

	@Override
	public List<RfField> getFieldsWithPrefix(String prefix, RfStruct scopeOfReference, int option, String excludePrefix, int kindMask )
	{
		RfStruct struct = getStruct();
		if(struct == null)
			return null;

		// Bit 1 of option selects the constraint path. It queries member kind 4 with option 1 and
		// mask 16 and uses only the first result, cast to RfFieldPropConstraint.
		if((option & 1) != 0 )
		{
			// the field of the first matching constraint is cloned and typed with the merged determinant
			List members =
					struct.getMembersWithPrefix(false, 4, getDeterminant(),
					prefix, scopeOfReference,
							1, excludePrefix,
							16);
			if(members != null && !members.isEmpty() )
			{
				Determinant semanticDeterminant = getDeterminant();
				Determinant targetDeterminant = ((RfFieldPropConstraint) members.get(0)).getField().getAssociatedTypeDeterminant();
				if(targetDeterminant != null)
				{
					// The layer determinant is merged with the constraint field's associated type
					// determinant. When the field has none, the layer determinant is used
					// unchanged.
					Determinant resultDeterminant = Determinant.merge(
							semanticDeterminant.toArray(),
							targetDeterminant.toArray());
					semanticDeterminant = resultDeterminant;
				}
				RfField field = ((RfFieldPropConstraint) members.get(0)).getField();
				RfField clonedField = ((RfFieldPropConstraint) members.get(0)).getField().cloneField();
				WrapperType wrapperType = field.getTypeInfo();
				// The type text is rebuilt from the resulting determinant, then prefixed with
				// "list of " once per listDepth level. With listDepth 2 and text "T" it becomes
				// "list of list of T".
				wrapperType.def = semanticDeterminant.toString();
				for(int i=0 ; i < wrapperType.listDepth ; i++)
					wrapperType.def = DVTStringUtil.concat(new Object[] {"list of " , wrapperType.def });
				clonedField.setAssociatedType(field.getModule(), wrapperType );

				clonedField.setDeclarationInfo(field.getDeclarationInfo());
				clonedField.setFullName(field.getFullName());
				clonedField.setAssociatedTypeDeterminant(semanticDeterminant);
				RfType associatedType = field.getAssociatedType();
				// If the original type is a list type, the clone gets its element type instead.
				if(associatedType instanceof RfListType)
					associatedType = ((RfListType)associatedType).getAssociatedType();
				clonedField.setAssociatedType(associatedType);
				// Only the first entry is replaced, and this branch returns, skipping the general
				// kind 2 query below.
				members.set(0, clonedField);
				return (List<RfField>) members;
			}
		}
		// General path, also reached when bit 1 is clear or the constraint query found nothing. It
		// queries kind 2 with the caller's option and mask, and returns null for an empty result.
		List members =
				struct.getMembersWithPrefix(
						false , 2, getDeterminant(), prefix,
						scopeOfReference, option, excludePrefix, kindMask);

		if(members == null || members.isEmpty())
			return null;

		for (int i = 0; i < members.size(); i++)
		{
			RfField field = (RfField) members.get(i);
			// For each field, a kind 3 query is made with option 1, mask 16 and the field's name
			// in the excludePrefix position.
			List propConstraints = struct.getMembersWithPrefix(false ,
					3, getDeterminant(), prefix, scopeOfReference,
							1, field .getName(), 16);
			if(propConstraints != null && !propConstraints.isEmpty() )
			{
				// When that query finds something, its first entry is cloned, given the original
				// field's declaration info and full name, and written back into the same list at
				// index i.
				RfField clonedField = ((RfField) propConstraints.get(0)).cloneField();
				clonedField.setDeclarationInfo(field.getDeclarationInfo());
				clonedField.setFullName(field.getFullName());
				members.set(i, clonedField);
			}
		}
		return (List<RfField>) members;
	}



	/**
	 * Returns the first entry of getFieldsWithPrefix, or null when the list is null or empty.
	 */
	@Override
	public RfField getFieldWithPrefix(String prefix, RfStruct scopeOfReference, int option, String excludePrefix, int kindMask)
	{
		List<RfField> fieldsWithPrefix = getFieldsWithPrefix(prefix, scopeOfReference, option, excludePrefix, kindMask );
		if(fieldsWithPrefix != null )
			if(!fieldsWithPrefix.isEmpty())
				return fieldsWithPrefix.get(0);
		return null;
	}

	@Override
	public List<RfMethod> getMethodsWithPrefix(
			String prefix,
			RfStruct scopeOfReference, int option,
			String excludePrefix, int kindMask)
	{
		RfStruct struct = getStruct();
		if(struct == null)
			return null;
		// Member kind 1 is queried with the caller's arguments unchanged, and the list is cast
		// unchecked to methods.
		return (List<RfMethod>) (List<?>) struct.getMembersWithPrefix(
				false ,
				1,
				getDeterminant(), prefix, scopeOfReference, option, excludePrefix, kindMask);
	}

	@Override
	public RfMethod getMethodWithPrefix(String prefix,
			RfStruct scopeOfReference, int option, String excludePrefix, int kindMask) {
		List<RfMethod> methodsWithPrefix = getMethodsWithPrefix(prefix,
				scopeOfReference, option, excludePrefix, kindMask );
		if(methodsWithPrefix != null )
			if(!methodsWithPrefix.isEmpty())
				return methodsWithPrefix.get(0);
		return null;
	}

	@Override
	public List<RfEvent> getEventsWithPrefix(
			String prefix, RfStruct scopeOfReference, int option,
			String excludePrefix, int kindMask)
	{
		RfStruct struct = getStruct();
		if(struct == null)
			return null;

		// Same forwarding as for methods, using member kind 5.
		List<RfEvent> methods=
				struct.getMembersWithPrefix(
						false,
						5,
						getDeterminant(), prefix, scopeOfReference, option,
						excludePrefix, kindMask);

		return methods;
	}

	@Override
	public RfEvent getEventWithPrefix(String prefix,
			RfStruct scopeOfReference, int option, String excludePrefix, int kindMask)
	{
		List<RfEvent> methodsWithPrefix = getEventsWithPrefix(prefix, scopeOfReference, option, excludePrefix, kindMask );
		if(methodsWithPrefix != null )
			if(!methodsWithPrefix.isEmpty())
				return methodsWithPrefix.get(0);
		return null;
	}
	@Override
	public List<RfExpect> getExpectsWithPrefix(
			String prefix, RfStruct scopeOfReference, int option,
			String excludePrefix, int kindMask)
	{
		RfStruct struct = getStruct();
		if(struct == null)
			return null;

		// Same forwarding, using member kind 6.
		List<RfExpect> methods=
				struct.getMembersWithPrefix(
						false ,
						6,
						getDeterminant(), prefix, scopeOfReference, option,
						excludePrefix, kindMask);

		return methods;
	}
	@Override
	public RfExpect getExpectWithPrefix(String prefix,
			RfStruct scopeOfReference, int option, String excludePrefix, int kindMask)
	{
		List<RfExpect> methodsWithPrefix = getExpectsWithPrefix(prefix, scopeOfReference, option, excludePrefix, kindMask );
		if(methodsWithPrefix != null )
			if(!methodsWithPrefix.isEmpty())
				return methodsWithPrefix.get(0);
		return null;
	}
	@Override
	public RfMeImplicitVariable getMeImplicitVariable(int kind,
			String struct)
	{
		RfStruct struct2 = getStruct();
		if(struct2 == null)
			return null;
		// Forwards the caller's kind and name together with the refreshed determinant.
		return struct2.getMeImplicitVariable(kind, getDeterminant(), struct);
	}
	@Override
	public RfPredefinedField getCompImplicitVariable(RfProject project,
			int kind, String field)
	{
		RfStruct struct2 = getStruct();
		if(struct2 == null)
			return null;
		// Forwards without a determinant.
		return struct2.getCompImplicitVariable(project , kind, field);
	}

	@Override
	public boolean isInGlobal() {

		RfStruct struct = getStruct();
		if(struct == null)
			return false;

		return struct.isInGlobal();
	}
	@Override
	public RfNamedElement semanticGetMember( RfProject project,
			String scope, String member,
			EnumSet<IRfNamedElement.ElementKind> memberKinds, LineInfo lineInfo,
			int lineInModule, ParserPath calledFrom, RfNamedElement semanticHost )
	{
		RfStruct struct = getStruct();
		if(struct == null)
			return null;
		// setParamsValueOverride is called on the struct before any member is resolved.
		struct.setParamsValueOverride();

		// When fields are requested, the implicit "me" variable of kind 1 is checked first and
		// wins over any member with that name.
		if(memberKinds.contains(IRfNamedElement.ElementKind.E_FIELD))
		{
			RfMeImplicitVariable meImplicitVariable =
					struct.getMeImplicitVariable(1, this.determinant, member);
			if(meImplicitVariable != null)
				return meImplicitVariable;
		}

		// check for the local members of struct
		RfNamedElement namedElement = struct.semanticGetMember(
				project, this.determinant, scope, struct, member, memberKinds, 31, lineInModule, calledFrom,
				semanticHost );

		if(namedElement != null )
			return namedElement;

		// If the struct itself has no match, the project's global struct is searched with a null
		// determinant. The first non-null result wins, otherwise null.
		RfStruct globalStruct = project.getSpecman().getGlobalStruct();

		namedElement = globalStruct.semanticGetMember(
				project, null, scope, struct, member, memberKinds, 31, lineInModule, calledFrom,
				semanticHost );

		if(namedElement != null )
			return namedElement;

		return null;
	}

	/**
	 * Enum, signal and instance lookups always return null here.
	 */
	@Override
	public List<RfEnum> getEnumsWithPrefix(int option, String excludePrefix)
	{
		return null;
	}
	@Override
	public RfEnum getEnumWithPrefix(int option, String excludePrefix)
	{
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int option) {
		return null;
	}
	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int option) {
		return null;
	}
	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int option) {
		return null;
	}

	@Override
  public boolean hasQualifiedName()
  {
     // True exactly when a module string was given to the constructor.
     if (qualifiedPackageName != null)
        return true;
     return false;
  }


  /**
   * Leaves the collection unchanged.
   */
  @Override
  public void getElementsWithPrefix(Collection<IRfNamedElement> elementsList, String namePrefix, int semantic,
                                    int elemsCount, boolean strictMatch, IRfNamedElement.AccessModifier access, IRfElementFilter elementFilter)
  {

  }

  @Override
  public IRfLibraryElement getEnclosingLibrary() {
    return null;
  }

	/**
	 * Copies the argument's array into the existing determinant, so the argument must not be null.
	 */
	public void setDeterminant(Determinant determinant2)
	{
		determinant.setArray(determinant2.toArray());
	}
	/**
	 * Only direct children whose class is exactly RfActionBlockLayer are asked. Their calls are
	 * appended to the caller's list, which is left unchanged when there are no children.
	 */
	public void collectSDLToolEditorPrioritizeCalls (List<RfSDLToolEditorPrioritizeCallLayer> sdlCalls)
	{
		List children = getChildren();
		if(children== null || children.isEmpty() )
			return ;

		for(RfDefElement el : (List<RfDefElement>) children )
			if(el.getClass() == RfActionBlockLayer.class)
				((RfActionBlockLayer)el).collectSDLToolEditorPrioritizeCalls(sdlCalls);
	}

	/**
	 * Uses the same child filter as the prioritize collection, but gathers avoid calls.
	 */
	public void collectSDLToolEditorAvoidCalls (List<RfSDLToolEditorAvoidCallLayer> sdlCalls)
	{
		List children = getChildren();
		if(children== null || children.isEmpty() )
			return ;

		for(RfDefElement el : (List<RfDefElement>) children )
			if(el.getClass() == RfActionBlockLayer.class)
				((RfActionBlockLayer)el).collectSDLToolEditorAvoidCalls(sdlCalls);
	}

}
