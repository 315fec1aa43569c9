/*
 * Declares the reflection contract for a design unit: lookups of its local instances, ports,
 * signals, generate and action blocks, and parameters. It also declares defaults that
 * implementations can override. Many defaults return null, false or a fixed value, or do nothing,
 * so callers must handle those results. elaborateLocal is the default with real behaviour: it
 * checks its inputs and the project, then hands this element to a new ELManager and returns the
 * resulting memory.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

@SuppressWarnings("javadoc")
public interface IRfDesignElement extends IRfNamedElement{
	/**
	 * Elaboration check levels from none to full. Full is 3 rather than 2, so a test such as level
	 * >= ELAB_REDUCED_CHECKS holds for both non-zero levels.
	 */
	public static final byte ELAB_NO_CHECKS = 0;
	public static final byte ELAB_REDUCED_CHECKS = 1;
	public static final byte ELAB_FULL_CHECKS = 3;
	
	
	public ElementKind getKind();

	public Collection<? extends IRfInstanceElement> getLocalInstances();

	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String content,int flags);
	
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks();

	public List<? extends IRfPortElement> getLocalPorts();
	
	/**
	 * Falls back to the full local port list, so an implementation only needs to override this
	 * when it has aliased ports to drop.
	 */
	public default List<? extends IRfPortElement> getLocalPortsNoAliases()
	{
		// by default we call getLocalPorts()
		return getLocalPorts();
	}

	public List<? extends IRfPortElement> getPortsWithPrefix(String name,int flags);
	
	/**
	 * Null by default, so any caller doing a modport lookup must check for null.
	 */
	public default IRfModportElement getModportWithPrefix(String name,int flags)
	{
		return null;
	}

	public Collection<? extends IRfFieldElement> getLocalSignals();
	
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks();

	public IRfPortElement getPortWithPrefix(String name, int kind);

	public IRfNamedElement getParameterWithPrefix(String name, int count);

	public IRfBlockElement getBlockWithPrefix(String name, int flags);

	/**
	 * Returns the element itself, so callers always get a non-null result unless an implementation
	 * overrides this.
	 */
	@Deprecated
	public default IRfDesignElement getResolvedElement()
	{
		return this;
	}
	
	public default IRfDesignElement getArchitecture()
	{
		return null;
	}
	
	/**
	 * Gets the architecture implementations for this design element.
	 * Does not apply on Verilog / SystemVerilog.
	 */
	public default List<? extends IRfBlockElement> getArchitectures()
	{
		return null;
	}
	/**
	 * Gets the semantic enable directly without initializing it.
	 */
	public default byte getSemanticEnableRaw()
	{
		return 0;
	}
	
	
	/**
	 * Does nothing by default, so a value set here is not seen by getSemanticEnableRaw unless both
	 * methods are overridden.
	 */
	public default void setSemanticEnable(byte value)
	{
	}


    public default void addBindInstance(IRfInstanceElement bindInstance)
    {
    }


    public default boolean hasMissingParameterPortList()
	{
		return false;
	}


	/**
	 * The hierarchy scope is ignored here; the fixed net type applies unless an implementation
	 * overrides this.
	 */
	public default String getDefaultNetType(IRfNamedElement hierarchyScope)
	{
		return "wire";
	}
	
	@Override
	public default HidImplicit[] getEffectiveTimescale()
	{
		return null;
	}
	
	/**
	 * Returns null rather than an empty map, so callers must null-check the result before reading
	 * or merging it.
	 */
	public default Map<String,HidOperatorWrapper> collectDefaultValueAssigns(boolean onlyLocalPorts,boolean includeHierarchy,ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> globalHidsMap)
    {
	    return null;
    }
	

	/**
	 * Elaborates with this element as the design root and returns the filled memory, or null when
	 * required inputs or the project are missing.
	 */
	public default IELMemory elaborateLocal(
			ELBuildPhase phase,
			ELManagerConfiguration config,
			ELConstantsManager constantManager,
			EnumSet<ElaborationDebugZone> debugZones,
			IProgressMonitor monitor)
	{
		// A null config or constant manager makes this return null before any manager is built.
		if(config == null || constantManager == null)
		{
			return null;
		}
		
		// The manager is built on the mixed-language parent of this element's project, so an
		// element with no project yields null.
		IRfSingleLangProject project = getRfProject();
		if(project == null)
		{
			return null;
		}
		
		// A new manager with STANDARD memory is created on each call, so no elaboration state
		// carries over between calls.
		return new ELManager(
				project.getMixedLangProjectParent(),
				IELMemory.ELMemoryType.STANDARD,
				phase,
				config,
				constantManager,
				debugZones
				).elaborateDesign(this, monitor);
	}


    public default void elaborateInnerScopesConstans(ELParamValues paramValues,ELInstance elInstance,ELManager manager)
	{
		// do nothing
	}


    public default boolean hasDirectiveTimeprecision()
	{
		return false;
	}


    public default boolean hasDirectiveTimeunit()
	{
		return false;
	}


	/**
	 * Does nothing by default, so the eqAssigns list comes back unchanged.
	 */
	public default void xCollectClockingEqAssigns(List<IHidOperator> eqAssigns,XInstValueHolder init,IHidEvaluationGuardian guardian)
	{
	}
	
}
