/*
 * The two bit orderings that DataType.endianness returns.
 */
package ro.evvono.pssdt.model.reflection;

public enum Endianness {
	LITTLE, BIG
}
