package ro.evvono.msdldt.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.parser.MSDLCompiler;

/**
 * Represent a project model 
 * 
 *
 */
public class MSDLProject 
	extends DVTProject
	implements IMSDLConstants, IMSDLProject {
	
	/**
	 * Paths found / assigned to this project
	 */
	private List<ParserPath> paths;
		
	public MSDLProject(final IProject project) {
		super(project);
		this.paths = new ArrayList<ParserPath>();		
	}

	@Override
	public void addTopFile(final ParserPath parserPath) {
		// Duplicates are skipped, so each path is kept only once, in order of first adding.
		if(!paths.contains(parserPath)) {
			paths.add(parserPath);
		}
	}

	@Override
	public List<ParserPath> getTopFiles() {
		// Returns the list itself; changes made by the caller affect this project.
		return paths;
	}

	@Override
	public void clean() {
		this.paths.clear();
		// Dropping the compiler makes the next getMSDLParser create a new one.
		this.compiler = null;	
	}
	/**
	 * Compiler
	 */
	private MSDLCompiler compiler = null;	
	
	/**
	 * Synchronization lock
	 */
	private final Object lock = new Object();	
	
	/**
	 * Return project compiler
	 */
	@Override
	public MSDLCompiler getMSDLParser() {
		// The null check is outside the lock, so two threads can both build a compiler.
		if(compiler == null) {
			this.createNewMSDLParser();
		}
		
		// prepare is called on every access, not only when a compiler is created.
		compiler.prepare();
		return compiler;
	}
	
	/**
	 * 
	 * Reset Project Compiler 
	 * 
	 * @return compiler instance
	 */
	@Override
	public MSDLCompiler createNewMSDLParser() {
		synchronized(lock) {
			compiler = new MSDLCompiler(); 
		}
		
		return compiler;
	}

	@Override
	public boolean isReady() {
		return false;
	}

}
