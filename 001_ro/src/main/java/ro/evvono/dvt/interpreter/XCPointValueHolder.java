/*
 * Shared base for coverpoint holders: holds the state a sample leaves behind (sampledValue,
 * currentBin, illegal and ignored bin lists) together with the coverpoint statement and an
 * optional override expression. createOptions builds the "option" holder from defaults and then
 * applies the coverpoint's option assignments to it. createBinHolders chooses the holder type for
 * a coverbin, and collectBins gathers the built holders back from _values, with the automatic
 * holder last. Subclasses supply sample, resolveThisValue and findStructHolder.
 * evaluateCoverageCall dispatches get_inst_coverage and sample calls only in test mode.
 */
package ro.evvono.dvt.interpreter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.BinAssignmentStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.CoverpointStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogRealNumber;

public abstract class XCPointValueHolder extends XValueHolder
{
	/**
	 * Set through describeSelf once automatic bins are built.
	 */
	private boolean automaticBinsCreated;

	protected IELParamValue sampledValue;
	/**
	 * The bin hit by the most recent sample, or null when no bin matched.
	 */
	protected XCBinValueHolder currentBin;
	protected List<XCBinValueHolder> illegalBins = new LinkedList<>();
	protected List<XCBinValueHolder> ignoredBins = new LinkedList<>();
	protected CoverpointStatement coverpoint;
	/**
	 * When set, getExpression returns this instead of the coverpoint's expression.
	 */
	protected IHidObject expressionOverride;
	
	protected boolean simpleBins;
	private int binIndex;
	protected boolean ignored;

	/**
	 * The owner group's "option" holder, fetched lazily. It stays null, and is looked up again on
	 * each call, when the owner is not an XCGroupValueHolder.
	 */
	private XValueHolder optionsHolder;

	protected XCPointValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue parentValue, XInstValueHolder instanceHolder)
	{
		super(factory, element, parentValue, instanceHolder, false, false, false);
	}
	
	@Override
	protected ELParamValueScope resolveMember(String name, IRfNamedElement originElement, boolean checkConstructors, XInstValueHolder origin)
	{
		IRfNamedElement coverpoint = null;
		ELParamValueScope scope = null;
		IELParamValue p = _values.getVisible(name, originElement);
		if (p instanceof XMethodValueHolder om)
		{
			coverpoint = om.getNamedElement();
		}
		else
		{
			coverpoint = _named.getNamedElement().xGetMember(name);
		}
		if (coverpoint != null)
		{
			scope = ELParamValueScope.create(_factory.createValueFor(XNamedElement.fromEvaluator(coverpoint, this, true, _factory.getGuardian(false).isLinterStaticAnalysisMode()), this, origin), this);
		}
		else
		{
			return ELParamValueScope.EMPTY;
		}
		return scope;
	}

	protected void createOptions()
	{
		// Needs a coverpoint whose "option" member is a type alias; otherwise no option holder is
		// created.
		if (coverpoint == null)
		{
			return;
		}
		IRfNamedElement iOption = coverpoint.getNamedElement().xGetMember("option");
		if (!(iOption instanceof IRfTypeAliasElement))
		{
			return;
		}
		XValueHolder optHolder = (XValueHolder) _factory.createValue(iOption, this, this.getInstanceHolder());
		
		// Cross coverpoints get their own option set. Null defaults are stored as null entries.
		for (XCOption opt : XCOption.getAllOptionsFor(this instanceof XCPointCrossValueHolder))
		{
			IELParamValue defaultValue = opt.getDefaultValue();
			if (defaultValue != null)
			{
				// Copy for not overwrite
				defaultValue = defaultValue.copyValue();
			}
			optHolder.putValueDirectly(opt.getName(), defaultValue);
		}

		// The holder is installed before the coverpoint's option assignments are evaluated below,
		// with this as evaluator, so those assignments can reach these entries.
		putValueDirectly("option", optHolder);

		for (IHidOperator cpOption : coverpoint.getOptions().values())
		{
			ELUtils.evaluateHidObject(cpOption, this, (BitVectorContext) null, getCachedSimGuardian(false));
		}
	}

	/**
	 * getFixedSizeArray affects only the automatic holder, which is returned whole when true and
	 * as its elements when false; named fixed-size arrays are always expanded. allBins adds single
	 * ignore and illegal holders; shadow group members are always included.
	 */
	public List<XCBinValueHolder> collectBins(boolean getFixedSizeArray, boolean allBins)
	{
		List<XCBinValueHolder> allBinHolders = new LinkedList<XCBinValueHolder>();
		if (coverpoint != null)
		{
			for (BinAssignmentStatement binAssignment : coverpoint.getBins())
			{
				IELParamValue binHolder = _values.getValueMap().get(binAssignment.getName());
				if (binHolder instanceof XShadowHolder s) // This means that shadowed bins
				{
					for (IELParamValue b : s.values) // so collect all of them
					{
						if (b instanceof XCBinValueHolder binH)
						{
							allBinHolders.add(binH);
						}
					}
				}
				else if (binHolder instanceof XCBinValueHolder binH)
				{
					if ((binH.isIgnoreBin() || binH.isIllegalBin()) && !allBins) // If it is only looking for the bins
					{
						continue;
					}
					if (binHolder instanceof XCBinFixedSizeArrayValueHolder binsFixed)
					{
						allBinHolders.addAll(binsFixed.getBinValues());
					}
					else
					{
						allBinHolders.add(binH);
					}
				}
			}
		}
		if (!_values.containsKey(XCBinValueHolder.autoMode))
		{
			return allBinHolders;
		}
		IELParamValue binHolder = _values.get(XCBinValueHolder.autoMode);
		if (!(binHolder instanceof XCBinValueHolder))
		{
			return allBinHolders;
		}
		XCBinValueHolder binH = (XCBinValueHolder) binHolder;
		if (binH instanceof XCBinFixedSizeArrayValueHolder)
		{
			if (getFixedSizeArray)
			{
				allBinHolders.add(binH);
			}
			else
			{
				allBinHolders.addAll(((XCBinFixedSizeArrayValueHolder) binH).getBinValues());
			}
		}
		// An open array automatic holder is always added whole.
		if (binH instanceof XCBinArrayValueHolder)
		{
			allBinHolders.add(binH);
		}
		return allBinHolders;
	}

	public List<XCBinValueHolder> getAllBins()
	{
		return collectBins(false, false);
	}

	public abstract void sample(Map<String, ArgumentInfo> args, IHidEvaluationGuardian gd);
	public abstract double resolveThisValue();
	public abstract void findStructHolder();
	
	protected XValueHolder getOptionsHolder()
	{
		if (optionsHolder == null)
		{
			if (_owner instanceof XCGroupValueHolder g)
			{
				IELParamValue groupOptions = g.getValueDirectly("option");
				optionsHolder = groupOptions instanceof XValueHolder ? (XValueHolder) groupOptions : null;
			}
		}
		return optionsHolder;
	}

	protected void applyArguments(Map<String, ArgumentInfo> args)
	{
		// Each argument value is written into the options holder, after any entry of the same name
		// is removed from this holder's own values. With no arguments or no options holder,
		// nothing changes.
		if (args == null)
		{
			return;
		}
		optionsHolder = getOptionsHolder();
		if (optionsHolder == null)
		{
			return;
		}
		for (Map.Entry<String, ArgumentInfo> e : args.entrySet())
		{
			IELParamValue argValue = e.getValue().argValueScope.value;
			String key = e.getKey();
			if (_values.containsKey(key))
			{
				_values.remove(key);
			}
			optionsHolder.putValueDirectly(key, argValue);
		}
	}

	public boolean hasFsmOperators(IRfCoverbin cb)
	{
		boolean fsm = false;
		for (IHidObject v : cb.getBinExpressions())
		{
			if (v instanceof IHidOperator op)
			{
				if (op.isImply())
				{
					fsm = true;
					break;
				}
				if (op.isTransItemRepetition())
				{
					fsm = true;
					break;
				}
			}
		}
		return fsm;
	}

	protected List<XCBinValueHolder> createBinHolders(IRfNamedElement namedElement, List<IHidObject> bins)
	{
		XNamedElement binElement = null;
		if (!(namedElement instanceof IRfCoverbin cb))
		{
			return null;
		}
		binElement = XNamedElement.fromEvaluator(namedElement, _owner,
				true, _factory.getGuardian(false).isLinterStaticAnalysisMode());
		if (cb.getKind() == 0 && cb.isArray()) // arrays
		{
			if (hasFsmOperators(cb))
			{
				// one bin for every expanded transition
				List<XCBinValueHolder> fsmBins = new LinkedList<>();
				List<XFSMTransition> transitions = XCoverageUtils.INSTANCE.extractTransitions(bins, getOptionsHolder(), this, getCachedSimGuardian(false));
				for (XFSMTransition t : transitions)
				{
					for (XFSMTransition tp : t.expandSequences())
					{
						XNamedElement element = binElement;
						XCBinValueHolder fsmBin = new XCBinFSMValueHolder(_factory, element, this, getInstanceHolder(), List.of(tp));
						fsmBin.setName(namedElement.getName() + "[" + tp.toString() + "]");
						fsmBins.add(fsmBin);
					}
				}
				return fsmBins;
			}
			
			if (cb.isOpen()) // open array, no fixed size
			{
				return List.of(new XCBinArrayValueHolder(_factory, binElement, this, getInstanceHolder()));
			}
			return List.of(new XCBinFixedSizeArrayValueHolder(_factory, binElement, this, getInstanceHolder(), cb.getArraySize(getOptionsHolder(), getInstanceHolder().getElementPath())));
		}
		if (hasFsmOperators(cb))
		{
			List<XFSMTransition> transitions = XCoverageUtils.INSTANCE.extractTransitions(bins, getOptionsHolder(), this, getCachedSimGuardian(false));
			return List.of(new XCBinFSMValueHolder(_factory, binElement, this, getInstanceHolder(), transitions));
		}
		return List.of(new XCBinValueHolder(_factory, binElement, this, getInstanceHolder()));
	}

	public int getWeight()
	{
		// Unlike getAtLeast, weight has no fallback to an outer option holder.
		return getValueDirectly("option").getValueDirectly("weight").getIntValue();
	}

	public IELParamValue evaluateCoverageCall(IHidOperator getOperator, IHidEvaluator operandEvaluator, IHidEvaluator target, Map<String, ArgumentInfo> args, IHidEvaluationGuardian gd)
	{
		// Outside test mode this returns null. get_inst_coverage returns resolveThisValue as a
		// real number, sample runs sample, and any call other than get_inst_coverage returns
		// IELParamValue.BBOX.
		if (!TestHelper.isTestMode()) return null;
		
		String m = operandEvaluator.getNamedElement().getName();

		// get_coverage, start and stop are not simulated and return the dummy value
		if ("get_inst_coverage".equals(m))
		{
			return ELParamValues.ParamValueNumber.ofNumber(VlogRealNumber.of(resolveThisValue()));
		}
		else if ("sample".equals(m))
		{
			sample(args, gd);
		}
		return IELParamValue.BBOX;
	}

	public void setCoverpoint(CoverpointStatement coverpoint)
	{
		this.coverpoint = coverpoint;
	}

	public XCBinValueHolder getCurrentBin() {
		return currentBin;
	}

	public IELParamValue getSampledValue()
	{
		return sampledValue;
	}

	public IELParamValue getResolvedValue()
	{
		return null;
	}

	public String getLabel()
	{
		// Requires a coverpoint statement to be set.
		return coverpoint.getLabel();
	}

	public IHidObject getExpression()
	{
		return expressionOverride != null ? expressionOverride : coverpoint.getExpression();
	}

	public String getExpressionString()
	{
		return getExpression().toString();
	}

	public int getBinIndex()
	{
		return binIndex;
	}

	public void setBinIndex(int binIndex)
	{
		this.binIndex = binIndex;
	}

	public void setExpression(IHidObject expressionOverride)
	{
		this.expressionOverride = expressionOverride;
	}

	public boolean isIgnored()
	{
		return ignored;
	}

	protected void setIgnored(boolean ignored)
	{
		this.ignored = ignored;
	}

	/**
	 * @return true if the automatic bins were created for this coverpoint
	 */
	public boolean isAutomaticBinsCreated() {
		return automaticBinsCreated;
	}

	public void describeSelf(boolean bo)
	{
		this.automaticBinsCreated = bo;
	}

	@Override
	public IRfNamedElement getNamedElement()
	{
		XNamedElement x = getXElement();
		if (x != null) return x.getNamedElement();
		return null;
	}
	
	public Map<String, Integer> getCrossDefaults()
	{
		// Non-null only when the automatic holder is a cross-default holder.
		IELParamValue bin = _values.get(XCBinValueHolder.autoMode);
		if (bin instanceof XCBinCrossDefaultValueHolder autoBins)
		{
			return autoBins.getBinCounts();
		}
		return null;
	}

	public int getAtLeast()
	{
		// Reads at_least from this coverpoint's option holder, falling back to the outer value's
		// option holder when unset.
		IELParamValue atLeast = getValueDirectly("option").getValueDirectly(XCOption.AT_LEAST.getName());
		if (atLeast != null)
		{
			return atLeast.getIntValue();
		}
		return getOuterValue().getValueDirectly("option").getValueDirectly(XCOption.AT_LEAST.getName()).getIntValue();
	}
}
