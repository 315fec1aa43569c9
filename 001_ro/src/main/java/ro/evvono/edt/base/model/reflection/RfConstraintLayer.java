/*
 * A constraint's layer that serves as a scope by forwarding almost every lookup to its struct
 * layer. That includes members, fields, methods, events, expects, arguments, variables, enums,
 * implicit variables and the determinant, so a constraint resolves exactly the names its struct
 * does. Signal, instance and library lookups answer null and element enumeration adds nothing. The
 * struct layer is both the RfDefElement parent and the enclosing scope, and deepClean clears it.
 * After that, the name and determinant helpers fall back to defaults while the forwarding methods
 * would dereference null.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * Layer of a constraint; acts as a scope by delegating lookups to its struct layer.
 */
public class RfConstraintLayer extends RfDefElement implements IRfScope, IRfStructMemberLayer {

	/**
	 * Kept as a typed reference because the same object goes to super only as a layers parent.
	 */
	private RfStructLayer structLayer;
	
	public RfConstraintLayer(RfModule module, RfStructLayer structLayer, int kind, LineInfo lineInfo, LineInfo lineInfoEnd, CommentBlock commentBlock,
	        ReparseElement[] patchState) {
		super(module, structLayer, kind, lineInfo, lineInfoEnd, commentBlock, patchState);
		this.structLayer = structLayer;
	}

	@Override
	public void deepClean() {
		// Cleared before super.deepClean, so the struct layer is released even if the parent
		// cleanup does more.
		structLayer = null;
		super.deepClean();
	}

	@Override
	public RfStructLayer getStructLayer() {
		return structLayer;
	}

	@Override
	public String getDefStructLayerName() {
		// Falls back to an empty name when the struct layer has been cleared.
		return getStructLayer() == null ? "" : getStructLayer().getInfo();
	}

	@Override
	public Determinant getDefStructDeterminant() {
		// Without a struct layer, a fresh Determinant built from a single empty string is returned
		// instead of null.
		return getStructLayer() == null ? new Determinant(new String[]{""}) : getStructLayer().getDeterminant();
	}

	@Override
	public String getInfo() {
		StringBuilder sb = new StringBuilder();
		// Name, a space, then getKindAsString(); for constraint c1 this yields "c1 " followed by
		// the kind text.
		sb.append(getName()).append(" ").append(getKindAsString()); //$NON-NLS-1$
		return sb.toString();
	}
	
	public RfActionBlockLayer addActionLayer(WrapperActionBlock actionLayer, RfModule module) {
		// The new action block is parented to this constraint layer, spans the wrapper's start and
		// end lines, and has kind OTHER.
		return new RfActionBlockLayer(module, this, actionLayer.startLine, actionLayer.endLine, RfActionBlockLayer.ActionKind.OTHER);
	}
	
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> kind) {
		// Walks outward from the struct layer and matches on the exact class, so subclasses of
		// kind are not returned. It gives null once the chain ends.
		IRfScope currScope = getEnclosingScope();
		do {
			if (currScope.getClass() == kind)
				return (T) currScope;
		} while ((currScope = currScope.getEnclosingScope()) != null);

		return null;
	}

	/**
	 * Setting is ignored, and reading returns the struct layer's determinant, so the transient
	 * value always follows the struct.
	 */
	@Override
	public void setTransientDeterminant(Determinant transientDeterminant) { }
	
	@Override
	public RfNamedElement semanticGetMember(RfProject proj, String name, String caller, EnumSet<IRfNamedElement.ElementKind> elemKinds, LineInfo lineInfo, int subKind, ParserPath parserPath, RfNamedElement subType) {
		// All arguments are passed unchanged, so member resolution inside a constraint is the
		// struct layer's resolution.
		return structLayer.semanticGetMember(proj, name, caller, elemKinds, lineInfo, subKind, parserPath, subType);
	}
	
	@Override
	public Determinant getTransientDeterminant() {
		return getDeterminant();
	}
	
	@Override
	public Determinant getDeterminant() {
		return structLayer.getDeterminant();
	}
	
	@Override
	public String getContextType() {
        // Returns the action template context id, not one specific to constraints.
        return "ro.evvono.edt.templates.contextType.action";
	}
	
	@Override
	public IRfScope getEnclosingScope() {
		// The no-argument form yields the struct layer, unlike the Set overload below, which
		// yields null.
		return structLayer;
	}
	
	/**
	 * The prefix lookups from here through getCompImplicitVariable are pure pass-throughs to the
	 * struct layer.
	 */
	@Override
	public List<RfField> getFieldsWithPrefix(String moduleName, RfStruct struct, int first, String prefix, int nesting) {
		return structLayer.getFieldsWithPrefix(moduleName, struct, first, prefix, nesting);
	}

	@Override
	public RfField getFieldWithPrefix(String moduleName, RfStruct struct, int first, String name, int nesting) {
		return structLayer.getFieldWithPrefix(moduleName, struct, first, name, nesting);
	}

	@Override
	public List<RfMethod> getMethodsWithPrefix(String moduleName, RfStruct struct, int first, String prefix, int nesting) {
		return structLayer.getMethodsWithPrefix(moduleName, struct, first, prefix, nesting);
	}

	@Override
	public RfMethod getMethodWithPrefix(String moduleName, RfStruct struct, int first, String name, int nesting) {
		return structLayer.getMethodWithPrefix(moduleName, struct, first, name, nesting);
	}

	@Override
	public List<RfEvent> getEventsWithPrefix(String moduleName, RfStruct struct, int first, String prefix, int nesting) {
		return structLayer.getEventsWithPrefix(moduleName, struct, first, prefix, nesting);
	}

	@Override
	public RfEvent getEventWithPrefix(String moduleName, RfStruct struct, int first, String name, int nesting) {
		return structLayer.getEventWithPrefix(moduleName, struct, first, name, nesting);
	}

	@Override
	public List<RfExpect> getExpectsWithPrefix(String moduleName, RfStruct struct, int first, String prefix, int nesting) {
		return structLayer.getExpectsWithPrefix(moduleName, struct, first, prefix, nesting);
	}

	@Override
	public RfExpect getExpectWithPrefix(String moduleName, RfStruct struct, int first, String name, int nesting) {
		return structLayer.getExpectWithPrefix(moduleName, struct, first, name, nesting);
	}

	@Override
	public List<RfArg> getArgumentsWithPrefix(int first, String prefix) {
		return structLayer.getArgumentsWithPrefix(first, prefix);
	}

	@Override
	public RfArg getArgumentWithPrefix(int first, String name) {
		return structLayer.getArgumentWithPrefix(first, name);
	}

	@Override
	public List<RfVar> getVariablesWithPrefix(int modifiers, int species, String prefix) {
		return structLayer.getVariablesWithPrefix(modifiers, species, prefix);
	}

	@Override
	public RfVar getVariableWithPrefix(int modifiers, int species, String name) {
		return structLayer.getVariableWithPrefix(modifiers, species, name);
	}

	@Override
	public List<RfEnum> getEnumsWithPrefix(int first, String prefix) {
		return structLayer.getEnumsWithPrefix(first, prefix);
	}

	@Override
	public RfEnum getEnumWithPrefix(int first, String name) {
		return structLayer.getEnumWithPrefix(first, name);
	}

	@Override
	public RfMeImplicitVariable getMeImplicitVariable(int kind, String name) {
		return structLayer.getMeImplicitVariable(kind, name);
	}

	@Override
	public RfPredefinedField getCompImplicitVariable(RfProject proj, int kind, String name) {
		return structLayer.getCompImplicitVariable(proj, kind, name);
	}

	/**
	 * Never global, because the scope always sits inside a struct.
	 */
	@Override
	public boolean isInGlobal() {
		return false;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> visitedElements) {
		return null;
	}

	/**
	 * Signal, instance and library lookups give null, so callers must handle null here.
	 */
	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String moduleName, int first) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String name, int nesting) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String name, int nesting) {
		return null;
	}

	/**
	 * Leaves matchedNames untouched, so completion gets no elements from this scope.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> matchedNames, String prefix, int first, int currentDepth, boolean allowAll, IRfNamedElement.AccessModifier accessAllowed, IRfElementFilter elementFilter) {
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

}
