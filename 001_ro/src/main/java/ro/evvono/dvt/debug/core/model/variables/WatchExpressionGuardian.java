/*
 * Wraps an interpreter simulator for expression evaluation: the mode and the value-holder factory
 * both come from the simulator. Range exceptions reported during evaluation are turned into
 * formatted error text. Every logError overload appends to one list, which callers read through
 * getLoggedErrors after evaluating. Nothing in this class clears that list, so a reused instance
 * keeps errors from earlier evaluations.
 */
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
 * An evaluation guardian that supports a list of logged errors.
 * <p>
 * Guardian for watch-expression evaluation in the interpreter. Errors are collected as text, while
 * warnings, statements and plain messages are dropped. The step-limit and cancel checks do
 * nothing, so this guardian never stops an evaluation.
 */
public class WatchExpressionGuardian extends HidEvaluationGuardianCacheImpl {


	/**
	 * Must be non-null, because the mode, system-call and factory methods dereference it.
	 */
	private IXSim simulator;
	
	/**
	 * Created once in the constructor and handed out directly, so callers see later additions.
	 */
	private List<String> loggedErrors;

	public WatchExpressionGuardian(IXSim simulator) {
		loggedErrors = new ArrayList<>();
		this.simulator = simulator;
	}

	@Override
	public IXSim.XSimMode simulatorMode() {
		return simulator.getSimMode();
	}

	/**
	 * Unknown-evaluation reports add no error text.
	 */
	@Override
	public void report(UnknownEvaluationException exc) {

	}

	@Override
	public void report(IllegalRangeException exc) {
		IHidObject cause = exc.getCauseObject();
		// When the cause is an access, its parent hid is used instead, so the part-select text in
		// the messages is built from the parent.
		if (HidUtils.isHidAccess(cause)) {
			cause = ((HidAccess) cause).getParentHid();
		}

		// Only the four exception types tested below produce messages; any other
		// IllegalRangeException is dropped without logging.
		if (exc instanceof OutOfBoundsAggregateException) {
			OutOfBoundsAggregateException rexc = (OutOfBoundsAggregateException) exc;
			// In MessageFormat a doubled quote prints as one literal quote, so an outside value of
			// 5 appears as '5' in the message.
			logError(MessageFormat.format("OUT_OF_BOUNDS_VALUE_IN_AGGREGATE: ''{0}'' is not in the range ''{1}''",
					rexc.getOutsideValue(), rexc.getCauseMessage()), true);
		} else if (exc instanceof ReversedPartSelectException) {
			logError(MessageFormat.format("REVERSED_PART_SELECT: Part-select ''{0}'' indices must be reversed",
					HidUtils.toStringBuilder(cause, true, true, false, true, true, false)), true);
		} else if (exc instanceof IllegalPartSelectIndexException) {
			// Only a HidOperator cause can count as an indexed (plus- or minus-indexed)
			// part-select; any other cause takes the plain part-select message.
			boolean isIndexedPartSelect = cause instanceof HidOperator
					? (((IHidOperator) cause).isPlusIndexPartSelect() || ((IHidOperator) cause).isMinusIndexPartSelect())
					: false;
			if (isIndexedPartSelect) {
				logError(MessageFormat.format(
						"ILLEGAL_INDEXED_PART_SELECT: Indexed part-select ''{0}'' width cannot evaluate to ''x'' "
								+ "or ''z''",
						HidUtils.toStringBuilder(cause, true, true, false, true, true, false)), true);
			} else {
				logError(MessageFormat.format(
						"ILLEGAL_PART_SELECT: Part-select ''{0}'' indices cannot evaluate to ''x'' or ''z''",
						HidUtils.toStringBuilder(cause, true, true, false, true, true, false)), true);
			}
		} else if (exc instanceof OutOfBoundsSelectException) {
			OutOfBoundsSelectException rexc = (OutOfBoundsSelectException) exc;
			String dimIdent = rexc.getPackedDimension();
			// Logs one error per outside value, so an empty list of values logs nothing.
			for (String value : rexc.getOutsideValues()) {
				logError(MessageFormat.format(
						"OUT_OF_BOUNDS_SELECT: Index ''{0}'' of part-select is out of ''{1}'' bounds",
						value, dimIdent), true);
			}
			return;
		}
	}

	@Override
	public boolean isVlogSystemCallExecuted(String str) {
		// Whether a system call counts as executed depends only on the simulator factory listing
		// it as a contributed method.
		return simulator.getValueHolderFactory().isContributedMethod(str);
	}

	@Override
	public void incrementStepCount(int count) {
	}

	@Override
	public void checkEvaluationStepLimit(IHidObject obj) {
	}

	@Override
	public void resetStepCount() {
	}

	@Override
	public void checkBuildCanceled() {
	}

	@Override
	public boolean shouldSkip(IHidObject obj) {
		// Returns false for every object, so no part of an expression is skipped.
		return false;
	}

	@Override
	public XValueHolderFactory getFactory() {
		return simulator.getValueHolderFactory();
	}

	@Override
	public boolean isInterpreter() {
		return true;
	}

	@Override
	public void logError(LazyString lazyString) {
		// The lazy string is converted right away, so the list only ever holds plain strings.
		loggedErrors.add(lazyString.toString());
	}

	@Override
	public void logError(String msg, boolean showStack) {
		// The stack flag and the element given to the overload below are ignored; only the message
		// text is kept.
		loggedErrors.add(msg);
	}

	@Override
	public void logError(String msg) {
		loggedErrors.add(msg);
	}

	@Override
	public void logError(String msg, IRfDefElement defElemForBasicInfo) {
		loggedErrors.add(msg);
	}

	@Override
	public void logMessage(String msg) {
	}

	@Override
	public void logStatement(String msg) {
	}

	@Override
	public void logWarning(String msg) {
	}

	@Override
	public void logWarning(String msg, boolean showStack) {
	}

	@Override
	public void logWarning(String msg, IRfDefElement defElemForBasicInfo) {
	}

	public List<String> getLoggedErrors() {
		// Returns the internal list itself, not a copy.
		return loggedErrors;
	}

}
