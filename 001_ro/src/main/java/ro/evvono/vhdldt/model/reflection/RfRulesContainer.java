/*
 * Lazily collects this element's configuration-rule members into a cached list, guarded by
 * double-checked locking, and clears that cache when a definition is removed.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfRulesContainer;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Represents the Vhdl elements that contain configuration rules
 * 
 */
public abstract class RfRulesContainer extends RfAssociatedType implements IRfRulesContainer {

	/** This class is <code>Serializable</code>; that is, it can be written to an <code>ObjectOutputStream</code>. */
	private static final long serialVersionUID = 2L;
	/**
	 * Null means not yet computed; transient so it is rebuilt after deserialization, volatile so
	 * the unlocked null check sees a fully assigned list.
	 */
	private transient volatile List<RfConfigurationRule> fCachedConfigurationRules;
	
	protected RfRulesContainer(String name, DataType dataType, AssocTypeKind kind) {
		super(name, dataType, kind);
	}

	@Override
	public Collection<? extends IRfConfigurationRule> getLocalRules() {
		computeCachedConfigurationRules();
		return fCachedConfigurationRules;
	}

	private final void computeCachedConfigurationRules() {
		if (fCachedConfigurationRules != null) {
			return;
		}
		synchronized (this) {
			// Rechecked under the lock because another thread may have filled the cache while this
			// one waited.
			if (fCachedConfigurationRules != null) {
				return;
			}
			
			List<RfConfigurationRule> members = getLocalMembers(RfConfigurationRule.class);
			if(members == null || members.isEmpty()) {
				// An empty result is cached as an empty list, not null, so it is not recomputed
				// each call.
				fCachedConfigurationRules = Collections.emptyList();
				return;
			}
			
			List<RfConfigurationRule> rules = null;
			for(RfConfigurationRule member : members) {
				rules = OptimizedUtils.listAdd(rules, member);
			}
			fCachedConfigurationRules = rules;
		}
	}
	
	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public String getSignature() {
		return null;
	}
	
	@Override
	public void removeDef(RfDefElement def) {
		super.removeDef(def);
		// Clearing the cache makes the next getLocalRules call recompute from the current members.
		fCachedConfigurationRules = null;
	}

}
