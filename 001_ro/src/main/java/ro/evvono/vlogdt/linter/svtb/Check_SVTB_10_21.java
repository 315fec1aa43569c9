/*
 * Reports variables that are driven by a continuous assignment or an output port connection and
 * are also named as an output clockvar in a clocking block of their design scope. runCheck makes
 * two passes. First, an HID visitor over operators checks the left-hand sides of continuous
 * assignments; then a loop over all instances checks signals connected to output ports. Both
 * passes call isOutputClockvar, which shares the clockvarNamesByElement cache, and unregisterCache
 * empties that cache.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("20.1.23")
@CheckID("SVTB.10.21")
@CheckName("SVTB.10.21")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.CLOCKING_BLOCK })
@CheckTitle("Do not combine driver and output clockvar")
@CheckDescription("If a variable is driven by a continuous assignment or primitive output, then no output clockvar in the clocking block to that variable is allowed.")
public class Check_SVTB_10_21 extends OVMComplianceCheck
{

	// Holds output clockvar names for each enclosing design scope, filled lazily by
	// isOutputClockvar; a null value is cached as well and means the scope yielded no names.
	private HashMap<RfNamedElement, Set<String>> clockvarNamesByElement = new HashMap<RfNamedElement, Set<String>>();

	public Check_SVTB_10_21(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	@Override
	public void runCheck()
	{

		project.getRfProject().visitHidObject(project.getRfProject(), new IHidVisitor() {
			protected ParserPath parserPath;

			public boolean checkContinuousAssignDrivers(RfHidOperator hid)
			{

				/**** exit points ******/
				if (!hid.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN))
					return true;
				if (isExcluded(parserPath))
					return true;

				checkTimeout();

				// Each left-hand HID that resolves to an output clockvar gets its own hit.
				Set<IHid> lhHids = hid.getLHHids(HidFlatteningOption.NONE_EXCLUDED);

				for (IHid lhHid : lhHids)
				{
					if (lhHid instanceof RfHid)
					{
						IRfNamedElement resolvedElement = lhHid.getElement();

						// The first left-hand RfHid that does not resolve to a field ends the
						// check of this operator, so later targets of the same assignment are not
						// examined.
						if (resolvedElement instanceof RfField)
						{
							if (isOutputClockvar(resolvedElement))
							{
								addHits(parserPath, (RfHid) lhHid,
										"Illegal combination of driver and output clockvar to variable " + resolvedElement.getName() + "!");

							}
						}
						else
							return true;
					}
				}

				return true;
			}

			@Override
			public Class<RfHidOperator> getType()
			{
				return RfHidOperator.class;
			}

			@Override
			public void setParserPath(ParserPath parserPath)
			{
				this.parserPath = parserPath;
			}

			@Override
			public boolean visit(IHidObject hid)
			{
				// getType names RfHidOperator as the visited type, and this cast relies on it.
				return checkContinuousAssignDrivers((RfHidOperator) hid);
			}

		});

		// The second pass runs after the visitor and reuses the scope cache that the visitor
		// filled.
		NullProtectedList<RfNamedElement> instances = project.getAllInstances();

		checkOutputClockvars(instances);

	}

	private void checkOutputClockvars(NullProtectedList<RfNamedElement> elements)
	{
		for (RfNamedElement namedElement : elements)
		{
			RfFileDef fileDef = namedElement.getFile();
			if (fileDef == null)
			{
				continue;
			}

			// No visitor path exists in this pass, so waivers are tested against the path of the
			// instance's file.
			if (project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this))
			{
				continue;
			}

			checkTimeout();

			List<IHidOperator> hidOperators = namedElement.getHidOperators(ELConstants.portConnectionQualifiers, true, false);

			if (hidOperators == null || hidOperators.isEmpty())
			{
				continue;
			}

			for (IHidOperator hidOperator : hidOperators)
			{

				// Only connections whose port resolves to an output port count; inputs and
				// unresolved ports are skipped.
				IRfNamedElement resolvedElement = HidUtils.getResolvedElement(PortConnectionUtils.getPortHid(hidOperator));
				
				/** exit point */
				if (!(resolvedElement instanceof RfPort) || !((RfPort) resolvedElement).isOutput())
					continue;

				Set<IHid> portHids = PortConnectionUtils.getSignalHids(hidOperator, HidFlatteningOption.IMPLICITS_EXCLUDED);
				if (portHids == null || portHids.isEmpty())
					continue;

				for (IHid portHid : portHids)
				{
					if (!(portHid instanceof RfHid))
						continue;
					IRfNamedElement signal = HidUtils.getResolvedElement(portHid);
					if (signal instanceof RfField && isOutputClockvar(signal))
					{
						addHits(fileDef.getParserPath(), (RfHid) portHid, "Illegal combination of driver and output clockvar to variable " + signal.getName() + "!");
						// Each connection gets at most one hit: the first connected signal that is
						// an output clockvar is reported, and the rest of its signals are skipped.
						break;
					}
				}

			}

		}

	}

	// Matches by name only. The element's enclosing design scope is looked up, that scope's output
	// clockvar names are computed once and cached, and the result is true when the element's name
	// is among them. For example, a field named data whose scope has an output clockvar named data
	// returns true.
	public boolean isOutputClockvar(IRfNamedElement resolvedElement)
	{

		IRfScopeElement scope = resolvedElement.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN);

		/** exit point */
		if (!(scope instanceof RfNamedElement))
			return false;

		RfNamedElement rfNamedElement = (RfNamedElement) scope;

		// containsKey is used rather than a null test on get, so a scope stored with null is not
		// collected again.
		if (!clockvarNamesByElement.containsKey(rfNamedElement))
		{

			clockvarNamesByElement.put(rfNamedElement, collectOutputClockvarNames(rfNamedElement));
		}

		if (clockvarNamesByElement.get(rfNamedElement) != null && clockvarNamesByElement.get(rfNamedElement).contains(resolvedElement.getName()))
			return true;

		return false;
	}

	public Set<String> collectOutputClockvarNames(RfNamedElement rfNamedElement)
	{

		// A scope with no clocking blocks at all yields null.
		List<RfClockingBlock> clockingBlocks = rfNamedElement.getClockingBlocksWithPrefix("", 2, 1);

		/** exit point */
		if (clockingBlocks == null || clockingBlocks.isEmpty())
			return null;

		Set<String> names = new HashSet<String>();

		for (RfClockingBlock clockingBlock : clockingBlocks)
		{
			// Fields are read block by block; if any block has no fields, the method returns null
			// for the whole scope, and names gathered from earlier blocks are dropped with it.
			List<RfField> fields = clockingBlock.getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			/** exit point if a clocking block has no fields */
			if (fields == null || fields.isEmpty())
				return null;

			for (RfField field : fields)
			{
				// Only modport-port fields marked as outputs are recorded as output clockvars.
				if (field instanceof RfModportPort)
				{
					if (field.isOutput())
					{
						names.add(field.getName());

					}
				}
			}

		}

		return names;
	}

	/**
	 * @return true if the specified scope is excluded. Use it to exclude whole scopes.
	 */
	public boolean isExcluded(ParserPath parserPath)
	{
		/** exit point */
		if (project.getProjectWaivers().isPathWaived(parserPath, this))
			return true;
		return false;
	}

	@Override
	public void unregisterCache()
	{
		super.unregisterCache();

		// Clearing this cache means names from one run are not reused by a later one.
		clockvarNamesByElement.clear();
	}
}
