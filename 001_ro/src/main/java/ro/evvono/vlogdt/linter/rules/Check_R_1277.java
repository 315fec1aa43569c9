package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * In general, if you <b>do</b> need to reach down into the component hierarchy from a test or
 * env, use a wildcard at the start of the path name and provide the shortest possible unique name.
 *
 * <pre>
 * uvm_config_db#()::set(this, "my_env.slave_agent", "m_config", m_config); // not allowed
 *
 * uvm_config_db#()::set(null, "*my_env.slave_agent", "m_config", m_config); // allowed
 *
 * uvm_config_db#()::set(null, "cfg", "m_config", m_config); // allowed
 * </pre>
 *
 * Check supports pre-waiving.
 *
 */
@CheckVersion("23.2.26")
@CheckID("R.1277")
@CheckName("R.1277")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.CONFIG_DB, RuleLabel.VERIFICATION, RuleLabel.ARGUMENT})
@CheckTitle("Do not use an absolute hierarchical path name as the second argument to uvm_config_db::set")
@CheckDescription(
	"In general, if you do need to reach down into the component hierarchy from a test or env, use a wildcard at the start of the path name and provide the shortest possible unique name.\n"
	+ "\n"
	+ "Examples:\n"
	+ "\n"
	+ "uvm_config_db#()::set(this, \"my_env.slave_agent\", \"m_config\", m_config); // not allowed\n"
	+ "\n"
	+ "uvm_config_db#()::set(null, \"*my_env.slave_agent\", \"m_config\", m_config); // allowed\n"
	+ "\n"
	+ "uvm_config_db#()::set(null, \"cfg\", \"m_config\", m_config); // allowed\n"
	+ "\n"
	+ "Check supports pre-waiving.")
public class Check_R_1277
	extends OVMComplianceCheck
{
	// Compared with the function's full name, so a user function named set in another scope never
	// matches.
	final static String CONFIG_SET_FULL_NAME = "uvm_pkg::uvm_config_db.set";

	/**
	 * Hid Visitor which is used to analyse every HID of the project.<br>
	 * If the HID corresponds to a call to RfFunction {@code uvm_db_config::set},
	 * then the second argument is checked: a string which does not start with "*"
	 * and contains "." is reported as an absolute hierarchical path.
	 */
	private final class LocalHidVisitor
		extends RfHidVisitor
	{
		RfNamedElement owner;

		public boolean checkHid(RfHid hid)
		{
			if (hid == null || owner == null) return true;

			// Paths of files that hold collected elements are skipped; every other HID is checked.
			if (parserPaths.contains(parserPath)) return true;
			
			RfFileDef file = owner.getFile();
			// A HID whose owner has no file, or sits in an excluded file, is never reported.
			if (file == null || project.isOVMFile(file.getName())) return true;

			if (isWaived(parserPath)) return true;
			
			// at this point, we do have a declaration of this type
			IRfNamedElement element = hid.getElement();
			if (!(element instanceof RfFunction)) return true;

			checkTimeout();
			
			// check if it is a function call
			RfFunction function = (RfFunction) element;
			if (!function.getFullName().equals(CONFIG_SET_FULL_NAME)) return true;

			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
			// This loop assumes getMethodCalls gives a non-null list for a resolved function call.
			for (MethodCall methodCall : methodCalls)
			{
				if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty()) continue;
				
				for (Map.Entry<IRfFieldElement, IHidObject> entry : methodCall.argumentValuesMapRaw.entrySet())
				{
					IRfNamedElement argName = entry.getKey();
					
					if (!(argName instanceof RfField)) continue;
					
					RfField field = (RfField) argName;
					// Matched by parameter name, so the check holds whatever the position of the
					// argument.
					if (!field.getName().equals("inst_name")) continue;
					
					// check if second parameter does not start with "*"
					IHidObject value = entry.getValue();
					
					// Only implicit values are tested; their name holds the literal text with its
					// quotes, so the prefix test uses "\"*".
					if (!(value instanceof RfHidImplicit)) continue;
					
					// Example: "\"my_env.agent\"" is reported; "\"*my_env.agent\"" and "\"cfg\""
					// (no dot) are not. A dotted string built in a variable is not seen.
					if (!((RfHidImplicit) value).getName().startsWith("\"*") && ((RfHidImplicit) value).getName().contains("."))
					{
						addHits(parserPath, hid,
							"The second argument of uvm_db_config::set, " + ((RfHidImplicit) value).getName() + ", should not be an absolute hierarchical path!");
					}

				}
				
			}
			return true;
		}

		@Override
		public void setHolder(IHidHolder holder)
		{
			owner = (RfNamedElement) (((RfHidHolder) holder).getScope());
		}

		@Override
		public boolean visit(IHidObject hidObject)
		{
			return checkHid((RfHid) hidObject);
		}
	};

	public Check_R_1277(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	Set<RfNamedElement> elements;

	// Filled in run and emptied in unregisterCache, so paths from one run do not carry into the next.
	Set<ParserPath> parserPaths = new HashSet<>();
	@Override
	public void runCheck()
	{
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) return;

		// Collected before the visit, so the skip set in checkHid is complete when the first HID
		// is reached.
		elements = LintUtils.findRunTestClasses(project);
		for (RfNamedElement element : elements)
		{
			RfFileDef file = element.getFile();
			if (file == null) continue;
			ParserPath parserPath = file.getParserPath();
			if (parserPath == null) continue;
			parserPaths.add(parserPath);
		}
		rfProject.visitHidObject(rfProject, new LocalHidVisitor());
	}

	public boolean isWaived(ParserPath path)
	{
		return project.getProjectWaivers().isPathWaived(path, this);
	}
	
	@Override
	public void unregisterCache()
	{
		super.unregisterCache();
		
		parserPaths.clear();
	}
}
