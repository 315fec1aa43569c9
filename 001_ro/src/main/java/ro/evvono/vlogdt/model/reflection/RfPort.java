package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.parser.VlogMacroZone;

/**
 * Reflection entity describing a port: a net or variable port, an interface port
 * or an explicit modport clocking port.
 */
public class RfPort extends RfField implements IRfPortElement {

    private static final long serialVersionUID = 1L;

    /**
     * The kind of the port: NET_OR_VAR_PORT, INTERFACE_PORT, EXPLICIT_MPCB_PORT or NON_ANSI_PORT_IDENTIFIER
     */
    private byte fPortKind;

    /**
     * The ports which registered this port as their alias (see addPortAlias). <br />
     * Each of them also holds this port in its own fAliasParents set.
     */
    private Set<RfPort> fAliasChildren;

    /**
     * The ports registered as aliases of this port (see addPortAlias)
     */
    private Set<RfPort> fAliasParents;

    /**
     * If this port can be non ansi this macro zone will represent the non ansi declaration
     */
    private VlogMacroZone fNonAnsiMacroZone;

    /**
     * A net or variable port
     */
    public static final int NET_OR_VAR_PORT = 0;
    
    /**
     * An interface port
     */
    public static final int INTERFACE_PORT = 1;
    
    /**
     * Explicit modport clocking port inside an interface definition
     */
    public static final int EXPLICIT_MPCB_PORT = 2;

    /**
     * Port declared as port identifier; once set, init() keeps this kind
     */
    public static final int NON_ANSI_PORT_IDENTIFIER = 3;

    /**
     * Create a new RfPort reflection entity
     * @param ident the element's name
     * @param pendingRefs - if the kids have to be checked for pending references
     * @param type the DataType of this variable field or {@code null} if not known (implicit variable)
     * @param kind the kind of this port, e.g. NET_OR_VAR_PORT or INTERFACE_PORT
     * @param refSignature the element's reference signature (used as project-wide unique key)
     */
    public RfPort(String ident, boolean pendingRefs, DataType type, int kind, String refSignature) {
        super(ident, pendingRefs, type, 1, 1, refSignature);

        // The kind is stored as a byte, so only the small constants declared above are expected
        // here.
        fPortKind = (byte) kind;
    }

    /**
     * Copy constructor.<br/>
     * Create a new RfPort as a copy of an already created RfPort.
     *
     * @param toCopy the original RfPort to be copied from
     */
    public RfPort(RfPort toCopy) {
        super(toCopy);

        fPortKind = toCopy.fPortKind;
        // The alias sets are copied into new sets, so later alias changes on either port do not
        // affect the other; the ports inside them are shared.
        fAliasChildren = (toCopy.fAliasChildren == null ? null : new LinkedHashSet<RfPort>(toCopy.fAliasChildren));
        fAliasParents = (toCopy.fAliasParents == null ? null : new LinkedHashSet<RfPort>(toCopy.fAliasParents));
    }

    /**
     * Refreshes the port from a new declaration, passing the kind argument to the field and
     * defKind to the port kind.
     */
    public void init(DataType type, int defModifiers, int defKind, int kind, String refSignature) {
        super.init(type, defModifiers, kind, refSignature, null);

        // A port once marked NON_ANSI_PORT_IDENTIFIER keeps that kind across re-initializations,
        // so the non-ANSI header entry is not overwritten by the later direction declaration.
        if (fPortKind != NON_ANSI_PORT_IDENTIFIER) {
            fPortKind = (byte) defKind;
        }
    }

    @Override
    public void removeDef(IncrementalDeltaContainer deltaContainer, RfDefElement defNode) {
        super.removeDef(deltaContainer, defNode);
        //because it extends a Field
        if (hasNoDefs(false)) {
            super.init(new DataType(), 1, 1, null, null);
        }

        //clean the alias maps
        if (fAliasParents != null) {
            fAliasParents.clear();
        }
        fAliasParents = null;
        if (fAliasChildren != null) {
            fAliasChildren.clear();
        }
        fAliasChildren = null;
    }

    @Override
    protected int internalMaxDefSizePerElement() {
        // Allows up to four definitions per port, for example a non-ANSI header entry plus a
        // direction and a type declaration.
        return 4;
    }

    @Override
    public int getSemanticErrorSeverityForDuplicate() {
        return 1;
    }

    @Override
    public void setMacroZone(VlogMacroZone macroZone) {
        // Only the first non-ANSI-unaware macro zone is kept; later calls are ignored.
        if (getMacroZone() != null) { //keep the first assigned macro zone
            return;
        }
        super.setMacroZone(macroZone);
    }

    public void setMacroZone(VlogMacroZone macroZone, boolean isNonAnsi) {
        // The non-ANSI macro zone is stored apart, so the regular macro zone stays the one from
        // the first declaration.
        if (isNonAnsi) {
            this.fNonAnsiMacroZone = macroZone;
        } else {
            setMacroZone(macroZone);
        }
    }

    @Override
    public DataType getDataType() {
        DataType refDataType = super.getDataType();
        //the port has been declared as generic port: interface.modport? name port_name
        if (refDataType instanceof DataSelectType) {
            final DataType effectType = ((DataSelectType) refDataType).getPortDataType(this);
            //this may be null
            if (effectType != null) {
                //cache the data type
                fCachedActualDataType = effectType;
            }
            return fCachedActualDataType;
        }
        return refDataType;
    }

    public int getDeclarationIndex(boolean forRegion) {
        // Region queries prefer the non-ANSI declaration position when one exists.
        if ((forRegion) && (fNonAnsiMacroZone != null)) {
            return fNonAnsiMacroZone.getIndex();
        } else {
            return getDeclarationIndex();
        }
    }

    @Override
    public boolean isNet() {
        // Ref ports are never nets.
        if (isRef()) {
            return false;
        }

        final DataType type = getDataType();
        if ((type != null) && (type.fNetType != null)) {
            // An explicit net type decides directly: everything except "var" is a net.
            return !"var".equals(type.fNetType);
        } else {
            //see in which case the net type could not be determined by the type
            if (!isOutput() || (type == null) || (type.fType == null)) {
                //return true -> for all interface and inout ports (ports are nets unless type or direction forces them to be variables)
                //or implicit (ports declared with implicit data types are by default nets)
                return true;
            } else {
                //output port with an explicit type: a net only if a user defined net type applies
                return hasUserDefinedNetType(true);
            }
        }
    }

    @Override
    public boolean isInterfacePort() {
        if (getPortKind() == INTERFACE_PORT) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isGenericInterfacePort() {
        if (getPortKind() != INTERFACE_PORT) {
            return false;
        }
        // A generic interface port is one whose associated type is the predefined "interface"
        // class.
        final IRfNamedElement assoc = getAssociatedType();
        if ((assoc instanceof RfPredefinedClass) && ("interface".equals(assoc.getName()))) {
            return true;
        }
        return false;
    }

    public boolean isModportClockingNewPort() {
        if (getPortKind() == EXPLICIT_MPCB_PORT) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isInout() {
        final byte dir = getDataType().getDirection();
        // direction 2 is inout; 0 (not set) counts as inout for non-interface ports
        final boolean isInout = (dir == 2) | ((dir == 0) & !this.isInterfacePort());
        return isInout;
    }

    @Override
    public boolean isModportPort() {
        if (getPortKind() != INTERFACE_PORT) {
            return false;
        }

        final DataType dtype = getDataType();
        if (dtype == null) {
            return false;
        }
        final String type = dtype.fType;
        if (type == null) {
            return false;
        }

        int dotIndex;

        //struct can be separated by a dot, so exclude them
        if (type.startsWith("enum/") || type.startsWith("struct/") || type.startsWith("union/")) {
            dotIndex = -1;
        } else {
            dotIndex = type.indexOf("."); //$NON-NLS-1$
        }
        // The dot must be followed by at least one character: "bus.mp" is a modport port, "bus."
        // is not.
        if ((dotIndex != -1) && (dotIndex + 1 < type.length())) {
            return true;
        }
        return false;
    }

    /*-
     * A generic interface port that also names a modport, e.g.:
     * 	// generic modport with parameterized modport type
     *	interface simple_bus #(type T = logic) (input logic clk);
     *  modport source (input clk, output request, grant, T tag); 
     */
    @Override
    public boolean isGenericModportPort() {
        if (isGenericInterfacePort() && isModportPort()) {
            return true;
        }
        return false;
    }

    /*-
     * Returns the modport name of a generic modport port, e.g.:
     * 	// generic modport with parameterized modport type
     *	interface simple_bus #(type T = logic) (input logic clk);
     *  modport source (input clk, output request, grant, T tag); 
     */
    @Override
    public String getGenericModportName() {
        if (isGenericModportPort() == false) {
            return null;
        }
        final DataType dtype = getDataType();
        if (dtype == null) {
            return null;
        }
        final String type = dtype.fType;
        if (type == null) {
            return null;
        }
        
        int dotIndex;
        
        //struct can be separated by a dot, so exclude them
        if (type.startsWith("enum/") || type.startsWith("struct/") || type.startsWith("union/")) {
            dotIndex = -1;
        } else {
            dotIndex = type.indexOf("."); //$NON-NLS-1$
        }
        if ((dotIndex != -1) && (dotIndex + 1 < type.length())) {
            // For "simple_bus.source" this yields "source"; "a.b.c" yields null because the
            // remainder still has a dot.
            final String maybeModport = type.substring(dotIndex + 1);
            
            // only a single name after the dot is accepted as modport name
            if (maybeModport.indexOf(".") == -1) { //$NON-NLS-1$
                return maybeModport;
            }
        }
        
        return null;
    }

    /**
     * {@inheritDoc}<br />
     * <br />
     * The implicit type name of a port is <b>logic</b>
     */
    @Override
    protected String implicitTypeName() {
        return "logic";//$NON-NLS-1$
    }

    /**
     * {@inheritDoc}<br />
     * <br />
     * The implicit type will be "logic" if the port has a non-Verilog data type
     */
    @Override
    public String implicitSpecificTypeName() {
        final DataType type = getDataType();
        if ((type != null) && !type.isVerilog()) {
            return "logic";//$NON-NLS-1$
        }
        return null;
    }

    /**
     * {@inheritDoc}<br />
     * <br />
     * Same as implicitSpecificNetType()
     */
    @Override
    public String implicitNetType() {
        return implicitSpecificNetType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String implicitSpecificNetType() {
    	final IRfNamedElement dEnclosingScope = getEnclosingScope();
    	// Checker ports show no implicit net type.
    	if (dEnclosingScope instanceof RfChecker) {
    		//if this port is inside a checker then no implicit must be displayed. 
    		return null;
    	}
    	
        final DataType type = getDataType();
        // Ref ports and typed outputs are variables, so only "var" can be implied, and only for
        // non-Verilog data types.
        if (isRef()
                || (isOutput() && (type != null) && (type.fType != null))) {
            //okay not a net, but could be a var 
            return type != null && !type.isVerilog() ? "var" : null;//$NON-NLS-1$
        } else {
            //see in which case the net type could not be determined by the type
            return getDefaultNetType(this);
        }
    }

    @Override
    protected byte implicitDirection() {
        // inout
        return 2;
    }

    /*
     * we do not call this for interface ports
     */
    @Override
    public void checkParamValues(IRfNamedElement declarer, BaseConfigInfo forInfo) {
        // Interface port parameters are not checked here.
        if (!isInterfacePort()) {
            super.checkParamValues(declarer, forInfo);
        }
    }

    /*
     * Here we patch the interface ports
     */
    @Override
    public IRfNamedElement getAssociatedType(RfTypesResolver resolver) {
        DataType refType = getDataType();
        if (refType == null) {
            return null;
        }
        // The associated type is taken before the interface patch below, so the returned value is
        // that of the superclass resolution.
        IRfNamedElement assocType = super.getAssociatedType(resolver);

        //interface ports without packed or unpacked dimensions get their type resolved here
        if (!refType.hasPackedDimension() && !refType.hasUnpackedDimension()
                && this.isInterfacePort()) {
            resolver.setCurrentElement((IRfNamedElement) this, null, false, false);
        }
        return assocType;
    }

    @Override
    public String getSignature(RfTypesResolver resolver) {
        StringBuilder descriere = new StringBuilder();
        descriere.append("port").append(' '); //$NON-NLS-1$ //$NON-NLS-2$
        descriere.append(getDirectionString()).append(' ');
        if (getDataType().getNetType() != null) {
            descriere.append(getDataType().getNetType()).append(" ");//$NON-NLS-1$
        } else if (implicitNetType() != null) {
            descriere.append(implicitNetType()).append(" ");//$NON-NLS-1$
        }
        if (isInterfacePort()) {
            descriere.append(printScope() + getName());
        } else {
            //the data type and the unpacked dimensions are split into separate strings
            String[] type = RfListType.splitUnpackedDimesnions(getAssociatedTypeName(
                    getEnclosingScope(),
                    resolver,
                    771,
                    false, true, false));

            descriere.append(type[0]).append(' ');
            descriere.append(printScope() + getName());
            descriere.append(type[1]);

        }
        return descriere.toString();
    }

    @Override
    public org.eclipse.swt.graphics.Image getImage() {
        if (isModportPort()) {
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODPORT);
        }
        if (isInterfacePort()) { //checked after isModportPort because modport ports are also flagged as interface ports
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_PORT);
        }
        if (isInput()) {
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INPUT_PORT);
        }
        if (isOutput()) {
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_OUTPUT_PORT);
        }
        if (isInout()) {
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INOUT_PORT);
        }
        if (isRef()) {
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_REF);
        }
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
    }

    @Override
    public String getDirectionString() {
        if (isInterfacePort()) {
            return "interface";//$NON-NLS-1$
        } else {
            return super.getDirectionString();
        }
    }

    @Override
    public boolean isLinkage() {
        return false;
    }

    @Override
    public boolean isBuffer() {
        return false;
    }

    /**
     * Returns true if other ports were registered as aliases of this port
     */
    @Override
    public boolean isUnderAlias() {
        return (fAliasParents != null && !fAliasParents.isEmpty());
    }

    /**
     * Returns true if the port is declared in the list of ports (ANSI type), and false if it is declared in a port
     * declaration statement (non-ANSI type)
     */
    public boolean isInListOfPorts() {
        final RfDefElement defNode = getDeclaration();
        if (defNode instanceof RfPortDef) {
            if (((RfPortDef) defNode).isInListOfPorts()) {
                return true;
            }
        }
        //it is not a List of ports
        return false;
    }

    /**
     * Returns true if the port expression of this port is an empty implicit expression
     */
    public boolean isEmptyPort() {
        final DataType refType = getRawDataType();
        //variable as port
        if (!(refType instanceof DataSelectType)) {
            return false;
        }
        final IHidObject hid = ((DataSelectType) refType).getPortExpression();

        final IHidObject expressionToCheck;
        //handle .name(.other) expression by using the first RH of it
        if (hid instanceof HidOperator) {
            expressionToCheck = ((HidOperator) hid).getFirstRHValue();
        } else {
            expressionToCheck = hid;
        }

        if (expressionToCheck instanceof HidImplicit && ((HidImplicit) expressionToCheck).isEmptyType()) {
            return true;
        }
        return false;
    }

    public byte getPortKind() {
        //for aliased ports - the getter will return the kind of the first alias child
        if (fAliasChildren != null && !fAliasChildren.isEmpty()) {
            return fAliasChildren.iterator().next().fPortKind;
        }
        return fPortKind;
    }

    /**
     * Unlike getPortKind, these accessors ignore aliases and touch only this port's own kind.
     */
    protected final byte getRawPortKind() {
        return fPortKind;
    }

    protected final void setRawPortKind(int kind) {
        this.fPortKind = (byte) kind;
    }

    public void addPortAlias(RfPort aPort) {
        // Null and self-aliasing are ignored so a port never appears in its own alias sets.
        if (aPort == null || aPort == this) {
            return;
        }
        if (fAliasParents == null) {
            fAliasParents = new LinkedHashSet<RfPort>();
        }
        // The link is recorded on both sides: aPort becomes a parent here and this port a child of
        // aPort; duplicates are absorbed by the sets.
        fAliasParents.add(aPort);

        if (aPort.fAliasChildren == null) {
            aPort.fAliasChildren = new LinkedHashSet<RfPort>();
        }
        aPort.fAliasChildren.add(this);
    }

    /**
     * May return null when no alias was ever registered or after removeDef.
     */
    public Set<RfPort> getAliasChildren() {
        return this.fAliasChildren;
    }

    public Set<RfPort> getAliasParents() {
        return this.fAliasParents;
    }

    @Override
    public int getInducedParametricDependencyValue() {
        // Interface ports report a fixed dependency value of 15 instead of the inherited one.
        return isInterfacePort() ? 15 : super.getInducedParametricDependencyValue();
    }

    @Override
	public String getContextInformationSignature() {
		if (isInterfacePort()) {
			return DVTStringUtil
					.concat(getDirectionString(), " ", getName(), getUnpackedDimension()); 
		} else {
			return DVTStringUtil
					.concat(
							getDirectionString(),
							" ",
							getDataType().getNetType() != null ? getDataType()
									.getNetType() + " " : implicitNetType() != null ? implicitNetType() + " " : "", 
							getAssociatedTypeName(), " ", getName(),
							getUnpackedDimension()); 
		}
	}
    
    @Override
    public IHidObject getDataTypePortExpression() {
    	final DataType refType = getRawDataType();
    	
    	return (refType instanceof DataSelectType ? ((DataSelectType) refType).getPortExpression() : null);
    }

    @Override
    public MaskType xGetInitMaskType() {
    	// Outputs of pullup or pulldown instances and all inputs and inouts start as Z.
    	if (isOutput() 
               && getEnclosingScope() instanceof IRfInstanceElement
               && 
               ("pullup".equals(((IRfInstanceElement) getEnclosingScope()).getAssociatedTypeName()) ||
                    "pulldown".equals(((IRfInstanceElement) getEnclosingScope()).getAssociatedTypeName()))) {
        	return MaskType.Z;
        } else if (isInout() || isInput()) {
        	return MaskType.Z;
        }
        return super.xGetInitMaskType();
    }

    @Override
    public IndexInfo getIndexInfo() {
    	
    	int startOffset = -1;
    	
		final Collection<? extends IRfDefElement> defElements = getDeclarations();
		if (defElements != null) {
			
			// The start offset is only set when there are at least two declarations; it is then
			// the last one's offset, otherwise -1.
			if (defElements.size() > 1) {
				int i = 0;
				for (IRfDefElement defElement : defElements) {
					if (i == defElements.size() - 1) { //last def
						startOffset = defElement.getStartOffset();
					}
					i++;
				}
			}
		}
    	
        return new IndexInfo(getDeclarationIndex(true), getInvocNumber(), startOffset);
    }
    
    @Override
    public NetType xGetNetType() {
    	
    	// Ref ports carry no net type.
    	if (isRef()) return NetType.NONE;
    	
    	DataType type = getDataType();
    	
    	final String netType = type != null ? type.getNetType() : null;
    	if (netType != null) {
            return NetType.from(netType);
        }
        
        if (isInput() || isInout()) {
        	return NetType.from(getDefaultNetType(this));
        } else if (isOutput() && (type == null || type.getType() == null)) { //it's net only when output port type is not declared 
        	return NetType.from(getDefaultNetType(this));
        }
    	
    	return NetType.NONE;
    }
}
