/*
 * Contract for layers view contributors: build the full or quick view input from a configurator,
 * and collect method layers into a caller-supplied list of rows.
 */
package ro.evvono.dvt.ui.views.layers;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewContributor;

public interface ILayersViewContributor extends IDVTViewContributor {
	LayersViewInput getInput(LayersViewInputConfigurator configurator);
	LayersViewInput getQuickViewInput(LayersViewInputConfigurator configurator);
	void collectEMethodLayers(List<IDVTElementWrapper> rows);
}
