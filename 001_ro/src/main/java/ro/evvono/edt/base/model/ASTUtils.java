package ro.evvono.edt.base.model;

import antlr.ASTVisitor;
import antlr.collections.AST;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.etools.eparser.EAST;

/**
 * Various utilities for an Eparser AST tree
 * 
 */
public class ASTUtils {

  /**
   * Exception thrown when the scanning must stop
   * 
   */
  public static class StopScanning extends Exception {

    private static final long serialVersionUID = 1L;

    @Override
    public synchronized Throwable fillInStackTrace() {
      // Returning null skips capturing the stack, so throwing this to end a scan costs little;
      // callers only catch it and never read its trace.
      return null;
    }

  }

  /**
   * Generic AST interface
   * 
   */
  public static interface ASTRunnable {
    /**
     * run the scanner on a generic ast
     * 
     * @param ast
     * @throws Exception
     */
    public void run( AST ast ) throws Exception;
  }

  /**
   * Scan generic AST tree with one runnable object
   * 
   * @param runnable
   * @param root
   */
  public static final void scanTree( ASTRunnable runnable, AST root ) {
    try {
      // The walk keeps parent and previous-sibling links on EAST nodes, so root must be an EAST;
      // any other AST type fails the cast and is only logged.
      EAST currentElem = (EAST) root;
      if( currentElem == null ) {
        return;
      }
      // Marks where the upward climb ends; without it, reaching a parentless node with no previous
      // sibling would throw instead of returning.
      currentElem.setRootElement( true );
      while( true ) {
        // descend to leftMost leaf
        currentElem = descendToLeaf( currentElem );
        // run the visitor
        runnable.run( currentElem );
        // current node = leftMost, check the sibling, if any go up one level and continue.
        // otherwise, keep going up until sibling is null || root
        for( ;; ) {
          // have parent ?
          if( currentElem.getParent() != null ) {
            // yes check for sibling
            currentElem = currentElem.getParent();
            // have sibling?
            EAST nextNode = (EAST) currentElem.getNextSibling();
            // A parent with a next sibling has not been visited yet; it is run later, when the
            // climb returns to it from its own subtree.
            if( nextNode != null ) {
              // yes, set prev and exit
              nextNode.setPrevSibling( currentElem );
              currentElem = nextNode;
              break;
            } else {
              // no, run and continue
              runnable.run( currentElem );
            }
          } else {
            // no parent node, check prev sibling
            EAST prevNode = currentElem.getPrevSibling();
            // At the top level there is no parent to climb to, so the walk goes back along the
            // recorded previous siblings and runs each one.
            if( prevNode != null ) {
              currentElem = prevNode;
              runnable.run( currentElem );
            } else {
              // no, we have a root element, exit
              if( currentElem.isRootElement() ) {
                return;
              } else {
                // A node with no parent, no previous sibling and no root mark means a link was
                // never recorded; the error is logged by the catch below.
                throw new RuntimeException( "Error scanning AST" );
              }
            }
          }
        } // for( )
      }
    } // try
    catch( StopScanning s ) {
    } catch( Exception e ) {
      DVTLogger.INSTANCE.logError( e );
    }
  }

  /**
   * Follows first children, or else next siblings, until it reaches a node with neither, recording
   * parent and previous-sibling links along the way. A null start returns null.
   */
  private static final EAST descendToLeaf( EAST currentElem ) {
    EAST firstChild = null;
    EAST nextSibling = null;
    EAST leaf = currentElem;
    while( currentElem != null ) {
      if( ( ( firstChild = (EAST) currentElem.getFirstChild() ) != null )
          || ( ( nextSibling = (EAST) currentElem.getNextSibling() ) != null ) ) {
        if( firstChild != null ) {
          firstChild.setParent( currentElem );
          currentElem = firstChild;
          leaf = firstChild;
        } else if( nextSibling != null ) {
          // move to the sibling, remembering the previous one
          nextSibling.setPrevSibling( currentElem );
          currentElem = nextSibling;
          leaf = nextSibling;
        }
      } else {
        leaf = currentElem;
        break;
      }
    }
    return leaf;
  }

  public static class BelowASTVisitor implements ASTVisitor {
    private ASTRunnable runnable;
    private boolean includeHidden;
    private boolean stopped;

    public BelowASTVisitor( ASTRunnable r, boolean includeHidden ) {
      runnable = r;
      this.includeHidden = includeHidden;
    }

    @Override
    public void visit( AST ast ) {
      if( ast == null ) {
        return;
      }
      // skip hidden token types unless requested
      if( !includeHidden ) {
        // These two token types count as hidden; they are compared by number and skipped, together
        // with their siblings and children.
        if( ( ast.getType() == 364 ) || ( ast.getType() == 15 ) ) {
          return;
        }
      }
      // The walk is preorder: each sibling runs before its children, unlike the bottom-up order of
      // scanTree.
      for( AST ptr = ast; ptr != null; ptr = ptr.getNextSibling() ) {
        if( ptr.getText() == null ) {
          // do not run for null tokens
        } else {
          try {
            runnable.run( ptr );
          } catch( StopScanning s ) {
            // ok, stop scanning
            stopped = true;
            return;
          } catch( Exception e ) {
            DVTLogger.INSTANCE.logError( e );
          }
        }
        if( ptr.getFirstChild() != null ) {
          visit( ptr.getFirstChild() );
          if( stopped ) {
            return;
          }
        }
      }
    }
  }

  /**
   * Scan everything below root requires root to be a compound node
   * 
   * @param runnable
   * @param root
   * @param includeHidden
   */
  public static final void scanSubtree( ASTRunnable runnable, AST root, boolean includeHidden ) {
    try {
      // The root runs even when it throws StopScanning; the visit below still follows, so
      // StopScanning here does not stop the children scan.
      runnable.run( root );
    } catch( StopScanning s ) {
      // ok, stop scanning
    } catch( Exception e ) {
      DVTLogger.INSTANCE.logError( e );
    }
    // A null root throws here; a root with no children makes visit return at once.
    AST firstNode = root.getFirstChild();
    BelowASTVisitor v = new BelowASTVisitor( runnable, includeHidden );
    v.visit( firstNode );
  }

}
