package ro.evvono.dvt.model.floatingwidgets;

/**
 * A resource the notification tracker holds as dirty, with the reason it was recorded for; two
 * are equal when they are of the same kind and have the same reason.
 */
public abstract class FNotificationDirtyResource {

	private final FNotificationDirtyReason reason;

	protected FNotificationDirtyResource(FNotificationDirtyReason reason) {
		this.reason = reason;
	}

	public FNotificationDirtyReason getReason() {
		return reason;
	}

	@Override
	public int hashCode() {
		return (reason == null) ? 0 : reason.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass, not instanceof: objects of different classes are never equal, even with the
		// same reason.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Reasons are compared by reference, not with equals.
		return reason == ((FNotificationDirtyResource) obj).reason;
	}
}
