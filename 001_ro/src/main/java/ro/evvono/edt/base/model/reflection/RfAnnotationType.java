/*
 * Annotation struct built with the superclass flag false; its signature is "annotation @" plus the
 * name.
 */
package ro.evvono.edt.base.model.reflection;

public class RfAnnotationType extends RfStruct {

	public RfAnnotationType(RfProject project, String name) {
		super(project, name, false);
	}
	
	@Override
	public String getSignature() {
		return "annotation @" + getName();
	}
}
