/*
 * Models a named block of kind activity, constraint, dynamic constraint or select, whose member
 * lookups consult an optional secondary scope before the block's own members. Each lookup skips
 * that scope when it is null or SemanticWalker.UNRESOLVED_ELEMENT, and the filter-taking lookups
 * also skip it for an anonymous block under an InnerScopeElementFileter. The kind alone picks the
 * signature text, the icon and the duplicate-declaration message. removeLayer clears the scope
 * links, so they stay empty until setConstraintScope and setMatchScope run again.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.model.reflection.util.VisitedCheck;
import ro.evvono.pssdt.parser.SemanticWalker;

public class RfBlock extends RfMembersContainer {

	/**
	 * Starts as ACTIVITY; getKindName tolerates null, but the switches in getSignature, getImage
	 * and getSemanticErrorCodeForDuplicate throw NullPointerException on a null kind.
	 */
	private BlockKind blockKind = BlockKind.ACTIVITY;
	private BlockInfo blockInfo;
	/**
	 * Secondary scope searched before this block's members; each lookup treats the
	 * UNRESOLVED_ELEMENT sentinel like null.
	 */
	private RfNamedElement constraintScope;
	private String instanceScopeName;
	private RfNamedElement matchScope;
	private boolean isBlockArray;

	public RfBlock(String name) {
		super(name);
	}

	public void setConstraintScope(String instanceScopeName,
			RfNamedElement secondaryScope) {
		this.instanceScopeName = instanceScopeName;
		this.constraintScope = secondaryScope;
	}

	public RfNamedElement getConstraintScope() {
		return constraintScope;
	}

	public String getInstanceScopeName() {
		return instanceScopeName;
	}

	public String getKindName() {
		if (blockKind == null)
			return null;
		return blockKind.toString();
	}

	public void setMatchScope(RfNamedElement matchScope) {
		this.matchScope = matchScope;
	}

	public RfNamedElement getMatchScope() {
		return matchScope;
	}

	@Override
	public void removeLayer(RfDefElement layer) {
		super.removeLayer(layer);

		// Cleared on any layer removal, so later lookups see only what the superclass finds.
		instanceScopeName = null;
		constraintScope = null;
		matchScope = null;
	}

	@Override
	public RfNamedElement getLocalMember(Determinant determinant,
			Set<Class<? extends IRfNamedElement>> classes, String name,
			boolean isAmbiguousCheck, IRfElementFilter elementFilter) {

		// In the skipped cases, only the superclass lookup runs.
		if (constraintScope != null
				&& constraintScope != SemanticWalker.UNRESOLVED_ELEMENT
				&& !(elementFilter instanceof InnerScopeElementFileter && this
						.isAnonymous()))

		{
			// The scope gets a null determinant, and a hit there wins: if both the scope and the
			// block define x, the scope's x is returned and the block's own is never searched.
			RfNamedElement result = constraintScope.getLocalMember(null,
					classes, name, isAmbiguousCheck, elementFilter);
			if (result != null)
				return result;
		}

		return super.getLocalMember(determinant, classes, name,
				isAmbiguousCheck, elementFilter);
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(
			Collection<T> result, Determinant determinant, Class<T> clazz,
			String prefix, int matchType, boolean isFirst,
			IRfElementFilter elementFilter) throws MaxSizeReachedException {

		if (constraintScope != null
				&& constraintScope != SemanticWalker.UNRESOLVED_ELEMENT
				&& !(elementFilter instanceof InnerScopeElementFileter && this
						.isAnonymous())) {
			// Scope matches go into result before the block's own, so both sets appear unless the
			// collection itself rejects duplicates.
			constraintScope.getLocalMembers(result, determinant, clazz,
					prefix, matchType, isFirst, elementFilter);
		}

		super.getLocalMembers(result, determinant, clazz, prefix, matchType,
				isFirst, elementFilter);
	}

	@Override
	protected void internalGetMember(Set<RfNamedElement> result,
			RfDefElement lexicalScope, Determinant determinant,
			VisitedCheck visited, String name, boolean isAmbiguousCheck,
			boolean isTransitiveImport, boolean isFirst,
			Set<Class<? extends IRfNamedElement>> classes,
			IRfElementFilter elementFilter) {

		if (constraintScope != null
				&& constraintScope != SemanticWalker.UNRESOLVED_ELEMENT
				&& !(elementFilter instanceof InnerScopeElementFileter && this
						.isAnonymous())) {
			constraintScope.internalGetMember(result, lexicalScope, null,
					visited, name, isAmbiguousCheck, isTransitiveImport,
					isFirst, classes, elementFilter);

			// Any match from the scope ends the search, so the superclass walk, with the original
			// determinant, runs only when the scope found nothing.
			if (!result.isEmpty())
				return;
		}

		super.internalGetMember(result, lexicalScope, determinant, visited,
				name, isAmbiguousCheck, isTransitiveImport, isFirst, classes,
				elementFilter);
	}

	@Override
	public List<RfNamedElement> getLocalMembers(Determinant determinant,
			Set<Class<? extends IRfNamedElement>> classes) {
		List<RfNamedElement> ownMembers = super.getLocalMembers(determinant,
				classes);

		// There is no filter here, so the anonymous-block exception does not apply.
		if (constraintScope != null
				&& constraintScope != SemanticWalker.UNRESOLVED_ELEMENT) {
			List<RfNamedElement> scopeMembers = constraintScope
					.getLocalMembers(null, classes);
			// If either side is null or empty the other is returned as is; otherwise own members
			// are appended to the scope's list, e.g. scope [a, b] and own [c] give [a, b, c],
			// extending the list the scope call returned.
			if (scopeMembers == null || scopeMembers.isEmpty()) {
				return ownMembers;
			} else {
				if (ownMembers == null || ownMembers.isEmpty()) {
					return scopeMembers;
				} else {
					scopeMembers.addAll(ownMembers);
					return scopeMembers;
				}
			}
		} else {
			return ownMembers;
		}
	}

	@Override
	public Collection<RfNamedElement> getLocalMembers() {
		Collection<RfNamedElement> ownMembers = super.getLocalMembers();

		if (constraintScope != null
				&& constraintScope != SemanticWalker.UNRESOLVED_ELEMENT) {
			Collection<RfNamedElement> scopeMembers = constraintScope
					.getLocalMembers();
			// Same merge as the list overload, scope entries first.
			if (scopeMembers == null || scopeMembers.isEmpty()) {
				return ownMembers;
			} else {
				if (ownMembers == null || ownMembers.isEmpty()) {
					return scopeMembers;
				} else {
					scopeMembers.addAll(ownMembers);
					return scopeMembers;
				}
			}
		} else {
			return ownMembers;
		}
	}

	@Override
	public void performAdditionalSemanticChecks(RfProject project,
			RfDefElement currentLayer) {
		// Anonymous blocks skip the superclass checks entirely.
		if (isAnonymous())
			return;

		super.performAdditionalSemanticChecks(project, currentLayer);
	}

	@Override
	public String getSignature() {
		// A dynamic constraint named c1 gives "constraint c1"; kinds without a case give
		// "[unknown]".
		switch (blockKind) {
		case ACTIVITY:
			return new StringBuilder("activity ").append(getName()).toString();
		case CONSTRAINT:
		case DYNAMIC_CONSTRAINT:
			return new StringBuilder("constraint ").append(getName())
					.toString();
		case SELECT:
			return new StringBuilder("select ").append(getName()).toString();
		default:
			return "[unknown]";

		}
	}

	@Override
	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.unknown";
	}

	@Override
	public Image getImage() {
		switch (blockKind) {
		case ACTIVITY:
			return DVTImages.imageCache.getImage(DVTImages.PSS_ACTIVITY);
		case CONSTRAINT:
		case DYNAMIC_CONSTRAINT:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
		default:
			// SELECT and any other uncovered kind reuse the activity icon.
			return DVTImages.imageCache.getImage(DVTImages.PSS_ACTIVITY);
		}
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		switch (blockKind) {
		case CONSTRAINT:
		case DYNAMIC_CONSTRAINT:
			// MessageFormat pattern: doubled single quotes print one quote around argument 0, and
			// argument 1 is formatted with #######, so no grouping separators. SELECT falls to the
			// activity message.
			return "DUPLICATE_CONSTRAINT: Duplicate constraint ''{0}'' already declared\n"
					+ "    at line {1,number,#######} in {2}";
		default:
			return "DUPLICATE_ACTIVITY: Duplicate activity ''{0}'' already declared\n"
					+ "    at line {1,number,#######} in {2}";
		}
	}

	public void setBlockKind(BlockKind blockKind) {
		this.blockKind = blockKind;
	}

	public BlockKind getBlockKind() {
		return blockKind;
	}

	protected void setBlockInfo(BlockInfo blockInfo) {
		this.blockInfo = blockInfo;
	}

	public BlockInfo getBlockInfo() {
		return blockInfo;
	}

	public void setBlockArray(boolean isBlockArray) {
		this.isBlockArray = isBlockArray;
	}

	public boolean isBlockArray() {
		return isBlockArray;
	}

	public boolean isActionHandle() {
		// A null scope fails instanceof, so a block without a scope is never an action handle.
		if (constraintScope instanceof RfStruct
				&& ((RfStruct) constraintScope).isAction(false)) {
			return true;
		}
		return false;
	}

	public boolean isConstraint() {

		// Dynamic constraints count as constraints here; isDynamicConstraint tells them apart.
		if (blockKind == BlockKind.CONSTRAINT
				|| blockKind == BlockKind.DYNAMIC_CONSTRAINT) {
			return true;
		}
		return false;
	}
	
	public boolean isDynamicConstraint(){
		if(blockKind == BlockKind.DYNAMIC_CONSTRAINT){
			return true;
		}
		return false;
	}
}
