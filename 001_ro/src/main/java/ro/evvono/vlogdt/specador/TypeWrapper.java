package ro.evvono.vlogdt.specador;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.bitfield.BitFieldFactory;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.templates.FreeMarkerFileGenerator;
import ro.evvono.dvt.specador.templates.IStructWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * Class wrapper over {@link ro.evvono.vlogdt.model.reflection.RfTypeAlias} used
 * to expose the type definition to the documentation templates
 */
public class TypeWrapper extends Wrapper implements IStructWrapper {

	/**
	 * alias to the wrappedElement as {@link ro.evvono.vlogdt.model.reflection.RfTypeAlias}
	 */
	RfTypeAlias typeAlias;
	
	/**
	 * true to generate an output waveform in bitfield format
	 */
	boolean bitField;
	
	/**
	 * prefix used to generate the signature of the packed type definition
	 */
	private static final String PACKED_STRUCT_PREFIX = "typedef struct packed ";
	
	/**
	 * prefix used to generate the signature of the type definition
	 */
	private static final String STRUCT_PREFIX = "typedef struct ";

	/**
	 * class constructor from a {@link RfTypeAlias}
	 * 
	 * @param model the {@link SpecadorModel} instance used to generate the specification
	 * @param typeAlias the {@link ro.evvono.vlogdt.model.reflection.RfTypeAlias} instance
	 */
	TypeWrapper(SpecadorModel model, RfTypeAlias typeAlias) {
		super(model, typeAlias);

		// The constructor keeps the subclass-typed alias next to the base field so alias-specific
		// calls need no cast.
		this.typeAlias = typeAlias;
	}


	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#getName()
	 */
	@Override
	public String getName() {
		return typeAlias.getName();
	}

	/** 
	 * Returns the signature of the associated type, including its parameter assignments
	 * 
	 * @return the signature of the associated type
	 */
	public String getAssociatedTypeSignature() {

		// A missing data type or a missing type name both yield an empty string, so templates
		// never receive null.
		DataType dataType = typeAlias.getDataType();
		if (dataType == null) {
			return "";
		}

		String typeName = dataType.getTypeNameWithParamAssignments();
		return typeName == null ? "" : typeName;

	}



	/**
	 * Returns the qualifiers of the type
	 * 
	 * @return the qualifiers of the type
	 */
	public int getQualifiers() {
		return typeAlias.getQualifiers();
	}


	/**
	 * Returns a string representing the link to the associated type
	 * 
	 * @return the link to the associated type
	 */
	public String getLinkToRefType() {

		// The argument 1 is passed through to getAssociatedType unchanged.
		return getLinkToElement(typeAlias.getAssociatedType(1));

	}

	/**
	 * Returns the list of elements part of the type
	 * 	
	 * @return the list of enum items
	 */
	public List<VariableWrapper> getEnumItems() {

		List<VariableWrapper> elements = new ArrayList<VariableWrapper>();

		// Only a translated type that is an RfNamedElement with a non-null field list contributes
		// items; every other case returns an empty, mutable list.
		IRfNamedElement translatedType = typeAlias.getTranslatedType();
		if (translatedType != null && 
				translatedType instanceof RfNamedElement && 
				((RfNamedElement)translatedType).getFields() != null) {

			((RfNamedElement) translatedType).getFields().forEach(field -> {
				elements.add(new VariableWrapper(getModel(), field));
			});
			return elements;
		} else {
			return elements;
		}
	}
	
	
	/**
	 * Returns the declaration of the type
	 * 	
	 * @return the declaration of the type
	 */
	public String getDefinition() {
		
		// The packed prefix is chosen from the bitField flag, not from the type itself, so
		// setBitField must run before this for the signature to match the diagram.
		if(bitField)
			return PACKED_STRUCT_PREFIX + getName();
		else
			return STRUCT_PREFIX + getName();		
	}

	/**
	 * @see ro.evvono.dvt.specador.templates.IStructWrapper#generateBitfieldDiagram(java.io.File, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public boolean generateBitfieldDiagram(File specFolder, IProgressMonitor monitor) {
			
		try {
			// A null model means the type cannot be drawn as a bitfield; the method then reports
			// false and writes nothing.
			BitFieldModel bitFieldModel = BitFieldFactory.getModel(typeAlias, null);
			if(bitFieldModel == null) {
				return false;
			}
		    // The file name is "bitfield_" plus the type name plus ".svg", so a type named cfg_t
		    // gives bitfield_cfg_t.svg.
		    File outputFile = new File(specFolder, "bitfield_" + getName() + ".svg");
		    monitor.subTask(
		    		SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, SpecadorProgressMonitor.SpecadorLanguageKind.VLOG.getName(), outputFile.getName()));
		    
		    // An empty render result is treated the same as a failed render and no file is
		    // written.
		    String result = Wavedrom.getInstance().renderBitfieldAsync(bitFieldModel);
		    if(result == null || result.isEmpty()) {
		    	return false;
		    }
		    
		    // create the output folder
	        specFolder.mkdirs();   
			return FreeMarkerFileGenerator.writeFileContent(getModel(), outputFile, result, null, 0);
			
		} catch (Exception e) {
			// Any exception is logged and the method returns false, so no diagram file is reported.
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}
	
	/**
	 * Returns the list of {@link BitFieldWrapper} items part of the structure
	 * 	
	 * @return the bit fields that have a name
	 */
	public List<BitFieldWrapper> getBitFields() {
		// This uses wrappedElement rather than typeAlias; both refer to the same object set in the
		// constructor.
		BitFieldModel model = BitFieldFactory.getModel(wrappedElement, null);
		if (model == null) {
			return new ArrayList<BitFieldWrapper>();
		}
		
		// Unnamed fields, those with an empty name, are left out of the list; the diagram itself
		// is built from the full model.
		return model
				.getAllFields()
				.stream()
				.filter(f -> !f.getName().isEmpty())
				.map(field -> new BitFieldWrapper(getModel(), field))
				.collect(Collectors.toList());

	}


	/**
	 * @see ro.evvono.dvt.specador.templates.IStructWrapper#setBitField(boolean)
	 */
	@Override
	public void setBitField(boolean enable) {
	
		this.bitField = enable;
	
	}

	/**
	 * @see ro.evvono.dvt.specador.templates.IStructWrapper#hasBitField()
	 */
	@Override
	public boolean hasBitField() {
		return bitField;
	}


	/**
	 * Returns the link from the given file to the documentation of this type
	 */
	@Override
	public String getDocumentationLocation(File baseFile) {
		
		String remoteLocation = null;
		
		// Types enclosed in a package link to the index page; the others link to a page named
		// after their library.
		if (typeAlias.getEnclosingPackage() != null) {
			remoteLocation = "index";
		} else {
			remoteLocation = getLibraryName();
		}
		
		String remoteFile = SpecadorConstants.getMessage(SpecadorConstants.documentationLocation, getFullPath(),remoteLocation);

		// The link is relative to baseFile, so moving either page changes the result; the fragment
		// after "#" is this wrapper's ID.
		Path relativePath = baseFile.toPath().relativize(Paths.get(remoteFile));
		StringBuilder linkText = new StringBuilder(relativePath.toString());
		linkText.append("#").append(getID());
			
		return linkText.toString();
	}
	
	/**
	 * @see ro.evvono.dvt.specador.templates.IFreeMarkerWrapper#getFullPath()
	 */
	@Override
	public String getFullPath() {
		// Only the first matching scope kind adds a folder; a type outside any module, interface
		// or package stays directly under its library folder.
		if (typeAlias.getEnclosingScope() instanceof RfModule) {
			return super.getFullPath() + 
					"modules" + File.separator;
		} else if (typeAlias.getEnclosingScope() instanceof RfInterface) {
			return super.getFullPath() + 
					"interfaces" + File.separator;
		} else if (typeAlias.getEnclosingScope() instanceof RfPackage) {
			return super.getFullPath() + 
					"packages" + File.separator +
					getPackageName() + File.separator;
		} 
		
		return super.getFullPath();
	}
}
