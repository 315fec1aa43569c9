package ro.evvono.dvt.debug.core.model.variables;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvaluationGuardianCacheImpl;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalPartSelectIndexException;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalRangeException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsAggregateException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.ReversedPartSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.utils.LazyString;

/**
 * Guardian for watch-expression evaluation in the interpreter. Errors are collected as text, while
 * warnings, statements and plain messages are dropped. The step-limit and cancel checks do
 * nothing, so this guardian never stops an evaluation.
 */
public class WatchExpressionGuardian extends HidEvaluationGuardianCacheImpl {
	private IXSim simulator;

	/**
	 * Errors pile up for the life of the guardian, since nothing here clears them. getLoggedErrors
	 * hands out this same live list.
	 */
	private List<String> loggedErrors = new ArrayList<>();

	public WatchExpressionGuardian(IXSim s) {
		simulator = s;
	}

	@Override
	public IXSim.XSimMode simulatorMode() {
		return simulator.getSimMode();
	}

	@Override
	public void checkEvaluationStepLimit(IHidObject hid) {
	}

	@Override
	public void checkBuildCanceled() {
	}

	@Override
	public void logMessage(String message) {
	}

	@Override
	public boolean isInterpreter() {
		return true;
	}

	@Override
	public void logError(LazyString logLine) {
		loggedErrors.add(logLine.toString());
	}

	@Override
	public void logError(String message, boolean addTaskMarker) {
		loggedErrors.add(message);
	}

	@Override
	public void logError(String message, IRfDefElement offendingElement) {
		loggedErrors.add(message);
	}

	@Override
	public void logError(String message) {
		loggedErrors.add(message);
	}

	@Override
	public void logWarning(String message) {
	}

	@Override
	public void logWarning(String message, boolean addTaskMarker) {
	}

	@Override
	public void logWarning(String message, IRfDefElement offendingElement) {
	}

	@Override
	public void logStatement(String s) {
	}

	@Override
	public void report(IllegalRangeException reportedEx) {
		IHidObject causeObject = reportedEx.getCauseObject();
		// For an access, the message is built from its parent hid rather than the access itself.
		if (HidUtils.isHidAccess(causeObject)) {
			//get parent
			causeObject = ((HidAccess) causeObject).getParentHid();
		}

		// Only these four subtypes produce a message; any other IllegalRangeException is ignored.
		// The addTaskMarker flag has no effect here, because the text is only added to the list.
		if (reportedEx instanceof OutOfBoundsAggregateException) {
			OutOfBoundsAggregateException ex = (OutOfBoundsAggregateException) reportedEx;
			logError(MessageFormat.format("OUT_OF_BOUNDS_VALUE_IN_AGGREGATE: ''{0}'' is not in the range ''{1}''",
					ex.getOutsideValue(), ex.getCauseMessage()), true);
		} else if (reportedEx instanceof ReversedPartSelectException) {
			logError(MessageFormat.format("REVERSED_PART_SELECT: Part-select ''{0}'' indices must be reversed",
					HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false)), true);
		} else if (reportedEx instanceof IllegalPartSelectIndexException) {
			// Indexed part-selects with +: or -: get a width message; all other part-selects get
			// an indices message.
			if (causeObject instanceof HidOperator
					&& (((IHidOperator) causeObject).isPlusIndexPartSelect()
							|| ((IHidOperator) causeObject).isMinusIndexPartSelect())) {
				logError(MessageFormat.format("ILLEGAL_INDEXED_PART_SELECT: Indexed part-select ''{0}'' width cannot evaluate to ''x' or ''z'",
						HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false)), true);
			} else {
				logError(MessageFormat.format("ILLEGAL_PART_SELECT: Part-select ''{0}'' indices cannot evaluate to ''x' or ''z'",
						HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false)), true);
			}
		} else if (reportedEx instanceof OutOfBoundsSelectException) {
			OutOfBoundsSelectException ex = (OutOfBoundsSelectException) reportedEx;

			String packedDim = ex.getPackedDimension();

			// One error is logged per outside value, so an empty list logs nothing.
			for (String causeMsg : ex.getOutsideValues()) {
				logError(MessageFormat.format("OUT_OF_BOUNDS_SELECT: Index ''{0}'' of part-select is out of ''{1}'' bounds",
						causeMsg, packedDim), true);
			}
		}

	}

	@Override
	public boolean isVlogSystemCallExecuted(String name) {
		// A system call counts as executed when the simulator's value holder factory has it
		// registered.
		return simulator.getValueHolderFactory().isSystemCallRegistered(name);
	}

	/**
	 * Unknown evaluation results are ignored and add no error.
	 */
	@Override
	public void report(UnknownEvaluationException ex) {
	}

	@Override
	public XValueHolderFactory getFactory() {
		return simulator.getValueHolderFactory();
	}

	@Override
	public void incrementStepCount(int stepCount) {
	}

	public List<String> getLoggedErrors() {
		return loggedErrors;
	}

	@Override
	public void resetStepCount() {
	}

	@Override
	public boolean shouldSkip(IHidObject hidObject) {
		// No hid object is ever skipped during evaluation.
		return false;
	}

}
