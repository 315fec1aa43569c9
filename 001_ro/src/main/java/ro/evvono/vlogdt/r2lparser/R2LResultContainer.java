package ro.evvono.vlogdt.r2lparser;

import java.io.File;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Mutable carrier for one lookup's outcome. All fields are public and set directly by callers,
 * with no defaults beyond Java's.
 */
public class R2LResultContainer {
	public IRfNamedElement[] elements;
	public File[] files;
	public List<String> messages;
	
	public IRfScopeElement scopeElement;
	public IRfScope scope;
	public RfTypesResolver resolver;
	
	public String name;
	
	public boolean complete;
	public boolean partial;
	public boolean cached;
	
	public boolean resolved;
	public int count;

	// filled by R2LWalker: the names walked before the last one, the last name,
	// the scope the last name was looked up in, and whether the walk stopped at a
	// name that did not resolve
	public List<String> nameList;
	public String lastToken;
	public IRfScopeElement enclosingScope;
	public boolean stopped;

	// read by the content assist processor when it builds element proposals
	public boolean omitArguments;
	public boolean uvmFieldEditor;
	public int kind;
	
	/**
	 * Null and empty arrays both count as no results. A non-empty files array alone is enough.
	 */
	public boolean hasResults() {
		if ((elements != null && elements.length > 0) || 
		    (files != null && files.length > 0)) {
			return true;
		}
		return false;
	}
	
	public boolean hasElements() {
		return elements != null && elements.length > 0;
	}

	/**
	 * True until a walk has looked the elements up.
	 */
	public boolean isIncomplete() {
		return !complete;
	}

	/**
	 * True when messages is null or empty, so an unset list reads as no messages.
	 */
	public boolean hasNoMessages() {
		if (messages != null && !messages.isEmpty()) {
			return false;
		}
		return true;
	}

}
