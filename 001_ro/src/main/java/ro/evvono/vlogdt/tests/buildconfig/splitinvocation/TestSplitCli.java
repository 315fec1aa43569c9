/*
 * Declares an empty public class with no fields or methods.
 */
package ro.evvono.vlogdt.tests.buildconfig.splitinvocation;

public class TestSplitCli {
}
