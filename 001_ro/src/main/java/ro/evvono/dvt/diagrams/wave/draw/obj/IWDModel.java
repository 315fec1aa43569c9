package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.Collections;
import java.util.Set;

import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.render.DContext;

/**
 * A drawable model of the wave canvas.
 */
public interface IWDModel {
	void draw(DContext ctx);

	DRectangle getBounds();

	/**
	 * Models report no errors unless they override this.
	 */
	default Set<String> getErrors() {
		return Collections.emptySet();
	}

	/**
	 * Models hold no signals unless they override this.
	 */
	default Set<String> getSignalNames() {
		return Collections.emptySet();
	}

	/**
	 * The signal group key of the view the model draws. Models know none unless they override
	 * this, and an editor given none falls back to its default group.
	 */
	default String getViewKey() {
		return null;
	}
}
