/*
 * Event trigger element whose signature is its name after "->"; for example, a name of done gives
 * "->done".
 */
package ro.evvono.vlogdt.model.reflection;

public class RfEventTrigger extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	public RfEventTrigger(String name, boolean isEscaped) {
		super(name, isEscaped);
	}

	@Override
	public String getSignature(RfTypesResolver aRfTypesResolver) {
		return new StringBuilder("->").append(getName()).toString();
	}
}
