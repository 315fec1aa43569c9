package ro.evvono.dvt.ui.views.lazy.views;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderViewCommon;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyPortsViewCommon;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyViewCommon;
import ro.evvono.dvt.ui.views.lazy.views.macros.MacrosViewCommon;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesMembersViewCommon;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesViewCommon;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyPortsViewCommon;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyViewCommon;

/**
 * Facts shared by the lazy views (the views that build their tree as it is expanded).
 */
public class DVTLazyViewUtils {

	/**
	 * The ids of all lazy views.
	 */
	public static final Set<String> ALL_LAZY_VIEWS = Collections.unmodifiableSet(new LinkedHashSet<String>(java.util.Arrays.asList(
			LazyDesignHierarchyViewCommon.VIEW_ID,
			LazyDesignHierarchyPortsViewCommon.VIEW_ID,
			VerificationHierarchyViewCommon.VIEW_ID,
			VerificationHierarchyPortsViewCommon.VIEW_ID,
			TypesViewCommon.TYPES_VIEW_ID,
			TypesMembersViewCommon.VIEW_ID,
			MacrosViewCommon.VIEW_ID,
			CompileOrderViewCommon.VIEW_ID)));

	/**
	 * The class has only static members, and the private constructor keeps it from being
	 * instantiated. ALL_LAZY_VIEWS keeps its listed order and cannot be modified, so a new lazy
	 * view has to be added to that list.
	 */
	private DVTLazyViewUtils() {
	}
}
