package ro.evvono.edt.base.model.reflection.views;

/**
 * Class that contributes to the search dialog.
 */
public abstract class AbstractESearchContributor extends AbstractESearchContributorCommon {
}
