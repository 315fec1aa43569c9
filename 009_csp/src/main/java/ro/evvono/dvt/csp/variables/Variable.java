/*
 * Holds a constraint variable's current domain, name, flags and index, and registers it with its
 * model on construction. setDomain and updateDomain replace the domain and mark the variable
 * modified. updateDomain also counts the change in a DomainHistory and combines bit pattern
 * domains. restoreDomain puts a saved domain back without marking. randomCandidate picks a value
 * through a delegate or the search strategy.
 */
package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.Random;

import ro.evvono.dvt.csp.solver.Model;

public class Variable {

	protected final Model model;

	protected String name;

	private IDomain domain;

	private boolean modified;

	private boolean nonRandom;

	private boolean disabled;

	private boolean discreteAllowed;

	private boolean constant;

	private int index;

	protected IRandomDelegate randomDelegate;

	protected IDomain.SearchStrategy searchStrategy;


	public Variable(Model model, IDomain domain, String name) {
		super();
		this.model = model;
		this.domain = domain;
		// Compound variables start out modified; all others start unmodified.
		modified = this instanceof CompoundVariable;
		this.name = name;
		nonRandom = false;
		discreteAllowed = true;
		searchStrategy = IDomain.SearchStrategy.SUBDOMAIN_FIRST;
		index = -1;

		// An unnamed, non-compound variable with a one-value domain becomes a constant; this reads
		// the domain, so it must not be null here.
		if (name == null && !(this instanceof CompoundVariable) && isInstantiated()) {
			setConstant(true);
		}

		if (model != null) {
			model.add(this);
		}
	}

	public void setName(String name) {
		this.name = name;
		// Clearing the name makes the variable constant, and giving it a name makes it
		// non-constant.
		setConstant(name == null);
	}

	protected Model sharedModel(Model model) {
		if (model != this.model) {
			throw new UnsupportedOperationException(
					"Variables defined in different models not supported");
		}
		return model;
	}

	public int nofBits() {
		return -1;
	}

	public void setNofBits(int size) {
	}

	public boolean isSigned() {
		return false;
	}

	public void setSigned(boolean signed) {
	}

	public void setSearchStrategy(IDomain.SearchStrategy strategy) {
		searchStrategy = strategy;
	}

	public <T extends Variable> T setConstant(boolean constant) {
		this.constant = constant;
		// The unchecked cast lets chained calls keep the caller's chosen subclass type.
		return (T) this;
	}

	public boolean isConstant() {
		return constant;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setNonRandom(boolean enabled) {
		nonRandom = enabled;
	}

	public boolean isNonRandom() {
		return nonRandom | constant;
	}

	public String getName() {
		// Unnamed variables get a name from their index, e.g. ____var_3 or ____cst_3 for index 3.
		return name == null ? ((constant ? "____cst_" : "____var_") + index) : name;
	}

	public boolean isAnonymous() {
		return name == null ? true : false;
	}

	public final Model getModel() {
		return model;
	}

	public IDomain getDomain() {
		return domain;
	}

	public BigInteger value() {
		if (isInstantiated())
			return domain.value();
		else if(nonRandom || disabled) {
			return BigInteger.ZERO;
		} else {
			throw new UnsupportedOperationException();
		}
	}

	public boolean isInstantiated() {
		return domain.size().equals(BigInteger.ONE);
	}

	public void setDomain(IDomain domain) {
		// An equal domain changes nothing and signals no modification.
		if(this.domain == null || !this.domain.equals(domain)) {
			this.domain = domain;
			setModified(true);
		}
	}

	/**
	 * Puts back a domain the solver saved, without marking the variable modified.
	 */
	public void restoreDomain(IDomain domain) {
		this.domain = domain;
	}

	/**
	 * A one-value domain always replaces the old one. Two pattern domains are merged by folding
	 * the old fixed bits into newDomain, which is changed in place. If only the old one is a
	 * pattern, the intersection is tried: a pattern result comes through here again, taking the
	 * merge or one-value path or leaving an equal domain; otherwise newDomain replaces it.
	 */
	public void updateDomain(IDomain newDomain, DomainHistory snapshot) {
		if(domain == null) {
			assignDomain(newDomain, snapshot);
		} else if(!domain.equals(newDomain)) {
			if(BigInteger.ONE.equals(newDomain.size())) {
				assignDomain(newDomain, snapshot);
			} else if(domain instanceof BitPatternDomain && newDomain instanceof BitPatternDomain) {
				BitPatternDomain newBitPatternDomain = (BitPatternDomain) newDomain;
				newBitPatternDomain.mergeWith((BitPatternDomain) domain);
				assignDomain(newDomain, snapshot);
			} else if(domain instanceof BitPatternDomain) {
				IDomain i =  domain.intersect(newDomain);
				if(i instanceof BitPatternDomain) {
					updateDomain(i, snapshot);
				} else {
					assignDomain(newDomain, snapshot);
				}
			} else if(newDomain instanceof BitPatternDomain) {
				assignDomain(newDomain, snapshot);
			} else {
				assignDomain(newDomain, snapshot);
			}
		}
	}

	private void assignDomain(IDomain domain, DomainHistory snapshot) {
		if (snapshot != null) {
			// Counting comes before the assignment, so an IterationLimitException leaves the old
			// domain in place.
			snapshot.countIteration(this);
		}
		this.domain = domain;
		setModified(true);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		// The model queues the variables that become modified, for its next propagation round.
		if (modified && model != null) {
			model.markModified(this);
		}
		this.modified = modified;
	}

	@Override
	public String toString() {
		return domain == null ? getName() : getName() + " : " + domain.toString();
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void disable() {
		disabled = true;
	}

	public BigInteger randomCandidate(Random random, DomainHistory domainSnapshot) {
		if (domain.isEmpty()) throw new UnsupportedOperationException();

		if(randomDelegate != null) {
			try {
				return randomDelegate.randomCandidate(domain, searchStrategy, random,
						domainSnapshot);
			} finally {
				// A chained delegate is unwrapped after one use, even if the call throws, so the
				// next call uses the wrapped delegate.
				if(randomDelegate instanceof ChainedRandomDelegate) {
					randomDelegate = ((ChainedRandomDelegate) randomDelegate).unwrap();
				}
			}
		} else if(searchStrategy == IDomain.SearchStrategy.LOWER_BOUND) {
			return domain.getLowerBound();
		} else if(searchStrategy == IDomain.SearchStrategy.UPPER_BOUND) {
			return domain.getUpperBound();
		} else {
			return domain.randomCandidate(searchStrategy, random);
		}
	}


	public interface ChainedRandomDelegate extends IRandomDelegate {
		IRandomDelegate unwrap();
	}

	public IRandomDelegate getRandomCandidateDelegate() {
		return randomDelegate;
	}

	public void setDiscreteAllowed(boolean discreteAllowed) {
		this.discreteAllowed = discreteAllowed;
	}

	public boolean isDiscreteAllowed() {
		// The domain is cast to IntDomain, so any other domain type fails here.
		return discreteAllowed && ((IntDomain)domain).isDiscreteAllowed() ? true : false;
	}

	public void setRandomCandidateDelegate(IRandomDelegate delegate) {
		randomDelegate = delegate;
	}

}
