/*
 * Models a declared type whose kind (plain struct, component, action, abstract action, resource,
 * buffer, stream, state or import class) is held in structKind and steers most behaviour:
 * signature text, outline icons, the duplicate-declaration message and which built-in fields are
 * synthesized. Each member lookup method first builds fresh built-in fields (comp for actions,
 * initial and prev for states, instance_id for resources) and then hands off to the superclass.
 * performAdditionalSemanticChecks runs per declaration layer and reports repeated type extensions
 * and types nested under a pure component. getActivities, sizeof and isBinEndianPacking walk the
 * parent chain by casting the parent to RfStruct, and isCoreLibInstanceOf walks it as an
 * RfNamedElement.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;

public class RfStruct extends RfClassType {

	/**
	 * Bit flag tested through hasQualifier with a mask, so a qualifiers value of 0x01 or 0x03 both
	 * carry it.
	 */
	public static final int PURE = 0x01;
	public static final String PSS_TOP_COMPONENT_NAME = "pss_top";
	public static final String PSS_BASE_COMPONENT_NAME = "___internal_base_component";
	public static final String PSS_BASE_ACTION_NAME = "___internal_base_action";
	public static final String PSS_BASE_RESOURCE_NAME = "___internal_base_resource";
	public static final String PSS_BASE_BUFFER_NAME = "___internal_base_buffer";
	public static final String PSS_BASE_STATE_NAME = "___internal_base_state";
	public static final String PSS_BASE_STREAM_NAME = "___internal_base_stream";
	public static final String PSS_BASE_STRUCT_NAME = "___internal_base_struct";

	/**
	 * Starts as STRUCT; if set to null, getKindName answers null, while the switch-based methods
	 * throw NullPointerException on the null enum.
	 */
	private StructKind structKind = StructKind.STRUCT;
	/**
	 * Bit set replaced as a whole by setQualifiers; 0 by default, meaning no qualifier bit is set.
	 */
	private int qualifiers;

	/**
	 * @param name
	 */
	public RfStruct(String name) {
		super(name);
	}

	/**
	 * @param project
	 * @param currentLayer
	 */
	@Override
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement currentLayer) {
		// Both checks apply only to a layer whose isIs() is true; a null or non-is layer reports
		// nothing at all.
		if (currentLayer == null || !currentLayer.isIs()) {
			return;
		}

		// Only layers that come before currentLayer in this list are compared, so the first
		// is-layer never reports itself as a duplicate.
		List<RfDefElement> layers = getLayers();
		if (layers.size() > 1) {
			// Every earlier is-layer produces its own error: a third extension following two
			// earlier is-layers yields two errors, each pointing at a different previous line.
			for (RfDefElement layer : layers) {
				// iterate until the current layer
				if (layer == currentLayer) {
					// Found by identity, so if currentLayer is not in the list, every layer is
					// compared.
					break;
				}

				if (layer.isIs()) {
					// 1. duplicate type extension
					// int start, int stop
					int start = currentLayer.getStartOffset();
					// The error span covers the type name from the layer's start offset; for start
					// 120 and name "dma_op" the span is 120 to 126.
					int stop = start + getName().length();
					// int line
					int line = currentLayer.getStartLine();
					ParserPath unit = currentLayer.getParserPath();

					// int prevLine
					int prevLine = layer.getStartLine();
					ParserPath prevUnit = layer.getParserPath();

					// The trailing three arguments fill {0}, {1,number} and {2} of the message
					// returned by getSemanticErrorCodeForDuplicate.
					project.addSemanticError(1 // severity
							, getSemanticErrorCodeForDuplicate() // messageId
							, null // messageParameters
							, start // int start
							, stop // int stop
							, null
							, line // int line
							, unit // unit
							, getName(), prevLine, prevUnit // arguments
					);
				}
			}
		}
		// Runs whatever the number of layers, and looks only at the direct enclosing scope, not
		// further out.
		RfNamedElement enclosingStruct = getEnclosingScope();
		if (enclosingStruct instanceof RfStruct) {
			if (((RfStruct) enclosingStruct).hasQualifier(RfStruct.PURE)) {
				// 3. ILLEGAL_DECLARATION: ''{0}'' {1} is not allowed under ''{2}'' {3} type
				// int start, int stop
				int start = currentLayer.getStartOffset();
				int stop = start + getName().length();
				// int line
				int line = currentLayer.getStartLine();
				ParserPath unit = currentLayer.getParserPath();
				// Argument {1} is the kind's toString followed by " type", and {2} is the
				// enclosing type's name.
				project.addSemanticError(1 // severity
						, "ILLEGAL_DECLARATION: ''{0}'' {1} is not allowed under ''{2}'' {3} type" // messageId
						, null // messageParameters
						, start // int start
						, stop // int stop
						, null
						, line // int line
						, unit // unit
						, getName() // ''{0}''
						,
						DVTStringUtil.concat(new Object[] { structKind.toString(), " type" }), // {1}
						(enclosingStruct.getName()), // {2}
						"pure component" // {3}
				);
				return;
			}
		}
	}

	public void setQualifiers(int qualifiers) {
		this.qualifiers = qualifiers;
	}

	@Override
	public boolean hasQualifier(int qualif) {
		// True only if every bit of qualif is set; with qualifiers 0x01, asking for 0x03 gives
		// false, and asking for 0 always gives true.
		if ((qualifiers & qualif) == qualif) {
			return true;
		}
		return false;
	}

	@Override
	public String getKindName() {
		if (structKind == null) {
			return null;
		}
		return structKind.toString();
	}

	@Override
	public RfNamedElement getLocalMember(Determinant detFrom,
			Set<Class<? extends IRfNamedElement>> classList, String name,
			boolean treatAmbiguousMember, IRfElementFilter filter) {
		// Built-in fields are looked up only when classList is null or lists RfPredefinedField;
		// each call builds a new field object, so two lookups never return the same instance.
		if (structKind == StructKind.ACTION && (classList == null || classList
				.contains(RfPredefinedField.class))) {
			if ("comp".equals(name)) {
				// The field's data type is named after this struct, while its associated type is
				// set to the enclosing scope.
				RfField field = new RfPredefinedField("comp", new DataType(
						getName()), "The comp field is a handle to the component context in which the action is executing");
				field.setAssociatedType(getEnclosingScope());
				field.setEnclosingScope(this);
				// A field the filter rejects is not returned; lookup then falls through to the
				// superclass.
				if (filter == null || filter.validElement(field)) {
					return field;
				}
			}
		}
		if (structKind == StructKind.STATE && (classList == null || classList
				.contains(RfPredefinedField.class))) {
			if ("initial".equals(name)) {
				RfField field = new RfPredefinedField(
						"initial",
						DataType.BOOL,
						"Prior to execution of an action that outputs a state object to the pool, the pool contains the initial object. The initial flag is true for the initial object and false for all other objects subsequently residing in the pool.");
				// With no project the associated type stays unset, and the field is still
				// returned.
				RfProject project = getRfProject();
				if (project != null) {
					field.setAssociatedType(project
							.getPredefinedType("bool"));
				}
				field.setEnclosingScope(this);
				field.setFieldModifier(FieldModifier.RAND);
				if (filter == null || filter.validElement(field)) {
					return field;
				}
			}
		}
		if (structKind == StructKind.STATE && (classList == null || classList
				.contains(RfPredefinedField.class))) {
			if ("prev".equals(name)) {
				RfField field = new RfPredefinedField(
						"prev",
						new DataType(getName()),
						"Within the context of a state type, reference can be made to attributes of the previous state, relating them in Boolean expressions to attributes values of this state. This is done by using the built-in reference variable prev");
				// prev is associated with this same struct, so members reached through prev
				// resolve against this state type.
				field.setAssociatedType(this);
				field.setEnclosingScope(this);
				if (filter == null || filter.validElement(field)) {
					return field;
				}
			}
		}
		if (structKind == StructKind.RESOURCE && (classList == null || classList
				.contains(RfPredefinedField.class))) {
			if ("instance_id".equals(name)) {
				RfField field = new RfPredefinedField(
						"instance_id",
						DataType.INT,
						"Each object in a resource pool has a unique instance_id value, ranging from 0 to the pool’s size - 1");
				field.setFieldModifier(FieldModifier.RAND);
				RfProject project = getRfProject();
				if (project != null) {
					field.setAssociatedType(project
							.getPredefinedType("int"));
				}
				field.setEnclosingScope(this);
				if (filter == null || filter.validElement(field)) {
					return field;
				}
			}
		}
		// Reached for every other name, for other kinds and for built-in fields the filter
		// rejected.
		return super.getLocalMember(detFrom, classList, name,
				treatAmbiguousMember, filter);
	}

	@Override
	public void collectMembersForElab(Map<String, RfNamedElement> members,
			Determinant detFrom, Set<Class<? extends IRfNamedElement>> classList,
			boolean collectDefaultProtocol, IRfElementFilter filter) {

		// Built-in fields are added only when collectDefaultProtocol is true; the parent is asked
		// below with false, so ancestors add none of theirs.
		if (collectDefaultProtocol) {
			if (structKind == StructKind.ACTION) {
				RfField field = new RfPredefinedField(
						"comp",
						new DataType(getName()),
						"The comp field is a handle to the component context in which the action is executing");
				field.setAssociatedType(getEnclosingScope());
				field.setEnclosingScope(this);
				if (filter == null || filter.validElement(field)) {
					// The map is keyed by name, so a same-named entry put later by the parent or
					// superclass collection can replace this one.
					members.put(field.getName(), field);
				}
			}
			if (structKind == StructKind.STATE) {
				RfField field = new RfPredefinedField(
						"initial",
						DataType.BOOL,
						"Prior to execution of an action that outputs a state object to the pool, the pool contains the initial object. The initial flag is true for the initial object and false for all other objects subsequently residing in the pool.");
				RfProject project = getRfProject();
				if (project != null) {
					field.setAssociatedType(project
							.getPredefinedType("bool"));
				}
				field.setEnclosingScope(this);
				if (filter == null || filter.validElement(field)) {
					members.put(field.getName(), field);
				}
			}
			if (structKind == StructKind.STATE) {
				RfField field = new RfPredefinedField(
						"prev",
						new DataType(getName()),
						"Within the context of a state type, reference can be made to attributes of the previous state, relating them in boolean expressions to attributes values of this state. This is done by using the built-in reference variable prev");
				field.setAssociatedType(this);
				field.setEnclosingScope(this);
				if (filter == null || filter.validElement(field)) {
					members.put(field.getName(), field);
				}
			}
			if (structKind == StructKind.RESOURCE) {
				RfField field = new RfPredefinedField("instance_id",
						DataType.INT,
						"Each object in a resource pool has a unique instance_id value, ranging from 0 to the pool’s size - 1");
				field.setFieldModifier(FieldModifier.RAND);
				RfProject project = getRfProject();
				if (project != null) {
					field.setAssociatedType(project
							.getPredefinedType("int"));
				}
				field.setEnclosingScope(this);

				if (filter == null || filter.validElement(field)) {
					members.put(field.getName(), field);
				}
			}
		}
		// Parent members are gathered before this type's own members are added by the superclass
		// call.
		IRfClassType parent = getParent();
		if (parent instanceof RfClassType) {
			((RfClassType) parent).collectMembersForElab(members, detFrom, classList,
					false, filter);
		}

		super.collectMembersForElab(members, detFrom, classList, collectDefaultProtocol,
				filter);
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> members,
			Determinant detFrom, Class<T> rfClass, String name, int matchType,
			boolean treatAmbiguousMember, IRfElementFilter filter)
			throws MaxSizeReachedException {
		// A null rfClass, or any of the three field classes, lets built-in fields take part in
		// this search.
		if (rfClass == null || rfClass == RfField.class
				|| rfClass == RfField.RfIteratorField.class
				|| rfClass == RfPredefinedField.class) {

			// A null or empty name matches every built-in field; otherwise matchesWithFlags
			// compares using matchType.
			if (structKind == StructKind.ACTION
					&& (name == null || name.isEmpty() || DVTStringUtil
							.matchesWithFlags("comp", name, matchType))) {

				RfField field = new RfPredefinedField("comp", new DataType(getName()),
						"The comp field is a handle to the component context in which the action is executing");
				field.setAssociatedType(getEnclosingScope());
				field.setEnclosingScope(this);
				// Unlike getLocalMember, filter is used here with no null check, so callers must
				// pass a non-null filter.
				if (filter.validElement(field)) {
					members.add((T) field);
				}
				// Checked after each candidate, even a rejected one: with a limit of 1 on a state
				// type, initial is added, the size reaches 1 and the exception stops the search
				// before prev.
				if (members.size() == filter.resultMaxSize()) {
					throw new MaxSizeReachedException();
				}
			}
			if (structKind == StructKind.STATE
					&& (name == null || name.isEmpty() || DVTStringUtil
							.matchesWithFlags("initial", name, matchType))) {
				RfField field = new RfPredefinedField(
						"initial",
						DataType.BOOL,
						"Prior to execution of an action that outputs a state object to the pool, the pool contains the initial object. The initial flag is true for the initial object and false for all other objects subsequently residing in the pool.");
				RfProject project = getRfProject();
				if (project != null) {
					field.setAssociatedType(project
							.getPredefinedType("bool"));
				}
				field.setEnclosingScope(this);
				if (filter.validElement(field)) {
					members.add((T) field);
				}
				if (members.size() == filter.resultMaxSize()) {
					throw new MaxSizeReachedException();
				}
			}
			if (structKind == StructKind.STATE
					&& (name == null || name.isEmpty() || DVTStringUtil
							.matchesWithFlags("prev", name, matchType))) {
				RfField field = new RfPredefinedField(
						"prev",
						new DataType(getName()),
						"Within the context of a state type, reference can be made to attributes of the previous state, relating them in Boolean expressions to attributes values of this state. This is done by using the built-in reference variable prev");
				field.setAssociatedType(this);
				field.setEnclosingScope(this);
				if (filter.validElement(field)) {
					members.add((T) field);
				}
				if (members.size() == filter.resultMaxSize()) {
					throw new MaxSizeReachedException();
				}
			}
			if (structKind == StructKind.RESOURCE
					&& (name == null || name.isEmpty() || DVTStringUtil
							.matchesWithFlags("instance_id", name, matchType))) {
				RfField field = new RfPredefinedField("instance_id", DataType.INT,
						"Each object in a resource pool has a unique instance_id value, ranging from 0 to the pool’s size - 1");
				field.setFieldModifier(FieldModifier.RAND);
				RfProject project = getRfProject();
				if (project != null) {
					field.setAssociatedType(project
							.getPredefinedType("int"));
				}
				field.setEnclosingScope(this);

				if (filter.validElement(field)) {
					members.add((T) field);
				}
				if (members.size() == filter.resultMaxSize()) {
					throw new MaxSizeReachedException();
				}
			}
		}

		// Runs only if no limit was hit above.
		super.getLocalMembers(members, detFrom, rfClass, name, matchType,
				treatAmbiguousMember, filter);
	}

	@Override
	public List<RfNamedElement> getLocalMembers(Determinant detFrom,
			Set<Class<? extends IRfNamedElement>> classList) {
		List<RfNamedElement> result = new ArrayList<RfNamedElement>();

		// Only a null classList yields built-in fields here, unfiltered and ahead of declared
		// members; any non-null set, even one holding RfPredefinedField, leaves them out.
		if (classList == null) {
			if (structKind == StructKind.ACTION) {
				RfField field = new RfPredefinedField("comp", new DataType(getName()),
						"The comp field is a handle to the component context in which the action "
								+ "is executing");
				field.setAssociatedType(getEnclosingScope());
				field.setEnclosingScope(this);
				result.add(field);
			}
			if (structKind == StructKind.STATE) {
				RfField field = new RfPredefinedField(
						"initial",
						DataType.BOOL,
						"Prior to execution of an action that outputs a state object to the pool, the pool contains the initial object. The initial flag is true for the initial object and false for all other objects subsequently residing in the pool.");
				RfProject project = getRfProject();
				if (project != null) {
					field.setAssociatedType(project
							.getPredefinedType("bool"));
				}
				field.setEnclosingScope(this);
				result.add(field);
			}
			if (structKind == StructKind.STATE) {
				RfField field = new RfPredefinedField(
						"prev",
						new DataType(getName()),
						"Within the context of a state type, reference can be made to attributes of the previous state, relating them in Boolean expressions to attributes values of this state. This is done by using the built-in reference variable prev");
				field.setAssociatedType(this);
				field.setEnclosingScope(this);
				result.add(field);
			}
			if (structKind == StructKind.RESOURCE) {
				RfField field = new RfPredefinedField("instance_id",
						DataType.INT,
						"Each object in a resource pool has a unique instance_id value, ranging from 0 to the pool’s size - 1");
				field.setFieldModifier(FieldModifier.RAND);
				RfProject project = getRfProject();
				if (project != null) {
					field.setAssociatedType(project
							.getPredefinedType("int"));
				}
				field.setEnclosingScope(this);

				result.add(field);
			}
		}

		// A null or empty result from the superclass just leaves the built-in fields, or an empty
		// list.
		Collection<RfNamedElement> productions = super.getLocalMembers(detFrom,
				classList);
		if (productions != null && !productions.isEmpty()) {
			result.addAll(productions);
		}

		return result;
	}

	@Override
	public String getSignature() {
		RfNamedElement enclosingDeclaration = getEnclosingScope();
		// For an action write inside component dma the prefix is "dma::", giving "action
		// dma::write"; components ignore the prefix.
		String prefix = (enclosingDeclaration == null ? ("") : (enclosingDeclaration.getName() + "::"));
		switch (structKind) {
		case COMPONENT:
			return "component " + (getName());
		case ACTION:
			return "action " + prefix + (getName());
		case ACTION_ABSTRACT:
			return "abstract action " + prefix + (getName());
		case RESOURCE:
			return "resource " + prefix + (getName());
		case BUFFER:
			return "buffer " + prefix + (getName());
		case STREAM:
			return "stream " + prefix + (getName());
		case STATE:
			return "state " + prefix + (getName());
		case IMPORT_CLASS:
			return ("import class " + prefix + getName());
		case STRUCT:
		default:
			return ("struct " + prefix + getName());
		}
	}

	@Override
	public Image getImage() {
		// Plain and abstract actions share one icon; kinds not listed fall to the struct icon.
		switch (structKind) {
		case COMPONENT:
			return DVTImages.imageCache.getImage(DVTImages.PSS_COMPONENT);
		case ACTION:
		case ACTION_ABSTRACT:
			return DVTImages.imageCache.getImage(DVTImages.PSS_ACTION);
		case RESOURCE:
			return DVTImages.imageCache.getImage(DVTImages.PSS_STRUCT_RESOURCE);
		case BUFFER:
			return DVTImages.imageCache.getImage(DVTImages.PSS_STRUCT_BUFFER);
		case STREAM:
			return DVTImages.imageCache.getImage(DVTImages.PSS_STRUCT_STREAM);
		case STATE:
			return DVTImages.imageCache.getImage(DVTImages.PSS_STRUCT_STATE);
		case IMPORT_CLASS:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
		case STRUCT:
		default:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
		}
	}

	/**
	 * Same mapping as getImage but with the extension icons; import classes use the same icon in
	 * both.
	 */
	public Image getExtendImage() {
		switch (structKind) {
		case COMPONENT:
			return DVTImages.imageCache.getImage(DVTImages.PSS_COMPONENT_EXTEND);
		case ACTION:
		case ACTION_ABSTRACT:
			return DVTImages.imageCache.getImage(DVTImages.PSS_ACTION_EXTEND);
		case RESOURCE:
			return DVTImages.imageCache.getImage(DVTImages.PSS_STRUCT_RESOURCE_EXTEND);
		case BUFFER:
			return DVTImages.imageCache.getImage(DVTImages.PSS_STRUCT_BUFFER_EXTEND);
		case STREAM:
			return DVTImages.imageCache.getImage(DVTImages.PSS_STRUCT_STREAM_EXTEND);
		case STATE:
			return DVTImages.imageCache.getImage(DVTImages.PSS_STRUCT_STATE_EXTEND);
		case IMPORT_CLASS:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
		case STRUCT:
		default:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
		}
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// Buffer, resource, state and stream share the struct message; the placeholders are filled
		// by performAdditionalSemanticChecks.
		switch (structKind) {
		case COMPONENT:
			return "DUPLICATE_COMPONENT: Duplicate component ''{0}'' already declared\n    at line {1,number,#######} in {2}";
		case ACTION:
		case ACTION_ABSTRACT:
			return "DUPLICATE_ACTION: Duplicate action ''{0}'' already declared\n    at line {1,number,#######} in {2}";
		case IMPORT_CLASS:
			return "DUPLICATE_IMPORT_CLASS: Duplicate import class ''{0}'' already declared\n    at line {1,number,#######} in {2}";
		case BUFFER:
		case RESOURCE:
		case STATE:
		case STREAM:
		case STRUCT:
		default:
			return "DUPLICATE_STRUCT: Duplicate struct ''{0}'', already declared\n    at line {1,number,#######} in {2}";
		}
	}

	/**
	 * @param structKind the structKind to set
	 */
	public void setStructKind(StructKind structKind) {
		this.structKind = structKind;
	}

	/**
	 * @return the structKind
	 */
	@Override
	public StructKind getStructKind() {
		return structKind;
	}

	@Override
	public boolean isComponent() {
		if (structKind == StructKind.COMPONENT) {
			return true;
		}
		return false;
	}

	/**
	 * Abstract actions count only when includeAbstractAction is true.
	 */
	@Override
	public boolean isAction(boolean includeAbstractAction) {
		if (structKind == StructKind.ACTION) {
			return true;
		}
		if (includeAbstractAction && structKind == StructKind.ACTION_ABSTRACT) {
			return true;
		}
		return false;
	}

	/**
	 * @return the activities declared locally, or else those of the parent
	 */
	public List<RfDefElement> getActivities() {
		// members is inherited; local activities take precedence, and the parent is consulted only
		// when none are found here.
		if (members != null && !members.isEmpty()) {
			List<RfDefElement> activities = new ArrayList<>();
			for (RfNamedElement elem : members) {
				// Extension duplicates add their activities into the shared list; activity exec
				// blocks add all their declarations.
				if (elem instanceof RfExtendDuplicate) {
					((RfExtendDuplicate) elem).getActivities(activities);
				} else if ((elem instanceof RfExecBlock) && ((RfExecBlock) elem).isActivity()) {
					Collection<RfDefElement> scheduleStmts = elem.getDeclarations();
					if (scheduleStmts != null) {
						activities.addAll(scheduleStmts);
					}
				}
			}
			if (!activities.isEmpty()) {
				// Sorted by RfDefElement's natural ordering, so callers see a fixed order, not the
				// member order.
				Collections.sort(activities);
				return activities;
			}
		}
		// A parent that is not an RfStruct fails this cast; a null parent ends the walk with an
		// empty, unmodifiable list.
		RfStruct parentRfStruct = (RfStruct) getParent();
		if (parentRfStruct == null) {
			return Collections.emptyList();
		} else {
			return parentRfStruct.getActivities();
		}
	}

	/**
	 * @return the enclosing component, skipping extensions, or null
	 */
	public RfStruct getEnclosingComponent() {
		RfNamedElement enclosingScope = getEnclosingScope();
		// Skips extension wrappers so an action declared inside an extend block still finds its
		// component.
		while (enclosingScope instanceof RfExtendDuplicate) {
			enclosingScope = enclosingScope.getEnclosingScope();
		}
		// Any other enclosing scope, including a non-component struct, gives null.
		if ((enclosingScope instanceof RfStruct)
				&& ((RfStruct) enclosingScope).getStructKind() == StructKind.COMPONENT) {
			return (RfStruct) enclosingScope;
		}
		return null;
	}

	public boolean isTemplateStuct() {
		// Exact class comparison, so a subclass of RfTemplateStruct answers false.
		if (getClass() == RfTemplateStruct.class) {
			return true;
		}
		return false;
	}

	public boolean isCompoundAction() {
		// Abstract actions are never compound here, even with activities.
		if (structKind != StructKind.ACTION) {
			return false;
		}
		// Activities inherited from a parent action also make this action compound.
		Collection<RfDefElement> activities = getActivities();
		if (activities != null && !activities.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public int sizeof() {
		// Only plain structs have a size; every other kind throws.
		if (structKind != StructKind.STRUCT) {
			throw new UnsupportedOperationException();
		}
		IRfClassType parent = getParent();
		// Sizes add up along the chain: a parent with fields of size 4 and 8 gives 12, and a child
		// adding a field of size 2 gives 14.
		int sizeof = parent == null ? 0 : ((RfStruct) parent).sizeof();
		// A negative size from the parent is rejected rather than added to.
		if (sizeof < 0) {
			throw new UnsupportedOperationException();
		}

		// A non-null class set leaves out the built-in fields, so only declared fields are summed.
		List<RfNamedElement> fields = getLocalMembers((Determinant) null, Collections
				.singleton(RfField.class));
		for (RfNamedElement field : fields) {
			sizeof += field.sizeof();
		}
		return sizeof;
	}

	public boolean isBinEndianPacking() {
		// Throws for any kind other than plain struct, and the parent's own call repeats this
		// check.
		if (structKind != StructKind.STRUCT) {
			throw new UnsupportedOperationException();
		}
		IRfClassType parent = getParent();
		// In this class the walk ends at a struct with no parent, which answers false; another
		// answer can only come from an override on some ancestor.
		if (parent == null) {
			return false;
		}
		return ((RfStruct) parent).isBinEndianPacking();
	}

	@Override
	public boolean isCoreLibInstanceOf(String ... classList) {
		String inLib = getPackageName();

		// The same name test is applied to types from each of the three listed packages.
		if ("addr_reg_pkg".equals(inLib) && contains(classList, getName())) {
			return true;
		}
		if ("executor_pkg".equals(inLib) && contains(classList, getName())) {
			return true;
		}
		if ("std_pkg".equals(inLib) && contains(classList, getName())) {
			return true;
		}

		// Otherwise the question passes up to the parent, so a struct derived from a listed
		// library type also answers true.
		IRfClassType parent = getParent();
		if (parent == null) {
			return false;
		}
		return ((RfNamedElement) parent).isCoreLibInstanceOf(classList);
	}

	/**
	 * Linear, case-sensitive scan; a null entry in classList causes a NullPointerException.
	 */
	private final boolean contains(String[] classList, String name) {
		for (int i = 0; i < classList.length; i++) {
			if (classList[i].equals(name)) {
				return true;
			}
		}
		return false;
	}
}
