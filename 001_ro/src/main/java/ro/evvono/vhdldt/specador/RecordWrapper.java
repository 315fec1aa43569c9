/*
 * Adapts a reflected VHDL record type for the documentation templates, mainly for its bitfield
 * view. A bitfield model is built from the type and either rendered to an SVG file in a given
 * folder or turned into wrappers for its named fields. The has-bitfield flag is only stored
 * through the setter and read back unchanged. It is not derived from the model here.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.bitfield.BitFieldFactory;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.templates.FreeMarkerFileGenerator;
import ro.evvono.dvt.specador.templates.IStructWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfType;

public class RecordWrapper extends Wrapper implements IStructWrapper{
	
	RfType type;
	/**
	 * Defaults to false and changes only through setBitField.
	 */
	boolean bitField;
	
	RecordWrapper(SpecadorModel model, RfType element) {
		super(model, element);
		this.type = element;
	}

	/**
	 * Returns false when no bitfield model exists or rendering yields nothing; on an exception the
	 * error is logged and false is returned.
	 */
	@Override
	public boolean generateBitfieldDiagram(File folder, IProgressMonitor monitor) {
		//generate bitfield
		BitFieldModel bfModel;
		try {
			// A null model means the type has no bitfield layout to draw, and nothing is written.
			bfModel = BitFieldFactory.getModel(type, null);
			if (bfModel == null) {
				return false;
			}
			// For a record named "ctrl_reg", the file is bitfield_ctrl_reg.svg inside the folder.
			File bitfieldFile = new File(folder, "bitfield_" + getName() + ".svg");
			monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), bitfieldFile.getName()));
			
			// Rendering happens before the folder is created, so an empty render leaves no new
			// directory behind.
			String bitField = Wavedrom.getInstance().renderBitfieldAsync(bfModel);
			if (bitField == null || bitField.isEmpty()) {
				return false;
			}
			folder.mkdirs();
			// The result reports whether the write succeeded. Creating the folders first lets the
			// file go into a folder that did not exist yet.
			return FreeMarkerFileGenerator.writeFileContent(getModel(), bitfieldFile, bitField, null, 0);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}
	
	public List<BitFieldWrapper> getBitFields() {
		BitFieldModel bfModel;
		// The model is rebuilt on every call from element, which is the same object as type.
		bfModel = BitFieldFactory.getModel(element, null);
		if (bfModel == null) {
			// A missing model gives a new empty list rather than null.
			return new ArrayList<BitFieldWrapper>();
		}
		// Fields whose name is empty are left out. Each remaining field becomes its own wrapper.
		return bfModel.getAllFields()
				.stream()
				.filter(bit -> !bit.getName().isEmpty())
				.map(bit -> new BitFieldWrapper(getModel(), bit))
				.collect(Collectors.toList());
	}
	
	@Override
	public void setBitField(boolean hasBitField) {
		bitField = hasBitField;
	}

	@Override
	public boolean hasBitField() {
		return bitField;
	}

	@Override
	public String getKind() {
		return "record";
	}
	
	public String getDefinition() {
		// The definition text is just the record's name.
		return getName();
	}
	
}
