/*
 * Shared VHDL logic for exploratory commands: it creates the lexer, reads tokens, resolves the
 * scope at the scanner offset and lists outline paths. nextToken and resolveScope work on the
 * XplVhdlLexer that createScanner returns. getPaths builds a wrapper tree from the editor's file
 * definition through the lazy outline provider. It then flattens that tree breadth-first into one
 * text line per node, root first.
 */
package ro.evvono.vhdldt.exploratory;

import antlr.CharScanner;
import antlr.Token;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.references.BaseReferencesCommand;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.util.RfUtilsCommon;
import ro.evvono.vhdldt.model.reflection.views.OutlineTreeViewProvider;
import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vhdldt.ui.editor.lazy.outline.VhdlLazyOutlineProvider;
import ro.evvono.vhdldt.ui.editor.lazy.outline.VhdlLazyOutlineProviderCommon;

/**
 * Base VHDL implementation of the {@link IExploratoryCommandContributor} interface
 * 
 */
public abstract class VhdlExploratoryCommandContributorCommon implements IExploratoryCommandContributor {

	/**
	 * Extra token types handed to the lexer only for reference commands; end-of-file is one of
	 * them.
	 */
	private static final Set<Integer> tokenTypes = new HashSet<>(Arrays.asList(
			XplVhdlLexerTokenTypes.tokenType239, XplVhdlLexerTokenTypes.tokenType241, Token.EOF_TYPE));

	/**
	 * Static and shared, used only to render each node's text while flattening.
	 */
	private static final OutlineTreeViewProvider outlineViewProvider = new OutlineTreeViewProvider();

	public VhdlExploratoryCommandContributorCommon() {
		super();
	}

	@Override
	public CharScanner createScanner(Reader reader, IFile file) {
		return new XplVhdlLexer(reader, file);
	}

	@Override
	public Token nextToken(CharScanner scanner, BaseExplorationCommandCommon command) {
		// A scanner of any other type gets an end-of-file token at once, so the caller sees no
		// input.
		if (!(scanner instanceof XplVhdlLexer)) {
			return new Token(Token.EOF_TYPE);
		}

		// reference commands pass the extra token types to the lexer
		if (command != null && command instanceof BaseReferencesCommand) {
			return ((XplVhdlLexer)scanner).readToken(tokenTypes);
		} else {
			// A null command, or any other command type, reads with no extra types.
			return ((XplVhdlLexer)scanner).readToken(null);
		}

	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public IRfNamedElementAndScope resolveScope(CharScanner scanner, IDocument document) {
		int offset = scanner.getOffset();
		// Needs a scanner made by createScanner, since the cast is unchecked; the offset is read
		// before the null checks.
		IFile file = ((XplVhdlLexer)scanner).getFile();

		// With no file or document, no lookup runs and the scope is null.
		if (file == null || document == null) {
			return null;
		}

		return RfUtilsCommon.getRfElement(file, document, offset);
	}
	
	@Override
	public List<String> getPaths(EditorInfoWrapper lastSelectedEditors) {
		DVTEditor editor = lastSelectedEditors.getEditor();

		// Without an editor the result is an immutable empty list.
		if (editor == null)
			return Collections.emptyList();

		VhdlLazyOutlineProviderCommon outlineProvider = new VhdlLazyOutlineProvider(editor);
		IRfFileDef rootNode = outlineProvider.getFileDef();

		// Unnamed root wrapper; its rendered text is always the first entry of the result.
		RfTreeElementWrapper treeElementWrapper = new RfTreeElementWrapper("");
		buildOutlineTree(treeElementWrapper, rootNode, outlineProvider);

		return toTextList(treeElementWrapper);
	}

	/**
	 * Flattens the tree into a list of text representations for each node
	 */
	private List<String> toTextList(IDVTElementWrapper treeElementWrapper) {
		List<String> treeAsListOfStrings = new ArrayList<>();
		if (treeElementWrapper == null)
			return treeAsListOfStrings;
		// Breadth-first order: a root with children A and B, where A has child C, gives root, A,
		// B, C.
		Queue<IDVTElementWrapper> queue = new LinkedList<>();
		queue.add(treeElementWrapper);
		while (!queue.isEmpty()) {
			IDVTElementWrapper node = queue.poll();

			treeAsListOfStrings.add(outlineViewProvider.getText(node));

			List<IDVTElementWrapper> children = node.getChildren();
			// A null child list counts as a leaf.
			if (children != null) {
				queue.addAll(children);
			}
		}
		return treeAsListOfStrings;
	}

	/**
	 * Recursively create the Outline view model tree
	 */
	private void buildOutlineTree(IDVTElementWrapper treeParrentWrapper, IRfDefContainer parentDefContainer,
			VhdlLazyOutlineProviderCommon outlineProvider) {
		// Only RfDefElement containers are expanded, so any other root yields just the root line.
		if (!(parentDefContainer instanceof RfDefElement))
			return;

		RfDefElement parentDefElement = (RfDefElement)parentDefContainer;
		Collection<RfDefElement> childrenDefs = parentDefElement.getChildren();

		if (childrenDefs == null)
			return;

		for (RfDefElement def : childrenDefs) {
			// prevent recursive children
			if (def.getChildren() == childrenDefs)
				continue;

			// A non-outline element is dropped together with its whole subtree.
			if (!outlineProvider.isOutlineElement(def))
				continue;

			RfTreeElementWrapper child = new RfTreeElementWrapper(def, true);
			treeParrentWrapper.addChild(child);

			// add all children nodes also (recursive)
			if (outlineProvider.isPossibleOutlineParent(def)) {
				buildOutlineTree(child, def, outlineProvider);
			}
		}
	}
}
