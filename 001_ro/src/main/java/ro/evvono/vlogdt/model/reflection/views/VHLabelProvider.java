/*
 * Supplies icons and text for Verification Hierarchy View nodes, which may be raw xvm objects,
 * tree wrappers, history items or placeholder elements. A history item is turned into an xvm
 * object through RfVHUtils, but only after checking that its project exists and has a reflection
 * project. Text follows the form "instance : package::class", with a shallow-compile marker and,
 * if set in preferences, a package prefix. Ports use their own string form, and dummy elements use
 * their name.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmPort;

public class VHLabelProvider extends VlogLabelProvider implements
		IVHLabelProvider {
	@Override
	public Image getImage(Object element) {
		// The recurrence node is checked before any unwrapping, so it always gets the loop icon.
		if (DummyElement.RECURRENCE_NODE.equals(element)) {
			return DVTImages.imageCache.get(DVTImages.INSTANCE_LOOP);
		}

		Object objToInspect = null;

		if (element instanceof IDVTElementWrapper) {
			objToInspect = ((IDVTElementWrapper) element).getRfElement();

			// Only wrapped history items are resolved here; a bare history item is not an xvm
			// object and falls through to the NONE image.
			if (objToInspect instanceof VHHistoryItem) {
				objToInspect = resolveObject((VHHistoryItem) objToInspect);
				if (objToInspect == null) {
					return DVTImages.imageCache.get(DVTImages.NONE);
				}
			}

		} else {
			objToInspect = element;
		}

		if (objToInspect instanceof RfXvmBase) {
			return VHLabelImageCommon.imageFor((RfXvmBase) objToInspect);
		}

		if (objToInspect instanceof RfDummyElement) {
			RfDummyElement rfde = (RfDummyElement) objToInspect;

			// Dummy elements carrying this recurrence text also get the loop icon; any other dummy
			// element gets NONE.
			if ("[...recurrence detected]".equals(rfde.getName())) {
				return DVTImages.imageCache.get(DVTImages.INSTANCE_LOOP);
			}
		}

		return DVTImages.imageCache.get(DVTImages.NONE);
	}

	/**
	 * Returns null at the first missing link: project name or path, batch project, or reflection
	 * project. Only then does it search for the xvm object.
	 */
	private RfXvmObject resolveObject(VHHistoryItem historyItem) {
		String projectName = historyItem.getProjectName();
		RfElementPath objectQName = historyItem.getObjectQName();

		if (projectName == null || objectQName == null) {
			return null;
		}

		final IProject project = Utils.getBatchProjectFor(projectName);
		if (project == null) {
			return null;
		}

		final RfManager rfMgr = RfManager.getInstance();
		if (rfMgr.getRfProject(project) == null) {
			return null;
		}

		return RfVHUtils.findXvmObject(project, objectQName);
	}

	@Override
	public String getText(Object element) {
		if (DummyElement.RECURRENCE_NODE.equals(element)) {
			return DummyElement.RECURRENCE_NODE.getName();
		}

		Object objToInspect = null;

		// Accepts either a bare history item or a tree wrapper holding one; && binds tighter than
		// ||.
		if (element instanceof VHHistoryItem
				|| element instanceof DVTTreeElementWrapper
				&& ((DVTTreeElementWrapper) element).getRfElement() instanceof VHHistoryItem) {
			VHHistoryItem historyItem = element instanceof VHHistoryItem ? (VHHistoryItem) element
					: (VHHistoryItem) ((DVTTreeElementWrapper) element)
							.getRfElement();

			objToInspect = resolveObject(historyItem);
			// A history item that no longer resolves gets empty text.
			if (objToInspect == null) {
				return "";
			}

		} else if (element instanceof RfXvmBase) {
			objToInspect = element;
		} else if (element instanceof IDVTElementWrapper) {
			objToInspect = ((IDVTElementWrapper) element).getRfElement();

			// Wrappers that carry a MATCH attribute are drawn in bold.
			if (((IDVTElementWrapper) element).getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
				setBoldFont((IDVTElementWrapper) element);
			}
		} else {
			return "";
		}

		String instanceName = "";
		String packageName = "";
		String objectName = "";

		RfXvmObject object = null;
		// An instance supplies both its own name and the object behind it; a plain object supplies
		// only the class name.
		if (objToInspect instanceof RfXvmObjectInstance) {
			RfXvmObjectInstance objInstance = (RfXvmObjectInstance) objToInspect;
			instanceName = objInstance.getName();
			object = objInstance.getObject();
		} else if (objToInspect instanceof RfXvmObject) {
			object = (RfXvmObject) objToInspect;
		} else if (objToInspect instanceof RfDummyElement) {
			return ((RfDummyElement) objToInspect).getName();
		}

		// Ports are labelled by their own string form, without the instance and class composition.
		if (objToInspect instanceof RfXvmPort) {
			return objToInspect.toString();
		}

		// With no object, the label is at most the instance name.
		if (object == null) {
			return joinLabel(instanceName, packageName, objectName);
		}

		objectName = object.getName();
		RfClass rfClass = object.getRfClass();

		String info = null;
		if (rfClass != null) {
			if (rfClass.isIncrementalShallowCompiled()) {
				info = "[iS] ";
			} else if (rfClass.isShallowCompiled()) {
				info = "[S] ";
			}
		}

		// The marker goes on the instance name if there is one, else on the class name; for
		// example, instance "env" of shallow class "my_env" gives "[S] env : my_env".
		if (rfClass != null && info != null) {
			if (!instanceName.isEmpty()) {
				instanceName = info + instanceName;
			} else {
				objectName = info + objectName;
			}

		}

		// The package is prefixed only when the preference is on and the class has an enclosing
		// package.
		if (PrefConst.isVerificationHierarchyPrependPackage() && rfClass != null
				&& rfClass.getEnclosingPackage() != null) {
			packageName = rfClass.getEnclosingPackage().getName();
		}

		return joinLabel(instanceName, packageName, objectName);
	}

	/**
	 * Adds separators only where the parts on both sides are present. For example, "env", "pkg"
	 * and "my_env" give "env : pkg::my_env", and with an empty package they give "env : my_env".
	 */
	private String joinLabel(String instanceName, String packageName,
			String objectName) {
		StringBuilder sb = new StringBuilder("");

		boolean hasInstance = instanceName != null && !instanceName.isEmpty();
		boolean hasClass = objectName != null && !objectName.isEmpty();
		boolean hasPackage = packageName != null && !packageName.isEmpty();

		if (hasInstance) {
			sb.append(instanceName);
			if (hasClass) {
				sb.append(" : ");
			}
		}
		if (hasPackage) {
			sb.append(packageName);
			if (hasClass) {
				sb.append("::");
			}
		}
		if (hasClass) {
			sb.append(objectName);
		}

		return sb.toString();
	}

}
