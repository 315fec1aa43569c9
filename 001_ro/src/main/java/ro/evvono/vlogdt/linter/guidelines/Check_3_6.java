/*
 * Reports calls to start() on a receiver whose class derives from uvm_sequence unless a flow-graph
 * query finds them covered by a randomize() on the same receiver. runCheck first calls onElement,
 * which walks the project's hid objects and fills startOccurrences and randomizeOccurrences, both
 * keyed by the receiver access and then by the enclosing scope of the call. reportTimeouts then
 * takes each start whose receiver also has randomize records and builds an execution flow graph of
 * the deepest scope shared by both calls. It collects the starts for which isReachableBetween
 * succeeds. runCheck adds a hit for every recorded start not in that collection, so a receiver
 * with no randomize() at all has all its starts reported.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.linter.flowgraph.ExecutionFlowGraph;
import ro.evvono.vlogdt.linter.flowgraph.FlowNode;
import ro.evvono.vlogdt.linter.flowgraph.MethodFlowNode;
import ro.evvono.vlogdt.linter.flowgraph.OperatorFlowNode;
import ro.evvono.vlogdt.linter.utils.IExecutionFlowGraphCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * For each xvm_sequences strating [xvm_sequence.start()] check if their randomize() has not been called.
 */
@CheckVersion ("18.1.33")
@CheckID ("XVM.3.6")
@CheckName ("XVM.3.6")
@CheckLabel (labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.RANDOMIZATION, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle ("Randomize sequence before starting it")
@CheckDescription ("xvm_sequence.randomize() must be called before xvm_sequence.start().\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckReapplyDisable ()
public class Check_3_6 extends OVMComplianceCheck implements IExecutionFlowGraphCheck{
	
	// Method names are compared with the called hid's simple name, so no class qualifier is part
	// of them.
	private static final String RANDOMIZE_METHOD = "randomize";
	private static final String START_METHOD = "start";
	// Base class name checked with RfClass.isSubClass before any call on a receiver is recorded.
	private static final String UVM_SEQUENCE_CLASS = "uvm_sequence";
	
	// Maps the receiver access, then the enclosing scope of the call, to the randomize()
	// occurrences found there; the LinkedHashSet keeps them in visit order and drops duplicate
	// occurrences.
	private Map<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>> randomizeOccurrences;
	// Same shape as randomizeOccurrences, but for start() calls; these are the candidates for
	// hits.
	private Map<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>> startOccurrences = new HashMap<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>>();
	
	public Check_3_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		randomizeOccurrences = new HashMap<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>>();
	}

	// Clears the results of an earlier run, collects calls, then reports each start occurrence not
	// returned by reportTimeouts at the declaration path of its enclosing scope.
	@Override
	public void runCheck() {
		// Both maps live as long as the check, so clearing them keeps occurrences from an earlier
		// run from being reported again or from covering new starts.
		startOccurrences.clear();
		randomizeOccurrences.clear();
		
		onElement();
		
		// With no start() call on a sequence there is nothing to report, so the flow-graph work is
		// skipped.
		if (startOccurrences.isEmpty()) {
			return;
		}
		// Occurrences in this map are the ones left out of the hits below.
		final Map<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>> reporteableOccurrences = reportTimeouts();
		for (RfHidAccess access : startOccurrences.keySet()) {
			// Without a parent hid there is no receiver name for the message, so the access is
			// skipped.
			if (access.getParentHid() == null) {
				continue;
			}
			final String uvm_sequence_name = access.getParentHid().getName();
			// A call on 'this' is named by its associated type, e.g. this.start() inside class
			// my_seq gives 'my_seq'; otherwise the receiver's own name is used, and a missing type
			// gives an empty name.
			String sequenceName = "this".equals(uvm_sequence_name) ? access.getAssociatedType() != null ? access.getAssociatedType().getName() : "" : uvm_sequence_name;
			
			// classType stays empty when the associated type is not an RfNamedElement.
			final String classType = access.getAssociatedType() instanceof RfNamedElement ? ((RfNamedElement)access.getAssociatedType()).getName() : "";
			
			final Map<RfNamedElement, Set<HidOccurrence>> startInfo = startOccurrences.get(access);
			if (startInfo == null || startInfo.isEmpty()) {
				continue;
			}
			checkTimeout();
			Set<RfNamedElement> scopes = startInfo.keySet();
			if (scopes == null || scopes.isEmpty()) {
				continue;
			}
			for (RfNamedElement scope : scopes) {
				// A null set means no start in this scope was excluded, so each of its occurrences
				// is reported.
				final Set<HidOccurrence> reporteableForScope = reporteableOccurrences.get(access) != null ? reporteableOccurrences.get(access).get(scope) : null;
				final Collection<HidOccurrence> occurrencesOfScope = startInfo.get(scope);
				if (occurrencesOfScope == null) {
					continue;
				}
				for (HidOccurrence occurrence : occurrencesOfScope) {
					if (reporteableForScope != null && reporteableForScope.contains(occurrence)) {
						continue;
					}
					// The hit is placed at the declaration of the enclosing scope and carries the
					// start occurrence itself.
					addHit(scope.getDeclaration().getParserPath(), occurrence, "Sequence '" + sequenceName + "' of type '" + classType + "' is not randomized before start!");
				}
			}
		}
		
	}
	
	// Fills the two maps in a single pass over the project; it must run before reportTimeouts,
	// which only reads them.
	private void onElement() {
		RfHidVisitor visitor = new RfHidVisitor(){
			public boolean checkMethodCall(RfHid element) {
				// A waived path records nothing, so start calls there are never reported and
				// randomize calls there are not recorded either.
				if (isPreWaived(parserPath)) {
					return true;
				}
				
				// Only method calls count; every skipped object returns true so the walk
				// continues.
				if (!element.isMethodCall(false)) {
					return true;
				}
				HidAccess parentAccess = element.getParentAccess();
				if (!(parentAccess instanceof RfHidAccess) || parentAccess.getAssociatedType() == null) {
					return true;
				}
				IRfNamedElement associatedType = parentAccess.getAssociatedType();
				if (!(associatedType instanceof RfClass)) {
					return true;
				}
				RfClass baseSequencer = (RfClass) associatedType;
				// Receivers whose class does not derive from uvm_sequence are ignored, so
				// randomize() and start() on other objects never enter the maps.
				if (!baseSequencer.isSubClass(UVM_SEQUENCE_CLASS, true)) {
					return true;
				}
				checkTimeout();
				if (!(holder instanceof RfHidHolder)) {
					return true;
				}
				// The holder's scope is the second-level key and later the starting point of the
				// climb to the enclosing function.
				IRfNamedElement scope = ((RfHidHolder) holder).getScope();
				if (!(scope instanceof RfNamedElement)) {
					return true;
				}
				
				RfHidAccess hidAccess;
				
				if (parentAccess instanceof RfHidAccess) {
					hidAccess = (RfHidAccess) parentAccess;
				} else {
					return true;
				}
				String methodCall = element.getName();
				// Any other method name called on a sequence is dropped after these two tests.
				if (START_METHOD.equals(methodCall)) {
					// Get-or-create of the per-access map and then the per-scope set, so repeated
					// calls on one receiver in one scope share one set.
					if (!startOccurrences.containsKey(hidAccess)) {
						startOccurrences.put(hidAccess, new HashMap<RfNamedElement, Set<HidOccurrence>>());
					} 
					Map<RfNamedElement, Set<HidOccurrence>> scopeMapping = startOccurrences.get(hidAccess);
					Set<HidOccurrence> occurrences = scopeMapping.get(scope);
					if (occurrences == null) {
						scopeMapping.put((RfNamedElement) scope, occurrences = new LinkedHashSet<HidOccurrence>());
					}
					occurrences.add(element.getOccurrence());
				}
				else if (RANDOMIZE_METHOD.equals(methodCall)){
					if (!randomizeOccurrences.containsKey(hidAccess)) {
						randomizeOccurrences.put(hidAccess, new HashMap<RfNamedElement, Set<HidOccurrence>>());
					} 
					Map<RfNamedElement, Set<HidOccurrence>> scopeMapping = randomizeOccurrences.get(hidAccess);
					Set<HidOccurrence> occurrences = scopeMapping.get(scope);
					if (occurrences == null) {
						scopeMapping.put((RfNamedElement) scope, occurrences = new LinkedHashSet<HidOccurrence>());
					}
					occurrences.add(element.getOccurrence());
				}
				return true;
			}
			@Override
			public boolean visit(IHidObject element) {
				// The cast assumes every object handed to visit is an RfHid.
				return checkMethodCall((RfHid) element);
			}
		};
		project.getRfProject().visitHidObject(project.getRfProject(), visitor);
	}
	
	// Returns, by receiver access and scope, the start occurrences for which the flow-graph query
	// succeeds; runCheck excludes exactly these from its hits. Accesses with no randomize() record
	// add nothing here, so all their starts are reported.
	private Map<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>> reportTimeouts () {
		Map<RfHidAccess, Map<RfNamedElement, Set<HidOccurrence>>> reporteableOccurrences = new HashMap<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>>();
		for (RfHidAccess start : startOccurrences.keySet()) {
			// target is the receiver hid; the predicates below only match randomize() called on
			// it.
			Hid target = start.getParentHid();
			final Map<RfNamedElement, Set<HidOccurrence>> randomize = randomizeOccurrences.get(start);
			final Map<RfNamedElement, Set<HidOccurrence>> startHits = startOccurrences.get(start);
			// Without both kinds of call on this access there is nothing to compare, so the access
			// is skipped.
			if (startHits == null || startHits.isEmpty() || randomize == null || randomize.isEmpty()) {
				continue;
			}
			// Create set of only the scopes where randomizations have been done
			final Set<RfNamedElement> randomizeScopes = randomize.keySet();
			// Create set of only the scopes where starts have been done
			final Set<RfNamedElement> startScopes = startHits.keySet();
			if (startScopes == null || startScopes.isEmpty() || randomizeScopes == null || randomizeScopes.isEmpty()) {
				continue;
			}
			checkTimeout();
			for (RfNamedElement mustReportScope : startScopes) {
				// Check which start sequence violations should be reported for each function
				final Collection<HidOccurrence> mustReportOccurrences = startHits.get(mustReportScope);
				if (mustReportOccurrences == null || mustReportOccurrences.isEmpty()) {
					continue;
				}
				// Climbs from the start scope through its enclosing scopes up to and including the
				// first RfFunction. If no function is met, the start never enters the returned map
				// and is reported.
				RfNamedElement calleeFunction = mustReportScope;
				List<RfNamedElement> calleeScopes = new ArrayList<RfNamedElement>();
				while (calleeFunction != null) {
					if (calleeFunction instanceof RfFunction) {
						calleeScopes.add(calleeFunction);
						break;
					} else {
						calleeScopes.add(calleeFunction);
					}
					calleeFunction = calleeFunction.getEnclosingScope();
				}
				if (!(calleeFunction instanceof RfFunction)) {
					continue;
				}
				// Reversal puts the function first and the innermost block last, so the two chains
				// can be compared as prefixes.
				Collections.reverse(calleeScopes);
				
				// randomizeScope is reassigned by the climb below; only this loop variable
				// changes, not the key set.
				for (RfNamedElement randomizeScope : randomizeScopes) {
					
					List<RfNamedElement> randomizeCallerScopes = new ArrayList<RfNamedElement>();
					while (randomizeScope != null) {
						if (randomizeScope instanceof RfFunction) {
							randomizeCallerScopes.add(randomizeScope);
							break;
						} else {
							randomizeCallerScopes.add(randomizeScope);
						}
						randomizeScope = randomizeScope.getEnclosingScope();
					}
					// A randomize() with no enclosing function has no scope to share with the
					// start and is skipped.
					if (!(randomizeScope instanceof RfFunction)) {
						continue;
					}
					Collections.reverse(randomizeCallerScopes);
					
					// Deepest scope both chains share. Example: a start in [f, A, B] and a
					// randomize in [f, A, C] give A; chains that begin with different functions
					// give null, and the function holding the start is used instead.
					RfNamedElement commonScope = commonEnclosingFunction (calleeScopes, randomizeCallerScopes);
					if (commonScope == null) {
						commonScope = calleeFunction;
					}
					
					// For each start check if randomization is done before reaching and in the same hierarchical branch
					for (final HidOccurrence mustReportOccurrence : mustReportOccurrences) {
						
						// Matches a method call node for randomize() whose receiver equals target.
						Predicate<FlowNode> randomizeMethodCalls = p -> {
							return p instanceof MethodFlowNode
									&& RANDOMIZE_METHOD.equals(((MethodFlowNode) p).getHid().getName())
									&& ((MethodFlowNode) p).getHid().getParentHid() != null
									&& ((MethodFlowNode) p).getHid().getParentHid().equals(target);
						};
						
						// Matches an operator node that hasMethodCallNamed reports as holding a
						// randomize() call on target.
						Predicate<FlowNode> randomizeOperators = p -> {
							return p instanceof OperatorFlowNode
									&& ((OperatorFlowNode) p).hasMethodCallNamed(RANDOMIZE_METHOD, target);
						};
						
						// Matches an operator node whose reparse info names uvm_fatal as its last
						// macro.
						Predicate<FlowNode> assertionFails = p -> {
							return p instanceof OperatorFlowNode
									&& ((OperatorFlowNode) p).getOperator().getReparseInfo() != null
									&& "uvm_fatal".equals(((OperatorFlowNode) p).getOperator().getReparseInfo().getLastReparseMacroName());
						};
						
						ExecutionFlowGraph randomizeFlowGraph = project.getExecutionFlowGraph(commonScope, this, false);
						// Any of the three predicates is set as the graph's stop-or-resolved
						// condition for the query below.
						randomizeFlowGraph.setStopConditionOrResolved(randomizeMethodCalls.or(randomizeOperators.or(assertionFails)));
						// Queries from offset pair (0, -1) to the start's offset and virtual
						// offset inside commonScope; a true result puts the occurrence into the
						// returned map, so runCheck does not report it.
						if (randomizeFlowGraph.isReachableBetween(new DVTPair<Integer, Integer>(0, -1), new DVTPair<Integer, Integer>(mustReportOccurrence.getOffset(), mustReportOccurrence.getVirtualOffset()))) {
							// Nested get-or-create; a HashSet is enough here since runCheck only
							// tests membership.
							if (!reporteableOccurrences.containsKey(start)) {
								reporteableOccurrences.put(start, new HashMap<RfNamedElement, Set<HidOccurrence>>());
							}
							if (!reporteableOccurrences.get(start).containsKey(mustReportScope)) {
								reporteableOccurrences.get(start).put(mustReportScope, new HashSet<HidOccurrence>());
							}
							reporteableOccurrences.get(start).get(mustReportScope).add(mustReportOccurrence);
						}
					}
				}
			}
		}
		return reporteableOccurrences;
	}

	/**
	 * @param calleeScopes
	 * @param randomizeCallerScopes
	 * @return the common scope or null if there is no common
	 */
	private RfNamedElement commonEnclosingFunction(List<RfNamedElement> calleeScopes, List<RfNamedElement> randomizeCallerScopes) {
		// Walks both lists index by index from the front; parent keeps the last equal element, and
		// the loop stops at the first mismatch or at the end of the shorter list.
		RfNamedElement parent = null;
		for (int i = 0; i < calleeScopes.size() && i < randomizeCallerScopes.size(); i++) {
			RfNamedElement current = calleeScopes.get(i);
			if (!current.equals(randomizeCallerScopes.get(i))) {
				break;
			}
			parent = current;
		}
		return parent;
	}
	

	// Asks the project waivers whether this check is waived at the given path.
	private boolean isPreWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
