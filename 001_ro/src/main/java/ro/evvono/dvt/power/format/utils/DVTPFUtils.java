/*
 * Holds two label constants for implicit nets and ports, plus two static helpers whose bodies do
 * no work: reportProblem returns without using its arguments, and resolveBreadcrumbName returns
 * null for every input.
 */
package ro.evvono.dvt.power.format.utils;

import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;

public class DVTPFUtils {

	public static final String IMPLICIT_NET = "Implicit net";
	public static final String IMPLICIT_PORT = "Implicit port";

    public static void reportProblem(DVTProblemKind problemId, DVTPFModel model, String message,int lineNumber,String path,String parameter)
    {
    }

	public static String resolveBreadcrumbName(IDVTBreadcrumbHost host,
			IRfNamedElement ne, String baseKey, int sugarLevel, IRfScopeElement topScope) {
		
		return null;
	}
}
