package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.ui.DVTImages;

/**
 * A reflection entity representing a SystemVerilog program
 *
 */
public class RfProgram extends RfInstanceHolder {

    private static final long serialVersionUID = 1L;

    /**
     * Array containing two implicit objects: the values for timeUnit and timePrecision
     * Created lazily by the setters
     */
    private HidImplicit[] localTimescale;

    /**
     * Create a new RfProgram reflection entity
     *
     * @param ident
     *            the element's name
     * @param pendingRefs
     *            - if the kids have to be checked for pending references
     * @param refSignature
     *            the element's reference signature (used as project-wide unique key)
     * @param gpParams
     *            implicit objects passed on to RfInstanceHolder
     */
    public RfProgram(String ident, boolean pendingRefs, String refSignature, HidImplicit[] gpParams) {
        super(ident, pendingRefs, refSignature, gpParams);
    }

    @Override
    public String getSignature(RfTypesResolver resolver) {
        return "program " + printScope() + getName() + printUsingDefaultNettype(); //$NON-NLS-1$
    }

    @Override
    public String getContextType() {
        return "ro.evvono.vlogdt.templates.contextType.member"; //$NON-NLS-1$
    }
    
    public void setLocalTimeunit(HidImplicit localTimeUnit) {
        if (localTimescale == null) {
            // Index 0 holds the time unit and index 1 the time precision; the array is shared by
            // both setters.
            localTimescale = new HidImplicit[2];
        }
        localTimescale[0] = localTimeUnit;
    }
    
    public void setLocalTimeprecision(HidImplicit localTimePrecision) {
        if (localTimescale == null) {
            localTimescale = new HidImplicit[2];
        }
        localTimescale[1] = localTimePrecision;
    }
    
    
    @Override
    public boolean hasDirectiveTimeunit() {
        return localTimescale != null && localTimescale[0] != null;
    }
    
    @Override
    public boolean hasDirectiveTimeprecision() {
        return localTimescale != null && localTimescale[1] != null;
    }

    @Override
    public HidImplicit getLocalTimeunit() {
        // A local value wins; otherwise the unit is inherited from an enclosing module, interface
        // or program, but never from a library.
        HidImplicit localCU = localTimescale != null ? localTimescale[0] : null;
        if (localCU != null) {
            return localCU;
        }
        //check if the parent is a RfInstanceHolder - local timescale and visible for a module/interface/program
        final RfNamedElement enc = getEnclosingScope();
        if (enc instanceof RfInstanceHolder) {
            // Libraries are skipped, so lookup stops at the first non-library instance holder.
            if (!(enc instanceof RfLibrary)) {
                localCU = ((RfInstanceHolder) enc).getLocalTimeunit();
                if (localCU != null) {
                    return localCU;
                }
            }
        }
        //nothing found
        return null;
    }
    @Override
    public HidImplicit getLocalTimeprecision() {
        HidImplicit localCP = localTimescale != null ? localTimescale[1] : null;
        if (localCP != null) {
            return localCP;
        }
        //check if the parent is a RfInstanceHolder - local timescale and visible for a module/interface/program
        final RfNamedElement enc = getEnclosingScope();
        if (enc instanceof RfInstanceHolder) {
            if (!(enc instanceof RfLibrary)) {
                localCP = ((RfInstanceHolder) enc).getLocalTimeprecision();
                if (localCP != null) {
                    return localCP;
                }
            }
        }
        //nothing found
        return null;
    }

    @Override
    public void removeDef(IncrementalDeltaContainer deltaContainer, RfDefElement defNode) {
        super.removeDef(deltaContainer, defNode);
        // The local timescale is discarded with the definition and must be set again when the
        // program is re-declared.
        this.localTimescale = null;
    }

    @Override
    public RfThisImplicitVariable getThisImplicitVariable(String prefix, int matchMode) {
        // Programs have no implicit "this" and no arguments, so these lookups always return null.
        return null;
    }

    @Override
    public List<RfField> getArgumentsWithPrefix(String prefix, int matchMode) {
        return null;
    }

    @Override
    public RfField getArgumentWithPrefix(String prefix, int matchMode) {
        return null;
    }

    @Override
    public String getSemanticErrorCodeForDuplicate() {
        // Message pattern arguments: {0} is the name, {1} the earlier line, {2} the file; doubled
        // quotes produce literal quotes.
        return "DUPLICATE_PROGRAM: Duplicate program ''{0}'', already declared\n    at line {1,number,#######} in {2}";//$NON-NLS-1$
    }

    @Override
    public int getSemanticErrorSeverityForDuplicate() {
        return 2;
    }

    @Override
    public org.eclipse.swt.graphics.Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROGRAM);
    }
    
    @Override
    public ElementKind getKind() {
        return ElementKind.VLOG_PROGRAM;
    }

}
