package ro.evvono.dvt.ui;

/**
 * Common base of the UI utilities. The headless program keeps its UI helpers in Utils, so nothing
 * is shared here yet.
 */
public abstract class UtilsCommon
{
}
