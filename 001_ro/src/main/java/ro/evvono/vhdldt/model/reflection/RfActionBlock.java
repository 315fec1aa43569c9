/*
 * Represents one sequential VHDL statement block (a loop, if/elsif/else branch, case statement or
 * case alternative), whose kind is held as a bit mask of block qualifiers. The mask drives
 * everything else: it picks the text returned by getSignature, the predicates such as isFor or
 * isCaseItem, and which branch computeConditionOperator takes when it turns the block's qualified
 * expressions into evaluator objects. For a case block, resolveHids first runs the inherited
 * resolution, then walks the expressions of its case-item children to report duplicate,
 * inconsistent, missing, undeclared or redundant choices as semantic errors on the project. Helper
 * methods gather case-item expressions, flatten choice expressions into identifiers and read
 * occurrence positions, using -1 when none exists.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vhdldt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

/**
 * Implemented elements:
 * @see ro.evvono.dvt.model.reflection.IRfActionBlockElement
 * 
 */
public class RfActionBlock extends RfNamedElement implements IRfActionBlockElement
{
	private static final long									serialVersionUID							= 1L;
	
	/**
	 * Bit mask of block qualifier values; every kind test ANDs it with one or more qualifier
	 * values, and zero means the block has no qualifier at all.
	 */
	private long												blockQualifiers;
	
	/**
	 * Single-element qualifier filters passed to getHidOperators to pick the expression that
	 * belongs to the block kind: the if/elsif/case condition, the case-item choice, or the loop
	 * header.
	 */
	private static final HidOperatorQualifier[]					conditionalQualifiers						= { HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION };
	
	private static final HidOperatorQualifier[]					caseItemQualifiers							= { HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION };
	
	private static final HidOperatorQualifier[]					loopQualifiers								= { HidOperatorQualifier.IS_LOOP_EXPRESSION };
	
	/**
	 * Lower-case type names whose case selectors get the bit-vector coverage check in resolveHids;
	 * they are compared against getLowerCaseName of the resolved selector type.
	 */
	private static final Set<String>							stdLogicTypeNames							= new LinkedHashSet<String>(Arrays.asList("std_ulogic", "bit"));
	
	public RfActionBlock(
	                      String n,
	                      long qualifiers)
	{
		super(n);
		// Stores the qualifier mask before any kind test can run, since every predicate below
		// reads only this field.
		blockQualifiers = qualifiers;
	}
	
	public void init(
	                  long qualifiers,
	                  String n)
	{
		// Sets the mask before delegating the name to the inherited init, so that the
		// re-initialised element reports its new kind.
		blockQualifiers = qualifiers;
		init(n);
	}
	
	@Override
	public String getSignature()
	{
		// The tests run in a fixed order and the first set bit wins, so a mask holding both the
		// FOR and IF bits reports "for loop"; a mask with none of the listed bits falls through to
		// "sequential statement".
		if(isFor())
			return new StringBuilder("for loop ").append(getName()).toString();
		if(isWhile())
			return new StringBuilder("while loop ").append(getName()).toString();
		if(isCase())
			return new StringBuilder("case statement ").append(getName()).toString();
		if(isCaseItem())
			return new StringBuilder("case when statement ").append(getName()).toString();
		if(isIf())
			return new StringBuilder("if statement ").append(getName()).toString();
		if(isElsif())
			return new StringBuilder("elsif statement ").append(getName()).toString();
		if(isElse())
			return new StringBuilder("else statement ").append(getName()).toString();
		return new StringBuilder("sequential statement ").append(getName()).toString();
	}
	
	@Override
	public boolean hasBlockQualifier(BlockQualifier q)
	{
		// A null qualifier asks whether the block has no qualifiers: it returns true only when the
		// mask is zero, otherwise any shared bit with the qualifier's value gives true.
		if(q == null)
			if(blockQualifiers == 0)
				return true;
			else
				return false;
		if((blockQualifiers & q.value()) != 0)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean hasBlockQualifier(long q)
	{
		// Same rule as the overload taking a BlockQualifier, with zero in place of null: zero
		// matches only an empty mask, and a non-zero q matches when at least one of its bits is
		// set, e.g. mask 0b0110 and q 0b0010 give true.
		if(q == 0)
			if(blockQualifiers == 0)
				return true;
			else
				return false;
		if((blockQualifiers & q) != 0)
			return true;
		else
			return false;
	}
	
	public boolean isCaseItem()
	{
		if((blockQualifiers & BlockQualifier.CASE_ITEM.value()) != 0)
			return true;
		else
			return false;
	}
	
	public boolean isElse()
	{
		if((blockQualifiers & BlockQualifier.ELSE.value()) != 0)
			return true;
		else
			return false;
	}
	
	public boolean isElsif()
	{
		if((blockQualifiers & BlockQualifier.ELSIF.value()) != 0)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean isIf()
	{
		if((blockQualifiers & BlockQualifier.IF.value()) != 0)
			return true;
		else
			return false;
	}
	
	public boolean isCase()
	{
		if((blockQualifiers & BlockQualifier.CASE.value()) != 0)
			return true;
		else
			return false;
	}
	
	public boolean isConditional()
	{
		// The two values are added to form a combined mask, so the test is true when either the IF
		// or the ELSE bit is set; ELSIF is not part of this mask.
		if((blockQualifiers & (BlockQualifier.IF.value() + BlockQualifier.ELSE.value())) != 0)
			return true;
		else
			return false;
	}
	
	public boolean isWhile()
	{
		if((blockQualifiers & BlockQualifier.WHILE.value()) != 0)
			return true;
		else
			return false;
	}
	
	public boolean isForever()
	{
		if((blockQualifiers & BlockQualifier.FOREVER.value()) != 0)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean isFor()
	{
		if((blockQualifiers & BlockQualifier.FOR.value()) != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if this is a FOR loop or a FOREACH action
	 * @return true if this is a FOR loop or a FOREACH action
	 */
	@Override
	public boolean isForOrForeach()
	{
		// Tests only the FOR bit, so for this class the result always equals isFor.
		if((blockQualifiers & BlockQualifier.FOR.value()) != 0)
			return true;
		else
			return false;
	}
	
	public boolean isLoop()
	{
		// Sums the three loop bits into one mask, so any of FOR, WHILE or FOREVER makes the block
		// a loop.
		if((blockQualifiers & (BlockQualifier.FOR.value() + BlockQualifier.WHILE.value() + BlockQualifier.FOREVER.value())) != 0)
			return true;
		else
			return false;
	}
	
	@Override
	public List<IHidObject> computeConditionOperator(
	                                                   IHidEvaluator theStaticEvaluator,
	                                                   IHidEvaluationGuardian theGuardian,
	                                                   boolean doDeepEvaluation)
	{
		// If, elsif and case blocks return the left value of their first condition-qualified
		// operator as a one-element list; null is returned when the block holds no such operator.
		if(isIf() || isElsif() || isCase())
		{
			List<IHidOperator> initializers = getHidOperators(conditionalQualifiers, true, false);
			if(initializers == null || initializers.isEmpty())
				return null;
			IHidOperator operator = initializers.get(0);
			
			// The guardian, when given, is told the operator has been evaluated so it is not
			// evaluated again by the caller.
			if(theGuardian != null)
				theGuardian.markEvaluated(operator);
			
			IHidObject value = operator.getLHValue();
			return Collections.singletonList(value);
		}
		
		// A case alternative turns its choice into a comparison against the operator's left value,
		// which the code uses as the selector, and returns that comparison as a one-element list.
		if(isCaseItem())
		{
			List<IHidOperator> singleInitializers = getHidOperators(caseItemQualifiers, true, false);
			if(singleInitializers == null || singleInitializers.isEmpty())
				return null;
			IHidOperator operator = singleInitializers.get(0);
			
			if(theGuardian != null)
				theGuardian.markEvaluated(operator);
			
			IHidObject lhValue = operator.getLHValue();
			IHidObject rhValue = operator.getFirstRHValue();
			IHidOperator ret = null;
			
			// The occurrence of the case-item operator is reused for every synthesized operator,
			// so the built comparisons point at the source position of the choice.
			HidOperatorOccurrence occ = operator.getOccurrence();
			
			// An "others" choice matches everything, so it is returned as is without building a
			// comparison.
			if(HidUtils.isHidImplicit(rhValue) && ((IHidImplicit) rhValue).isOthers())
				return Collections.singletonList(rhValue);
			
			// The evaluation context comes from the owning project; with no project the library is
			// null and the evaluator still runs with that context.
			RfProject project = getRfProject();
			ConfigInfo configInfo = new ConfigInfo(false, project, project != null ? project.getEnclosingLibrary() : null, true, null);
			
			RfDefElement declaration = getDeclaration();
			ParserPath path = declaration != null ? declaration.getParserPath() : null;
			// For a bar choice such as 4 | 6 the comparisons are folded from the left: first (sel
			// = 4), then ((sel = 4) or (sel = 6)), with each new node passed to calculateHidObject
			// as soon as it is built.
			if(rhValue instanceof IRfHidOperatorLayer && ((IRfHidOperatorLayer) rhValue).isBar())
				// VHDL rule... if there is additional bar in this expression, then next entries are just a continuation of case choice (5 -> 4  | 6)
			{
				for(IHidObject guard : ((HidOperator) rhValue).getRHValues())
				{
					HidOperator aux = STransformer.BUILDERS.buildOperator(lhValue, Collections.singletonList(guard), 229,
					                                                      IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", occ, 0);
					SEvaluator.INSTANCE.calculateHidObject(configInfo, this, path, false, aux, null);
					
					if(ret == null)
						ret = aux;
					else
					{
						ret = STransformer.BUILDERS.buildOperator(ret, Collections.singletonList(aux), 96,
						                                          IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "or", occ, 0);
						SEvaluator.INSTANCE.calculateHidObject(configInfo, this, path, false, ret, null);
					}
				}
			}
			else
			{
				// A single choice yields one "=" operator between the selector and the choice,
				// evaluated once before being returned.
				ret = STransformer.BUILDERS.buildOperator(lhValue, Collections.singletonList(rhValue), 229,
				                                          IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", occ, 0);
				SEvaluator.INSTANCE.calculateHidObject(configInfo, this, path, false, ret, null);
			}
			
			return Collections.<IHidObject> singletonList(ret);
		}
		
		// A for loop is rewritten as a three-element list: the loop variable declared with the
		// range's left bound, the bound test, and the step assignment.
		if(isFor())
		{
			// The loop header is found through the loop-expression qualifier, and only the first
			// matching operator is used.
			List<IHidOperator> singleInitializers = getHidOperators(loopQualifiers, true, false);
			if(singleInitializers == null || singleInitializers.isEmpty())
				return null;
			IHidOperator operator = singleInitializers.get(0);
			
			if(theGuardian != null)
				theGuardian.markEvaluated(operator);
			
			IHidObject lhValue = operator.getLHValue();
			IHidOperator rhValue = null;
			
			// When the header's left value is an identifier or access, the range is looked up
			// through RfBlock.getRangeForCondition with a guardian for the range exception zone;
			// an operator is used directly as the range, and anything else ends with null.
			if(HidUtils.isHid(lhValue) || HidUtils.isHidAccess(lhValue))
			{
				rhValue = RfBlock.getRangeForCondition(lhValue, this, theStaticEvaluator,
				                                       ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, null, false, getRfProject().getELManager()),
				                                       new HashSet<>());
			}
			else if(HidUtils.isOperator(lhValue))
				rhValue = (IHidOperator) lhValue;
			else
				return null;
			
			if(rhValue == null)
				return null;
			// A literal range wraps the real range operator, so the first right value is unwrapped
			// to reach the bounds and direction read below.
			if(rhValue instanceof RfHidOperator && ((RfHidOperator) rhValue).isLiteralRange())
				rhValue = (IHidOperator) rhValue.getRHValues().get(0);
			
			IHidOperator partSelect = rhValue;
			
			// The list is pre-filled with three nulls so the slots can be filled with set by
			// index; a null slot means that part was not built.
			List<IHidObject> ret = new ArrayList<IHidObject>(3);
			ret.add(null); // Initializer
			ret.add(null); // Condition
			ret.add(null); // Increment
			
			// The loop variable is the first local variable whose field kind equals the fixed
			// number tested below; without one the method returns null.
			List<RfVariable> vars = getLocalMembers(RfVariable.class);
			if(vars == null)
				return null;
			RfVariable varObj = null;
			
			// Look for the loop variable
			for(RfVariable var : vars)
			{
				if(var.getFieldKind() == 524288)
				{
					varObj = var;
					break;
				}
			}
			
			if(varObj == null)
				return null;
			
			// The variable reference gets a plain occurrence copied from the operator's offset,
			// virtual offset, line and reparse info, while the synthesized operators share a copy
			// of the operator occurrence.
			HidOperatorOccurrence occ = operator.getOccurrence();
			HidOccurrence varOcc = new HidOccurrence(occ.getOffset(), occ.getVirtualOffset(), occ.getLine(), 0, occ.getReparseInfo());
			HidOperatorOccurrence fOcc = new HidOperatorOccurrence(occ);
			
			HidImplicit one = STransformer.BUILDERS.buildImplicit("1", 243);
			// Builds a reference to the loop variable that the condition and step operators reuse.
			Hid id = STransformer.BUILDERS.buildHid(varObj.getName(), varObj, varOcc, 0);
			
			// Slot 0 receives a declaration of the loop variable initialised with the range's left
			// value, so the iteration starts from the left bound whatever the direction.
			List<IHidObject> aux = null;
			
			// Initializer
			ret.set(0, HidEvalCenter.INSTANCE.createDeclarationWithInitialValue(varObj, partSelect.getLHValue(), fOcc));
			
			// Condition and increment
			if(((IRfHidOperatorLayer) partSelect).isDirectionTo())
			{
				// For an ascending range such as "for i in 0 to 3" this builds i <= 3 as the
				// condition and i := i + 1 as the step; the step is assembled from the inside out
				// through aux.
				ret.set(1, STransformer.BUILDERS.buildOperator(id, Collections.singletonList(partSelect.getRHValues().get(0)), 190,
				                                               IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "<=", fOcc, 0));
				
				aux = Collections.<IHidObject> singletonList(one);
				aux = Collections.<IHidObject> singletonList(STransformer.BUILDERS.buildOperator(id, aux, 225,
				                                                                                 IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "+", fOcc, 0));
				aux = Collections.<IHidObject> singletonList(STransformer.BUILDERS.buildOperator(id, aux, 194,
				                                                                                 IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":=", fOcc, 0));
				ret.set(2, aux.get(0));
			}
			else if(((IRfHidOperatorLayer) partSelect).isDirectionDownto())
			{
				// For a descending range such as "for i in 7 downto 0" the condition is i >= 0 and
				// the step is i := i - 1; a range with neither direction yields null.
				ret.set(1, STransformer.BUILDERS.buildOperator(id, Collections.singletonList(partSelect.getRHValues().get(0)), 191,
				                                               IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ">=", fOcc, 0));
				
				aux = Collections.<IHidObject> singletonList(one);
				aux = Collections.<IHidObject> singletonList(STransformer.BUILDERS.buildOperator(id, aux, 226,
				                                                                                 IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "-", fOcc, 0));
				aux = Collections.<IHidObject> singletonList(STransformer.BUILDERS.buildOperator(id, aux, 194,
				                                                                                 IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":=", fOcc, 0));
				ret.set(2, aux.get(0));
			}
			else
				return null;
			
			return ret;
		}
		
		// A while loop has no initializer or step, so only the middle slot holds the loop
		// condition, keeping the same three-slot layout as the for loop.
		if(isWhile())
		{
			List<IHidOperator> singleInitializers = getHidOperators(loopQualifiers, true, false);
			if(singleInitializers == null || singleInitializers.isEmpty())
				return null;
			
			List<IHidObject> ret = new ArrayList<IHidObject>(3);
			
			IHidOperator operator = singleInitializers.get(0);
			if(theGuardian != null)
				theGuardian.markEvaluated(operator);
			
			ret.add(null);
			ret.add(operator.getLHValue());
			ret.add(null);
			
			return ret;
		}
		
		// Forever loops, else branches and plain sequential blocks have no condition and give
		// null.
		return null;
	}
	
	@Override
	public String getContextType()
	{
		return "ro.evvono.vhdldt.templates.contextType.action";
	}
	
	@Override
	public void resolveHids(
	                         ConfigInfo configInfo,
	                         boolean resolveRecursive,
	                         boolean isHidsResolutionEnabled,
	                         Set<Class<? extends IRfScopeElement>> additionalClassesToBuild) throws BuildCancelException
	{
		// The inherited resolution always runs first; the case-choice checks below only add errors
		// and do not alter what it resolved.
		super.resolveHids(configInfo, resolveRecursive, isHidsResolutionEnabled, additionalClassesToBuild);
		
		RfDefElement declaration = getDeclaration();
		// Choice checks run only for case statements that have a declaration in a file, because
		// every error needs a file and a position to attach to, and leave the predefined files'
		// (math_real's body) alone, as the deprecated-package check leaves their use clauses.
		if(!isCase() || declaration == null || declaration.getDefFile() == null || RfProject.isPredefined(declaration.getParserPath()))
			return;
		
		// The checks need the VHDL project to report errors and read its settings, so a
		// configuration without one skips them.
		RfProject project = (RfProject) configInfo.getRfProject("ro.evvono.vhdldt.VhdlNature");
		if(project == null)
			return;
		
		ParserPath path = declaration.getParserPath();
		
		// bits stays -1 until the first quoted vector choice fixes the expected width; choices
		// maps lower-case choice names to their identifiers for the enum coverage check.
		int bits = -1;
		Map<String, IHid> choices = new HashMap<String, IHid>();
		RfHidOperator othersChoice = null;
		
		// The cached list holds the choice operators of every case-item child; null means the
		// block has no members, and then nothing is checked.
		List<IHidOperator> cachedWhenLists = populateCachedLists();
		Map<String, HidOperatorOccurrence> doubleChecks = new HashMap<String, HidOperatorOccurrence>();
		
		if(cachedWhenLists == null)
			return;
		
		IRfNamedElement type = null;
		// The selector type is taken from the first condition operator's left value: an alias is
		// translated, a variable gives its type, an array gives its element type, and an alias
		// type is translated again.
		List<IHidOperator> cases = getHidOperators(conditionalQualifiers, true, false);
		if(cases != null && !cases.isEmpty())
		{
			IHid hid = HidUtils.getHidFrom(cases.get(0).getLHValue());
			if(HidUtils.isResolved(hid))
			{
				IRfNamedElement element = hid.getElement();
				if(element instanceof RfAlias)
					element = ((RfAlias) element).getTranslatedType();
				if(element instanceof RfVariable)
				{
					type = ((RfVariable) element).getAssociatedType();
					if(type instanceof RfListType)
						type = ((RfListType) type).getAssociatedType();
					if(type instanceof RfAlias)
						type = ((RfAlias) type).getTranslatedType();
				}
			}
		}
		
		// After reducing to the base type the array and alias unwrapping repeats, since the base
		// type may again be an array or alias; a null type disables both coverage checks below.
		type = STransformer.INSTANCE.getBaseType(type, false);
		if(type instanceof RfListType)
			type = ((RfListType) type).getAssociatedType();
		if(type instanceof RfAlias)
			type = ((RfAlias) type).getTranslatedType();
		
		// Enum coverage applies to any RfType whose enum is not a character enum, while bit
		// coverage applies only to the names in stdLogicTypeNames; either flag is later cleared
		// when a choice cannot be checked that way.
		boolean coverageByEnums = type instanceof RfType && !((RfType) type).isCharacterTypeEnum();
		boolean coverageByBit = type instanceof RfType && stdLogicTypeNames.contains(type.getLowerCaseName());
		
		// Counts every collected choice identifier plus one for an "others" choice; the bit
		// coverage test compares it with 2 to the power of bits.
		int currentChoices = 0;
		
		for(IHidOperator caseItemStatement : cachedWhenLists)
		{
			// Ignore unresolved syntax
			if(!(caseItemStatement instanceof RfHidOperator))
				continue;
			
			List<IHid> hids = new ArrayList<IHid>();
			ListContainer<IHidObject> rhValues = caseItemStatement.getRHValues();
			// Only case items with exactly one right value are checked; other shapes are skipped
			// without errors.
			if(rhValues == null || rhValues.size() != 1)
				continue;
			
			IHidObject choice = rhValues.get(0);
			if(choice instanceof RfHidImplicit && ((RfHidImplicit) choice).isOthers())
			{
				othersChoice = (RfHidOperator) caseItemStatement;
				currentChoices++;
				continue;
			}
			
			// Ranges, slices and concatenations cannot be matched against literals or bit
			// patterns, so such a choice turns off both coverage checks while the loop goes on.
			if((choice instanceof IRfHidOperatorLayer) && (((IRfHidOperatorLayer) choice).isRangeOrPartSelect() || ((IRfHidOperatorLayer) choice).isVHDLConcatenation()))
			{
				coverageByBit = false;
				coverageByEnums = false;
				continue;
			}
			
			collectHids(choice, hids);
			currentChoices += hids.size();
			
			// The text of the whole case-item operator is the duplicate key: its first occurrence
			// is stored, and a later one with the same text at a different occurrence is reported
			// for each identifier it contains.
			String hidWithOperator = HidUtils.toString(caseItemStatement, true, true);
			HidOperatorOccurrence ocy = doubleChecks.get(hidWithOperator);
			HidOperatorOccurrence currentOcy = caseItemStatement.getOccurrence();
			boolean hasDoubleCheck = ocy != null && !ocy.equals(currentOcy);
			
			if(!hasDoubleCheck)
				doubleChecks.put(hidWithOperator, currentOcy);
			
			for(IHid id : hids)
			{
				String name = id.getName();
				// Quoted names keep their case because bit strings are compared as written; other
				// names are lower-cased since VHDL identifiers ignore case.
				String originalName = name.startsWith("\"") ? name : name.toLowerCase();
				
				// The marker spans the identifier, from its occurrence offset for the length of
				// its name, or -1 for both ends when the identifier has no occurrence.
				if(hasDoubleCheck && caseItemStatement.hasOccurrence(HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION))
				{
					HidOperatorOccurrence errorOcc = caseItemStatement.getOccurrence();
					int line = errorOcc.getLine();
					
					// The start is the first char in the name
					int startOffset = getOccurrenceOffset(id);
					// The end is the offset of the next character after the name of element
					int endOffset = startOffset == -1 ? -1 : startOffset + name.length();
					
					Map<String, Object> quickAttributes = new HashMap<String, Object>(4);
					quickAttributes.put("QUICKFIX_ELEMENT_NAME", name);
					quickAttributes.put("QUICKFIX_KIND", 5);
					project.addSemanticError(
					                         1, // kind
					                         "DUPLICATE_WHEN_CHOICE: Duplicate case enumerated choice ''{0}'' already declared\n    at line {1,number,#######} in {2}", // message
					                         getLibPkgScope(), // file for marker
					                         startOffset, // start offset
					                         endOffset,
					                         quickAttributes,
					                         line, // message line param
					                         path, // message filename param
					                         name, // message enum name
					                         errorOcc.getLine(), // line already declared in param
					                         path); // message filename param
				}
				
				int size = name.length();
				// A quoted string longer than its two quotes is a vector choice, so "0101" has
				// size 6 and counts 4 bits; these choices never enter the choices map.
				if(size > 2 && originalName.charAt(0) == '"' && originalName.charAt(size - 1) == '"')
				{
					if(coverageByBit)
					{
						// The first vector choice sets the width, and each later choice must have
						// the same width or an inconsistent-bits error is raised once at the
						// declaration line and bit coverage stops.
						if(bits == -1)
							bits = size - 2;
						
						// This is a vector string and we should check if the number of bits is the
						// same as all the rest in the case statement
						if(bits != size - 2)
						{
							project.addSemanticError(1, "INCONSISTENT_CHOICES: Case choices inconsistent number of bits", getLibPkgScope(), -1, -1, null, declaration
							                                                                                                                      .getStartLine(),
							                         path);
							coverageByBit = false;
							continue;
						}
						
						// Check for other characters than 0 and 1
						for(int i = 1; i < size - 1; i++)
						{
							// Any character other than 0 or 1, such as a '-' or 'X', ends the bit
							// coverage check because such a pattern cannot be counted as a single
							// combination.
							char bit = name.charAt(i);
							if((bit != '1') && (bit != '0'))
							{
								coverageByBit = false;
								break;
							}
						}
					}
					
					continue;
				}
				
				// Any identifier choice other than "others" rules out bit coverage; every
				// identifier, including "others", is stored under its lower-case name.
				if(!"others".equals(originalName))
					coverageByBit = false;
				choices.put(originalName, id);
			}
		}
		
		boolean missingBitChoices = false;
		
		// Without a usable type, or with both checks turned off, no coverage is assessed and the
		// code goes straight to the missing "others" test at the end.
		if(!(type instanceof RfType) || (!coverageByEnums && !coverageByBit))
		{
			missingBitChoices = false;
		}
		else
		{
			// The type's enum literals are fetched with an empty prefix, so every literal of the
			// type is listed in its declared order.
			List<RfEnum> enums = ((RfType) type).getEnumsWithPrefix("", 2);
			
			// The project setting is read once and used for both redundant "others" reports below;
			// those reports are raised only when it is false.
			boolean hasOthers = project.disableRedundantOthersChoice();
			
			if(coverageByEnums && enums != null && !enums.isEmpty())
			{
				StringBuilder missing = new StringBuilder();
				Set<String> covered = new HashSet<String>();
				
				RfEnum last = null;
				boolean complete = true;
				
				for(RfEnum en : enums)
				{
					String name = en.getName();
					String lowerName = name.toLowerCase();
					
					// A literal without a matching choice makes the list incomplete; without
					// "others" each such literal gets its own error at the case declaration, with
					// "others" the names are joined with ", " for one later report.
					if(!choices.containsKey(lowerName))
					{
						complete = false;
						if(othersChoice == null)
						{
							int line = declaration.getStartLine();
							int offset = declaration.getStartOffset();
							
							Map<String, Object> quickAttributes = new HashMap<String, Object>(4);
							quickAttributes.put("QUICKFIX_ELEMENT_NAME", name);
							quickAttributes.put("QUICKFIX_KIND", 4);
							
							project.addSemanticError(2, "MISSING_ENUM_CHOICE: Case enumerated choice ''{0}'' is not defined", getLibPkgScope(), offset, offset,
							                         quickAttributes, line, path, name);
						}
						else
						{
							if(missing.length() == 0)
								missing.append(name);
							else
								missing.append(", ").append(name);
						}
					}
					
					// Every literal, covered or not, goes into covered, so removing covered from
					// choices leaves only choice names that are not literals of the type.
					covered.add(lowerName);
					last = en;
				}
				
				choices.keySet().removeAll(covered);
				
				if(!choices.isEmpty())
				{
					for(IHid id : choices.values())
					{
						// Implicit choices such as "others" are skipped, and a choice without a
						// line is not reported since it has no position for its marker.
						if(id instanceof RfHidImplicit)
							continue;
						
						int line = getOccurrenceLine(id);
						if(line == -1)
							continue;
						String name = id.getName();
						
						// The start is the first char in the name
						int startOffset = getOccurrenceOffset(id);
						// The end is the offset of the next character after the name of element
						int endOffset = startOffset == -1 ? -1 : startOffset + name.length();
						
						Map<String, Object> quickAttributes = new HashMap<String, Object>(4);
						// For a type that is not predefined, the quick attributes carry the insert
						// offset just past the last literal's name and that literal's file, so the
						// undeclared name can be placed after it; the error itself is raised only
						// when the identifier resolves to no element.
						if(last != null && !type.isPredefined())
						{
							RfDefElement lastDeclaration = last.getDeclaration();
							if(lastDeclaration != null)
							{
								quickAttributes.put("QUICKFIX_ELEMENT_NAME", name);
								quickAttributes.put("QUICKFIX_KIND", 9);
								quickAttributes.put("QUICKFIX_ENUM_INSERT_OFFSET", Integer.valueOf(lastDeclaration.getStartOffset() + last.getName().length()));
								quickAttributes.put("QUICKFIX_INSERT_FILE", lastDeclaration.getParserPath().toString());
							}
						}
						
						// Consider the case in which the problem hid is unresolved
						if(id.getElement() == null)
							project.addSemanticError(1, "UNDECLARED_ENUM: Enum type value ''{0}'' is undeclared", getLibPkgScope(), startOffset, endOffset, quickAttributes,
							                         line, path, name);
					}
				}
				
				// With "others" present and literals missing, one report names every literal the
				// "others" choice covers, e.g. "red, green", and the method returns without the
				// final missing "others" test.
				if(othersChoice != null && missing.length() != 0)
				{
					int line = getOccurrenceLine(othersChoice);
					if(line == -1)
						return;
					
					int startOffset = getOccurrenceOffset(othersChoice);
					int endOffset = startOffset == -1 ? -1 : startOffset + "others".length();
					
					String member = missing.toString();
					Map<String, Object> quickAttributes = new HashMap<String, Object>(4);
					quickAttributes.put("QUICKFIX_ELEMENT_NAME", "others");
					quickAttributes.put("QUICKFIX_KIND", 12);
					quickAttributes.put("QUICKFIX_CASE_CHOICE_ADD", member);
					
					project.addSemanticError(2, "OTHERS_CHOICE_USED: Case choice ''others'' used for non-explicit enumerated choices ''{0}''", getLibPkgScope(),
					                         startOffset, endOffset, quickAttributes, line, path, member);
					return;
				}
				else if(othersChoice != null && !hasOthers)
				{
					// Here every literal is covered yet "others" exists, so it is reported as
					// redundant unless the project setting turns that report off.
					int line = getOccurrenceLine(othersChoice);
					if(line == -1)
						return;
					
					int startOffset = getOccurrenceOffset(othersChoice);
					int endOffset = startOffset == -1 ? -1 : startOffset + "others".length();
					
					Map<String, Object> quickAttributes = new HashMap<String, Object>(4);
					quickAttributes.put("QUICKFIX_ELEMENT_NAME", "others");
					quickAttributes.put("QUICKFIX_KIND", 5);
					
					project.addSemanticError(2, "REDUNDANT_OTHERS_CHOICE: Case choice ''others'' is redundant", getLibPkgScope(), startOffset, endOffset, quickAttributes, line,
					                         path);
					return;
				}
				else if(othersChoice == null && complete)
				{
					// every literal of the type has its choice: no others is needed
					return;
				}
			}
			else if(coverageByBit && bits > 0)
			{
				// Bit coverage starts by assuming the choices may be exhaustive, which holds back
				// the final missing "others" error.
				missingBitChoices = true;
				
				// Every pattern of bits zeros and ones is a distinct choice, so 2 bits give 4
				// combinations.
				int combinations = (int) Math.pow(2.0, bits);
				// currentChoices includes one for the "others" choice, so with bits 2 the list is
				// complete when four patterns plus "others" give 5.
				boolean complete = combinations == currentChoices - 1;
				
				// With all combinations listed and an "others" choice, that choice is redundant
				// and reported unless the project setting turns the report off; the method then
				// returns.
				if(othersChoice != null && complete && !hasOthers)
				{
					int line = getOccurrenceLine(othersChoice);
					if(line == -1)
						return;
					
					int startOffset = getOccurrenceOffset(othersChoice);
					int endOffset = startOffset == -1 ? -1 : startOffset + "others".length();
					
					Map<String, Object> quickAttributes = new HashMap<String, Object>(4);
					quickAttributes.put("QUICKFIX_ELEMENT_NAME", "others");
					quickAttributes.put("QUICKFIX_KIND", 5);
					
					project.addSemanticError(2, "REDUNDANT_OTHERS_CHOICE: Case choice ''others'' is redundant", getLibPkgScope(), startOffset, endOffset, quickAttributes, line,
					                         path);
					return;
				}
				else if(othersChoice == null && combinations > currentChoices)
					missingBitChoices = false;
			}
		}
		
		// Reached when no earlier branch returned: a case without "others" gets this error unless
		// the bit check found its patterns could be complete, or the project turns the report off.
		if(othersChoice == null && !missingBitChoices && !project.disableMissingOthersChoice())
		{
			int line = declaration.getStartLine();
			int offset = declaration.getStartOffset();
			
			Map<String, Object> quickAttributes = new HashMap<String, Object>(4);
			quickAttributes.put("QUICKFIX_ELEMENT_NAME", "others");
			quickAttributes.put("QUICKFIX_KIND", 4);
			
			project.addSemanticError(2, "MISSING_OTHERS_CHOICE: Case choice ''others'' is not defined", getLibPkgScope(), offset, offset, quickAttributes, line, path);
		}
	}
	
	public IHidOperator getForLoopRangeExpression()
	{
		// Only for loops carry a range expression; every other block returns null.
		if(!isFor())
			return null;
		
		// A one-element array lets the anonymous visitor store its result, since a local variable
		// captured by the inner class cannot be assigned.
		final IHidOperator[] ret = new IHidOperator[1];
		
		visitHidObject(null, new IHidVisitor()
		{
			// Returns true for operators that are not for-loop expressions and false after
			// recording the first one, so ret holds the first match reached in visiting order, or
			// null when none exists.
			public boolean visitForLoopOperator(
			                                     RfHidOperator parent)
			{
				if(!parent.isForLoopExpression())
					return true;
				ret[0] = parent;
				return false;
			}
			
			@Override
			public Class<RfHidOperator> getType()
			{
				// Restricts the visit to RfHidOperator objects, which is what makes the cast in
				// visit valid.
				return RfHidOperator.class;
			}
			
			@Override
			public boolean visit(
			                      IHidObject candidate)
			{
				return visitForLoopOperator((RfHidOperator) candidate);
			}
		});
		
		return ret[0];
	}
	
	private List<IHidOperator> populateCachedLists()
	{
		// Only a case block has case-item children; other blocks, and a case with no members, give
		// null, while a case whose children hold no choices gives an empty list.
		if(!isCase())
			return null;
		
		Collection<? extends RfNamedElement> elements = getMembers(true, false);
		if(elements == null || elements.isEmpty())
			return null;
		
		List<IHidOperator> cachedCaseConditions = new ArrayList<IHidOperator>();
		
		for(RfNamedElement namedE : elements)
		{
			// Members that are not case-item blocks, such as declarations or nested statements,
			// are ignored; each case item contributes all of its case-item operators in member
			// order.
			if(!(namedE instanceof RfActionBlock))
				continue;
			RfActionBlock element = (RfActionBlock) namedE;
			if(!element.isCaseItem())
				continue;
			
			List<IHidOperator> localConditions = element.getHidOperators(caseItemQualifiers, true, false);
			if(localConditions == null || localConditions.isEmpty())
				continue;
			cachedCaseConditions.addAll(localConditions);
		}
		
		return cachedCaseConditions;
	}
	
	private final void collectHids(
	                                IHidObject o,
	                                List<IHid> hids)
	{
		// Flattens a choice into its leaf identifiers by depth-first traversal, left value before
		// right values, so 4 | 6 yields the identifiers 4 then 6; variadic implicit operands are
		// left out, as are objects of any other type.
		if(o instanceof RfHid)
			hids.add((IHid) o);
		else if(o instanceof RfHidImplicit && !((RfHidImplicit) o).isVariadicOperand())
			hids.add((IHid) o);
		else if(o instanceof RfHidOperator)
		{
			collectHids(((RfHidOperator) o).getLHValue(), hids);
			ListContainer<IHidObject> list = ((RfHidOperator) o).getRHValues();
			if(list != null && !list.isEmpty())
				for(IHidObject aux : list)
					collectHids(aux, hids);
		}
	}
	
	private final int getOccurrenceOffset(IHidOccurrenceHolder candidate)
	{
		// Returns -1 when the object has no occurrence; callers use -1 either to skip the report
		// or to leave the marker without a span.
		HidOccurrence occ = candidate.getOccurrence();
		return occ != null ? occ.getOffset() : -1;
	}
	
	private final int getOccurrenceLine(IHidOccurrenceHolder candidate)
	{
		HidOccurrence occ = candidate.getOccurrence();
		return occ != null ? occ.getLine() : -1;
	}
}
