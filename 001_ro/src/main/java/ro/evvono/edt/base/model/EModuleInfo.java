package ro.evvono.edt.base.model;

import antlr.collections.AST;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTFileInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.etools.eparser.Comment;
import ro.evvono.etools.eparser.EAST;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.etools.eparser.EToolsWarning;

/**
 *
 * This is a class that stores information about a module and provides methods
 * to access it.
 *
 */
public class EModuleInfo extends DVTFileInfo implements Serializable {

	/**
	 * Changing this value makes streams written by earlier builds of this class fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1914;

	private ParserPath fParserPath;
	private int fClusterIndex;
	private int fModuleIndex;
	private int fMaxModuleIndex;
	private int fClusterNofModules;
	private boolean fModuleIsInTop;
	private List<ParserPath> fModuleLoadedByTest;
	private boolean fDVTEncrypted;
	private boolean fSNEncrypted;
	private boolean fSaveRFDM;
	private boolean fIgnoredFile;
	private int fInvocationIndex;
	private Map<Integer, Comment> fComments;
	private ParserPath fImportedByTest;
	private LanguageKind fLanguageKind;


	/**
	 * Transient fields are skipped by defaultWriteObject; only the AST is written back, by
	 * writeObject, and the project, errors, warnings and resource come back null after
	 * deserialization.
	 */
	private transient AST moduleAST;
	private transient IProject project;
	private transient List<EToolsException> moduleErrors;
	private transient List<EToolsWarning> moduleWarnings;
	private transient IFile resource;

	public EModuleInfo(IProject project, ParserPath fullPath, AST ast, List<EToolsException> errors, List<EToolsWarning> warnings,
			Map<Integer, Comment> comments, boolean isRestoredDVTCryp, boolean isRestoredSNCryp, IFile resource,
			int clusterIndex, int moduleIndex, int totalNumberOfModulesInCluster, int clusterNofModules,
			boolean isInTop, List<ParserPath> byTest,
			ParserPath importedByTest,
			boolean fSaveRFDM,
			int invocationIndex, LanguageKind languageKind) {
		super();
		this.project = project;
		this.fParserPath = fullPath;
		this.moduleAST = ast;
		this.moduleErrors = errors;
		this.moduleWarnings = warnings;
		this.fDVTEncrypted = isRestoredDVTCryp;
		this.fSNEncrypted = isRestoredSNCryp;
		this.resource = resource;
		this.fClusterIndex = clusterIndex;
		this.fModuleIndex = moduleIndex;
		this.fMaxModuleIndex = totalNumberOfModulesInCluster;
		this.fClusterNofModules = clusterNofModules;
		this.fModuleIsInTop = isInTop;
		this.fModuleLoadedByTest = byTest;
		this.fImportedByTest = importedByTest;
		this.fSaveRFDM = fSaveRFDM;
		this.fInvocationIndex = invocationIndex;
		this.fComments = comments;
		this.fLanguageKind = languageKind;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Set project for this file
	 * @param newProject
	 */
	public void setProject(IProject newProject) {
		this.project = newProject;
	}

	/**
	 * Get the index of the invocation that includes this file
	 * @return integer representing the index from the build configuration
	 */
	public int getInvocationIndex() {
		return fInvocationIndex;
	}

	public LanguageKind getLanguageKind() {
		return fLanguageKind;
	}

	/** @return the name of this module */
	public String getModuleName() {
		return Path.fromOSString(fParserPath.path).lastSegment();
	}

	/** @return the file parser path */
	public ParserPath getParserPath() {
		return fParserPath;
	}

	public ParserPath getImportedByTest() {
		return fImportedByTest;
	}

	public void setParserPath(ParserPath path) {
		this.fParserPath = path;
	}

	/** @return the root element of the module AST */
	public AST getModuleAST() {
		return moduleAST;
	}

	public void setModuleAST(AST ast) {
		// A null argument leaves the current AST in place; cleanModuleAST is the way to drop it.
		if (ast != null) {
			this.moduleAST = ast;
		}
	}

	/**
	 * Clear the transient elements of the module AST and set it to null
	 *
	 */
	public void cleanModuleAST() {
		// Transient result and scope are cleared on every EAST node before the root reference is
		// dropped, so nodes still referenced elsewhere do not keep those values alive.
		ASTUtils.scanTree(new ASTUtils.ASTRunnable() {
			@Override
			public void run(AST p) throws Exception {
				if (p instanceof EAST) {
					((EAST) p).transientResult = null;
					((EAST) p).transientScope = null;
				}
			};
		}, moduleAST);
		moduleAST = null;
	}

	/** @return module parsing errors */
	public List<EToolsException> getModuleErrors() {
		return moduleErrors;
	}

	/** @return module warnings */
	public List<EToolsWarning> getModuleWarnings() {
		return moduleWarnings;
	}

    /** @param moduleErrors the moduleErrors to set */
    public void setModuleErrors(List<EToolsException> moduleErrors) {
        this.moduleErrors = moduleErrors;
    }

    /** @param moduleWarnings the moduleWarnings to set */
    public void setModuleWarnings(List<EToolsWarning> moduleWarnings) {
        this.moduleWarnings = moduleWarnings;
    }

    public int getModuleIndex() {
		return fModuleIndex;
	}

	public int getMaxModuleIndex() {
		return fMaxModuleIndex;
	}

	public boolean isInTop() {
		return fModuleIsInTop;
	}

	public List<ParserPath> getByTest() {
		return fModuleLoadedByTest;
	}

	public IFile getResource() {
		return resource;
	}

	/**
	 * Set the module resource
	 */

	public void setResource(IFile remoteFile) {
		this.resource = remoteFile;
	}

	public boolean isSaveRFDM() {
		return fSaveRFDM;
	}

	private void readModuleAST(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		try {
			// The flag mirrors writeModuleAST: false means no AST was written and moduleAST stays
			// null.
			boolean flag = in.readBoolean();
			if (!flag)
				return;
			moduleAST = null;
			// Nodes are read in the order scanTree wrote them; the loop stops at the first node
			// marked as root, so moduleAST ends up holding that node.
			do {
				moduleAST = (EAST)in.readObject();
				// Back links to the previous sibling and the parent are rebuilt here from the
				// forward links of each node read.
				if (moduleAST.getNextSibling() != null) {
					((EAST)moduleAST.getNextSibling()).setPrevSibling((EAST)moduleAST);
				}
				if (moduleAST.getFirstChild() != null) {
					((EAST)moduleAST.getFirstChild()).setParent((EAST)moduleAST);
				}
			} while (!((EAST)moduleAST).isRootElement());
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

	}

	private void writeModuleAST(final ObjectOutputStream out) throws IOException {
		try {
			// Writes only the presence flag when there is no AST, so the reader knows to skip the
			// node stream.
			if ((EAST)moduleAST == null) {
				out.writeBoolean(false);
				return;
			}
			out.writeBoolean(true);
			final ObjectOutputStream stream = out;
			// Each node is written as its own object; the reader depends on the root element being
			// written last.
			ASTUtils.scanTree(new ASTUtils.ASTRunnable() {
	    		@Override
	    		public void run(AST p) throws Exception {
	    			stream.writeObject(p);
	    		};
			}, moduleAST);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Needed in order to write the transient content of the module
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The default fields must be written before the AST so that readObject reads them back in
		// the same order.
		out.defaultWriteObject();
		writeModuleAST(out);
	}

	/**
	 * Needed in order to read the transient content of the module
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		readModuleAST(in);
	}

	public boolean isSNEncrypted() { return fSNEncrypted; }

	/**
	 * Checks if this module file is DVT-encrypted.
	 */
	public boolean isDVTEncrypted() { return fDVTEncrypted; }

	/**
	 * Mark this file as ignored
	 * @param b true if you want to flag this file as ignored
	 */
	public void setIgnoredFile(boolean b) {
		fIgnoredFile = b;
	}

	/**
	 * Check if this file is marked as ignored
	 */
	public boolean isIgnoredFile() {
		return fIgnoredFile;
	}

	public int getClusterIndex() {
		return fClusterIndex;
	}

	public int getClusterNofModules() {
		return fClusterNofModules;
	}

	public Map<Integer, Comment> getComments() {
		// Returns a copy so callers cannot change the stored map; a null map stays null, not
		// empty.
		if (fComments == null) {
			return null;
		}
		return new HashMap<Integer, Comment>(fComments);
	}

	/**
	 * Clean comments that are not of interest
	 */
	public void cleanComments() {
		if (fComments == null || fComments.isEmpty()) {
			return;
		}
		// Entries are removed through the iterator, which avoids a ConcurrentModificationException
		// while walking the key set.
		for(Iterator<Integer> iterator = fComments.keySet().iterator();iterator.hasNext();) {
			Integer offset = iterator.next();
			if (!fComments.get(offset).keepForRestore) {
				iterator.remove();
			}
		}
		return;
	}

}
