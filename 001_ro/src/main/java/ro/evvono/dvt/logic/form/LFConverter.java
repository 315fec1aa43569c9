package ro.evvono.dvt.logic.form;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFNormalizeTransformation;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Entry points that turn elements or HID operators into a normalized LogicForm; unless noted, a
 * null or empty conversion gives null.
 */
public enum LFConverter {

	/**
	 * The singleton instance of the current class.
	 */
	INSTANCE;

	/**
	 * Converts the desired element and normalizes the formulas in order to perform simpler analysis.
	 * 
	 * @param startingElement
	 *            the starting point for the conversion
	 * @param hidFilter
	 *            the filter
	 * @param converterOptions
	 *            external specified converter options or {@link LFConverterOptions#EMPTY_SET}
	 * @param hidFlatteningOptions
	 *            external specified flattener options
	 * @param progressMonitor
	 *            a progress monitor object for reporting to the user
	 * @return the normalized {@link LogicForm}, or null if the conversion produced none
	 */
	public LogicForm convertElementAndNormalize(final IRfNamedElement startingElement, final Predicate<IHidObject> hidFilter,
			final Set<LFConverterOptions> converterOptions, final Set<HidFlatteningOption> hidFlatteningOptions,
			final IProgressMonitor progressMonitor) {

		// Passing null program and formula filters means no extra filtering.
		return convertElementAndNormalize(startingElement, hidFilter, converterOptions, hidFlatteningOptions, null, null,
				progressMonitor);

	}

	/**
	 * Analogous method to the previous one {@link #convertElementAndNormalize(IRfNamedElement, Predicate, Set, Set, IProgressMonitor)}
	 * 
	 * @param programFilter
	 *            an additional filter for programs
	 * @param formulaFilter
	 *            an additional filter for formulas
	 */
	public LogicForm convertElementAndNormalize(final IRfNamedElement startingElement, final Predicate<IHidObject> hidFilter,
			final Set<LFConverterOptions> converterOptions, final Set<HidFlatteningOption> hidFlatteningOptions, final Predicate<LFProgram> programFilter,
			final Predicate<LFFormula> formulaFilter, final IProgressMonitor progressMonitor) {
		// The conversion starts with an empty formula stack.
		final LogicForm logicForm = LogicForm
				.ofProgram(new LFElementConverter(converterOptions, hidFilter, hidFlatteningOptions, programFilter, formulaFilter, progressMonitor)
						.convertElement(startingElement, new ArrayDeque<LFFormula>()));
		// Normalization is skipped when the conversion gives nothing.
		if (logicForm == null)
			return null;

		return logicForm.apply(LFNormalizeTransformation.INSTANCE);
	}

	/**
	 * Converts the provided operator and normalizes the generated formulas in order to perform
  	 * simpler analysis. Compared to the similar methods for converting elements, this one converts just the operator itself.
	 * 
	 * @param issuedOperator
	 *            the operator to be converted into logic form
	 * @param issuingElement
	 *            the element containing the operator
	 * @param converterOptions
	 *            external specified converter options or {@link LFConverterOptions#EMPTY_SET}
	 * @param hidFlatteningOptions
	 *            external specified flattener options
	 * @param sourceContent
	 *            the content of the source file in which the operator is found
	 * @param progressMonitor
	 *            a progress monitor object for reporting to the user
	 * @return the normalized {@link LogicForm}, or null if the conversion produced nothing
	 */
	public LogicForm convertOperatorAndNormalize(final IHidOperator issuedOperator, final IRfNamedElement issuingElement,
			final Set<LFConverterOptions> converterOptions, final Set<HidFlatteningOption> hidFlatteningOptions, final String sourceContent,
			final IProgressMonitor progressMonitor) {
		// The cast to HidOperator is needed for the language kind, so the operator must be a
		// HidOperator.
		final List operatorAgents = new LFOperatorConverter(converterOptions, hidFlatteningOptions,
				GoToInfo.sourceSupplierFor(sourceContent, ((HidOperator) issuedOperator).getLanguageKind()), progressMonitor).convert(issuedOperator, issuingElement);
		// An empty agent list counts the same as null, so no LogicForm is built from nothing.
		if (operatorAgents == null || operatorAgents.isEmpty())
			return null;

		return LogicForm.ofPrograms(operatorAgents).apply(LFNormalizeTransformation.INSTANCE);
	}

	/**
	 * Analogous method to the previous one
	 * {@link #convertOperatorAndNormalize(IHidOperator, IRfNamedElement, Set, Set, String, IProgressMonitor)} which uses 
	 * the given operator converter.
	 */
	public LogicForm convertOperatorAndNormalize(final LFOperatorConverter operatorConverter, final IHidOperator issuedOperator, final IRfNamedElement issuingElement) {
		// Reuses a given converter, so repeated calls can share its options and source supplier.
		final LogicForm logicForm = convertSingleOperator(operatorConverter, issuedOperator, issuingElement);
		if (logicForm == null)
			return null;

		return logicForm.apply(LFNormalizeTransformation.INSTANCE);
	}

	/**
	 * Returns the conversion result for the provided operator. This method
	 * will NOT normalize the generated logical equivalents but only convert the operator in logic form.
	 */
	private LogicForm convertSingleOperator(final LFOperatorConverter operatorConverter, final IHidOperator issuedOperator, 
			final IRfNamedElement issuingElement)
	{
		// A null converter gives null rather than failing.
		if (operatorConverter == null)
			return null;

		final List operatorAgents = operatorConverter.convert(issuedOperator, issuingElement);
		if (operatorAgents == null || operatorAgents.isEmpty())
			return null;

		return LogicForm.ofPrograms(operatorAgents);
	}

	/**
	 * Analogous method to the previous one
	 * {@link #convertOperatorAndNormalize(IHidOperator, IRfNamedElement, Set, Set, String, IProgressMonitor)} which converts
	 * a list of operators in the same call.
	 */
	public LogicForm convertOperatorsAndNormalize(final LFOperatorConverter operatorConverter, final List<HidOperator> operators,
			final IRfNamedElement issuingElement) {
		final LogicForm logicForm = convertOperatorList(operatorConverter, operators, issuingElement);
		if (logicForm == null)
			return null;

		return logicForm.apply(LFNormalizeTransformation.INSTANCE);
	}

	/**
	 * Returns the conversion result for the provided operators. This method
	 * will NOT normalize the generated logical equivalents but only convert the operators in logic form.
	 */
	private LogicForm convertOperatorList(final LFOperatorConverter operatorConverter, final List<HidOperator> operators, 
			final IRfNamedElement issuingElement)
	{
		// A null or empty list, or a missing converter, gives null.
		if (operatorConverter == null || operators == null || operators.isEmpty())
			return null;

		// Agents of all operators are merged, in list order, into one LogicForm.
		final List operatorAgents = new ArrayList<>(operators.size());
		for (final IHidOperator operator : operators) {
			final List partial = operatorConverter.convert(operator, issuingElement);
			// Operators that convert to nothing are skipped and do not stop the rest.
			if (partial == null || partial.isEmpty())
				continue;

			operatorAgents.addAll(partial);
		}

		// If every operator converted to nothing, the form is built from an empty list instead of
		// returning null.
		return LogicForm.ofPrograms(operatorAgents);
	}

}
