/*
 * Reports randomize() calls that pass a class field not declared rand or randc, such as
 * myrand.randomize(x, a) where a is a plain field. runCheck visits every HID of the RfProject
 * through LintUtils.forEachHid and passes each path, HID and enclosing element to
 * checkRandomizeCall. That method keeps only the predefined randomize function whose receiver type
 * is an RfClass. It then inspects the raw argument values of each MethodCall built from the HID
 * and adds one hit for each offending field argument.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.15.4.9")
@CheckName(value = "SVTB.15.4.9")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.FUNCTIONAL, RuleLabel.VERIFICATION})
@CheckTitle("Not Allowed: Randomization of Non-Rand member variables")
@CheckDescription(value = "The LRM allows the randomize method to select which variables to randomize. This includes allowing randomization of non-rand member variables.\n"
				+ "Randomization of non-rand class members is not allowed - as it overrides the class designer's intent and will likely result in unexpected behaviour.\n"
				+ "Example:\n"
				+ "class randclass;\n"
				+ "  rand bit [1:0] x; //random variables\n"
				+ "  rand bit [1:0] y;\n"
				+ "  bit [1:0] a, b; // state variables\n"
				+ "endclass: randclass\n"
				+ "...\n"
				+ "randclass myrand = new;\n"
				+ "initial begin\n"
				+ "  int success;\n"
				+ "  success = myrand.randomize();\n"
				+ "  success = myrand.randomize(x);\n"
				+ "  success = myrand.randomize(x,a); // bad! a non rand\n"
				+ "  success = myrand.randomize(a,b); // bad! b non rand\n"
				+ "end\n"
				+ "\n"
				+ "Check supports pre-waiving.")
public class Check_SVTB_15_4_9 extends OVMComplianceCheck
{

	public Check_SVTB_15_4_9(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	@Override
	public void runCheck()
	{
		// This local shadows the OVMProject field. A null RfProject means there is nothing to
		// walk, so the check ends without hits.
		RfProject project = this.project.getRfProject();
		
		if(project == null)
			return;
		
		LintUtils.forEachHid(project, (context) -> 
		{
			checkRandomizeCall(context.getParserPath(), context.getHid(), context.getElement());
		}, this);
	}

	// Only HIDs that resolve to an RfFunction are examined; anything else falls through to the
	// final return.
	public void checkRandomizeCall(ParserPath path, RfHid hid, RfNamedElement element)
	{
		IRfNamedElement hidElement = hid.getElement();
		if(hidElement instanceof RfFunction)
		{
			RfFunction function = (RfFunction)hidElement;
			// A function that is not an RfPredefinedFunction is skipped even if it is named
			// randomize. Both the predefined type and the exact name are required.
			if(!(function instanceof RfPredefinedFunction))
				return;
			if(!function.getName().equals("randomize"))
				return;
			
			RfNamedElement classElement = LintUtils.getReceiverType(hid, element, function);
			// If the receiver type cannot be resolved, or is not an RfClass, the call is ignored.
			if(classElement == null || !(classElement instanceof RfClass))
				return;
			
			checkTimeout();
			
			// The argument check runs once for each MethodCall that MethodCallUtils returns for
			// this HID.
			Collection<MethodCall> calls = MethodCallUtils.getMethodCalls(hid);

			for(MethodCall methodCall : calls)
			{
				// The map is raw, and only its values are used, each cast to IHidObject. A call
				// with no arguments, such as myrand.randomize(), yields a null or empty map and
				// produces no hit.
				Map argValues = methodCall.argumentValuesMapRaw;
				
				if(argValues == null || argValues.isEmpty())
					continue;
				
				for(IHidObject value : (Collection<IHidObject>)argValues.values())
				{
					if(!(value instanceof RfHid))
						continue;
					
					RfHid refHid = (RfHid)value;
					
					IRfNamedElement el = refHid.getElement();
					// Arguments that resolve to anything other than an RfField, including
					// unresolved ones, are not judged.
					if(!(el instanceof RfField))
						continue;
					
					RfField field = (RfField)el;
					
					// Trace of randomize(x, a) with rand x and plain a: x is skipped here and a
					// reaches addHits. randomize(a, b) with both plain gives two hits.
					if(field.isRand() || field.isRandc())
						continue;
					
					// The hit is placed on the randomize HID, not on the argument. Several
					// offending arguments in one call therefore share the same location and differ
					// only by field name in the message.
					addHits(path, hid, "randomize() call on non-rand variable '" + field.getName() + "'!");
				}
			}
		}
		return;
	}
}
