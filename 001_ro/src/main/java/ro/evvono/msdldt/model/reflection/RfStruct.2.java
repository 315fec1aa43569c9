/*
 * Models a struct whose kind (struct, actor, scenario or modifier) selects its signature, icons
 * and duplicate message. resolveElement answers "me" for every kind, and "actor" for scenarios and
 * modifiers, with lazily created predefined fields whose types are refreshed on each call; other
 * names fall back to the inherited lookup. setSuperType links the inheritance chain and redirects
 * cycles to a shared marker struct. findInheritedElement extends lookup through fields flagged as
 * inherited, and collectRandFields filters the visible fields by the rand modifier.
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

/**
 * Struct, actor, scenario or modifier. See {@link StructKind}.
 */
public class RfStruct extends RfClassType {

	/**
	 * Special struct used as super type for all classes with circular
	 * inheritance.
	 */
	public static final RfStruct CIRCULAR_STRUCT = new RfStruct("[CIRCULAR INHERITANCE]") { //$NON-NLS-1$
		// Ignores child registration, so the shared marker never collects the structs that point
		// to it.
		@Override
		public void addChildType(IRfClassType c) {
		}
	};

	/**
	 * Defaults to STRUCT until setKind changes it. The kind drives the switches in getSignature,
	 * getImage, getExtendImage and getDuplicateMessage.
	 */
	private StructKind kind = StructKind.STRUCT;

	/**
	 * Implicit "me" field.
	 */
	private RfPredefinedField meField;

	/**
	 * Implicit "actor" field.
	 */
	private RfPredefinedField actorField;

	private RfStruct baseStruct;

	public RfStruct(String name) {
		super(name);
	}

	@Override
	public void checkDuplicate(RfProject prj, RfDefElement def) {
		// Only primary definitions are checked. The loop walks the definition list up to def
		// itself and adds one error per earlier primary definition, placed on def's name and
		// citing the earlier line and file. With primaries A, B and C and def C, two errors are
		// added; with def A, none are.
		if (!def.isPrimary())
			return;
		List<RfDefElement> defs = getDefinitionList();
		if (defs.size() > 1) {
			for (RfDefElement d : defs) {
				if (d == def)
					break;

				if (!d.isPrimary())
					continue;

				int offs = def.getStartOffset();
				int endoff = offs + getName().length();
				int line = def.getStartLine();
				ParserPath path = def.getParserPath();
				int line2 = d.getStartLine();
				ParserPath path2 = d.getParserPath();
				prj.addSemanticError(1, getDuplicateMessage(), null, offs, endoff, null, line, path, getName(), line2, path2);
			}
		}
	}

	/**
	 * Also clears the special implicit fields.
	 */
	@Override
	public void clearDefinition(RfDefElement def) {
		super.clearDefinition(def);
		// Dropping them makes getMeField and getActorField build fresh fields on the next lookup.
		meField = actorField = null;
	}

	@Override
	public String getKindName() {
		return kind == null ? null : kind.toString();
	}

	/**
	 * Whether this is the actor named "top". Returns <code>false</code> for
	 * other kinds that may have the name "top".
	 */
	public boolean isTopActor() {
		if (kind != StructKind.ACTOR || !"top".equals(getName())) //$NON-NLS-1$
			return false;
		return true;
	}

	@Override
	public void setSuperType(IRfClassType type) {
		// A null type leaves the current super type unchanged.
		if (type == null)
			return;

		superType = type;

		// If this struct is found among its own super types (circular), mark it and return.
		IRfClassType tp = type;
		// Walks up the chain from the new super type. If this struct shows up, as in A extends B
		// and B extends A, the link becomes CIRCULAR_STRUCT and no child is registered. The walk
		// ends when getSuperType returns null.
		do {
			if (tp == this) {
				superType = CIRCULAR_STRUCT;
				return;
			}
		} while ((tp = tp.getSuperType()) != null);

		// Only links without a cycle register this struct as a child of its super type.
		superType.addChildType(this);
	}

	@Override
	public RfNamedElement resolveElement(Determinant det, Set<Class<? extends IRfNamedElement>> tofind, String name, IRfElementFilter fil) {

		// The implicit names are checked before the normal lookup, so they shadow any member with
		// the same name.
		if ("me".equals(name)) { //$NON-NLS-1$
			return getMeField();
		}
		if ((kind == StructKind.SCENARIO || kind == StructKind.MODIFIER) &&
				"actor".equals(name)) { //$NON-NLS-1$
			return getActorField();
		}

		return super.resolveElement(det, tofind, name, fil);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RfStruct clone = (RfStruct) super.clone();
		return clone;
	}

	private RfNamedElement getMeField() {
		if (meField == null) {
			meField = new RfPredefinedField("me", null, "Implicit variable that refers to the current scenario scope"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The type is reset on every call, so the cached field always refers to this struct.
		meField.setFieldType(this); // always update
		return meField;
	}

	private RfNamedElement getActorField() {
		if (actorField == null) {
			actorField = new RfPredefinedField("actor", null, //$NON-NLS-1$
					"Implicit variable that refers to the current actor enclosing scope"); //$NON-NLS-1$
		}

		// Among the parent definitions of all declarations, the most derived actor is kept. A
		// later actor replaces the current one only if it is a subtype of it: A, then B extends A,
		// gives B, while an unrelated later actor is ignored.
		RfStruct actor = null;

		// Look for an actor among the parents of the declarations
		Collection<?> declarations = getDeclarations();
		if (declarations != null && !declarations.isEmpty()) {
			for (Object obj : declarations) {
				RfDefElement def = (RfDefElement) obj;
				RfDefElement parent = def.getParentDef();
				if (parent == null)
					continue;
				RfNamedElement parentEl = parent.getOwnNamedElement();
				if (parentEl instanceof RfStruct && ((RfStruct) parentEl).getKind() == StructKind.ACTOR) {
					if (actor == null || ((RfStruct) parentEl).isSubtypeOf(actor))
						// If the actor is a subclass of the previous actor, take it instead.
						actor = (RfStruct) parentEl;
				}
			}
		}

		// if no actor was found look in the enclosing scopes
		if (actor == null) {
			// Fallback: take the nearest enclosing struct. If that struct is not an actor, the
			// struct enclosing its enclosing element is taken without a kind check. The field type
			// may end up null when there is no such struct.
			actor = (RfStruct) getEnclosingScope(RfStruct.class);
			// if the enclosing struct is not an actor, take the struct enclosing it
			if (actor != null && actor.getKind() != StructKind.ACTOR) {
				RfNamedElement enclosing = actor.getEnclosingElement();
				actor = (RfStruct) enclosing.getEnclosingScope(RfStruct.class);
			}
			actorField.setFieldType(actor);
		} else {
			actorField.setFieldType(actor);
		}

		return actorField;
	}

	@Override
	public <T extends IRfNamedElement> void collectMembers(Collection<T> coll, Determinant det, Class<T> cls, String prefix, int unit, boolean allowConflict,
			IRfElementFilter fil) throws MaxSizeReachedException {
		if (cls != null && (cls != RfField.class)) {
		}
		super.collectMembers(coll, det, cls, prefix, unit, allowConflict, fil);
	}

	@Override
	public Collection<RfNamedElement> collectVisibleMembers(Determinant det, Set<Class<? extends IRfNamedElement>> tofind) {

		// Returns a new list that copies the superclass result, and is empty when that result is
		// null or empty.
		List<RfNamedElement> coll = new ArrayList<RfNamedElement>();
		tofind.contains(RfPredefinedField.class);
		Collection<RfNamedElement> resultfromsuper = super.collectVisibleMembers(det, tofind);

		if (resultfromsuper != null && !resultfromsuper.isEmpty())
			coll.addAll(resultfromsuper);

		return coll;
	}

	@Override
	protected void collectMatches(Set<RfNamedElement> coll, Determinant det, Set<IRfNamedElement> visited, String name, boolean isExact, boolean allowConflict,
			Set<Class<? extends IRfNamedElement>> tofind, IRfElementFilter fil) {
		// Only when the normal search finds nothing in a scenario and the name starts with
		// "label(" are the with-blocks among the children searched, in order. The search stops at
		// the first block that adds a match.
		super.collectMatches(coll, det, visited, name, isExact, allowConflict, tofind, fil);

		if (coll.isEmpty() && this.getKind() == StructKind.SCENARIO && name.startsWith("label(")) { //$NON-NLS-1$
			// label(<name>) may also be found inside a with block
			Collection<RfNamedElement> c = getChildElements();
			if (c == null || c.isEmpty())
				return;

			for (RfNamedElement elem : c) {
				if (elem instanceof RfBlock && ((RfBlock) elem).getBlockKind() == BlockKind.WITH) {
					elem.collectMatches(coll, det, visited, name, isExact, allowConflict, tofind, fil);
					if (!coll.isEmpty())
						break;
				}
			}
		}
	}

	@Override
	public String getSignature() {
		RfNamedElement en = getEnclosingElement();
		// The enclosing element's name is used as a prefix, but actors omit it. A scenario "drive"
		// inside "car" gives "scenario car::drive".
		String encl = en == null ? "" : (en.getName() + "::"); //$NON-NLS-1$ //$NON-NLS-2$

		switch (kind) {
		case ACTOR:
			return "actor " + getName(); //$NON-NLS-1$
		case SCENARIO:
			return "scenario " + encl + getName(); //$NON-NLS-1$
		case MODIFIER:
			return "modifier " + encl + getName(); //$NON-NLS-1$
		case STRUCT:
		default:
			return "struct " + encl + getName(); //$NON-NLS-1$
		}
	}

	@Override
	public Image getImage() {
		switch (kind) {
		case ACTOR:
			return DVTImages.imageCache.getImage(DVTImages.MSDL_ACTOR);
		case SCENARIO:
			return DVTImages.imageCache.getImage(DVTImages.MSDL_SCENARIO);
		case MODIFIER:
			return DVTImages.imageCache.getImage(DVTImages.MSDL_MODIFIER);
		case STRUCT:
		default:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
		}
	}

	public Image getExtendImage() {
		switch (kind) {
		case ACTOR:
			return DVTImages.imageCache.getImage(DVTImages.MSDL_ACTOR_EXTEND);
		case SCENARIO:
			return DVTImages.imageCache.getImage(DVTImages.MSDL_SCENARIO_EXTEND);
		case MODIFIER:
			return DVTImages.imageCache.getImage(DVTImages.MSDL_MODIFIER_EXTEND);
		case STRUCT:
		default:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
		}
	}

	@Override
	public String getDuplicateMessage() {
		switch (kind) {
		case ACTOR:
			return "DUPLICATE_ACTOR: Duplicate actor ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
		case SCENARIO:
			return "DUPLICATE_SCENARIO: Duplicate scenario ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
		case MODIFIER:
			return "DUPLICATE_MODIFIER: Duplicate modifier ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
		case STRUCT:
		default:
			return "DUPLICATE_STRUCT: Duplicate struct ''{0}'', already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
		}
	}

	public void setKind(StructKind kind) {
		this.kind = kind;
	}

	@Override
	public StructKind getKind() {
		return kind;
	}

	/**
	 * Try to resolve a searched element in this struct, then through its
	 * inherited fields.
	 */
	public RfNamedElement findInheritedElement(Determinant det, Set<Class<? extends IRfNamedElement>> tofind, String searched, IRfElementFilter nonprimariesFilter) {
		// Returns null at once when there is no member collection. Otherwise this struct's own
		// resolveElement runs first, then each field marked inherited, in member order, by
		// searching inside the field's type taken as an RfStruct. The first hit wins.
		if (members == null)
			return null;

		RfNamedElement result = resolveElement(det, tofind, searched, nonprimariesFilter);
		if (result != null)
			return result;

		for (RfNamedElement member : members) {
			if (!(member instanceof RfField))
				continue;
			if (!((RfField) member).isInherited())
				continue;

			RfNamedElement type = ((RfField) member).getFieldType();
			if (type == null)
				continue;
			result = ((RfStruct) type).resolveElement(det, tofind, searched, nonprimariesFilter);
			if (result != null)
				return result;
		}
		return null;
	}

	public List<RfNamedElement> collectRandFields(Determinant det) {
		// Takes the members visible under det for SemanticUtils.FIELD_CLASSES and keeps only
		// RfField entries with the RAND modifier, in the order given. A null result gives an empty
		// list.
		Collection<RfNamedElement> collectVisibleMembers = collectVisibleMembers(det, SemanticUtils.FIELD_CLASSES);
		if (collectVisibleMembers == null)
			return Collections.emptyList();
		List<RfNamedElement> randFields = new ArrayList<RfNamedElement>();
		for (RfNamedElement namedEl : collectVisibleMembers) {
			if (namedEl instanceof RfField)
				if (((RfField) namedEl).getModifier() == FieldModifier.RAND)
					randFields.add(namedEl);
		}
		return randFields;
	}

	public void setBaseStruct(RfStruct baseStruct) {
		this.baseStruct = baseStruct;
	}

	public RfStruct getBaseStruct() {
		return baseStruct;
	}

}
