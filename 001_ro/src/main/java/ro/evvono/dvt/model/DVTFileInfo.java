package ro.evvono.dvt.model;

/**
 * Base of the per-language records of a parsed file (module AST, problems, comments) that the
 * model managers hand to their build listeners.
 */
public class DVTFileInfo {
}
