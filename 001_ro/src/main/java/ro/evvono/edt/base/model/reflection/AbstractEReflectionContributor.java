package ro.evvono.edt.base.model.reflection;

/**
 * Abstract base for E reflection contributors.
 */
public abstract class AbstractEReflectionContributor extends AbstractEReflectionContributorCommon {
}
