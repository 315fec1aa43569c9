package ro.evvono.vlogdt.model.reflection.ams;

import java.util.Set;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfMembersHolder;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * A nature declaration.
 * 
 */
public class RfNature extends RfMembersHolder implements IRfTypeElement {
   private static final long serialVersionUID = 1L;
   /**
    * Set only through setParent; stays null when no parent section was given.
    */
   private NatureParent natureParent;

   public RfNature(String name, boolean local) {
      super(name, local);
   }

   @Override
   public String getSignature(RfTypesResolver typesResolver) {

      return "nature " + printScope() + getName();
   }

   @Override
   public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess access) {
      // nature has no support for IHidHolders
      return null;
   }

   @Override
   protected void resolveHids(ConfigInfo configInfo, Set<Class<? extends IRfScopeElement>> scopeHids, byte targetVersion, boolean isFirstVersion, boolean useBuildInDefaults, boolean useStaticVariability) throws BuildCancelException {
      // nothing to resolve
   }

   /**
    * Sets the parent section for this nature
    */
   public void setParent(NatureParent natureParent) {
      // The parent section carries no data, because NatureParent drops the values passed to its
      // setters.
      this.natureParent = natureParent;
   }

   public NatureParent getParent() {
      return natureParent;
   }

}
