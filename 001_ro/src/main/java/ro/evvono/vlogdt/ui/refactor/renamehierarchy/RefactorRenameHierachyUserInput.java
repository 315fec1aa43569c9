/*
 * Shared holder: the wizard page writes newName, and the processor reads port, instance and
 * newName.
 */
package ro.evvono.vlogdt.ui.refactor.renamehierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;

public class RefactorRenameHierachyUserInput {

	public IRfPortElement port;
	public IRfNamedElement instance;
	public String newName="newPortName";
}
