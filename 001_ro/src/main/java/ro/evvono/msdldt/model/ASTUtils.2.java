package ro.evvono.msdldt.model;

import antlr.ASTVisitor;
import antlr.collections.AST;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.msdldt.parser.EAST;

/**
 * 
 * AST tree utilities 
 * 
 */
public class ASTUtils {

	/**
	 * Callback run on each node visited; exceptions it throws are caught and logged by the
	 * walkers.
	 */
	public static interface ASTRunnable {
		public void process(AST ast) throws Exception;
	}
	
	/**
	 * Depth-first visitor that runs the callback on a node, then its children, then its siblings.
	 */
	public static class BelowASTVisitor 
		implements ASTVisitor {
		
		private ASTRunnable runnable;
		
		public BelowASTVisitor(final ASTRunnable runnable) {
			this.runnable = runnable;
		}
		
		public void visit(final AST node) {
			if(node == null) return;
			
			// This loop finds the first sibling that has children, but verticalRoot is not used
			// afterward.
			AST verticalRoot = node;			
			
			// first child
			while(verticalRoot != null) {
				
				AST firstChild = verticalRoot.getFirstChild();				
				if(firstChild != null) {
					break;
				}				
				
				verticalRoot = verticalRoot.getNextSibling();												
			}			
			
			AST seek = node;
			while(seek != null) {
				// Nodes without text are skipped by the callback but their children are still
				// visited.
				if(seek.getText() != null) {
					try {
						this.runnable.process(seek);
					} catch(Exception ex) {
						DVTLogger.INSTANCE.logError(ex);
					}
				}
				
				if(seek.getFirstChild() != null) {			
					visit(seek.getFirstChild());	
				}
				
				seek = seek.getNextSibling();		
			}
		}
		
	}
	
	/**
	 * Walks the tree without recursion, using the parent and previous-sibling links set on EAST
	 * nodes; the starting node is marked as root so the walk knows where to stop.
	 */
	public static final void walkAst(final ASTRunnable runnable, AST astNode) {
		try {
			EAST node = (EAST) astNode;
			if(node == null) return;
			
			node.setRootElement(true);
			Object navigated = null;						
			while(true) {
				/**
				 * Walk down
				 */
				node = linkTree(node);
				runnable.process(node);
				
				/**
				 * Walk up
				 */
				while(true) {
					if(node.getParent() != null) {
						node = (EAST) node.getParent();						

						EAST sibling = (EAST) node.getNextSibling();				
						if(sibling != null) {
							sibling.setPrevSibling(node);
							node = sibling;
							break;
						} else {
							runnable.process(node);
						}
					} else {
						EAST sibling = (EAST) node.getPrevSibling();				
						if(sibling != null) {
							node = sibling;
							runnable.process(node);
						} else {
							if(node.isRootElement()) {
								runnable.process(node);
								return;
							} else throw new RuntimeException("Error scanning AST");
						}
					}
				}			
			}
		} catch(Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	/**
	 * Follows first children, or next siblings when there are none, until a node has neither,
	 * linking each step back to the node before it.
	 */
	private final static EAST linkTree(EAST node) {		
		Object navigated = null;
		EAST firstChild = null;
		EAST sibling = null;
		
		while(node != null && ((firstChild = (EAST) node.getFirstChild()) != null||(sibling = (EAST) node.getNextSibling()) != null)) {						
			if(firstChild != null) {
				firstChild.setParent(node);
				node = firstChild;
			} else if(sibling != null) {									
				sibling.setPrevSibling(node);
				node = sibling;				
			}
		}
		
		return node;
	}

	/**
	 * Runs the callback on root itself, then on everything below it; root's siblings are not
	 * visited.
	 */
	public static final void walkBelow(final ASTRunnable runnable, final AST root) {
		try {
			runnable.process(root);
		} catch(Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		
		AST firstChild = root.getFirstChild();	
		BelowASTVisitor visitor = new ASTUtils.BelowASTVisitor(runnable);
		visitor.visit(firstChild);
	}
}
