/*
 * Groups several RfFunction elements under one named element and picks among them by argument and
 * return types. Members come from the list constructor, from of() merging other holders, or from
 * addFromFunctionsHolders. When members are copied from another holder, RfDuplicate wrappers are
 * flattened. The declaration, project, definition and generic queries all delegate to the last
 * local function. The position-related overrides return fixed values.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfWrapper;
import ro.evvono.dvt.utils.DVTStringUtil;

public class RfFunctionsHolder extends RfNamedElement implements IRfWrapper {

	private static final long serialVersionUID = 2L;

	/**
	 * A null or empty list yields a holder with no members. Each element is added as is through
	 * addMember, so RfDuplicate elements are not unwrapped here, unlike in addMembers.
	 */
	public RfFunctionsHolder(String uniqueId, List<? extends RfNamedElement> namedElements) {
		this(uniqueId);

		if (namedElements == null || namedElements.isEmpty()) {
			namedElements = Collections.emptyList();
		}

		for (RfNamedElement namedElement : namedElements) {
			addMember(namedElement);
		}
	}

	/**
	 * Copies the members of every tail into a new holder. Null or empty tails give an empty
	 * holder, which isDirtyElement then reports as dirty.
	 */
	public static RfFunctionsHolder of(String uniqueId, List<RfFunctionsHolder> tails) {
		if (tails == null || tails.isEmpty()) {
			tails = Collections.emptyList();
		}

		RfFunctionsHolder ret = new RfFunctionsHolder(uniqueId);

		for (RfFunctionsHolder tail : tails) {
			ret.addMembers(tail);
		}

		return ret;
	}

	public void addFromFunctionsHolders(List<RfFunctionsHolder> functions) {
		
		if (functions == null || functions.isEmpty()) {
			return;
		}
		
		for (RfFunctionsHolder holder : functions) {
			addMembers(holder);
		}
	}
	
	public RfFunctionsHolder(String uniqueId) {
		super(uniqueId);
	}

	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public String getSignature() {
		// Appends each function's signature followed by an HTML line break, so two functions give
		// "sigA<br>sigB<br>".
		List<RfFunction> localMembers = getLocalMembers(RfFunction.class);

		if (localMembers == null) {
			return "";
		}

		StringBuilder ret = new StringBuilder();

		for (RfFunction rfFunction : localMembers) {
			ret.append(rfFunction.getSignature()).append("<br>");
		}

		return ret.toString();
	}

	@Override
	public RfNamedElement getEnclosingScope() {
		return super.getEnclosingScope();
	}

	@Override
	public boolean isDirtyElement() {

		// A holder without members counts as dirty, which also makes hasNoDefs return true.
		if (getMembers() == null || getMembers().isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * Recurses into RfDuplicate members so that only their contents are added and the wrapper
	 * itself never is.
	 */
	protected void addMembers(RfNamedElement namedElement) {
		if (namedElement == null) {
			return;
		}

		Collection<RfNamedElement> members = namedElement.getMembers();

		if (members == null || members.isEmpty()) {
			return;
		}

		for (RfNamedElement rfNamedElement : members) {
			if (rfNamedElement instanceof RfDuplicate) {
				addMembers(rfNamedElement);
			} else {
				addMember(rfNamedElement);
			}
		}

	}

	@Override
	protected void addMember(RfNamedElement namedElement) {
		internalAddMember(namedElement);
	}

	public boolean hasMultipleFunctions() {

		if (nofFunctions() > 1) {
			return true;
		}

		return false;
	}

	public int nofFunctions() {
		List<RfFunction> localMembers = getLocalMembers(RfFunction.class);

		if (localMembers == null || localMembers.isEmpty()) {
			return 0;
		}

		return localMembers.size();
	}

	/**
	 * Returns the first local function that meets four tests: its argument count equals
	 * types.size(), its task flag fits retType, each argument's resolved type is compatible with
	 * the type at the same position, and, when retType is given, its resolved return type is
	 * compatible with it. Returns null when none matches.
	 */
	public RfFunction getFunctionByArgumentTypes(List<IRfNamedElement> types, IRfNamedElement retType) {

		if (types == null) {
			return null;
		}

		List<RfFunction> allFns = getLocalMembers(RfFunction.class);

		for (RfFunction rfFunction : allFns) {
			List<RfVariable> arguments = rfFunction.getArguments();

			if (arguments.size() != types.size()) {
				continue;
			}

			// for procedures, the return type is null
			if (!((retType != null) ^ rfFunction.isTask())) {
				continue;
			}

			int pos = 0;
			boolean match = true;

			for (RfVariable rfVariable : arguments) {
				IRfNamedElement type1 = types.get(pos++);
				IRfNamedElement type2 = rfVariable.getResolvedType(true);

				if (!type1.checkTypeCompatibility(type2)) {
					match = false;
					break;
				}
			}

			if (!match) {
				continue;
			}

			if (retType != null) {
				if (!retType.checkTypeCompatibility(rfFunction.getResolvedType(true))) {
					continue;
				}
			}

			return rfFunction;
		}

		return null;

	}

	/**
	 * The final local function is the one that getNamedElement, getDeclaration, getRfProject,
	 * hasNoDefs and isGeneric consult.
	 */
	public RfFunction getLastDefinedFunction() {
		List<RfFunction> localMembers = getLocalMembers(RfFunction.class);

		if (localMembers == null || localMembers.isEmpty()) {
			return null;
		}

		return localMembers.get(localMembers.size() - 1);
	}

	@Override
	public void setEnclosingScope(IRfNamedElement enclosingScope, boolean restoreDuplicatesChildren) {

		super.setEnclosingScope(enclosingScope, restoreDuplicatesChildren);

		// Child scopes are reset only when duplicates' children are being restored.
		if (restoreDuplicatesChildren) {
			setEnclosingScopeOfChildrenForRestore(enclosingScope);
		}

	}

	public static final String getSimpleName(String uniqId) {
		if (uniqId == null) {
			return null;
		}

		int ind = uniqId.indexOf("@a:");

		if (ind > 0) {
			return uniqId.substring(0, ind);
		}

		return uniqId;
	}

	@Override
	public <T extends IRfNamedElement> T getNamedElement(Class<T> classType) {

		RfFunction lastDefinedFunction = getLastDefinedFunction();

		// isInstance is false for null, so an empty holder returns null.
		if (classType.isInstance(lastDefinedFunction)) {
			return (T) lastDefinedFunction;
		}

		return null;
	}

	public String getTooltipFormatedText() {
		StringBuilder functionDetails = new StringBuilder();
		String htmlNewLine = "<br>";

		// Each function contributes its signature, passed through DVTStringUtil.p, in bold,
		// followed by its comment on its own line when the comment is non-empty.
		for (RfFunction rfFunction : getLocalMembers(RfFunction.class)) {
			functionDetails.append("<b>").append(DVTStringUtil.p(rfFunction.getSignature())).append("</b>").append(htmlNewLine);

			if (rfFunction.getComment() != null && !rfFunction.getComment().isEmpty()) {
				functionDetails.append(DVTStringUtil.p(rfFunction.getComment())).append(htmlNewLine);
			}
		}

		return functionDetails.toString();
	}

	@Override
	public RfDefElement getDeclaration() {

		RfFunction lastDefinedFunction = getLastDefinedFunction();

		return lastDefinedFunction != null ? lastDefinedFunction.getDeclaration() : null;
	}

	@Override
	public RfProject getRfProject() {

		RfFunction lastDefinedFunction = getLastDefinedFunction();

		return lastDefinedFunction != null ? lastDefinedFunction.getRfProject() : null;
	}

	@Override
	public boolean checkEquals(Object otherDef) {

		List<RfFunction> localMembers = getLocalMembers(RfFunction.class);

		if (localMembers == null) {
			return false;
		}

		// Matches as soon as any one function matches the other definition.
		for (RfFunction rfFunction : localMembers) {

			if (rfFunction.checkEquals(otherDef)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean hasNoDefs(boolean includeCompletionBlocks) {

		if (isDirtyElement()) {
			return true;
		}

		// Only the last function is checked, so earlier functions with definitions do not change
		// the result.
		RfFunction lastDefinedFunction = getLastDefinedFunction();

		if (lastDefinedFunction != null && !lastDefinedFunction.hasNoDefs(includeCompletionBlocks)) {
			return false;
		}

		return true;
	}

	public boolean isGeneric() {

		RfFunction lastDefinedFunction = getLastDefinedFunction();

		if (lastDefinedFunction != null && lastDefinedFunction.isGeneric()) {
			return true;
		}

		return false;
	}

	/**
	 * Fixed answers: invocation number and declaration index are -1, and both isDeclaredBefore
	 * overloads return true.
	 */
	@Override
	public int getInvocNumber() {
		return -1;
	}

	@Override
	public int getDeclarationIndex() {
		return -1;
	}

	@Override
	public boolean isDeclaredBefore(IRfSingleLangProject other, IRfNamedElement dc) {
		return true;
	}

	@Override
	public boolean isDeclaredBefore(int line, int start, int hint) {
		return true;
	}
}
