/*
 * Declares a public subclass with an empty body, so its behaviour is inherited from
 * VlogSearchContributorCommon.
 */
package ro.evvono.vlogdt.model.reflection.views;

public class VlogSearchContributor extends VlogSearchContributorCommon {
	
}
