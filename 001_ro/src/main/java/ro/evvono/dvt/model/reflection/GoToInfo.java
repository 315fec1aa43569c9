/*
 * Holds a navigable source location, made of file path, offset, virtual offset, start and end
 * line, display text and language, and opens it in an editor. Static factories build it from raw
 * values, from a named element's declaration, or from an operator occurrence; the of factories
 * return null when a line is negative. open resolves the path to a workspace file through the
 * project when it can and otherwise reports against a plain File. Equality, hashing and ordering
 * use only some of the fields.
 */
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

public class GoToInfo implements Comparable<GoToInfo> {
	public String filePath;
	public int offset;
	public int virtualOffset;
	public int line;
	public int endLine;
	public String text;
	public LanguageKind languageKind;
	
	/**
	 * Implementers supply the two-argument get; the inherited no-argument Supplier.get always
	 * returns null.
	 */
	public interface GoToInfoSupplier extends Supplier<GoToInfo> {
		GoToInfo get(HidOperatorOccurrence elem, String name);
		default public GoToInfo get() {
			return null;
		}
	}
	
	public static GoToInfo of(String filePath, int offset, int virtualOffset, int line, String text, LanguageKind languageKind) {
		// Starts and ends on the same line, so endLine equals line.
		return of(filePath, offset, virtualOffset, line, line, text, languageKind);
	}
	
	public static GoToInfo of(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind) {
		// Rejects negative line numbers, e.g. line -1 gives null; offsets and filePath are not
		// checked.
		if (line < 0 || endLine < 0) {
			return null;
		}
		return new GoToInfo(filePath, offset, virtualOffset, line, endLine, text, languageKind);
	}
	
	/**
	 * Skips the negative-line check, so it can hold the -1 values that of would reject.
	 */
	public static GoToInfo dummyOf(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind) {
		return new GoToInfo(filePath, offset, virtualOffset, line, endLine, text, languageKind);
	}
	
	public static GoToInfo sourceOf(IRfNamedElement element) {
		if (element instanceof HierarchicalElement) {
			// A hierarchical element is located by its first segment; a null first segment or a
			// DummyPort yields no location.
			element = ((HierarchicalElement) element).getFirstSegment();
		}
		if (element == null || element instanceof DummyPort) {
			return null;
		}
		return sourceOf(element.getDeclaration(), element.getName());
	}

	public static GoToInfo sourceOf(IRfDefElement declaration, String text) {
		GoToInfo sgi = new GoToInfo(null, -1, -1, -1, -1, null, null);
		
		// Each missing link returns null: no declaration, a declaration inside an encrypted
		// region, no defining file, or no parser path.
		if (declaration == null) {
			return null;
		}
		if(declaration.isInsideEncrypted()){
			return null;
		}
		
		IRfFileDef file = declaration.getDefFile();
		if (file == null) {
			return null;
		}
		ParserPath parserPath = file.getParserPath();
		if (parserPath == null) {
			return null;
		}
		
		sgi.filePath = parserPath.path;
		sgi.offset = declaration.getStartOffset(); 
		// Zero marks a declaration whose start and end offsets match, e.g. start 120 and end 120
		// gives 0 while end 135 gives -1.
		sgi.virtualOffset = sgi.offset == declaration.getEndOffset()?0:-1;
		sgi.line = declaration.getStartLine();
		sgi.endLine = declaration.getEndLine();
		sgi.text = text;
		sgi.languageKind = file.getLanguageKind();
		
		return sgi;
	}
	
	public static GoToInfo sourceOf(IHidOperator o, String filePath, String text, LanguageKind languageKind) {
		if (o == null) {
			return null;
		}
		HidOperatorOccurrence hoo = o.getOccurrence();
		// Uses the occurrence's single line for both line and endLine, and goes through of, so a
		// negative line still yields null.
		return of(filePath, hoo.getOffset(), hoo.getVirtualOffset(), hoo.getLine(), text, languageKind);
	}
	
	public GoToInfo(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind) {
		super();
		this.filePath = DVTStringUtil.intern(filePath);
		this.offset = offset;
		this.virtualOffset = virtualOffset;
		this.line = line;
		this.text = text;
		this.endLine = endLine;
		this.languageKind = languageKind;
	}
	
	public static GoToInfoSupplier sourceSupplierFor(String filePath, LanguageKind languageKind) {
		return new GoToInfoSupplier() {
			@Override
			public GoToInfo get(HidOperatorOccurrence elem, String name) {
				// filePath and languageKind are captured when the supplier is made; each call may
				// return null through the line check in of.
				return of(filePath, elem.getOffset(), elem.getVirtualOffset(), elem.getLine(), name, languageKind);
			}
		};
	}

	public void open(IProject dvtProject, boolean setFocus) {
		if (filePath == null) {
			return;
		}
		
		if (dvtProject != null) {
			IFile file = DVTFileUtils.getInstance().resolveAbsoluteFile(dvtProject, filePath);
			// Prefers the workspace file; without a language kind the editor id passed is null,
			// whereas the File fallback below passes an empty string.
			if (file != null) {
				DVTFileUtils.getInstance().reportProblemWithFix(file, line, text, setFocus, this.languageKind == null ? null : this.languageKind.EDITOR_ID);
				return;
			}
		}
		
		DVTFileUtils.getInstance().reportFileProblem(new File(filePath), line, text, languageKind != null ? languageKind.EDITOR_ID : "", setFocus);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Covers the same fields that equals compares; endLine and languageKind are left out of
		// both.
		result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
		result = prime * result + offset;
		result = prime * result + virtualOffset;
		result = prime * result + line;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GoToInfo other = (GoToInfo) obj;
		if (offset != other.offset) {
			return false;
		}
		if (virtualOffset != other.virtualOffset) {
			return false;
		}
		if (line != other.line) {
			return false;
		}
		if (filePath == null) {
			if (other.filePath != null) {
				return false;
			}
		} else if (!filePath.equals(other.filePath)) {
			return false;
		}
		if (text == null) {
			if (other.text != null) {
				return false;
			}
		} else if (!text.equals(other.text)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("(").append(offset).append(", ").append(virtualOffset).append(", ")
				.append(line).append(", ").append(filePath).append(",").append(text).append(")").toString();
	}

	@Override
	public int compareTo(GoToInfo another) {
		// Paths decide order only when both are non-null and differ; otherwise offset, then line
		// decide, so a null path versus "a.sv" goes by offset. Text is ignored, so two unequal
		// objects can compare as 0.
		if (filePath != null && another.filePath !=null && !filePath.equals(another.filePath)) {
			return filePath.compareTo(another.filePath);
		}
		if (offset != another.offset) {
			return offset - another.offset; 
		}
		return line - another.line;
	}

}
