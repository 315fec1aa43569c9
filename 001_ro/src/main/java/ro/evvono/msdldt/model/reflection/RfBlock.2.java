/*
 * Models a named or anonymous activity, constraint or select block as a member container whose
 * name lookup first answers the implicit variables it, me and, for IN_WITH blocks, outer. These
 * variables are lazily created RfPredefinedField objects, and their targets are read again from
 * the associated type or the enclosing RfStruct on every access. After them, lookup falls back to
 * the inherited member search and then to anonymous child blocks, which are kept out of the
 * project because attachTo skips them. clearDefinition drops the cached fields and links, so the
 * next access rebuilds them.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

public class RfBlock extends RfMembersContainer {
	/**
	 * Defaults to ACTIVITY. getSignature, getImage and getDuplicateMessage switch on it, and only
	 * IN_WITH enables the outer variable.
	 */
	private BlockKind kind = BlockKind.ACTIVITY;

	/**
	 * Set through RfDefElement.linkEnumType only when the owner is an RfEnumType, and cleared by
	 * clearDefinition.
	 */
	private RfNamedElement owner;
	private RfPredefinedField itField;
	private RfPredefinedField meField;
	private RfPredefinedField outerField;
	/**
	 * Source of the targets of it and me and of extra completion matches in collectMatches; while
	 * it is null, both targets are null.
	 */
	private RfAssociatedType associatedType;

	public RfBlock(String name) {
		super(name);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RfBlock element = (RfBlock) super.clone();
		return element;
	}

	/**
	 * @param associatedType The associatedType to set.
	 */
	public void setAssociatedType(RfAssociatedType associatedType) {
		this.associatedType = associatedType;
	}

	@Override
	public String getKindName() {
		// A null kind, possible through setKind, gives a null kind name.
		if (kind == null)
			return null;

		return kind.toString();
	}

	/**
	 * @param owner The owner to set.
	 */
	public void setOwner(RfNamedElement owner) {
		this.owner = owner;
	}

	/**
	 * @return Returns the owner.
	 */
	public RfNamedElement getOwner() {
		return owner;
	}

	@Override
	public void clearDefinition(RfDefElement def) {
		super.clearDefinition(def);

		// Nulling the cached implicit fields makes the next getItField, getMeField or
		// getOuterField call create them again, and dropping associatedType and owner leaves their
		// targets null until new links are set.
		itField = null;
		meField = null;
		outerField = null;
		associatedType = null;
		owner = null;
	}

	@Override
	public RfNamedElement lookupElement(Determinant determinant, Set<Class<? extends IRfNamedElement>> allowedTypes,
			String name, IRfElementFilter filter) {
		// The implicit names are matched exactly and answered before any member search, so a
		// member named it or me is never returned here. The field is returned even when its target
		// is null.
		if ("it".equals(name)) {
			return getItField();
		}

		if ("me".equals(name)) {
			return getMeField();
		}

		if ("outer".equals(name)) {
			// Outside an IN_WITH block, outer falls through to the normal member search.
			if (kind == BlockKind.IN_WITH) {
				return getOuterField();
			}

		}

		// The determinant parameter is not forwarded; the inherited search always runs with a null
		// determinant.
		RfNamedElement e = super.lookupElement(null, allowedTypes, name, filter);
		if (e != null) {
			return e;
		}

		Collection<RfNamedElement> childs = getChildElements();
		if (childs == null || childs.isEmpty()) {
			return null;
		}

		// anonymous child blocks are searched as part of this scope
		for (RfNamedElement child : childs) {
			if (child instanceof RfBlock) {
				if (child.isAnonymous()) {
					// The first anonymous child block that resolves the name wins, and named child
					// blocks are skipped. The child's own lookup can in turn descend into its
					// anonymous children.
					RfNamedElement l = child.lookupElement(null, allowedTypes, name, filter);
					if (l != null) {
						return l;
					}
				}
			}
		}
		return null;
	}

	private RfNamedElement getItField() {
		if (itField == null) {
			itField = new RfPredefinedField("it", null, "Implicit variable that refers to the current item");
		}

		// The target is reassigned on each call rather than at creation, because setAssociatedType
		// or clearDefinition may replace associatedType after the field exists.
		itField.setTarget(associatedType != null ? associatedType.getItElement() : null);
		return itField;
	}

	private RfNamedElement getMeField() {
		if (meField == null) {
			meField = new RfPredefinedField("me", null, "Implicit variable that refers to the current scenario scope");
		}

		meField.setTarget(associatedType != null ? associatedType.getMeElement() : null);
		return meField;
	}

	private RfNamedElement getOuterField() {
		if (outerField == null) {
			outerField = new RfPredefinedField("outer", null, "Implicit variable that refers to the current item");
		}

		// The target is the nearest enclosing RfStruct, found again on each call, or null if there
		// is none.
		outerField.setTarget(getEnclosingScope(RfStruct.class));
		return outerField;
	}

	@Override
	public <T extends IRfNamedElement> void collectTypedElements(Collection<T> result, Determinant determinant,
			Class<T> type, String name, int maxSize, boolean skipMembers, IRfElementFilter filter)
			throws MaxSizeReachedException {
		// Pure delegation. Unlike lookupElement and collectMatches, this method, collectMembers
		// and getMembers add no implicit fields to their results.
		super.collectTypedElements(result, determinant, type, name, maxSize, skipMembers, filter);
	}

	@Override
	protected void
			collectMatches(Set<RfNamedElement> result, Determinant determinant, Set<IRfNamedElement> chain, String name,
					boolean startsWith, boolean caseSensitive, Set<Class<? extends IRfNamedElement>> allowedTypes,
					IRfElementFilter filter) {
		// Exact equality is used whatever startsWith or caseSensitive say, so a prefix such as i
		// does not offer it. A hit returns at once with only that field added.
		if ("it".equals(name)) {
			result.add(getItField());
			return;
		}

		if ("me".equals(name)) {
			result.add(getMeField());
			return;
		}

		if ("outer".equals(name)) {
			if (kind == BlockKind.IN_WITH) {
				result.add(getOuterField());
				return;
			}
		}

		// Matches are also gathered from the associated type's it element, using that type's own
		// determinant instead of the one passed in.
		if (associatedType != null && SemanticUtils.isResolvable(associatedType)) {

			RfNamedElement elem = associatedType.getItElement();
			if (elem != null && SemanticUtils.isResolvable(elem)) {
				elem.collectMatches(result, associatedType.getDeterminant(), chain, name, startsWith, caseSensitive,
																					allowedTypes, filter);
			}
		}

		// The test is on the whole set, so entries the caller placed in result before this call
		// also stop the search of this block's own members.
		if (!result.isEmpty()) {
			return;
		}

		super.collectMatches(result, determinant, chain, name, startsWith, caseSensitive, allowedTypes, filter);

	}

	@Override
	protected <T extends IRfNamedElement> void
			collectMembers(Set<IRfNamedElement> set, Collection<T> result, Determinant determinant, Class<T> type,
					String name, int maxSize, int maxBreadCrumbSize, boolean skipMembers,
					IRfNamedElement.AccessModifier minVisibility, IRfElementFilter filter)
					throws MaxSizeReachedException {
		super.collectMembers(set, result, determinant, type, name, maxSize, maxBreadCrumbSize, skipMembers,
				minVisibility, filter);
	}

	@Override
	public Collection<RfNamedElement>
			getMembers(Determinant determinant, Set<Class<? extends IRfNamedElement>> allowedTypes) {
		return super.getMembers(determinant, allowedTypes);
	}

	@Override
	public void attachTo(RfProject project, RfDefElement def) {
		if (isAnonymous()) {
			// anonymous blocks are not attached to the project
			return;
		}

		super.attachTo(project, def);
	}

	@Override
	public String getSignature() {
		// IN_WITH and any kind other than the three listed give [unknown].
		switch (kind) {
			case ACTIVITY:
				return new StringBuilder("activity ").append(getName()).toString();
			case CONSTRAINT:
				return new StringBuilder("activity statement ").append(getName()).toString();
			case SELECT:
				return new StringBuilder("activity select ").append(getName()).toString();
			default:
				return "[unknown]";
		}

	}

	@Override
	public String getContextType() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	@Override
	public Image getImage() {

		switch (kind) {
		case CONSTRAINT:
			return DVTImages.imageCache.a(DVTImages.OUTLINE_CONSTRAINT);
		default:
			return DVTImages.imageCache.a(DVTImages.PSS_ACTIVITY);
		}
	}

	@Override
	public String getDuplicateMessage() {

		switch (kind) {
		case CONSTRAINT:
			return "DUPLICATE_CONSTRAINT: Duplicate constraint \'\'{0}\'\' already declared\n    at line {1,number,#######} in {2}";
		default:
			return "DUPLICATE_ACTIVITY: Duplicate activity \'\'{0}\'\' already declared\n    at line {1,number,#######} in {2}";
		}

	}

	/**
	 * @param kind The kind to set.
	 */
	public void setKind(BlockKind kind) {
		this.kind = kind;
	}

	/**
	 * @return Returns the kind.
	 */
	public BlockKind getKind() {
		return kind;
	}

}
