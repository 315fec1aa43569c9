/*
 * Named model element describing a searched symbol by a name and an integer kind code from
 * ISearchConstants. From that code it derives its kind checks, a lowercase kind word and a display
 * label. It has no signature and no project of its own.
 */
package ro.evvono.vlogdt.ui.search;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.ISearchQueryElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class RfSearchQueryElement extends RfNamedElement implements ISearchQueryElement{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Kind code compared against the ISearchConstants values; a code outside the checked ones,
	 * such as TEXT, makes every kind check false.
	 */
	private int fType;
	
	public RfSearchQueryElement(int type,String name) {
			super(name,false);
			fType = type;
	}
	
	@Override
	public String getSignature(RfTypesResolver typeRes) { 
		return null;
	}

	protected boolean isFunction(){
		if(fType == ISearchConstants.FUNCTION)
			return true;
		return false;
	}
	
	protected boolean isTask(){
		if(fType == ISearchConstants.TASK)
			return true;
		return false;
	}
	
	protected boolean isField(){
		if(fType == ISearchConstants.FIELD)
			return true;
		return false;
	}
	
	protected boolean isEvent(){
		if(fType == ISearchConstants.EVENT)
			return true;
		return false;
	}
	
	protected boolean isType(){
		if(fType == ISearchConstants.TYPE)
			return true;
		return false;
	}
	
	protected boolean isCovergroup(){
		if(fType == ISearchConstants.COVERGROUP)
			return true;
		return false;
	}
	
	public boolean isMacro() {
		if(fType == ISearchConstants.MACRO)
			return true;
		return false;
	}
	
	@Override
	public RfProject getRfProject() {
		try {
			// Assert.isTrue(false) always throws, and the exception is caught and logged here. So
			// every call logs an error and then returns null.
			Assert.isTrue(false, "This call returns null, should not use.");
		} catch (Exception e) {
			 DVTLogger.INSTANCE.logError(e);
		};
		return null;
	}
	
	public int getType(){
		return fType;
	}
	
	/**
	 * At most one check can hold, since each compares fType to a distinct constant. An unmatched
	 * code such as TEXT (6) gives an empty string.
	 */
	public String getStringType(){
		if(isFunction())
			return "function";
		else if(isTask())
			return "task";
		else if(isField())
			return "field";
		else if(isEvent())
			return "event";
		else if(isType())
			return "type";
		else if(isCovergroup())
			return "covergroup";
		else if(isMacro())
			return "macro";
		else
			return "";
	}
	
	@Override
	public String getFullNameLabel(RfTypesResolver typesResolver) {	
		// Tasks and functions get "()" appended and macros a leading backtick, e.g. foo as MACRO
		// gives `foo. Other kinds return the bare name.
		if(fType == ISearchConstants.TASK || fType == ISearchConstants.FUNCTION)
			return getName()+"()";
		else {
			if(fType == ISearchConstants.MACRO)
				return "`"+getName();
			return getName();
		}
	}

}
