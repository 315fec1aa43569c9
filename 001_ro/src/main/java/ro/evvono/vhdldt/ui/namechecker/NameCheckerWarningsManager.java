/*
 * Gives callers a shared instance, created lazily on the first getInstance call and returned
 * afterwards, so they share the keyword and convention caches and collision lists that the base
 * class keeps.
 */
package ro.evvono.vhdldt.ui.namechecker;

public class NameCheckerWarningsManager extends NameCheckerWarningsManagerCommon {
   private static NameCheckerWarningsManager instance = null;
   private static final Object lock = new Object();

   public static NameCheckerWarningsManager getInstance()
   {
      if (instance == null)
      {
         synchronized (lock)
         {
            instance = new NameCheckerWarningsManager();
         }
      }
      return instance;
   }

   private NameCheckerWarningsManager()
   {
      super();
   }
}
