/*
 * Sets the RTL design top by name through the lazy design hierarchy view. resolveDesignTop makes
 * sure the view exists, lists the names of the tree's top elements, finds the first one equal to
 * the requested name and selects that index in the same tree, so the index is a position in
 * getTopElements. Any exception thrown along the way is turned into the string "Internal Error!"
 * rather than propagated.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.lazyTree.DesignHierarchyLazyTree;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;

public class SetDesignTopAITool extends AbstractSetDesignTopAITool {
	@Override
	protected String resolveDesignTop(String topName, IProject crtProj) {
		try {
			ensureViewInitialized();

			List<String> tops = listDesignTopNames();
			int topIndex = findDesignTopIndex(topName, tops);

			// An unmatched name yields a message built from the requested name and every available
			// top name.
			if (topIndex == -1)
				return formatNotFoundMessage(topName, tops);

			return selectDesignTop(topIndex);
		} catch (Exception e) {
			return "Internal Error!";
		}
	}

	private String selectDesignTop(int topIndex) {
		LazyDesignHierarchyView lazyTreeView = (LazyDesignHierarchyView) ViewsManager.INSTANCE
				.getViewByID("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
		DesignHierarchyLazyTree lazyTree = (DesignHierarchyLazyTree) lazyTreeView.getLazyTree();
		lazyTree.selectTop(topIndex);
		return "Successfully set RTL design top!";
	}

	private List<String> listDesignTopNames() throws JsonSyntaxException {
		LazyDesignHierarchyView lazyTreeView = (LazyDesignHierarchyView) ViewsManager.INSTANCE
				.getViewByID("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
		DesignHierarchyLazyTree lazyTree = (DesignHierarchyLazyTree) lazyTreeView.getLazyTree();
		// VHDL architecture tops are listed by their entity name, so a caller names them by entity
		// and not by architecture.
		List<String> topNames = lazyTree.getTopElements().stream()
				.map(topEl -> topEl instanceof RfArchitecture ? ((RfArchitecture) topEl).getEntityName()
						: topEl.getName())
				.collect(Collectors.toList());
		return topNames;
	}

	private int findDesignTopIndex(String topName, List<String> tops) {
		// The comparison is exact and case-sensitive; with duplicate names the first position
		// wins, and -1 means no match.
		return IntStream.range(0, tops.size())
				.filter(index -> topName.equals(tops.get(index)))
				.findFirst()
				.orElse(-1);
	}

	private void ensureViewInitialized() {
		// The view is initialized only when it is not yet registered, so that the later
		// getViewByID calls find it.
		if (ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.LazyDesignHierarchyView") == null)
			ViewsManager.INSTANCE.initializeView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView", false);
	}
}
