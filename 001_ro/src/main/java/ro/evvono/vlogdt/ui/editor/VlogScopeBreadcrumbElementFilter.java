package ro.evvono.vlogdt.ui.editor;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * RfElementFilter used by breadcrumb to search for new types.
 */
public class VlogScopeBreadcrumbElementFilter implements IRfElementFilter
{
    private boolean includeRfFields;

    public VlogScopeBreadcrumbElementFilter(final boolean includeRfFields)
    {
        this.includeRfFields = includeRfFields;
    }

    public boolean validElement(final IRfNamedElement candidate)
    {
        // Elements without a declaration or inside encrypted code are never offered, whatever
        // their type.
        if (candidate.getDeclaration() == null || candidate.isInsideEncrypted())
        {
            return false;
        }
        // Fields are dropped entirely when the caller asked to exclude them; argument fields are
        // dropped even when fields are included.
        if (!includeRfFields && candidate instanceof RfField)
        {
            return false;
        }
        if (candidate instanceof RfField && ((RfField) candidate).isArgument())
        {
            return false;
        }
        
        // Only these kinds appear in the breadcrumb; any other element type is rejected, so a new
        // kind must be added here to show up.
        return (candidate instanceof RfTypeAlias || candidate instanceof RfModule || candidate instanceof RfProgram || candidate instanceof RfInterface
                || candidate instanceof RfChecker || candidate instanceof RfCovergroup || candidate instanceof RfConfiguration || candidate instanceof RfFunction
                || candidate instanceof RfClass || candidate instanceof RfPackage || candidate instanceof RfField || candidate instanceof RfCoverpoint
                || candidate instanceof RfModport || candidate instanceof RfConstraint
                || candidate instanceof RfPropertySequence || candidate instanceof RfClockingBlock || candidate instanceof RfInstance
                || candidate instanceof RfGenerateBlock || candidate instanceof RfPrimitive);
    }

    public int resultMaxSize()
    {
        // No cap on results; the caller limits the dropdown size itself.
        return Integer.MAX_VALUE;
    }

    public boolean allowEnumElement()
    {
        // Enum elements are never returned.
        return false;
    }

}
