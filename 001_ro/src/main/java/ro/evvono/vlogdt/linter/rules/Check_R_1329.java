/*
 * Flags register calls made with an explicit backdoor path on registers that set no HDL path, or
 * whose HDL path is set later in the same function. runCheck resolves the library's register base
 * class, walks the project's HIDs with LocalReadWriteVisitor, then joins the visitor's three maps.
 * The visitor records backdoor read/write calls and add_hdl_path calls, each keyed by the register
 * field and the access the method is called through, along with the enclosing function. A backdoor
 * call is reported when its key has no path call at all, or when a path call in the same function
 * sits on a later line. A path call found only in another function counts as set, whatever the
 * order.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

@CheckVersion("24.1.16")
@CheckID("R.1329")
@CheckName("R.1329")
@CheckLabel(labels = {RuleLabel.REGISTER, RuleLabel.RAL, RuleLabel.VERIFICATION})
@CheckTitle("For all registers and memory that are accessed using the backdoor must provide a HDL path")
@CheckDescription("All registers that are accessed with API that uses UVM_BACKDOOR must also set a HDL path using 'add_hdl_path'.\n"
        + "Implementation notes: a backdoor access is considered if the path is specifically set to 'UVM_BACKDOOR'.\n"
        + "If a path is not specified, then the register access will not be considered.\n"
        + "The only exception to this rule is the 'uvm_reg::predict()' method, which performs a frontdoor access without explicitly specifying a path.\n"
        + "For registers that have the backdoor access in the same method scope as the 'add_hdl_path' call, we will also consider their order.\n"
        + "Example:\n\n"
        + "reg1.add_hdl_path(\"slices\", \"RTL\");\n" + "reg1.read(status, rdata, UVM_BACKDOOR);  // ALLOWED\n\n"
        + "reg2.read(status, rdata, UVM_BACKDOOR);  // NOT ALLOWED\n\n"
        + "Check supports pre-waiving.")

public class Check_R_1329 extends OVMComplianceCheck {

	// The register class
	private RfClass registerClass;

	// Methods to check for reading/writing also need checking for the enum argument
	private final Set<String> readWriteMethods = new HashSet<>(Arrays.asList("read", "write", "mirror", "update", "predict"));
	// Calls named here are recorded as HDL path settings rather than accesses; a name in both sets
	// would be treated only as an access, because the access branch is tested first.
	private final Set<String> pathMethods = new HashSet<>(Arrays.asList("add_hdl_path"));

	public Check_R_1329(OVMProject project, OVMComplianceCategory parent) {
		super(project, parent);
	}

	@Override
	public void runCheck() {
		// The base register class name is built from the library prefix as prefix + "_pkg::" +
		// prefix + "_reg"; without that class no call can pass the ancestor test in the visitor,
		// so the check stops early.
		registerClass = project.getRfProject().getClass(OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg::") + OVMUtils.getPrefixedName(project.getLibraryKind(), "_reg"), true);
		if (registerClass == null) {
			return;
		}
		// The visitor only collects; all reporting happens in the loop below, after the traversal
		// has finished.
		LocalReadWriteVisitor v = new LocalReadWriteVisitor();
		project.getRfProject().visitHidObject(null, v);
		var backdoorAccesses = v.getBackdoorAccesses();
		var accessScopes = v.getAccessScopes();
		var firstAccessByScope = v.getFirstAccessByScope();
		for (Map.Entry<DVTPair<RfField, RfHidAccess>, Set<DVTPair<RfNamedElement, RfHid>>> backdoorAccess : backdoorAccesses.entrySet()) {
			DVTPair<RfField, RfHidAccess> key = backdoorAccess.getKey();
			Set<DVTPair<RfNamedElement, RfHid>> set = backdoorAccess.getValue();
			for (DVTPair<RfNamedElement, RfHid> pair : set) {
				RfNamedElement scope = pair.getKey();
				RfHid backdoorHid = pair.getValue();
				// Path calls are looked up under the same field/access key as the backdoor call;
				// no entry means no add_hdl_path call was recorded for it, and -1 selects the
				// message without a line.
				Set<RfNamedElement> scopeSet = accessScopes.get(key);
				if (scopeSet == null) {
					reportBackdoorAccess(backdoorHid, scope, -1);
				} else {
					if (scopeSet.contains(scope) && backdoorHid.getLine() < firstAccessByScope.get(scope).get(key).getLine()) {
						reportBackdoorAccess(backdoorHid, scope, firstAccessByScope.get(scope).get(key).getLine());
					}
				}
			}
		}
	}

	// A non-negative lineOfPathAdd adds the line of the first path call to the message, while -1
	// means the register never sets a path. The hit is placed at the backdoor call in the file of
	// its enclosing function, and the register is named by the HID the call is made on.
	private void reportBackdoorAccess(RfHid backdoorHid, RfNamedElement scope, int lineOfPathAdd) {
		if (lineOfPathAdd >= 0) {
			addHit(scope.getFile().getParserPath(), backdoorHid.getOccurrence(),
					"Register '" + HidUtils.toNiceString(backdoorHid.getParentHid()) + "' is accessed by backdoor but does not set an HDL path until the call at line " + lineOfPathAdd + "!",
					null);
		} else {
			addHit(scope.getFile().getParserPath(), backdoorHid.getOccurrence(),
					"Register '" + HidUtils.toNiceString(backdoorHid.getParentHid()) + "' is accessed by backdoor but does not set an HDL path!", null);
		}

	}

	// Collects, in one traversal, backdoor calls and HDL path calls on fields whose type descends
	// from the register class. Its three maps share one key: the pair of register field and the
	// access the method is called through.
	private final class LocalReadWriteVisitor implements IHidVisitor {
		/**
		 * Scope of the HID holder being visited; set by setHolder and dereferenced for every
		 * method call HID, so it must be set before visit.
		 */
		private RfNamedElement scope;
		/**
		 * File being visited; set by setParserPath and used by the library-file and waiver
		 * filters.
		 */
		private ParserPath parserPath;
		/**
		 * Per key, every backdoor call together with the function it appears in.
		 */
		private final Map<DVTPair<RfField, RfHidAccess>, Set<DVTPair<RfNamedElement, RfHid>>> backdoorAccesses = new HashMap<>();
		/**
		 * Per key, the functions in which a path call appears.
		 */
		private final Map<DVTPair<RfField, RfHidAccess>, Set<RfNamedElement>> accessScopes = new HashMap<>();
		/**
		 * Per function, the earliest path call by offset for each key; runCheck compares its line
		 * with backdoor calls in that function.
		 */
		private final Map<RfNamedElement, Map<DVTPair<RfField, RfHidAccess>, RfHid>> firstAccessByScope = new HashMap<>();

		public LocalReadWriteVisitor() {
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder's scope is cast to RfNamedElement; checkHidAccess uses it for the
			// predefined filter and to find the enclosing function.
			scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public boolean visit(IHidObject obj) {
			return checkHidAccess((RfHid) obj);
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.parserPath = path;
		}

		/**
		 * Always returns true, so the visitor never stops the traversal; the filters only decide
		 * whether anything is recorded. Non-method calls, calls in predefined scopes, library
		 * files and waived paths are skipped before the timeout check.
		 */
		public boolean checkHidAccess(RfHid hid) {
			
			// Not a method call, return
			if(!hid.isMethodCall(false)) {
				return true;
			}
			
			// Ignore access in predefined classes
			if (scope.isPredefined()) {
				return true;
			}
			
			if (project.isOVMFile(LintUtils.normalizePath(parserPath.path))) {
				return true;
			}
			
			// Apply filter
			if (isFiltered(parserPath)) {
				return true;
			}

			checkTimeout();
			if (readWriteMethods.contains(hid.getName()) || pathMethods.contains(hid.getName())) {
				
				// The method must be called on an accessed element
				HidAccess parentAccess = hid.getParentAccess();
				if (parentAccess == null) {
					return true;
				}
				// The pattern binds access, which becomes part of the key; other HidAccess kinds
				// are skipped.
				if (!(parentAccess instanceof RfHidAccess access)) {
					return true;
				}
				// Get the associated type
				IRfNamedElement resolvedType = parentAccess.getAssociatedType();
				// Accessed element should be a field
				if (!(parentAccess.getParentHid() instanceof RfHid)) {
					return true;
				}
				RfHid parentHid = (RfHid) parentAccess.getParentHid();
				if (!(parentHid.getElement() instanceof RfField)) {
					return true;
				}
				RfField element = (RfField) parentHid.getElement();
				// If the type is not a class, we cannot analyze
				if (!(resolvedType instanceof RfClass)) {
					return true;
				}
				// Check if the class is the same as the register class or a sub-class of it
				if (!LintUtils.hasAncestor((RfClass) resolvedType, registerClass)) {
					return true;
				}
				// Get the enclosing function in which the access is done
				RfFunction enclosingScope = scope.getEnclosingScope(RfFunction.class);
				if (enclosingScope == null) {
					return true;
				}
				DVTPair<RfField, RfHidAccess> pair = new DVTPair<>(element, access);
				if (readWriteMethods.contains(hid.getName())) {
					// Only accesses whose path is the backdoor are recorded
					LintUtils.PathType accessMethod = LintUtils.getPathType(hid, hid.getName());
					if (accessMethod == LintUtils.PathType.BACKDOOR) {
						// Each backdoor call is stored with its function, because reporting
						// compares it only against path calls in that same function.
						backdoorAccesses.putIfAbsent(pair, new HashSet<>());
						backdoorAccesses.get(pair).add(new DVTPair<>(enclosingScope, hid));
					}
				} else {
					// Record the scopes where the HDL path is set
					accessScopes.putIfAbsent(pair, new HashSet<>());
					accessScopes.get(pair).add(enclosingScope);
					// The earliest path call per function is kept by offset, whatever the visit
					// order: with calls at offsets 300 and 120, the entry ends at 120 either way.
					// A call with an equal offset replaces the stored one.
					firstAccessByScope.putIfAbsent(enclosingScope, new HashMap<>());
					if (firstAccessByScope.get(enclosingScope).containsKey(pair)) {
						if(hid.getOffset() > firstAccessByScope.get(enclosingScope).get(pair).getOffset()) {
							// Ignore this access, only the first one will be kept
							return true;
						}
					}
					firstAccessByScope.get(enclosingScope).put(pair, hid);
				}
			}

			return true;
		}

		public Map<DVTPair<RfField, RfHidAccess>, Set<DVTPair<RfNamedElement, RfHid>>> getBackdoorAccesses() {
			return backdoorAccesses;
		}

		public Map<DVTPair<RfField, RfHidAccess>, Set<RfNamedElement>> getAccessScopes() {
			return accessScopes;
		}

		public Map<RfNamedElement, Map<DVTPair<RfField, RfHidAccess>, RfHid>> getFirstAccessByScope() {
			return firstAccessByScope;
		}
	}

	// True when the project's waivers cover the given file for this check.
	private boolean isFiltered(ParserPath p) {
		return project.getProjectWaivers().isPathWaived(p, this);
	}

}
