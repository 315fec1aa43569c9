/*
 * Wraps a reflected scalar type, giving its enum items gathered across its layers and a
 * documentation link relative to a chosen folder. The offset starts as the scalar's own offset and
 * can be replaced with setOffset; getOffset returns whichever value was set last. getEnumItems
 * walks each layer, skipping layers with no module or a module defined in test. It uses
 * getLayerEnums so that enums are taken only from RfScalarTypeLayer layers.
 */
package ro.evvono.edt.specador;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;

public class ScalarWrapper extends Wrapper {

	RfScalarType scalarType;
	private int offset;
	
	ScalarWrapper(SpecadorModel model, RfScalarType scalarType) {
		super(model, scalarType);
		this.scalarType = scalarType;
		this.offset = scalarType.getOffset();
	}
	
	public void setOffset(final int offset) {
		this.offset = offset;
	}

	@Override
	public int getOffset() {
		return this.offset;
	}

	public List<EnumItemWrapper> getEnumItems(){
		// Items keep layer order, then the order of each layer's enum collection. Missing or empty
		// layers give an empty list, not null.
		List<EnumItemWrapper> itemList = new ArrayList<>();
		List<RfDefElement> layers = scalarType.getLayers();
		if(layers == null || layers.isEmpty())
			return itemList;
		for(RfDefElement layer : layers){
			RfModule module = layer.getLayerModule();

			if(module == null || module.isDefinedInTest()) {
				continue;
			}
			List<RfEnum> layerEnums = this.getLayerEnums(layer);

			if(layerEnums == null || layerEnums.isEmpty()){
				continue;
			}
			itemList.addAll(layerEnums.stream().map(e -> new EnumItemWrapper(getModel(), e)).collect(Collectors.toList()));
		}
		return itemList;
	}
	
	private List<RfEnum> getLayerEnums(RfDefElement layer) {
		// Layers that are not RfScalarTypeLayer, or have no enums, give an empty list; otherwise
		// the enums are copied into a new list.
		if (!(layer instanceof RfScalarTypeLayer)) {
			return Collections.emptyList();
		}

		RfScalarTypeLayer infoLayer = (RfScalarTypeLayer) layer;
		Collection<RfEnum> enums = infoLayer.getEnums();

		if (enums == null || enums.isEmpty()) {
			return Collections.emptyList();
		}
		return new ArrayList<>(enums);
	}
	
	@Override
	public String getDocumentationLocation(File selectedInputFolder) {
		String path = scalarType.getPackageName();
		// Fills the documentation location template with the full path and the package name. The
		// resulting file path is made relative to the selected input folder, then "#" and this
		// element's ID are appended as the anchor.
		String targetHtmlPath = SpecadorConstants.getMessage(SpecadorConstants.documentationLocation, getFullPath(), path);
		StringBuilder builder = new StringBuilder(
				selectedInputFolder.toPath().relativize(Paths.get(targetHtmlPath)).toString());
		builder.append("#").append(getID());
		return builder.toString();
	}

}
