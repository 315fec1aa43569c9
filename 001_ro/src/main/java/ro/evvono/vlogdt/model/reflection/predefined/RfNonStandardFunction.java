/*
 * Models a predefined function that is outside the standard set, reusing the predefined-function
 * base and flagging itself as non-standard; it also exposes the names $psprintf and $typeof as
 * constants.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.List;

import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;

public class RfNonStandardFunction extends RfPredefinedFunction {

    private static final long serialVersionUID = 1L;
    
    public static final String $PSPRINTF_NON_STANDARD_NAME = "$psprintf";
    public static final String $TYPEOF_NON_STANDARD_NAME = "$typeof";
    
    public RfNonStandardFunction(String name, DataType returnType, List<ArgInfo> acceptedArguments, int minRequiredArguments, String comment) {
	super(name, returnType, acceptedArguments, minRequiredArguments, comment);
    }
    
    @Override
    public String getComment() {
        // Prefixes the base comment, so a comment of "Formats a string" is reported as
        // "NON_STANDARD: Formats a string".
        return "NON_STANDARD: " + predefinedComment;
    }
    
    @Override
    public boolean isNonStandard() {
	return true;
    }

}
