/*
 * Rewrites an FSMModel before it is drawn, through a set of independent static passes, each gated
 * by a key or value in FSMDiagramConfiguration. Most passes build a breadth-first executor from
 * FSMExecutors, bind it to the model and a progress monitor, attach one state or transition
 * visitor, and run it, so the visitor's edits happen during the walk. filterCommonExpressions
 * depends on collectCommonExpressions: a first walk gathers the shared condition expressions as
 * strings, and a second walk hands that set to the filtering visitor. removeFlaggedStates is the
 * one pass that edits the state collection directly instead of through an executor.
 */
package ro.evvono.dvt.diagrams.fsm.utils;

import de.cau.cs.kieler.core.kgraph.KEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramAdapter;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.FSMDiagramConfigurationKey;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMExecutors;
import ro.evvono.dvt.fsm.utils.FSMFilterCommonExpressionsVisitor;
import ro.evvono.dvt.fsm.utils.FSMFilterNamesVisitor;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.fsm.utils.FSMVisitors.StateVisitor;
import ro.evvono.dvt.fsm.utils.FSMVisitors.TransitionVisitor;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.utils.LFUtils;

/**
 * Has no fields: every pass receives the model, configuration and monitor as arguments.
 */
public class FSMDiagramProcessors {

	/*
	 * Merges parallel transitions between the same pair of states; only transitions with an FSMInput are merged.
	 */
	public static final void mergeParallelTransitions(FSMModel model, FSMDiagramConfiguration cfg, IProgressMonitor monitor) {
		// A null model or a configuration without the mergeDuplicateTransitions key makes this a
		// no-op; cfg is dereferenced, so it must not be null.
		if (model == null || !cfg.contains(FSMDiagramConfigurationKey.mergeDuplicateTransitions)) {
			return;
		}
		FSMExecutors
		.newBfsExecutor()
		.init(model, false, monitor)
		.addVisitor(new StateVisitor() {
			
			@Override
			public void visitState(IFSMState state) {
				Collection<? extends IFSMTransition> transitions = state.getTransitions();
				// A state with zero or one outgoing transition cannot have parallel ones, so it is
				// skipped before any grouping.
				if (transitions == null || transitions.size() <= 1) {
					return;
				}
				// Groups the state's transitions by target; LinkedHashMap keeps targets in the
				// order they first appear, so merges run in that order.
				Map<IFSMState, List<IFSMTransition>> map = new LinkedHashMap<IFSMState, List<IFSMTransition>>(transitions.size());
				for (IFSMTransition tr : transitions) {
					IFSMInput lf = tr.getInput();
					// Transitions whose input is not an FSMInput are not added to any group, so
					// they never contribute conditions to a merge.
					if (!(lf instanceof FSMInput)) { 
						continue;
					}
					List<IFSMTransition> trs = map.get(tr.getTarget()); 
					if (trs == null) {
						trs = new ArrayList<IFSMTransition>(4);
						map.put(tr.getTarget(), trs);
					}
					trs.add(tr);
				}
				
				for (Entry<IFSMState, List<IFSMTransition>> entry : map.entrySet()) {
					List<IFSMTransition> trs = entry.getValue();
					// Only targets reached by two or more grouped transitions are merged; a lone
					// transition is left unchanged.
					if (trs == null || trs.size() <= 1) {
						continue;
					}
					IFSMState to = entry.getKey();
					List mergedConditions = new ArrayList(map.size());
					List sourceInfo = new ArrayList(map.size());
					String formulaName = null;
					String description = null;
					// Concatenates every grouped transition's conditions and source infos in group
					// order; label and display name are overwritten on each FSMTransition, so the
					// last one in the group supplies them, and both stay null if none is an
					// FSMTransition.
					for (IFSMTransition tr : trs) {
						mergedConditions.addAll(((FSMInput) tr.getInput()).getConditions());
						if (tr instanceof FSMTransition) {
							FSMTransition formalTr = (FSMTransition) tr;
							sourceInfo.addAll(formalTr.getSourceInfos());
							formulaName = formalTr.getLabel();
							description = formalTr.getDisplayName();
						}
					}
					
					// Runs before createTransition; when removal reports failure no merged
					// transition is created, so the group's conditions are not added a second
					// time.
					boolean transionsRemoved = FSMFactory.removeTransitions(state, to);
					if (!transionsRemoved) {
						FSMDebugUtils.logDebug("Could not remove transitions from '" + state + "' to '" + to + "'");
					} else {
						FSMDebugUtils.logDebug("Removed transitions from '" + state + "' to '" + to + "'");
						
						// The merged input carries all grouped conditions, e.g. two A to B
						// transitions with [c1] and [c2, c3] become one A to B transition with
						// [c1, c2, c3]; description is passed before formulaName here.
						FSMTransition t = FSMFactory.createTransition(FSMFactory.createInput(mergedConditions), state, to, description, formulaName); 
						if (t != null) {
							// Attached after creation so the merged transition keeps the source
							// infos of every transition it replaced.
							t.setSourceInfos(sourceInfo);
							FSMDebugUtils.logDebug("Created new merge transition from '" + state 
									+ "' to '" + to + "' with formulas: " + mergedConditions.toString());
						} else {
							FSMDebugUtils.logDebug("Could not create new merge transition from '" + state 
									+ "' to '" + to + "'");
						}
					}
				}				
			}
		})
		.execute();
	}
	
	public static final void removeLoopbacks(FSMModel model, FSMDiagramConfiguration cfg, DProgressMonitor monitor) {
		if (model == null || !cfg.contains(FSMDiagramConfigurationKey.removeLoopbackTransitions)) {
			return;
		}
		FSMExecutors
		.newBfsExecutor()
		.init(model, false, monitor)
		.addVisitor(new StateVisitor() {
			
			@Override
			public void visitState(IFSMState state) {
				// Asks FSMFactory to remove transitions from the state to itself; logResult
				// receives the boolean outcome with the message.
				FSMDebugUtils.logResult(FSMFactory.removeTransitions(state, state), "Removed loopback of state '" + state + "'");
			}
		})
		.execute();
	}
	
	/**
	 * Applies the configured name filters.
	 */
	public static final void applyNameFilter(FSMModel model, FSMDiagramConfiguration cfg, DProgressMonitor monitor) {
		// The filter set is read before the null-model check; an absent or empty set, like a null
		// model, skips the walk.
		Set filterNames = cfg.get(FSMDiagramConfigurationKey.filterNamesInConditions);
		if (model == null || filterNames == null || filterNames.isEmpty()) {
			return;
		}
		// Only the VHDL language kind sets this flag; every other kind passes false to the
		// visitor.
		boolean isVHDL = model.getLanguageKind() == LanguageKind.VHDL;
		FSMExecutors
		.newBfsExecutor()
		.init(model, false, monitor)
		.addVisitor(new FSMFilterNamesVisitor(isVHDL, filterNames))
		.execute();
	}
	
	public static void removeFlaggedStates(FSMModel model, FSMDiagramConfiguration cfg, DProgressMonitor monitor) throws DCanceledException {
		
		if (model == null) {
			return;
		}
        // Throws DCanceledException before any state is touched if the monitor was canceled.
        monitor.checkCanceled();
		/* Remove default state if requested */
		boolean keepDefaultState = cfg.contains(FSMDiagramConfigurationKey.showDefaultState); 
		if (!keepDefaultState) {
			final Iterator<? extends IFSMState> stateIt = model.getStates().iterator();
			while (stateIt.hasNext()) {
				final IFSMState currentState = stateIt.next();
				if (currentState.isAnyState()) {
					stateIt.remove();
				}
			}
		}
		
	}
	
	/**
	 * This processor assigns the indexes to all transitions not leaving the void state and creates the label if show
	 * index transitions is requested.
	 */
	public static void assignTransitionIndexes(FSMModel model, final FSMDiagramConfiguration cfg) {
		// A one-element array is a mutable counter the anonymous visitor can increment, since
		// captured locals must be effectively final; numbering starts at 1.
		final int[] indexes = new int[]{1}; 
		final FSMDiagramAdapter adapter = new FSMDiagramAdapter(cfg);
		FSMExecutors
		.newBfsExecutor()
		.init(model, true, new NullProgressMonitor())
		.addVisitor(new TransitionVisitor() {

			@Override
			public void visitTransition(IFSMTransition transition) {
				if (!(transition instanceof FSMTransition)) {
					return;
				}
				FSMTransition t = (FSMTransition) transition;
				// Transitions leaving the VOID_STATE sentinel get no index and do not consume a
				// number.
				if (t.getSource() == FSMState.VOID_STATE) {
					return;
				}
				// The index is taken in visit order before the edge check, so a transition without
				// an edge still uses a number; e.g. three qualifying transitions get 1, 2, 3 even
				// if the second has no edge.
				t.setOrder(indexes[0]++);
				KEdge edge = t.getEdge();
				if (edge == null) {
					return;
				}
				// Only with the INDEX label type are the edge's existing labels cleared and
				// replaced by one label holding the order number as text, such as "2".
				if (TransitionLabelType.INDEX == cfg.get(FSMDiagramConfigurationKey.showEdgeTransitionLabels)) {
					EList labels = edge.getLabels();
					if (labels != null && !labels.isEmpty()) {
						labels.clear();
					}
					adapter.createLabel(t, t.getOrder() + "", edge);
				}
			}
			
		})
		.execute();
		
	}
	
	public static final void filterCommonExpressions(FSMModel model, FSMDiagramConfiguration cfg, DProgressMonitor monitor) {
		if (model == null || !cfg.contains(FSMDiagramConfigurationKey.filterCommonExpressionsInConditions)) {
			return;
		}
		// The shared set is computed first, and an empty result skips the filtering walk entirely.
		final Set<String> commonExpressions = collectCommonExpressions(model, monitor);
		if (commonExpressions.isEmpty()) {
			return;
		}		
		FSMExecutors
		.newBfsExecutor()
		.init(model, false, monitor)
		.addVisitor(new FSMFilterCommonExpressionsVisitor(commonExpressions))
		.execute();
		
	}
	
	/**
	 * Returns the string forms of non-constant condition parts shared by all qualifying
	 * transitions: the first non-empty transition with an FSMInput seeds the set and each later
	 * one intersects with it, e.g. parts {a, b, c} then {b, c, d} leave {b, c}.
	 */
	public static final Set<String> collectCommonExpressions(FSMModel model, DProgressMonitor monitor) {
		final Set<String> commonExpressions = new HashSet<String>();
		// Records whether the set has been seeded; this cannot be read from the set alone, because
		// a seeded set may be empty.
		final AtomicBoolean initialized = new AtomicBoolean(false);
		FSMExecutors
		.newBfsExecutor()
		.init(model, false, monitor)
		.addVisitor(new TransitionVisitor() {

			@Override
			public void visitTransition(IFSMTransition transitionVisited) {
				if (FSMUtils.isEmptyTransition(transitionVisited)) {
					return;
				}
				// Once seeded and empty, no intersection can grow the set, so the remaining
				// transitions are skipped.
				if (initialized.get() && commonExpressions.isEmpty()) {
					return;
				}
				IFSMInput fsmInput = transitionVisited.getInput();
				if (!(fsmInput instanceof FSMInput)) {
					return;
				}
				FSMInput input = (FSMInput) fsmInput;
				List<? extends IFSMCondition> conditions = input.getConditions();		
				Set<String> tempExpressions = new HashSet<String>();
				// Non-FSMCondition conditions are skipped, so a transition with none of them
				// yields an empty temp set, which empties the common set or seeds it empty if it
				// comes first.
				for (IFSMCondition cond : conditions) {
					if (!(cond instanceof FSMCondition)) {
						continue;
					}
					LFFormula condFormula = ((FSMCondition) cond).getFormula();
					// Before seeding every non-constant part is kept; afterwards only parts whose
					// string form is already in the set survive, so tempExpressions is a subset of
					// it.
					List<LFFormula> currentExpressions = LFUtils.filterConjuncts(condFormula, expr -> {
						if (LFUtils.isConstantFormula(expr)) {
							return false;
						}
						if (!initialized.get()) {
							return true;
						}
						if (commonExpressions.contains(expr.toString())) {
							return true;
						}
						return false;
					});
					tempExpressions.addAll(currentExpressions
							.stream()
							.map(expr -> expr.toString())
							.collect(Collectors.toList()));
				}
				if (initialized.get()) {
					// Intersection step: drops every shared expression that this transition did
					// not contain.
					commonExpressions.removeIf(expr -> !tempExpressions.contains(expr));
				} else {
					initialized.set(true);
					commonExpressions.addAll(tempExpressions);
				}
			}
		})
		.execute();
		return commonExpressions;
	}

}
