/*
 * Reports calls to a task named start, made on a field whose class derives from the project's
 * sequence class, when the argument named sequencer is the implicit null. The check walks every
 * hid object in the project with a visitor and runs each one through a chain of early-return
 * filters: method call, not waived, a start task, a field receiver, and a class type that passes
 * the ancestry and specialization tests. Each visit returns true, so one hid object that does not
 * match never stops the walk. Nothing runs if the project has no sequence or sequence item class.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Starting a virtual sequence without a sequencer is not allowed.<br>
 * Virtual sequences <b>should</b> be started on the virtual sequencer to access common properties stored in a
 * sequencer object or to access the configuration database.
 *
 * <pre>
 * seq.start(null);       // not allowed
 * seq.start(sequencer);  // allowed
 * </pre>
 *
 * Check supports pre-waiving.
 *
 */
@CheckVersion("23.2.24")
@CheckID("R.1276")
@CheckName("R.1276")
@CheckLabel(labels = {RuleLabel.VIRTUAL_SEQUENCE, RuleLabel.VIRTUAL_SEQUENCER, RuleLabel.VERIFICATION})
@CheckTitle("Virtual sequences should be started on the virtual sequencer")
@CheckDescription(
	"Starting a virtual sequence without a sequencer is not allowed.\n"
	+ "Virtual sequences should be started on the virtual sequencer to access common properties stored in a sequencer object or to access the configuration database.\n"
	+ "\n"
	+ "Example:\n"
	+ "seq.start(null);       // not allowed\n"
	+ "seq.start(sequencer);  // allowed\n"
	+ "\n"
	+ "Check supports pre-waiving.")
public class Check_R_1276
	extends OVMComplianceCheck
{

	public Check_R_1276(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	@Override
	public void runCheck()
	{
		// Both classes are needed by the ancestry and specialization tests below, so without them
		// the check does nothing.
		if (project.sequenceItemClass == null || project.sequenceClass == null) return;
		
		project.getRfProject().visitHidObject(null, new RfHidVisitor() {

			@Override
			public boolean visit(IHidObject hidObject)
			{
				// Each visited object is cast to RfHid, so the walk is expected to yield only
				// RfHid instances.
				return checkHid((RfHid) hidObject);
			}

			public boolean checkHid(RfHid hid)
			{
				if (!hid.isMethodCall(false)) return true;

				// The waiver test uses the current parserPath rather than anything taken from the
				// hid.
				if (isWaived(parserPath)) return true;
				
				// at this point we have a method call
				checkTimeout();
				
				IRfNamedElement element = hid.getElement();
				if (!(element instanceof RfFunction)) return true;
				// check that we call a task
				RfFunction task = (RfFunction) element;
				if (!task.isTask()) return true;

				// check that task is start
				if (!"start".equals(task.getName())) return true;

				// The parent hid is the receiver of the call, so in seq.start(null) it resolves to
				// seq.
				Hid parentHid = hid.getParentHid();
				if (parentHid == null) return true;
			
				IRfNamedElement owner = parentHid.getElement();
				// Only calls made through a field are checked, so a start called without a
				// receiver, or through a non-field element, is ignored.
				if (!(owner instanceof RfField)) return true;
				
				// at this point we have a method call to the start task
				RfField field = (RfField) owner;
				
				IRfAssociatedTypeElement associatedElement = field;
				// The field's declared type is resolved to its class so that its ancestry can be
				// tested.
				RfNamedElement type = LintUtils.resolveAssociatedElement(associatedElement);
				if (!(type instanceof RfClass)) return true;
				
				RfClass rfClass = (RfClass) type;
				
				if (!(LintUtils.hasAncestor(rfClass, project.sequenceClass))) return true;
				
				// Only classes for which LintUtils.isParentSpecializedWithout reports true for the
				// sequence and sequence item classes go on to the argument scan.
				if (!LintUtils.isParentSpecializedWithout(rfClass, project.sequenceClass, project.sequenceItemClass)) return true;

				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
				if (methodCalls == null || methodCalls.isEmpty()) return true;

				for (MethodCall methodCall : methodCalls)
				{
					// A call with no argument map cannot be judged, so it is skipped.
					if (methodCall.argumentValuesMapRaw == null) continue;
					
					for (Map.Entry<IRfFieldElement, IHidObject> entry : methodCall.argumentValuesMapRaw.entrySet())
					{
						IRfNamedElement argName = entry.getKey();
						IHidObject value = entry.getValue();
						if (!"sequencer".equals(argName.getName())) continue;
						
						// Only a literal null, seen as an implicit hid named "null", is reported,
						// so seq.start(m_seqr) passes while seq.start(null) produces a hit.
						if (value instanceof RfHidImplicit && "null".equals(((RfHidImplicit) value).getName()))
						{
							StringBuilder builder = new StringBuilder();
							builder.append("Virtual sequence '");
							builder.append(field.getName());
							builder.append("' is calling '");
							builder.append("start");
							builder.append("' without a virtual sequencer!");
							addHits(parserPath, hid, builder.toString());
						}
						// Only the first argument named sequencer is checked in each call, whether
						// or not it was null.
						break;
					}
				}
				
				return true;
			}
		});
	}

	// Reports whether the project's waivers exempt the given path from this check.
	private boolean isWaived(ParserPath path)
	{
		return project.getProjectWaivers().isPathWaived(path, this);
	}
	
}
