package ro.evvono.dvt.logic.form;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants.ImplicitType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Converts design elements into logic programs.
 * 
 */
public class LFElementConverter {
	private static class LFOperatorConverterVisitor implements IHidVisitor
	{
		private IRfNamedElement scope;
		private LanguageKind languageKind;
		private String path;
		
		private List<LFProgram> programs;
		private LFOperatorConverter operatorConverter;
		private Set<LFConverterOptions> converterOptions;
		private Set<HidFlatteningOption> flatteningOptions;
		private Predicate<LFProgram> programFilter;

		private LFInternalFailProgressMonitor progressMonitor;
		
		public LFOperatorConverterVisitor(List<LFProgram> programs, Set<LFConverterOptions> converterOptions, Set<HidFlatteningOption> flatteningOptions, Predicate<LFProgram> programFilter, LFInternalFailProgressMonitor progressMonitor)
		{
			this.programs = programs;
			// A null option set falls back to the empty set, so later contains checks never meet
			// null.
			this.converterOptions = converterOptions != null ? converterOptions : LFConverterOptions.EMPTY_SET;
			this.flatteningOptions = flatteningOptions != null ? flatteningOptions : HidFlatteningOption.NONE_EXCLUDED;
			this.programFilter = programFilter;
			this.progressMonitor = progressMonitor;
		}
		
		@Override
		public void setHolder(IHidHolder holder) 
		{
			this.scope = ((HidHolder) holder).getScope();
			this.languageKind = scope.getLanguageKind();
		}
		
		@Override
		public void setParserPath(ParserPath parserPath) 
		{
			// A new operator converter is built for each parser path so that source locations
			// refer to the right file; setHolder must run first because languageKind is used here.
			path = parserPath.path;
			this.operatorConverter = new LFOperatorConverter(converterOptions, flatteningOptions, 
					GoToInfo.sourceSupplierFor(path, languageKind), progressMonitor);
		}
		
		public boolean convertOperator(IHidOperator operator)
		{
			// Returning false stops the holder visit.
			if (progressMonitor.isCanceled())
				return false;
			
			List<LFProgram> srcPrograms = operatorConverter.convert(operator, scope);
			if (srcPrograms == null || srcPrograms.isEmpty())
				return true;
			
			// If any program produced for an operator matches the filter, the converter is marked
			// failed and the visit stops early.
			if (programFilter != null)
				for (LFProgram program : srcPrograms)
					if (programFilter.test(program))
					{
						progressMonitor.setFailed(true);
						return false;
					}
			
			// The programs of one operator are added as a single sequenced entry.
			programs.add(LFUtils.sequence(srcPrograms));
			return true;
		}
		
		@Override
		public Class<IHidOperator> getType()
		{
			return IHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject obj) 
		{
			return convertOperator((IHidOperator) obj);
		}
	}
	
	/**
	 * Bit-flag masks; hasBlockQualifier is assumed to match any of the flags in the mask.
	 */
	private static final long caseBlockQualifiers = BlockQualifier.CASE_ITEM.value() | BlockQualifier.RANDCASE_ITEM.value();
	
	private static final long loopBlockQualifiers = BlockQualifier.FOR.value() | BlockQualifier.FOREACH.value() | BlockQualifier.FOREVER.value() | BlockQualifier.WHILE.value()
			| BlockQualifier.REPEAT.value() | BlockQualifier.DO.value();
	
	private static final HidOperatorQualifier[] conditionalQualifiers = { HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION };
	private static final HidOperatorQualifier[] caseItemQualifiers = { HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION };
	private static final HidOperatorQualifier[] loopQualifiers = { HidOperatorQualifier.IS_LOOP_EXPRESSION };
	
	/**
	 * The flags are summed rather than OR'd; this gives the same mask only while the three values
	 * are distinct single bits.
	 */
	private static final long forkJoinBlockQualifiers = BlockQualifier.FORK_JOIN.value() + BlockQualifier.FORK_JOIN_ANY.value() + BlockQualifier.FORK_JOIN_NONE.value();

	private Set<LFConverterOptions> converterOptions;
	private Set<HidFlatteningOption> flatteningOptions;
	private Predicate<LFProgram> programFilter;
	private Predicate<LFFormula> formulaFilter;
	private Predicate<IHidObject> operatorFilter;
	private LFInternalFailProgressMonitor progressMonitor;
	
	/**
	 * This constructor initializes the converter internal state.
	 * @param converterOptions The converter options.
	 * @param operatorFilter An operator filter. It is applied to the left-hand object of a case item expression already known to have concatenation qualifier.
	 * @param flatteningOptions Flattening options
	 * @param programFilter A program filter. It is applied to each created program and hurries up conversion failure when the predicate yields <code>true</code>.
	 * @param formulaFilter A formula filter. It is applied to each created formula and hurries up conversion failure when the predicate yields <code>true</code>.
	 * @param monitor Progress monitor.
	 */
	protected LFElementConverter(Set<LFConverterOptions> converterOptions, Predicate<IHidObject> operatorFilter, Set<HidFlatteningOption> flatteningOptions, 
			Predicate<LFProgram> programFilter, Predicate<LFFormula> formulaFilter, IProgressMonitor monitor)
	{
		this.converterOptions = converterOptions;
		this.flatteningOptions = flatteningOptions;
		this.programFilter = programFilter;
		this.formulaFilter = formulaFilter;
		this.operatorFilter = operatorFilter;
		this.progressMonitor = new LFInternalFailProgressMonitor(monitor);
	}
	
	/**
	 * Converts a design element into a program. Returns <code>null</code> when the element is not convertible.
	 * @param element Source element.
	 * @param ifPreviousFormulas The last formula deque for the "if" - "elsif" - "else" blocks processing.
	 * @return The converted program.
	 */
	public LFProgram convertElement(IRfNamedElement element, ArrayDeque<LFFormula> ifPreviousFormulas)
	{
		// When canceled or failed, null is returned, and callers treat this element as not
		// convertible.
		if (progressMonitor.isCanceled())
			return null;
		
		if (isConvertibleElement(element) == false)
			return null;
		
		List<LFProgram> programs = new ArrayList<>();

		// Convert the block formula if such exists. This will mutate the dequeue containing previous formulas for "if" - "elsif" - "else".
		LFFormula blockFormula = element instanceof IRfActionBlockElement ? 
				convertBlockFormula((IRfActionBlockElement) element, ifPreviousFormulas) : null;
		
		if (progressMonitor.isCanceled())
			return null;
		
		// Convert operators.
		collectOperatorPrograms(element, programs);
		
		// Convert members.
		convertMembers(element, programs);
		
		if (progressMonitor.isCanceled())
			return null;
		
		// Sort programs by source offset.
		if (programs.size() > 1)
		{
			// Programs with no location sort first. Offsets are compared by subtraction, which
			// assumes both are non-negative ints of modest size.
			Collections.sort(programs, new Comparator<LFProgram>() 
			{
				@Override
				public int compare(LFProgram p1, LFProgram p2) 
				{
					GoToInfo g1 = p1.getGoToInfo();
					GoToInfo g2 = p2.getGoToInfo();
					
					if (g1 == null && g2 == null)
						return 0;
					if (g1 == null)
						return -1;
					if (g2 == null)
						return 1;
					
					return g1.offset - g2.offset;
				}
			});
		}
		
		if (progressMonitor.isCanceled())
			return null;
		
		// Fork-join blocks combine their children in parallel; all others combine them in
		// sequence.
		LFProgram program = element instanceof IRfActionBlockElement && 
				((IRfActionBlockElement) element).hasBlockQualifier(forkJoinBlockQualifiers) ? LFUtils.parallel(programs) : LFUtils.sequence(programs);
		
		// An element with nothing to convert still yields the empty program, so that its block
		// formula can imply it.
		if (program == null)
			program = LFProgram.EMPTY;
		
		// A block condition such as if, case item or loop guards the body as "condition implies
		// body".
		return blockFormula != null ? blockFormula.implies(program) : program;
	}
	
	/**
	 * @param element Source element.
	 * @param programs Program repository.
	 */
	private void convertMembers(IRfNamedElement element, List<LFProgram> programs)
	{
		if (progressMonitor.isCanceled())
			return;
		
		Collection<? extends IRfNamedElement> members = element.getMembers(true, true);
		if (members == null || members.isEmpty())
			return;
		
		// Each member list gets its own deque, so if/elsif/else chains are matched only among
		// siblings of the same parent.
		ArrayDeque<LFFormula> ifPreviousFormulas = new ArrayDeque<>();
		
		for (IRfNamedElement member : members)
		{
			if (progressMonitor.isCanceled())
				return;
			
			LFProgram memberProgram = convertElement(member, ifPreviousFormulas);
			if (memberProgram != null)
				programs.add(memberProgram);
		}
	}
		
	/**
	 * @param element Source element.
	 * @param programs Program repository.
	 */
	private void collectOperatorPrograms(IRfNamedElement element, List<LFProgram> programs)
	{
		if (progressMonitor.isCanceled())
			return;
		
		if (isConvertibleElement(element) == false)
			return;
		
		IHidHolder hidHolder = element.getHidHolder();
		if (hidHolder == null)
			return;

		// A null first argument is passed to the holder visit, and the visitor is created fresh
		// for each element.
		hidHolder.visitHidObject(null, new LFOperatorConverterVisitor(programs, converterOptions, flatteningOptions, programFilter, progressMonitor));
	}

	/**
	 * @param element Source element.
	 * @return <code>true</code> if someone may want to convert the element, <code>false</code> otherwise.
	 */
	private static boolean isConvertibleElement(IRfNamedElement element)
	{
		// Action blocks and methods are always converted; other elements only when they have a
		// known design kind.
		if (element instanceof IRfActionBlockElement || element instanceof IRfMethodElement)
			return true;
		
		return DesignUtils.getDesignKind(element) != ElementKind.UNKNOWN;
	}

	/**
	 * @param blockElement Block element to convert.
	 * @param ifPreviousFormulas The last formula deque for the "if" - "elsif" - "else" blocks processing.
	 * @return The conversion formula.
	 */
	private LFFormula convertBlockFormula(IRfActionBlockElement blockElement, ArrayDeque<LFFormula> ifPreviousFormulas)
	{
		IRfDefElement def = blockElement.getDeclaration();
		IRfFileDef file = def != null ? def.getDefFile() : null;
		ParserPath parserPath = file != null ? file.getParserPath() : null;
		String path = parserPath != null ? parserPath.path : null;
		LanguageKind languageKind = blockElement.getLanguageKind();
		
		if (blockElement.hasBlockQualifier(BlockQualifier.IF))
		{
			List<IHidOperator> ifOperators = blockElement.getHidOperators(conditionalQualifiers, true, false);
			if (ifOperators != null && ifOperators.isEmpty() == false)
			{
				IHidOperator ifOperator = ifOperators.get(0);
				HidOperatorOccurrence occurrence = ifOperator.getOccurrence();
				LFFormula ifTrueF = LFFormula.atomic(ifOperator, GoToInfo.of(path, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), "", languageKind));

				// When the filter rejects a formula, the converter is marked failed, and every
				// later isCanceled check stops the whole conversion.
				if (formulaFilter != null && formulaFilter.test(ifTrueF))
				{
					progressMonitor.setFailed(true);
					return null;
				}
				else
				{
					// Stored so that a following elsif or else among the same siblings can negate
					// it.
					ifPreviousFormulas.addLast(ifTrueF);
					return ifTrueF;
				}
			}
		}
		
		if (blockElement.hasBlockQualifier(BlockQualifier.ELSIF))
		{
			// Removes the previous if/elsif formula, and a formula for this branch is pushed back
			// below. An elsif without a preceding if yields no formula.
			LFFormula lastIfFormula = ifPreviousFormulas.pollLast();
			if (lastIfFormula == null)
				return null;
			
			GoToInfo info = lastIfFormula.getGoToInfo();
			// When the previous formula has no location, the block's own source is used. Unless
			// the marker is placed on the if condition, the location is narrowed to its first
			// line.
			if (info == null)
			{
				info = GoToInfo.sourceOf(blockElement);
				if (converterOptions.contains(LFConverterOptions.ELSE_MARKER_ON_IF_CONDITION) == false)
					info.endLine = info.line;
			}
			
			LFFormula lastConjunct;
			// For a chained condition, only the last conjunct is negated. For example, for "A and
			// not B and C" this gives "A and not B and not C", so earlier branch conditions stay
			// true and only the most recent one is denied.
			if (lastIfFormula instanceof LFFormula.LFAndFormula)
			{
				List<LFFormula> formulas = ((LFFormula.LFAndFormula) lastIfFormula).getFormulas();
				LFFormula lastIfElsifPartF = LFUtils.conjoinAll(formulas.subList(0, formulas.size() - 1));
				LFFormula negatedLastConditionF = formulas.get(formulas.size() - 1).negate();
				
				negatedLastConditionF.setGoToInfo(info);
				lastConjunct = lastIfElsifPartF.and(negatedLastConditionF);
			}
			else
			{
				lastConjunct = lastIfFormula.negate();
				lastConjunct.setGoToInfo(info);
			}
		
			List<IHidOperator> elsifOperators = blockElement.getHidOperators(conditionalQualifiers, true, false);
			if (elsifOperators != null && elsifOperators.isEmpty() == false)
			{
				IHidOperator ifOperator = elsifOperators.get(0);
				HidOperatorOccurrence occurrence = ifOperator.getOccurrence();
				LFFormula ifTrueF = LFFormula.atomic(ifOperator, GoToInfo.of(path, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), "", languageKind));

				if (formulaFilter != null && formulaFilter.test(ifTrueF))
				{
					progressMonitor.setFailed(true);
					return null;
				}
				else
				{
					ifTrueF = lastConjunct.and(ifTrueF);
					ifPreviousFormulas.addLast(ifTrueF);
					return ifTrueF;
				}
			}
			else
			{
				return lastConjunct;
			}
		}
		
		if (blockElement.hasBlockQualifier(BlockQualifier.ELSE))
		{
			// The else closes the chain, so the formula is removed and not pushed back.
			LFFormula lastIfFormula = ifPreviousFormulas.pollLast();
			if (lastIfFormula == null)
				return null;
			
			GoToInfo info = GoToInfo.sourceOf(blockElement);
			// Without ELSE_MARKER_ON_IF_CONDITION the else marker sits on the else line. Otherwise
			// it reuses the location of the last if/elsif formula.
			if (info != null && converterOptions.contains(LFConverterOptions.ELSE_MARKER_ON_IF_CONDITION) == false)
				info.endLine = info.line;
			else
				info = lastIfFormula.getGoToInfo();
			
			LFFormula lastIfElsifElsePartF;
			if (lastIfFormula instanceof LFFormula.LFAndFormula)
			{
				List<LFFormula> formulas = ((LFFormula.LFAndFormula) lastIfFormula).getFormulas();
				LFFormula lastIfElsifPartF = LFUtils.conjoinAll(formulas.subList(0, formulas.size() - 1));
				LFFormula negatedLastConditionF = formulas.get(formulas.size() - 1).negate();
				
				negatedLastConditionF.setGoToInfo(info);
				lastIfElsifElsePartF = lastIfElsifPartF.and(negatedLastConditionF);
			}
			else
			{
				lastIfElsifElsePartF = lastIfFormula.negate();
				lastIfElsifElsePartF.setGoToInfo(info);
			}

			return lastIfElsifElsePartF;
		}
		
		if (blockElement.hasBlockQualifier(caseBlockQualifiers))
		{
			List<IHidOperator> caseItemOperators = blockElement.getHidOperators(caseItemQualifiers, true, false);
			if (caseItemOperators != null && caseItemOperators.isEmpty() == false)
			{
				IHidOperator caseItemOperator = caseItemOperators.get(0);
				HidOperatorOccurrence occurrence = caseItemOperator.getOccurrence();
				GoToInfo info = GoToInfo.of(path, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), "", languageKind);
				
				LFFormula formula = null;
				// The left-hand value is split into equalities only when it is a concatenation and
				// the operator filter accepts it.
				boolean concatenationQualifier = caseItemOperator.getLHValue() instanceof IHidOperator ? 
						((IHidOperator) caseItemOperator.getLHValue()).hasOccurrence(HidQualifierCache.IS_CONCATENATION_QUALIFIER) : false;
				boolean operatorFilterPassed = operatorFilter != null && operatorFilter.test(caseItemOperator.getLHValue());
				
				if (concatenationQualifier && operatorFilterPassed)
				{
					List<IHidOperator> caseItemEqualities = makeConcatenationEqualities(caseItemOperator, operatorFilter, blockElement);
					if (caseItemEqualities != null)
						for (IHidOperator eq : caseItemEqualities)
							formula = formula != null ? LFFormula.atomic(eq, info).and(formula) : LFFormula.atomic(eq, info);
					else
						formula = LFFormula.atomic(caseItemOperator, info);
				}
				else
				{
					formula = LFFormula.atomic(caseItemOperator, info);
				}
				
				if (formulaFilter != null && formulaFilter.test(formula))
				{
					progressMonitor.setFailed(true);
					return null;
				}
				return formula;
			}
		}
		
		if (blockElement.hasBlockQualifier(loopBlockQualifiers))
		{
			List<IHidOperator> loopOperators = blockElement.getHidOperators(loopQualifiers, true, false);
			if (loopOperators != null && loopOperators.isEmpty() == false)
			{
				IHidOperator loopOperator = loopOperators.get(0);
				HidOperatorOccurrence occurrence = loopOperator.getOccurrence();
				LFFormula formula = LFFormula.atomic(loopOperator, GoToInfo.of(path, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), "", languageKind));

				if (formulaFilter != null && formulaFilter.test(formula))
				{
					progressMonitor.setFailed(true);
					return null;
				}
				return formula;
			}
		}
		
		return null;
	}

	/**
	 * Splits a case item whose left-hand value is a concatenation into equalities between each concatenated object
	 * and the matching bit slice of the right-hand side value.
	 *
	 * @param itemOperator must be the item operator: LHValue is the concatenation operator, RHOperator is the expression
	 * @param eqSplitElements A predicate that states whether a given concatenated object is splittable.
	 * @param scope Element used to evaluate the widths of the concatenated objects.
	 * @return the equality operators, or <code>null</code> if the item cannot be split.
	 */
	public static List<IHidOperator> makeConcatenationEqualities(IHidOperator itemOperator, Predicate<IHidObject> eqSplitElements, IRfNamedElement scope)
	{
		if ((itemOperator.getLHValue() instanceof IHidOperator ? 
				((IHidOperator) itemOperator.getLHValue()).hasOccurrence(HidQualifierCache.IS_CONCATENATION_QUALIFIER) : false) == false)
			return null;
		
		ListContainer<IHidObject> ids = ((IHidOperator) itemOperator.getLHValue()).getRHValues();
		ListContainer<IHidObject> concatenatedObjects = itemOperator.getRHValues();
		
		List<HidImplicit> concatenatedImplicits = new ArrayList<>();
		String bitValues = extractConcatenatedBits(concatenatedObjects, concatenatedImplicits);
		if (bitValues == null)
			return null;
		
		int idLSB = 0;
		int implIdNum = 0;
		
		List<IHidOperator> eqs = new ArrayList<>(ids.size());
		for (int index = 0; index < ids.size(); index++)
		{
			IHidObject lhObject = ids.get(index);
			int width = HidUtils.nofBits(lhObject, new ELParamValuesHidEvaluator(scope, null, null, null), false);
			// An id whose width cannot be evaluated to a positive value makes the whole split
			// fail, not just that id.
			if (width <= 0)
				return null;
			
			// Identifiers are assigned from the LSB upwards in list order, so the first id takes
			// the lowest bits. Example: widths 2 and 3 give slices [1..0] and [4..2].
			int idMSB = idLSB + width - 1;
			HidImplicit newImpl = makeBitSliceImplicit(idMSB, idLSB, bitValues);
			idLSB = idMSB + 1;
	
			if (newImpl == null)
				continue;
			
			// Our implicit does not occur repeatedly but a given implicit that is logically equivalent with our implicit may occur duplicated into <code>concatenatedImplicits</code>
			// so we must find that implicit and re-use it.
			HidImplicit implToUse = null;
			// Reuses an existing implicit only when exactly one has the same name; with two or
			// more the name is ambiguous and the freshly built implicit is used instead.
			for (HidImplicit impl : concatenatedImplicits)
				if (impl.getName().equals(newImpl.getName()))
					if (implToUse == null)
						implToUse = impl;
					else // there was another implicit with the same name.
					{
						implToUse = null;
						break;
					}		
			
			if (implToUse == null)
				implToUse = newImpl;
			
			// The positive occurrence of the implicit matched to the ID should be reported only when the ID is specifiable and thus splittable.
			if (eqSplitElements.test(lhObject) == true || FSMState.ANY_STATE_IMPLICIT != implToUse)
			{
				IHidOperator eqSatisfiedOp = HidUtils.makeStandInOperator(lhObject, Collections.singletonList(implToUse), 
						OperatorType.QUA_EQUALITY.id, OperatorKind.BINARY_OPERATOR, "==", itemOperator.getOccurrence(), 0L);
				eqs.add(eqSatisfiedOp);
			}
		}
		
		return eqs;
	}
	
	/**
	 * Recursive method to parse string constant's values and populate implicits
	 * list.
	 * 
	 * @param concatenatedObjects hid objects representing string value
	 * @param implicits list to contain so far all the extracted implicits
	 * @return the string containing sequences of implicit bit values (without
	 *         tics, underscores and base prefixes).
	 */
	private static String extractConcatenatedBits(ListContainer<IHidObject> concatenatedObjects, List<HidImplicit> implicits)
	{
		StringBuilder builder = new StringBuilder();

		// Only a single right-hand object is handled; several objects, or none, make the item
		// unsplittable.
		if (concatenatedObjects.size() != 1)
			return null;
		
		IHidObject object = concatenatedObjects.get(0);
		
		if (object instanceof HidImplicit)
		{
			// It is considered the implicit is sized and based.
			String implName = ((HidImplicit) object).getName();
			// Only binary-based literals are accepted; any other base returns null and stops the
			// split.
			int tokenPos = implName.indexOf("'b");
			if (tokenPos < 0)
				return null;

			implicits.add((HidImplicit) object);
			// Underscores are removed so that each remaining character stands for exactly one bit.
			return implName.substring(tokenPos + 2).replace("_", "");
		}
		
		if (object instanceof HidOperator && ((HidOperator) object).hasOccurrence(HidQualifierCache.IS_CONCATENATION_QUALIFIER))
		{
			// The first child of the concatenation holds the list of concatenated parts.
			ListContainer<IHidObject> moreObjects = ((HidOperator) object.get(0)).getRHValues();
			// Nested parts are walked from the last to the first, so the bits of the last part
			// come first in the result string.
			for (int index = moreObjects.size() - 1; index >= 0; index--)
			{
				String extractedBits = extractConcatenatedBits(moreObjects.get(index), implicits);
				if (extractedBits == null)
					return null;
				builder.append(extractedBits);
			}
		
			return builder.toString();
		}
		
		return null;
	}
	
	/**
	 * Makes a new Implicit representing a bit slice of an existing Implicit,
	 * between bit indices <code>end</code> and <code>start</code> all included.
	 * <p>
	 * The implicit should be in binary format.
	 * </p>
	 * 
	 * @param end MSB index
	 * @param start LSB index
	 * @param valueContainer the bit values
	 * @return the requested implicit, the any-state implicit when all bits of the slice are
	 *         <code>?</code>, or null if the slice is empty
	 */
	public static HidImplicit makeBitSliceImplicit(int end, int start, String valueContainer)
	{
		StringBuilder builder1 = new StringBuilder();

		// handle extension
		for (int k = valueContainer.length(); k < end + 1; k++)
			builder1.append("0");

		builder1.append(valueContainer);

		StringBuilder builder2 = new StringBuilder();
		builder2.append(Integer.toString(end - start + 1));
		builder2.append("'");
		builder2.append("b");

		// Takes bits [end..start] counting from the right end of the padded string, so index 0 is
		// the LSB. Example: value "1010", end 2, start 1 gives substring(1, 3) = "01", rendered as
		// "2'b01".
		String valueStr = builder1.substring(builder1.length() - end - 1, builder1.length() - start);
		boolean hasDefinedBit = false;
		for (int i = 0; i < valueStr.length(); i++)
		{
			char c = valueStr.charAt(i);
			if (c != '?')
			{
				hasDefinedBit = true;
				break;
			}
		}
		builder2.append(valueStr);

		// A slice made only of '?' maps to the shared any-state implicit, not to a new number
		// implicit. An empty slice yields null, which callers skip.
		return hasDefinedBit ? HidUtils.makeStandInImplicit(builder2.toString(), ImplicitType.QUA_NUMBER.id) : 
			valueStr == null || valueStr.isEmpty() ? null : FSMState.ANY_STATE_IMPLICIT;
	}
	
	/**
	 * Wraps the caller's monitor, or a no-op one when null, and also reports canceled once a
	 * filter marks the conversion failed, so that a filter hit and a user cancel stop work the
	 * same way.
	 */
	private static class LFInternalFailProgressMonitor extends ProgressMonitorWrapper
	{
		private boolean failed = false;

		private LFInternalFailProgressMonitor(IProgressMonitor wrappedMonitor)
		{
			super(wrappedMonitor != null ? wrappedMonitor : new NullProgressMonitor());
		}
		
		public void setFailed(boolean failed)
		{
			this.failed = failed;
		}

		/**
		 * Returns whether the conversion failed or cancelation has been requested.
		 *
		 * @return <code>true</code> if the conversion failed or cancellation has been requested, and <code>false</code> otherwise
		 * @see #setCanceled(boolean)
		 */
		@Override
		public boolean isCanceled()
		{
			if (failed || super.isCanceled())
				return true;
			return false;
		}
	}

}
