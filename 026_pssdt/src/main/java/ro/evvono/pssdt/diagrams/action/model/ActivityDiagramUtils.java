package ro.evvono.pssdt.diagrams.action.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.IRfClassType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;

/**
 * Util methods for creating the {@link ActivityDiagramModel}.
 */
public class ActivityDiagramUtils {

	private ActivityDiagramUtils() {
	}

	/**
	 * Return the input ports for the given action (input ports of the super
	 * action are included).
	 * 
	 * @param action
	 * @return a list of {@link RfField}s which have the INPUT field modifier.
	 */
	protected static List<RfField> getActionInputPorts(RfStruct action) {
		return getActionFields(action, FieldModifier.INPUT);
	}

	/**
	 * Return the output ports for the given action (output ports of the super
	 * action are included).
	 * 
	 * @param action
	 * @return a list of {@link RfField}s which have the OUTPUT field modifier.
	 */
	protected static List<RfField> getActionOutputPorts(RfStruct action) {
		return getActionFields(action, FieldModifier.OUTPUT);
	}

	/**
	 * Collect all the fields with the given fieldModifier in the action and
	 * its super actions.
	 * 
	 * @param action
	 * @param fieldModifier
	 * @return the matching fields, or an empty list if there are none
	 */
	private static List<RfField> getActionFields(RfStruct action,
			FieldModifier fieldModifier) {

		// Non-actions, or actions with no local members, yield an empty immutable list, which
		// callers must not modify.
		if (!action.isAction(true)) {
			return Collections.emptyList();
		}

		Collection<RfNamedElement> localMembers = action.getLocalMembers();
		if (localMembers == null || localMembers.isEmpty()) {
			return Collections.emptyList();
		}

		// The list is then filled in declaration order: the action's own ports first, followed by
		// those of each ancestor action.
		List<RfField> result = new ArrayList<RfField>(1);
		for (RfNamedElement member : localMembers) {
			if (!(member instanceof RfField)) {
				continue;
			}
			if (fieldModifier != ((RfField) member).getFieldModifier()) {
				continue;
			}
			result.add((RfField) member);
		}

		IRfClassType parent = action.getParent();
		// The walk stops at the first parent that is missing, predefined or not an action.
		if(parent == null || parent.isPredefined()) {
			return result;
		}
		if(!(parent instanceof RfStruct) || !((RfStruct)parent).isAction(true)) {
			return result;
		}
		result.addAll(getActionFields((RfStruct) parent, fieldModifier));

		return result;
	}

	protected static String getNodeName(RfStruct action, String instanceScopeName) {
		if(action == null) {
			return "";
		}
		String actionName = action.getNameForDiagram();
		if(actionName == null) {
			// With no diagram name the node shows only the instance name, or an empty string.
			return instanceScopeName != null ? instanceScopeName : "";
		}
		if(instanceScopeName == null) {
			return actionName;
		}
		// For example "a1" and "my_action" give "a1: my_action".
		return instanceScopeName + ": " + actionName;
	}
	
}
