package ro.evvono.dvt.r2lparser.strategies;

import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.BaseLRUCache;

/**
 * Abstract cache for keeping model elements specific to the r2l logic
 *
 * The elements are grouped by parser path.
 *
 */
public abstract class DVTR2LCache  {

   /**
    * Elements that still have definitions pass this filter; applyFilter in clearPath is expected
    * to drop the ones without definitions.
    */
   private static Predicate<IRfNamedElement> hasDefsFilter = element -> !element.hasNoDefs( false );

   private static final int CACHE_SIZE = 100;

   protected BaseLRUCache<String, BaseLRUCache<IRfNamedElement, IRfNamedElement>> cachesByPath;

   /**
    * The outer cache is created lazily and set back to null once empty, so every reader must first
    * check for null.
    */
   private void ensureCache() {
      if ( cachesByPath == null ) {
         cachesByPath = new BaseLRUCache<String, BaseLRUCache<IRfNamedElement, IRfNamedElement>>( CACHE_SIZE );
      }
   }

   private void clearIfEmpty() {
      if ( cachesByPath.isEmpty() ) {
         cachesByPath = null;
      }
   }

   /**
    * Add a new element at the specified path level.
    * 
    * @param parserPath the path where the element lies (the element's hierarchyPath is ignored, only the parserPath)
    * @param element the element
    */
   public boolean addElement( ParserPath parserPath, IRfNamedElement element ) {
      ensureCache();
      // Paths are keyed by their string form, so two ParserPath objects with the same text share
      // one inner cache.
      BaseLRUCache<IRfNamedElement, IRfNamedElement> cacheForFile = cachesByPath.get( parserPath.toString() );
      if ( cacheForFile == null ) {
         cacheForFile = new BaseLRUCache<IRfNamedElement, IRfNamedElement>( getCapacity(), hasDefsFilter );
      }
      cacheForFile.put( element, element );
      // The put is repeated even for an existing inner cache, which also refreshes that path's
      // place in the outer LRU order.
      cachesByPath.put( parserPath.toString(), cacheForFile );

      return true;
   }

   /**
    * Checks if the specified element is in this cache 
    * 
    * @param parserPath
    * @param element
    * @return  boolean
    */
   public boolean containsElement( ParserPath parserPath, IRfNamedElement element ) {
      if ( cachesByPath == null ) {
         return false;
      }
      BaseLRUCache<IRfNamedElement, IRfNamedElement> cacheForFile = cachesByPath.get( parserPath.toString() );
      if ( cacheForFile == null ) {
         return false;
      }
      return cacheForFile.containsKey( element );
   }

   /**
    * Removes all elements collected for the path with specifed content 
    * 
    * @param parserPath the path
    */
   public void removePath( ParserPath parserPath ) {
      if ( cachesByPath == null ) {
         return;
      }
      cachesByPath.remove( parserPath.toString() );
      clearIfEmpty();
   }

   /**
    * Removes all elements collected for the paths with specifed content 
    * 
    * @param parserPaths the paths
    */
   public void removePaths( Set<ParserPath> parserPaths ) {
      if ( cachesByPath == null ) {
         return;
      }

      for ( ParserPath path : parserPaths ) {
         cachesByPath.remove( path.toString() );
      }
      clearIfEmpty();
   }

   /**
    * Removes from the cache the elements associated with the specified path and that do not have definitions
    * 
    * @param parserPath
    */
   public void clearPath( ParserPath parserPath ) {
      if ( cachesByPath == null ) {
         return;
      }

      BaseLRUCache<IRfNamedElement, IRfNamedElement> cacheForFile = cachesByPath.get( parserPath.toString() );
      if ( cacheForFile == null ) {
         return;
      }
      cacheForFile.applyFilter();
   }

   /**
    * 
    * Returns the paths that are available in the cache
    * 
    * @return Set<String>
    */
   public Set<String> getCachedPaths() {
      // Returns null, not an empty set, when nothing has been cached yet or everything was
      // cleared.
      if ( cachesByPath == null ) {
         return null;
      }
      return cachesByPath.keySet();
   }

   /**
    * Clears the cache
    * 
    * 
    */
   public void clear() {
      cachesByPath = null;
   }

   /**
    * Abstract method implemented by the subclasses. Used to specify the capacity of the cache
    * 
    * @return int
    */
   protected abstract int getCapacity();

}
