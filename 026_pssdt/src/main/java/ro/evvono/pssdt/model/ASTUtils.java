package ro.evvono.pssdt.model;

import antlr.ASTVisitor;
import antlr.collections.AST;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.parser.EAST;

public class ASTUtils {
	/**
	 * Thrown from an ASTRunnable to end a scan early. The stack trace is skipped because the
	 * exception only carries control flow.
	 */
	public static class StopScanning extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * Skips capturing the stack trace
		 */
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	/**
	 * AST scan runnable
	 */
	public interface ASTRunnable {
		void run(AST astNode) throws Exception;
	}

	/**
	 * Walks the tree without recursion and writes parent and left-brother links into the nodes as
	 * it goes. Nothing happens for a null root. Any exception other than StopScanning is logged
	 * and ends the scan.
	 */
	public static final void scanAST(ASTRunnable r, AST rootAst) {
		try {
			EAST crtNode = (EAST) rootAst;
			if (crtNode == null)
				return;

			// The root flag is what ends the climb. PSSFileInfo.readAST also stops reading at the
			// node carrying it.
			crtNode.setRootElement(true);

			EAST tmpChild = null;

			while (true) {

				crtNode = findDeepestNode(crtNode);

				// Run on the deepest node
				r.run(crtNode);

				// Take parents 'til there is a legal node
				do {
					if (crtNode.getParent() == null) {
						if ((tmpChild = crtNode.getPrevSibling()) != null) {

							// jump to left brother
							crtNode = tmpChild;

							// Run on left brother
							r.run(crtNode);
							continue;
						} else {
							if (crtNode.isRootElement()) {
								// root reached - finish
								r.run(crtNode);
								return;
							} else {
								// The only way to get here is a node with no parent and no left
								// brother that is not the root, meaning the links are
								// inconsistent. The exception is logged below.
								throw new RuntimeException("Error scanning AST");
							}
						}
					} else {
						// jump to parent
						crtNode = crtNode.getParent();

						// search for a right sibling reachable from this parent
						if ((tmpChild = (EAST) crtNode.getNextSibling()) != null) {
							// assign the right sibling's previous sibling
							// the parent
							tmpChild.setPrevSibling(crtNode);

							// Jump from parent to right sibling - treat
							// this right sibling as first child of it's
							// parent
							crtNode = tmpChild;
							break;
						}
					}
					// parent reachable
					r.run(crtNode);
				} while (true);
			}
		} catch (StopScanning e) {
			// we want to break the loop
			return;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Follows first children, or else right brothers, linking each step back. The node is returned
	 * unchanged when it has neither.
	 */
	private static final EAST findDeepestNode(EAST parent) {
		EAST child = null;
		EAST rightBrother = null;
		EAST ast = parent;

		while (ast != null && ((child = (EAST) ast.getFirstChild()) != null || (rightBrother = (EAST) ast.getNextSibling()) != null)) {
			if (child != null) {
				child.setParent(ast);

				ast = child;
			} else if (rightBrother != null) {
				rightBrother.setPrevSibling(ast);
				ast = rightBrother;
			}
		}
		return ast;
	}

	/**
	 * Recursive pre-order walk. Nodes with null text are skipped, but their children are still
	 * visited. StopScanning ends the whole walk, outer levels included.
	 */
	public static class BelowASTVisitor implements ASTVisitor {
		private ASTRunnable runnable;
		private boolean stopped;

		public BelowASTVisitor(ASTRunnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void visit(AST ast) {
			if (ast == null)
				return;

			AST crtNode = ast;

			// go right
			while (crtNode != null) {
				if (crtNode.getText() != null) {
					try {
						runnable.run(crtNode);
					} catch (StopScanning e) {
						// we want to break the loop
						stopped = true;
						return;
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
				// go down
				visit(crtNode.getFirstChild());
				if (stopped)
					return;

				// jump to right
				crtNode = crtNode.getNextSibling();
			}

		}
	}

	/**
	 * The root is run first, then all of its children. The root's own siblings are never visited.
	 * rootAst must not be null, because its first child is read without a check.
	 */
	public static final void scanBelowAST(final ASTRunnable r, final AST rootAst) {
		try {
			r.run(rootAst);
		} catch (StopScanning e) {
			// only the root is skipped, the children are still visited
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		AST child = rootAst.getFirstChild();
		BelowASTVisitor dump = new BelowASTVisitor(r);
		dump.visit(child);
	}
}
