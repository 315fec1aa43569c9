package ro.evvono.msdldt.model;

import antlr.ASTVisitor;
import antlr.collections.AST;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.msdldt.parser.EAST;

/**
 * Traversal helpers over antlr child/sibling trees whose nodes are EAST.
 */
public class ASTUtils {

	public interface ASTRunnable {
		public void run(AST node) throws Exception;
	}

	/** Scanning of the entire ast */
	public static final void scanAST(ASTRunnable runnable, AST head) {
		// Visits every node once. A node's children and later siblings are visited before the
		// node, so the head is always visited last. As the walk descends it sets parent links only
		// on first children and previous-sibling links on following siblings, and the climb back
		// relies on them.
		EAST deepestNode = null;
		AST nextNode = null;

		try {

			// the header does not have a parent
			EAST headNode = (EAST) head;
			if(headNode == null)
				return;

			// Lets the climb tell the head from a node with no parent and no previous sibling;
			// reaching such a node aborts the scan.
			headNode.setRootElement(true);
			deepestNode = headNode;

			while(true) 
			{

				// go as deep as possible
				deepestNode = findDeepestNode(deepestNode);

				// do the visitation
				runnable.run(deepestNode);

				// go up and then right if possible
				while(true) 
				{
					if (deepestNode.getParent() != null) 
					{
						deepestNode = (EAST)deepestNode.getParent();
						nextNode = deepestNode.getNextSibling();

						// do the visitation
						if(nextNode != null) {
							((EAST)nextNode).setPrevSibling(deepestNode);
							// The parent is visited later, when the climb returns to it through
							// this previous-sibling link.
							deepestNode = (EAST)nextNode;
							break;

						} 
						else 
						{
							runnable.run(deepestNode);
						}

					} 
					else 
					{
						if(deepestNode.getPrevSibling() == null) 
						{
							if(deepestNode.isRootElement())
							{
								runnable.run(deepestNode);
								return;
							}

							throw new RuntimeException("Error scanning AST");
						}

						deepestNode = (EAST) deepestNode.getPrevSibling();

						// do the visitation
						runnable.run(deepestNode);
					}
				}
			}

		} catch (Exception e)
		{
			// Any exception, including one from the runnable, ends the scan here. Unvisited nodes
			// are skipped and the caller is not told.
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Follows first children, or the next sibling when there is no child, down to a node with
	 * neither; that node is visited first.
	 */
	private static final EAST findDeepestNode(EAST node) {

		EAST firstChild = null;
		EAST nextSibling = null;

		while(node != null)
		{

			firstChild = (EAST) node.getFirstChild();
			nextSibling = (EAST) node.getNextSibling();
			if((firstChild != null)||(nextSibling != null))
			{
				// descend to the first child, otherwise move to the next sibling

				if (firstChild != null) {
					firstChild.setParent(node);
					node = firstChild;
				}
				else
					if (nextSibling != null) {
						nextSibling.setPrevSibling(node);
						node = nextSibling;
					}
			} else
				break;
		}

		return node;
	}

	/******* SCANNING BELOW AN AST NODE *********************/
	public static class BelowASTVisitor implements ASTVisitor
	{
		private ASTRunnable r;

		public BelowASTVisitor(ASTRunnable r) {
			this.r = r;
		}


		/**
		 * Pre-order over node, its following siblings and their descendants. Nodes with null text
		 * are not run, but their children are. A failing node is logged and the walk goes on, and
		 * recursion depth follows tree depth.
		 */
		public void visit(AST node) 
		{
			if(node == null) 
			{
				return;
			}

			AST first=node;
			while(first!=null && first.getFirstChild()==null) {
				first=first.getNextSibling();
			}
			AST sec=node;
			while(sec!=null) {
				// do something with the current node
				if(sec.getText()!=null) // skip nodes without text
				{ 
					try{
						r.run(sec);
					} catch (Exception e)
					{
						DVTLogger.INSTANCE.logError(e);
					}
				}

				// do something with sec.getFirstChild()
				if(sec.getFirstChild()!=null ) {
					visit(sec.getFirstChild());
				}

				sec=sec.getNextSibling();
			}
		}
	}

	/**
	 * Runs r on root without checking its text, then on root's descendants; root's siblings are
	 * not visited. root must not be null.
	 */
	public static final void scanBelowAST(ASTRunnable r, AST root) {
		try {
			r.run(root);
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}

		AST vfirst = root.getFirstChild();
		BelowASTVisitor dump = new BelowASTVisitor(r);
		dump.visit(vfirst);
	}
}
