/*
 * Classifies Verilog reflection elements and turns them into view-update events.
 * createElementEvent flattens an element's signature onto one line and hands it to
 * createNamedEvent. createNamedEvent gathers the project name, the element name, the scope helpers
 * and the numeric kind from getElementKind, then builds an UpdateViewEvent tagged with the Verilog
 * language kind. findEnclosingScopeElement walks the enclosing-scope chain outward to the nearest
 * class, or to the nearest function when allowed.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfScopeUtil;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public class VlogQuickViewersUtilCommon {

	public static IRfNamedElement toGenericElement(IRfNamedElement referredElt) {
		return DesignUtils.toGenericDesignElement(referredElt);
	}
	
	/**
	 * Returns null when the scope is not a definition element, when it has no named element, or
	 * when the chain ends before a class is found (or a function, if ignoreFunctions is false).
	 */
	public static IRfNamedElement findEnclosingScopeElement(IRfScope scope, boolean ignoreFunctions) {
		if (!(scope instanceof IRfDefElement)) {
			return null;
		}
		RfNamedElement candidate = (RfNamedElement)((IRfDefElement)scope).getNamedElement();
		if (candidate == null) {
			return null;
		}
		// The starting element is tested before stepping outward, so a scope whose own element is
		// a class returns that element.
		do {
			if (!ignoreFunctions && candidate instanceof RfFunction) {
				return candidate;
			}
			if (candidate instanceof RfClass) {
				return candidate;
			}
			candidate = candidate.getEnclosingScope();
		} while (candidate != null);
		return null;
	}
	
	public static UpdateViewEvent createUpdateEvent(String signature, String project, String name, List<? extends DVTRfNameTypeScopeHelper> scopes, int elementType, int eventType) {
		return new UpdateViewEvent(signature, project, elementType, name, scopes, LanguageKind.VLOG, eventType);
	}
	
	public static UpdateViewEvent createElementEvent(IRfNamedElement element, IProject project, int eventType) {
		// A null element or a null signature leaves the empty string; newlines are removed so the
		// signature stays on one line.
		String signature = "";
		if (element != null) {
			String elementSignature = element.getSignature();
			if (elementSignature != null) {
				signature = elementSignature.replace("\n", "");
			}
		}
		return createNamedEvent(signature, element, project, eventType);
	}
	
	public static UpdateViewEvent createNamedEvent(String signature, IRfNamedElement element, IProject project, int eventType) {
		// A null project or a null element leaves the matching name and scope fields null instead
		// of failing, and a null element still gets kind 0.
		String projectName = null;
		if (project != null) {
			projectName = project.getName();
		}
		String refName = null;
		List<? extends DVTRfNameTypeScopeHelper> refScopes = null;
		if (element != null) {
			refName = element.getName();
			refScopes = RfScopeUtil.buildScopeHelpers(element);
		}
		int refType = getElementKind(element);
		return new UpdateViewEvent(signature, projectName, refType, refName, refScopes, LanguageKind.VLOG, eventType);
	}
	
	/**
	 * Maps an element to a power-of-two code, or to 0 for null and for types not tested below. The
	 * first matching test wins, and these codes also set the sort order in VlogQuickViewersUtil.
	 */
	public static int getElementKind(IRfNamedElement element) {
		int kind = 0;
		if (element instanceof RfModule) {
			kind = 128;
		} else if (element instanceof RfProgram) {
			kind = 256;
		} else if (element instanceof RfInterface) {
			kind = 512;
		} else if (element instanceof RfPackage) {
			kind = 2048;
		} else if (element instanceof RfPrimitive) {
			kind = 4096;
		} else if (element instanceof RfClass) {
			kind = 1;
		} else if (element instanceof RfInstance) {
			kind = 1024;
		} else if (element instanceof RfField && ((RfField)element).isEvent()) {
			kind = 16;
		} else if (element instanceof RfFunction && ((RfFunction)element).isTask()) {
			kind = 8;
		} else if (element instanceof RfFunction) {
			kind = 4;
		} else if (element instanceof RfConstraint) {
			kind = 32768;
		} else if (element instanceof RfScalarType) {
			kind = 64;
		} else if (element instanceof VlogMacroInfo) {
			kind = 32;
		} else if (element instanceof RfChecker) {
			kind = 8192;

		} else if (element instanceof RfField) {
			kind = 2;
		}
		return kind;
	}
}
