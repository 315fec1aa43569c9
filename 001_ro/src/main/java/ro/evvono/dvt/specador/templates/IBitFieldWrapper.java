/*
 * Bit field properties for templates, all returned as strings, even flags such as volatile, reset
 * or randomized; FreeMarkerAdapter wraps implementations as bean models.
 */
package ro.evvono.dvt.specador.templates;

public interface IBitFieldWrapper extends IFreeMarkerWrapper {

	String getBitfieldSize();

	String getBitfieldType();

	String getBitfieldPosition();

	String getBitfieldAccess();

	String getBitfieldVolatile();

	String getBitfieldResetValue();

	String getBitfieldHasReset();

	String getBitfieldRandomized();

	String getBitfieldAccessible();

}
