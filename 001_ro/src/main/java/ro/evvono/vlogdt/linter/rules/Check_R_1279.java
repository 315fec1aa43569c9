package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("23.2.25")
@CheckID("R.1279")
@CheckName("R.1279")
@CheckLabel(labels = { RuleLabel.SEQUENCE, RuleLabel.VIRTUAL_SEQUENCE, RuleLabel.VERIFICATION })
@CheckTitle("Do not start virtual sequences and normal sequences in parallel")
@CheckDescription("This check flags non virtual sequences started at the same time as virtual sequences.\n" +
		"Start() calls are flagged for non virtual sequences in a fork/join when a virtual sequence is also started in the same fork/join.\n" +
		"When starting multiple sequences in parallel these should all be virtual.\n\n" +
		"Examples:\n" +
		"fork\n" +
		"  seq.start(); // not allowed\n" +
		"  vseq.start();\n" +
		"join\n\n" +
		"Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_R_1279 extends OVMComplianceCheck {

	///////////////////////////////////////////////////////////////////////////
	// class members, declarations

	/**
	 * Class for storing the found start calls
	 * 
	 *
	 */
	static class SequenceStartInfo {
		private ParserPath path;
		private RfField field;
		private RfActionBlock block;
		private boolean virtualFlag;
		private int line;
		public SequenceStartInfo(ParserPath path, RfField field, RfActionBlock block, boolean virtualFlag, int line) {
			this.path = path;
			this.field = field;
			this.block = block;
			this.virtualFlag = virtualFlag;
			this.line = line;
		}
		public int getLine() { return line; }
		public ParserPath getPath() { return path; }
		public RfField getField() { return field; }
		public boolean isVirtual() { return virtualFlag; }
		public RfActionBlock getBlock() { return block; }
	}
	// Keyed by the enclosing fork/join block, then by whether the started sequence is virtual
	// (true) or not (false).
	private Map<RfNamedElement, Map<Boolean, List<SequenceStartInfo>>> parallelStartsByBlock;
	private RfClass sequenceClass;

	///////////////////////////////////////////////////////////////////////////
	// class constructor

	/**
	 * Creates a new check
	 * 
	 * @param project	OVM root project
	 * @param cat		Compliance category this check belongs to
	 */
	public Check_R_1279(OVMProject project, OVMComplianceCategory cat) {
		super(project, cat);
		this.parallelStartsByBlock = new HashMap<RfNamedElement, Map<Boolean, List<SequenceStartInfo>>>();
	}

	///////////////////////////////////////////////////////////////////////////
	// public methods

	/**
	 * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#runCheck
	 */
	@Override
	public void runCheck() {

		// Both the sequence item and sequence classes must exist. Otherwise there is nothing to
		// classify and the check reports nothing.
		this.sequenceClass = project.sequenceItemClass;
		if (sequenceClass == null)
			return;
		RfClass virtualSequenceClass = project.sequenceClass;
		if (virtualSequenceClass == null)
			return;
		// fall back to the sequence class when no sequence_base class exists
		String sequenceBaseClassName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg") + "::" + OVMUtils.getPrefixedName(project.getLibraryKind(), "_sequence_base");
		RfClass sequenceBaseClass = (project.getRfProject().getClass(sequenceBaseClassName, true));
		if (sequenceBaseClass == null)
			sequenceBaseClass = virtualSequenceClass;
		
		// visit all start calls, store them in the map
		StartCallVisitor startSearch = new StartCallVisitor(virtualSequenceClass, sequenceBaseClass);
		// A null first argument is passed to visit the whole project.
		project.getRfProject().visitHidObject(null, startSearch);
		
		for (Map.Entry<RfNamedElement, Map<Boolean, List<SequenceStartInfo>>> e : parallelStartsByBlock.entrySet()) {
			Map<Boolean, List<SequenceStartInfo>> startsByVirtual = e.getValue();
			// A fork/join is reported only when it starts at least one virtual and at least one
			// non-virtual sequence.
			if (!startsByVirtual.containsKey(true) || startsByVirtual.get(true) == null || startsByVirtual.get(true).isEmpty() ||
					!startsByVirtual.containsKey(false) || startsByVirtual.get(false) == null || startsByVirtual.get(false).isEmpty()) {
				// no non virtual or virtual are started by this block
				continue;
			}
			List<SequenceStartInfo> nonVirtualStarts = startsByVirtual.get(false);
			List<SequenceStartInfo> virtualStarts = startsByVirtual.get(true);
			
			// order the virtual start calls
			Collections.sort(virtualStarts, (SequenceStartInfo s1, SequenceStartInfo s2) -> s1.getLine() - s2.getLine());
			
			for (SequenceStartInfo nonVirtualSequenceStart : nonVirtualStarts) {
				StringBuilder virtualSequenceStartsInParallel = new StringBuilder();
				for (SequenceStartInfo virtualSequenceStart : virtualStarts) {
					// A virtual start in the same begin/end block as the non-virtual one runs
					// sequentially with it, not in parallel, so it is skipped. If either block is
					// null, no start is skipped.
					if ( (virtualSequenceStart.getBlock() != null && nonVirtualSequenceStart.getBlock() != null && virtualSequenceStart.getBlock().equals(nonVirtualSequenceStart.getBlock())) ) {
						continue;
					}
					virtualSequenceStartsInParallel.append(System.lineSeparator() +
							createLink("'" + virtualSequenceStart.getField().getName() + "' at line " + virtualSequenceStart.getLine() + " in file '" + LintUtils.getFileName(virtualSequenceStart.getPath().path) + "'",
									virtualSequenceStart.getPath().path, virtualSequenceStart.getLine()));
				}
				// A hit is raised only when at least one virtual start in the fork/join lies
				// outside this start's begin/end block.
				if (virtualSequenceStartsInParallel.length() > 0) {
					addHit(nonVirtualSequenceStart.getPath(), nonVirtualSequenceStart.getLine(), "Non-virtual sequence '" + nonVirtualSequenceStart.getField().getName() + "' started in parallel with virtual sequence" +
									(virtualStarts.size() == 1 ? "" : "s") + ":" + virtualSequenceStartsInParallel.toString(), (ReparseInfo) null);
				}
			}
		}
	}
	
	/**
	 * Search recursively for start() calls and find if the start() is done on sequences.
	 */
	class StartCallVisitor extends RfHidVisitor {

		private RfClass virtualSequenceClass;
		private RfClass sequenceBaseClass;
		
		public StartCallVisitor(RfClass virtualSequenceClass, RfClass sequenceBaseClass) {
			super();
			this.virtualSequenceClass = virtualSequenceClass;
			this.sequenceBaseClass = sequenceBaseClass;
		}
		
		/**
		 * Check if the current HID is for a sequence start
		 * 
		 * @param hid 	HID to check (concrete type)
		 * @return 		always true, so the search continues
		 */
		public boolean checkStartCall(RfHid hid) {
			checkTimeout();
			
			if (!hid.isMethodCall(false)) {
				return true;
			}
			
			RfNamedElement astStartCall = (RfNamedElement) ((RfHidHolder) holder).getScope();
			if (astStartCall == null || astStartCall.getFile() == null || Check_R_1279.this.project.isOVMFile(astStartCall.getFile().getName())) {
				return true;
			}
			if (isWaived(astStartCall.getFile().getParserPath())) {
				return true;
			}
			// check that this is a start() call
			IRfNamedElement el = hid.getElement();
			if (!(el instanceof RfFunction)) {
				return true;
			}
			if (!"start".equals(el.getName())) {
				return true;
			}
			
			Hid parentHid = hid.getParentHid();
			if (parentHid == null) {
				return true;
			}
			if (!(parentHid.getElement() instanceof RfField)) {
				return true;
			}
			RfField sequence = (RfField) parentHid.getElement();
			
			// start is called on a field
			RfClass sequenceClass = LintUtils.getClassOfField(sequence);
			
			IReparseInfo surroundingReparseInfo = hid.getReparseInfo();
			if (surroundingReparseInfo != null) {
				ReparseInfo reInfo = (surroundingReparseInfo instanceof ReparseInfo) ? (ReparseInfo) surroundingReparseInfo : null;
				if (reInfo != null && LintUtils.hasAncestor(sequenceClass, sequenceBaseClass)) {
					// only do this when the sequenceClass is a sequence
					if (Check_R_1279.this.project.isReparseStackInOVMFile(reInfo)) {
						RfNamedElement scope = astStartCall.getEnclosingScope();
						RfHidHolder holder = scope != null ? scope.getHidHolder() : null;
						
						Map<?, ?> m = holder != null ? holder.getHidObjectsMap() : null;
						if (scope == null || holder == null || m == null) {
							return true;
						}
						for (Map.Entry<?, ?> e : m.entrySet()) {
							ListContainer<IHidObject> expList = (ListContainer<IHidObject>) e.getValue();
							// An empty entry stops the whole check for this call, not just this
							// entry.
							if (expList == null || expList.isEmpty()){
								return true;
							}
							for (IHidObject exp : expList) {
								if (!(exp instanceof RfHid) || !"$cast".equals(((RfHid)exp).getName())) {
									continue;
								}
								List<MethodCall> castArgsExprList = MethodCallUtils.getMethodCalls((RfHid) exp);
								if (castArgsExprList != null && !castArgsExprList.isEmpty()) {
									// look for the source expression argument of the first call that has arguments
									for (MethodCall methodCall : castArgsExprList) {
										if (methodCall.argumentValuesMapRaw != null) {
											for (Map.Entry<?, ?> argumentValuesEntryRaw : methodCall.argumentValuesMapRaw.entrySet()) {
												IRfNamedElement argName = (IRfNamedElement) argumentValuesEntryRaw.getKey();
												IHidObject argValue = (IHidObject) argumentValuesEntryRaw.getValue();
												// find the source_exp argument
												if (!"source_exp".equals(argName.getName())) {
													continue;
												}
												if (!(argValue instanceof RfHid) || !(((RfHid)argValue).getElement() instanceof RfField)) {
													break;
												}
												sequence = (RfField) ((RfHid)argValue).getElement();
												sequenceClass = LintUtils.getClassOfField(sequence);
												break;
											}
											// Only the first call with a raw argument map is
											// inspected, whether or not it had source_exp.
											break;
										}
									}
									// only the first $cast with calls is inspected per entry
									break;
								}
							}
						}
					}
				}
			}
			
			// Calls on fields whose class is not derived from the sequence class are ignored.
			if (sequenceClass == null || !LintUtils.hasAncestor(sequenceClass, virtualSequenceClass)) {
				// we are not interested if this element is not a sequence
				return true;
			}
			
			// we need to find the block the sequence is started in
			// find the parent fork/join, or at least the begin/end containing it
			RfNamedElement scope = astStartCall;
			RfActionBlock blockParent = null;
			RfActionBlock forkParent = null;
			// The walk runs to the outermost scope, so forkParent ends up as the outermost
			// fork/join around the call. blockParent is only the innermost begin/end seen before
			// any fork/join.
			while (scope != null) {
				if (scope instanceof RfActionBlock && ((RfActionBlock)scope).hasForkJoin()) {
					forkParent = (RfActionBlock)scope;
				}
				if (forkParent == null && scope instanceof RfActionBlock && ((RfActionBlock)scope).hasBeginEnd()) {
					blockParent = (RfActionBlock)scope;
				}
				scope = scope.getEnclosingScope();
			}
			
			// Starts that are not inside any fork/join cannot run in parallel, so they are not
			// recorded.
			if (forkParent == null || !forkParent.hasForkJoin()) {
				// we are not interested unless we have a fork/join parent
				return true;
			}

			// The virtual flag is derived from the class, which may have been replaced through the
			// $cast source above.
			SequenceStartInfo info = new SequenceStartInfo(parserPath, sequence, blockParent, LintUtils.isParentSpecializedWithout(sequenceClass, virtualSequenceClass, Check_R_1279.this.sequenceClass), hid.getLine());
			// Every map stored here gets both the true and false lists at creation, so the
			// get(...).add below never sees a missing list.
			if (parallelStartsByBlock.containsKey(forkParent) || parallelStartsByBlock.get(forkParent) != null) {
				parallelStartsByBlock.get(forkParent).get(info.isVirtual()).add(info);
			} else {
				Map<Boolean, List<SequenceStartInfo>> startsByType = new HashMap<Boolean, List<SequenceStartInfo>>();
				List<SequenceStartInfo> sequenceStarts = new ArrayList<SequenceStartInfo>();
				sequenceStarts.add(info);
				startsByType.put(info.isVirtual(), sequenceStarts);
				// The opposite-kind list is created empty up front so later starts of either kind
				// can be appended without a null check.
				startsByType.put(!info.isVirtual(), new ArrayList<SequenceStartInfo>());
				parallelStartsByBlock.put(forkParent, startsByType);
			}
			return true;
		}
		
		/**
		 * Pass concrete type to checkStartCall()
		 * 
		 * @param hid	HID to check (generic type)
		 * @return 		always true, so the search continues
		 */
		@Override
		public boolean visit(IHidObject hid) {
			// The cast assumes every visited object is an RfHid.
			return checkStartCall((RfHid) hid);
		}
	}

	/**
	 * Checks if the specified path is excluded from the execution of the check
	 * @param path	Path part of this check's analysis
	 * @return		True if waived
	 */
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
	
	/**
	 * Clears the collected start calls
	 */
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Collected starts would otherwise leak into the next run and produce duplicate hits.
		this.parallelStartsByBlock.clear();
	}
}
