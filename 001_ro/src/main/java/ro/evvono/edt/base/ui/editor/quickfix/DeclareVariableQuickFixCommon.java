/*
 * Declares a local variable, var name : type, for an identifier used in a method.
 * resolveInsertOffset finds the enclosing block and picks one of three placements, recorded in
 * hasInitializer and needsTrailingIndent. It replaces the identifier itself when a single '='
 * follows it, inserts before the statement found by walking the parser tree from the identifier,
 * or inserts after the block's opening brace. buildInsertText shapes the text for that placement
 * and createEdit chooses a replace or insert edit to match, so both must run after
 * resolveInsertOffset.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;
import ro.evvono.edt.base.ui.refactor.ETextFileChange;
import ro.evvono.etools.eparser.EAST;

	public abstract class DeclareVariableQuickFixCommon extends AbstractVariableQuickFix {

	/**
	 * Method-level element received by the constructor; isAssignedOnDeclaration casts it to
	 * RfMethodLayer.
	 */
	private RfDefElement declaration;
	private static final String VAR_KEYWORD = "var";
	private RfModule.IdentifierPosition identifierPosition;
    protected final static String LINE_SEPARATOR = System.lineSeparator();
    private boolean hasInitializer;
	private boolean useIdentifierPosition;
	/**
	 * True when the text goes before an existing statement, so that statement must be pushed to a
	 * new line.
	 */
	private boolean needsTrailingIndent;
	private RfDefElement targetElement;
	private IEPluginConfig config;
	// parser token types whose own offset is the insertion point
	private static final Set<Integer> DECLARATION_TOKENS = new HashSet<Integer>(Arrays.asList(143, 144, 147, 148, 149, 153, 156, 163));
	// parser token types whose subtree's smallest offset is the insertion point
	private static final Set<Integer> CONTAINER_TOKENS = new HashSet<Integer>(Arrays.asList(112, 115, 114, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 108));

	protected DeclareVariableQuickFixCommon(IEPluginConfig config, IMarker marker, ITextViewer sourceViewer,
	        RfDefElement targetDefElement, boolean useIdentifierPosition,
			RfModule.IdentifierPosition idPosition) {
		
		super(marker,sourceViewer);
		declaration = targetDefElement;
		this.useIdentifierPosition = useIdentifierPosition;
		identifierPosition = idPosition;
		this.config = config;
		this.linkedModel = new LinkedModeModel();
	}

	@Override
	protected void resolveInsertOffset() throws Exception{
		// The block is looked up from the identifier, the declaration and the inherited
		// defElement; if none is found, the fix is cancelled.
		targetElement = EQuickFixUtil.findBlockForIdentifier(sourcePath, declaration, (RfDefElement) defElement);
		if (targetElement == null) throw new CoreException(Status.CANCEL_STATUS);
		// check whether the identifier is assigned
		hasInitializer = isAssignedOnDeclaration(targetElement);
		if (hasInitializer) {
			// if there is an initializer, the declaration replaces the identifier in place
			insertOffset = position.offset;
		} else if (useIdentifierPosition) {
				// The tree walk may land outside the block; such an offset is discarded so the
				// brace fallback below applies.
				insertOffset = findInsertionOffset(identifierPosition.getIdAst());
				if (!targetElement.containsOffset(insertOffset))
					insertOffset = -1;
				// if there is no initializer, but the identifier is used to
				// insert surround
				// text, we have to do it on a new line
				if (insertOffset >= 0) needsTrailingIndent = true;
		}
		
		// Fallback: scan for the opening brace from one before the block start and insert just
		// past it.
		if (insertOffset < 0)
			insertOffset = DVTDocumentUtils.scanForChar('{', targetElement.getStartOffset()-1, true, 500, document, "__e_partitioning" ) + 1;

		if (insertOffset < 0)
			throw new CoreException(Status.CANCEL_STATUS);
	}

	/**
	 * Walks back through earlier siblings and then up through parents until it meets a listed
	 * token type, returning -1 once the tree runs out.
	 */
	private int findInsertionOffset(AST parent)
    {
        if (parent == null)
            return -1;

        if (DECLARATION_TOKENS.contains(parent.getType()))
            return parent.getOffset();

        if (CONTAINER_TOKENS.contains(parent.getType()))
        {
            AST child = parent.getFirstChild();
            if (child != null)
            {
                // For a container, the earliest positive offset inside its children marks the
                // start of the construct.
                return findMinOffset(child, child.getOffset());
            }
            return -1;
        }

        int result = findInsertionOffset(((EAST) parent).getPrevSibling());
        if (result != -1)
            return result;
        else
            return findInsertionOffset(((EAST) parent).getParent());
    }
	
	   /**
	    * Searches ast, its first-child subtree and every later sibling for the smallest positive
	    * offset. Non-positive offsets are skipped, and a running minimum of 0 becomes
	    * Integer.MAX_VALUE: offsets 0, 57, 42 give 42, while nodes that are all 0 give MAX_VALUE,
	    * which the containment check in resolveInsertOffset rejects.
	    */
	   public int findMinOffset(AST ast, int minOffset)
	    {
	        if (ast == null)
	            return minOffset;

	        if (ast.getOffset() <= 0)
	        {
	            if (minOffset == 0)
	                minOffset = Integer.MAX_VALUE;
	        }
	        else if (ast.getOffset() < minOffset)
	        {
	            minOffset = ast.getOffset();
	        }

	        AST child = ast.getFirstChild();
	        if (child != null)
	        {
	            int ofs = findMinOffset(child, minOffset);
	            if (ofs > 0 && ofs < minOffset)
	                minOffset = ofs;
	        }

	        AST nextsib = ast.getNextSibling();
	        if (nextsib != null)
	        {
	            int ofs = findMinOffset(nextsib, minOffset);
	            if (ofs > 0 && ofs < minOffset)
	                minOffset = ofs;
	        }

	        return minOffset;
	    }

	@Override
	protected void buildInsertText()
	{

		String linePrefix = DVTDocumentUtils.getLineIndent(insertOffset, document);
		String genIndent = DVTDocumentUtils.getIndentUnit(editor,
		        config.getFormatterPreferences());

		/** type inferred for the identifier */
		String type = EQuickFixUtil.getAssociatedTypeName(sourcePath,
		        declaration, kind);
		nameLength = type.length();

		insertText = "";
		// Only the brace placement needs its own new line and an extra indent level.
		if (!hasInitializer && !needsTrailingIndent)
			insertText += EQuickFixUtil.lineSeparator + linePrefix + genIndent;
		insertText += VAR_KEYWORD + " " + sourcePath + " : ";

		// With no leading line, name i and type int: 'var i : ' is 8 characters, so the type
		// occupies indices 8 to 11 of insertText.
		nameOffset = insertText.length();

		insertText += type;

		// With an initializer the existing '= value' completes the statement, so x = 5 becomes var
		// x : T = 5 and no ';' is added.
		if (!hasInitializer) {
			insertText += ";";
		}

		// Ending with a separator and the line's indent moves the original statement to the next
		// line at its old indentation.
		if (needsTrailingIndent) {
			insertText += EQuickFixUtil.lineSeparator + linePrefix;
		}
	}

	@Override
	protected void createEdit() throws Exception{
	    RfModule module = targetElement.getLayerModule();
	    if (module == null)
	        throw new CoreException(Status.CANCEL_STATUS);
	    textChange = new ETextFileChange(module.getFileAdapter()
	            .getProjectRelativePath().toOSString(), (IFile) module.getFileAdapter());
	    textChange.setEdit(new MultiTextEdit());
	    Region region = new Region(nameOffset, nameLength);
	    // The replaced span is sourcePath's length from the identifier's offset, so the identifier
	    // must appear there exactly.
	    if (hasInitializer) {
	        // if there is an initializer, the identifier itself is replaced
	        // by the declaration
	        ReplaceEdit replaceEdit = new ReplaceEdit(insertOffset,
	                sourcePath.length(), insertText);
	        textChange.addEditRegion(replaceEdit, region);
	    } else {
	        InsertEdit insertEdit = new InsertEdit(insertOffset, insertText);
	        textChange.addEditRegion(insertEdit, region);
	    }
	}

	/**
	 * Reports whether the identifier is the target of a plain assignment; it answers false without
	 * an identifier position or when the declaration has no RfActionBlockLayer child.
	 */
	private boolean isAssignedOnDeclaration(RfDefElement targetDef) throws BadLocationException, BadPartitioningException {
			if (!useIdentifierPosition)
				return false;

			// check if the identifier is used for variable declaration
			List<?> children = ((RfMethodLayer)this.declaration).getChildren();
			if (children != null && !children.isEmpty())
			{
				RfDefElement actionBlock=null;
				for (Object actionBlockLayer : children)
					{
						if (actionBlockLayer instanceof RfActionBlockLayer)
						{
							actionBlock=(RfDefElement)actionBlockLayer;
							break;

						}
					}

				if (actionBlock==null)

					return false;	// no action block found

				// The first non-whitespace character from the identifier's end is checked; for '='
				// the scan finds that '=' and looks at the next character, so x = 3 counts as an
				// assignment while x == 3 is a comparison and yields false.
				int variableIdentifier= position.getOffset()+position.getLength();
				char _charBefore= DVTDocumentUtils.findNextNonWhitespaceChar(document, variableIdentifier, "__e_partitioning", true);
				if (_charBefore == '=') {
					int previousOp = DVTDocumentUtils.scanForChar(_charBefore, variableIdentifier,true, 100, document, "__e_partitioning" );
					_charBefore = DVTDocumentUtils.findNextNonWhitespaceChar(document, previousOp + 1, "__e_partitioning", true);

					if (_charBefore == '=') {

						return false;
					}
					return true;
				}
				return false;
			}
			return false;
		}


	protected void addLinkedPositions() throws Exception
	{

        Collection<IRegion> linkedRegionList = textChange.getAllRegions();
        if (linkedRegionList == null) return;

        linkedPositions = new DVTLinkedPositionProvider(editor, linkedModel, getLinkedCategory(), true, textChange);
        for (IRegion region : linkedRegionList)
            linkedPositions.applyRegion(region.getOffset(), region.getLength(), document);
        linkedPositions.insertExitPolicy(document, null);
    }

    private String getLinkedCategory() {

        return "QuickFixCategory_" + this.toString();
    }
	
	@Override
	public String getDisplayString() {
        return "Declare variable '" + sourcePath + "'";
    }

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_VARIABLE);
    }
	
	@Override
	public IFile[] getAffectedFiles() throws Exception {
        // Uses defElement's file, not the module file that createEdit edits; a non-IFile adapter
        // gives null.
        IResource adapter = defElement.getFileAdapter();
        if(adapter!=null && adapter instanceof IFile){
            List<IFile> files = new ArrayList<IFile>();
            files.add((IFile) adapter);
            return files.toArray(new IFile[1]);
        }
        return null;
    }

}
