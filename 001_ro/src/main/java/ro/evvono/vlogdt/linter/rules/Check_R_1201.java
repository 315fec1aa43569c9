/*
 * Reports start() calls on subclasses of uvm_sequence that have no earlier randomize() for the
 * same sequence access in the same scope. onElement first walks the project's hids and files each
 * start() and randomize() call into startCalls or randomizeCalls, keyed by the receiver access and
 * then by the enclosing scope. For each access and scope, reportTimeouts finds the earliest
 * randomize offset and collects the start() occurrences at or after it. The randomize may be a
 * direct call or a call to a function that contains one. runCheck reports each recorded start()
 * occurrence missing from that collection, and unregisterCache empties both maps between runs.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Check ID: R.1201
 */
@CheckVersion("23.1.8")
@CheckID("R.1201")
@CheckName("R.1201")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.RANDOMIZATION, RuleLabel.VERIFICATION})
@CheckTitle("A sequence randomize call must be placed before the sequence start method")
@CheckDescription("xvm_sequence.randomize() must be called before xvm_sequence.start()."
		+ "\nImplementation notes:"
		+ "\nThis check does not take into account all the possible ways that the code can be executed "
		+ "in order to determine if a randomize call is before a start call."
		+ "\n\nCheck supports pre-waiving.")
public class Check_R_1201 extends OVMComplianceCheck {

	private static final String randomizeMethodName = "randomize";
	private static final String startMethodName = "start";
	// Receivers whose class is not a subclass of this type are ignored by the collecting visitor.
	private static final String sequenceTypeName = "uvm_sequence";
	
	// randomize() calls per sequence access and scope
	private Map<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>> randomizeCalls = new HashMap<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>>();
	// start() calls per sequence access and scope
	private Map<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>> startCalls = new HashMap<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>>();

	// Offset of the last start() in the scope reportTimeouts is examining. It is a field so the
	// anonymous visitor there can read it, and it is reset to zero for each scope.
	private int maxOffsetSeen;
	
	public Check_R_1201(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Must run first: it fills startCalls and randomizeCalls, which everything below only
		// reads; with no start() calls there is nothing to report.
		onElement();
		if( startCalls.isEmpty()) return;
		
		// Holds, per access and scope, the start() occurrences found to follow a randomize; any
		// start() absent from it is reported below.
		Map<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>> timeoutsByAccessAndScope = reportTimeouts();
		
		for (RfHidAccess hidAccess : startCalls.keySet()) {

			// Without a parent hid there is no receiver name to put in the message.
			if (hidAccess.getParentHid() == null) continue;
			
			// access path to the sequence (e.g.: path.to.seq)
			String hidAccessStr = hidAccess.getParentHid().getName();
			// For a call through this, the message shows the associated type's name instead, or an
			// empty string if there is none.
			if ("this".equals(hidAccessStr)) {
				hidAccessStr = hidAccess.getAssociatedType() != null ? hidAccess.getAssociatedType().getName() : "";
			}
			
			// get the name of the sequence type
			String sequenceName = "";
			// sequenceName stays empty when the associated type is not a named element.
			if (hidAccess.getAssociatedType() instanceof RfNamedElement) {
				sequenceName = ((RfNamedElement)hidAccess.getAssociatedType()).getFullName();
			}
			
			Map<RfNamedElement,Set<HidOccurrence>> startCallsPerScope = startCalls.get(hidAccess);
			if (startCallsPerScope == null || startCallsPerScope.isEmpty()) continue;

			checkTimeout();

			Set<RfNamedElement> scopes = startCallsPerScope.keySet();
			if (scopes == null || scopes.isEmpty()) continue;

			for (RfNamedElement scope : scopes) {
				Set<HidOccurrence> timeoutOccurences;
				// No entry for the access means no randomize was found for it, so
				// timeoutOccurences stays null and every start() in the scope is reported.
				if (timeoutsByAccessAndScope.get(hidAccess) != null) {
					timeoutOccurences = timeoutsByAccessAndScope.get(hidAccess).get(scope);
				} else {
					timeoutOccurences = null;
				}

				Collection<HidOccurrence> startCallsInScope = startCallsPerScope.get(scope);
				if (startCallsInScope == null) continue;
				
				// report start calls that are not preceded by a randomize call
				for (HidOccurrence hidOccurrence : startCallsInScope) {
					// For example, with a randomize at offset 120 and start() calls at 100 and
					// 300, only 300 is in the set, so the call at 100 gets a hit.
					if (timeoutOccurences == null || !timeoutOccurences.contains(hidOccurrence)) {
						addHit(scope.getDeclaration().getParserPath(), hidOccurrence, "Sequence '" + hidAccessStr + "' of type '" + sequenceName + "' is not randomized before start!");
					} 
				
				}
			}
		}
	}

	// Only adds to the two maps, so unregisterCache must clear them for entries from an earlier
	// run not to carry over.
	private void onElement() {

		RfHidVisitor visitor = new RfHidVisitor() {

			@Override
			public boolean visit(IHidObject i) {
				return checkHid((RfHid) i);
			}

			// Each exit returns true, so a filtered hid is simply passed over and the walk carries
			// on.
			public boolean checkHid(RfHid hid) {
				// Waived paths contribute no calls, so their start() calls are never reported.
				if (isWaived(parserPath)) return true;
				
				// check method call
				if (!hid.isMethodCall(false)) return true;

				// check called functions associated type
				HidAccess parentAccess = hid.getParentAccess();
				// Only method calls made through an access with a known type are kept, since that
				// type decides whether the receiver is a sequence.
				if (!(parentAccess instanceof RfHidAccess) || parentAccess.getAssociatedType() == null) return true;
				IRfNamedElement associatedType = parentAccess.getAssociatedType();

				// check the called method type is uvm_sequence
				if (!(associatedType instanceof RfClass)) return true;
				if (!((RfClass) associatedType).isSubClass(Check_R_1201.sequenceTypeName, true))
					return true;

				checkTimeout();
				
				IRfNamedElement scopeN;

				// The scope that keys the inner map comes from the hid's holder; without an
				// RfHidHolder or a named scope the call cannot be placed and is skipped.
				if (!(holder instanceof RfHidHolder))
					return true;

				scopeN = ((RfHidHolder) holder).getScope();
				if (!(scopeN instanceof RfNamedElement))
					return true;

				if (!(parentAccess instanceof RfHidAccess))
					return true;

				// add call to appropriate collection
				RfHidAccess access = (RfHidAccess) parentAccess;
				// Calls with the same access and scope share one LinkedHashSet, so an equal
				// occurrence is stored once and visit order is kept.
				if ("start".equals(hid.getName())) {
					if (!startCalls.containsKey(access)) {
						startCalls.put(access, new HashMap<RfNamedElement, Set<HidOccurrence>>());
					}
					Map<RfNamedElement,Set<HidOccurrence>> mapp = startCalls.get(access);
					Set<HidOccurrence> set = mapp.get(scopeN);
					if (set == null)
					{
						set = new LinkedHashSet<HidOccurrence>();
						mapp.put((RfNamedElement)scopeN,  set);
					}
					set.add(hid.getOccurrence());
				} else if ("randomize".equals(hid.getName())) {
					if (!randomizeCalls.containsKey(access)) {
						randomizeCalls.put(access, new HashMap<RfNamedElement, Set<HidOccurrence>>());
					}
					
					Map<RfNamedElement,Set<HidOccurrence>> mapp = randomizeCalls.get(access);
					Set<HidOccurrence> set = mapp.get(scopeN);
					if (set == null)
					{
						set = new LinkedHashSet<HidOccurrence>();
						mapp.put((RfNamedElement)scopeN,  set);
					}
					set.add(hid.getOccurrence());
				}

				return true;
			}
		};
		project.getRfProject().visitHidObject(project.getRfProject(), visitor);
	}


	/**
	 * Returns the start() call hids that are located after the earliest randomize() call
	 * reachable from the same scope
	 * 
	 * @return the map containing the start() call occurrences preceded by a randomize() call
	 */
	private Map<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>> reportTimeouts() {
		Map<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>> timeouts = new HashMap<RfHidAccess, Map<RfNamedElement,Set<HidOccurrence>>>();
		
		for (RfHidAccess hidAccess : startCalls.keySet()) {
			Map<RfNamedElement,Set<HidOccurrence>> randomizeCallsPerScope = randomizeCalls.get(hidAccess);
			Map<RfNamedElement,Set<HidOccurrence>> startCallsPerScope = startCalls.get(hidAccess);
			
			if(startCallsPerScope == null || startCallsPerScope.isEmpty())
				continue;
			
			// An access with start() calls but no randomize() gets no entry here, which runCheck
			// treats as all its start() calls being unrandomized.
			if(randomizeCallsPerScope == null || randomizeCallsPerScope.isEmpty())
				continue;
			
			Set<RfNamedElement> scopes1 = randomizeCallsPerScope.keySet();
			Set<RfNamedElement> scopes2 = startCallsPerScope.keySet();
			if (scopes2 == null || scopes2.isEmpty() || scopes1 == null || scopes1.isEmpty()) continue;

			checkTimeout();

			nextScope:
			for (final RfNamedElement scope : scopes2) {
				Collection<HidOccurrence> startCallsInScope = startCallsPerScope.get(scope);
				if(startCallsInScope == null || startCallsInScope.isEmpty())
					continue;
				
				// step out of action blocks to the enclosing named scope
				RfNamedElement activeScope = scope;
				// Action blocks are replaced by their nearest enclosing scope that is not an
				// action block, so the search below covers the surrounding body and not only the
				// block holding the start().
				while(activeScope instanceof RfActionBlock)
					activeScope = activeScope.getEnclosingScope();
				if(activeScope == null)
					continue;

				// offset of the last start() call, to avoid looking after it
				maxOffsetSeen = 0;
				// For start() calls at 100 and 300, maxOffsetSeen ends at 300.
				for(HidOccurrence startoc : startCallsInScope)
				{						
					if(startoc.getOffset() > maxOffsetSeen)
						maxOffsetSeen = startoc.getOffset();
				}
				final Set<RfNamedElement> randomizedScopes = scopes1;
				
				// out collects the randomize calls that can precede the start() calls
				final List<HidOccurrence> out = new ArrayList<HidOccurrence>(); 
				// Looks in the active scope, up to the last start(), for calls to a function that
				// is, or encloses, a scope holding randomize() calls for this access. The call
				// site's occurrence is recorded, so a randomize inside a helper counts where the
				// helper is called.
				activeScope.visitHidObject(null, new RfHidVisitor() {
					@Override
					public boolean visit(IHidObject i) 
					{
						return checkHid((RfHid)i);
					}
					
					public boolean checkHid(RfHid h)
					{
						// A hid beyond the last start() cannot precede any start(), so false is
						// returned for it.
						if (h.getOffset() > maxOffsetSeen) return false;
						
						IRfNamedElement elem = h.getElement();
						if (elem == null || !(elem instanceof RfFunction)) return true;
						
						for (RfNamedElement rfNamedElement : randomizedScopes) {
							if(rfNamedElement.hasAsEnclosingScope(elem) || rfNamedElement.equals(elem))
							{
								// found a new call
								out.add(h.getOccurrence());
								return false;
							}
						}
						
						return true;
					}
				});
			
				// add all randomize calls in this scope to the out list
				for(RfNamedElement randSc : randomizedScopes)
				{
					// Direct randomize() calls count when their scope is the active scope or is
					// nested inside it.
					if(randSc.equals(activeScope) || randSc.hasAsEnclosingScope(activeScope))
					{
						out.addAll(randomizeCallsPerScope.get(randSc));
					}
				}
				
				// For example, a helper call at offset 80 and a direct randomize at 150 give 80; a
				// start() at 60 then stays unmatched, while one at 200 is recorded.
				int offset = earliestOffset(out);
				
				// -1 means nothing precedes any start() here, so no entry is made and runCheck
				// reports them all.
				if(offset < 0)
					continue nextScope; // Nothing to do here
				else
				{
					for(HidOccurrence rnh : startCallsInScope)
					{
						// A start() at exactly the earliest offset also counts as preceded.
						if(rnh.getOffset() >= offset)
						{
							if(!timeouts.containsKey(hidAccess))
								timeouts.put(hidAccess, new HashMap<RfNamedElement,Set<HidOccurrence>>());
							if(!timeouts.get(hidAccess).containsKey(scope))
								timeouts.get(hidAccess).put(scope, new HashSet<HidOccurrence>());
							
							// Entries are keyed by the original scope, not activeScope, because
							// runCheck looks them up by the start-call scope.
							timeouts.get(hidAccess).get(scope).add(rnh);
						}
					}
				}
			}
		}
		
		return timeouts;
	}
	
	// Returns the smallest getOffset() among the occurrences, or -1 for null or empty input; for
	// example, offsets 40, 12 and 90 give 12.
	private int earliestOffset(Collection<HidOccurrence> c)
	{
		if(c == null || c.isEmpty())
			return -1;
		else
		{
			int out = -1;
			boolean first = true;
			
			for(HidOccurrence h : c)
			{
				if(first)
				{
					out = h.getOffset();
					first = false;
				}
				else
				{
					int offset = h.getOffset();
					if(offset < out)
						out = offset;
				}
			}
			
			return out; // returns earliest offset
		}
	}
	
	// Asks the project's waivers whether the path is waived for this check.
	private boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void unregisterCache() {
		// Besides the base cleanup, empties both call maps so a later run does not report calls
		// collected earlier.
		super.unregisterCache();
		randomizeCalls.clear();
		startCalls.clear();
	}
}
