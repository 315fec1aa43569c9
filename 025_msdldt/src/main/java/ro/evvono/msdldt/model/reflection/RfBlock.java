package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Represents a block structure that contains a set of members with the same
 * scope.
 * 
 */
public class RfBlock extends RfMembersContainer {

	/** The kind of this block, to be displayed in Outline */
	private BlockKind blockKind = BlockKind.ACTIVITY;

	/*
	 * The scope (type) of the match expression.
	 */
	private RfNamedElement matchScope;

	// implicit variables (backed members)
	private RfPredefinedField itVariable, meVariable, outerVariable;

	// implicit scope member, used to resolve 'it', 'me' and unqualified names
	private RfAssociatedType itMember;

	/**
	 * Construct a new block with a given name
	 * 
	 * @param blockName
	 */
	public RfBlock(String blockName) {
		super(blockName);
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		RfBlock copy = (RfBlock) super.clone();
		return copy;
	}

	/**
	 * Set the implicit scope member of this block.
	 */
	public void setItMember(RfAssociatedType secondaryScope) {
		itMember = secondaryScope;
	}

	@Override
	public String getKindName() {
		if (blockKind == null) {
			return null;
		}
		return blockKind.toString();
	}

	/**
	 * Set the scope (type) of the match expression.
	 * 
	 * @param matchScope
	 */
	public void setMatchScope(RfNamedElement matchScope) {
		this.matchScope = matchScope;
	}

	/**
	 * If this block is a matchkey block, return its scope (type) for matches.
	 * 
	 * @return the scope (type) of the match expression
	 */
	public RfNamedElement getMatchScope() {
		return matchScope;
	}

	/** @see ro.evvono.msdldt.model.reflection.RfNamedElement#removeLayer() */
	@Override
	public void removeLayer(RfDefElement layerElement) {
		// Dropping the cached implicit variables, scope member and match scope forces them to be
		// rebuilt from whatever layers remain.
		super.removeLayer(layerElement);
		itVariable = null;
		meVariable = null;
		outerVariable = null;
		itMember = null;
		matchScope = null;
	}

	/**
	 * Tricky override for getting the implicit variables (it, me, outer), then
	 * the local members, then the members of nested anonymous blocks.
	 * 
	 */
	@Override
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> memberClasses, String memberName,
			IRfElementFilter filter) {
		if ("it".equals(memberName)) {
			return getItVariable();
		}
		if ("me".equals(memberName)) {
			return getMeVariable();
		}
		// 'outer' is resolved only in IN_WITH blocks; in any other kind the name falls through to
		// the normal member lookup.
		if ("outer".equals(memberName) && blockKind == BlockKind.IN_WITH) {
			return getOuterVariable();
		}
		// The determinant argument is always dropped here, so local lookup ignores the caller's
		// determinant.
		RfNamedElement result = super.getLocalMember(null, memberClasses, memberName, filter);
		if (result != null) {
			return result;
		}
		// When no direct local member matches, the search goes one level into anonymous nested
		// blocks, which share this block's scope. Named nested blocks are skipped.
		Collection<RfNamedElement> blksMembers = getLocalMembers();
		if (blksMembers == null || blksMembers.isEmpty()) {
			return null;
		}
		for (RfNamedElement aMember : blksMembers) {
			// The first anonymous block that yields a match wins, so declaration order decides
			// between duplicates.
			if (aMember instanceof RfBlock && aMember.isAnonymous()) {
				result = aMember.getLocalMember(null, memberClasses,
						memberName, filter);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Create and/or return the 'it' variable for this block.
	 */
	private RfNamedElement getItVariable() {
		if (itVariable == null) {
			itVariable = new RfPredefinedField("it", null, "Implicit variable that refers to the current item");
		}
		// The type is set again on every call rather than only at creation, so a later setItMember
		// takes effect without recreating the field. With no implicit scope member the type
		// becomes null.
		itVariable.setAssociatedType(itMember != null ? itMember.getAssociatedType() : null);
		return itVariable;
	}

	/**
	 * Create and/or return the 'me' variable for this block.
	 */
	private RfNamedElement getMeVariable() {
		if (meVariable == null) {
			meVariable = new RfPredefinedField("me", null, "Implicit variable that refers to the current scenario scope");
		}
		// 'me' is typed by the enclosing scope of the implicit scope member, not by its associated
		// type as 'it' is.
		meVariable.setAssociatedType(itMember != null ? itMember.getEnclosingScope() : null);
		return meVariable;
	}

	private RfNamedElement getOuterVariable() {
		if (outerVariable == null) {
			outerVariable = new RfPredefinedField("outer", null, "Implicit variable that refers to the current item");
		}
		// 'outer' is typed by the nearest enclosing RfStruct, looked up again on each call.
		outerVariable.setAssociatedType(getEnclosingScope(RfStruct.class));
		return outerVariable;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result,
			Determinant determinant, Class<T> memberClass, String memberName,
			int memberNameMatch, boolean collectConstructors, IRfElementFilter filter)
			throws MaxSizeReachedException {
		super.getLocalMembers(result, determinant, memberClass, memberName, memberNameMatch,
				collectConstructors, filter);
	}

	/**
	 * Tricky override for getting the implicit variables (it, me, outer), then
	 * the members of the implicit scope, then the inherited lookup.
	 */
	@Override
	protected void internalGetMember(Set<RfNamedElement> result,
			Determinant determinant, Set<IRfNamedElement> processedContainers,
			String name, boolean isDeclaredMember, boolean collectCtors,
			Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter filter) {
		if ("it".equals(name)) {
			result.add(getItVariable());
			return;
		}
		if ("me".equals(name)) {
			result.add(getMeVariable());
			return;
		}
		if ("outer".equals(name) && blockKind == BlockKind.IN_WITH) {
			result.add(getOuterVariable());
			return;
		}
		// Members of the implicit scope are found before anything inherited. The scope's own type
		// determinant is passed on in place of this block's determinant.
		if (itMember != null && SemanticUtils.valid(itMember)) {
			RfNamedElement scope = itMember.getAssociatedType();
			if (scope != null && SemanticUtils.valid(scope)) {
				scope.internalGetMember(result, itMember
						.getAssociatedTypeDeterminant(), processedContainers,
						name, isDeclaredMember, collectCtors, classes, filter);
			}
		}
		// Any match from the implicit scope hides the inherited lookup completely, so names there
		// shadow names in enclosing scopes.
		if (!result.isEmpty()) {
			return;
		}
		super.internalGetMember(result, determinant, processedContainers, name,
				isDeclaredMember, collectCtors, classes, filter);
	}

	@Override
	protected <T extends IRfNamedElement> void internalGetMembers(Set<IRfNamedElement> processedContainers,
			Collection<T> result, Determinant determinant,
			Class<T> memberClass, String memberNamePrefix, int prefixMatch, int collectLevel,
			boolean isDeclaredMember,
			IRfNamedElement.AccessModifier restrictedAccessModifier, IRfElementFilter filter)
			throws MaxSizeReachedException {
		super.internalGetMembers(processedContainers, result, determinant,
				memberClass, memberNamePrefix, prefixMatch,
				collectLevel, isDeclaredMember,
				restrictedAccessModifier, filter);
	}

	@Override
	public Collection<RfNamedElement> getLocalMembers(Determinant determinant,
			Set<Class<? extends IRfNamedElement>> classes) {
		return super.getLocalMembers(determinant, classes);
	}

	/** @see ro.evvono.msdldt.model.reflection.RfNamedElement#performAdditionalSemanticChecks() */
	@Override
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement rfdefLayer) {
		if (isAnonymous()) {
			// anonymous blocks are not checked
			return;
		}
		super.performAdditionalSemanticChecks(project, rfdefLayer);
	}

	/** @see ro.evvono.msdldt.model.reflection.RfNamedElement#getSignature() */
	@Override
	public String getSignature() {
		// Only ACTIVITY, CONSTRAINT and SELECT get a real signature; every other kind yields
		// "[unknown]". A null blockKind makes this switch throw NullPointerException, although
		// getKindName handles null.
		switch (blockKind) {
		case ACTIVITY:
			return new StringBuilder("activity ").append(this.getName()).toString();
		case CONSTRAINT:
			return new StringBuilder("activity statement ").append(this.getName()).toString();
		case SELECT:
			return new StringBuilder("activity select ").append(this.getName()).toString();
		default:
			return "[unknown]";
		}
	}

	/**
	 * Get the UI context type for this element - unknown by default.
	 * 
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#getContextType()
	 */
	@Override
	public String getContextType() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	/** @see ro.evvono.msdldt.model.reflection.RfNamedElement#getImage() */
	@Override
	public Image getImage() {
		// Any kind other than CONSTRAINT, including SELECT, shows the activity icon. A null
		// blockKind throws here as well.
		switch (blockKind) {
		case CONSTRAINT:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
		case ACTIVITY:
			return DVTImages.imageCache.getImage(DVTImages.PSS_ACTIVITY);
		default:
			return DVTImages.imageCache.getImage(DVTImages.PSS_ACTIVITY);
		}
	}

	/** @see ro.evvono.msdldt.model.reflection.RfNamedElement#getSemanticErrorCodeForDuplicate() */
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// The text is a MessageFormat pattern: doubled quotes print one quote, {0} is the name,
		// {1} is the line number and {2} is the location.
		switch (blockKind) {
		case CONSTRAINT:
			return "DUPLICATE_CONSTRAINT: Duplicate constraint ''{0}'' already declared\n    at line {1,number,#######} in {2}";

		default:
			return "DUPLICATE_ACTIVITY: Duplicate activity ''{0}'' already declared\n    at line {1,number,#######} in {2}";
		}
	}

	/**
	 * Set the kind of the current block.
	 * 
	 * @param blockKind
	 */
	public void setBlockKind(BlockKind blockKind) {
		this.blockKind = blockKind;
	}

	/**
	 * Get the kind of this block, such as ACTIVITY, CONSTRAINT, SELECT, etc
	 * 
	 * @return blockKind
	 */
	public BlockKind getBlockKind() {
		return blockKind;
	}
}
