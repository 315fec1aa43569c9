package ro.evvono.vlogdt.model.reflection.ams;

import java.util.Set;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfMembersHolder;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

/**
 * A discipline declaration with its potential and flow natures.
 * 
 */
public class RfDiscipline extends RfMembersHolder implements IRfTypeElement {
   private static final long serialVersionUID = 1L;

   private String potentialNatureName;
   private String flowNatureName;
   /**
    * The resolved natures are transient, so after deserialization they are null and get looked up
    * again from the stored names on first access.
    */
   private transient RfNature cachedPotential;
   private transient RfNature cachedFlow;

   public RfDiscipline(String name, boolean local) {
      super(name, local);
   }

   @Override
   public void removeDef(final IncrementalDeltaContainer delta, RfDefElement def) {
      // cleanup
      potentialNatureName = null;
      cachedPotential = null;

      flowNatureName = null;
      cachedFlow = null;

      super.removeDef(delta, def);
   }

   @Override
   public String getSignature(RfTypesResolver typesResolver) {
      return "discipline " + printScope() + getName();
   }

   @Override
   public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess access) {
      // discipline has no support for IHidHolders
      return null;
   }

   @Override
   protected void resolveHids(ConfigInfo configInfo, Set<Class<? extends IRfScopeElement>> scopeHids, byte targetVersion, boolean isFirstVersion, boolean useBuildInDefaults, boolean useStaticVariability) throws BuildCancelException {
      // nothing to resolve
   }

   public void setPotentialNatureName(String potentialNatureName) {
      this.potentialNatureName = potentialNatureName;
   }

   public String getPotentialNatureName() {
      return potentialNatureName;
   }

   public void setFlowNatureName(String flowNatureName) {
      this.flowNatureName = flowNatureName;
   }

   public String getFlowNatureName() {
      return flowNatureName;
   }

   /**
    * Looks up the potential nature by name among the local members of the enclosing scope and
    * caches it. A null name gives null. A failed lookup is not cached, so it is retried on every
    * call.
    */
   public RfNature getPotential() {
      if (potentialNatureName == null) {
         return null;
      }
      if (cachedPotential != null) {
         return cachedPotential;
      }
      cachedPotential = getEnclosingScope().getLocalMember(RfNature.class, potentialNatureName, true);
      return cachedPotential;
   }

   /**
    * Same lookup and caching rule as getPotential, applied to the flow nature name.
    */
   public RfNature getFlow() {
      if (flowNatureName == null) {
         return null;
      }
      if (cachedFlow != null) {
         return cachedFlow;
      }
      cachedFlow = getEnclosingScope().getLocalMember(RfNature.class, flowNatureName, true);
      return cachedFlow;
   }

   /**
    * Value must not be null, since getAccessFunction calls value.equals on it.
    */
   public boolean hasAccessFunction(String value) {
      if (getAccessFunction(value) != null) {
         return true;
      }

      return false;
   }

   // looks for an "access" attribute with the given value on the potential nature, then on the flow nature
   public RfNatureAttr getAccessFunction(String value) {
      RfNature potential = getPotential();
      if (potential != null) {
         RfNatureAttr func = potential.getLocalMember(RfNatureAttr.class, "access", true);

         if (func != null) {
            if (value.equals(func.getAttrValue())) {
               return func;
            }
         }
      }

      RfNature flow = getFlow();
      if (flow != null) {
         RfNatureAttr func = flow.getLocalMember(RfNatureAttr.class, "access", true);

         if (func != null) {
            if (value.equals(func.getAttrValue())) {
               return func;
            }
         }
      }

      return null;
   }

   // bit vector properties are those of logic
   @Override
   public boolean isPacked() {
      // A discipline sizes and packs like a logic scalar, so nets of a discipline get logic's bit
      // width.
      return RfBitVectorScalarType.LOGIC.isPacked();
   }

   @Override
   public int getBitSize() {
      return RfBitVectorScalarType.LOGIC.getBitSize();
   }

   @Override
   public BitVectorContext getBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian, IRfNamedElement definition) {
      BitVectorContext bvDefinition = RfBitVectorScalarType.LOGIC.getBitVectorContext(evaluator, evaluationGuardian, definition);
      // Only the bit vector is borrowed from logic; the context is rebuilt so its type is this
      // discipline and not logic.
      return BitVectorContext.create(bvDefinition.getBitVector(), this, definition);
   }

}
