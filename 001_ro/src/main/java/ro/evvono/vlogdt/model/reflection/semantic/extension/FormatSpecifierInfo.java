package ro.evvono.vlogdt.model.reflection.semantic.extension;

/**
 * One format specifier (such as <code>%0d</code>) of a format string, as listed by
 * {@link FormatStringInfo}.
 */
public class FormatSpecifierInfo {

}
