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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;

/**
 * A functor used to check rule XVM.2.1.4.2.3
 */
@CheckDate("2013-05-30")
@CheckID("XVM.2.1.4.2.3")
@CheckName("XVM.2.1.4.2.3")
@CheckTitle("Manually grab configuration")
@CheckDescription("Do not rely on the apply_config_settings() parent method for getting configuration.\n"
		+ "The build phase method must call get_config_object to get the component''s configuration when configuration is required.\n"
		+ "Automating configuration saves you one or more explicit get_config calls, but you lose the ability to control which fields get set and in what order (it may be important).\n"
		+ "Often the explicit get_config calls are important in understanding and debugging your designs.\n"
		+ "\nImplementation Notes:\n" + "This rule applies only to components that have configuration members.\n"
		+ "A configuration member is any field of the component class that inherits from xvm_object and that isn't a sequence_item or a TLM port.")
public class Check_2_1_4_2_3 extends OVMComplianceCheck
{
	/**
	 * Constructor.
	 * 
	 * @param ovmProject
	 *          - the {@link OVMProject} to which this check belongs to
	 * @param ovmCategory
	 *          - the {@link OVMComplianceCategory} to which the check belongs to
	 */
	public Check_2_1_4_2_3(OVMProject ovmProject, OVMComplianceCategory ovmCategory)
	{
		super(ovmProject, ovmCategory);
	}

	@Override
	public void runCheck()
	{
		String xvmBuildPhaseMethodName = project.getBuildPhaseMethodName();
		// Only components that define a build phase method are checked, and those with no
		// configuration members are skipped after it.
		for (RfClass testClass : project.getAllComponents().values()) // get XVM components
		{
			RfFunction xvmBuild = testClass.getFunctionWithPrefix(xvmBuildPhaseMethodName, 1,
					1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			if (xvmBuild == null)
			{
				continue;
			}

			checkTimeout();

			if (!hasConfigurationMembers(testClass))
			{
				continue;
			}

			// One matching call anywhere in the build method is enough to pass; no passed hit is
			// recorded.
			List<RfFunctionCall> getConfigCalls = xvmBuild.getFunctionCallsWithPrefix("get_config_object", 1); //$NON-NLS-1$

			if ((getConfigCalls == null) || getConfigCalls.isEmpty())
			{
				addHit(xvmBuild, xvmBuild.getName() + "() method doesn't call get_config_object()!"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * These field initializers run after the super constructor, so fOVMProject is already set when
	 * the library prefix is applied.
	 */
	final String fOvmUvmObjectName = OVMUtils.prependLibraryPrefixTo(this.project.getLibraryKind(), "_object");

	/**
	 * Port, export and FIFO types with the library prefix; fields of these types are not
	 * configuration members.
	 */
	private String[] fTlmClasses = new String[] {

	OVMUtils.prependLibraryPrefixTo(this.project.getLibraryKind(), "_analysis_port"),

	OVMUtils.prependLibraryPrefixTo(this.project.getLibraryKind(), "_put_port"),

	OVMUtils.prependLibraryPrefixTo(this.project.getLibraryKind(), "_get_port"),

	OVMUtils.prependLibraryPrefixTo(this.project.getLibraryKind(), "_analysis_export"),

	OVMUtils.prependLibraryPrefixTo(this.project.getLibraryKind(), "_put_export"),

	OVMUtils.prependLibraryPrefixTo(this.project.getLibraryKind(), "_get_export"),

	OVMUtils.prependLibraryPrefixTo(this.project.getLibraryKind(), "_tlm_analysis_fifo"),

	OVMUtils.prependLibraryPrefixTo(this.project.getLibraryKind(), "_tlm_fifo")

	};

	/**
	 * Returns true for the first local field whose class derives from the library object class and
	 * is neither a component, a sequence item nor one of the TLM types; inherited fields are not
	 * looked at.
	 */
	boolean hasConfigurationMembers(RfClass klass)
	{
		List<RfField> classFields = klass.getLocalFields();
		if (classFields == null)
		{
			return false;
		}

		for (RfField field : classFields)
		{
			// Fields without a resolvable class type, such as those of built-in types, are
			// ignored.
			RfClass classType = LintUtils.getClassOfField(field);
			if (classType == null)
			{
				continue;
			}

			// ok, we have a class type, see if it's derived directly or indirectly from xvm_object
			if (!classType.isSubClass(fOvmUvmObjectName, true))
			{
				continue;
			}

			// we have something derived directly or indirectly from xvm_object, let's see if it's a component, a sequence item or a TLM port
			if (classType.isSubClass(project.fOvmComponent) || classType.isSubClass(project.fOvmSequenceItem))
			{
				continue;
			}

			boolean isTLM = false;
			for (String tlmClass : fTlmClasses)
			{
				if (classType.isSubClass(tlmClass, true))
				{
					isTLM = true;
					break;
				}
			}

			if (isTLM)
			{
				continue;
			}
			
			return true; // found a "good" member: not a sequence_item, not TLM port, not component, but still derived from xvm_object
		}

		return false;
	}
}
