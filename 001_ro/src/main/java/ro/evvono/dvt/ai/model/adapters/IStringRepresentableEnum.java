package ro.evvono.dvt.ai.model.adapters;

/**
 * An enum written out as the text given by getValue rather than by its constant name.
 */
public interface IStringRepresentableEnum {

	/**
	 * Must give one fixed string for each constant, since that string is written in place of the
	 * name.
	 */
	String getValue();
}
