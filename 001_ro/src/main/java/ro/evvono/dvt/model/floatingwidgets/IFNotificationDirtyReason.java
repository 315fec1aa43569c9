package ro.evvono.dvt.model.floatingwidgets;

/**
 * A reason the notification tracker records against a dirty resource.
 */
public interface IFNotificationDirtyReason {
}
