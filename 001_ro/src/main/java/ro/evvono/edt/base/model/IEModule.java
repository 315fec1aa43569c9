package ro.evvono.edt.base.model;

import java.util.List;
import java.util.Map;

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

}
