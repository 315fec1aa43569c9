package ro.evvono.dvt.ui.editor.breadcrumb;

import ro.evvono.dvt.interpreter.IXXVMComponent;

/**
 * What is kept of one component of a verification hierarchy breadcrumb across rebuilds: its
 * instance name and its type name, by which the component is found again.
 */
public class XXVMSerializationWrapper {

	private final String fName;
	private final String fType;

	/**
	 * Name and type are read once; later changes to the component are not followed.
	 */
	public XXVMSerializationWrapper(IXXVMComponent component) {
		fName = component.getName();
		fType = component.getType();
	}

	public String getName() {
		return fName;
	}

	public String getType() {
		return fType;
	}
}
