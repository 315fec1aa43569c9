package org.eclipse.core.resources;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A resource rule factory generates scheduling rules for resources.
 */
public interface IResourceRuleFactory {
    /**
     * Returns a scheduling rule.
     */
    ISchedulingRule buildRule();
}
