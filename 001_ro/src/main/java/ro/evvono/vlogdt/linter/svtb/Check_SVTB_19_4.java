/*
 * Flags hierarchical references that reach into configured module instances, except references
 * passed as arguments to configured methods. runCheck first turns the path and instance parameters
 * into PathEntry and StringMatcher collections. It then walks either every class or the whole
 * project twice. LocalMethodCallVisitor records, per file, the forbidden accesses found inside
 * arguments of allowed methods, and LocalHidVisitor reports each forbidden access that is not in
 * that record. The method-call pass has to finish before the reporting pass, because the second
 * pass reads occurrencesByPath, and unregisterCache empties it.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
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
import ro.evvono.vlogdt.linter.waivers.PathEntry;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

@CheckVersion("19.1.9")
@CheckID("SVTB.19.4")
@CheckName("SVTB.19.4")
@CheckLabel(labels = { RuleLabel.DESIGN_INSTANTIATION, RuleLabel.SIGNAL })
@CheckTitle("Do not access specific module instances or signals")
@CheckDescription("Do not access module instances and signals\n\nCheck supports pre-waiving.")
public class Check_SVTB_19_4 extends OVMComplianceCheck {

	// When true, runCheck visits only the elements returned by getAllClasses instead of the whole
	// project.
	@CheckParameter(
			name = "checkOnlyAccessFromClasses",
			description = "If true, only module access done from classes will be flagged.",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN,
			defaultValue = "false")
	private boolean onlyAccessFromClasses;

	// Each non-empty entry becomes a key of moduleMatchers; empty or null entries are skipped, so
	// they never forbid anything.
	@CheckParameter(
			name = "moduleInstances",
			description = "Comma separated list of module instance paths to which access is forbidden.",
			required = CheckParameterRequired.MANDATORY,
			type = CheckParameterType.CSL_STRING,
			defaultValue = "")
	private HashSet<String> forbiddenModuleInstances;

	// Compared by exact string equality with a called function's full name, or with the hid name
	// for an unresolved system task.
	@CheckParameter(
			name = "allowAccessAsArgumentOfMethods",
			description = "Comma separated list of full method names for which access is allowed if it's an argument of the method.",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING,
			defaultValue = "")
	private HashSet<String> allowedArgumentMethods;

	// Each entry is resolved into a PathEntry in pathEntries; isIncluded treats an empty result as
	// "check every file".
	@CheckParameter(
			name = "checkPaths",
			description = "Comma separated list of file or directory paths that will be checked. When empty, check all files.",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING,
			defaultValue = "")
	private HashSet<String> checkPaths;

	// forbidden accesses passed as arguments of allowed methods, per file
	private Map<ParserPath, Set<HidOccurrence>> occurrencesByPath = new HashMap<ParserPath, Set<HidOccurrence>>();
	// Filled once per run from checkPaths; empty means every file passes isIncluded.
	Set<PathEntry> pathEntries = new HashSet<>();
	// Keyed by the configured instance path; each matcher is built from that path with a trailing
	// dot appended.
	Map<String, StringMatcher> moduleMatchers = new HashMap<String, StringMatcher>();

	public Check_SVTB_19_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Paths for which replaceSystemVariables returns null are dropped silently rather than
		// reported.
		for (String checkPath : checkPaths) {
			String absPath = LintUtils.replaceSystemVariables(this.getEclipseProject(),
																									checkPath, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED);

			if (absPath != null) {
				pathEntries.add(new PathEntry(absPath, true));
			}
		}

		for (String moduleInstance : forbiddenModuleInstances) {
			if (moduleInstance != null && !moduleInstance.isEmpty()) {
				moduleMatchers.put(moduleInstance,
																							new StringMatcher(moduleInstance + ".", false, false));
			}
		}

		// Each branch runs the method-call visitor before the reporting visitor, so suppressions
		// are known before any hit is added.
		if (onlyAccessFromClasses) {
			for (RfNamedElement rfEl : project.getAllClasses()) {
				rfEl.visitHidObject(project.getRfProject(),
																					new LocalMethodCallVisitor());
				rfEl.visitHidObject(project.getRfProject(),
																					new LocalHidVisitor());
			}
		} else {
			project.getRfProject().visitHidObject(
																							project.getRfProject(),
																							new LocalMethodCallVisitor());
			project.getRfProject().visitHidObject(
																							project.getRfProject(),
																							new LocalHidVisitor());
		}
	}

	// Returns true for every path when no check paths resolved; otherwise it returns true only if
	// at least one entry matches.
	private boolean isIncluded(ParserPath parserPath) {
		if (pathEntries == null || pathEntries.isEmpty()) {
			return true;
		} else {
			for (PathEntry pathEntry : pathEntries) {
				if (pathEntry.matchesParserPath(parserPath)) {
					return true;
				}
			}
		}

		return false;
	}


	// Reporting pass: adds a hit for each forbidden access in an included, non-waived file, unless
	// the method-call pass recorded that occurrence for the same file.
	private final class LocalHidVisitor implements IHidVisitor {
		private ParserPath parserPath;

		/**
		 * @param parserPath
		 *            the parserPath to set
		 */
		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		/**
		 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#getType()
		 */
		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		/**
		 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#visit(ro.evvono.dvt.model.reflection.semantic.extension.IHidObject)
		 */
		@Override
		public boolean visit(IHidObject node) {
			return checkHid((RfHid) node);
		}

		/**
		 * Every branch returns true, so this check never changes what the visitor is told, whether
		 * or not a hit is added.
		 */
		public boolean checkHid(RfHid hid) {
			if (isExcludedPath(parserPath)) {
				return true;
			}

			if (!isIncluded(parserPath)) {
				return true;
			}

			checkTimeout();

			// The lookup is per file, so an occurrence recorded under one parserPath never
			// suppresses a hit in another file.
			if (occurrencesByPath.get(parserPath) != null &&
																																									occurrencesByPath.get(parserPath).contains(hid.getOccurrence())) {
				// no need to check this occurrence
				return true;
			}

			if (!isForbiddenAccess(hid)) {
				return true;
			}

			addHits(
																				parserPath,
																				hid,
																				"Forbidden module access '" + HidUtils.toNiceString(hid) + "'!");

			return true;
		}
	}

	// Suppression pass: for calls to allowed methods, records each argument hid and its chain of
	// RfHid ancestors that are forbidden accesses.
	private final class LocalMethodCallVisitor implements IHidVisitor {
		private ParserPath parserPath;

		/**
		 * @param parserPath
		 *            the parserPath to set
		 */
		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		/**
		 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#getType()
		 */
		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		/**
		 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#visit(ro.evvono.dvt.model.reflection.semantic.extension.IHidObject)
		 */
		@Override
		public boolean visit(IHidObject node) {
			return checkMethodCall((RfHid) node);
		}

		public boolean checkMethodCall(RfHid hid) {

			if (isExcludedPath(parserPath)) {
				return true;
			}

			if (!isIncluded(parserPath)) {
				return true;
			}

			checkTimeout();

			// Skips anything that is not a call resolved to an RfFunction, including unresolved
			// system tasks whose element is the SYSTEM_TASK_UNRESOLVED_HID marker.
			if (!hid.isMethodCall(false) || !(hid.getElement() instanceof RfFunction)) {
				// only check method calls
				return true;
			}

			RfFunction fn = (RfFunction) hid.getElement();
			String fnFullName = "";
			// An unresolved system task has no usable full name, so the hid's own name is matched
			// against allowedArgumentMethods instead.
			if (fn == RfHid.SYSTEM_TASK_UNRESOLVED_HID) {
				fnFullName = hid.getName();
			} else {
				fnFullName = fn.getFullName();
			}

			if (!allowedArgumentMethods.contains(fnFullName)) {
				// no need to check this method
				return true;
			}

			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
			if (methodCalls == null || methodCalls.isEmpty()) {
				// no matched arguments
				return true;
			}

			for (MethodCall methodCall : methodCalls) {
				for (Set<IHid> hids : methodCall.argumentValuesMap.values()) {
					for (IHid argHid : hids) {
						if (argHid instanceof RfHid) {
							recordOccurrence(argHid);
						}

						// Ancestors are recorded as well, so prefixes of an argument such as the
						// module part of a longer path are not reported; the walk stops at the
						// first ancestor that is not an RfHid.
						IHid parentHid = argHid.getParentHid();
						while (parentHid != null && parentHid instanceof RfHid) {
							recordOccurrence(parentHid);
							parentHid = parentHid.getParentHid();
						}
					}
				}
			}

			return true;
		}

		/**
		 * Only occurrences that isForbiddenAccess accepts are stored, under the file currently
		 * being visited; the set is created on first use and then stored back into the map.
		 */
		private void recordOccurrence(IHid hid) {
			if (isForbiddenAccess((RfHid) hid)) {
				Set<HidOccurrence> fakeOccurrences = occurrencesByPath.get(parserPath);
				if (fakeOccurrences == null) {
					fakeOccurrences = new HashSet<HidOccurrence>();
				}

				fakeOccurrences.add(hid.getOccurrence());

				occurrencesByPath.put(parserPath, fakeOccurrences);
			}
		}
	}

	// An access counts as forbidden only when it has a parent access and a parent hid whose
	// element is a module or an instance, and the access is an RfHidAccess or has a non-zero
	// access kind. For example, with forbidden instance top.dut, an access whose nice string is
	// "top.dut." matches exactly; other names are left to the matcher.
	private boolean isForbiddenAccess(RfHid hid) {
		if (hid.getParentAccess() != null && hid.getParentHid() != null) {
			IRfNamedElement parent = hid.getParentHid().getElement();

			if (!(parent instanceof RfModule) && !(parent instanceof RfInstance)) {
				// we're interested only in modules
				return false;
			}

			HidAccess access = hid.getParentAccess();
			if (access instanceof RfHidAccess || access.getAccessKind() != 0) {
				String name = HidUtils.toNiceString(access);

				for (Map.Entry<String, StringMatcher> entry : moduleMatchers.entrySet()) {
					String moduleInstanceName = entry.getKey();
					StringMatcher moduleMatcher = entry.getValue();

					if ((moduleInstanceName + ".").equals(name) || moduleMatcher.match(name)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private boolean isExcludedPath(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	/**
	 * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#unregisterCache()
	 */
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		occurrencesByPath.clear();
	}
}
