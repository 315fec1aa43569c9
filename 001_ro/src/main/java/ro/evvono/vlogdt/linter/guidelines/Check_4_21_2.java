/*
 * Reports uvm_config_db get calls whose literal field name has no matching set call in the
 * project. collectConfigCalls walks every hierarchical identifier once and files each get or set
 * with a literal field_name into getCalls or setCalls. runCheck then indexes the classes by simple
 * name and, for each get, scans the sets that have the same field name. A get and a set match when
 * either one has no usable inst_name, or when resolveClass maps both (cntxt plus inst_name) to the
 * same class. The collected sets and the class index persist until unregisterCache clears them.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

//@formatter:off
@CheckVersion ("21.1.17")
@CheckID ("XVM.4.21.2")
@CheckName("XVM.4.21.2")
@CheckLabel (labels = { RuleLabel.CONFIG_DB, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle ("uvm_config_db::get calls must have a corresponding uvm_config_db::set call")
@CheckDescription (
		"All uvm_config_db::get calls should have a corresponding uvm_config_db set call in order to be able to retrieve the value set for that field.\n\n"
			+ "LIMITATION: This rule skips those calls for which the field name or instance name is not a literal string, or if the string contains the wildcard character '*'.\n\n"
			+ "Check supports pre-waiving."
)
@CheckReapplyDisable
//@formatter:on
public class Check_4_21_2 extends OVMComplianceCheck
{
	// Filled only by collectConfigCalls; each entry has a non-null fieldName, while instName and
	// context may be null.
	private Set<CustomMethodCall> getCalls = new HashSet<CustomMethodCall>();
	private Set<CustomMethodCall> setCalls = new HashSet<CustomMethodCall>();
	// Maps a simple class name to its class and serves both the first inst_name segment and field
	// types; when two classes share a simple name, the one put last wins.
	Map<String, RfClass> classesByName = new HashMap<String, RfClass>();

	public Check_4_21_2(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	@Override
	public void runCheck()
	{
		final RfProject rfProject = project.getRfProject();

		if (rfProject == null)
		{
			return;
		}

		collectConfigCalls(rfProject);

		// Index all project classes by their simple name.
		project.getAllClasses().forEach(rc -> classesByName.put(rc.getName(), rc));

		for (CustomMethodCall c : getCalls)
		{
			// Resolved once per get, outside the inner loop, and null when neither cntxt nor the
			// first inst_name segment names a known class; in that case only a set without
			// inst_name can match.
			RfClass rcFromFixedArgument = resolveClass(c, findDeclaringClass(c));

			checkTimeout();

			boolean hitGet = false;

			for (CustomMethodCall s : setCalls)
			{
				if (!c.fieldName.equals(s.fieldName))
				{
					continue;
				}

				// A missing inst_name on either side (absent, not an implicit value, or containing
				// '*') counts as a match, so the get is not reported.
				if (c.instName == null || s.instName == null)
				{
					hitGet = true;
					break;
				}

				RfClass rcFromFixedArgumentSet = resolveClass(s, findDeclaringClass(s));

				// Both sides must resolve to a class, so two unresolved calls with literal
				// inst_names do not match each other.
				if (rcFromFixedArgument != null && rcFromFixedArgumentSet != null && rcFromFixedArgumentSet.equals(rcFromFixedArgument))
				{
					hitGet = true;
				}
			}

			if (!hitGet)
			{
				// The hit is placed at the get call's own path and occurrence, and the message
				// names the called method and the literal field name.
				addHit(
						c.path,
						c.methodCall.getOccurrence(),
						"'" + HidUtils.toNiceString(c.methodCall.getMethodHid()) + "' call for field name: " + c.fieldName.getName() + " does not have a corresponding uvm_config_db::set call!"
				);
			}
		}
	}

	// Derives the starting class from the cntxt argument. For a plain identifier it is the class
	// enclosing the referenced element, and for an access with arguments it is the class type that
	// access yields. Any other or missing context gives null, and resolveClass then treats the
	// first inst_name segment as a class name.
	private RfClass findDeclaringClass(CustomMethodCall c)
	{
		RfClass declaringClass = null;

		if (c.context instanceof RfHid)
		{
			final IRfNamedElement e = ((RfHid) c.context).getElement();

			if (e == null)
			{
				return null;
			}

			final IRfScopeElement scopeElement = e.getEnclosingScope();
			if (scopeElement instanceof RfClass)
			{
				declaringClass = (RfClass) scopeElement;
			}
		}

		// Checked after the RfHid case, so when both apply this result replaces the
		// enclosing-scope one.
		if (c.context instanceof RfHidAccessArgs)
		{
			IRfNamedElement e = ((RfHidAccessArgs) c.context).getAssociatedType();
			if (e instanceof RfClass)
			{
				declaringClass = (RfClass) e;
			}
		}

		return declaringClass;
	}

	// Follows the dotted instance name through class members to the class it designates.
	private RfClass resolveClass(CustomMethodCall c, RfClass rfClass)
	{
		if (c.instName == null)
		{
			return null;
		}

		int start = 0;
		// Quotes are stripped before splitting, so "env.agent[0].drv" yields env, agent[0] and
		// drv.
		String[] components = c.instName.toString().replace("\"", "").split("\\.");

		// With no context class, the first segment must itself name a class, matched first by
		// simple name and then by full name, and it is consumed so the walk starts at the second
		// segment.
		if (rfClass == null)
		{
			if (components.length == 0)
			{
				return null;
			}
			

			String classBase = components[start];
			RfClass rcClassBase = classesByName.get(classBase);
			if (rcClassBase == null)
			{
				Optional<RfClass>  classBase2 = classesByName.values().stream().filter(cl -> cl.getFullName().equals(classBase))
						.findFirst();
				if (!classBase2.isPresent())
				{
					return null;
				}
				rcClassBase = classBase2.get();
			}
			rfClass = rcClassBase;
			start++;
		}

		for (int i = start; i < components.length; i++)
		{
			// The index suffix is dropped so that array members resolve by name; agent[0] looks up
			// member agent.
			int j = components[i].indexOf('[');

			String objectName;
			if (j == -1)
			{
				objectName = components[i];
			}
			else
			{
				objectName = components[i].substring(0, j);
			}

			IRfNamedElement rfClassMember = rfClass.getMember(objectName, null, null, true, true, true, false, false);

			// An unknown member, or a member whose type is not an indexed class, ends the walk
			// early and returns the class reached so far rather than null.
			if (rfClassMember == null)
			{
				break;
			}

			String type = "";
			if (rfClassMember instanceof RfField)
			{
				DataType dt = ((RfField) rfClassMember).getDataType();
				type = dt != null ? dt.getType() : null;
			}

			// Field types are looked up by simple name; for example, a field drv of type my_driver
			// moves the walk to class my_driver.
			RfClass memberClass = classesByName.get(type);
			if (memberClass == null)
			{
				break;
			}

			rfClass = memberClass;
		}

		return rfClass;
	}

	private void collectConfigCalls(RfProject runtimeProject)
	{
		// The visitor returns true for every identifier, including those it skips.
		runtimeProject.visitHidObject(null, new RfHidVisitor()
		{
			public boolean checkHid(RfHid hid)
			{
				if (hid == null)
				{
					return true;
				}

				if (!hid.isMethodCall(false))
				{
					return true;
				}

				if (!(hid.getElement() instanceof RfFunction))
				{
					return true;
				}

				// A null parserPath counts as waived, so identifiers without a path are never
				// collected.
				if (isWaived(parserPath))
				{
					return true;
				}

				checkTimeout();

				String fileName = LintUtils.normalizePath(parserPath.toString());

				if (project.isOVMFile(fileName))
				{
					return true;
				}

				// Only calls whose prefix has the class type uvm_pkg::uvm_config_db are examined;
				// one identifier may expand to several method calls.
				if (isCalledOnClass(hid, "uvm_pkg::uvm_config_db"))
				{
					List<MethodCall> list = MethodCallUtils.getMethodCalls(hid);

					if (list.isEmpty())
					{
						return true;
					}

					for (MethodCall methodCall : list)
					{
						String method = methodCall.getMethodHid().getName();

						if (method.equals("get") || method.equals("set"))
						{
							CustomMethodCall customMethodCall = buildCustomMethodCall(methodCall);

							if (customMethodCall == null)
							{
								continue;
							}

							if (method.equals("get"))
							{
								getCalls.add(customMethodCall);
							}
							else
							{
								setCalls.add(customMethodCall);
							}
						}
					}
				}
				return true;
			}

			private CustomMethodCall buildCustomMethodCall(MethodCall m)
			{
				// Scans the named arguments. field_name and inst_name are kept only as implicit
				// values, and an inst_name containing '*' is left null, so it later matches any
				// set with the same field name.
				if (m.argumentValuesMapRaw == null)
				{
					return null;
				}

				RfHidImplicit fieldName = null;
				RfHidImplicit instName = null;
				IHidObject cntxt = null;
				for (IRfNamedElement name : m.argumentValuesMapRaw.keySet())
				{
					IHidObject hidArg = m.argumentValuesMapRaw.get(name);

					if (name.getName().equals("field_name") && hidArg instanceof RfHidImplicit)
					{
						fieldName = (RfHidImplicit) hidArg;
					}
					else if (name.getName().equals("inst_name") && hidArg instanceof RfHidImplicit && !((RfHidImplicit) hidArg).getName().contains("*"))
					{
						instName = (RfHidImplicit) hidArg;
					}
					else if (name.getName().equals("cntxt"))
					{
						cntxt = hidArg;
					}
				}

				if (fieldName == null)
				{
					return null;
				}

				return new CustomMethodCall(parserPath, m, cntxt, instName, fieldName);
			}

			// True only when the call's parent access has a class type whose full name equals
			// className exactly; a missing access or a non-class type gives false.
			private boolean isCalledOnClass(RfHid hid, String className)
			{
				HidAccess parentAccess = hid.getParentAccess();

				if (parentAccess == null)
				{
					return false;
				}
				IRfNamedElement callerType = parentAccess.getAssociatedType();

				if (callerType != null && callerType instanceof RfClass)
				{
					String typeFullname = ((RfClass) callerType).getFullName();

					if (typeFullname != null && typeFullname.equals(className))
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}

			@Override
			public boolean visit(IHidObject o)
			{
				return checkHid((RfHid) o);
			}
		});
	}

	public boolean isWaived(ParserPath path)
	{
		if (path == null)
		{
			return true;
		}

		return project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void unregisterCache()
	{

		super.unregisterCache();
		// Clears the collected calls and the class index so a later run starts empty; runCheck
		// itself never clears them.
		setCalls.clear();
		getCalls.clear();
		classesByName.clear();
	}

}
