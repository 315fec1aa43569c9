/*
 * Carries one file's build result (project, parser path, resource, AST, file-definition index and
 * a save flag) to build listeners, and makes it serializable. Default serialization writes the
 * parser path, index and flag. Project and resource are transient and stay null after reading
 * until the setters run. The AST is written by hand: a presence boolean, then every node as
 * ASTUtils.scanAST visits it, with the root last. readAST reads nodes back until it meets the root
 * and relinks prev-sibling and parent pointers that plain node serialization does not rebuild.
 */
package ro.evvono.pssdt.model;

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
import ro.evvono.pssdt.parser.EAST;

public class PSSFileInfo extends DVTFileInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    /**
     * Transient: null after deserialization until setProject is called.
     */
    private transient IProject project;
    private ParserPath parserPath;
    private transient IFile resource;
    /**
     * Transient because writeAST and readAST stream it node by node instead.
     */
    private transient AST ast;
    /**
     * Index of the file definition in the reflection project; PSSModelManager passes -1 when none
     * is found.
     */
    private int index;
    private boolean saveRFDM;
    
    public PSSFileInfo(IProject project, ParserPath parserPath, IFile resource, AST pssAST, int index, boolean saveRFDM) {

        this.project = project;
        this.parserPath = parserPath;
        this.resource = resource;
        this.ast = pssAST;
        this.saveRFDM = saveRFDM;
        this.index = index;
    }
    
    public IProject getProject() {
    
        return project;
    }
    
    public void setResource(IFile file) {
    
        this.resource = file;
    }
    
    public IFile getResource() {
    
        return resource;
    }
    
    public void setProject(IProject project) {
    
        this.project = project;
    }
    
    public ParserPath getParserPath() {
    
        return parserPath;
    }
    
    public void setParserPath(ParserPath parserPath) {
    
        this.parserPath = parserPath;
    }
    
    public AST getAST() {
    
        return ast;
    }
    
    public void setAST(AST pssAST) {
    
        this.ast = pssAST;
    }

	public int getFileIndex() {

		return index;
	}

	public boolean isSaveRFDM() {

		return saveRFDM;
	}

	/**
	 * Any exception is logged, not thrown, so deserialization still finishes, keeping whatever ast
	 * was last assigned.
	 */
	private void readAST(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		
		try {
			boolean hasAST = ois.readBoolean();
					
			if (!hasAST) {
				return;
			}
	
			this.ast = null;
			
	        // The loop ends only on a node flagged as root; scanAST marks the root and visits it
	        // last, so the final object read is the root, and it is what ast finally holds.
	        do {
			    this.ast = (EAST) ois.readObject();
			    
			    // Each read node relinks its next sibling and first child to itself, rebuilding
			    // the back links that scanAST navigates by.
			    if (this.ast.getNextSibling() != null) {
				((EAST) this.ast.getNextSibling()).setPrevSibling((EAST) this.ast);
			    }
			    
			    if (this.ast.getFirstChild() != null) {
				((EAST) this.ast.getFirstChild()).setParent((EAST) this.ast);
			    }
			} while (!((EAST) this.ast).isRootElement());		
		} catch (Exception e) {
		    DVTLogger.INSTANCE.logError(e);
		}
	}

	private void writeAST(final ObjectOutputStream oos) throws IOException {
		
		try {
			EAST root = (EAST) this.ast;
			
			if (root == null) {
				oos.writeBoolean(false);
				return;
			}


			oos.writeBoolean(true);

			// scanAST catches and logs exceptions from the callback itself, so a failed write
			// stops the node stream without reaching the catch below.
			ASTUtils.scanAST(new ASTUtils.ASTRunnable() {
				
				@Override
				public void run(AST node) throws Exception {
					
					oos.writeObject(node);
				}
			}, this.ast);
		} catch (Exception e) {
		    DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Order matters: default fields first, then the AST stream, mirrored exactly by readObject.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		
		oos.defaultWriteObject();
		writeAST(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		
		ois.defaultReadObject();
		readAST(ois);
	}
}
