/*
 * The three member visibility levels: public, protected and private.
 */
package ro.evvono.pssdt.model.reflection;

public enum AccessKind {
	PUBLIC, PROTECTED, PRIVATE
}
