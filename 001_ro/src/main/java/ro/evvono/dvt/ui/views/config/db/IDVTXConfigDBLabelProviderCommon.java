/*
 * Declares an empty interface with no methods, so it serves only as a shared type.
 */
package ro.evvono.dvt.ui.views.config.db;

public interface IDVTXConfigDBLabelProviderCommon {
}
