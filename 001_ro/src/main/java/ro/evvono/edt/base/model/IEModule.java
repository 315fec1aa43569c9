package ro.evvono.edt.base.model;

import antlr.collections.AST;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.etools.eparser.Comment;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.etools.eparser.EToolsWarning;

public interface IEModule  extends IDVTFile {

	/**
	 * The boolean and String arguments of addErrors and addWarnings are passed through as given by
	 * implementations.
	 */
	boolean isReady();

    void addErrors(List<EToolsException> errors, boolean b, String image);

    void addWarnings(List<EToolsWarning> warnings, boolean b, String image);

	/**
	 * Keys of the comment map are Integer offsets, as in EModuleInfo.
	 */
	void setComments(Map<Integer, Comment> comments);

    Map<Integer, Comment> getComments();

	AST getModuleAST();

	void setModuleAST(AST moduleAST);

	/**
	 * Schedules a parse and build of the module after the delay (through the shared jobs when
	 * useSharedJobs), optionally of the given editor document.
	 */
	void scheduleBuild(boolean useSharedJobs, boolean isIncremental, long rebuildDelay, boolean isFullBuild);

	void scheduleBuildWithDocument(boolean useSharedJobs, boolean isIncremental, long rebuildDelay, IDocument document,
			boolean isFullBuild);

	/**
	 * Parses the file on disk, or the given content under the file's parser path.
	 */
	void parseFile(IProgressMonitor monitor, boolean forceParser);

	void parseFileContent(IProgressMonitor monitor, String content, boolean forceParser);

	void cancelRebuild();

	/**
	 * Runs the rebuild on the caller's thread, of the document when one is given.
	 */
	void runRebuild(IProgressMonitor monitor, IDocument document);

	/**
	 * Sets the module's errors, or warnings, keeping at most the per-file limit of the build configuration.
	 */
	void setErrorsLimited(@SuppressWarnings("rawtypes") Collection parseErrors);

	void setWarningsLimited(@SuppressWarnings("rawtypes") Collection parseWarnings);

}
