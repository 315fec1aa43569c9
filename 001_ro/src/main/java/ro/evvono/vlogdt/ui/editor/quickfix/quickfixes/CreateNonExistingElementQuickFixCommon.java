/*
 * Builds a "create this missing element in a new file" quick fix and stages it through a
 * QuickAssistMoveSelectionToNewFileProposal. The constructor fixes the indent and the parameter
 * line prefixes. createNewFile then finds where an include-style reference goes, in the package
 * scope recorded on the marker or the package enclosing the target. It builds the declaration text
 * from prefix, name, a generated parameter list and suffix, and prepares the proposal.
 * finishChange later applies it. Subclasses supply the data type that shapes the parameter list,
 * the quick assist type, and the prefix, suffix and displayKind strings.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedTypeWrapper;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistMoveSelectionToNewFileProposal;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public abstract class CreateNonExistingElementQuickFixCommon extends BaseAbstractQuickFix {

	/**
	 * Platform line separator, used for every line break in the generated declaration and
	 * parameter list.
	 */
	protected final String	lineSeparator			= System.lineSeparator();
	/**
	 * Base for positional parameter names: ordered assignment i becomes "T" + i, so the first two
	 * are T0 and T1.
	 */
	private final String	typeName				= "T";
	/**
	 * The list opens with " #(" and a line break, entries are joined by a comma and a line break,
	 * and it closes with a line break, one indent and ")".
	 */
	private final String	paramListOpen			= " #(" + lineSeparator;
	private final String	paramListClose			= ")";
	private final String	paramSeparator			= "," + lineSeparator;

	/**
	 * Chosen for entries judged to be type parameters; paramPrefix is used for every other entry.
	 */
	private final String	paramTypePrefix			= "parameter type ";

	private final String	paramPrefix				= "parameter ";
	/**
	 * Splits sourcePath into scope parts, both for the short name and for deciding whether the
	 * name was written with a scope.
	 */
	private final String	scopeSeparator			= "::";

	/**
	 * MessageFormat-style template with a {0} slot between a leading ";" line and an "endclass"
	 * line, followed by a blank line.
	 */
	protected String		classTemplate			= ";" + lineSeparator + "{0}" + lineSeparator + "endclass" + lineSeparator + lineSeparator;
	/**
	 * Set in the constructor from indent, because the indent unit depends on the editor
	 * preferences.
	 */
	private String			paramListEnd;
	private String			paramTypeLinePrefix;
	private String			paramLinePrefix;

	/**
	 * Inserted into the display string, as in "Create <displayKind> 'name' in new file".
	 */
	protected String		displayKind;

	/**
	 * Written directly before the name in buildDeclarationText; suffix is appended after the
	 * parameter list.
	 */
	protected String		prefix;

	protected String		suffix;


	protected String	indent;

	/**
	 * The empty string means "not yet computed": buildDeclarationText and getDisplayString fill it
	 * from getShortName on first use.
	 */
	protected String	name	= "";

	/**
	 * Set by createNewFile and applied by finishChange; while it is null, finishChange does
	 * nothing.
	 */
	protected QuickAssistMoveSelectionToNewFileProposal	moveProposal;

	/**
	 * Insert offset, text and target file handed to the proposal as the reference to the new file.
	 */
	static class IncludeProperties {
		public int		offset;
		public String	text;
		public IFile	file;
	}

	/**
	 * Uses the editor's indent unit from the plugin preference store, or four spaces when no
	 * editor opens; the derived prefixes below must follow this assignment.
	 */
	protected CreateNonExistingElementQuickFixCommon(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
		sourceEditor = getOrInitEditor(marker.getResource());
		indent = (sourceEditor != null) ? DVTDocumentUtils.getIndentUnit(sourceEditor, VlogPlugin.getInstance().getPreferenceStore()) : "    ";
		paramListEnd = lineSeparator + indent + paramListClose;
		paramTypeLinePrefix = indent + paramTypePrefix;
		paramLinePrefix = indent + paramPrefix;
	}

	/**
	 * Each guard returns silently and leaves moveProposal unchanged: no target element, no usable
	 * include location, or no data type for the declaration.
	 */
	protected void createNewFile(IDocument document) throws Exception {

		if (defElement == null) {
			return;
		}

		IncludeProperties includeProperties = getIncludeProperties();
		if (includeProperties == null) {
			return;
		}

		String insertText = buildDeclarationText();
		if (insertText == null) {
			return;
		}

		moveProposal = new QuickAssistMoveSelectionToNewFileProposal(includeProperties.offset, includeProperties.text, insertText,
				includeProperties.file, null, FormatNewFileContentPatternType.FILE_NAME, getQuickAssistType(), name, null, null);
		moveProposal.prepare(document);
	}

	/**
	 * Defaults to offset 0, empty text and the target element's file, and returns those when no
	 * scope is found. Otherwise it reads the scope's defining file through its text file buffer,
	 * connecting one only when none is open yet. Returns null when no document or IFile is
	 * available.
	 */
	private IncludeProperties getIncludeProperties() throws CoreException, BadLocationException, BadPartitioningException {
		IncludeProperties properties = new IncludeProperties();
		properties.file = (IFile) defElement.getNamedElement().getFileAdapter();
		properties.offset = 0;
		properties.text = "";

		RfNamedElement scopeElement = findScopeElement();
		if (scopeElement == null) {
			return properties;
		}
		ITextFileBufferManager fileBufferManager = FileBuffers.getTextFileBufferManager();
		Object fileAdapter = scopeElement.getDeclaration().getDefFile().getFileAdapter();
		TextFileBufferInfo bufferInfo = DVTFileUtils.getInstance().getBufferInfo((IFile) fileAdapter);
		IPath fileLoc = bufferInfo.getPath();
		LocationKind locKind = bufferInfo.getLocationKind();
		boolean mustDisconnectBuffer = false;
		ITextFileBuffer buffer = fileBufferManager.getTextFileBuffer(fileLoc, locKind);
		if (buffer == null) {
			mustDisconnectBuffer = true;
			fileBufferManager.connect(fileLoc, locKind, null);
			buffer = fileBufferManager.getTextFileBuffer(fileLoc, locKind);
		}
		IDocument doc = null;
		if (buffer != null) {
			doc = buffer.getDocument();
		}

		if (doc == null) {
			return null;
		}

		// One past the ';' that scanForChar finds from the scope element's offset, so the inserted
		// text starts right after that semicolon.
		properties.offset = 1
				+ DVTDocumentUtils.scanForChar( ';', scopeElement.getOffset(), true , 100, doc,
						"__vlog_partitioning");

		// One indent unit plus the scope declaration's own line indent; with a 4-space unit and a
		// package line indented 2 spaces this gives 6 spaces.
		properties.text = "" + indent + DVTDocumentUtils.getLineIndent(scopeElement.getDeclaration().getStartOffset(), doc);

		Object file = fileAdapter;
		if (!(file instanceof IFile)) {
			return null;
		}
		properties.file = (IFile) file;

		// Only a buffer connected by this method is disconnected; buffers that were already open
		// are left as they were.
		if (mustDisconnectBuffer) {
			fileBufferManager.disconnect(fileLoc, locKind, null);
		}
		return properties;
	}

	/**
	 * Resolves the scope path stored on the marker within the marker's project. That element is
	 * kept only when it lies in a package and sourcePath has a scope: "pkg::my_cls" splits into 2
	 * parts and keeps it, while "my_cls" gives 1 part and falls back. The result may be null when
	 * the target has no enclosing package.
	 */
	private RfNamedElement findScopeElement() {
		RfElementPath scopePath = RfElementPath.fromString(marker .getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH",
				null), CreateNonExistingClassQuickFix.class);
		IRfNamedElement scopeElement = (scopePath == null) ? null : scopePath.toNamedElement(marker.getResource() .getProject());
		RfNamedElement realPackage = null;

		if ((scopeElement != null) && (scopeElement instanceof RfNamedElement)) {
			realPackage = VlogQuickFixUtil.getInstance().findEnclosingOfKinds((RfNamedElement) scopeElement, RfPackage.class);
		}

		// Fall back to the package of the target unless a scoped name resolved to a package
		if (scopeElement == null || (realPackage == null) || (sourcePath.split(scopeSeparator).length == 1)) {
			IRfNamedElement namedElement = defElement.getNamedElement();
			scopeElement = (namedElement instanceof RfNamedElement) ? VlogQuickFixUtil.getInstance().findEnclosingOfKinds((RfNamedElement) namedElement,
					RfPackage.class) : null;
		} else {
			scopeElement = (RfNamedElement) scopeElement;
		}
		return (RfNamedElement) scopeElement;
	}

	/**
	 * Returns null when the subclass gives no data type, and createNewFile then aborts. With name
	 * "my_cls" and one ordered type parameter, the text is prefix + "my_cls #(" + line break +
	 * indent + "parameter type T0" + line break + indent + ")" + suffix.
	 */
	private String buildDeclarationText() {
		IRfNamedElement element = defElement.getNamedElement();
		DataType dataType = getDataType(element);
		if (dataType == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		if ("".equals(name)) {
			name = getShortName();
		}
		builder.append(prefix + name);

		String prop = buildParamText(element, dataType);
		if ((prop != null) && !prop.isEmpty()) {
			builder.append(prop);
		}

		builder.append(suffix);
		return builder.toString();
	}

	/**
	 * Ordered assignments take precedence over named ones; the two are never mixed. An entry is
	 * declared as a type parameter when its name resolves to a type parameter in scope, or when
	 * RfAssociatedTypeWrapper finds an associated type. Two ordered entries, the first a type,
	 * give "parameter type T0" and "parameter T1", each indented, joined by a comma and a line
	 * break.
	 */
	private String buildParamText(IRfNamedElement newClassElement, DataType dataType) {
		if (!(newClassElement instanceof RfNamedElement)) {
			return "";
		}


		StringBuilder str = new StringBuilder();

		List<String> params = new ArrayList<String>();
		List<DataType> orderedClassAssigns = dataType.getOrderedParamAssignments();
		Map<String, ArgInfo> namedClassAssigns = dataType.getNamedParamAssignments();

		// A list that exists but is empty still produces " #(" and the closing line, with no
		// entries between them.
		boolean listDefined = ((orderedClassAssigns != null) || (namedClassAssigns != null));

		if (listDefined) {
			str.append(paramListOpen);
		}

		boolean declaredType;
		if (orderedClassAssigns != null) {
			for (int i = 0; i < orderedClassAssigns.size(); i++) {
				DataType type = orderedClassAssigns.get(i);
				declaredType = isTypeParameterName( type.getType(), newClassElement);
				if (!declaredType) {
					RfAssociatedTypeWrapper associatedType = new RfAssociatedTypeWrapper(type, (RfNamedElement) newClassElement);
					declaredType = (associatedType.getAssociatedType(0) != null);
				}
				params.add((declaredType ? paramTypeLinePrefix : paramLinePrefix) + typeName + i);
			}
		} else if (namedClassAssigns != null) {
			for (Map.Entry<String, ArgInfo> typeToAssign : namedClassAssigns.entrySet()) {
				ArgInfo assign = typeToAssign.getValue();
				// Named entries lacking a value, a data type or a key are skipped and produce no
				// parameter line.
				if (assign == null) {
					continue;
				}
				DataType type = assign.getDataType();
				if (type == null) {
					continue;
				}

				String parName = typeToAssign.getKey();
				if (parName == null) {
					continue;
				}
				declaredType = isTypeParameterName(parName, newClassElement);
				if (!declaredType) {
					RfAssociatedTypeWrapper associatedType = new RfAssociatedTypeWrapper(type, (RfNamedElement) newClassElement);
					declaredType = (associatedType.getAssociatedType() != null);
				}

				params.add((declaredType ? paramTypeLinePrefix : paramLinePrefix) + parName);
			}
		}
		if (!params.isEmpty()) {
			str.append(DVTStringUtil.join(params, paramSeparator));
		}
		if (listDefined) {
			str.append(paramListEnd);
		}
		return str.toString();
	}

	/**
	 * Looks for a type parameter with this name on the new element first, then on each enclosing
	 * scope outward, stopping at the first match or at the first scope that is not an
	 * RfNamedElement.
	 */
	private boolean isTypeParameterName(String parName, IRfNamedElement newClassElement) {
		if (!(newClassElement instanceof RfNamedElement)) {
			return false;
		}
		RfField parameter = ((RfNamedElement) newClassElement).getParameterWithPrefix(parName, 256, 1, 2);

		if ((parameter != null) && (parameter.isTypeParameter())) {
			return true;
		}
		IRfScopeElement parentElement = newClassElement.getEnclosingScope();
		while ((parentElement != null) && (parentElement instanceof RfNamedElement)) {
			parameter = ((RfNamedElement) parentElement).getParameterWithPrefix(parName, 256, 1, 2);
			if ((parameter != null) && (parameter.isTypeParameter())) {
				return true;
			}
			parentElement = parentElement.getEnclosingScope();
		}
		return false;
	}

	/**
	 * Returns null when the target's file adapter is not an IFile; otherwise a one-element array
	 * holding that file.
	 */
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		Object fileAdapter = defElement.getFileAdapter();
		if ((fileAdapter == null) || !(fileAdapter instanceof IFile)) {
			return null;
		}
		List<IFile> files = new ArrayList<IFile>();
		files.add((IFile) fileAdapter);
		return files.toArray(new IFile[1]);
	}

	abstract protected DataType getDataType(IRfNamedElement newClassElement);

	@Override
	public void finishChange(IDocument document, boolean ignoreLocalChanges) throws Exception {
		if (moveProposal == null) {
			return;
		}
		moveProposal.apply(document);
	}

	protected String getCategoryId() {
		return "QuickFixCategory_" + toString();
	}

	/**
	 * Takes the last "::" part, so "a::b::c" gives "c"; the limit of 100 keeps any text past the
	 * 99th separator in the last part.
	 */
	protected String getShortName() {
		String[] parts = sourcePath.split(scopeSeparator, 100);
		if (parts.length > 0) {
			return parts[parts.length - 1];
		}

		return null;
	}

	/**
	 * For sourcePath "pkg::my_cls" this reads "Create <displayKind> 'my_cls' in new file".
	 */
	@Override
	public String getDisplayString() {
		if ("".equals(name)) {
			name = getShortName();
		}
		return "Create " + displayKind + " '" + name + "' in new file";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE);
	}

	/**
	 * Passed to the proposal constructor in createNewFile.
	 */
	abstract protected QuickFixOrAssistType getQuickAssistType();
}
