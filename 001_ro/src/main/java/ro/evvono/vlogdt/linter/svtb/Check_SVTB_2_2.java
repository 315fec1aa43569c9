/*
 * Reports source files whose path ends with none of the allowed extensions. runCheck picks the
 * files according to checkFiles: top files, included files, or both. Included files are first
 * narrowed by filterByIncludedScopes to those included in the chosen scopes. In the combined mode
 * the two groups are split into three disjoint sets, so each file is checked once under a label
 * naming its group. checkExtensions applies waivers and adds one hit for each failing path.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

/**
 * Checks that top and/or included source files use one of the allowed extensions.
 *
 * <p>
 * The check supports pre-waiving.
 */
@CheckVersion("3.1")
@CheckID("SVTB.2.2")
@CheckName("SVTB.2.2")
@CheckLabel(labels = {RuleLabel.FILE})
@CheckTitle("Use only legal file extensions")
@CheckDescription("Use 'allowedExtensions' for source code files.\n\nCheck supports pre-waiving.")
public class Check_SVTB_2_2 extends OVMComplianceCheck { 
	@CheckParameter(defaultValue = ".sv, .svh",
			description = "Comma separated list of allowed extensions.",
			name = "allowedExtensions",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING)
	protected Set<String> allowedExtensions;
	
	// runCheck acts only on "top", "included" and "included_and_top"; any other value checks
	// nothing.
	@CheckParameter(defaultValue = "included_and_top",
			description = "Specify which files to check, included, top or included_and_top files.",
			name = "checkFiles",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.STRING)
	protected String checkFiles;
	
	// The recognized names are module, interface, class and package; other names add no scope.
	@CheckParameter(defaultValue = "",
			description = "Comma separated list of include scopes to be checked: "
					+ "module, interface, package, class. "
					+ "All the files included in the specified scopes must have an allowed extension."
					+ "When empty, all included files are checked.",
			name = "checkIncludedScopes",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING)
	protected Set<String> checkIncludedScopes;
	
	public Check_SVTB_2_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if ("top".equals(checkFiles)) {
			checkExtensions(project.getAllTopFiles(), "Top");
		} else if ("included".equals(checkFiles)) {
			checkExtensions(filterByIncludedScopes(project.getAllIncludedFiles()), "Included");
		} else if ("included_and_top".equals(checkFiles)) {
			// Copies are made so the removals below do not change the collections returned by the
			// project or by filterByIncludedScopes.
			final var topFiles = new HashSet<>(project.getAllTopFiles());
			final var includedFiles = new HashSet<>(filterByIncludedScopes(project.getAllIncludedFiles()));
			final var intersection = new HashSet<>(topFiles);
			intersection.retainAll(includedFiles);
			
			// reuse the collections
			topFiles.removeAll(intersection);
			includedFiles.removeAll(intersection);
			
			checkExtensions(topFiles, "Top");
			checkExtensions(includedFiles, "Included");
			checkExtensions(intersection, "Top and included");
		}
	}

	private Set<ParserPath> filterByIncludedScopes(
			HashMap<ParserPath, Set<Class<? extends RfNamedElement>>> fileScopes) {
		if(checkIncludedScopes.isEmpty()) {
			// Returns the map's key set view itself; a caller that changes the result must copy it
			// first, as the combined mode does.
			return fileScopes.keySet();
		}
		
		final var pathsToCheck = new HashSet<ParserPath>();
		// If only unrecognized names are given, this set stays empty and no file passes the filter
		// below.
		final var definitionScopeSet = new HashSet<Class<? extends RfNamedElement>>();
		if(checkIncludedScopes.contains("module")) {
			definitionScopeSet.add(RfModule.class);
		}
		
		if(checkIncludedScopes.contains("interface")) {
			definitionScopeSet.add(RfInterface.class);
		}
		
		if(checkIncludedScopes.contains("class")) {
			definitionScopeSet.add(RfClass.class);
		}
		
		if(checkIncludedScopes.contains("package")) {
			definitionScopeSet.add(RfPackage.class);
		}
		
		for(var entry : fileScopes.entrySet()) {
			final var scopes = entry.getValue();
			// A file is kept when it is included in at least one chosen scope; e.g. a file
			// included in a class is kept when "class" is listed.
			if(!Collections.disjoint(scopes, definitionScopeSet)) {
				pathsToCheck.add(entry.getKey());
			}
		}
		
		return pathsToCheck;
	}

	void checkExtensions(Set<ParserPath> paths, String scopeTitle) {
		// Joined once for the message; the order follows the set's iteration order.
		String extensions = StringUtils.join(allowedExtensions, ", ");
		for (ParserPath path : paths) {
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			checkTimeout();
			
			boolean goodExtension = false;
			for (String extension : allowedExtensions) {
				if (path.path.endsWith(extension)) {
					goodExtension = true;
					break;
				}
			}
			if (!goodExtension) {
				addHit(path, 0,
						scopeTitle + " file is not using one of the allowed extensions '" + extensions + "'!", null);
			}
		}
	}
}
