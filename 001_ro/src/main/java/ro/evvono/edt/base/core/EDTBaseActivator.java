/*
 * Declares an empty public class, which Java gives only an implicit no-argument constructor.
 */
package ro.evvono.edt.base.core;

public class EDTBaseActivator {

}
