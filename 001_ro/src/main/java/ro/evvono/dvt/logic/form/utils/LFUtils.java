package ro.evvono.dvt.logic.form.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.ILFFormula;
import ro.evvono.dvt.logic.form.model.ILFProgram;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFAndFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFAtomicFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFNotFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFAtomicProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFImplication;
import ro.evvono.dvt.logic.form.model.LFProgram.LFParallelProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFSequenceProgram;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * This utility class contains static methods that bring value to the table in terms of ease of use when walking a {@link LogicForm}. 
 */

public final class LFUtils {

	private LFUtils() {}

	public static final boolean isProgram(Object p) {
		return p instanceof ILFProgram;
	}

	public static final boolean isTerminalProgram(Object p) {
		return isAtomicProgram(p) || isContinueProgram(p) || isBreakProgram(p);
	}

	public static final boolean isAtomicProgram(Object p) {
		return p instanceof LFAtomicProgram;
	}

	public static final boolean isContinueProgram(Object p) {
		return p == LFProgram.CONTINUE_PROGRAM;
	}

	public static final boolean isBreakProgram(Object p) {
		return p == LFProgram.BREAK_PROGRAM;
	}

	public static final boolean isImplication(Object p) {
		return p instanceof LFImplication;
	}

	/**
	 * True when the consequent is CONTINUE_PROGRAM.
	 */
	public static final boolean isBreakImplication(LFImplication i) {
		return isContinueProgram(i.consequent);
	}

	public static final boolean isFormula(Object f) {
		return f instanceof ILFFormula;
	}

	public static final boolean isLiteral(Object f) {
		// A single negation of an atomic formula is still a literal; a double negation is not.
		if(f instanceof LFNotFormula) {
			f = ((LFNotFormula)f).getOperand();
		}
		return f instanceof LFAtomicFormula;
	}

	public static final boolean isConstantFormula(Object f) {
		return f == LFFormula.EMPTY_FORMULA || f == LFFormula.FILTERED_FORMULA;
	}

	/**
	 * Tells whether a program carries fan-in: terminal programs do, and so do implications whose consequent is a terminal program.
	 * @param p the program to test
	 * @return whether the program carries fan-in or not 
	 */
	public static final boolean hasFanIn(LFProgram p) {
		if(p == null) {
			return false;
		}
		switch(p.getKind()) {
		case BREAK:
		case CONTINUE:
		case ATOMIC: return true;
		case IMPLICATION: return isTerminalProgram(((LFImplication)p).consequent);
		default: return false;
		}
	}

	public static final LFProgram sequence(List<LFProgram> programs) {
		if(programs == null || programs.isEmpty()) {
			return null;
		} else if(programs.size() == 1) {
			return programs.get(0);
		} return sequence(programs.get(0), programs.subList(1, programs.size()).toArray(new LFProgram[]{}));
	}

	public static final LFProgram sequence(LFProgram p, LFProgram... ps) {
		if(p == null) {
			return null;
		} if(ps == null || ps.length == 0 || ps.length == 1 && ps[0] == null) {
			return p;
		} return p.sequence(ps);
	}

	public static LFProgram parallel(List<LFProgram> programs) {
		if(programs == null || programs.isEmpty()) {
			return null;
		} else if(programs.size() == 1) {
			return programs.get(0);
		} return parallel(programs.get(0), programs.subList(1, programs.size()).toArray(new LFProgram[]{}));
	}
	
	public static final LFProgram parallel(LFProgram p, LFProgram... ps) {
		if(p == null) {
			return null;
		}
		// A single null trailing program counts as no trailing program, as in sequence.
		if(ps == null || ps.length == 0 || ps.length == 1 && ps[0] == null) {
			return p;
		}
		return p.parallel(ps);
	}
	
	public static final LFImplication implication(LFFormula f, LFProgram p) {
		if(f == null || p == null) {
			return null;
		}
		return f.implies(p);
	}

	public static @NotNull LFFormula conjoinAll(List<LFFormula> fs) {
		// An empty or null list yields EMPTY_FORMULA and not null.
		if(fs == null || fs.isEmpty()) {
			return LFFormula.EMPTY_FORMULA;
		}
		return conjoin(fs.get(0), fs.subList(1, fs.size()).toArray(new LFFormula[] {}));
	}

	public static final @NotNull LFFormula conjoin(LFFormula f, LFFormula... conjFs) {
		// A null leading formula is treated as EMPTY_FORMULA, so the result is never null.
		if(f == null) {
			f = LFFormula.EMPTY_FORMULA;
		}
		if(conjFs == null || conjFs.length == 0) {
			return f;
		}
		return f.and(conjFs);
	}

	/**
	 * Collects the program's <b>fan-in</b> representation.
	 * @param p the program from which to extract the fan-in.
	 * @param options the flattening options for extracting hids from the implication's condition - see the {@link HidFlatteningOption} enum
	 * @return the program's fan-in or null if the program does not carry fan-in 
	 */
	public static final LFFanIn getFanIn(LFProgram p, Set<HidFlatteningOption> options) {

		if(!LFUtils.hasFanIn(p)) {
			return null;
		}

		// The fan-in is copied, so adding the condition's hids below does not change the atomic
		// program's own fan-in.
		if(p instanceof LFAtomicProgram) {
			return ((LFAtomicProgram)p).fanIn.copy();
		} else if(p instanceof LFImplication) {
			LFImplication impl = (LFImplication)p;
			// Break and continue consequents count as fan-in in hasFanIn but carry no fan-in
			// object, so for them this yields null.
			if(impl.consequent instanceof LFAtomicProgram) {
				LFFanIn fanIn = ((LFAtomicProgram)impl.consequent).fanIn.copy();
				// The condition's hids are collected on top of the consequent's hids, so the
				// result holds both the assigned value's dependencies and the guarding condition's
				// dependencies.
				ArrayList<IHid> hids = new ArrayList<>(fanIn.getHids());
				impl.antecedent.collectHids(hids, options);
				fanIn.addHids(hids);
				return fanIn;
			}
		}
		return null;
	}

	/**
	 * Verifies the program's <b>fan-in</b> representation.
	 * @param p the program from which to extract the fan-in.
	 * @param test the predicate that will be used to verify the program's fan-in.
	 * @return the verification result or <code>false</code> if there is no fan-in to verify
	 */
	public static final boolean testFanIn(LFProgram p, Predicate<LFFanIn> test) {
		if(!LFUtils.hasFanIn(p)) {
			return false;
		}
		// A missing predicate accepts any program that has fan-in.
		if(test == null) {
			return true;
		}
		// Unlike getFanIn, the predicate sees the atomic program's own fan-in, without copying it
		// and without the implication's condition hids.
		if(p instanceof LFAtomicProgram) {
			return test.test(((LFAtomicProgram)p).fanIn);
		} else if(p instanceof LFImplication) {
			LFImplication im = (LFImplication)p;
			if(im.consequent instanceof LFAtomicProgram) {
				return test.test(((LFAtomicProgram)im.consequent).fanIn);
			}
		}
		return false;
	}

	public static final IHidObject getHidObject(LFAtomicFormula af) {
		if(af == null) {
			return null;
		}
		return af.getHidObject();
	}

	public static final IHidOperator getHidOperator(LFAtomicFormula af) {
		IHidObject ho = getHidObject(af);
		return HidUtils.isOperator(ho) ? (IHidOperator) ho : null;
	}


	/**
	 * Collects the sub-programs of the given program.
	 * @param p the program to walk
	 * @param coll the collection where the collected programs are stored
	 * @param all whether to descend recursively into the sub-programs instead of collecting only the direct ones
	 * @param includeOptionalSkip whether the given program itself is collected as well; when descending, terminal programs are always collected
	 */
	@SuppressWarnings("unchecked")
	public static final void collectPrograms(LFProgram p, Collection<LFProgram> coll, boolean all, boolean includeOptionalSkip) {
		if(p == null || coll == null) {
			return;
		}
		// When descending, a child is collected if it is terminal or if the caller asked for its
		// parents, so with includeOptionalSkip false only the terminal leaves end up in the
		// collection.
		if(includeOptionalSkip) {
			coll.add(p);
		}
		switch(p.getKind()) {
		case SEQUENCE:
			for(LFProgram ll : ((LFSequenceProgram)p).programs) {
				if(all) {
					collectPrograms(ll, coll, all, includeOptionalSkip || isTerminalProgram(ll));
				} else {
					coll.add(ll);
				}
			} break;
		case PARALLEL:
			for(LFProgram pp : ((LFParallelProgram)p).programs) {
				if(all) {
					collectPrograms(pp, coll, all, includeOptionalSkip || isTerminalProgram(pp));
				} else {
					coll.add(pp);
				}
			} break;
		case IMPLICATION: {
			LFProgram child = ((LFImplication)p).consequent;
			if(all) {
				collectPrograms(child, coll, all, includeOptionalSkip || isTerminalProgram(child));
			} else {
				coll.add(child);
			} break;
		}
		// Terminal programs have no sub-programs to walk.
		case BREAK:
			break;
		case CONTINUE:
			break;
		case ATOMIC:
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a dependency map for the given {@link LogicForm} where the coverage element owning a program's fan-in hid
	 * maps to the set of coverage elements owning the hids in that fan-in.
	 * 
	 * @param lf the form for which to build the dependency map
	 * @param options the flattening options used when collecting the fanin
	 * @param hid2CovElem a function used to map {@link IHid} to the actual coverage element that the hid belongs to
	 * @return the map of <b>coverage element</b> -> <b>coverage element</b> dependencies built for the form.
	 * 
	 */
	public static final @NotNull Map<IRfNamedElement, Set<IRfNamedElement>> buildDependencyMap(LogicForm lf, Set<HidFlatteningOption> options, Function<IHid, IRfNamedElement> hid2CovElem) {
		// Returns an immutable empty map on null input; otherwise the map is new and
		// insertion-ordered.
		if(lf == null || hid2CovElem == null) {
			return Collections.emptyMap();
		} else {
			Map<IRfNamedElement, Set<IRfNamedElement>> map = new LinkedHashMap<>(10);
			for(LFProgram p : lf.programs) {
				LFFanIn fanIn = getFanIn(p, options);
				if(fanIn == null) {
					continue;
				}
				// Programs whose fan-in hid maps to no coverage element are skipped, and
				// dependency hids mapping to null are dropped; an owner whose dependencies all map
				// to null still gets an empty set.
				IRfNamedElement covOwner = hid2CovElem.apply(fanIn.getHid());
				if(covOwner == null) {
					continue;
				}
				Set<IRfNamedElement> deps = map.get(covOwner);
				if(deps == null) {
					deps = new LinkedHashSet<>(4);
					map.put(covOwner, deps);
				}
				for(IHid depHid : fanIn.getHids()) {
					IRfNamedElement dep = hid2CovElem.apply(depHid);
					if(dep == null) {
						continue;
					}
					deps.add(dep);
				}
			} 
			return map;
		}
	}

	@SuppressWarnings("unchecked")
	public static final LFFormula getImplicationFormula(LFProgram p) {
		return (p instanceof LFImplication) ? ((LFImplication)p).antecedent : null;
	}

	public static final void collectAtomic(LFProgram p, List<LFProgram> collector) {
		if(p == null || collector == null) {
			return;
		}
		flattenAtomic(p, collector);
	} 

	/**
	 * Breaks the program down into programs carrying fan-in, each guarded by the conditions of its enclosing implications.
	 */
	private static final void flattenAtomic(LFProgram p, List<LFProgram> collector) {
		// A program that already carries fan-in is collected whole, so an implication over a
		// terminal program keeps its condition.
		if(hasFanIn(p)) {
			collector.add(p);
			return;
		}
		Queue<LFProgram> aq = new ArrayDeque<>();
		aq.add(p);
		while(!aq.isEmpty()) {
			p = aq.poll();
			// The condition is reset for every queued program; conditions from outer implications
			// travel inside the queued program itself, through guardProgram.
			LFFormula condition = LFFormula.EMPTY_FORMULA;
			Collection<LFProgram> bodies = new ArrayList<>();
			switch(p.getKind()) {
			// Break and continue programs add nothing, whether alone or as an implication's
			// consequent.
			case BREAK:
			case CONTINUE:
				break;
			case ATOMIC:
				collector.add(p);
				break;
			case SEQUENCE:
			case PARALLEL:
				collectPrograms(p, bodies, false, false);
				break;
			case IMPLICATION:
				LFImplication impl = (LFImplication) p;
				condition = impl.antecedent;
				switch(impl.consequent.getKind()) {
				case BREAK:
				case CONTINUE:
					break;
				case ATOMIC:
					collector.add(p);
					break;
				case SEQUENCE:
				case PARALLEL:
					// p is reassigned to the consequent so the break handling below sees whether
					// the bodies came from a sequence rather than from the implication.
					p = impl.consequent;
					collectPrograms(impl.consequent, bodies, false, false);
					break;
				// Nested implications are collapsed into one guard: for (a -> (b -> x)) x is
				// queued under a && b, with b skipped when it is a constant formula.
				case IMPLICATION:
					LFFormula ifext = ((LFImplication)impl.consequent).antecedent;
					if(!isConstantFormula(ifext)) {
						condition = conjoin(condition, ifext);
					}
					aq.add(guardProgram(condition, ((LFImplication)impl.consequent).consequent));
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			for(LFProgram body : bodies) {
				// A break implication is not queued as a body; in a sequence its non-constant
				// condition is conjoined into the guard of every later body, because those bodies
				// run only when the break did not fire. In a parallel program its condition is
				// dropped.
				if(body instanceof LFImplication && isBreakImplication((LFImplication)body)) {
					LFFormula breakExtraIf = ((LFImplication) body).antecedent;
					if(!isConstantFormula(breakExtraIf)){
						if(p instanceof LFSequenceProgram) {
							condition = conjoin(condition, breakExtraIf);
						}
					}
				} else {
					aq.add(guardProgram(condition, body));
				}
			}
		}
	}

	private static final LFProgram guardProgram(LFFormula condition, LFProgram p) {
		// Constant formulas are dropped from the guard; when nothing remains the program is
		// returned unwrapped instead of being guarded by an empty condition.
		List<LFFormula> conjuncts = filterConjuncts(condition, nonTrivialFormula);
		return conjuncts.isEmpty() ? p : conjoinAll(conjuncts).implies(p);
	}

	/**
	 * Keeps every formula that is neither EMPTY_FORMULA nor FILTERED_FORMULA.
	 */
	private static final Predicate<LFFormula> nonTrivialFormula = (f) -> !LFUtils.isConstantFormula(f);
	
	/**
	 * Collects the conjuncts of the given conjunction and sorts them according to their offset in the source code.
	 * @param conjunction the formula from which the conjuncts will be extracted
	 * @param pred optional predicate that will validate the extracted conjuncts
	 * @return the list containing the <b>valid</b> conjuncts that were collected from the given formula
	 */
	public static final @NotNull List<LFFormula> filterConjuncts(LFFormula conjunction, Predicate<LFFormula> pred) {
		if(conjunction == null) {
			return Collections.emptyList();
		}
		Queue<LFFormula> vf = new ArrayDeque<>(4);
		vf.add(conjunction);
		List<LFFormula> colllector = new ArrayList<>(4);
		while(!vf.isEmpty()) {
			LFFormula current = vf.poll();
			// Nested conjunctions are expanded breadth-first, so (a && (b && c)) yields a, b and
			// c; only non-conjunction leaves reach the predicate and the result.
			if(current instanceof LFAndFormula) {
				vf.addAll(((LFAndFormula) current).getFormulas());
				continue;
			} else if(pred != null) {
				if(!pred.test(current)) {
					continue;
				} 
			} 
			colllector.add(current);
		}
		// An empty result is returned as the shared immutable empty list, so callers must not add
		// to it.
		if(colllector.isEmpty()) {
			return Collections.emptyList();
		}
		// Sorts by source offset so the conjuncts come out in source order; formulas with no
		// GoToInfo sort before all located ones and count as equal to each other.
		Collections.sort(colllector, new Comparator<LFFormula>() {
			public int compareByOffset(LFFormula f1, LFFormula f2) {
				GoToInfo gf1 = f1.getGoToInfo(), gf2 = f2.getGoToInfo();
				if(gf1 == null) {
					return gf2 == null ? 0 : -1;
				} if(gf2 == null) {
					return 1;
				} return gf1.offset - gf2.offset;
			}

			@Override
			public int compare(LFFormula o1, LFFormula o2) {
				return compareByOffset(o1, o2);
			}
		});
		return colllector;
	}
	
	public static final List<LFProgram> filterPrograms(List<LFProgram> programs, Predicate<? super LFProgram> pred) {
		if(programs == null) {
			return null;
		} 
		// A null predicate makes filter throw a NullPointerException.
		return programs.stream().filter(pred).collect(Collectors.toList());
	}
	
	public static final @NotNull String describe(IHidObject hid) {
		if(hid == null) {
			return "";
		}
		switch(hid.getHidKind()) {
		case ACCESS:
		case HID:
		case IMPLICIT:
			return HidUtils.toStringBuilder(hid, true, true, false, true, true, true).toString();
		case OPERATOR: 
			IHidOperator operator = (IHidOperator) hid;
			// For conditional or loop expressions only the left-hand value is described, not the
			// whole operator.
			if(operator.hasOccurrence(HidQualifierCache.IS_CONDITIONAL_EXPRESSION_QUALIFIER + HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER)) {
				return HidUtils.toStringBuilder(operator.getLHValue(), true, true, false, true, true, true).toString();
			} else {
				return HidUtils.toStringBuilder(operator, true, true, false, true, true, true).toString();
			} 
		// Unhandled hid kinds describe as an empty string and never as null.
		default: return "";
		}
	}
}
