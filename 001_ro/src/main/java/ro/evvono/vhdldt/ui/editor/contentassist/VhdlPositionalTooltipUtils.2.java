package ro.evvono.vhdldt.ui.editor.contentassist;

import java.util.List;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.ui.editor.contentasisst.DVTPositionalTooltipsUtils;
import ro.evvono.vhdldt.ui.refactor.designelement.ParametersInfo;

public class VhdlPositionalTooltipUtils extends DVTPositionalTooltipsUtils {

	/**
	 * Checks whether any of the instance's generic values is connected by position, using
	 * {@link GenericValueUtils#isOrderedConnected} and {@link GenericValueUtils#isOrderedUnconnected}.
	 * @param instance The instance whose generic values are checked
	 * @param parametersOnly The first flag of the result when the instance has no generic values
	 * @return The computed {@link ParametersInfo} object
	 */
	public static ParametersInfo getParametersInfo(IRfInstanceElement instance, boolean parametersOnly) {
		// The first flag is true whenever the instance has generic values; parametersOnly is used
		// only when it has none.
		List<IHidOperator> hidOperators = instance.getHidOperators(ELConstants.genericValueQualifiers, true, false);
    	// No generic values gives (parametersOnly, false).
    	if(hidOperators == null || hidOperators .isEmpty()) {
    		return new ParametersInfo(parametersOnly, false, hidOperators);
    	}
    	for(IHidOperator hidOp : hidOperators) {
	        // The first generic value connected by position, or left unconnected by position,
	        // makes the second flag true. Otherwise the result is (true, false).
	        if(GenericValueUtils.isOrderedConnected(hidOp) || GenericValueUtils.isOrderedUnconnected(hidOp)) {
	        	return new ParametersInfo(true, true, hidOperators);
	        }
    	}
    	return new ParametersInfo(true, false, hidOperators);
	}	//getParametersInfo
}
