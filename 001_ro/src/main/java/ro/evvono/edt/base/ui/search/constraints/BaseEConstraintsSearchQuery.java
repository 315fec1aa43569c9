package ro.evvono.edt.base.ui.search.constraints;

import antlr.collections.AST;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.BaseConstraintsSearchQuery;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldPropConstraint;
import ro.evvono.edt.base.model.reflection.RfFieldTypeConstraint;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfPseudoListField;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.RfVarLayer;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfUtilsCommon;
import ro.evvono.edt.base.model.reflection.views.ConstraintsWalker;
import ro.evvono.edt.base.model.reflection.views.IConstraintsWalkerListener;
import ro.evvono.edt.base.model.reflection.views.RfConstraintKind;
import ro.evvono.etools.eparser.EAST;

/**
 * Search for constraints that mention one element, run as a constraints-walker listener. Each
 * module whose identifier index has an entry equal to the element gets one walk and one unit of
 * progress.
 */
public abstract class BaseEConstraintsSearchQuery extends BaseConstraintsSearchQuery implements IConstraintsWalkerListener {

	private static final String IT_KEYWORD = "it"; //$NON-NLS-1$

	/**
	 * A search started from a type constraint, a property constraint or a pseudo list field
	 * searches for the field or variable behind it. Any other element is searched as given.
	 */
	private static IRfNamedElement unwrapElement(RfNamedElement elem) {
		if (elem instanceof RfFieldTypeConstraint) {
			return ((RfFieldTypeConstraint) elem).getFieldOrVariable();
		}
		if (elem instanceof RfFieldPropConstraint) {
			return ((RfFieldPropConstraint) elem).getField();
		}
		if (elem instanceof RfPseudoListField) {
			return ((RfPseudoListField) elem).getParentField();
		}
		return elem;
	}

	protected BaseEConstraintsSearchQuery(RfNamedElement elem) {
		super(unwrapElement(elem));
	}

	/**
	 * Shall add a constraint match
	 * 
	 * @param walker
	 * @param ast
	 * @param kind
	 */
	protected abstract void addConstraintMatch(ConstraintsWalker walker, EAST ast, RfConstraintKind kind);

	/**
	 * Gets the label of the element searched
	 * 
	 * @return String
	 */
	@Override
	public String getElementLabel() {
		// Fields are labelled by full name, variables by their enclosing method, and anything else
		// by its signature. The label is null when the element or its full name is missing.
		RfNamedElement base = (RfNamedElement) resolveElement();
		if (base == null || base.getFullName() == null) {
			return null;
		}

		if (base instanceof RfField) {
			return base.getFullName().toString();
		}

		if (base instanceof RfVar) {
			return getQualifiedVarName((RfVar) base);
		}

		return base.getSignature();
	}

	/**
	 * Returns the method's full name, a dot and the variable name when an enclosing method layer
	 * is found. Otherwise it returns the bare name, or null when the variable has no name.
	 */
	private String getQualifiedVarName(RfVar var) {

		String name = var.getName();
		if (name == null) {
			return null;
		}
		RfDefElement parentLayer = var.getDeclaration();
		if (parentLayer == null) {
			return name;
		}

		// The declaration is assumed to be a variable layer. The scope chain is climbed to the
		// nearest method layer and stops at null.
		IRfScope scope = ((RfVarLayer) parentLayer).getEnclosingScope();
		while (scope != null && !(scope instanceof RfMethodLayer)) {
			scope = scope.getEnclosingScope();
		}
		if (!(scope instanceof RfMethodLayer)) {
			return name;
		}

		RfMethod owner = ((RfMethodLayer) scope).getMethod();
		if (owner == null || owner.getFullName() == null) {
			return name;
		}

		return owner.getFullName().toString() + "." + name; //$NON-NLS-1$
	}

	/**
	 * This must count exactly the modules that doSearch reports with worked(1), so the total
	 * matches the work done.
	 */
	@Override
	protected int getTotalWork() {
		int total = 0;
		RfProject prj = (RfProject) getRfProject();
		IRfNamedElement elem = resolveElement();
		if (elem == null) {
			return total;
		}

		for (RfModule module : prj.getAllModules()) {
			if (moduleReferencesElement(module, elem)) {
				total++;
			}
		}

		return total;
	}

	@Override
	protected void doSearch() {
		RfProject prj = (RfProject) getRfProject();
		IRfNamedElement elem = resolveElement();
		if (elem == null) {
			return;
		}

		for (RfModule module : prj.getAllModules()) {
			// Cancellation is checked once per module, before any walking.
			if (getProgressMonitor().isCanceled()) {
				break;
			}

			if (!moduleReferencesElement(module, elem)) {
				// the module does not reference the element, no point in
				// walking its constraints
				continue;
			}

			// Work is counted before the module info check, so a module without info still uses
			// its unit and the total stays consistent.
			getProgressMonitor().worked(1);

			EModuleInfo info = prj.getModuleInfo(module.getModuleReference());
			if (info == null) {
				continue;
			}

			ConstraintsWalker walker = new ConstraintsWalker(prj, module.getParserPath(), info);
			walker.walkFile(info.getModuleAST(), this);
		}
	}

	/**
	 * Just checks whether for the same name of this search element, there is a
	 * matching entry in the respective module.
	 * 
	 * @param module
	 * @param elem
	 * @return
	 */
	private boolean moduleReferencesElement(RfModule module, IRfNamedElement elem) {
		if (elem == null) {
			return false;
		}

		// The identifier index is looked up by simple name first. This is a cheap filter before
		// the full equality test, and a module with no entry for the name is skipped.
		List<RfModule.IdentifierPosition> ids = module.getIdentifiers(elem.getName());
		if (ids == null) {
			return false;
		}

		for (RfModule.IdentifierPosition entry : ids) {
			if (isSameElement(entry.getNamedElement(), elem)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A null target never matches. The candidate may be null and goes straight to checkEquals.
	 */
	private boolean isSameElement(IRfNamedElement a, IRfNamedElement b) {
		if (b == null) {
			return false;
		}

		return b.checkEquals(a);
	}

	@Override
	public void idInConstraint(ConstraintsWalker walker, AST ast, RfConstraintKind kind) {
		// The node is cast to EAST. Nothing is reported without a walker, a node and a parser
		// path.
		if (walker == null || ast == null || walker.getParserPath() == null) {
			return;
		}
		EAST east = (EAST) ast;

		/*
		 * only consider the outermost (aka highest) constraint. When collecting
		 * constraints sometimes there are subsequent calls returned where in
		 * fact the literals return due to multiple imbricated constraints. We
		 * shall consider only one match, be it the highest constraint (the one
		 * with the logical expression)
		 */
		if (!CUtils.isOutermostConstraint(east)) {
			return;
		}

		// The 'it' token in a type constraint resolves to the type constraint itself, so it would
		// match the field falsely.
		RfNamedElement namedElement = SemanticUtils.getTransientResult(RfNamedElement.class, (EAST) ast);
		if (kind == RfConstraintKind.KEEP_TYPE && (namedElement instanceof RfFieldTypeConstraint)) {
			/*
			 * in this case, we're in the situation 'keep some_member_field is
			 * {...}' that is equivalent (well, almost) with 'keep some_field
			 * is_a {...}' We'll consider that a false match
			 */

			if (IT_KEYWORD.equals(ast.getText())) {
				return; // then we're on 'it' current element
			}
		}

		// The walker's result is compared with the resolved element, which is the unwrapped field
		// or variable.
		if (isSameElement(namedElement, (RfNamedElement) resolveElement())) {
			addConstraintMatch(walker, east, kind);
		}
	}

	/**
	 * Returns the index of the first non-whitespace character. For empty text it returns 0, and
	 * for all-whitespace text it returns the last index.
	 */
	protected int indexOfFirstNonWhitespace(String text) {
		int index = 0;
		for (int i = 0; i < text.length(); i++) {
			index = i;
			if (!Character.isWhitespace(text.charAt(i))) {
				break;
			}
		}
		return index;
	}

	/**
	 * Returns the text of the macro at info.realOffset in the file's document. It returns "" when
	 * there is no document, no macro there, or the region is out of range, and callers treat "" as
	 * no macro text.
	 */
	protected String getMacroText(ParserPath path, LineInfo info) {
		RfProject project = (RfProject) getRfProject();
		IFile f = DVTFileUtils.getInstance().getFile(getProject(), path.path);
		IDocument document = ConstraintsSearchUtils.INSTANCE.getDocument(f);
		if (document == null) {
			return ""; //$NON-NLS-1$
		}

		RfUtilsCommon.MacroRegion region = RfUtils.getMacro(project, f, document, info.realOffset);
		if (region == null) {
			return ""; //$NON-NLS-1$
		}

		IRegion r = region.getRegion();
		try {
			return document.get(r.getOffset(), r.getLength());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return ""; //$NON-NLS-1$
	}

	@Override
	protected AbstractTextSearchResult createSearchResult() {
		return new ConstraintsSearchResult(this);
	}

	@Override
	protected boolean usesScaledProgress() {
		return false;
	}

}
