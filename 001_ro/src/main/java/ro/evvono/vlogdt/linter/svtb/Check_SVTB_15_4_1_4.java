/*
 * Flags assignments whose right side calls randomize with an argument that is also the
 * assignment's target, such as a = randomize(a). runCheck hands one RandomizeAssignmentVisitor to
 * the project's HID walk. checkOperator depends on setHolder and setParserPath having stored the
 * current scope and path before operators arrive. checkOperator gathers the elements named as
 * randomize arguments and then compares them with the left-hand side. Declaration assignments are
 * matched by name, because their left side is an implicit HID. Plain assignments are matched by
 * resolved element.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion(value = "18.1.6")
@CheckID(value = "SVTB.15.4.1.4")
@CheckName(value = "SVTB.15.4.1.4")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.ASSIGNMENT, RuleLabel.VERIFICATION})
@CheckTitle("Do not assign the status of randomize() to the randomized variable")
@CheckDescription(value = "Do not assign the status of randomize() to the randomized variable. This is a common mistake.\n"
				+ "\n"
				+ "Example\n"
				+ "Not Allowed:\n"
				+ "   a = randomize(a);\n"
				+ "Allowed:\n"
				+ "   success = randomize(a);\n"
				+ "\n"
				+ "Check supports pre-waiving.")
public class Check_SVTB_15_4_1_4 extends OVMComplianceCheck
{
	// scope and path are overwritten on each setHolder and setParserPath call. The single visitor
	// instance is therefore reused, and each operator is judged against the most recently set
	// values.
	private class RandomizeAssignmentVisitor implements IHidVisitor
	{
		private RfNamedElement scope;
		private ParserPath path;
		
		@Override
		public void setHolder(IHidHolder holder)
		{
			// The cast assumes the holder is an RfHidHolder with an RfNamedElement scope. The
			// scope is only used to skip holders that have no file.
			scope = (RfNamedElement)((RfHidHolder)holder).getScope();
		}

		@Override
		public void setParserPath(ParserPath path)
		{
			this.path = path;
		}

		@Override
		public Class<IHidOperator> getType()
		{
			// visit casts every object it receives to IHidOperator without a check, so it relies
			// on the walk delivering only objects of the type returned here.
			return IHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hid)
		{
			return checkOperator((IHidOperator)hid);
		}
		
		/**
		 * Every path returns true; adding hits is the method's only effect.
		 */
		public boolean checkOperator(IHidOperator operator)
		{
			if(scope.getFile() == null)
				return true;
			
			// Only operators carrying a simple-assign qualifier or IS_DECLARATION_ASSIGN go on.
			// Any operator with neither returns here.
			if(!(operator.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS) || operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)))
				return true;
			
			ListContainer rhValues = operator.getRHValues();
			
			if(rhValues == null || rhValues.isEmpty())
				return true;
			
			// The timeout and waiver lookups come after the cheap structural filters, so operators
			// that are not assignments never pay for them.
			checkTimeout();
			
			if(isFileSkipped(path))
				return true;
			
			// elements passed as arguments to randomize() calls on the right-hand side
			Set<IRfNamedElement> referencedElements = new HashSet<>();
			
			// Only argument-list nodes whose parent HID is named randomize count. For a =
			// randomize(a), that is the argument list of randomize, holding one value.
			for(IHidObject hidObject : (ListContainer<IHidObject>)rhValues)
			{
				if(!(hidObject instanceof RfHidAccessArgs))
					continue;
				
				RfHidAccessArgs argsHid = (RfHidAccessArgs)hidObject;
				
				if((argsHid.getParentHid() == null) || (!argsHid.getParentHid().getName().equals("randomize")))
					continue;
				
				for(IHidObject value : argsHid.getArgumentValues())
				{
					// An argument is recorded only if it is an operator with exactly one
					// right-hand value that is an RfHid resolving to an element. Arguments with
					// several operands, or that do not resolve, are ignored.
					if(!(value instanceof RfHidOperator))
						continue;
					
					RfHidOperator valueHid = (RfHidOperator)value;
					ListContainer lrValues = valueHid.getRHValues();
					
					if(lrValues == null || lrValues.size() != 1)
						continue;
					
					IHidObject subObject = (IHidObject)lrValues.get(0);
					
					if(!(subObject instanceof RfHid))
						continue;
					
					RfHid subHid = (RfHid)subObject;
					
					IRfNamedElement element = subHid.getElement();
					
					if(element != null)
						referencedElements.add(element);
				}
			}
			
			// If no randomize argument resolved to an element, there is nothing to compare the
			// left side with.
			if(referencedElements.isEmpty())
				return true;
			
			IHidObject lhValue = operator.getLHValue();
			
			// For int a = randomize(a); the left side is an RfHidImplicit that carries only the
			// name "a". It is compared by name with each collected element, and the first match
			// adds one hit and ends the loop.
			if(operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN))
			{
				if(lhValue == null || !(lhValue instanceof RfHidImplicit))
					return true;
				
				RfHidImplicit implicitHid = (RfHidImplicit)lhValue;
				
				String name = implicitHid.getName();
				
				if(name == null || name.isEmpty())
					return true;
				
				for(IRfNamedElement element : referencedElements)
				{
					if(element.getName().equals(name))
					{
						addHit(path, operator.getOccurrence(), 
								"The status of randomize() is assigned to the variable being randomized '" + ((RfNamedElement)element).getName() + "'!");
						break;
					}
				}
			}
			else
			{
				// For a plain assignment the left side must resolve to an element. A hit needs
				// that same element to be in the set gathered from the randomize arguments.
				if(lhValue == null || !(lhValue instanceof RfHid))
					return true;
				
				RfHid hid = (RfHid)lhValue;
				IRfNamedElement element = hid.getElement();
				
				if(element instanceof RfNamedElement && referencedElements.contains((RfNamedElement)element))
				{
					addHit(path, operator.getOccurrence(), 
							"The status of randomize() is assigned to the variable being randomized '" + ((RfNamedElement)element).getName() + "'!");
				}
			}
			
			return true;
		}
	}
	
	public Check_SVTB_15_4_1_4(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	@Override
	public void runCheck()
	{
		project.getRfProject().visitHidObject(null, new RandomizeAssignmentVisitor());
	}
	
	// Waivers are checked against the holder's parser path; a waived path suppresses every hit for
	// that holder.
	private boolean isFileSkipped(ParserPath path)
	{
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
