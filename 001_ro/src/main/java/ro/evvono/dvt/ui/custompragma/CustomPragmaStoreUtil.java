package ro.evvono.dvt.ui.custompragma;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Storage helper whose constructor keeps nothing; loadPragmas always returns an immutable empty
 * list.
 */
public class CustomPragmaStoreUtil {

	public CustomPragmaStoreUtil(List<CustomPragma> fCustomPragmas) {        
    }

    public static List<CustomPragma> loadPragmas(IProject p) {
    	return Collections.emptyList();
    }
	
}
