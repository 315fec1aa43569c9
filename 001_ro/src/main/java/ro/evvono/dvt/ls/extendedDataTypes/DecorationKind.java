/*
 * Four constant tags for decorations: compiled, precompiled, skipped and test.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

public enum DecorationKind {
    COMPILED,PRECOMPILED,SKIPPED,TEST;
}
