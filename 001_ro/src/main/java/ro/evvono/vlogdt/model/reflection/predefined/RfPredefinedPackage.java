/*
 * A package marked as predefined: it reports a fixed, prefixed comment, never reports itself
 * dirty, and overrides the dirty-element removal hook with an empty body.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class RfPredefinedPackage extends RfPackage {

	private static final long serialVersionUID = 1L;

	private String fPredefinedComment;
	
	public RfPredefinedPackage(String name, String predefinedComment) {
		super(name, false);
		fPredefinedComment = predefinedComment;
	}

	@Override
	public String getComment() {
		// For a comment "x" this returns "PREDEFINED: x"; a null comment gives "PREDEFINED: null".
		return "PREDEFINED: " + fPredefinedComment;
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public boolean isDirtyElement() {
		return false;
	}

	/**
	 * The arguments are ignored, so this method removes nothing for a predefined package.
	 */
	@Override
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> nestedParents, ParserPath currParserPath, RfProject project,
			Map<ParserPath, Collection<RfNamedElement>> createdClassFragments) {
		// do nothing
		
	}

}
