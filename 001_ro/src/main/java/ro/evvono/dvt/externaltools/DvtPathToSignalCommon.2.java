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
	private static String defaultSeparator = DVTStringUtil.DEFAULT_SEPARATOR; 
	
	/**
	 * Get all signals from current diagram selection and return them as a string.
	 * @param sel
	 * @param join - the separator character
	 * @return a string that concatenate all the signals, separated by the provided separator.
	 */
	protected static String buildPathString(DDiagramEditorSelection sel, String join) {
		if (sel == null) {
			return "";
		}

		String separator = join;
		// A null or empty separator falls back to the shared default, so the result is never
		// joined with an empty string.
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
			INLViewSelectable viewSelectable = KLayDrawUtils.toViewSelectable(selectable);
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
			// The separator goes only between entries, so two paths a and b give "a<sep>b" with
			// nothing leading or trailing.
			if (builder.length() != 0) {
				builder.append(separator);
			}
			builder.append(path);
			
		}

		return builder.toString();
	}

	private static ElementPath getElementPath(INLViewSelectable viewSelectable) {
		// instance gate that is not a logic gate
		if (viewSelectable instanceof NLInstanceGate && !(viewSelectable instanceof NLLogicGate)) {
			return NLUtils.getInstancePath((NLInstanceGate) viewSelectable);
		}

		// port or connection: path of the owning instance joined with the element
		if (viewSelectable instanceof NLPort || viewSelectable instanceof NLConnection) {
			NLGate gate = ((NLAbstractBase) viewSelectable).getGate();
			// Elements whose owner is not an instance gate have no hierarchical path and are
			// skipped by the caller.
			if (!(gate instanceof NLInstanceGate)) {
				return null;
			}
			// A port or connection on a logic gate takes its path prefix from the gate's parent
			// instance, then appends its own element name.
			if (gate instanceof NLLogicGate) {
				gate = gate.getParentGate();
			}

			ElementPath elementPath = NLUtils.getInstancePath((NLInstanceGate) gate);
			elementPath = ElementPath.join(elementPath, ((NLAbstractBase) viewSelectable).getElementName());

			return elementPath;
		}

		return null;
	}
}
