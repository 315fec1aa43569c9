/*
 * Reports fields that get non-blocking assignments from more than one branch that is not mutually
 * exclusive with the others. Each module, interface, program and checker is a container. Each of
 * its members that is not a field or a container is scanned in three steps. First, the member's
 * non-blocking assignments with a named left-hand side are collected. Next, its if/else and case
 * chains are walked one nesting level at a time to mark assignments in exclusive branches.
 * Finally, the unmarked assignments to each field are grouped into conflicts, which add up across
 * a container's members and become one hit per field.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDuplicate;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("23.1.11")
@CheckID("R.1211")
@CheckName("R.1211")
@CheckLabel(labels = { RuleLabel.ASSIGNMENT, RuleLabel.FUNCTIONAL })
@CheckTitle("Do not allow multiple non-blocking assignments to the same bit")
@CheckDescription("You should not allow multiple non-blocking assignments to the same bit unless they are mutually exclusive.\n"
		+ "If there are multiple non-blocking assignments to the same bit, only the last one will take effect.\n\n"
		+ "Examples:\n"
		+ "		if (rst_ni) begin\n"
		+ "			foo_q <= 8'haa;  // not allowed\n"
		+ "		end\n"
		+ "		if (!rst_ni) begin\n"
		+ "			foo_q <= 8'hab;  // not allowed\n"
		+ "		end\n\n"
		+ "		if (rst_ni) begin\n"
		+ "			foo_en <= 8'haa; // allowed\n"
		+ "		end else begin\n"
		+ "			foo_en <= 8'hab; // allowed\n"
		+ "		end\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1211 extends OVMComplianceCheck {

	// Map key for an assignment target, pairing the element the hid resolves to with the hid
	// itself; equals and hashCode cover both, so two assignments share a key only when their
	// elements and their hids both compare equal.
	private static class CustomHid {
		public IRfNamedElement element;
		public RfHid hid;

		public CustomHid(RfHid hid) {
			this.element = hid.getElement();
			this.hid = hid;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((element == null) ? 0 : element.hashCode());
			result = prime * result + ((hid == null) ? 0 : hid.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CustomHid other = (CustomHid) obj;
			// Two null elements or two null hids compare equal, which matches the zero hash used
			// for null in hashCode.
			if (element == null) {
				if (other.element != null)
					return false;
			} else if (!element.equals(other.element))
				return false;
			if (hid == null) {
				if (other.hid != null)
					return false;
			} else if (!hid.equals(other.hid))
				return false;
			return true;
		}
	}
	
	private static final String ALWAYS_BLOCK_DESC = "always block";
	private static final String ALWAYS_LATCH_BLOCK_DESC = "always_latch block";
	private static final String ALWAYS_FF_BLOCK_DESC = "always_ff block";
	private static final String ALWAYS_COMB_BLOCK_DESC = "always_comb block";
	private static final String FINAL_BLOCK_DESC = "final block";
	private static final String INITIAL_BLOCK_DESC = "initial block";
	private final static String MULTI_ASSIGN_MESSAGE = "Variable ''{0}'' is used in more than one non-blocking assignment in the following blocks:\n{1}";

	public Check_R_1211(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Non-blocking assignment occurrences of the current member, grouped by target key in visit
	// order; that order decides which occurrence the grouping in checkElement handles first.
	LinkedHashMap<CustomHid, LinkedHashSet<HidOccurrence>> occurrencesByHid = new LinkedHashMap<>();
	// Maps each occurrence to its assignment operator, used only to print the assignment text; it
	// is cleared per container, not per member, because messages are built after all members are
	// checked.
	Map<HidOccurrence, HidOperator> operatorByOccurrence = new HashMap<>();
	// Maps each occurrence to the occurrences that sit in a mutually exclusive branch; each
	// collected occurrence gets an entry, and the later get() calls rely on it existing.
	Map<HidOccurrence, LinkedHashSet<HidOccurrence>> exclusiveOccurrences = new HashMap<>();
	// Case items already paired, so an item is not handled twice; cleared whenever a non-case
	// block is processed.
	Set<RfAbstractBlock> visitedCaseItems = new HashSet<>();
	// Maps the first branch of an if or case chain to the assignments seen so far in that chain:
	// its own plus those merged from later else-if or middle case branches.
	Map<RfAbstractBlock, Map<CustomHid, LinkedHashSet<HidOccurrence>>> assignmentsByBlock = new HashMap<>();
	// Maps each field to member element to conflicting occurrences; filled across all members of
	// one container.
	LinkedHashMap<RfField, LinkedHashMap<RfNamedElement, LinkedHashSet<HidOccurrence>>> conflictsByField = new LinkedHashMap<>();

	@Override
	public void runCheck() {
		NullProtectedList<RfNamedElement> conts = new NullProtectedList<>();
		conts.addAll(project.getAllModules());
		conts.addAll(project.getAllInterfaces());
		conts.addAll(project.getAllPrograms());
		conts.addAll(project.getAllCheckers());
		for (RfNamedElement container : conts) {
			conflictsByField.clear();
			operatorByOccurrence.clear();
			List<RfNamedElement> members = container.getLocalMembers(RfNamedElement.class);
			if (members == null) {
				continue;
			}
			for (RfNamedElement element : members) {
				// Exclusivity and occurrences are reset per member, so assignments in different
				// members are never treated as exclusive.
				exclusiveOccurrences.clear();
				occurrencesByHid.clear();
				if (element instanceof RfField) {
					continue;
				}
				// Nested modules, interfaces, programs or checkers are skipped here because the
				// outer loop visits them as containers of their own.
				if (conts.contains(element)) {
					continue;
				}
				checkElement(element);
			}
			// A field with conflicts in several members yields a single hit that lists each
			// member.
			for (var entry : conflictsByField.entrySet()) {
				RfField field = entry.getKey();
				if (field == null) {
					continue;
				}
				LinkedHashMap<RfNamedElement, LinkedHashSet<HidOccurrence>> value = entry.getValue();
				if (value == null) {
					continue;
				}
				addHit(field,
						buildConflictMessage(field, value));
			}
		}
	}

	// Collects the member's non-blocking assignments, marks exclusive pairs through the
	// nested-block walk, then groups the remaining assignments to each field into conflicts stored
	// in conflictsByField.
	private void checkElement(RfNamedElement element) {
		var visitor = new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator hidOperator) {
				// parserPath is the visitor's current path; assignments in waived paths are never
				// collected, so they can neither conflict nor be reported.
				if (isIgnoredPath(parserPath)) {
					return true;
				}
				checkTimeout();
				if (!hidOperator.isNBAssignment()) {
					return true;
				}
				IHidObject lhValue = hidOperator.getLHValue();
				if (lhValue == null) {
					return true;
				}
				if (!(lhValue instanceof RfHid)) {
					return true;
				}
				RfHid hid = (RfHid) lhValue;
				if (hid.getElement() == null) {
					return true;
				}
				HidOccurrence occurrence = hid.getOccurrence();
				if (occurrence == null) {
					return true;
				}
				CustomHid hid2 = new CustomHid(hid);
				LinkedHashSet<HidOccurrence> occurrences = occurrencesByHid.get(hid2);
				if (occurrences == null) {
					occurrences = new LinkedHashSet<>();
				}
				occurrences.add(occurrence);
				occurrencesByHid.put(hid2, occurrences);
				operatorByOccurrence.put(occurrence, hidOperator);
				// Each occurrence starts with no exclusive partners; the block walk fills this
				// set, and the grouping below reads it without a null check.
				exclusiveOccurrences.put(occurrence, new LinkedHashSet<>());
				return true;
			}
		};
		element.visitHidObject(project.getRfProject(), visitor);
		assignmentsByBlock.clear();
		visitedCaseItems.clear();
		// For an RfDuplicate member the assignments stay collected, but no conflicts are evaluated
		// or recorded.
		if (element instanceof RfDuplicate) {
			return;
		}
		List<RfAbstractBlock> blocks = element.getLocalMembers(RfAbstractBlock.class);
		ArrayDeque<RfAbstractBlock> lastBlocks = new ArrayDeque<>();
		// Each call handles one nesting level and returns the child blocks for the next, while
		// lastBlocks keeps open if/case chains across levels.
		while (blocks != null && !blocks.isEmpty()) {
			blocks = collectNestedBlocks(blocks, lastBlocks);
		}
		for (var entry : occurrencesByHid.entrySet()) {
			CustomHid hid = entry.getKey();
			IRfNamedElement assigned = hid.element;
			if (!(assigned instanceof RfField)) {
				continue;
			}
            final RfField field = (RfField) assigned;
            LinkedHashSet<HidOccurrence> allValues = entry.getValue();
            LinkedHashSet<HidOccurrence> filteredValues = new LinkedHashSet<>();
            LinkedHashSet<HidOccurrence> containerOccurrences = new LinkedHashSet<>();
            filteredValues.addAll(allValues);
            // Each occurrence is removed from filteredValues first, so it is compared only with
            // later ones. Take plain assignments a then b to one field: b is not in a's exclusive
            // set, so both enter containerOccurrences, and b is later skipped as already
            // conflicting. If a and b were in if/else branches, b would go to excluded and no
            // conflict would result.
            for (var occurrence : allValues) {
            	filteredValues.remove(occurrence);
                if (containerOccurrences.contains(occurrence)) {
                    continue;
                }
                LinkedHashSet<HidOccurrence> excluded = new LinkedHashSet<>();
                LinkedHashSet<HidOccurrence> containerCompatible = new LinkedHashSet<>();    
                HashSet<HidOccurrence> crossExclusives = new HashSet<>();
                for (var floatingOccurrence : filteredValues) {
                    if (containerOccurrences.contains(floatingOccurrence)) {
                        continue;
                    }
                    // A later occurrence that is exclusive with one already paired with this
                    // occurrence is only noted as compatible, not added as a conflict.
                    if (crossExclusives.contains(floatingOccurrence)) {
                        if (!exclusiveOccurrences.get(occurrence).contains(floatingOccurrence)) {
                            containerCompatible.add(floatingOccurrence);
                        } else {
                            excluded.add(floatingOccurrence);
                        }
                    } else {
                        if (!exclusiveOccurrences.get(occurrence).contains(floatingOccurrence)) {
                        	containerOccurrences.add(occurrence);
                        	containerOccurrences.add(floatingOccurrence);
                            crossExclusives.addAll(exclusiveOccurrences.get(floatingOccurrence));
                            containerCompatible.add(floatingOccurrence);
                        } else {
                            excluded.add(floatingOccurrence);
                        }
                    }
                }
                // Each occurrence excluded by this one becomes exclusive with every compatible
                // one, and the reverse, which shapes the comparisons made for later occurrences.
                for (var other : excluded) {
                    exclusiveOccurrences.get(other).addAll(containerCompatible);
                }
                for (var other : containerCompatible) {
                    exclusiveOccurrences.get(other).addAll(excluded);
                }
            }
            // All conflicting occurrences of the field in this member are stored under the member,
            // replacing any earlier entry for it.
            if (!containerOccurrences.isEmpty()) {
                LinkedHashMap<RfNamedElement, LinkedHashSet<HidOccurrence>> map = conflictsByField.get(field);
                if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put(element, containerOccurrences);
                conflictsByField.put(field, map);
            }
		}
	}

	// Handles one level of nested blocks: it queues each block's child blocks for the next level
	// and passes each if/else-if/else block or case item to recordBlockAssignments, together with
	// its chain's first branch. Blocks with no file or in a waived file are skipped, but their
	// children were already queued.
	private List<RfAbstractBlock> collectNestedBlocks(List<RfAbstractBlock> blocks,
			Deque<RfAbstractBlock> lastBlocks) {
		List<RfAbstractBlock> nested = new ArrayList<>();
		for (RfAbstractBlock block : blocks) {
			if (block == null) {
				continue;
			}
			List<RfAbstractBlock> localMembers = block.getLocalMembers(RfAbstractBlock.class);
			if (localMembers != null && !localMembers.isEmpty()) {
				nested.addAll(localMembers);
			}
			RfFileDef file = block.getFile();
			if (file == null) {
				continue;
			}
			if (project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
				continue;
			}
			checkTimeout();
			// Case items work like an if chain: the first item opens a chain on lastBlocks, middle
			// items peek at it, and the last item pops it.
			if (block.isCase()) {
				if (visitedCaseItems.contains(block)) {
					continue;
				}
				// idx is 1-based and counts every member, including non-blocks; with three items,
				// idx 1 opens the chain, idx 2 sets secondaryElsIf, idx 3 equals members.size()
				// and pops.
				int idx = 0;
				Collection<RfNamedElement> members = block.getMembers();
				if (members == null) {
					continue;
				}
				for (RfNamedElement member : members) {
					idx++;
					if (!(member instanceof RfAbstractBlock)) {
						continue;
					}
					RfAbstractBlock caseBlock = (RfAbstractBlock) member;
					if (visitedCaseItems.contains(caseBlock)) {
						continue;
					}
					visitedCaseItems.add(caseBlock);
					RfAbstractBlock previous = null;
					RfAbstractBlock current = null;
					boolean secondaryElsIf = idx > 1 && idx < members.size();
					if (idx == members.size()) {
						if (!lastBlocks.isEmpty()) {
							previous = lastBlocks.pollLast();
						}
						current = caseBlock;
					} else if (secondaryElsIf) {
						if (!lastBlocks.isEmpty()) {
							previous = lastBlocks.getLast();
						}
						current = caseBlock;
					} else if (idx == 1) {
						lastBlocks.add(caseBlock);
						previous = caseBlock;
					}
					if (previous == null) {
						continue;
					}
					recordBlockAssignments(previous, current, secondaryElsIf);
				}

			} else {
				// Any non-case block ends the guard against handling case items again.
				visitedCaseItems.clear();
				RfAbstractBlock previous = null;
				RfAbstractBlock current = null;
				boolean elsIf = block.isElsIf();
				// An else closes the chain by popping its first branch, an else-if only peeks so
				// later branches still find the chain, and an if opens a new chain; other blocks
				// start nothing and are skipped.
				if (block.isElse()) {
					if (!lastBlocks.isEmpty()) {
						previous = lastBlocks.pollLast();
					}
					current = block;
				} else if (block.isElsIf()) {
					if (!lastBlocks.isEmpty()) {
						previous = lastBlocks.getLast();
					}
					current = block;
				} else if (block.isIf()) {
					lastBlocks.add(block);
					previous = block;
				}
				if (previous == null) {
					continue;
				}
				// elsIf is true only for else-if blocks, so only their assignments are merged into
				// the chain for later branches.
				recordBlockAssignments(previous, current, elsIf);
			}
		}
		return nested;
	}

	// With a null second argument, the first argument starts a chain and its assignments are
	// stored in assignmentsByBlock. Otherwise each assignment in the second argument is marked
	// exclusive with every stored assignment to the same key. For if A, else-if B, else C: A is
	// stored, B is marked exclusive with A and merged, and C is marked exclusive with A and B.
	private void recordBlockAssignments(RfAbstractBlock block, RfAbstractBlock previousBlock, boolean elsIf) {
		LinkedHashMap<CustomHid, LinkedHashSet<HidOccurrence>> floatingAssignments = new LinkedHashMap<>();
		var visitor = new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator hidOperator) {
				Map<CustomHid, LinkedHashSet<HidOccurrence>> assignmentMap = assignmentsByBlock.get(block);
				if (!hidOperator.isNBAssignment()) {
					return true;
				}
				IHidObject lhValue = hidOperator.getLHValue();
				if (lhValue == null) {
					return true;
				}
				if (!(lhValue instanceof RfHid)) {
					return true;
				}
				RfHid hid = (RfHid) lhValue;
				if (hid.getElement() == null) {
					return true;
				}
				HidOccurrence occurrence = hid.getOccurrence();
				if (occurrence == null) {
					return true;
				}
				CustomHid hid2 = new CustomHid(hid);
				if (previousBlock == null) {
					LinkedHashSet<HidOccurrence> occurrences = assignmentMap.get(hid2);
					if (occurrences == null) {
						occurrences = new LinkedHashSet<>();
					}
					occurrences.add(occurrence);
					assignmentMap.put(hid2, occurrences);
					assignmentsByBlock.put(block, assignmentMap);
				} else if (elsIf) {
					LinkedHashSet<HidOccurrence> occurrences = floatingAssignments.get(hid2);
					if (occurrences == null) {
						occurrences = new LinkedHashSet<>();
					}
					occurrences.add(occurrence);
					floatingAssignments.put(hid2, occurrences);
				}
				// Each later-branch assignment and each stored one to the same key are added to
				// each other's exclusive sets.
				if (previousBlock != null) {
					LinkedHashSet<HidOccurrence> occurrences = assignmentMap.get(hid2);
					if (occurrences != null) {
						LinkedHashSet<HidOccurrence> compatibles = new LinkedHashSet<>();
						for (HidOccurrence key : occurrences) {
							LinkedHashSet<HidOccurrence> current = exclusiveOccurrences.get(occurrence);
							LinkedHashSet<HidOccurrence> previous = exclusiveOccurrences.get(key);
							compatibles.add(key);
							current.add(key);
							previous.add(occurrence);
							exclusiveOccurrences.put(occurrence, current);
							exclusiveOccurrences.put(key, previous);
						}
						return true;
					}
				}
				return true;
			}
		};
		// A fresh map is installed before visiting a first branch because the visitor reads and
		// fills it; for a later branch only that branch is visited.
		if (previousBlock == null) {
			assignmentsByBlock.put(block, new HashMap<>());
			block.visitHidObject(project.getRfProject(), visitor);
		} else {
			previousBlock.visitHidObject(project.getRfProject(), visitor);
		}
		Map<CustomHid, LinkedHashSet<HidOccurrence>> replaceMap = new HashMap<>();
		// Else-if assignments are merged after the visit, not during it, so a branch is never
		// marked exclusive with its own assignments.
		if (elsIf) {
			Map<CustomHid, LinkedHashSet<HidOccurrence>> assignmentMap = assignmentsByBlock.get(block);

			for (var entry : floatingAssignments.entrySet()) {
				CustomHid key = entry.getKey();
				if (key == null) {
					continue;
				}
				LinkedHashSet<HidOccurrence> occurrences = entry.getValue();
				if (occurrences == null) {
					continue;
				}
				LinkedHashSet<HidOccurrence> real = assignmentMap.get(key);
				if (real == null) {
					real = new LinkedHashSet<>();
				}
				real.addAll(occurrences);
				assignmentMap.put(key, real);
				assignmentsByBlock.put(block, assignmentMap);
			}
		}
	}

	// For one field, writes a heading per member with its kind and a link to its last declaration,
	// then each conflicting assignment's text with a link to its own line.
	private String buildConflictMessage(RfField field,
			LinkedHashMap<RfNamedElement, LinkedHashSet<HidOccurrence>> value) {
		StringBuilder sb = new StringBuilder();
		for (var entry : value.entrySet()) {
			RfNamedElement element = entry.getKey();
			if (element == null) {
				continue;
			}
			Set<HidOccurrence> occurrences = entry.getValue();
			if (occurrences == null) {
				continue;
			}
			ArrayList<RfDefElement> declarations = new ArrayList<>(element.getDeclarations());
			if (declarations.isEmpty()) {
				continue;
			}

			// The last declaration supplies the path and line, and the same path is reused for
			// every occurrence link below.
			ParserPath path = declarations.get(declarations.size() - 1).getParserPath();
			int line = declarations.get(declarations.size() - 1).getStartLine();
			if (path == null) {
				continue;
			}
			String kindName = element.getKindName();
			// Action blocks get a specific kind label; if several tests are true, the earliest
			// wins, so the generic always label applies only when no specific one does.
			if (element instanceof RfActionBlock) {
				RfActionBlock bl = (RfActionBlock) element;
				if (bl.isInitial()) {
					kindName = INITIAL_BLOCK_DESC;
				} else if (bl.isFinal()) {
					kindName = FINAL_BLOCK_DESC;
				} else if (bl.isAlwaysComb()) {
					kindName = ALWAYS_COMB_BLOCK_DESC;
				} else if (bl.isAlwaysFf()) {
					kindName = ALWAYS_FF_BLOCK_DESC;
				} else if (bl.isAlwaysLatch()) {
					kindName = ALWAYS_LATCH_BLOCK_DESC;
				} else if (bl.isAlways()) {
					kindName = ALWAYS_BLOCK_DESC;
				}
			}
			sb.append(kindName)
					.append(createLink(
							" at line " + line + " of " + LintUtils.normalizePath(path.toString()),
					path.toString(), line))
					.append(":\n");
			for (var occurrence : occurrences) {
				HidOperator op = operatorByOccurrence.get(occurrence);
				if (op == null) {
					continue;
				}
				sb.append(" '")
				.append(op.toString())
				.append("'")
				.append(createLink(
						" at line " + occurrence.getLine() + " of " + LintUtils.normalizePath(path.toString()),
						path.toString(), occurrence.getLine()))
				.append("\n");
			}
			sb.append("\n");
		}
		// Drops the blank-line separator after the last member; the trailing newline that is left
		// is removed after formatting.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		// In MessageFormat the doubled apostrophes print as single quotes around the scoped field
		// name.
		String msg = MessageFormat.format(MULTI_ASSIGN_MESSAGE,
				LintUtils.getScopedName((RfNamedElement) field),
				sb.toString());
		if (msg.endsWith("\n")) {
			msg = msg.substring(0, msg.length() - 1);
		}
		return msg;
	}
	
	// Waiver lookup for the path of the assignment being visited.
	private boolean isIgnoredPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
