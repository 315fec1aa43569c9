/*
 * Factory contract for building the hid object graph: named identifiers, operators over a left
 * operand and a right-hand list, access links between a parent and a child hid, implicit
 * operators, sequence blocks and simulation-event operators. Each method returns a concrete node
 * type (Hid, HidOperator, HidAccess, HidImplicit, SeqBlockStatement) rather than its interface.
 * Callers can therefore pass the results straight into further builder calls, for example two
 * buildHid results into buildAccess.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.Pair;

public interface IHidBuilders
{
	/**
	 * The caller supplies the hash precomputed; buildOperator likewise receives its hash as an
	 * argument instead of computing one.
	 */
	public abstract Hid buildHid( String name, IRfNamedElement element, HidOccurrence occurrence, long hash );

	/**
	 * The left operand may be any hid object, while the right side is a list. The position, file
	 * name and occurrence locate the operator in source.
	 */
	public abstract HidOperator buildOperator( IHidObject lhs, List<IHidObject> rhsList,
			int position, IHidOperatorConstants.OperatorKind operatorKind, String fileName,
			HidOperatorOccurrence occurrence, final long hash );

	public abstract HidAccess buildAccess( Hid parent, Hid child, int kind );

	public abstract HidAccess buildAccess( Hid parent, Hid child, List<IHidObject> parameters,
			int index );

	public abstract HidImplicit buildImplicit( String operatorString, int kind );

	public abstract HidOperator buildDefparamOperator( ElementPath hierarchicalPath,
			IRfScopeElement parent, String text, int position );

	public abstract HidOperator buildNotOperator( IHidObject lhs, HidOperatorOccurrence occurrence );

	public abstract HidOperator buildCycleDelayConstOperator( IHidObject expression,
			List<IHidObject> args, IHidOperatorConstants.OperatorKind kind, HidOperatorOccurrence occ );

	public abstract HidOperator buildCycleDelayRangeOperator( IHidObject expression,
			List<IHidObject> args, IHidOperatorConstants.OperatorKind kind, HidOperatorOccurrence occ );

	/**
	 * Wraps a list of statements under an owning element and the last identifier, producing the
	 * nested SeqBlockStatement type of HidEvalCenter rather than a plain operator.
	 */
	public abstract HidEvalCenter.SeqBlockStatement buildSeqBlockStatement( String lastIdentifier,
			ListContainer<IHidObject> statements, IRfNamedElement ownerElement,
			HidOperatorOccurrence occurrence );

	public abstract HidOperator xBuildSamplingExpressionEvent( IHidObject expression,
			IHidEvaluator hidEvaluator, boolean copy );

	public abstract HidOperator xBuildSamplingOccurenceEvent( String edge,
			IHidEvaluator hidEvaluator );

	public abstract HidOperator xBuildWaitTriggeredStatement( IRfNamedElement elem );

	public abstract HidOperator xBuildTriggerEvent( IRfNamedElement elem );

	/**
	 * One edge operator string and one right-hand operator produce two operators, returned
	 * together as a Pair.
	 */
	public abstract Pair<HidOperator, HidOperator> xBuildEvents( String edgeOperatorStr,
			IHidOperator rhs, IHidEvaluator evaluator );

	public abstract HidOperator propertySequenceCallOperator( IHidObject propertySequenceLhs,
			HidOperator parent, List<HidOperator> rhsList );

}
