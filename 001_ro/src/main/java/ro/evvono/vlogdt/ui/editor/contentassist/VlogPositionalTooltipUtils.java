/*
 * Builds the ParametersInfo for an instance element from the parameter values held by its
 * declaration's data type.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.List;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.ui.editor.contentasisst.DVTPositionalTooltipsUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.ui.refactor.designelement.ParametersInfo;

public class VlogPositionalTooltipUtils extends DVTPositionalTooltipsUtils {

	/**
	 * With no data type or no value holder, the given defaultOrderCon and children come back with
	 * false as second flag; once the holder is visited, the visitor's list replaces children, and
	 * a non-empty list forces the first flag to true.
	 */
	public static ParametersInfo buildParametersInfo(
			IRfInstanceElement targetObj, boolean defaultOrderCon, List<IHidOperator> children) {
		DataType paramDataType = ((RfDefElement) targetObj.getDeclaration())
				.getDataType(targetObj);
		if (paramDataType == null) {
			return new ParametersInfo(defaultOrderCon, false, children);
		}
		// check for ordered named connection
		boolean hasNamedCon = false;
		HidOperatorVisitor coVisitor = new HidOperatorVisitor(ELConstants.genericValueQualifiers, false);
		RfHidHolder paramHolder = paramDataType.getParamValuesHolder();
		if (paramHolder == null) {
			return new ParametersInfo(defaultOrderCon, false, children);
		}
		// The visitor, set up with the generic value qualifiers, gathers the holder's operators.
		paramHolder.visitHidObject(null, coVisitor);
		children = coVisitor.getObjects();
		if (children == null || children.isEmpty()) {
			return new ParametersInfo(defaultOrderCon, false, children);
		}
		// The second flag becomes true as soon as one child is ordered connected or ordered
		// unconnected per GenericValueUtils.
		for (IHidOperator child : children) {
			if (GenericValueUtils.isOrderedConnected(child) || GenericValueUtils.isOrderedUnconnected(child)) {
				hasNamedCon = true;
				break;
			}
		}
		return new ParametersInfo(true, hasNamedCon, children);
	}

}
