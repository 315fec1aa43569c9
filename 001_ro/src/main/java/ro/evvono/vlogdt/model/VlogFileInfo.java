package ro.evvono.vlogdt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Storage for values shared between all modules that are instantiated from a
 * same file (one module may be compiled a multitude of times with a multitude
 * of different parameter sets and defines).
 */
public class VlogFileInfo extends DVTFileInfo {

	/**
	 * The project this module belongs to
	 */
	private IProject fProject;
	
	 /**
	 * The parser path that finds the module
	 */
	private ParserPath fParserPath;

	/**
	 * The index of the instance this module refers to in the respective instance
	 * vector of the provided project
	 */
	private int fModuleIndex;

	/**
	 * Tells if this module is instantiated from the main module or not
	 */
	private boolean fIsInTop;

	/**
	 * The file instance in the current path
	 */
	private IDVTFileInstance fFileInstance;

	/**
	 * The workspace resource this is referring to
	 */
	private IFile fResource;

	/**
	 * Constructor - it takes all the necessary parameters
	 * 
	 * @param project
	 *            The project it is created in the context of
	 * @param path
	 *            The path that determines this module
	 * @param file
	 *            The instance of the module
	 * @param resource
	 *            The resource the module represents
	 * @param instanceIndex
	 *            The index of the module in the vector of modules in the
	 *            corresponding DVTScenario
	 * @param inTop
	 *            True if the module is found in the instance path
	 */
	public VlogFileInfo(
			IProject project, ParserPath path, IDVTFileInstance file, IFile resource, int instanceIndex, boolean inTop) {
		// Only the project, parser path and module index can change after construction; the
		// instance, resource and in-top flag are fixed.
		super();
		this.fProject = project;
		this.fFileInstance = file;
		this.fIsInTop = inTop;
		this.fModuleIndex = instanceIndex;
		this.fParserPath = path;
		this.fResource = resource;
	}

	/**
	 * @return the resource
	 */
	public IFile getResource() {
		return fResource;
	}

	/**
	 * @return The root project this module is in the context of
	 */
	public IProject getProject() {
		return this.fProject;
	}

	/*
	 * @see DVTFileInfo
	 */
	public void setProject(IProject project) {
		this.fProject = project;
	}

	/*
	 * @see DVTFileInfo
	 */
	public ParserPath getParserPath() {
		return this.fParserPath;
	}

	/*
	 * @see DVTFileInfo
	 */
	public void setParserPath(ParserPath parserPath) {
		this.fParserPath = parserPath; 
	}

	/*
	 * @see DVTFileInfo
	 */	
	public IDVTFileInstance getFileInstance() {
		return this.fFileInstance;
	}

	/*
	 * @see DVTFileInfo
	 */
	public int getModuleIndex() {
		// Index into the instance vector of the scenario, as passed at construction or through
		// setModuleIndex.
		return this.fModuleIndex;
	}

	/*
	 * @see DVTFileInfo
	 */
	public void setModuleIndex(int index) {
		this.fModuleIndex = index; 
	}

	/*
	 * @see DVTFileInfo
	 */
	public boolean isInTop() {
		return this.fIsInTop;
	}

}
