package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.dvt.wizards.newfile.FormatNewFileContentPatternType;
import ro.evvono.dvt.wizards.newfile.QuickFixOrAssistType;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedTypeWrapper;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistMoveSelectionToNewFileProposal;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

/**
 * The quick fix for creating some missing element in a new file.
 *
 */
public abstract class CreateNonExistingElementQuickFixCommon extends BaseAbstractQuickFix {
    /**
     * Holder for include location .
     */
    static class IncludeProperties {

        /** The include offset. */
        public int offset;

        /** The include text. */
        public String text;

        /** The include file. */
        public IFile file;
    }

    /** The line separator. */
    protected final String lineSeparator = System.lineSeparator();

    /** The type parameter name. */
    private final String typeParamName = "T";

    /** The parameter list open. */
    private final String paramListOpen = " #(" + lineSeparator;

    /** The parameter list close. */
    private final String paramListClose = ")";

    /** The parameter separator. */
    private final String paramSeparator = "," + lineSeparator;

    /** The type parameter prefix. */
    private final String typeParamPrefix = "parameter type ";

    /** The parameter prefix. */
    private final String paramPrefix = "parameter ";

    /** The scope separator. */
    private final String scopeSeparator = "::";

    /** Text content of the class stub. */
    protected String classTemplate = ";" + lineSeparator + "{0}" + lineSeparator + "endclass" + lineSeparator
            + lineSeparator;

    /**
     * The parameter list end.
     */
    private String paramListEnd;

    /**
     * The type parameter line prefix.
     */
    private String typeParamLinePrefix;

    /**
     * The parameter line prefix.
     */
    private String paramLinePrefix;

    /** The keyword for the type of element which will be created for display string. */
    protected String keyword;

    /**
     * The declaration prefix, used to build the text of the element.
     */
    protected String declarationPrefix;

    /** Text content of the end of the element stub. */
    protected String declarationSuffix;

    /** The class indent. */
    protected String indent;

    /**
     * The name of the element to be created. Taken from the source path.
     */
    protected String elementName = "";

    /**
     * The move selection proposal.
     */
    protected QuickAssistMoveSelectionToNewFileProposal moveProposal;

    /**
     * Instantiate a new element replacing a missing declaration in the file.
     *
     * @param marker
     *            the marker that triggered this quick fix
     * @param viewer
     *            the text viewer
     */
    protected CreateNonExistingElementQuickFixCommon(IMarker marker, ITextViewer viewer) {
        super(marker, viewer);

        sourceEditor = getOrInitEditor(marker.getResource());
        // Without an open source editor the indent falls back to four spaces.
        indent = sourceEditor != null
                ? VlogQuickFixUtil.getInstance().getDocumentText(sourceEditor, sourceEditor.getDocument())
                : "    ";
        // calculate pattern elements
        paramListEnd = lineSeparator + indent + paramListClose;
        typeParamLinePrefix = indent + typeParamPrefix;
        paramLinePrefix = indent + paramPrefix;
    }

    /**
     * Creates the proposal.
     * 
     * @param document
     *            source document
     * @throws Exception
     *             exception that can occur during the call of this method
     */
    protected void createProposal(IDocument document) throws Exception {
        if (defElement == null) {
            return;
        }
        // A null result here, or a null declaration text, means no move proposal is made and
        // finishChange does nothing.
        IncludeProperties include = buildIncludeProperties();
        if (include == null) {
            return;
        }
        String elementText = buildDeclarationText();
        if (elementText == null) {
            return;
        }
        moveProposal = new QuickAssistMoveSelectionToNewFileProposal(include.offset, include.text, elementText,
                include.file, null, FormatNewFileContentPatternType.FILE_NAME, getQuickFixType(), elementName, null,
                null);
        moveProposal.prepare(document);
    }

    /***
     * Get the type associated with given named element.
     * 
     * @param elementType
     *            the elementType
     * @return the type associated with the element
     */
    protected abstract DataType getDeclaredType(IRfNamedElement elementType);

    /**
     * Gets the export include properties (offset where the include should be placed and the text to be included).
     *
     * @return the include properties or null if invalid
     * @throws CoreException
     *             the core exception
     * @throws BadLocationException
     *             the bad location exception
     * @throws BadPartitioningException
     *             the bad partitioning exception
     */
    private IncludeProperties buildIncludeProperties()
            throws CoreException, BadLocationException, BadPartitioningException {

        IncludeProperties includeProps = new IncludeProperties();
        // default place to generate include is at the beginning of the file
        includeProps.file = (IFile) defElement.getNamedElement().getFileAdapter();
        // By default the include goes at offset 0 with empty text in the file of the referencing
        // element.
        includeProps.offset = 0;
        includeProps.text = "";

        RfNamedElement scopeElement = resolveScopeElement();
        if (scopeElement == null) {
            return includeProps;
        }

        ITextFileBufferManager textFileBufferManager = FileBuffers.getTextFileBufferManager();
        IResource resource = scopeElement.getDeclaration().getDefFile().getFileAdapter();
        TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance()
                .getBufferInfo((IFile) resource);
        IPath fileInfo = textFileBufferInfo.getPath();
        LocationKind locationKind = textFileBufferInfo.getLocationKind();

        ITextFileBuffer textBuffer = textFileBufferManager.getTextFileBuffer(fileInfo, locationKind);
        boolean erase = false;
        // A buffer that is connected here only to read the file is disconnected again at the end.
        if (textBuffer == null) {
            // connect temporarily so the buffer of a file that is not open can be read
            erase = true;
            textFileBufferManager.connect(fileInfo, locationKind, null);

            textBuffer = textFileBufferManager.getTextFileBuffer(fileInfo, locationKind);
        }

        IDocument enclosingScopeDocument = null;
        if (textBuffer != null) {
            enclosingScopeDocument = textBuffer.getDocument();
        }
        if (enclosingScopeDocument == null) {
            // The method returns early here, and below for a resource that is not a file, without
            // reaching the disconnect step, so a temporary connection stays open on these paths.
            return null;
        }
        // The include is placed just after the first ';' found from the scope element's offset,
        // using the Verilog partitioning and a limit of 100.
        includeProps.offset = DVTDocumentUtils.scanForChar(';', scopeElement.getOffset(), true, 100,
                enclosingScopeDocument, "__vlog_partitioning") + 1;
        includeProps.text = indent + DVTDocumentUtils
                .getTextFromOffset((scopeElement.getDeclaration()).getStartOffset(), enclosingScopeDocument);

        if (!(resource instanceof IFile)) {
            return null;
        }
        includeProps.file = (IFile) resource;
        if (erase) {
            textFileBufferManager.disconnect(fileInfo, locationKind, null);
        }
        return includeProps;
    }

    /**
     * Resolve scope element.
     * 
     * @return the RF named element
     */
    private RfNamedElement resolveScopeElement() {
        String s = marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH", null);
        RfElementPath scopeElementPath = RfElementPath.fromString(s, CreateNonExistingClassQuickFix.class);
        IRfNamedElement scopeElement = scopeElementPath == null ? null
                : scopeElementPath.toNamedElement(marker.getResource().getProject());
        RfNamedElement packageScope = null;

        if (scopeElement instanceof RfNamedElement) {
            packageScope = VlogQuickFixUtil.getInstance().findEnclosingElement((RfNamedElement) scopeElement,
                    RfPackage.class);
        }

        RfNamedElement resolvedElement = null;
        // An unqualified name such as "C", or a scope outside any package, uses the package that
        // encloses the referencing element. A qualified name such as "p::C" uses the scope element
        // taken from the marker.
        if (packageScope == null || sourcePath.split(scopeSeparator).length == 1) {

            IRfNamedElement namedElement = defElement.getNamedElement();
            if (namedElement instanceof RfNamedElement) {
                resolvedElement = VlogQuickFixUtil.getInstance().findEnclosingElement((RfNamedElement) namedElement,
                        RfPackage.class);
            }

        } else if (scopeElement != null) {
            resolvedElement = (RfNamedElement) scopeElement;
        }

        return resolvedElement;
    }

    /**
     * Builds the new element
     *
     * @return the string, or {@code null} if the declared type is unknown.
     */
    private String buildDeclarationText() {

        IRfNamedElement elementType = defElement.getNamedElement();

        DataType elementDataType = getDeclaredType(elementType);
        if (elementDataType == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // The element name is computed lazily, because subclasses may already have set it while
        // getDeclaredType ran.
        if (("").equals(elementName)) {
            elementName = getElementName();
        }

        sb.append(declarationPrefix + elementName);

        String paramList = buildParameterList(elementType, elementDataType);
        if (paramList != null && !paramList.isEmpty()) {
            sb.append(paramList);
        }

        sb.append(declarationSuffix);

        return sb.toString();
    }

    /**
     * Builds the parameter list.
     *
     * @param elementType
     *            the element type
     * @param elementDataType
     *            the element data type
     * @return the string
     */
    private String buildParameterList(IRfNamedElement elementType, DataType elementDataType) {
        if (!(elementType instanceof RfNamedElement)) {
            // parameters are added only for a reference in a known scope
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        List<String> parameters = new ArrayList<>();

        List<DataType> orderedParamAssignments = elementDataType.getOrderedParamAssignments();
        Map<String, ArgInfo> namedParamAssignments = elementDataType.getNamedParamAssignments();

        // The parameter list is written whenever either assignment map is not null, even if it is
        // empty. In that case an empty " #(" ... ")" is produced.
        boolean areParamTypes = orderedParamAssignments != null || namedParamAssignments != null;

        if (areParamTypes) {
            buffer.append(paramListOpen);
        }

        if (orderedParamAssignments != null) {
            // Positional parameters get generated names T0, T1, and so on. Each becomes a
            // "parameter type" when it resolves as a type, otherwise a value "parameter".
            for (int i = 0; i < orderedParamAssignments.size(); i++) {
                DataType dataParam = orderedParamAssignments.get(i);
                String param = dataParam.getType();
                boolean isType = hasTypeParameter(param, elementType);

                if (!isType) {
                    RfAssociatedTypeWrapper assTypeDataType = new RfAssociatedTypeWrapper(dataParam,
                            (RfNamedElement) elementType);
                    // A parameter with an associated type is also treated as a type parameter.
                    isType = assTypeDataType.getAssociatedType(0) != null;
                }

                parameters.add(isType ? typeParamLinePrefix + typeParamName + i : paramLinePrefix + typeParamName + i);
            }
        } else if (namedParamAssignments != null) {
            Set<Map.Entry<String, ArgInfo>> entrySet = namedParamAssignments.entrySet();
            // Named entries with a null value, data type or name are skipped, so the list may have
            // fewer entries than the map.
            for (Map.Entry<String, ArgInfo> entry : entrySet) {
                ArgInfo typeInfo = entry.getValue();
                if (typeInfo == null) {
                    continue;
                }
                DataType dataParam = typeInfo.getDataType();
                if (dataParam == null) {
                    continue;
                }
                String paramName = entry.getKey();
                if (paramName == null) {
                    continue;
                }
                boolean isType = hasTypeParameter(paramName, elementType);

                if (!isType) {
                    RfAssociatedTypeWrapper associatedTypeDataType = new RfAssociatedTypeWrapper(dataParam,
                            (RfNamedElement) elementType);
                    isType = associatedTypeDataType.getAssociatedType() != null;
                }

                parameters.add(
                        isType ? typeParamLinePrefix + paramName : paramLinePrefix + paramName);
            }
        }

        if (!parameters.isEmpty()) {
            // Example: with four-space indent, two type parameters give " #(", "    parameter type
            // T0,", "    parameter type T1", "    )".
            buffer.append(DVTStringUtil.join(parameters, paramSeparator));
        }
        if (areParamTypes) {
            buffer.append(paramListEnd);
        }

        return buffer.toString();
    }

    /**
     * Looks through the ancestors of the elementType to look if the wanted parameter is a type or a value.
     *
     * @param paramName
     *            the parameter name
     * @param elementType
     *            the element type
     * @return true, if the wanted parameter is a type and false otherwise.
     */
    private boolean hasTypeParameter(String paramName, IRfNamedElement elementType) {

        if (!(elementType instanceof RfNamedElement)) {
            // parameters are checked only for a reference in a known scope
            return false;
        }

        RfNamedElement namedElement = (RfNamedElement) elementType;
        RfField param = namedElement.getParameterWithPrefix(paramName, 256, 1, 2);
        if (param != null && param.isTypeParameter()) {
            return true;
        }
        IRfScopeElement enclosingScope;
        // The search goes outward through each enclosing named scope and stops at the first type
        // parameter match, or at the first scope that is not named.
        for (enclosingScope = elementType.getEnclosingScope(); enclosingScope instanceof RfNamedElement; enclosingScope = enclosingScope
                .getEnclosingScope()) {

            param = ((RfNamedElement) enclosingScope).getParameterWithPrefix(paramName, 256, 1, 2);

            if (param != null && param.isTypeParameter()) {
                return true;
            }
        }

        return false;

    }

    /**
     * Get the files affected by this quick fix.
     *
     * @return the affected files (will be displayed in the title of the proposal)
     * @throws Exception
     *             exception that can occur during the call of this method
     */
    @Override
    public IFile[] getAffectedFiles() throws Exception {
        IResource modelSource = defElement.getFileAdapter();
        if (modelSource == null || !(modelSource instanceof IFile)) {
            // Null tells the caller there is no affected file when the definition is not backed by
            // a workspace file.
            return null;
        }
        List<IFile> affectedFiles = new ArrayList<IFile>();
        affectedFiles.add((IFile) modelSource);
        return affectedFiles.toArray(new IFile[1]);
    }

    /**
     * Make the required text changes.
     *
     * @param document
     *            - the source document
     * @param force
     *            - the force flag
     * @throws Exception
     *             if something bad happens
     */
    @Override
    public void finishChange(IDocument document, boolean force) throws Exception {
        if (moveProposal == null) {
            return;
        }
        moveProposal.apply(document);
    }

    /**
     * Gets the category id.
     * 
     * @return the category id
     */
    protected String getCategoryId() {
        return "QuickFixCategory_" + this.toString();
    }

    /**
     * Returns the element name from the source path.
     * 
     * @return the element name
     */
    protected String getElementName() {
        // Example: "pkg::C" gives "C". A path with no "::" gives the whole path.
        String[] pathElements = sourcePath.split(scopeSeparator, 100);
        if (pathElements.length > 0) {
            return pathElements[pathElements.length - 1];
        }
        return null;
    }

    /**
     * Get a string for display in the proposal selection list.
     * 
     * @return the display string
     */
    @Override
    public String getDisplayString() {
        if (("").equals(elementName)) {
            elementName = getElementName();
        }
        return "Create " + keyword + " '" + elementName + "' in new file";
    }

    /**
     * Gets the image.
     *
     * @return the image
     */
    @Override
    public Image getImage() {
        return DVTImages.imageCache.get(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE);
    }

    /**
     * Gets the quick fix type used for file creation.
     *
     * @return the quick fix type
     */
    protected abstract QuickFixOrAssistType getQuickFixType();

}
