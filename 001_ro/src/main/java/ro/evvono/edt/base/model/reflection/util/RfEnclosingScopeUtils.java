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

/**
 * Utility functions for retrieving context information on the current scope
 * 
 */
public class RfEnclosingScopeUtils {

	/**
	 * Returns the info of the given <em>layer</em>. For structures and cover
	 * groups it returns their info. For methods it returns
	 * "struct_info.method_name()", and "struct_info.method_name()@" for TCMs.
	 * 
	 * @param layer
	 *            the scope layer for which to return its info
	 * @return the info of the layer, or <code>null</code> if it can't be
	 *         computed
	 */
	private static String describeLayer(Object layer) {
		// Stays null for any layer type other than struct, cover or method, and when a lookup
		// below throws.
		String info = null;

		try {

			if (layer instanceof RfStructLayer) {
				info = ((RfStructLayer) layer).getInfo();

			} else if (layer instanceof RfCoverLayer) {
				info = ((RfCoverLayer) layer).getInfo();

			} else if (layer instanceof RfMethodLayer) {
				RfMethodLayer method = (RfMethodLayer) layer;

				// The trailing '@' is what tells a TCM apart from a plain method, e.g. "s.m()@"
				// versus "s.m()".
				if (method.getMethod().isTCM()) {
					// for TCMs append a '@'
					info = DVTStringUtil.concat(method.getStructLayer().getInfo(), ".", method.getName(), "()@");
				} else {
					info = DVTStringUtil.concat(method.getStructLayer().getInfo(), ".", method.getName(), "()");
				}
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so callers only ever see null, never an
			// exception.
			DVTLogger.INSTANCE.logError(e);
		}

		return info;
	}

	/**
	 * Returns the info of the scope layer corresponding to the given source
	 * file position, or <code>null</code> if the position is outside any layer.
	 * The returned string is of the format: " [kind: info]", the kind being
	 * added only when it is known.
	 * 
	 * @param manager
	 *            the reflection manager
	 * @param project
	 *            the project that contains the current file
	 * @param file
	 *            the parser path of the file on which to perform the lookup
	 * @param currentLine
	 *            the line on which to perform the lookup
	 * @param currentColumn
	 *            the column on which to perform the lookup
	 * @return the name of the current scope, or <code>null</code> otherwise
	 */
	public static String getScopeInfo(AbstractRfManager manager, IProject project, ParserPath file, int currentLine, int currentColumn) {

		if (project == null)
			return null;

		RfProject rfProject = manager.getRfProject(project);
		if (rfProject == null)
			return null;

		// get rf module
		RfModule rfModule = rfProject.getModule(file);
		if (rfModule == null)
			return null;

		// search for a method, cover group or struct that contains the given position
		IRfScope scope = rfModule.getMethodOrCoverOrStructScope(currentLine, currentColumn);
		if (scope == null)
			return null;

		// The scope is handed over as an Object, so a scope that is not one of the three layer
		// types yields null and ends the lookup here.
		String scopeInfo = describeLayer(scope);
		if (scopeInfo == null)
			return null;

		// find the kind of current scope
		String scopeKind = null;
		// The cover check comes first so cover groups always show as "covergroup", whatever kind
		// name they may report as named elements.
		if (scope instanceof RfCoverLayer)
			scopeKind = "covergroup";
		else if (scope instanceof IRfNamedElement)
			scopeKind = ((IRfNamedElement) scope).getKindName();
		else if (scope instanceof IRfDefElement && ((IRfDefElement) scope).getNamedElement() != null)
			scopeKind = ((IRfDefElement) scope).getNamedElement().getKindName();

		// An empty kind is dropped so the result reads " [info]" instead of " [: info]".
		if (scopeKind != null && !scopeKind.isEmpty())
			scopeInfo = toDisplayKind(scopeKind) + ": " + scopeInfo;

		// The leading space lets callers append the result straight after a name, e.g. "x" + "
		// [method: s.m()]".
		return " [" + scopeInfo + "]";
	}

	private static String toDisplayKind(String kind) {
		if (kind == null)
			return "";

		// TCMs are displayed with the same "method" kind as ordinary methods; their '@' suffix in
		// the info still sets them apart.
		if (RfKind.TCM.getName().equals(kind))
			return "method";

		return kind;
	}


	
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
