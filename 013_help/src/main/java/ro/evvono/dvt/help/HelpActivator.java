/*
 * Declares an empty public class with no fields or methods.
 */
package ro.evvono.dvt.help;

public class HelpActivator {}
