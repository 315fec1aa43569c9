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
import ro.evvono.dvt.logic.form.model.LFFormula.LFAndFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFAtomicFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFNotFormula;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFProgram.LFAtomicProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFImplication;
import ro.evvono.dvt.logic.form.model.LFProgram.LFParallelProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFSequenceProgram;
import ro.evvono.dvt.logic.form.model.LFProgram;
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
/**
 * A helper utility class for working with Logic Form.
 */
@SuppressWarnings("nls")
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
	 * True when the consequent is BREAK_PROGRAM.
	 */
	public static final boolean isBreakImplication(LFImplication i) {
		return isBreakProgram(i.consequent);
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

    /**
     * Checks if an object is a basic program.
     *
     * @param o the {@link Object} to check.
     * @return true if the object is a basic program (atomic, break or continue), false otherwise.
     */
    public static final boolean isBasicProgram(Object o) {
        if (isAtomicProgram(o) || isBreakProgram(o) || isContinueProgram(o)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if an {@link LFImplication} has a break in the body.
     *
     * @param implication the given {@link LFImplication} to check.
     * @return true if the {@link LFImplication}'s body is formed only of a break program.
     */
    public static final boolean hasBreakBody(LFImplication implication) {
        return LFUtils.isBreakProgram(implication.consequent);
    }

    /**
     * Checks if the given program is a basic program or an implication with a basic program in its body.
     *
     * @param p the given program to check.
     * @return true if the given program is basic or implication with basic programs in its body (this is called a simple
     *         program).
     */
    public static final boolean isSimpleProgram(LFProgram p) {
        if (p == null) {
            return false;
        }
        // Sequences and parallels are never simple, even when they hold one basic program.
        switch (p.getKind()) {
            case IMPLICATION:
                LFImplication implication = (LFImplication) p;
                return isBasicProgram(implication.consequent);
            case BREAK:
            case CONTINUE:
            case ATOMIC:
                return true;
        }

        return false;
    }

    /**
     * Constructs the sequence for all the programs in the given list.
     *
     * @param programs the list of programs to use.
     * @return the resulting sequence program.
     */
    public static final LFProgram sequenceAll(List<LFProgram> programs) {
        if (programs == null || programs.isEmpty()) {
            return null;
        }
        if (programs.size() == 1) {
            return programs.get(0);
        }
        LFProgram p1 = programs.get(0);
        // The rest of the list is copied to an array for the varargs call; the input list is left
        // unchanged.
        LFProgram[] others = programs.subList(1, programs.size()).toArray(new LFProgram[0]);
        return sequence(p1, others);
    }

    /**
     * Constructs the parallel for all the programs in the given list.
     *
     * @param programs the programs to use.
     * @return the resulting parallel program.
     */
    public static LFProgram parallelAll(List<LFProgram> programs) {
        if (programs == null || programs.isEmpty()) {
            return null;
        }
        if (programs.size() == 1) {
            return programs.get(0);
        }
        LFProgram p1 = programs.get(0);
        LFProgram[] others = programs.subList(1, programs.size()).toArray(new LFProgram[0]);
        return parallel(p1, others);
    }

    /**
     * Constructs the implication between the given condition and program.
     *
     * @param condition the condition to use.
     * @param body the program to use.
     * @return the resulting implication program.
     */
    public static final LFImplication implies(LFFormula condition, LFProgram body) {
        if (condition == null || body == null) {
            return null;
        }
        return condition.implies(body);
    }

    /**
     * Constructs a conjunction of all formulas in the given list.
     *
     * @param conditions the list of conditions to join.
     * @return the resulting formula.
     */
    @NotNull
    public static LFFormula andAll(List<LFFormula> conditions) {
        if (conditions == null || conditions.isEmpty()) {
            // An empty conjunction is TRUE, so callers never receive null.
            return LFFormula.EMPTY_FORMULA;
        }
        LFFormula c1 = conditions.get(0);
        LFFormula[] others = conditions.subList(1, conditions.size()).toArray(new LFFormula[0]);
        return and(c1, others);
    }

    /**
     * Constructs a conjunction A1 and A2 and ... and An of the given formulas.
     *
     * @param c1 the formula to join.
     * @param others the list of formulas to join.
     * @return the resulting formula.
     */
    @NotNull
    public static final LFFormula and(LFFormula c1, LFFormula... others) {
        if (c1 == null) {
            // A null first operand counts as TRUE, keeping the result non-null.
            c1 = LFFormula.EMPTY_FORMULA;
        }
        if (others == null || others.length == 0) {
            return c1;
        }
        return c1.and(others);
    }

    /**
     * Gets the object from a given atomic formula.
     *
     * @param f the formula to process.
     * @return the resulting hid object.
     */
    public static final IHidObject getObject(LFAtomicFormula f) {
        if (f == null) {
            return null;
        }

        return f.getHidObject();
    }

    /**
     * Gets the operator from a given atomic formula.
     *
     * @param f the formula to process.
     * @return the resulting hid operator.
     */
    public static final IHidOperator getOperator(LFAtomicFormula f) {
        IHidObject object = getObject(f);
        return HidUtils.isOperator(object) ? (IHidOperator) object : null;
    }

    /**
     * Gets the formula condition of the implication. Otherwise just returns NULL.
     *
     * @param program the program to process.
     * @return the formula condition of the implication or NULL.
     */
    public static final LFFormula getCondition(LFProgram program) {
        LFFormula condition = null;
        if (program instanceof LFImplication) {
            condition = ((LFImplication) program).antecedent;
        }
        return condition;
    }

    /**
     * Flattens the given program to constraint form (A and B/C => D) into the given list.
     *
     * @param program the program to flatten.
     * @param out the flattening buffer.
     */
    public static final void flatten(LFProgram program, List<LFProgram> out) {
        if (program == null || out == null) {
            return;
        }
        LFUtils.flattenInto(program, out);
    }

    /**
     * Flattens a given program to constraint form (A and B/C => D) into the passed LF.
     *
     * @param program the program to flatten.
     * @param out the flattening buffer.
     */
    private static final void flattenInto(LFProgram program, List<LFProgram> out) {
        // A simple program is emitted as is, with no break propagation or condition merging.
        if (LFUtils.isSimpleProgram(program)) {
            out.add(program);
        } else {

            // Work proceeds breadth first; each queued item already carries the guard accumulated
            // from its ancestors.
            Queue<LFProgram> pending = new ArrayDeque<LFProgram>();
            pending.add(program);
            while (!pending.isEmpty()) {
                program = pending.poll();

                LFFormula condition = LFFormula.EMPTY_FORMULA;
                Collection<LFProgram> children = new ArrayList<LFProgram>();

                switch (program.getKind()) {
                    // Bare break and continue programs produce nothing in the flattened output.
                    case BREAK:
                        break;
                    case CONTINUE:
                        break;
                    case ATOMIC:
                        out.add(program);
                        break;
                    case IMPLICATION:
                        LFImplication implication = (LFImplication) program;
                        condition = implication.antecedent;
                        switch (implication.consequent.getKind()) {
                            case BREAK:
                                break;
                            case CONTINUE:
                                break;
                            case ATOMIC:
                                // The whole implication is emitted, keeping its accumulated guard.
                                out.add(program);
                                break;
                            case IMPLICATION:
                                // we extract the next implication and keep going
                                LFImplication nextImplication = (LFImplication) implication.consequent;
                                LFFormula nextCondition = nextImplication.antecedent;
                                if (!isConstantFormula(nextCondition)) {
                                    // Nested conditions are conjoined, so "A => (B => x)" becomes
                                    // "A and B => x"; constant inner conditions are dropped.
                                    condition = and(condition, nextCondition);
                                }

                                LFProgram next = guard(condition, nextImplication.consequent);
                                pending.add(next);
                                break;
                            case SEQUENCE:
                            case PARALLEL:
                                // program is reassigned to the body so the break check below sees
                                // whether the body is a sequence.
                                program = implication.consequent;
                                collectPrograms(program, children, false, false);
                                break;
                        }
                        break;
                    case SEQUENCE:
                    case PARALLEL:
                        // we extract the sub-program(s) and keep going
                        collectPrograms(program, children, false, false);
                        break;
                }

                for (LFProgram child : children) {
                    // A guarded break in a sequence adds its condition to the guard of all later
                    // siblings; in a parallel it is just dropped.
                    if ((child instanceof LFImplication) && hasBreakBody((LFImplication) child)) {
                        LFImplication b = (LFImplication) child;
                        LFFormula impliedCondition = b.antecedent;
                        if (!isConstantFormula(impliedCondition)) {
                            if (program instanceof LFSequenceProgram) {
                                // The condition grows as children are visited in order, so only
                                // siblings after the break receive it; for example with children
                                // x, (c => break), y, x keeps the outer guard and y gets "guard
                                // and c".
                                condition = and(condition, impliedCondition);
                            }
                        }
                    } else {
                        // Each child gets the current guard; constant conjuncts are stripped, so a
                        // TRUE guard leaves the child unwrapped.
                        LFProgram impl = guard(condition, child);
                        pending.add(impl);
                    }
                }
            }
        }
    }

    /**
     * Guards the given body with the non constant conjuncts of the given condition.
     *
     * @param guard the condition to use.
     * @param body the program to guard.
     * @return the guarded program, or the body itself if no condition remains.
     */
    private static final LFProgram guard(LFFormula guard, LFProgram body) {
        LFProgram impl = body;
        // Conjunctions are split and TRUE/FALSE operands removed; for "TRUE and A and B" only A
        // and B remain.
        List<LFFormula> conditions = collectConjuncts(guard, nonConstant);
        if (!conditions.isEmpty()) {
            // The remaining conjuncts are rebuilt in source order into a single condition.
            LFFormula andFormula = andAll(conditions);
            impl = andFormula.implies(body);
        }
        return impl;
    }

    /**
     * Keeps only formulas that are not the TRUE or FALSE constants.
     */
    private static final Predicate<LFFormula> nonConstant = f -> {
        return !LFUtils.isConstantFormula(f);
    };

    /**
     * Collects conjunct operands from a conjunction.
     *
     * @param f the formula to process.
     * @param predicate a predicate to filter out conditions.
     * @return the conditions.
     */
    @NotNull
    public static final List<LFFormula> collectConjuncts(LFFormula f, final Predicate<LFFormula> predicate) {
        if (f == null)
            return Collections.emptyList();

        Queue<LFFormula> pending = new ArrayDeque<>(4);
        pending.add(f);

        List<LFFormula> result = new ArrayList<LFFormula>(4);
        while (!pending.isEmpty()) {
            f = pending.poll();
            // Nested conjunctions are flattened, so "(A and B) and C" yields A, B and C.
            if (f instanceof LFAndFormula) {
                LFAndFormula and = (LFAndFormula) f;
                pending.addAll(and.getFormulas());
            } else {
                // A null predicate keeps every non-conjunction operand.
                if (predicate == null || predicate.test(f)) {
                    result.add(f);
                }
            }
        }
        if (result.isEmpty()) {
            // A fresh immutable empty list is returned when nothing matches, so callers must not
            // add to the result.
            return Collections.emptyList();
        }

        // sort by position from LHS -> RHS
        Collections.sort(result, new Comparator<LFFormula>() {

            /**
             * Compare formulas by their offset in source code.
             *
             * @param o1 the left formula.
             * @param o2 the right formula.
             * @return a negative value, zero or a positive value if the first is before, at same or after the second.
             */
            public int compareByOffset(LFFormula o1, LFFormula o2) {
                GoToInfo position1 = o1.getGoToInfo();
                GoToInfo position2 = o2.getGoToInfo();
                // Formulas without position sort first; two without position both report -1, which
                // the comparator contract does not allow to be consistent.
                if (position1 == null) {
                    return -1;
                } else if (position2 == null) {
                    return 1;
                }
                // Subtracting offsets works for source offsets as long as they stay far from
                // integer overflow; e.g. 40 - 12 = 28 puts the second formula first.
                return position1.offset - position2.offset;
            }

            @Override
            public int compare(LFFormula a, LFFormula b) {
                return compareByOffset(a, b);
            }
        });

        return result;
    }
}
