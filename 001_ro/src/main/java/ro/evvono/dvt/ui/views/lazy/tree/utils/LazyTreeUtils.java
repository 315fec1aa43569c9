/*
 * Static helpers that hide or show the UVMElab views by passing a server call to
 * LClient.INSTANCE.run; the tree limits come from the parent class.
 */
package ro.evvono.dvt.ui.views.lazy.tree.utils;

import ro.evvono.dvt.ls.LClient;

public class LazyTreeUtils extends LazyTreeUtilsCommon {

	public static final int VIEW_ROW_LIMIT = 22;


	public static void hideUVMElabViews() {
		LClient.INSTANCE.run(server -> server.hideUVMElabViews());

	}

	public static void showUVMElabViews() {
		LClient.INSTANCE.run(server -> server.showUVMElabViews());

	}
}
