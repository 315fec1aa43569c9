package ro.evvono.edt.base.model.reflection.views;

/**
 * Base contributor for Inspect View.
 *
 */
public abstract class AbstractEInspectViewContributor extends AbstractEInspectViewContributorCommon {

}
