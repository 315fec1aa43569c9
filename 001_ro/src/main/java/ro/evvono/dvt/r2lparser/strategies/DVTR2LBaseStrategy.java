package ro.evvono.dvt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * The base strategy class used for calculating score in the results
 */
public abstract  class DVTR2LBaseStrategy  {

   /**
    * Main method called by the execution to calculate the score
    * 
    * @param element
    * @return int
    */
   public abstract int score( IRfNamedElement element );
}
