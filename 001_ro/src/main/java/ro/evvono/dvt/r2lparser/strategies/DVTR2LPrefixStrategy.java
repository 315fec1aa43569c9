package ro.evvono.dvt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Special strategy class when a prefix is given for the search
 */
public class DVTR2LPrefixStrategy extends DVTR2LBaseStrategy {

   private String prefix;

   private boolean caseSensitive;

   /**
    * 
    * @param prefix the prefix
    * @param caseSensitive boolean
    */
   public DVTR2LPrefixStrategy(String prefix , boolean caseSensitive) {
      this.prefix = prefix;
      this.caseSensitive = caseSensitive;
   }

   /**
    * Computes the score for the element
    * 
    * Names equal to the prefix get 14 marks, names starting with the prefix get 10. The others get scores based on
    * where the prefix is found.
    * 
    * @param element the element for which the score is needed
    * @return int
    */
   @Override
   public int score( IRfNamedElement element ) {

      // A null or empty prefix scores 0 for every element, so no element is preferred over
      // another.
      if ( prefix == null || prefix.isEmpty() ) {

         return 0;
      } else {

         String name = element.getName();

         // A case-insensitive exact match scores the same 14 as an exact match, but startsWith
         // below is always case-sensitive.
         if ( prefix.equals( name ) || ( !caseSensitive && name.equalsIgnoreCase( prefix ) ) ) {
            return 14;
         } else if ( name.startsWith( prefix ) ) {
            return 10;
         } else {
            int dist;
            if ( ( dist = DVTStringUtil.indexOf( name, prefix, caseSensitive ) ) != -1 ) {
               // A match further into the name scores lower: index 2 gives 10 - 2 - 1 = 7, and an
               // index of 9 or more gives zero or a negative score.
               return 10 - dist - 1;
            } else {
               return 0;
            }
         }
      }
   }
}
