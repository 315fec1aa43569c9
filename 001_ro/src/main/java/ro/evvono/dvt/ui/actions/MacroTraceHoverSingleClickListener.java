package ro.evvono.dvt.ui.actions;

/**
 * Listener of single clicks in the macro trace hover.
 */
public class MacroTraceHoverSingleClickListener
{
}
