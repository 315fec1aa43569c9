package ro.evvono.vhdldt.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vhdldt.parser.VhdlAMS;

/**
 * VHDL specific implementation of {@link DVTProject}.
 */
public class VhdlProject extends DVTProject implements IVhdlConstants, IVhdlProject {
	
	private List<ParserPath> paths;
	
	/**
	 * Creates a new VHDL project.
	 * 
	 * @param project
	 *            the Eclipse project
	 */
	public VhdlProject(IProject project) {
		super(project);
		// Starts empty; markFileChanged fills it and reset clears it.
		paths = new ArrayList<ParserPath>();
	}

	@Override
	public void markFileChanged(ParserPath path) {
		// Keeps each path at most once, so callers see a list without duplicates no matter how
		// often a file is reported.
		if (!paths.contains(path))
			paths.add(path);
	}

	@Override
	public List<ParserPath> getParserPaths() {
		return paths;
	}

	@Override
	public void reset() {
		paths.clear();
		ams = null;
	}
	
	// [AMS]
	private VhdlAMS ams = null;
	private final Object amsLock = new Object();
	
	@Override
	public VhdlAMS getAms() {
		// A missing instance is created on first use, so this never returns null.
		if(ams == null)
			getBackupAms();
		
		// Parsing is resumed on every call.
		ams.resumeParsing();
		
		return ams;
	}
	
	@Override
	public VhdlAMS getBackupAms() {
		synchronized (amsLock) {
			ams = new VhdlAMS();
		}
		
		return ams;
	}
	
	@Override
	public boolean isReady() {
		// Not ready until an instance exists; after that readiness is whatever isCanceled
		// reports.
		if(ams==null)
			return false;
		else return ams.isCanceled();
	}
	// [AMS] end

}
