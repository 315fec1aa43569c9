/*
 * Reports nets of a custom nettype that have more than one driver, after discounting drivers whose
 * value is an allowed name. runCheck walks the project and calls checkUnused on every instance
 * holder whose declaration is not waived. During that walk this check is the callback. addOperator
 * records each operator that writes to a field, and lintingCheckUnused compares the holder's
 * driver count with those records. The records go into driversByField, which unregisterCache
 * empties.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNetTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * R.1384 - Signal has multiple drivers for custom nettypes
 * 
 */
@CheckVersion("25.1.7")
@CheckID("R.1384")
@CheckName("R.1384")
@CheckLabel(labels = { RuleLabel.SIGNAL, RuleLabel.SYNTHESIS, RuleLabel.DESIGN })
@CheckTitle("Signal has multiple drivers for custom nettypes")
@CheckDescription(
		"This check flags custom nettype signals that have multiple drivers.\n\n"
		+ "Example:\n" + "nettype int my_nettype;\n" + "my_nettype field;  // not allowed, it has multiple drivers\n"
		+ "assign field = 1;\n" + "assign field = 3;\n\n" + "nettype int my_nettype2;\n"
		+ "my_nettype field2;  // allowed iff <allowedDriverNames> contains 'IGNORE_VALUE'\n"
		+ "assign field2 = IGNORE_VALUE;\n" + "assign field2 = 3;\n\n" + "Check supports pre-waiving.")
public class Check_R_1384 extends OVMComplianceCheck implements ILintingInstanceHolderCallback {
	
	// Compared with the name of the resolved RfNetTypeAlias, so a listed nettype disables the
	// check for every net of that type.
	@CheckParameter(name = "filteredNettypeNames", description = "Comma separated list of custom nettype names for which the multiple drivers check should not be performed.", defaultValue = "", //$NON-NLS-1$ //$NON-NLS-2$
			required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> filteredNettypeNames;
	
	// Compared only when a driver's first right-hand value is an IHid; a constant or an expression
	// on the right never matches.
	@CheckParameter(name = "allowedDriverNames", description = "Comma separated list of driver names. If a signal is driven by any of the specified values, that assignment is ignored.", defaultValue = "", //$NON-NLS-1$ //$NON-NLS-2$
			required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> allowedDriverNames;
	
	// Filled by addOperator while checkUnused walks the design, then read in lintingCheckUnused;
	// cleared in unregisterCache so counts do not carry over to the next run.
	private Map<RfField, List<RfHidOperator>> driversByField = new HashMap<>();
	
	public Check_R_1384(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		BuildConfigManagerCommon.PrecompileGlobalMode precompileGlobalMode = BuildConfigManager.getPrecompileGlobalMode(project.getProject());
		// Every file is updated only when there is no global precompile or it is auto-loaded; the
		// flag is passed unchanged to each checkUnused call.
		boolean updateAllFiles = precompileGlobalMode == BuildConfigManagerCommon.PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE || precompileGlobalMode == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD;
		
		// Every branch returns true, so whether the walk continues never depends on a waiver or a
		// hit.
		project.getRfProject().accept(project.getRfProject(), (e) -> {
			if (!(e instanceof RfInstanceHolder)) {
				return true;
			}
			
			checkTimeout();
			if (isExcludedElement(e.getDeclaration())) {
				return true;
			}
			
			((RfInstanceHolder) e).checkUnused(project.getRfProject(), updateAllFiles, getCallback());
			return true;
		});
		
	}
	
	private ILintingInstanceHolderCallback getCallback() {
		return this;
	}
	
	@Override
	public void lintingCheckUnused(RfProject project, RfField en, Map<IRfNamedElement, RfInstanceHolder.UnusedCheck> checkMap, boolean mustUpdateCheckMap,
			LibraryPackageScope alreadyProcessedPrecompiledInstances) {
		// Only nets take part; variables are ignored even when they have several writers.
		if (!en.isNet()) {
			return;
		}
		
		RfInstanceHolder.UnusedCheck unusedCheck = checkMap.get(en);
		
		if (unusedCheck == null) {
			return;
		}
		
		int drivers = unusedCheck.getDriverCount();
		
		// A single driver never counts as a conflict, and ports that are not outputs are skipped
		// whatever their driver count.
		if (drivers <= 1 || (en instanceof RfPort && !en.isOutput())) {
			return;
		}
		
		// Array and list types are unwrapped down to their element type, so an unpacked array of
		// my_nettype still resolves to the my_nettype alias.
		IRfNamedElement typeElem = en.getResolvedType(true);
		while (typeElem instanceof IRfListType) {
			typeElem = ((IRfListType) typeElem).getResolvedType(true);
		}
		if (!(typeElem instanceof RfNetTypeAlias)) {
			return;
		}
		
		if (filteredNettypeNames.contains(typeElem.getName())) {
			return;
		}
		
		List<RfHidOperator> allWriters = driversByField.get(en);
		int subtract = 0;
		
		// subtract counts the writers whose value is not an allowed name, so allWriters.size() -
		// subtract is the number of allowed-name writers.
		if (allWriters != null && !allWriters.isEmpty()) {
			for (RfHidOperator hop : allWriters) {
				IHidObject rhValue = hop.getFirstRHValue();
				
				if (rhValue instanceof IHid && allowedDriverNames.contains(((IHid) rhValue).getName())) {
					continue;
				}
				
				subtract++;
			}
		}
		
		// drivers whose value is one of the allowed driver names are not counted
		if ((drivers - ((allWriters == null) ? 0 : allWriters.size() - subtract)) > 1) {
			addHit(en, "Custom nettype signal '" + ((RfNamedElement) en).getName() + "' has multiple drivers!"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	@Override
	public void addOperator(ParserPath parserPath, RfHidOperator hop) {
		// For an indexed or member access such as field[3] = x, the parent hid is used, so a write
		// to part of a field is recorded against the whole field.
		IHidObject lvalue = hop.getLHValue();
		
		if (lvalue instanceof RfHidAccess) {
			lvalue = ((RfHidAccess) lvalue).getParentHid();
		}
		
		if (!(lvalue instanceof RfHid)) {
			return;
		}
		
		// Writers whose left side resolves to anything other than an RfField are not recorded.
		if (((RfHid) lvalue).getElement() instanceof RfField field) {
			List<RfHidOperator> allDrivers = driversByField.get(field);
			
			if (allDrivers == null) {
				allDrivers = new ArrayList<>();
				driversByField.put(field, allDrivers);
			}
			
			allDrivers.add(hop);
		}
	}
	
	private boolean isExcludedElement(RfDefElement module) {
		// A missing declaration is treated as waived, so its instance holder is never walked.
		if (module == null) {
			return true;
		}
		
		return project.getProjectWaivers().isPathWaived(module.getParserPath(), this);
	}
	
	/**
	 * Called by the instance holder while it walks the design.
	 */
	@Override
	public void notifyCheckAlive() {
		checkTimeout();
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Clearing after the superclass cleanup stops writers recorded in one run from being
		// counted again in the next.
		driversByField.clear();
	}
}
