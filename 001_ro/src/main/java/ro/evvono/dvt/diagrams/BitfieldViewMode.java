/*
 * Enumerates two bitfield view modes, SPLIT and LINKED, with no behaviour.
 */
package ro.evvono.dvt.diagrams;

public enum BitfieldViewMode
{
	SPLIT, LINKED
}
