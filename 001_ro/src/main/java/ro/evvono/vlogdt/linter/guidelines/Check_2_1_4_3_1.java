package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;

@CheckDate("2013-05-30")
@CheckID("XVM.2.1.4.3.1")
@CheckName("XVM.2.1.4.3.1")
@CheckTitle("Monitor / Driver connect phase method must connect virtual interfaces")
@CheckDescription("The monitor / driver connect method must connect the local virtual interface to the one passed in through the configuration space.\n"
        + "Example:\n"
        + "function void my_comp::connect_phase();\n"
        + "  xvm_object tmp;\n"
        + "  vif_container #( virtual cfg_if.bfm_mp ) cfg_vif_bfm_mp_container_h;\n"
        + "  `xvm_info( get_type_name(), \"connecting virtual interface\", XVM_HIGH);\n"
        + "  if(!get_config_object(\"cfg_vif_bfm_mp_container_h\", tmp)) begin\n"
        + "    `xvm_fatal( get_type_name(), \"Can't get the cfg_vif_bfm_mp_container_h object from factory\");\n"
        + "  end\n"
        + "  if( !$cast(cfg_vif_container_h, tmp) ) then begin\n"
        + "    `xvm_fatal( get_type_name(), \"Cast failed for type cfg_if.bfm_mp\" );\n"
        + "  end\n"
        + "  if (cfg_vif_container_h.m_vif_h == null) begin\n"
        + "    `xvm_fatal( get_type_name(), \"DUT virtual interface from config is null!\");\n"
        + "  end\n"
        + "  m_cfg_vif_h = cfg_vif_bfm_mp_container_h.m_vif_h;\n"
        + "endfunction: connect_phase")
public class Check_2_1_4_3_1 extends OVMComplianceCheck
{

	public Check_2_1_4_3_1(OVMProject ovmProject, OVMComplianceCategory ovmCategory)
	{
		super(ovmProject, ovmCategory);
	}

	@Override
	public void runCheck()
	{
		// Drivers and monitors are checked the same way; either map may be null.
		if (project.fDrivers != null)
		{
			for (RfClass driver : project.fDrivers.values())
			{
				checkComponent(driver);
			}
		}

		if (project.fMonitors == null)
		{
			return;
		}

		for (RfClass mon : project.fMonitors.values())
		{
			checkComponent(mon);
		}
	}

	private void checkComponent(RfClass klass)
	{
		// Each step below returns after the first hit, so a class gets at most one failure message
		// per run.
		checkTimeout();

		String xvmConnectPhaseMethodName = project.getConnectPhaseMethodName();

		// see if class has a connect phase method defined
		RfFunction conCall = klass.getFunctionWithPrefix(xvmConnectPhaseMethodName, 1, 1,
		    IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		if (conCall == null)
		{
			// there is no sense to continue search for calls
			addHit(klass, "'" + klass.getName() + "' does not define " + xvmConnectPhaseMethodName + "()!");
			return;
		}

		// 
		// See if there is a virtual interface member declared
		// 
		RfField vifMember = XVMLintUtils.getFirstField(klass);
		if (vifMember == null)
		{
			addHit(klass, "'" + klass.getName() + "' does not have a virtual interface member!");
			return;
		}

		// 
		// see that get_config_object() is called inside the method, and get its second argument
		// 
		List<RfFunctionCall> getConfigCalls = conCall.getFunctionCallsWithPrefix("get_config_object", 1); //$NON-NLS-1$

		if ((getConfigCalls == null) || getConfigCalls.isEmpty())
		{
			addHit(conCall, "get_config_object() was not called to get the configuration object in '" + klass.getName()
			    + "' 's connect phase method!");
			return;
		}

		// the second argument has to match the second argument of the $cast call
		String getConfigSecondArg = getConfigCalls.get(0).getArgumentValue(1);
		if (getConfigSecondArg == null)  // second argument was not passed
		{
			addHit(getConfigCalls.get(0), "second argument missing in get_config_object() call!");
			return;
		}

		//
		// get local variable declared in the connect method, and see if there's something of type xxx_vif_container
		// 
		List<RfField> localVars = conCall.getVarsWithPrefix(Integer.MAX_VALUE, "", 2);

		if ((localVars == null) || localVars.isEmpty())
		{
			addHit(conCall, xvmConnectPhaseMethodName + "() does not declare any local vif container variable!");
			return;
		}

		// search for  a local variable that is of type xxx_vif_container
		RfField localVifContainer = null;

		for (RfField variable : localVars)
		{
			// The first local whose type name ends in "vif_container" is taken as the container,
			// even if there are several.
			if ((variable.getDataType() != null) && (variable.getDataType().getType() != null) && variable.getDataType().getType().endsWith("vif_container")) //$NON-NLS-1$
			{
				localVifContainer = variable; // found it; break loop
				break;
			}
		}

		if (localVifContainer == null)	// not good
		{
			addHit(conCall, xvmConnectPhaseMethodName + "() does not declare any local vif container variable!");
			return;
		}

		//
		// Now that we have the name of the local variable passed through $cast, search for the $cast call & arguments
		// 
		List<RfFunctionCall> castCalls = conCall.getFunctionCallsWithPrefix("$cast", 1); //$NON-NLS-1$

		if ((castCalls == null) || castCalls.isEmpty())
		{
			addHit(conCall, "$cast() was not called for the configuration object in '" + klass.getName() + "' 's connect phase method!");
			return;
		}

		// search the calls for one that casts the configuration object into the local vif container
		boolean castFound = false;

		for (RfFunctionCall cast : castCalls)
		{
			String firstArg = cast.getArgumentValue(0);
			String secondArg = cast.getArgumentValue(1);
			// The cast must go into the container from the get_config handle, e.g. $cast(c_h, tmp)
			// after get_config_object("name", tmp).
			if ((firstArg != null) && (secondArg != null) && firstArg.equals(localVifContainer.getName()) && secondArg.equals(getConfigSecondArg))
			{
				castFound = true;
				break;
			}
		}

		if (!castFound)
		{
			addHit(conCall, "$cast() was not called for the configuration object in '" + klass.getName() + "' 's connect phase method!");
			return;
		}

		// 
		// Now, we must assure that the local vif member of the class is assigned from the local vif container
		// 
		List<RfFunctionCall> vifConnectCalls = conCall.getFunctionCallsWithPrefix(localVifContainer + ".", 2); //$NON-NLS-1$

		if ((vifConnectCalls == null) || vifConnectCalls.isEmpty())
		{
			addHit(conCall, "'" + klass.getName() + "' does not connect local virtual interface to the one passed in through the configuration space!");
			return;
		}

		boolean connectDone = false;

		for (RfFunctionCall connectCall : vifConnectCalls)
		{
			// The connection counts only when the class's virtual interface field is the left-hand
			// side of an assignment that reads from the container.
			if (vifMember.getName().equals(connectCall.getLValue()))
			{
				// got it!
				reportHit(connectCall, "'" + klass.getName()
				    + "' connect phase method connects local virtual interface to the one passed in through the configuration space!");
				connectDone = true;
				break;
			}
		}

		if (!connectDone)
		{
			addHit(conCall, "'" + klass.getName() + "' does not connect local virtual interface to the one passed in through the configuration space!");
			return;
		}
	}
}
