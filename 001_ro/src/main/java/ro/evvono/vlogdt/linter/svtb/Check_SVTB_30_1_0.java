/*
 * Flags calls to deprecated methods in the project model, or with invertedFilter flags calls to
 * every method that is not deprecated. runCheck sets hasComments and hands the project model to
 * checkElement. reportHiddenElement handles each reference to a function: it answers at once from
 * the reportedFunctions cache, or applies the constructor and path filters and passes to
 * checkFunction. checkFunction walks up the class hierarchy and asks isDeprecated, which tests
 * comment markers and exact full names. reportIssue matches issue-based references against the
 * name list only, and unregisterCache clears the cache between runs.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Do not use deprecated methods
 * 
 * 'deprecatedMethods' parameter examples: $stop, $display, std::randomize, 
 * pkg_1::task_2, pkg_1::class_2.class_3.function_4, interface_1.function_2, module_1.task_2, program_1.function_2,
 * [fixed_size_array].min, [dynamic_array].min, [associative_array].min, [queue].min, 
 * [enum].num, [scalar].string.len.
 * 
 * 'deprecatedComments' parameter examples: @deprecated, DEPRECATED
 * 
 *
 */
@CheckVersion("3.2")
@CheckID(value = "SVTB.30.1.0")
@CheckName(value = "SVTB.30.1.0")
@CheckLabel(labels = { 
		RuleLabel.DEPRECATED_API, 
		RuleLabel.METHOD
		})
@CheckTitle(value = "Do not use deprecated methods")
@CheckDescription(value = ""
		+ "Do not use 'deprecatedMethods' or methods that contain ''deprecatedComments''.\n"
		+ "\n"
		+ " deprecatedMethods parameter examples: $stop, $display, std::randomize,\n"
		+ " pkg_1::task_2, pkg_1::class_2.class_3.function_4, interface_1.function_2, module_1.task_2, program_1.function_2,\n"
		+ " [fixed_size_array].min, [dynamic_array].min, [associative_array].min, [queue].min,\n"
		+ " [enum].num, [scalar].string.len.\n"
		+ "\n\n"
		+ " deprecatedComments parameter examples: @deprecated, DEPRECATED\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ " Do not use typedef names in method full names, as typedefs are solved before checking.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_30_1_0 extends AbstractMethodCallCheck {

	// Entries are compared by exact full name, in isDeprecated and in reportIssue; with the empty
	// default only comment markers can make a method deprecated.
	@CheckParameter(defaultValue = "", description = "Comma separated list of deprecated method full names.", name = "deprecatedMethods", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.CSL_STRING)
	protected HashSet<String> deprecatedMethods;
	// Markers are found by case-sensitive substring search in the comments of non-predefined
	// functions; buildMessage also puts the set's first element into the inverted message.
	@CheckParameter(defaultValue = "deprecated, DEPRECATED", description = "Comma separated list of comments that indicate deprecation.", name = "deprecatedComments", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.CSL_STRING)
	protected HashSet<String> deprecatedComments;
	@CheckParameter(defaultValue = "false", description = "When true the check will flag all other methods except for deprecatedMethods or methods that contain \"deprecatedComments\".", name = "invertedFilter", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.BOOLEAN)
	protected boolean invertedFilter;
	// With the empty default no path filter applies; otherwise matches() must match the whole
	// declaration path, and functions declared elsewhere are ignored.
	@CheckParameter(defaultValue = "", description = "Regular expression of paths that contain deprecatedMethods or methods that contain \"deprecatedComments\".", name = "allowedPaths", required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.REGEX)
	protected Pattern allowedPaths;

	

	public Check_SVTB_30_1_0(OVMProject project,OVMComplianceCategory category) {
		super(project,category);
	}

	// Set in runCheck before any reference is handled, because isDeprecated reads it.
	boolean hasComments;
	// Every function found to be a hit, including the overrides walked through to reach a
	// deprecated ancestor; it lasts across references until unregisterCache.
	HashSet<RfFunction> reportedFunctions = new HashSet<RfFunction>();
	
	@Override
	public void runCheck() {

		RfProject rfProject = project.getRfProject();
		if (rfProject == null) return;

		// An empty marker set turns off the comment test, so only deprecatedMethods decides.
		hasComments = !deprecatedComments.isEmpty();
		
		checkElement(rfProject); 
	}

	@Override
	public void reportHiddenElement(ParserPath path, RfHid hid, RfNamedElement definingElement) { 
		
		IRfNamedElement rfElement = hid.getElement();
		
		if (rfElement instanceof RfFunction) {
			
			RfFunction rfFunction = (RfFunction) rfElement;
			
			String fullName = rfFunction.getFullName();
			
			// Already found deprecated methods are reported directly
			if (reportedFunctions.contains(rfFunction)) {
				// A cached function skips the constructor filter, the path filter and the
				// hierarchy walk.
				addHits(path, hid, buildMessage(fullName));
				return;
			}
			
			// In inverted mode constructors are only flagged if they are already in
			// reportedFunctions.
			if (invertedFilter && rfFunction.isConstructor()) return;
			
			RfDefElement declaration = rfFunction.getDeclaration();
			// A function with no declaration is never filtered by allowedPaths.
			if (!allowedPaths.pattern().isEmpty() && declaration != null) {
				if (!allowedPaths.matcher(declaration.getParserPath().path).matches()) return; 
			}
							
			checkFunction(path, hid, rfFunction);
		}
		
	}
	
	// Takes one of three paths: predefined functions, functions outside a class, or class members
	// whose overridden versions are searched in the parent classes.
	private void checkFunction(ParserPath path, RfHid hid, RfFunction function) {
		
		String functionName = function.getName();
		RfNamedElement namedElement = function.getEnclosingScope();

		RfFunction deprecatedFunction = null;
		RfFunction parentDeprecatedFunction = null;
		List<RfFunction> checkedFunctions = new ArrayList<RfFunction>();
		
		RfClass rfClass = null;		
		if (namedElement instanceof RfClass) {
			rfClass = (RfClass) namedElement;
		}
			
		RfFunction currentFunction = function;
		
		// isDeprecated skips comments for predefined functions, so only the name list can flag
		// these, and never in inverted mode.
		if (currentFunction.isPredefined()) {
			
			if (isDeprecated(currentFunction) && !invertedFilter) { 
				reportedFunctions.add(currentFunction);
				
				addHits(path, hid, buildMessage(function.getFullName()));
			}
			
			return;
		}
		
		if (rfClass == null) {
			
			// Not a class member
			if (isDeprecated(currentFunction) != invertedFilter) { 
				reportedFunctions.add(currentFunction);
				addHits(path, hid, buildMessage(function.getFullName()));
			}
			
			return;
		}
		
		// Walk up the class hierarchy looking for the same method
		while (rfClass != null && currentFunction != null) {
			
			// Each level's function is recorded so that, on a hit, the whole chain can be cached.
			checkedFunctions.add(currentFunction);
			
			if (deprecatedFunction == null && isDeprecated(currentFunction)) {
				deprecatedFunction = currentFunction;
			}
			
			if (deprecatedFunction != null) {
				// The walk stops once a deprecated function is found and the current level is
				// virtual or is the referenced function itself. Example: B.f overrides virtual
				// A.f, whose comment holds "deprecated". At B nothing matches, so the walk moves
				// to A.f, which is deprecated and virtual; it stops with both values set to A.f.
				if (currentFunction.hasVirtualQualifier() || currentFunction == function) {
					parentDeprecatedFunction = currentFunction;
					
					break;
				}
			}
			
			// Was already found, use this
			if (reportedFunctions.contains(currentFunction) && currentFunction.hasVirtualQualifier()) {
				
				if (!invertedFilter) {
					parentDeprecatedFunction = currentFunction;
					deprecatedFunction = currentFunction;
				} 
				
				break;
			}
			
			// The walk also ends at the root class, or when the parent has no local member of the
			// same name, which leaves currentFunction null.
			rfClass = rfClass.getParent();
			if (rfClass != null) {
				currentFunction = rfClass.getLocalMember(RfFunction.class, functionName, true);
			}
		}
		
		// Every function walked through up to the deprecated one is cached, so later references
		// hit at once. In the B/A example both B.f and A.f are cached, and the message names A.f.
		if (parentDeprecatedFunction != null && deprecatedFunction != null && !invertedFilter) {
			// Mark checked functions up to the deprecated one as reported
			for (RfFunction checkedFunction: checkedFunctions) {
				reportedFunctions.add(checkedFunction);
				
				if (deprecatedFunction == checkedFunction) {
					addHits(path, hid, buildMessage(deprecatedFunction.getFullName()));
					break;
				}
			}
		}
		
		// In inverted mode a chain ending in a deprecated function sets parentDeprecatedFunction,
		// so only calls with no such link are flagged.
		if (parentDeprecatedFunction == null && invertedFilter) {
			reportedFunctions.add(function);
			addHits(path, hid, buildMessage(function.getFullName()));
		}
		
	}
	
	// Example: with the default markers, a comment "DEPRECATED, use g" returns true before the
	// name list is consulted.
	private boolean isDeprecated(RfFunction function) {
		
		if (hasComments && !function.isPredefined()) {
			String comments = function.getComment();
			boolean found = false;
			for (String comment : deprecatedComments) {
				if (comments.contains(comment)) {
					found = true;
					break;
				}
			}
			
			if (found) return true;
		}
		
		// A full name has the form shown in the parameter examples, such as
		// pkg_1::class_2.function_4.
		String fullName = ((RfNamedElement) function).getFullName();
		if (deprecatedMethods.contains(fullName)) return true;
		
		return false;
	}
		
	@Override
	public void reportIssue(SVTBIssues issue, ParserPath path, String functionFullName, IRfScopeElement scope) {
		
		if (issue == null) return;

		// Only the name list is used here; neither comment markers nor invertedFilter affect
		// issue-based hits.
		if (deprecatedMethods.contains(functionFullName)) {
			addHit(path, issue.getLine(), buildMessage(functionFullName), issue.getReparseInfo());
		}
	}
	
	// Example: fullName pkg::f gives "Deprecated method call 'pkg::f()'!". In inverted mode the
	// text is "Non <first marker> method call 'pkg::f()'!", where the first marker is whichever
	// one the set's iterator yields first.
	protected String buildMessage(String fullName) {
		String message = "Deprecated method call '" + fullName + "()'!";
		
		if (!invertedFilter) {
			return message;
		} else {
			if (deprecatedComments != null && !deprecatedComments.isEmpty()) {			
				return "Non " + deprecatedComments.iterator().next() + " method call '" + fullName + "()'!";
			}
			return message;
		}
	}
	
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Clearing the cache lets a new run decide each function again.
		reportedFunctions.clear();
	}

}
