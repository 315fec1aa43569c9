package ro.evvono.edt.base.model.reflection.predefined;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.WrapperType;

/**
 * Argument of a predefined method; it may carry a textual default value.
 */
public class RfPredefinedArg extends RfArg
{
   private String defaultValue;

   public RfPredefinedArg(RfProject aProject,
         String aArgName,
         WrapperType aType,
         RfMethod aMethod,
         RfStruct aFromType)
   {
      super(aProject, null, aArgName, aType, aMethod, aFromType);
   }

   public RfPredefinedArg(RfProject aProject,
         String aArgName,
         WrapperType aType,
         RfMethod aMethod,
         RfStruct aFromType,
         String aDefVal)
   {
      this(aProject, aArgName, aType, aMethod, aFromType);
      // An empty default is stored as null, so getDefaultValue returns either null or a non-empty
      // string.
      if (null != aDefVal && !aDefVal.isEmpty())
         {
            this.defaultValue = aDefVal;
         }
      else
         {
            this.defaultValue = null;
         }
   }

   @Override
   public String getComment(boolean wrapEachWord)
   {
      return "<i>PREDEFINED: </i>" + "[Description not available]";
   }

   @Override
   public boolean isPredefined()
   {
      return true;
   }

   public String getDefaultValue()
   {
      return this.defaultValue;
   }

   @Override
   public void deepClean()
   {
      // Any failure in cleanup, Errors included, is logged and not rethrown.
      try
         {
            doDeepClean();
         }
      catch (Throwable th)
         {
            DVTLogger.INSTANCE.logError(th);
         }
   }
   
   @Override
   public boolean checkEquals(Object other)
   {
      if (!(other instanceof RfPredefinedArg))
      {
         return super.checkEquals(other);
      }
      RfPredefinedArg comparedPredefinedArg = (RfPredefinedArg) other;
      // A nameless argument is never equal to another RfPredefinedArg.
      if (this.getName() != null) {
         if (!this.getName().equals(comparedPredefinedArg.getName())) {
            return false;
         }
      } else {
         return false;
      }
      IRfScopeElement eltParent1 = this.getEnclosingScope();
      IRfScopeElement eltParent2 = comparedPredefinedArg.getEnclosingScope();
      // Same name plus same enclosing scope name counts as equal; in every other case the decision
      // falls back to the superclass check.
      if (eltParent1 != null && eltParent2 != null) {
         if (eltParent1.getName() != null) {
            if (eltParent1.getName().equals(eltParent2.getName())) {
               return true;
            }
         }
      }
      return super.checkEquals(other);
   }
}
