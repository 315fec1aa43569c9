/*
 * Flags uses of deprecated classes, or with invertedFilter uses of classes that are not
 * deprecated. It does so through overrides of AbstractClassUseCheck: isExcludedClass skips classes
 * by name prefix, and isAllowedParent returns false for each referenced class that counts as a
 * hit. reportTimeouts supplies the phrase naming the flagged kind of type. runCheck sets
 * hasComments before onElement starts the traversal, and reportedClasses caches the generic
 * classes matched by comment until unregisterCache.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;

/**
 * Do not use deprecated classes
 * 
 * @deprecatedClasses List of deprecated classes (full name)
 * @deprecatedComments List of words to be checked in comments
 *
 */
@CheckVersion("3.2")
@CheckID(value = "SVTB.30.3.0")
@CheckName(value = "SVTB.30.3.0")
@CheckLabel(labels = { 
		RuleLabel.DEPRECATED_API, 
		RuleLabel.CLASS
		})
@CheckTitle(value = "Do not use deprecated classes")
@CheckDescription(value = "Do not use 'deprecatedClasses' or classes that contain 'deprecatedComments'.\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ "For each class not in skipClassesWithPrefixes check that:\n"
		+ " - It does not extend from a deprecated class.\n"
		+ " - It does not have a type parameter of a deprecated class.\n"
		+ " - It does not contain fields of a deprecated class.\n"
		+ " - It does not contain methods with result or arguments of a deprecated class.\n"
		+ " The key type of associative arrays is also checked.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_30_3_0 extends AbstractClassUseCheck {

	// Exact full names; the test uses the referenced class's own full name, not its generic
	// class's name.
	@CheckParameter(defaultValue = "", description = "Comma separated list of deprecated class full names.", name = "deprecatedClasses", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.CSL_STRING)
	protected HashSet<String> deprecatedClasses;
	@CheckParameter(defaultValue = "deprecated,DEPRECATED.", description = "Comma separated list of comments that indicate deprecation.", name = "deprecatedComments", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.CSL_STRING)
	protected HashSet<String> deprecatedComments;
	@CheckParameter(defaultValue = "false", description = "When true the check will flag all other classes except for deprecatedClasses or classes that contain \"deprecatedComments\".", name = "invertedFilter", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.BOOLEAN)
	protected boolean invertedFilter;
	@CheckParameter(defaultValue = "", description = "Regular expression of paths that contain deprecatedClasses or classes that contain \"deprecatedComments\".", name = "allowedPaths", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.REGEX)
	protected Pattern allowedPaths;
	// Example: the prefix uvm_pkg::uvm_ excludes uvm_pkg::uvm_component, because
	// LintUtils.startsWithAny compares it against the class's full name.
	@CheckParameter(defaultValue = "", description = "Comma separated list of class prefixes to skip checking, for example uvm_pkg::uvm_.", name = "skipClassesWithPrefixes", required = CheckParameterRequired.OPTIONAL, 
	type = CheckParameterType.CSL_STRING)
protected HashSet<String> skipClassesWithPrefixes;
	
	public Check_SVTB_30_3_0(OVMProject project,OVMComplianceCategory category) {
		super(project,category);
	}
	
	boolean hasComments;
	// Holds generic classes only, so all specializations of one class share a single cache entry.
	HashSet<RfClass> reportedClasses = new HashSet<RfClass>();
	
	@Override
	public void runCheck() {
		// Set comments
		hasComments = !deprecatedComments.isEmpty();
	
		onElement();
	}
	
	@Override
	protected boolean isExcludedClass(RfClass rfClass) {
		
		String fullName = rfClass.getFullName();
		return LintUtils.startsWithAny(fullName, skipClassesWithPrefixes);
	}

	/**
	 * Checks if a parent class is allowed
	 * 
	 * @param rfClass
	 * @param parentClass
	 * @return - true if this is an allowed parent, false if it is deprecated
	 */
	@Override
	protected boolean isAllowedParent(RfClass rfClass, RfClass parentClass) {
	
		// Class is its own parent
		if (rfClass != null && rfClass == parentClass) return true;
		
		// A referenced class declared outside allowedPaths is always allowed; one with no
		// declaration is never filtered.
		RfDefElement declaration = parentClass.getDeclaration();
		if (!allowedPaths.pattern().isEmpty() && declaration != null) {
			if (!allowedPaths.matcher(declaration.getParserPath().path).matches()) return true; 
		}
		
		// Test the comment of the generic class against the deprecation comments
		RfClass genericClass = parentClass;
		// The comment is read from the generic class, so for example cls#(int) and cls#(bit) are
		// both judged by cls's comment.
		if (parentClass instanceof RfSpecializedClass) {
			genericClass = parentClass.getGenericClass();
		}
		
		if (hasComments) {
			// Predefined classes skip the comment test and can only be caught by the name list.
			if (!genericClass.isPredefined()) {
				// Use set of reported classes, the ones here have a matching comment
				if (!reportedClasses.contains(genericClass)) {
					String comment = genericClass.getComment();
					
					// Returns false when any marker matches, or with invertedFilter when none
					// matches.
					boolean matched = DVTStringUtil.containsAny(comment, deprecatedComments.toArray(new String[0]));
					// Exclusive-or: in normal mode any marker makes a hit; in inverted mode having
					// no marker makes a hit.
					if (invertedFilter != matched) {
						reportedClasses.add(genericClass);
						return false;
					}
				} else {
					// A cached generic class is a hit without its comment being read again.
					return false;
				}
			}
		}
		
		// Check with list that was provided
		String fullName = parentClass.getFullName();
		if (!invertedFilter && deprecatedClasses.contains(fullName)) {
			return false;
		} else if (invertedFilter && !deprecatedClasses.isEmpty() && !deprecatedClasses.contains(fullName)) {
			// In inverted mode every class not in a non-empty list is a hit; an empty list
			// disables this test.
			return false;
		}
		
		return true;
	}
	
	@Override
	protected String reportTimeouts() {
		// With invertedFilter the marker set must be non-empty, because iterator().next() on an
		// empty set throws NoSuchElementException.
		if (!invertedFilter) {
			return "deprecated class type";
		} else {
			return "non " + deprecatedComments.iterator().next() + " class type";
		}
	}
	
	@Override
	protected boolean skipMembers() {
		return false;
	}
	
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Clearing the cache makes the next run read the class comments again.
		reportedClasses.clear();
	}
}
