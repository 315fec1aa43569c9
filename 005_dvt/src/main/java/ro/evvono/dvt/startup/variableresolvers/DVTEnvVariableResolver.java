/*
 * Resolves path variables of the form "<anything>-NAME" to file URIs, and rewrites shell-style
 * variable references into that form. getValue takes the text after the first '-' and reads it as
 * an environment variable. If that variable is unset, it falls back to the autolink value stored
 * in the context resource's project. toDvtEnvVariables produces the "${DVT_ENV-NAME}" references
 * that getValue later resolves.
 */
package ro.evvono.dvt.startup.variableresolvers;

import java.io.File;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.variableresolvers.PathVariableResolver;

public class DVTEnvVariableResolver extends PathVariableResolver {

	public static final String NAME = "DVT_ENV";
	
    /**
     * Group 1 holds the name from $NAME or ${NAME}, where each brace is optional on its own. Group
     * 2 holds the name from %NAME%.
     */
    public static final Pattern SYSTEM_VARIABLE_PATTERN = Pattern.compile("\\$\\{?([a-zA-Z_][a-zA-Z0-9_]*)\\}?|%([a-zA-Z_][a-zA-Z0-9_]*)%", Pattern.MULTILINE);

	@Override
    public String getValue(String variable, IResource context) {
	    // parse the variable
	    int index = variable.indexOf('-');
	    // For "DVT_ENV-HOME" the index is 7, so the name is "HOME". Only the first '-' splits, so
	    // "A-B-C" looks up "B-C". A trailing '-' yields null.
	    if (index == -1 || index == variable.length()-1) {
	    	return null;
	    }
	    String systemVariableName = variable.substring(index+1);

	    if (systemVariableName == null) {
	    	return null;
	    }
	    // get the system variable value
	    String systemVariableValue = System.getenv(systemVariableName);
	    
	    if (systemVariableValue == null) {
	    	
	    	// The autolink lookup needs a resource to find its project.
	    	if (context == null) {
	    		return null;
	    	}
	    	// try to see if we have an autolinked variable defined
	    	systemVariableValue = DVTAutolinkVariableHelper.getInstance().getValueForVariable(systemVariableName, context);
	    }
	    
	    if (systemVariableValue == null) {
	    	return null;
	    }
	    
	    // File.toURI resolves a relative value against the current directory, giving an absolute
	    // file URI.
	    URI directory = new File(systemVariableValue).toURI();
	    if (directory != null) {
	    	return directory.toASCIIString();
	    }
	    
	    return null;
    }
    
    /**
     * Changes all system variables present in the input into DVT_ENV variables.
     * @param variables variable of type '${...}', '$...' or '%...%'
     * @return the input with each system variable replaced by a DVT_ENV variable
     */
    public static String toDvtEnvVariables(final CharSequence variables) {
    	
    	StringBuffer replaceSB = new StringBuffer();
    	
    	final Matcher matcher = SYSTEM_VARIABLE_PATTERN.matcher(variables);
    	
    	// For example, "%HOME%/x" becomes "${DVT_ENV-HOME}/x".
    	while (matcher.find()) {
    		String replacement = null;
    		if (matcher.group(1) == null && matcher.group(2) == null) {
    			return null;
    		}
    		
    		if (matcher.group(1) != null) {
    			// ${VAR_NAME} or $VAR_NAME
    			replacement = new StringBuilder("${").append(NAME).append("-").append(matcher.group(1)).append("}").toString();
    		} else if (matcher.group(2) != null) {
    			replacement = new StringBuilder("${").append(NAME).append("-").append(matcher.group(2)).append("}").toString();
    		}
    		if (replacement == null) {
    			return null;
    		}
		    // Quoting is required because appendReplacement would otherwise read the '$' as a
		    // group reference.
		    matcher.appendReplacement(replaceSB, Matcher.quoteReplacement(replacement));
    	}
    	
    	// This copies the text after the last match, so input with no matches is returned
    	// unchanged.
    	matcher.appendTail(replaceSB);
    	return replaceSB.toString();
    }

}
