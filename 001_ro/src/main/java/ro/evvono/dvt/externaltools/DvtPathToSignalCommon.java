/*
 * Turns a diagram selection into one string of unique hierarchical element paths joined by a
 * separator. Each selected object is converted to a netlist view element, getElementPath computes
 * its path, and a path string already seen is dropped, so each appears once, in the selection
 * set's iteration order. joinSelectedPaths and buildPathString yield the same result for the same
 * input, and both fall back to the default separator when given null or an empty string.
 */
package ro.evvono.dvt.externaltools;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.utils.DVTStringUtil;

abstract class DvtPathToSignalCommon {

/**
 * Used whenever a caller passes a null or empty separator.
 */
private static String defaultSeparator = DVTStringUtil.lineSeparator;
	
	/**
	 * Joins the distinct element paths of the selected diagram elements with the given separator.
	 */
	protected static String joinSelectedPaths(DDiagramEditorSelection selection, String separator) {
		if (selection == null) {
			return "";
		}

		// Replaces only the local parameter; the caller's value is unaffected.
		if (separator == null || separator.isEmpty()) {
			separator = defaultSeparator;
		}

		Set<DSelectable> selectables = selection.getSelectables();

		if (selectables == null || selectables.isEmpty()) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		// Records the path strings already emitted, so two selected objects that resolve to the
		// same path add it only once.
		Set<String> elementPathsSet = new HashSet<>(1);

		for (DSelectable selectable : selectables) {
			INLViewSelectable parent = KLayDrawUtils.asViewSelectable(selectable);
			// Selected objects with no netlist view element are skipped, as are elements whose
			// path cannot be computed.
			if (parent == null) {
				continue;
			}

			ElementPath path = getElementPath(parent);
			if (path == null) {
				continue;
			}

			String pathString = path.toString();
			if (elementPathsSet.contains(pathString)) {
				continue;
			}

			elementPathsSet.add(pathString);

			// Puts the separator only between entries: with paths a and b and separator ", " the
			// result is "a, b", with nothing at either end.
			if (sb.length() != 0) {
				sb.append(separator);
			}

			sb.append(pathString);
		}

		return sb.toString();
	}

	/**
	 * Computes the hierarchical path of an instance gate, port or connection.
	 */
	private static ElementPath getElementPath(INLViewSelectable selectable) {
		// An instance gate that is not a logic gate maps directly to its instance path. Any
		// selectable that is neither a port nor a connection yields null at the next check.
		if (selectable instanceof NLInstanceGate && !(selectable instanceof NLLogicGate)) {
			return NLUtils.getInstancePath((NLInstanceGate) selectable);
		}

		if (!(selectable instanceof NLPort || selectable instanceof NLConnection)) {
			return null;
		}

		// Ports and connections take the path of their owning gate; an owner that is not an
		// instance gate gives null.
		NLGate parent = ((NLAbstractBase) selectable).getGate();
		if (!(parent instanceof NLInstanceGate)) {
			return null;
		}

		// When the owner is a logic gate, its parent gate is used, so the label is attached to the
		// enclosing instance.
		if (parent instanceof NLLogicGate) {
			parent = parent.getParentGate();
		}

		ElementPath instancePath = NLUtils.getInstancePath((NLInstanceGate) parent);
		// Appends the element's view label to the instance path.
		return ElementPath.join(instancePath, ((NLAbstractBase) selectable).getViewLabel());
	}

	
	/**
	 * Get all signals from current diagram selection and return them as a string.
	 * @param sel
	 * @param join - the separator character
	 * @return a string that concatenate all the signals, separated by the provided separator.
	 */
	protected static String buildPathString(DDiagramEditorSelection sel, String join) {
		// Returns an empty string for a null selection or for one with no selectables, as
		// joinSelectedPaths does.
		if (sel == null) {
			return "";
		}

		String separator = join;
		if (separator == null || separator.isEmpty()) {
			separator = defaultSeparator;	
		}
		
		Set<DSelectable> selectables = sel.getSelectables();
		if (selectables == null || selectables.isEmpty()) {
			return "";
		}

		StringBuilder builder = new StringBuilder();

		// used for unique paths
		final Set<String> set = new HashSet<String>(1);
		for (DSelectable selectable : selectables) {
			INLViewSelectable viewSelectable = KLayDrawUtils.asViewSelectable(selectable);
			if (viewSelectable == null) {
				// element is not selectable
				continue;
			}

			ElementPath elementPath = getElementPath(viewSelectable);
			if (elementPath == null) {
				continue;
			}

			String path = elementPath.toString();

			if(set.contains(path)) {
				continue;
			}
			
			set.add(path);
			if (builder.length() != 0) {
				builder.append(separator);
			}
			builder.append(path);
			
		}

		return builder.toString();
	}
}
