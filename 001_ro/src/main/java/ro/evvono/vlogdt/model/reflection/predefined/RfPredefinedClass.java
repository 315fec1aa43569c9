/*
 * Represents a built-in class type that is built in code rather than parsed from source. Its
 * single parent type is set at construction and its comment is tagged as predefined. It reports
 * itself as never dirty and skips the dirty-element cleanup.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Predefined class.
 * 
 * This class is used for Verilog classes predefined types.
 * 
 */
public class RfPredefinedClass extends RfClass {
	private static final long serialVersionUID = 1L;

	private String fPredefinedComment;

	public RfPredefinedClass(String name, DataType parentReference,
			String fPredefinedComment) {
		super(
				name,
				false,
				0,
				false);
		this.fPredefinedComment = fPredefinedComment;
		// Only the first parent slot is filled; the other three are passed as null.
		setParentTypes(parentReference, null,
				null, null);
	}

	@Override
	public String getComment() {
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
	
	@Override
	protected void removeDirtyElements(
			Iterator<? extends RfNamedElement> iterator, ParserPath elementPP,
			RfProject project,
			Map<ParserPath, Collection<RfNamedElement>> registeredPackages) {
		// Does nothing, so no member is removed whatever the iterator, parser path or package map
		// hold.
		return;
	}
}
