/*
 * Carries one file's build result (project, parser path, resource, AST, file index and a save
 * flag) to build listeners, and can be serialized. The project, resource and AST are transient.
 * Custom writeObject and readObject add the AST after the default fields: a boolean presence flag,
 * then the nodes in the order ASTUtils.scanAST hands them over. Reading takes nodes until one is
 * marked as root element, and rebuilds parent and previous-sibling links from each node's first
 * child and next sibling.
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

public class MSDLFileInfo extends DVTFileInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	private transient IProject project;
	private ParserPath parserPath;
	private transient IFile resource;

	private transient AST ast;
	/**
	 * MSDLModelManager stores the reflection file definition's index here, or -1 when no
	 * definition matches the parser path.
	 */
	private int index;

	/**
	 * Set from the incremental build's saveRFDM argument; instance builds always pass true.
	 */
	private boolean saveRFDM;

	public MSDLFileInfo(IProject project, ParserPath parserPath, IFile resource, AST ast, int index, boolean saveRFDM) {
		super();
		this.project = project;
		this.parserPath = parserPath;
		this.resource = resource;
		this.ast = ast;
		this.saveRFDM = saveRFDM;
		this.index = index;
	}

	public IProject getProject() {
		return project;
	}

	public void setResource(IFile resource) {
		this.resource = resource;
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

	public void setAST(AST ast) {
		this.ast = ast;
	}

	public int getFileIndex() {
		return index;
	}

	public boolean isSaveRFDM() {
		return saveRFDM;
	}

	private void readAST(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		try 
		{

			// The flag must be read first because writeAST writes it before any node; false means
			// the AST was null and stays null.
			boolean ast_notnull = ois.readBoolean();
			if(!ast_notnull)
			{
				return;
			}

			ast = null;
			// scanAST marks the head as root element and visits it last, so the loop ends on the
			// head and leaves ast pointing at it.
			do 
			{
				ast = (EAST)ois.readObject();
				if (ast.getNextSibling() != null)
					((EAST)ast.getNextSibling()).setPrevSibling((EAST)ast);

				if (ast.getFirstChild() != null)
					((EAST)ast.getFirstChild()).setParent((EAST)ast);

			} while(!((EAST)ast).isRootElement());

		}catch (Exception e)
		{
			// Failures are logged and not rethrown, so ast may hold whatever node was read last.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void writeAST(final ObjectOutputStream oos) throws IOException 
	{

		try {

			EAST head = (EAST )ast;
			if(head == null) 
			{
				oos.writeBoolean(false);
				return;
			}

			oos.writeBoolean(true);

			// scanAST sets the head's root-element flag before visiting, and that flag is the end
			// marker readAST stops on.
			ASTUtils.scanAST(new  ASTUtils.ASTRunnable() {

				@Override
				public void run(AST node) throws Exception {
					oos.writeObject(node);
				}
			} , ast);


		} catch (Exception e)
		{
			// Errors here are logged only; serialization of the other fields still completes.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// The default fields go first so readObject can read them back in the same order before
		// readAST.
		oos.defaultWriteObject();
		writeAST(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		readAST(ois);
	}

}
