/*
 * Models a coverpoint sampled from one expression. findStructHolder first installs the "option"
 * holder and then turns the coverpoint's bin assignments into bin holders stored by name. When
 * there are no bins, or every bin is ignore or illegal, it also adds one automatic holder. sample
 * applies call arguments and checks the enable expression. It then evaluates the coverpoint
 * expression and routes the value through illegal, ignore, automatic or regular bins, leaving the
 * last hit bin in currentBin and the sample in sampledValue. resolveThisValue sums per-bin results
 * into a percentage. getResolvedValue evaluates the expression lazily and caches it.
 */
package ro.evvono.dvt.interpreter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.BinAssignmentStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XCPointSimpleValueHolder extends XCPointValueHolder
{
	/**
	 * Cached result of evaluating the expression for size. It stays null while evaluation yields
	 * an empty scope, so getResolvedValue retries on every call until a value is found.
	 */
	private IELParamValue resolvedValue;
	
	public XCPointSimpleValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue parent, XInstValueHolder parentInst)
	{
		super(factory, element, parent, parentInst);
	}
	
	private void collectNumbers()
	{
		// The expression is evaluated with the group's options holder as evaluator and no origin
		// element, so option values are visible to it.
		ELParamValueScope scope = ELUtils.evaluateHidObjectForSize(getExpression(), (IHidEvaluator)getOptionsHolder(), (IRfNamedElement) null, getCachedSimGuardian(false));
		// If the scope is empty we compute nothing
		if (ELUtils.isEmptyScope(scope))
		{
			return;
		}
		resolvedValue = XUtils.getScopeValue(scope);
		if (resolvedValue instanceof ELParamValues.ParamValueNumber rn)
		{
			DVTNumber n = rn.getNumber();
			if (n instanceof VlogBitVector bv)
			{
				// A bit-vector number is replaced on the value object itself with the plain vector
				// that VlogBitVector.withMasks(bv, null).toPlainVector() returns, so every later
				// reader of resolvedValue sees the plain form.
				rn.setNumber(VlogBitVector.withMasks(bv, null).toPlainVector());
			}
		}
	}

	/**
	 * Reads auto_bin_max from this coverpoint's own "option" holder and falls back to the owner's
	 * option holder when it is unset. This needs createOptions to have run first.
	 */
	public int getAutoBinMax()
	{
		IELParamValue max = getValueDirectly("option").getValueDirectly(XCOption.AUTO_BIN_MAX.getName());
		if (max != null)
		{
			return max.getIntValue();
		}
		return _owner.getValueDirectly("option").getValueDirectly(XCOption.AUTO_BIN_MAX.getName()).getIntValue();
	}

	public void buildBins()
	{
		List<BinAssignmentStatement> binsStatements = null;
		BinAssignmentStatement defaultBin = null;
		if (coverpoint != null)
		{
			binsStatements = coverpoint.getBins();
			defaultBin = coverpoint.getDefaultBin();
		}
		// With no bins and no default bin, the coverpoint gets automatic bins only.
		if ((binsStatements == null || binsStatements.isEmpty()) && defaultBin == null)
		{
			isRootNamed();
			return;
		}
		// A default bin without a bin list builds nothing here.
		if (binsStatements == null)
		{
			return;
		}
		int binIdx = 0;
		// simpleBins stays true only while every assignment seen is ignore or illegal. In that
		// case automatic bins are also added after the loop.
		simpleBins = true;
		for (BinAssignmentStatement assignment : binsStatements)
		{
			IRfCoverbin cb = assignment.getNamedElement();
			List<IHidObject> bins = assignment.getBinsExpressions();
			List<XCBinValueHolder> bh = createBinHolders(cb, bins);
			// createBinHolders returns several holders only for an array of transition bins, one
			// per expanded transition. They are grouped in one XShadowHolder under the assignment
			// name and get no bin index.
			if (bh.size() > 1) // several transition bins under one name
			{
				if (!assignment.isIgnoreBins() && !assignment.isIllegalBins())
				{
					simpleBins = false;
				}
				XShadowHolder p = new XShadowHolder();
				this.putValueDirectly(assignment.getName(), p);
				for (XCBinValueHolder h : bh)
				{
					p.addValue(h);
					if (assignment.isIgnoreBins())
					{
						h.setIgnoreBin();
						ignoredBins.add(h);
					}
					else if (assignment.isIllegalBins())
					{
						h.setIllegalBin();
						illegalBins.add(h);
					}
				}
				continue;
			}
			XCBinValueHolder m = bh.get(0);
			m.setHidObjects(bins);

			// If a fixed-size array holder cannot initialise from its coverbin, it is replaced by
			// an open array holder for the same coverbin.
			if (!m.initFromCoverbin())
			{
				if (m instanceof XCBinFixedSizeArrayValueHolder)
				{
					m = new XCBinArrayValueHolder(_factory, XNamedElement.fromEvaluator(cb, this, true, getCachedSimGuardian(false).isLinterStaticAnalysisMode()), this, getInstanceHolder());
					m.setHidObjects(bins);
					m.initFromCoverbin();
				}
			}

			// The index counts only assignments stored as a single holder, in declaration order.
			m.setBinIndex(binIdx++);
			if (assignment.isIgnoreBins())
			{
				m.setIgnoreBin();
				ignoredBins.add(m);
			}
			else
			{
				if (assignment.isIllegalBins())
				{
					m.setIllegalBin();
					illegalBins.add(m);
				}
				else
				{
					simpleBins = false;
				}
			}
			putValueDirectly(assignment.getName(), m);
		}
		if (simpleBins)
		{
			isRootNamed();
		}
		// Runs last because it needs the final ignoredBins and illegalBins lists.
		hasForkJoinAncestor();
	}

	/**
	 * Passes illegal holders followed by ignored holders to gatherNumbers of each bin from
	 * collectBins(true, false). That call skips single ignore and illegal holders but still
	 * returns every member of a shadow group, and returns an automatic fixed-size holder whole
	 * rather than as its elements.
	 */
	private void hasForkJoinAncestor()
	{
		List<XCBinValueHolder> ignor = new LinkedList<>();
		ignor.addAll(illegalBins);
		ignor.addAll(ignoredBins);
		// hand the illegal and ignored bins to every regular bin
		for (XCBinValueHolder bin : this.collectBins(true, false))
		{
			bin.gatherNumbers(ignor);
		}
	}

	/**
	 * Creates the automatic bin holder under XCBinValueHolder.autoMode, sized by getAutoBinMax. If
	 * the fixed-size form cannot initialise, it is replaced by an open array holder that reuses
	 * the fixed holder's parameter map. describeSelf(true) then records that automatic bins exist.
	 */
	private void isRootNamed()
	{
		XNamedElement namedElement = XNamedElement.fromEvaluator(getNamedElement(), this, true, getCachedSimGuardian(false).isLinterStaticAnalysisMode());
		XCBinValueHolder m = new XCBinFixedSizeArrayValueHolder.XCBinAutomaticValueHolder(_factory, namedElement, this, getInstanceHolder(), getAutoBinMax());
		if (!m.initFromCoverbin())
		{
			XCBinFixedSizeArrayValueHolder.XCBinAutomaticValueHolder mAuto = (XCBinFixedSizeArrayValueHolder.XCBinAutomaticValueHolder) m;
			m = new XCBinArrayValueHolder(_factory, namedElement, this, getInstanceHolder(), XCBinValueHolder.autoMode, mAuto.getParamValueMap());
			m.initFromCoverbin();
		}
		putValueDirectly(XCBinValueHolder.autoMode, m);
		describeSelf(true);
	}

	@Override
	public void findStructHolder()
	{
		// Options must exist before bins are built, since getAutoBinMax reads the option holder.
		createOptions();
		buildBins();
	}
	
	/**
	 * A null bin list means nothing can be hit.
	 */
	private boolean hitIgnoreBins(IELParamValue spv, List<BinAssignmentStatement> bins)
	{
		if (bins == null)
		{
			return false;
		}
		return sampleBins(spv, bins.stream().filter(b -> b.isIgnoreBins()).collect(Collectors.toList()));
	}

	private boolean hitIllegalBins(IELParamValue spv, List<BinAssignmentStatement> bins)
	{
		if (bins == null)
		{
			return false;
		}
		return sampleBins(spv, bins.stream().filter(b -> b.isIllegalBins()).collect(Collectors.toList()));
	}

	/**
	 * The hit bin becomes currentBin before hit runs, so after sampleBins it holds the last
	 * matching holder.
	 */
	private boolean sampleBin(XCBinValueHolder binHolder, IELParamValue sample)
	{
        currentBin = binHolder;
        return currentBin.hit(sample);
	}

	/**
	 * Finds each assignment's holder by name in _values. Every matching member of a shadow group
	 * is hit, not only the first. Returns true when at least one holder matched.
	 */
	private boolean sampleBins(IELParamValue spv, List<BinAssignmentStatement> bins)
	{
		boolean hit = false;
		for (BinAssignmentStatement assignment : bins)
		{
			if (assignment.getBinsExpressions() == null)
			{
				continue;
			}
			IELParamValue bin = this._values.getValueMap().get(assignment.getName());
			if (bin instanceof XShadowHolder s) // This means that shadowed bins
			{
				for (IELParamValue b : s.values) // sample all of them
				{
					if (b instanceof XCBinValueHolder bh)
					{
						if (bh.matches(spv)) // Only those that match
						{
							sampleBin(bh, spv);
							hit = true;
						}
					}
				}
			}
			else if (bin instanceof XCBinValueHolder bh)
			{
				if (bh.matches(spv))
				{
					sampleBin(bh, spv);
					hit = true;
				}
			}
		}
		return hit;
	}

	public void updateValue2(IELParamValue spv)
	{
		// Stores copyValue() of the sample rather than the evaluated object.
		sampledValue = spv.copyValue();
	}

	@Override
	public void sample(Map<String, ArgumentInfo> args, IHidEvaluationGuardian gd)
	{
		// Arguments go into the options holder first so that the enable and coverpoint expressions
		// can see them.
		applyArguments(args);
		IHidObject enable = coverpoint != null ? coverpoint.getEnableExpression() : null;
		// Cleared so that an early return does not leave the bin from a previous sample.
		currentBin = null;
		if (enable != null)
		{
			ELParamValueScope scope = ELUtils.evaluateHidObject(enable, (IHidEvaluator) getOptionsHolder(), (BitVectorContext) null, gd);
			// If the scope is empty and the enable expression is relevant we return
			if (ELUtils.isEmptyScope(scope))
			{
				return;
			}
			// An enable value of 0 skips sampling; any other value continues.
			if (XUtils.getScopeValue(scope).getIntValue() == 0)
			{
				return;
			}
		}
		ELParamValueScope scope = ELUtils.evaluateHidObject(getExpression(), (IHidEvaluator) getOptionsHolder(), (BitVectorContext) null, gd);
		// If the scope is empty we didn't start this
		if (ELUtils.isEmptyScope(scope))
		{
			return;
		}
		IELParamValue spv = XUtils.getScopeValue(scope);

		List<BinAssignmentStatement> binAsgn = coverpoint != null ? coverpoint.getBins() : null;
		BinAssignmentStatement defaultBin = coverpoint != null ? coverpoint.getDefaultBin() : null;

		// The illegal-bin result is not used, so a value that hits an illegal bin still goes on to
		// the ignore and regular bins.
		hitIllegalBins(spv, binAsgn);
		// A value in an ignore bin ends sampling with sampledValue left unchanged.
		if (hitIgnoreBins(spv, binAsgn))
		{
			return;
		}

		if (binAsgn == null || binAsgn.isEmpty() || simpleBins)
		{
			if (defaultBin == null)
			{
				IELParamValue b = _values.get(XCBinValueHolder.autoMode);
				if (b instanceof XCBinValueHolder bh)
				{
					bh.hit(spv);
					// Only an open array automatic holder records currentBin and sampledValue. A
					// fixed-size automatic holder is hit, but currentBin stays null and
					// sampledValue keeps its old value.
					if (bh instanceof XCBinArrayValueHolder)
					{
						setCurrentBin(bh);
						updateValue2(spv);
					}
				}
				return;
			}
		}

		// Reached with a default bin but no bin list.
		if (binAsgn == null)
		{
			return;
		}
		// Only regular bins are sampled here. If none matches, currentBin is null, but
		// sampledValue is still updated.
		if (!sampleBins(spv, binAsgn.stream().filter(b -> !b.isIgnoreBins() && !b.isIllegalBins()).collect(Collectors.toList())))
		{
			currentBin = null;
		}
		updateValue2(spv);
	}

	@Override
	public double resolveThisValue()
	{
		// Returns 100 * max / total, where max sums each bin's findStructHolder and total sums
		// each bin's resolveThisValue. A total of 0 is treated as 1. For example, bins with
		// results (total 4, max 2) and (total 3, max 3) give 100 * 5 / 7 ≈ 71.4.
		double total = 0;
		double max = 0;
		List<BinAssignmentStatement> binAsgn = coverpoint != null ? coverpoint.getBins() : null;

		if (binAsgn == null || binAsgn.isEmpty() || simpleBins)
		{
			IELParamValue p = _values.get(XCBinValueHolder.autoMode);
			if (p instanceof XCBinValueHolder bh)
			{
				total += bh.resolveThisValue();
				max += bh.findStructHolder();
			}
			// Without an automatic holder, both sums stay 0 and the result is 0.
			return 100 * (max / (total == 0 ? 1 : total));
		}

		for (BinAssignmentStatement assignment : binAsgn)
		{
			// Ignore and illegal assignments do not count toward coverage, while every member of a
			// shadow group does.
			if (assignment.isIgnoreBins() || assignment.isIllegalBins())
			{
				continue;
			}
			IELParamValue bin = this._values.getValueMap().get(assignment.getName());
			if (bin instanceof XShadowHolder s) // This means that shadowed bins
			{
				for (IELParamValue b : s.values) // sample all of them
				{
					if (b instanceof XCBinValueHolder bh)
					{
						total += bh.resolveThisValue();
						max += bh.findStructHolder();
					}
				}
			}
			else if (bin instanceof XCBinValueHolder bh)
			{
				total += bh.resolveThisValue();
				max += bh.findStructHolder();
			}
		}
		return 100 * (max / (total == 0 ? 1 : total));
	}
	
	@Override
	public IELParamValue getResolvedValue()
	{
		// Evaluated on first use; see collectNumbers.
		if (resolvedValue == null)
		{
			collectNumbers();
		}
		return resolvedValue;
	}

	@Override
	public int hashCode()
	{
		// With an override expression set, hashing and equality are delegated to that expression.
		if (expressionOverride != null) return expressionOverride.hashCode();
		return super.hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (expressionOverride != null) return expressionOverride.equals(obj);
		return super.equals(obj);
	}

	public void setCurrentBin(XCBinValueHolder currentBin) {
		this.currentBin = currentBin;
	}

	public void setValue(IELParamValue sampledValue) {
		this.sampledValue = sampledValue;
	}
}
