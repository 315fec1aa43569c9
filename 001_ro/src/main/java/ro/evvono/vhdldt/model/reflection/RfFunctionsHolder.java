/*
 * Groups overloaded function elements under one name so that lookup can treat them as a single
 * element. Members come in through the constructors, the static of method or
 * addFromFunctionsHolders, which copy the members of other holders and flatten RfDuplicate
 * wrappers on the way; every query then reads the RfFunction members back through getLocalMembers.
 * Declaration, project, generic flag and typed named-element lookup all defer to the last function
 * in member order, while signature, tooltip and checkEquals look at every function. A holder with
 * no members reports itself dirty, and hasNoDefs then treats it as having no definitions.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfWrapper;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A function holder used to refer one or more functions from the context.
 */
public class RfFunctionsHolder extends RfNamedElement implements IRfWrapper {

	private static final long serialVersionUID = 2L;

	public RfFunctionsHolder(String name,
			List<? extends RfNamedElement> overloadedMembers) {
		this(name);

		// A null or empty list becomes an empty one, so the loop adds nothing and the holder still
		// exists with its name.
		if (overloadedMembers == null || overloadedMembers.isEmpty()) {
			overloadedMembers = Collections.emptyList();
		}

		for (RfNamedElement rfMember : overloadedMembers) {
			addMember(rfMember);
		}
	}

	/**
	 * Allocates an RfFunctionsHolder holding the members of all the given
	 * holders.
	 * */
	public static RfFunctionsHolder of(String name, List<RfFunctionsHolder> rfElements) {
		// A null or empty list yields an empty holder named name rather than null.
		if (rfElements == null || rfElements.isEmpty()) {
			rfElements = Collections.emptyList();
		}
		RfFunctionsHolder result = new RfFunctionsHolder(name);
		for (RfFunctionsHolder rfElem : rfElements) {
			// Each holder contributes its members, not itself, so the result is flat: holders A
			// {f1, f2} and B {f3} give one holder holding f1, f2, f3 in that order.
			result.addMembers(rfElem);
		}
		return result;
	}

	public void addFromFunctionsHolders(List<RfFunctionsHolder> overloadedMembers) {
		if (overloadedMembers == null || overloadedMembers.isEmpty()) {
			overloadedMembers = Collections.emptyList();
		}

		for (RfFunctionsHolder rfMember : overloadedMembers) {
			addMembers(rfMember);
		}
	}
	
	public RfFunctionsHolder(String name) {
		super(name);
	}

	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public String getSignature() {
		Collection<RfFunction> overloadedMemberList = getLocalMembers(RfFunction.class);

		// Each function's signature is followed by "<br>", so two overloads render as
		// "sigA<br>sigB<br>".
		if (overloadedMemberList == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (RfFunction rfFunction : overloadedMemberList) {
			sb.append(rfFunction.getSignature());
			sb.append("<br>");
		}

		return sb.toString();
	}

	@Override
	public RfNamedElement getEnclosingScope() {
		return super.getEnclosingScope();
	}

	@Override
	public boolean isDirtyElement() {
		// Dirty here means holding no members at all; hasNoDefs relies on this to report an empty
		// holder as undefined.
		if(getMembers() == null || getMembers().isEmpty()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Adds the members of the given element, flattening {@link RfDuplicate} members.
	 * */
	protected void addMembers(RfNamedElement rfElement){
		if(rfElement == null){
			return;
		}
		
		Collection<?> childMembers = rfElement.getMembers();
		
		if(childMembers == null || childMembers.isEmpty()){
			return;
		}
		
		for (Object childMember : childMembers) {
			// The cast assumes every member is an RfNamedElement; any other type throws
			// ClassCastException.
			RfNamedElement rfChildMember = (RfNamedElement) childMember;
			// Duplicates are descended into recursively, so only their inner members are stored
			// here, even when duplicates are nested.
			if (rfChildMember instanceof RfDuplicate) {
				addMembers(rfChildMember);
			} else {
				addMember(rfChildMember);
			}

		}
	}

	@Override
	protected void addMember(RfNamedElement he) {
		// Goes straight to internalAddMember instead of the superclass addMember.
		internalAddMember(he);
	}

	public boolean hasMultipleFunctions() {
		// True only for two or more RfFunction members.
		if (nofFunctions() > 1) {
			return true;
		}
		return false;
	}

	public int nofFunctions() {
		Collection<RfFunction> overloadedMemberList = getLocalMembers(RfFunction.class);

		if (overloadedMemberList == null || overloadedMemberList.isEmpty()) {
			return 0;
		}
		return overloadedMemberList.size();
	}

	/**
	 *	Gets the function that better correspond to given arguments types. 
	 * */
	public RfFunction getFunctionByArgumentTypes(
			List<IRfNamedElement> argumentsTypes,
			IRfNamedElement functionResolvedType) {
		// A null list matches nothing, while an empty list can still match a zero-argument
		// function.
		if (argumentsTypes == null) {
			return null;
		}
		Collection<RfFunction> functions = getLocalMembers(RfFunction.class);
		callingFunction: for (RfFunction rfFunction : functions) {
			List<?> formalPorts = rfFunction.getArguments();
			// Arity must match before any type is compared.
			if( formalPorts.size() != argumentsTypes.size() ){
				continue;
			}
			// Candidates are kept only when exactly one side holds: an expected return type is
			// given and the candidate is not a task, or no return type is given and the candidate
			// is a task. For example, a non-null return type with a task candidate makes both
			// sides true, so the candidate is skipped.
			if( !( (functionResolvedType != null) ^ rfFunction.isTask() )) { //check function with type or returns void
				continue;
			}
			
			int i=0;
			for (Object object : formalPorts) {
				RfVariable fP = (RfVariable) object;
				IRfNamedElement formalPortType = fP.getResolvedType(true);
				
				// Arguments are compared by position against each formal's resolved type; the
				// first mismatch jumps to the next candidate through the callingFunction label.
				boolean compatible = argumentsTypes.get(i++).checkTypeCompatibility(formalPortType); 
				if( !compatible ){
					continue callingFunction;
				}
			}
			// The first candidate in member order that passes every check is returned, not the
			// closest one; with no expected return type no return check is made.
			if(functionResolvedType == null){
				return rfFunction;
			}
			IRfNamedElement functionRT = rfFunction.getResolvedType(true);
			boolean returnTypeCompatible = functionResolvedType.checkTypeCompatibility(functionRT);
			if (returnTypeCompatible) {
				return rfFunction;
			}
		}
		return null;
	}

	@Override
	public void setEnclosingScope(IRfNamedElement enclosingScope,
			boolean restore) {
		super.setEnclosingScope(enclosingScope, restore);
		
		// On restore the children also receive the new enclosing scope.
		if(restore){
			setEnclosingScopeOfChildrenForRestore(enclosingScope);
		}
	}
	
	public static final String getSimpleName(String rfElementName){
		if(rfElementName == null){
			return null;
		}
		
		// Cuts the name at "@a:": "foo@a:2" gives "foo". A marker at index 0, as in "@a:x", leaves
		// the name unchanged.
		int index = rfElementName.indexOf("@a:");
		
		if(index > 0){
			return rfElementName.substring(0, index);
		}
		return rfElementName;
	}

	@Override
	public <T extends IRfNamedElement> T getNamedElement(Class<T> clzz) {
		RfFunction function = getLastDefinedFunction();
		// Only the last defined function is considered; a missing function or one of another class
		// gives null.
		if(clzz.isInstance(function)){
			return (T) function;
		}
		
		return null;
	}

	public RfFunction getLastDefinedFunction() {
		Collection<RfFunction> overloadedMemberList = getLocalMembers(RfFunction.class);

		if (overloadedMemberList == null || overloadedMemberList.isEmpty()) {
			return null;
		}
		// Casts the collection to List to index its last element, so getLocalMembers must return a
		// List here.
		return (RfFunction) ((List)overloadedMemberList).get( ((List)overloadedMemberList).size() - 1);
	}
	
	public String getTooltipFormatedText() {
		Collection<RfFunction> functions = getLocalMembers(RfFunction.class);
		
		StringBuilder sb = new StringBuilder();
		
		// Each entry is the HTML-escaped signature in bold, then the escaped comment on its own
		// line when the comment is not empty.
		for(RfFunction rfFunction : functions){
			sb.append("<b>");	
			sb.append(DVTStringUtil.textToHtml(rfFunction.getSignature()));
			sb.append("</b><br>");
			
			String comment = rfFunction.getComment();
			if(comment != null && !comment.isEmpty()){
				comment = DVTStringUtil.textToHtml(comment);
				sb.append(comment);
				sb.append("<br>");
			}
		}
		return sb.toString();
	}
	
	@Override
	public RfDefElement getDeclaration() {
		RfFunction function = getLastDefinedFunction();
		
		if(function == null){
			return null;
		}
		
		return function.getDeclaration();
	}
	
	@Override
	public RfProject getRfProject() {
		RfFunction lastDefinedFunction = getLastDefinedFunction();
		
		if(lastDefinedFunction != null){
			return lastDefinedFunction.getRfProject();
		}
		
		return null;
	}

	/**
	 * Checks whether any of the held functions equals the given object.
	 * */
	@Override
	public boolean checkEquals(Object obj) {
		Collection<RfFunction> functions = getLocalMembers(RfFunction.class);
		
		if(functions == null){
			return false;
		}
		
		// Returns true as soon as any held function matches.
		for(RfFunction function : functions){
			if(function.checkEquals(obj)){
				return true;
			}
		}
		
		return false;
	}

	@Override
	public int getInvocNumber() {
		return -1;
	}

	@Override
	public int getDeclarationIndex() {
		return -1;
	}

	@Override
	public boolean hasNoDefs(boolean ignoreDefReferencedOutsideDefScope) {
		// An empty holder has no definitions; otherwise the answer depends only on the last
		// defined function.
		if(isDirtyElement()){
			return true;
		}
		
		RfFunction lastDefinedFunction = getLastDefinedFunction();
		
		if(lastDefinedFunction != null && !lastDefinedFunction.hasNoDefs(ignoreDefReferencedOutsideDefScope)){
			return false;
		}
		
		return true;
	}

	@Override
	public boolean isDeclaredBefore(IRfSingleLangProject project, IRfNamedElement other) {
		// Always true, so declaration order never hides a function holder.
		return true;
	}
	
	@Override
	public boolean isDeclaredBefore(int declarationFileIndex, int declarationLine, int declarationLineOffset) {
		return true;
	}

	public boolean isGeneric() {
		RfFunction function = getLastDefinedFunction();
		
		// Generic only when the last defined function is generic.
		if(function != null && function.isGeneric()){
			return true;
		}
		
		return false;
	}
}
