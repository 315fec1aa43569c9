/*
 * Holds what is known about one parsed M-SDL file: its project, parser path, workspace resource,
 * syntax tree, index and dump flag. Java serialization writes the default fields, which are the
 * path, index and flag, then adds the tree by hand: a boolean saying whether there is a tree,
 * followed by each node in ASTUtils.traverse order. The project, resource and tree fields are
 * transient, so the project and resource must be set again after reading.
 */
package ro.evvono.msdldt.model;

import antlr.collections.AST;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.msdldt.parser.EAST;

/**
 * Utility object containing various information
 * about files already parsed
 * 
 *
 */
public class MSDLFileInfo 
	extends DVTFileInfo
	implements Serializable {

	private static final long serialVersionUID = 1L;	
	/**
	 * Project containing the file
	 */
	private transient IProject project;
	/**
	 * Parser path
	 */
	private ParserPath parserPath;
	/**
	 * Workspace resource
	 */
	private transient IFile resource;
	/**
	 * AST representation
	 */
	private transient AST ast;
	/**
	 * Index of the file
	 */
	private int index;
	
	/**
	 * Dump flag
	 */
	private boolean saveRFDM;
	
	/**
	 * Constructor
	 */
	public MSDLFileInfo(final IProject project, final ParserPath parserPath, final IFile resource, 
			final AST ast, final int index, final boolean saveRFDM) {
		this.project = project;
		this.parserPath = parserPath;
		this.resource = resource;
		this.ast = ast;
		this.saveRFDM = saveRFDM;		
		this.index = index;
	}

	@Override
	public IProject getProject() {
		return project;
	}
	
	public void setResource(final IFile resource) {
		this.resource = resource;
	}
	
	public IFile getResource() {
		return this.resource;
	}
	
	public void setProject(final IProject project) {
		this.project = project;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public void setParserPath(final ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	public AST getAST() {
		return ast;
	}

	public void setAST(final AST ast) {
		this.ast = ast;
	}
	
	public int getFileIndex() {
		return this.index;
	}
	
	public boolean isSaveRFDM() {
		return saveRFDM;
	}
	
	/**
	 * Reads nodes one by one until it meets a root element. For each node it rebuilds the
	 * prev-sibling link of the next sibling and the parent link of the first child from the
	 * forward links. If an exception occurs it is logged, and ast keeps the last node that was
	 * read.
	 */
	private void readTree(final ObjectInputStream aInputStream) 
			throws IOException, ClassNotFoundException {
		try {
			boolean hasTree = aInputStream.readBoolean();
			if(!hasTree) return;
			
			EAST node = null;			
			this.ast = null;
			
			while(true) {
				node = (EAST) aInputStream.readObject();
				this.ast = node;
				if(node.getNextSibling() != null) {
					((EAST) node.getNextSibling()).setPrevSibling(node);
				}
				if(node.getFirstChild() != null) {
					((EAST) node.getFirstChild()).setParent(node);
				}
								
				// The loop ends at the first node whose isRootElement is true, and that node stays
				// as ast.
				if(node.isRootElement()) break;
			}
		} catch(Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	private void writeTree(final ObjectOutputStream aOutputStream) 
			throws IOException {
		try {
			EAST node = (EAST) ast;
			// With no tree only false is written, so readTree returns early and ast stays null.
			if(node == null) {
				aOutputStream.writeBoolean(false);
				return;
			}
			aOutputStream.writeBoolean(true);
			
			ASTUtils.traverse(new ASTUtils.ASTRunnable() {
				@Override
				public void process(AST node) throws Exception {
					aOutputStream.writeObject(node);
				}
			}, ast);
		} catch(Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	/**
	 * The order must match readObject: default fields first, then the tree.
	 */
	private void writeObject(final ObjectOutputStream aOutputStream) throws IOException {
		aOutputStream.defaultWriteObject();
		writeTree(aOutputStream);
	}
	  
	private void readObject(final ObjectInputStream aInputStream)
	    	throws IOException, ClassNotFoundException {
		aInputStream.defaultReadObject();	
		readTree(aInputStream);
	}	
}
