package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;

/**
 * Base of the verification hierarchy breadcrumb utilities: the input of a host is taken from the
 * cache or computed, and an instance path gives the breadcrumb segments.
 */
public abstract class VHBreadcrumbUtilsCommon extends AbstractBreadcrumbUtils {

	/**
	 * @return the input shown for the host, null when none can be computed
	 */
	public abstract BreadcrumbInput createInput(IDVTBreadcrumbHost host, AbstractBreadcrumbConfiguration config,
			boolean forceRecompute);

	protected abstract BreadcrumbInput getCachedInput(IDVTBreadcrumbHost host);

	protected abstract BreadcrumbInput computeInput(IDVTBreadcrumbHost host, boolean forceRecompute);

	/**
	 * @return one segment for the top instance of the path and one for each instance below it, top
	 *         first
	 */
	public static List<BreadcrumbSegment> buildSegmentsFromInstance(VHBreadcrumbInstancePath path) {
		List<BreadcrumbSegment> result = new ArrayList<>();
		// A null path gives an empty list, never null.
		if (path == null) {
			return result;
		}
		// The top instance is always added first, so a non-null path gives at least one segment
		// even with no segments below it.
		result.add(new BreadcrumbSegment(path.getInstance()));
		// Null segments are treated like an empty list.
		if (path.getSegments() != null) {
			for (IRfVHBreadcrumbElement element : path.getSegments()) {
				result.add(new BreadcrumbSegment(element));
			}
		}
		return result;
	}
}
