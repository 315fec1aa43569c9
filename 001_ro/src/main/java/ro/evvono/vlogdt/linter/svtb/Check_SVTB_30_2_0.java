/*
 * Flags accesses to deprecated fields, or with invertedFilter flags accesses to fields that are
 * not deprecated. runCheck sets hasComments and then starts traversal through onElement.
 * onFieldAccess skips null, predefined, waived and path-excluded fields, then applies two
 * independent tests: comment markers, cached in reportedFields, and the deprecatedFields name
 * list. When both tests match, one access gets two hits. unregisterCache clears the cache between
 * runs.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Do not use deprecated fields
 * deprecatedFields parameter examples: uvm_pkg::stop_timeout, uvm_pkg::uvm_component.enable_stop_interrupt,
 * 
 * deprecatedComments parameter examples: @deprecated, DEPRECATED
 *
 */
@CheckVersion("3.2")
@CheckID(value = "SVTB.30.2.0")
@CheckName(value = "SVTB.30.2.0")
@CheckLabel(labels = { 
		RuleLabel.DEPRECATED_API, 
		RuleLabel.FIELD
		})
@CheckTitle(value = "Do not use deprecated fields")
@CheckDescription(value = ""
		+ "Do not use 'deprecatedFields' or fields that contain 'deprecatedComments'.\n"
		+ "\n"
		+ " deprecatedFields parameter examples: uvm_pkg::stop_timeout, uvm_pkg::uvm_component.enable_stop_interrupt,\n"
		+ "\n\n"
		+ " deprecatedComments parameter examples: @deprecated, DEPRECATED\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ " Do not use typedef names in field full names, as typedefs are solved before checking.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_30_2_0 extends AbstractFieldAccessCheck {

	// Entries are exact full names, such as uvm_pkg::stop_timeout; in inverted mode an empty list
	// disables the name test.
	@CheckParameter(defaultValue = "", description = "Comma separated list of deprecated fields full names.", name = "deprecatedFields", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.CSL_STRING)
	protected HashSet<String> deprecatedFields;
	// Markers are matched as substrings of the field's comment; the set's first element is also
	// used in the inverted message.
	@CheckParameter(defaultValue = "deprecated,DEPRECATED.", description = "Comma separated list of comments that indicate deprecation.", name = "deprecatedComments", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.CSL_STRING)
	protected HashSet<String> deprecatedComments;
	@CheckParameter(defaultValue = "false", description = "When true the check will flag all other fields except for deprecatedFields or fields that contain \"deprecatedComments\".", name = "invertedFilter", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.BOOLEAN)
	protected boolean invertedFilter;
	@CheckParameter(defaultValue = "", description = "Regular expression of paths that contain deprecatedFields or fields that contain \"deprecatedComments\".", name = "allowedPaths", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.REGEX)
	protected Pattern allowedPaths;

	public Check_SVTB_30_2_0(OVMProject project,OVMComplianceCategory category) {
		super(project,category);
	}
	
	boolean hasComments;
	// Holds only fields that matched the comment test, so later accesses add a hit without reading
	// the comment again.
	HashSet<RfField> reportedFields = new HashSet<RfField>();

	// Check entry point
	@Override
	public void runCheck() {
		// Set comments
		hasComments = !deprecatedComments.isEmpty();
		
		// hasComments is assigned first because onFieldAccess reads it during traversal.
		onElement();
	}
	
	
	
	@Override
	public void onFieldAccess(ParserPath path, RfHid ast, RfField field) {
		
		if (field == null) return;
		// Predefined fields are never flagged by either test.
		if (field.isPredefined()) return;
		
		// Waived paths return before the cache is touched, so a waived access never caches a
		// field.
		if (project.getProjectWaivers().isPathWaived(path, this)) {
			return;
		}
		
		RfDefElement declaration = field.getDeclaration();
		// A field with no declaration is never filtered; otherwise the whole declaration path must
		// match.
		if (!allowedPaths.pattern().isEmpty() && declaration != null) {
			if (!allowedPaths.matcher(declaration.getParserPath().path).matches()) return; 
		}
		
		String fullName = field.getFullName();

		// Check for deprecation comment
		if (hasComments) {
			// Use a set of already reported fields, the ones here have a matching comment
			if (!reportedFields.contains(field)) {
				String comment = field.getComment();
				
				// One hit per access: the field matches when it carries any marker, or with
				// invertedFilter when it carries none of them.
				boolean hasMarker = DVTStringUtil.containsAny(comment, deprecatedComments.toArray(new String[0]));
				// Exclusive-or: in normal mode a field whose comment holds any marker is a hit; in
				// inverted mode a field whose comment holds none is a hit.
				if (invertedFilter != hasMarker) {
					reportedFields.add(field);
					addHits(path, ast, buildMessage(fullName));
				}
			} else {
				// Field was already reported
				addHits(path, ast, buildMessage(fullName));
			}
		}
		
		// Check with list that was provided
		if (!invertedFilter && deprecatedFields.contains(fullName)) {
			// This test runs even after a comment hit, so a field that is both marked and listed
			// gets two hits.
			addHits(path, ast, buildMessage(fullName));
		} else if (invertedFilter && !deprecatedFields.isEmpty() && !deprecatedFields.contains(fullName)) {
			// Example: in inverted mode with the list {uvm_pkg::stop_timeout}, an access to any
			// other field name is flagged.
			addHits(path, ast, buildMessage(fullName));
		}
		
	}
		
	// Example: fullName pkg::x gives "Deprecated field access 'pkg::x'!", or in inverted mode "Non
	// <first marker> field access 'pkg::x'!".
	private String buildMessage(String fullName) {
		String message = "Deprecated field access '" + fullName + "'!";
		
		if (!invertedFilter) {
			return message;
		} else {
			if (deprecatedComments != null && !deprecatedComments.isEmpty()) { 			
				return "Non " + deprecatedComments.iterator().next() + " field access '" + fullName + "'!";
			}
			return message;
		}
	}
	
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Clearing the cache makes the next run read the comments again.
		reportedFields.clear();
	}

}
