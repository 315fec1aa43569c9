/*
 * Declares an empty SOperation subtype; it differs only by class.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension2;

public class SPortConnectionOperation extends SOperation {

}
