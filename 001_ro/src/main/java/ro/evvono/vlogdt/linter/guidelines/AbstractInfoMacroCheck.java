package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Abstract class for checks which look at the `xvm_info macros.
 */
public abstract class AbstractInfoMacroCheck extends OVMComplianceCheck {

	protected AbstractInfoMacroCheck(OVMProject prj,
			OVMComplianceCategory category) {
		super(prj, category);
		// Methodology version 1 selects the `ovm_ prefix; any other version falls back to `uvm_.
		boolean isOVM = project.getLibraryKind() == 1;
		if (isOVM) {
			infoMacroPrefix = "`ovm_info";
		} else {
			infoMacroPrefix = "`uvm_info";
		}
		
	}
	/**
	 * Holds the single upper-case NONE verbosity name for the active methodology; only calls whose
	 * third macro argument matches it exactly are reported.
	 */
	protected HashSet<String> noneVerbosityNames = new HashSet<String>(Arrays.asList(OVMUtils.addUpperCasePrefix(project.getLibraryKind(), "_NONE")));

	protected String infoMacroSuffix = OVMUtils.addPrefix(project.getLibraryKind(), "_info");

	/** If true, only the calls made inside loops are reported. */
	protected boolean skipLoopCalls;

	/**
	 * Set in the constructor, after the field initializers have run, so it is never null once
	 * construction finishes.
	 */
	private String infoMacroPrefix;
	
	/**
	 * May stay null; the visitor then collects no extra macro calls.
	 */
	protected HashSet<String> extraMacroNames;
	
	

	protected boolean isPathExcluded(ParserPath pp) {
		return project.getProjectWaivers().isPathWaived(pp, this);
	}

	/**
	 * The MacroCallVisitor visitor.
	 * <p>Populates the infoMacroCalls map and the extraMacroCalls map
	 * with nodes for the corresponding macros (from those present in extraMacroNames).
	 */
	protected class MacroCallVisitor extends LintUtils.MacroCallHidVisitor {

		public MacroCallVisitor() {
			super();
			// All occurrences are visited, so a macro expanded several times is seen at every
			// site.
			visitAllOccurrences = true;
		}

		protected Map<Integer, DVTPair<RfNamedElement, HidOccurrence>> infoMacroCalls = new HashMap<>();
		protected Map<Integer, DVTPair<RfNamedElement, HidOccurrence>> extraMacroCalls = new HashMap<>();

		@Override
		protected void onStep() {
			AbstractInfoMacroCheck.this.checkTimeout();
		}

		
		@Override
		protected boolean isSkippedPath(ParserPath pp) {
			// Waivers are applied by the caller before a node is visited, so excluding again here
			// would be redundant.
			return false; // NO - this has been checked before
		}

		@Override
		protected boolean visitMacroCall(ReparseInfo ri, HidOccurrence hidOcc) {
			// The whole reparse stack is scanned, so a call is recorded even when the info macro
			// is nested inside another macro expansion.
			for (ReparseInfo.ReparseElement re : ri.getReparseStack()) {

				String macroName = "`" + re.getReparseMacroName();

				if (infoMacroPrefix.equals(macroName))
					infoMacroCalls.put(hidOcc.getOffset(),new DVTPair<RfNamedElement, HidOccurrence>(currentElement, hidOcc) );

				if (extraMacroNames != null && extraMacroNames.contains(macroName))
					extraMacroCalls.put(hidOcc.getOffset(),  new DVTPair<RfNamedElement, HidOccurrence>(currentElement, hidOcc));
			}

			return true;
		}

	}

	/**
	 * Collects a set of matching macro call nodes. If the
	 * {@code extraMacroNames} parameter is not null, it will be populated with
	 * additional macro call nodes, outside the matching set.
	 * 
	 * @param node
	 *            The node to search (all descendents will be inspected).
	 * @param extraMacroNames
	 *            If not null, will be populated with additional macro call
	 *            nodes, outside the matching set.
	 * @return The set of matching macro call nodes.
	 */
	protected Set<DVTPair<RfNamedElement, HidOccurrence>> collectMacroCalls(
			RfNamedElement node,
			Collection<DVTPair<RfNamedElement, HidOccurrence>> extraMacroNames) {
		Set<DVTPair<RfNamedElement, HidOccurrence>> resultNodes = new HashSet<>();

		MacroCallVisitor visitor = new MacroCallVisitor();
		// A single pass fills both maps; everything below only reads the visitor's results.
		node.visitHidObject(null, visitor);
			
		if (extraMacroNames != null)
			extraMacroNames.addAll(visitor.extraMacroCalls.values());

		for (DVTPair<RfNamedElement, HidOccurrence> macroCallPair : visitor.infoMacroCalls.values()) {
			
			RfNamedElement scope = macroCallPair.getKey();
			HidOccurrence ho = macroCallPair.getValue();
			
			// The info macro frame is looked up again because the visitor keeps only the
			// occurrence and not the matching stack element.
			ReparseInfo.ReparseElement re = null;
			for (ReparseInfo.ReparseElement reparseElement : ((ReparseInfo)ho.getReparseInfo()).getReparseStack()) {

				String macroName = "`" + reparseElement.getReparseMacroName();

				if (infoMacroPrefix.equals(macroName)) {
					re = reparseElement;
					break;
				}
			}

			if ( re == null ) continue;

			// Index 2 is the verbosity argument; a call with fewer than three parameters throws
			// here.
			if ( noneVerbosityNames.contains(re.getReparseMacroParams()[2]) ) {
				// With skipLoopCalls false every NONE-verbosity call counts; otherwise only those
				// inside a loop do.
				if (!skipLoopCalls || isInLoop(scope)) {
					if (!allowedWithVerbosityLevelGuard) {
						resultNodes.add(macroCallPair);
					} else {
						// skip the call if any enclosing conditional block is guarded by the verbosity level
						boolean guarded = false;
						RfNamedElement crt = scope;
						// The walk stops at the first scope that is not an action block, so guards
						// outside the enclosing method are never considered.
						while (crt instanceof RfActionBlock) {
							if (((RfAbstractBlock) crt).isConditional() && hasVerbosityGuard((RfActionBlock) crt)) {
								guarded = true;
								break;
							}
							crt = crt.getEnclosingScope();
						}
						if (!guarded) {
							resultNodes.add(macroCallPair);
						}
					}
				}
			}
		}
		return resultNodes;
	}

	private boolean isInLoop(RfNamedElement node) {
		RfNamedElement crtNode = node;
		// Climbs enclosing action blocks only; a loop outside the nearest non-block scope does not
		// count.
		while (crtNode instanceof RfActionBlock) {
			if (((RfActionBlock) crtNode).isLoop()) {
				return true;
			}
			crtNode = crtNode.getEnclosingScope();
		}
		return false;
	}

	@CheckParameter(name = "allowedWithVerbosityLevelGuard", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false", description = "When true method calls or "
			+ "`xvm_info macro calls that are guarded by an if (get_report_verbosity_level == xvm_verbosity_value)"
			+ " will not be reported. Only the existence of the get_report_verbosity_level method call in the "
			+ "if expression is checked.")
	protected boolean allowedWithVerbosityLevelGuard;

	/**
	 * Checks if the specified block has a guard with the verbosity level as the
	 * ancestor of the LHS operator.
	 * @param conditionalBlock The block to check.
	 * @return True if the conditional is guarded by a condition like 'get_report_verbosity_level()= xxxx'
	 */
	protected boolean hasVerbosityGuard(RfActionBlock conditionalBlock) {
		List<? extends IHidOperator> ops = conditionalBlock.getHidOperators(
				new HidOperatorQualifier[] { HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION }, true, false);
		if (ops == null || ops.isEmpty()) {
			return false;
		}
		IHidOperator firstOp = ops.get(0);
		// An operator of an unrecognized kind is taken as a guard, so such calls are not reported.
		if (!(firstOp instanceof RfHidOperator)) {
			return true;
		}
		RfHidOperator op = (RfHidOperator) firstOp;
		IHidObject lhExpr = op.getLHValue();
		// Only a nested operator on the left side is inspected, as in
		// (get_report_verbosity_level() == X) && ...; a bare comparison at the top level returns
		// false.
		if (!(lhExpr instanceof RfHidOperator)) {
			return false;
		}
		RfHidOperator lhExprOp = (RfHidOperator) lhExpr;

		if (!lhExprOp.isEqualityOrInequality()) {
			return false;
		}
		Collection<? extends IHid> hids = lhExprOp.getLHHids(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));
		for (IHid hid : hids) {
			// Only resolved method calls are considered; any function named
			// get_report_verbosity_level satisfies the guard, whatever it is compared with.
			if (!(hid instanceof RfHid) || !hid.isMethodCall(false)) {
				continue;
			}
			IRfNamedElement method = hid.getElement();
			if (!(method instanceof RfFunction)) {
				continue;
			}
			if (((RfFunction) method).getName().equals("get_report_verbosity_level")) {
				return true;
			}
		}
		return false;
	}
}
