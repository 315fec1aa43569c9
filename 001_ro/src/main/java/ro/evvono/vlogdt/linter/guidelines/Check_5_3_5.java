/*
 * Reports get and put ports and exports whose names end with none of the allowed suffixes for
 * their kind. Each of the four kinds has its own comma-separated list parameter, and the single
 * inherited "suffix" parameter is hidden. runCheck turns each set into display text once, then
 * walks every port of the project and skips waived files and unresolvable types. For each
 * remaining port it picks the set by the type-name ending, stores that set's text in the inherited
 * suffixList and calls checkNameSuffix with the set. reportTimeouts adds a configuration error for
 * each of the four sets that is null or empty.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.Map;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_XVM_5_3_5;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion( "3.1" )
@CheckID( "XVM.5.3.5" )
@CheckName( "XVM.5.3.5" )
@CheckLabel( labels = { RuleLabel.NAME, RuleLabel.TLM_PORT, RuleLabel.STYLING, RuleLabel.METHOD, RuleLabel.VERIFICATION } )
@CheckTitle( "Naming of Get / Put Ports / Exports" )
@CheckDescription( "All get ports / exports must be named with an _get_port (or _get_export) suffix.\n"
		+ "All put ports / exports must be named with an _put_port (or _put_export) suffix.\n" + "\n"
		+ "Examples for default suffix values:\n" + "uvm_get_port my_get_port; // allowed\n"
		+ "uvm_get_port my_field; // not allowed\n" + "\n" + "uvm_put_port test_put_port; // allowed\n"
		+ "uvm_put_port my_field; // not allowed\n" + "\n" + "uvm_get_export my_get_export; // allowed\n"
		+ "uvm_get_export my_field; // not allowed\n" + "\n" + "uvm_put_export test_put_export; // allowed\n"
		+ "uvm_put_export my_field; // not allowed\n" + "\n" + "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving." )
@CheckAutofix( Autofix_XVM_5_3_5.class )
@CheckParameterOverride( name = "suffix", isVisible = false )
public class Check_5_3_5 extends AbstractNameCheck {

	// These parameter names are shared by the @CheckParameter annotations below and by the error
	// messages in reportTimeouts.
	public static final String PARAM_GET_PORT_SUFFIX = "getPortSuffix";
	public static final String PARAM_GET_EXPORT_SUFFIX = "getExportSuffix";
	public static final String PARAM_PUT_PORT_SUFFIX = "putPortSuffix";
	public static final String PARAM_PUT_EXPORT_SUFFIX = "putExportSuffix";

	// Type name of the port being checked; it is rewritten on each loop pass and quoted by
	// suggestName.
	private String currentTypeName;

	// Text form of each suffix set, built once at the start of runCheck so the loop only assigns
	// it.
	private String getPortSuffixList;
	private String getExportSuffixList;
	private String putPortSuffixList;
	private String putExportSuffixList;

	// Filled from the parameter's comma-separated value; by default it holds just "_get_port".
	@CheckParameter( name = PARAM_GET_PORT_SUFFIX, type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "_get_port", description = "Comma separated list of allowed suffixes for get ports." )
	private HashSet<String> getPortSuffixes;

	@CheckParameter( name = PARAM_GET_EXPORT_SUFFIX, type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "_get_export", description = "Comma separated list of allowed suffixes for get exports." )
	private HashSet<String> getExportSuffixes;

	@CheckParameter( name = PARAM_PUT_PORT_SUFFIX, type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "_put_port", description = "Comma separated list of allowed suffixes for put ports." )
	private HashSet<String> putPortSuffixes;

	@CheckParameter( name = PARAM_PUT_EXPORT_SUFFIX, type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "_put_export", description = "Comma separated list of allowed suffixes for put exports." )
	private HashSet<String> putExportSuffixes;

	public Check_5_3_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected void reportTimeouts() {
		// Each of the four sets is tested on its own, so several empty parameters give one error
		// each, and every call passes true as the second argument.
		if (getPortSuffixes == null || getPortSuffixes.isEmpty()) {
			addConfigError("Parameter \"" + PARAM_GET_PORT_SUFFIX + "\" must have at least one value!", true);
		}
		if (getExportSuffixes == null || getExportSuffixes.isEmpty()) {
			addConfigError("Parameter \"" + PARAM_GET_EXPORT_SUFFIX + "\" must have at least one value!", true);
		}
		if (putPortSuffixes == null || putPortSuffixes.isEmpty()) {
			addConfigError("Parameter \"" + PARAM_PUT_PORT_SUFFIX + "\" must have at least one value!", true);
		}
		if (putExportSuffixes == null || putExportSuffixes.isEmpty()) {
			addConfigError("Parameter \"" + PARAM_PUT_EXPORT_SUFFIX + "\" must have at least one value!", true);
		}
	}

	@Override
	public void runCheck() {
		// Cleared first so that a value left from an earlier run cannot stand for the first
		// element; each matching branch below sets it again.
		suffixList = null;
		// The text comes from a HashSet, whose iteration order is not fixed, so the listed order
		// of suffixes can differ from the order in the parameter.
		getPortSuffixList = DVTStringUtil.joinIterable(getPortSuffixes, ", ");
		getExportSuffixList = DVTStringUtil.joinIterable(getExportSuffixes, ", ");
		putPortSuffixList = DVTStringUtil.joinIterable(putPortSuffixes, ", ");
		putExportSuffixList = DVTStringUtil.joinIterable(putExportSuffixes, ", ");
		for (RfNamedElement namedElement : project.getAllPorts()) {
			// to allow file pre-waiving
			RfFileDef file = namedElement.getFile();
			if (file != null) {
				// Ports in waived files are dropped before type lookup and the timeout check.
				if (project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
					continue;
				}
			}
			// Assumes getAllPorts yields only RfField elements; any other kind throws
			// ClassCastException.
			RfField currentField = (RfField) namedElement;
			RfClass elementTypeRfClass = LintUtils.getClassOfField(currentField);
			if (elementTypeRfClass == null) {
				continue;
			}
			checkTimeout();
			currentTypeName = elementTypeRfClass.getName();
			// Example: uvm_blocking_get_port matches this branch and is tested against
			// getPortSuffixes, uvm_put_export reaches the last branch, and uvm_analysis_port
			// matches none and is not checked. suffixList is set just before each call so it names
			// the same set that checkNameSuffix receives.
			if (currentTypeName.endsWith("_get_port")) {
				suffixList = getPortSuffixList;
				checkNameSuffix(namedElement, getPortSuffixes);
			} else if (currentTypeName.endsWith("_get_export")) {
				suffixList = getExportSuffixList;
				checkNameSuffix(namedElement, getExportSuffixes);
			} else if (currentTypeName.endsWith("_put_port")) {
				suffixList = putPortSuffixList;
				checkNameSuffix(namedElement, putPortSuffixes);
			} else if (currentTypeName.endsWith("_put_export")) {
				suffixList = putExportSuffixList;
				checkNameSuffix(namedElement, putExportSuffixes);
			}
		}
	}

	@Override
	protected String suggestName(RfNamedElement element, String suffix) {
		// The type name comes from currentTypeName, so the message is right only while that field
		// still holds this element's type.
		return "Port '" + element.getName() + "' of type '" + currentTypeName
				+ "' must have one of the following suffixes: " + suffix + "!";
	}

	@Override
	protected Map<String, RfClass> onElement() {
		// No element map; ports come from project.getAllPorts().
		return null;
	}
}
