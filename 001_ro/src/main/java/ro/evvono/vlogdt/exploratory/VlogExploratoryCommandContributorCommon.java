/*
 * Supplies the shared language side of exploration commands. It creates the XplVlogLexer, resolves
 * the reflection element at the lexer's offset, hands out tokens (filtered for reference
 * commands), and lists outline labels for the open editor's file. getPaths builds a wrapper tree
 * from the file definition with buildOutlineTree, then collectTexts reads the labels
 * breadth-first. onStart and onEnd must bracket a run: onStart saves the macro-argument hit
 * preference and clears it, and onEnd restores the saved value from the instance field.
 */
package ro.evvono.vlogdt.exploratory;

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
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.references.BaseReferencesCommand;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.views.OutlineTreeViewProvider;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.ui.editor.lazy.outline.VlogLazyOutlineProvider;
import ro.evvono.vlogdt.ui.editor.lazy.outline.VlogOutlineUtil;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

public abstract class VlogExploratoryCommandContributorCommon implements
		IExploratoryCommandContributor {

	/**
	 * Token types passed as the filter when a references command reads tokens, with EOF among
	 * them.
	 */
	private static final Set<Integer> referenceTokenTypes = new HashSet<>(Arrays.asList(new Integer[] { 466, 475,
			500, 516, 517, 518,
			520, Token.EOF_TYPE }));

	/**
	 * One label provider shared by all instances, used only to read wrapper texts.
	 */
	private static final OutlineTreeViewProvider outlineProvider = new OutlineTreeViewProvider();

	private static final int maxElementCount = 100;

	/**
	 * Counts descendants breadth-first, starting from the number of direct children, and returns
	 * true as soon as the total exceeds maxElementCount. Example: 60 children with one child each
	 * reach 101 while polling the 41st child. Non-class elements and elements without children are
	 * never large. A null queue entry stops the walk and leaves the final check to decide.
	 */
	protected static final Predicate<IRfNamedElement> isLargeClass = e -> {
		if (!(e instanceof RfClass)) {
			return false;
		}
		RfClass element = (RfClass) e;
		if (element.getChildren() == null) {
			return false;
		}

		Queue<RfClass> queue = new LinkedList<>(element.getChildren());
		int count = queue.size();

		while (!queue.isEmpty()) {
			RfClass currentElement = queue.poll();
			if (currentElement == null) {
				break;
			}

			Collection<RfClass> children = (Collection<RfClass>) currentElement.getChildren();
			if (children == null) {
				continue;
			}
			count += children.size();
			if (count > maxElementCount) {
				return true;
			}

			queue.addAll(children);
		}
		if (count > maxElementCount) {
			return true;
		}
		return false;
	};

	/**
	 * Holds the preference value from onStart until onEnd, so calls on one instance must pair up.
	 */
	private boolean previousPreference;

	@Override
	public CharScanner createScanner(Reader reader, IFile file) {
		return new XplVlogLexer(reader, file);
	}

	@Override
	public IRfNamedElementAndScope resolveScope(CharScanner charScanner, IDocument document) {
		// Uses the lexer's offset and file, so the scanner must be an XplVlogLexer as made by
		// createScanner.
		int offset = charScanner.getOffset();
		IFile file = ((XplVlogLexer) charScanner).getFile();
		IRfSingleLangProject rfSingleLangProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(file.getProject(), "ro.evvono.vlogdt.VlogNature", false);
		// Null when the project has no single-language project for that nature id, or it is not an
		// RfProject.
		if (!(rfSingleLangProject instanceof RfProject)) {
			return null;
		}

		return RfBatchUtils.resolveElementInFile((RfProject) rfSingleLangProject, file, document,
				offset, null, false, null);
	}

	@Override
	public Token nextToken(CharScanner charScanner, BaseExplorationCommandCommon command) {
		// Any other scanner gets a single EOF token, ending its stream.
		if (!(charScanner instanceof XplVlogLexer)) {
			return new Token(Token.EOF_TYPE);
		}
		// References commands filter by referenceTokenTypes, while every other command passes a
		// null filter.
		if (command != null && (command instanceof BaseReferencesCommand)) {
			return ((XplVlogLexer) charScanner).nextFilteredToken(referenceTokenTypes);
		}

		return ((XplVlogLexer) charScanner).nextFilteredToken(null);
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public List<String> getPaths(EditorInfoWrapper editorInfoWrapper) {
		DVTEditor editor = editorInfoWrapper.getEditor();
		if (editor == null) {
			// Without an editor the result is an empty, immutable list.
			return Collections.emptyList();
		}
		final AbstractLazyOutlineProvider lazyOutlineProvider = new VlogLazyOutlineProvider(editor);
		IRfFileDef fileDef = lazyOutlineProvider.getFileDef();

		// The root wrapper has an empty label and is the first entry collectTexts returns.
		RfTreeElementWrapper outlineRootElement = new RfTreeElementWrapper("");
		buildOutlineTree(outlineRootElement, fileDef, lazyOutlineProvider);
		return collectTexts(outlineRootElement);
	}

	private List<String> collectTexts(IDVTElementWrapper root) {
		List<String> paths = new ArrayList<>();
		if (root == null) {
			return paths;
		}

		// Breadth-first order: each level's labels come before the next level's.
		Queue<IDVTElementWrapper> queue = new LinkedList<>();
		queue.add(root);

		while (!queue.isEmpty()) {
			IDVTElementWrapper currentElement = queue.poll();

			paths.add(outlineProvider.getText(currentElement));

			final List<IDVTElementWrapper> children = currentElement.getChildren();
			if (children != null) {
				queue.addAll(children);
			}
		}
		return paths;
	}

	private void buildOutlineTree(IDVTElementWrapper rootElement, IRfDefContainer element,
			AbstractLazyOutlineProvider labelProvider) {
		if (!(element instanceof RfDefElement)) {
			return;
		}

		RfDefElement rootDef = (RfDefElement) element;
		final Collection<RfDefElement> definitions = rootDef.getChildren();
		if (definitions == null) {
			return;
		}

		for (RfDefElement def : definitions) {
			// Skips a child whose children collection is the same object as its parent's, which
			// would otherwise recurse over the same definitions again.
			if (def.getChildren() == definitions) {
				continue;
			}

			if (!labelProvider.isOutlineElement(def)) {
				continue;
			}
			final RfProject rfProject = def.getRfProject();
			if (rfProject == null) {
				continue;
			}
			ElementType elementType = rfProject.computeElementType(def, null, null);
			RfTreeElementWrapper childWrapper = new RfTreeElementWrapper(def, true);
			// && binds tighter than ||, so the named-block test applies only to action block defs.
			// Parent element kinds and named blocks become nodes with recursively built children,
			// and other outline elements become leaves.
			if (VlogOutlineUtil.PARENT_ELEMENTS_SET.contains(elementType.getName())
					|| (def instanceof RfActionBlockDef)
							&& ((RfActionBlock) def.getNamedElement()).isNamedBlock()) {
				rootElement.addChild(childWrapper);
				buildOutlineTree(childWrapper, def, labelProvider);

			} else if ((def instanceof RfActionBlockDef)
					&& !((RfActionBlock) def.getNamedElement()).isNamedBlock()) {
				// unnamed blocks are flattened into their parent
				buildOutlineTree(rootElement, def, labelProvider);
			} else {
				rootElement.addChild(childWrapper);

			}
		}
	}

	@Override
	public void onStart() {
		previousPreference = PrefConst.getDisableHitInsideMacroArgument();
		// Exploration always runs with hits inside macro arguments enabled, whatever the stored
		// setting was.
		PrefConst.setDisableHitInsideMacroArgument(false);
	}

	@Override
	public void onEnd() {
		PrefConst.setDisableHitInsideMacroArgument(previousPreference);
	}
}
