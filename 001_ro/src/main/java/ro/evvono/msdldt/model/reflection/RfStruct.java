/*
 * Models a declared struct-like type whose kind (struct, actor, scenario or modifier) selects its
 * signature text, outline images and duplicate-declaration message. Name lookup goes through
 * getLocalMember. It answers the implicit name "me", and for scenarios and modifiers the name
 * "actor", with predefined fields that are created lazily and get their associated element set
 * again on every lookup. All other names fall back to the superclass. setParent links the
 * supertype after walking its parent chain, and uses a shared sentinel when that chain loops back
 * to this struct. removeDeclaration drops both cached implicit fields so they are rebuilt on the
 * next lookup.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

public class RfStruct extends RfClassType {

	/**
	 * Shared sentinel installed as the supertype when inheritance is circular; its addChild does
	 * nothing, so no struct is ever registered as its child.
	 */
	public static final RfStruct CIRCULAR_STRUCT = new RfStruct("[CIRCULAR INHERITANCE]") {
		@Override
		public void addChild(IRfClassType subtype) {
			;
		}
	};

	/**
	 * Defaults to STRUCT; getSignature, getImage, getExtendImage and getDuplicateMessage all
	 * switch on this value.
	 */
	private StructKind kind = StructKind.STRUCT;

	/**
	 * Both fields start null and are created on the first lookup of "me" or "actor";
	 * removeDeclaration clears them again.
	 */
	private RfPredefinedField meField;
	private RfPredefinedField actorField;

	private RfStruct enclosingStruct;

	public RfStruct(String name) {
		super(name);
	}

	/**
	 * Only exported declarations are reported. The sorted declarations are scanned up to def
	 * itself, so def gets one error for each earlier exported declaration. For example, with
	 * exported declarations A, B and then def, two errors are added, each citing the earlier line
	 * and path.
	 */
	@Override
	public void reportDuplicates(RfProject project, RfDefElement def) {
		if (def.isExported()) {

			List<RfDefElement> declarations = getSortedDeclarations();
			if (declarations.size() > 1) {

				for (RfDefElement iter : declarations) {
					if (iter == def) {
						break;
					}

					if (iter.isExported()) {
						int startOffset1 = def.getStartOffset();
						// The error range spans only the name, e.g. start offset 120 and name
						// "car" give the range 120 to 123.
						int endOffset1 = startOffset1 + getName().length();
						int startLine1 = def.getStartLine();
						ParserPath path1 = def.getParserPath();

						int startLine2 = iter.getStartLine();
						ParserPath path2 = iter.getParserPath();

						String message = getDuplicateMessage();
						project.addSemanticError(1, message, null, startOffset1,
								endOffset1, null, startLine1, path1, this.getName(), startLine2, path2);

					}
				}
			} // end if declarations.size() > 1
		}
	}

	@Override
	public void removeDeclaration(RfDefElement defElement) {
		super.removeDeclaration(defElement);

		// Dropping the cached implicit fields makes resolveMe and resolveActor recreate them on
		// the next lookup.
		meField = null;
		actorField = null;
	}

	@Override
	public String getKindName() {
		if (kind == null) {
			return null;
		}
		return kind.toString();
	}

	/**
	 * True only for an actor whose name is exactly "top".
	 */
	public boolean isTopActor() {
		if (kind == StructKind.ACTOR && "top".equals(getName())) {
			return true;
		}

		return false;
	}

	/**
	 * A null supertype is ignored and leaves the current one in place. Otherwise the chain from
	 * the new supertype upward is walked. Meeting this struct, as when A extends B and B extends
	 * A, means a cycle, so CIRCULAR_STRUCT becomes the supertype and no child link is made.
	 */
	@Override
	public void setParent(IRfClassType superStruct) {
		if (superStruct == null) {
			return;
		}

		superType = superStruct;

		IRfClassType iter = superStruct;
		while (iter != null) {
			if (iter == this) {
				superType = CIRCULAR_STRUCT;
				return; // circular inheritance
			}
			iter = iter.getParentClass();
		}

		// the super type chain is not circular, register this struct as its subtype
		superType.addChild(this);
	}

	/**
	 * The implicit names are checked before the superclass lookup, so here they win over any
	 * member of the same name, and allowedKinds and filter are not applied to them.
	 */
	@Override
	public RfNamedElement getLocalMember(Determinant context, Set<Class<? extends IRfNamedElement>> allowedKinds, String name, IRfElementFilter filter) {
		if ("me".equals(name)) {
			return resolveMe();
		} else if ((kind == StructKind.SCENARIO || kind == StructKind.MODIFIER) && "actor".equals(name)) {
			return resolveActor();
			// If the special name is matched return it right away
		}

		return super.getLocalMember(context, allowedKinds, name, filter);

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return (RfStruct) super.clone();
	}

	/**
	 * If the field is not present create it and return it.
	 */
	private RfNamedElement resolveMe() {
		// The associated element is reset to this struct on every call, not only when the field is
		// created.
		if (meField == null) {
			meField = new RfPredefinedField("me", null, "Implicit variable that refers to the current scenario scope");
		}
		meField.setAssociatedElement(this);
		return meField;
	}

	/**
	 * Picks the actor struct that owns the parent scope of one of this struct's declarations. When
	 * several qualify, a later owner replaces the current pick whenever it isLike the current
	 * pick.
	 */
	private RfNamedElement resolveActor() {
		if (actorField == null) {
			actorField = new RfPredefinedField("actor", null,
					"Implicit variable that refers to the current actor enclosing scope");
		}

		RfStruct targetActor = null;

		Collection<RfDefElement> decls = getDeclarations();
		if (decls != null && !decls.isEmpty()) {

			for (RfDefElement iter : decls) {
				RfDefElement parentScope = iter.getParent();
				if (parentScope == null) {
					continue;
				}

				RfNamedElement scopeOwner = parentScope.getScopeOwner();
				if (scopeOwner instanceof RfStruct && ((RfStruct) scopeOwner).getStructKind() == StructKind.ACTOR) {
					if (targetActor == null //
							|| ((RfStruct) scopeOwner).isLike((IRfClassType) targetActor)) {
						targetActor = (RfStruct) scopeOwner;
					}
				}
			}
		}

		// With no declaring actor, the nearest enclosing struct is used. If that struct is not an
		// actor, the lookup steps up once, to the struct enclosing its parent scope. The result
		// may be null, which leaves the field with no associated element.
		if (targetActor == null) {
			// if null get the enclosing actor or the enclosing scope scope
			RfStruct enclosingScope = getEnclosingScope(RfStruct.class);

			if (enclosingScope != null && enclosingScope.getStructKind() != StructKind.ACTOR) {
				enclosingScope = enclosingScope.getParentScope() == null ? null
						: enclosingScope.getParentScope().getEnclosingScope(RfStruct.class);
			}

			actorField.setAssociatedElement(enclosingScope);
			return actorField;
		} else {
			actorField.setAssociatedElement(targetActor);
			return actorField;
		}

	}

	@Override
	public <T extends IRfNamedElement> void collectMembersOfType(Collection<T> members, Determinant context,
			Class<T> byKind, String byName, int size, boolean mustHaveTarget,
			IRfElementFilter filter) throws MaxSizeReachedException {
		if (byKind != null && byKind != RfField.class) {

		}

		super.collectMembersOfType(members, context, byKind, byName, size, mustHaveTarget, filter);
	}

	@Override
	public Collection<RfNamedElement> getChildMembers(Determinant context,
			Set<Class<? extends IRfNamedElement>> allowedKinds) {
		// Returns a new list holding the superclass members, or an empty list when the superclass
		// gives null or nothing.
		List<RfNamedElement> declared = new ArrayList<RfNamedElement>();

		boolean asTypeChain = allowedKinds.contains(RfPredefinedField.class);

		Collection<RfNamedElement> superDeclared = super.getChildMembers(context, allowedKinds);
		if (superDeclared != null && !superDeclared.isEmpty()) {
			declared.addAll(superDeclared);
		}

		return declared;
	}

	/**
	 * The normal lookup runs first. Nested WITH blocks are searched, in order, only when it found
	 * nothing, this is a scenario and the name starts with "label(". The search stops at the first
	 * block that adds a result.
	 */
	@Override
	protected void lookupInScope(Set<RfNamedElement> foundInScope, Determinant context,
			Set<IRfNamedElement> traversedScopes, String labelName, boolean isNegated, boolean isMacro,
			Set<Class<? extends IRfNamedElement>> allowedKinds, IRfElementFilter filter) {
		super.lookupInScope(foundInScope, context, traversedScopes, labelName, isNegated, isMacro,
				allowedKinds, filter);

		// only traverse nested if this is a scenario struct
		if (foundInScope.isEmpty()
				&& getStructKind() == StructKind.SCENARIO
				&& labelName.startsWith("label(")) {

			Collection<RfNamedElement> nestedMembers = getNestedMembers();
			if (nestedMembers == null || nestedMembers.isEmpty()) {
				return;
			}

			for (RfNamedElement nestedEl : nestedMembers) {
				if (nestedEl instanceof RfBlock && ((RfBlock) nestedEl).getKind() == BlockKind.WITH) {
					nestedEl.lookupInScope(foundInScope, context, traversedScopes, labelName, isNegated, isMacro,
							allowedKinds, filter);

					if (!foundInScope.isEmpty()) {
						break;
					}
				}

			}
		}
	}

	@Override
	public String getSignature() {

		// Scenarios, modifiers and structs are prefixed with the parent scope name and "::", e.g.
		// scenario "drive" inside "car" gives "scenario car::drive". Actors never get the prefix.
		RfNamedElement parent = getParentScope();
		String parentInstance = (parent == null ? "" : new StringBuilder().append(parent.getName()).append("::").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		switch (kind) {
			case ACTOR :
				return new StringBuilder().append("actor ").append(getName()).toString(); //$NON-NLS-1$
			case SCENARIO :
				return new StringBuilder().append("scenario ").append(parentInstance).append(getName()).toString(); //$NON-NLS-1$
			case MODIFIER :
				return new StringBuilder().append("modifier ").append(parentInstance).append(getName()).toString(); //$NON-NLS-1$
			case STRUCT :
			default :
				return new StringBuilder().append("struct ").append(parentInstance).append(getName()).toString(); //$NON-NLS-1$
		}

	}

	@Override
	public Image getImage() {
		switch (kind) {
			case ACTOR :
				return DVTImages.imageCache.get(DVTImages.MSDL_ACTOR);
			case SCENARIO :
				return DVTImages.imageCache.get(DVTImages.MSDL_SCENARIO);
			case MODIFIER :
				return DVTImages.imageCache.get(DVTImages.MSDL_MODIFIER);
			case STRUCT :
			default :
				return DVTImages.imageCache.get(DVTImages.OUTLINE_STRUCT);
		}
	}

	public Image getExtendImage() {
		switch (kind) {
			case ACTOR :
				return DVTImages.imageCache.get(DVTImages.MSDL_ACTOR_EXTEND);
			case SCENARIO :
				return DVTImages.imageCache.get(DVTImages.MSDL_SCENARIO_EXTEND);
			case MODIFIER :
				return DVTImages.imageCache.get(DVTImages.MSDL_MODIFIER_EXTEND);
			case STRUCT :
			default :
				return DVTImages.imageCache.get(DVTImages.OUTLINE_STRUCT_EXTEND);
		}
	}

	@Override
	public String getDuplicateMessage() {
		switch (kind) {
			case ACTOR :
				return "DUPLICATE_ACTOR: Duplicate actor ''{0}'' already declared\n    at line {1,number,#######} in {2}";
			case SCENARIO :
				return "DUPLICATE_SCENARIO: Duplicate scenario ''{0}'' already declared\n    at line {1,number,#######} in {2}";
			case MODIFIER :
				return "DUPLICATE_MODIFIER: Duplicate modifier ''{0}'' already declared\n    at line {1,number,#######} in {2}";
			case STRUCT :
			default :
				return "DUPLICATE_STRUCT: Duplicate struct ''{0}'', already declared\n    at line {1,number,#######} in {2}";
		}
	}

	public void setKind(StructKind kind) {
		this.kind = kind;
	}

	@Override
	public StructKind getStructKind() {
		return kind;
	}

	/**
	 * Returns null when the struct has no members. Otherwise it tries getLocalMember on this
	 * struct first. It then tries each field marked as in-actor by searching that field's
	 * associated struct, and returns the first hit. Fields with no associated element are skipped.
	 */
	public RfNamedElement resolveInFields(Determinant context, Set<Class<? extends IRfNamedElement>> allowedKinds,
			String name, IRfElementFilter filter) {

		if (members == null) {
			return null;
		}

		RfNamedElement match = getLocalMember(context, allowedKinds, name, filter);
		if (match != null) {
			return match;
		}

		for (RfNamedElement iter : members) {
			if (iter instanceof RfField
					&& ((RfField) iter).isInActor()) {

				RfNamedElement ifaceDecl = ((RfField) iter).getAssociatedElement();
				if (ifaceDecl == null) {
					continue;
				}

				match = ((RfStruct) ifaceDecl).getLocalMember(context, allowedKinds, name, filter);
				if (match != null) {
					return match;
				}

			}
		}

		return null;
	}

	/**
	 * From the members that getChildMembers returns for the field kinds, keeps only RfField
	 * entries with the RAND modifier. The result is an empty list when getChildMembers gives null.
	 */
	public List<RfNamedElement> getRandFields(Determinant context) {

		Collection<RfNamedElement> declared = getChildMembers(context, SemanticUtils.FIELD_KINDS);
		if (declared == null) {
			return Collections.emptyList();
		}

		List<RfNamedElement> randFields = new ArrayList<RfNamedElement>();
		for (RfNamedElement iter : declared) {
			if (iter instanceof RfField
					&& ((RfField) iter).getModifier() == FieldModifier.RAND) {
				randFields.add(iter);
			}
		}

		return randFields;
	}

	public void setEnclosingStruct(RfStruct enclosingStruct) {
		this.enclosingStruct = enclosingStruct;
	}

	public RfStruct getEnclosingStruct() {
		return enclosingStruct;
	}

}
