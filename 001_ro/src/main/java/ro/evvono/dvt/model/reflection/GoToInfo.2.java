package ro.evvono.dvt.model.reflection;

import java.io.File;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Navigation target: a file path plus offset and line range, the text to show and the language
 * used to pick an editor. Fields are public and mutable, so equality can change after
 * construction.
 */
public class GoToInfo implements Comparable<GoToInfo> {
	public String filePath;
	public int offset;
	public int virtualOffset;
	public int line;
	public int endLine;
	public String text;
	public LanguageKind languageKind;
	
	/**
	 * Supplier whose no-argument get always yields null; callers must use the two-argument form
	 * with an occurrence.
	 */
	public static interface GoToInfoSupplier extends Supplier<GoToInfo> {
		default public GoToInfo get() {
			return null;
		}
		
		public GoToInfo get(HidOperatorOccurrence occ, String text);
	}
	
	/**
	 * Single-line target: endLine is set equal to line.
	 */
	public static GoToInfo of(String filePath, int offset, int virtualOffset, int line, String text, LanguageKind languageKind) {
		return of(filePath, offset, virtualOffset, line, line, text, languageKind);
	}
	
	public static GoToInfo of(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind) {
		// A negative line or endLine means no valid position, so null is returned instead of an
		// object.
		if (line < 0 || endLine < 0) {
			return null;
		} else {
			return new GoToInfo(filePath, offset, virtualOffset, line, endLine, text, languageKind);
		}
	}
	
	/**
	 * Unlike of, builds the object even with negative lines, e.g. line -1 still gives a non-null
	 * result.
	 */
	public static GoToInfo dummyOf(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind) {
		return new GoToInfo(filePath, offset, virtualOffset, line, endLine, text, languageKind);
	}
	
	public static GoToInfo sourceOf(IRfNamedElement elem) {
		// For a hierarchical element only its first segment is navigated to.
		if(elem instanceof HierarchicalElement) {
			elem = ((HierarchicalElement)elem).getFirstSegment();
		}
		
		if(elem == null || elem instanceof DummyPort) {
			return null;
		}
		
		return sourceOf(elem.getDeclaration(), elem.getName());
	}
		
	public static GoToInfo sourceOf(IRfDefElement elem, String text) {
		// Starts with -1 placeholders; it is only returned after every field is filled from the
		// declaration.
		GoToInfo retVal = new GoToInfo(null, -1, -1, -1, -1, null, null);
		
		if(elem == null) {
			return null;
		}
		// Elements inside encrypted regions get no target.
		if(elem.isInsideEncrypted()) {
			return null;
		}
		
		IRfFileDef file = elem.getDefFile();
		if(file != null) {
			ParserPath path = file.getParserPath();
			if(path != null) {
				retVal.filePath = path.path;
				
				retVal.offset = elem.getStartOffset();
				// A zero-width declaration (start offset equal to end offset) gets virtualOffset
				// 0, anything else -1.
				retVal.virtualOffset = (elem.getStartOffset() == elem.getEndOffset())?0:-1;
				retVal.line = elem.getStartLine();
				retVal.endLine = elem.getEndLine();
				retVal.text = text;
				retVal.languageKind = file.getLanguageKind();
				return retVal;
			}
		}
		return null;
	}
	
	public static GoToInfo sourceOf(IHidOperator oper, String filePath, String text, LanguageKind languageKind) {
		if(oper == null) {
			return null;
		}
		
		// The occurrence is used without a null check, so the operator must always have one.
		HidOperatorOccurrence occ = oper.getOccurrence();
		return GoToInfo.of(
							filePath,
							occ.getOffset(),
							occ.getVirtualOffset(),
							occ.getLine(),
							text,
							languageKind
						);
	}	
	
	public GoToInfo(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind) {
		// The path is interned, so equal paths share one String instance.
		this.filePath = DVTStringUtil.intern(filePath);
		this.offset = offset;
		this.virtualOffset = virtualOffset;
		this.line = line;
		this.text = text;
		this.endLine = endLine;
		this.languageKind = languageKind;
	}
	
	/**
	 * Captures the file path and language once so many occurrences in the same file can be turned
	 * into targets.
	 */
	public static GoToInfoSupplier sourceSupplierFor(String fp, LanguageKind languageKind) {
		return new GoToInfoSupplier() {
			@Override
			public GoToInfo get(HidOperatorOccurrence occ, String text) {
				return GoToInfo.of(
									fp,
									occ.getOffset(),
									occ.getVirtualOffset(),
									occ.getLine(),
									text,
									languageKind
								);
			}
		};
	}
	
	/**
	 * Prefers the workspace file when the project knows it; otherwise opens the path as an
	 * external file.
	 */
	public void open(IProject project, boolean activate) {
		if(filePath == null) return;

		if(project != null) {
			IFile file = DVTFileUtils.getInstance().findFile(project, filePath);
			if(file != null) {
				DVTFileUtils.getInstance().openFile(file, line, text ,activate, languageKind==null?null:languageKind.EDITOR_ID);
				return;
			}
		}
		// An empty editor id is passed here when the language is unknown, whereas null is passed
		// for workspace files.
		DVTFileUtils.getInstance().openExternalFile(new File(filePath), line, text, (languageKind!=null)?languageKind.EDITOR_ID : "", activate); //$NON-NLS-1$
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
		result = prime * result + offset;
		result = prime * result + virtualOffset;
		result = prime * result + line;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GoToInfo other = (GoToInfo) obj;
		if (offset != other.offset)
			return false;
		if (virtualOffset != other.virtualOffset)
			return false;
		if (line != other.line)
			return false;
		if (filePath == null) {
			if (other.filePath != null)
				return false;
		} else if (!filePath.equals(other.filePath))
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		return true;
	}

	@Override
	public String toString(){
		return "("+offset+", "+virtualOffset+", "+line+", "+filePath+","+text+")";
	}

	@Override
	public int compareTo(GoToInfo o) {
		if(filePath!=null && o.filePath!=null && !filePath.equals(o.filePath)) {
			return filePath.compareTo(o.filePath);
		}
		if(offset != o.offset){
			return offset-o.offset;
		}
		return line-o.line;
	}
}
