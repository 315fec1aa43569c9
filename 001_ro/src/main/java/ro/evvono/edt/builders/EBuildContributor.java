/*
 * Declares a build contributor that adds nothing to its inherited behavior.
 */
package ro.evvono.edt.builders;

import ro.evvono.edt.base.builders.AbstractEContributor;

public class EBuildContributor extends AbstractEContributor {}
