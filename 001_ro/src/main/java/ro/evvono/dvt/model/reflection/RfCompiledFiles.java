/*
 * Serializable holder for a set of compiled file paths.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Set;

public class RfCompiledFiles implements Serializable
{
    private static final long serialVersionUID = 3500L;
    
    public Set<ParserPath> fCompiledFiles;
    
}
