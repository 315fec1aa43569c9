package ro.evvono.edt.base.model.reflection.util;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfKind;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

public class RfEnclosingScopeUtils {

	
	/**
	 * Returns a human readable info about the scope layer (e.g. ur struct info,
	 * ur method info, etc.)
	 */
	private static String describeScopeLayer(Object enclosedLayer) {
		// Stays null for any other layer kind, or when building the text fails; the error is
		// logged and not rethrown.
		String ret = null;
		try {
			if (enclosedLayer instanceof RfStructLayer) {
				RfStructLayer structLayer = (RfStructLayer) enclosedLayer;
				ret = structLayer.getInfo();

			} else if (enclosedLayer instanceof RfCoverLayer) {
				RfCoverLayer structLayer = (RfCoverLayer) enclosedLayer;
				ret = structLayer.getInfo();

			} else if (enclosedLayer instanceof RfMethodLayer) {
				RfMethodLayer methodLayer = (RfMethodLayer) enclosedLayer;
				// Time-consuming methods get an "@" after the parentheses, e.g. "S.m()@", while
				// other methods show "S.m()".
				if (methodLayer.getMethod().isTCM()) {
					ret = DVTStringUtil.concat(methodLayer.getStructLayer().getInfo(), ".", methodLayer.getName(),
							"()@");
				} else {
					ret = DVTStringUtil.concat(methodLayer.getStructLayer().getInfo(), ".", methodLayer.getName(),
							"()");
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return ret;
	}

	
	/**
	 * Returns null whenever the project, module or enclosing scope cannot be found, or when the
	 * scope cannot be described. Otherwise the result starts with a space, e.g. " [method:
	 * S.m()@]".
	 */
	public static String getScopeInfo(AbstractRfManager tfManager, IProject project, ParserPath parserPath, int line, int col){
		if (project==null)
			return null;
		
		RfProject rfProject = tfManager.getRfProject(project);
		if (rfProject==null)
			return null;
		
		RfModule module = rfProject.getModule(parserPath);
		if (module == null)
			return null;
		
		IRfScope enclosedLayer = module.getMethodOrCoverOrStructScope(line, col);
		if (enclosedLayer == null)
			return null;

		String info = describeScopeLayer(enclosedLayer);
		if (info == null)
			return null;

		String kind = null;
		// Covergroups are tested first, so they get a fixed label before the named-element
		// branches.
		if (enclosedLayer instanceof RfCoverLayer) {
			kind = "covergroup";
		} else if (enclosedLayer instanceof IRfNamedElement) {
			IRfNamedElement nElement = (IRfNamedElement) enclosedLayer;
			kind = nElement.getKindName();
		} else if (enclosedLayer instanceof IRfDefElement) {
			IRfDefElement defElement = (IRfDefElement) enclosedLayer;
			if (defElement.getNamedElement() != null) {
				kind = defElement.getNamedElement().getKindName();
			}
		}

		// With no kind, only the description is shown, without a label prefix.
		if (kind != null && !kind.isEmpty()) {
			info = displayKindName(kind) + ": " + info;
		}

		String text = " [" + info + "]";

		return text;
	}
	
	private static String displayKindName(String type) {
		if (type == null) {
			return "";
		} else if (RfKind.TCM.getName().equals(type)) {
			return "method";
		} else {
			return type;
		}
	}
	
		
}
