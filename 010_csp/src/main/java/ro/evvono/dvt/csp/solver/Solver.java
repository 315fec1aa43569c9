/*
 * Searches for values for the model's variables by depth-first backtracking. Method b repeatedly
 * fetches pending constraints with a.a(false) and propagates each one. It stops when a batch comes
 * back empty or when a propagation fails; on failure it records that constraint as a contradiction
 * candidate and scores it against currentVariable. The recursive a(level, iterations) propagates,
 * picks a variable with a(iterations), fixes it to one value and recurses. It then removes that
 * value and tries the next. The currentVariable field links the search to propagation, so failures
 * are charged to the variable fixed most recently.
 */
package ro.evvono.dvt.csp.solver;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.IntConstraint;
import ro.evvono.dvt.csp.variables.CompoundVariable;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.csp.variables.a;
import ro.evvono.dvt.csp.variables.b;
import ro.evvono.dvt.csp.variables.e;
import ro.evvono.dvt.csp.variables.f;

/**
 * Default implementation of the constraint solver.
 */
public class Solver extends AbstractSolver {
    /**
     * Domains with more values than this make the selector look for a smaller related variable to
     * fix instead.
     */
    private static final BigInteger DOMAIN_SIZE_LIMIT = BigInteger.valueOf(25000);
    /**
     * Set by the recursive search just before it tries values for a variable; b() reads it when a
     * propagation fails or hits the iteration limit.
     */
    private Variable currentVariable;

    protected Solver(Model model, BooleanSupplier interrupt) {
        super(model, interrupt);
    }

    protected Solver(Model model, Options options, BooleanSupplier interrupt) {
        super(model, options, interrupt);
    }

    public boolean evaluateDomains() {
        a.a();

        return b();
    }

    protected boolean b() {
        // Each pass fetches a fresh batch, and the loop exits only on an empty batch, a failed
        // propagation or an exception.
        for (; ; ) {
            if (isInterrupted ()) throw new InterruptSolverException ();
            List<AbstractConstraint> constraints = a.a(false);

            // ready for domain setting
            if (constraints.isEmpty()) return true;

            Options options = getOptions();
            for (AbstractConstraint desc : constraints) {
                if (isInterrupted ()) throw new InterruptSolverException ();
                try {
                    if (!desc.propagate (e)) {
                        addContradictionCandidate (desc, false);
                        updateVariablesScore (desc, currentVariable);
                        return false;                        
                    }
                } catch (IterationLimitException e) {
                    d = null;
                    // Raising the seed by one means the next attempt draws random candidates from
                    // a different sequence; the constraint is still recorded and scored before
                    // rethrowing.
                    options.setSeed(options.getSeed() + 1);
                    addContradictionCandidate (desc, false);
                    updateVariablesScore (desc, currentVariable);
                    throw e;
                }
            }
        }
    }
    
    /**
     * Returns the next variable to fix, or null when none is left. Model.a and variables that are
     * disabled, compound, instantiated or constant are always skipped. The candidate with the
     * highest contradictionScore wins and is decayed; otherwise random variables are taken in list
     * order.
     */
    protected Variable a(final int iterations) {
      int bestScore = 0;
      Variable suspicious = null;
      Variable anonRndVar = null;
      
        // try vars that are related to contradiction candidates
        final List<Variable> variables = a.getVariables();
        for (Variable var : variables) {
            if (var == Model.a || var.isDisabled ())
                continue;

            if (var instanceof CompoundVariable || var.isInstantiated() || var.isConstant()) {
                continue;
            }
            
            // Strict comparison keeps the first of equal scores, and a score of 0 never qualifies.
            if (var.contradictionScore > bestScore) {
                suspicious = var;
                bestScore = var.contradictionScore;
            }
        }

        if (suspicious != null) {
            decay (suspicious);
            return suspicious;
        }

        // if there were no conflicts, take the first unsolved random var,
        // falling back to a non-random one (preferring non-anonymous vars)
        for (Variable var : variables) {
          if (var == Model.a || var.isDisabled ())
            continue;

          if (var instanceof CompoundVariable || var.isInstantiated() || var.isConstant()) {
            continue;
          }

          if( var.isNonRandom()) {
            // Keeps the first non-random candidate and replaces it at most once, when the kept one
            // is anonymous and this one is not.
            if( anonRndVar == null || (!var.isAnonymous() && anonRndVar.isAnonymous()) ) {
              anonRndVar = var;
            }
          } else {        
            IDomain dom = var.getDomain();
            if (dom instanceof a) {
              return var;
            }

            // Example: a domain of 30000 values exceeds 25000, so related AND constraints and a
            // possible enclosing array are checked before var is returned.
            if (dom.size().compareTo(DOMAIN_SIZE_LIMIT) > 0) {
                
              // find any AND mask that might reduce the size of the var domain
              for (AbstractConstraint con : a.getConstraints()) {

                if (con.isIgnore())
                  continue;

                // If var is conVars[1] or conVars[2] and the other operand is instantiated,
                // conVars[0] is returned when it is still open and has fewer than 25000 values.
                if (!(con instanceof IntConstraint) || 
                    ((IntConstraint) con).getOperator() != IntConstraint.Operator.AND)
                  continue;
                final Variable conVars[] = con.getVariables();
                if (conVars[1] == var && conVars[2].isInstantiated()) {
                  if (!conVars[0].isInstantiated()
                          && conVars[0].getDomain().size().compareTo(DOMAIN_SIZE_LIMIT) < 0) {
                    return conVars[0];
                  }
                }

                if (conVars[2] == var && conVars[1].isInstantiated()) {
                  if (!conVars[0].isInstantiated()
                          && conVars[0].getDomain().size().compareTo(DOMAIN_SIZE_LIMIT) < 0) {
                    return conVars[0];
                  }
                }
              }

              // if var is an array member, the array itself may be the better pick
              String name = var.getName();
              // A name such as "buf[3]" is looked up as "buf". A compound array returns the
              // element. A non-random array with more sub-domains than the element is returned in
              // its place.
              if (name.charAt(name.length() - 1) == ']') {
                String arrName = name.substring(0, name.lastIndexOf('['));
                IntVariable arr = a.getVariable(arrName);
                if (arr instanceof CompoundVariable) {
                  return var;
                } else if (arr != null 
                        && arr.isNonRandom()
                        && ((IntDomain) arr.getDomain()).getSubDomains().size() > ((IntDomain) var.getDomain()).getSubDomains().size()) {
                  return arr;
                }
              }

              return var;
            }

            return var;
          }
        }

        return anonRndVar;
    }

    @Override
    public void internalPreSolve(){
        e.a();
        a.a();
        super.internalPreSolve();
    }
    
    /**
     * One search step at depth level. At level 0 with g set, g.validate(a) runs after the first
     * propagation. A null selection means the search checks that every enabled non-constant
     * variable is instantiated, then reports the solution through f.visit.
     */
    @Override
    protected void a(int level, final int iterations) {
      if( isInterrupted() )
        throw new InterruptSolverException();
              
        boolean ret = b();
        if (level == 0 && g != null) {
            // Reads as (validate && ret) ? b() : ret.
            ret = g.validate(a) && ret ? b() : ret;
        }

        if (!ret)
            return;
      if( isInterrupted() )
        throw new InterruptSolverException();
        Variable var = a(iterations);

        // if all vars are solved => solution found
        if (var == null) {
            for (Variable aVar : a.getVariables()) {
                if (aVar.isDisabled ())
                    continue;
                if (!aVar.isConstant()) {
                    if (!aVar.isInstantiated()) {
                        throw new RuntimeException("Inconsistent constraints solver state");
                    }
                }
            }

            if (!f.visit(this)) throw new InterruptSolverException();
            e.b();
            return;
        }

        currentVariable = var;
        IntDomain varDomainFull = (IntDomain) var.getDomain();
        // Built before any value is tried, so it carries var and its full domain at entry.
        f.a contradictionException = new f.a(var, varDomainFull);

        for (; ; ) {
            IntDomain newDomain = (IntDomain) var.getDomain();
            if (newDomain.isEmpty()) {
                throw contradictionException.a (true);
            }

            // A value from j for this variable is reused only if the current domain still contains
            // it; otherwise a random candidate is drawn.
            BigInteger pick = j == null ? null : j.remove(var);
            pick = pick != null && newDomain.contains(pick) ? pick : var.randomCandidate(getRandom(), e);

            if( isInterrupted() )
              throw new InterruptSolverException(); 
            var.updateDomain(new IntDomain(pick), e);

            try {
                // e.a runs before recursing, and e.c runs after it on every path except
                // interruption.
                e.a (a.getVariables ());
                a(level + 1, iterations);
                e.c();
            } catch( InterruptSolverException ex ) {
              throw ex;
            } catch (f.a ex) {
                e.c();
                // A negative level keeps trying values here. A target below this level rethrows so
                // outer frames unwind. Exactly this level calls ex.a() and continues.
                int modifiedLevel = ex.a (e, level);
                if (modifiedLevel >= 0) {
                    if (level > modifiedLevel) {
                        throw ex;
                    }
                    ex.a();
                } // else continue
            } catch (ContradictionException ex) {
                e.c();
            } catch (IterationLimitException iterationLimitException) {
                e.c();
                if (!(var instanceof e) && !(var instanceof b))
                    throw iterationLimitException;

                    // Only variables of type e or b may continue past the iteration limit.
                    // Example: with 80 retries, iterations must exceed 10. The pick is then
                    // dropped, and the loop rethrows if the domain becomes empty.
                    if (iterations > getOptions().getMaxSolverRetries() / 8) {
                    var.updateDomain(newDomain.remove(pick), e);
                    if (var.getDomain().isEmpty()) throw iterationLimitException;
                    continue;
                }
                throw iterationLimitException;
            }
            if( isInterrupted() )
              throw new InterruptSolverException(); 
            // A normal return from the recursion also reaches here, so values keep being
            // enumerated. The loop exits only by an exception, such as the contradiction thrown
            // once the domain is empty.
            var.updateDomain(newDomain.remove(pick), e);
        }
    }    

    @Override
     protected void a() {
        super.a();
    }    
    /**
     * The parent reset runs before a.b(false).
     */
    @Override
     public void reset() {
        super.reset();
        a.b(false);
    }
}
