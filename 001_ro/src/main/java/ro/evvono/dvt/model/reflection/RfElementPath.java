/*
 * Records where a named element sits so that it can be found again, written out as text, read
 * back, or compared. An ordinary path is a nature ID plus a list of name/class segments, ordered
 * from the outermost scope down to the element, built by walking up the enclosing scopes. A path
 * whose nature passes hasEDTNature instead keeps the element's name and offset plus the name and
 * class of its definition file. toNamedElement turns either form back into an element of a project
 * and caches it. toString writes each form as space-separated tokens in the layout the
 * two-argument fromString reads back.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.search.ISearchQueryElement;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import org.jetbrains.annotations.NotNull;

public class RfElementPath extends RfElementPathBase implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Token separator used by toString; SPLIT_PATTERN splits on this same character.
	 */
	private static final char SEGMENT_SEPARATOR = ' ';
	private static final char NAME_SEPARATOR = '.';
	/**
	 * Written by toString in place of a null parser path.
	 */
	private static final String NO_PATH_TEXT = "no_available_path";
	
	public static final Pattern SPLIT_PATTERN = Pattern.compile(Character.toString(SEGMENT_SEPARATOR));	
	/**
	 * Shared result of path(null): no segments, under a fixed nature ID.
	 */
	public static final RfElementPath UNKNOWN_ELEMENT_PATH = new RfElementPath(Collections.<RfElementPath.Segment> emptyList(), "ro.evvono.dvt.dvtnature");

	/**
	 * One step of a path: the name handed to elementPathMember and the class that limits the
	 * search, where null means any class. equals compares classes by identity and names by value,
	 * matching segmentHashCode, so segment lists compare element by element.
	 */
	public static class Segment implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private Class<? extends IRfNamedElement> fClass;
		private String fName;
		
		public Segment() {
		}
		
		/**
		 * The name comes from elementPathName rather than getName, and toNamedElement later passes
		 * that name to elementPathMember.
		 */
		public Segment(IRfNamedElement elem) {
			fClass = elem.getCustomClass();
			fName = elem.elementPathName();
		}

		public Segment(String name, Class clas) {
			this.fClass = clas;
			this.fName = name;
		}

		@SuppressWarnings("checkstyle:EmptyForIteratorPad")
		@Override
		public int hashCode() {
			return segmentHashCode(fClass, fName);
		}

		@SuppressWarnings("checkstyle:NeedBraces")
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Segment other = (Segment)obj;
			if (fClass != other.fClass)
				return false;
			if (fName == null) {
				if (other.fName != null)
					return false;
			}
			else if (!fName.equals(other.fName))
				return false;
			return true;
		}
	}
	
	/**
	 * Virtual offset of the declaration, used when looking the element up in its file
	 */
	private int fVirtualOffset = -1;
	
	/**
	 * Macro parser path of the element, passed on when resolving the segments
	 */
	private ParserPath fParserPath;
	/**
	 * -1 when unknown. It is passed with fParserPath to each elementPathMember call during
	 * resolution and written as the last token by toString.
	 */
	private int fLine = -1;
	
	private List<Segment> fSegments;
	private String fNatureID;
	
	/**
	 * Not serialized, so a deserialized path resolves again on its first toNamedElement call. It
	 * is reset to null whenever a resolution step fails.
	 */
	private transient IRfNamedElement cachedElement;

	/**
	 * Set only for EDT-nature paths; an ordinary path takes its name from its last segment.
	 */
	private String fName;

	/**
	 * Synchronized because it reads and replaces cachedElement. A cached element is reused while
	 * it still has definitions or is predefined; otherwise it is looked up again. Returns null for
	 * a null project, a missing language project for fNatureID, or any step that fails.
	 */
	public synchronized IRfNamedElement toNamedElement(IProject project) {
		if (cachedElement != null) {
			if (!cachedElement.hasNoDefs(false) || cachedElement.isPredefined()) {
				return cachedElement;
			}
			/* The member may be dirty or one of its defs may be dirty. 
			 * Try to recompute.  
			 */
			cachedElement = null;
		}
		if (project == null) {
			return null;
		}
		
		IRfSingleLangProject rfSingleLangProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, fNatureID, false);
		
		if (rfSingleLangProject == null) {
			return null;
		}
		
		// First finds the definition file by name, searching only fDefFileClass (a set holding
		// just null when that class is unset). It then asks that file for the element by fName,
		// fOffset and fVirtualOffset.
		if (hasEDTNature(fNatureID)) {
			cachedElement = (IRfNamedElement) rfSingleLangProject;
			
			IRfNamedElement fileDef = cachedElement.elementPathMember(fDefFileName, true, false, true, false, null, 
					new HashSet<>(Arrays.asList(fDefFileClass)), null, null, -1);
				if (fileDef == null) {
					cachedElement = null;
					// When the file cannot be found, the result is a package named fName, and it
					// is not cached.
					return rfSingleLangProject.getPackage(fName);
				}
			
				// A definition file found under a different class no longer matches this path, so
				// the result is null.
				if (fDefFileClass != null && !fDefFileClass.equals(fileDef.getClass())) {
					/* If the class type of the file definition has changed, the element must be searched again.
					 */
					cachedElement = null;
					return null;
				}
				
				if (!(fileDef instanceof IRfFileDef)) {
					cachedElement = null;
					return null;
				}
				IRfNamedElement namedElement = ((IRfFileDef)fileDef).getNamedElement(fName, fOffset, fVirtualOffset);
				if (namedElement == null) {
					cachedElement = null;
					return null;
				}
				cachedElement = namedElement;
				return cachedElement;
		}
		// A non-EDT path needs at least one segment to walk.
		if (fSegments == null || fSegments.isEmpty()) {
			cachedElement = null;
			return null;
		}

		// Resolution starts at the project itself, the root of every segment chain.
		cachedElement = (IRfNamedElement) rfSingleLangProject;
		
		boolean firstSegment = true;
		for (Segment seg : fSegments) {
			
			Set<Class<? extends IRfNamedElement>> classesToSearch = null;

			if (seg.fClass != null) { // <ANY> means null here
				classesToSearch = new HashSet<>(Arrays.asList(seg.fClass));
			}

			// check for type aliases - we should search inside the real type referenced, not the alias
			IRfNamedElement elementDef = cachedElement;
			
			// Members are searched in the type an alias stands for. When the alias has no
			// translated type, the alias itself is searched.
			if (elementDef instanceof IRfTypeAliasElement) {
				IRfNamedElement translatedType = ((IRfTypeAliasElement)elementDef).getTranslatedType();
				if (translatedType != null) {
					elementDef = translatedType; 
				}
			}
			
			// Only the first segment passes true as parserPositionMatters. For example, path [pkg,
			// sig] looks up pkg in the project with parser position, then looks up sig inside pkg
			// without it.
			IRfNamedElement member = elementDef.elementPathMember(seg.fName, firstSegment, false, true, false, null, classesToSearch,
					null, fParserPath, fLine);
			if (member == null) {
				cachedElement = null;
				return null;
			}
			cachedElement = member; 
			firstSegment = false;
		}
		
		return cachedElement;
	}

	/**
	 * Collects one segment per scope, from the element up to but not including the project. The
	 * nature ID is taken from the project if one is reached.
	 */
	private RfElementPath(IRfNamedElement elem) {
		List<Segment> l = new ArrayList<>(16);
		
		IRfDefElement defElem = elem.getDeclaration();
		if (defElem!=null){
			// fVirtualOffset stays -1 when the element has no declaration.
			fVirtualOffset = defElem.getStartVirtualOffset();
		}
		
		fParserPath = elem.getMacroParserPath();
		fLine = elem.getLine();
		
		IRfNamedElement currentObject = elem;
		// Stops at the project or at a null enclosing scope; in the latter case fNatureID is left
		// unset by the loop.
		while (currentObject != null && ! (currentObject instanceof IRfSingleLangProject)) {
			l.add(new Segment(currentObject));
			currentObject = (IRfNamedElement)currentObject.getEnclosingScope();
			if (currentObject instanceof IRfSingleLangProject) {
				fNatureID = ((IRfSingleLangProject)currentObject).getNature();
			}
		}
		
		// fall back to the element's own language when no project was reached
		if (fNatureID == null && !(elem instanceof ISearchQueryElement) && elem.getLanguageKind() != null) {
			fNatureID = elem.getLanguageKind().NATURE_ID;
		}
		
		// An EDT-nature path stores no segments, so fSegments stays null and size() returns 0.
		if (hasEDTNature(fNatureID) && elem!=null) {
				fOffset = elem.getOffset();
				fName = elem.getName();
				
				IRfDefElement frwkElem = elem.getDeclaration();
				if (frwkElem == null){
					return;
				}
				
				IRfFileDef def = frwkElem.getDefFile();
				// Without a definition file that is a named element, fDefFileName and
				// fDefFileClass stay unset, and the path keeps only the name and offset.
				if (!(def instanceof IRfNamedElement)) {
					return;
				}
				
				fDefFileName = ((IRfNamedElement)def).getName();
				fDefFileClass = ((IRfNamedElement)def).getClass(); 
				return;
		}
		
		if (l.isEmpty()) {
			return;
		}

		if (fSegments == null) {
			fSegments = new ArrayList<>(l.size());
		}

		// The collected list runs from the element outward. For example, [sig, pkg] is stored as
		// [pkg, sig], the order toNamedElement walks.
		for (int i = l.size() - 1; i >= 0; i--) { // now, this one will be okay for calling elementPathMember()
			fSegments.add(l.get(i));
		}
	}

	private RfElementPath(List<Segment> segments, String nature) {
		// Keeps the given list itself; fromName, for instance, passes a fixed-size Arrays.asList.
		this.fSegments = segments;
		this.fNatureID = nature;
	}
	
	@SuppressWarnings("checkstyle:HiddenField")
	private RfElementPath(List<Segment> segments, String nature, ParserPath parserPath, int line){
		this.fSegments = segments;
		this.fNatureID = nature;
		this.fParserPath = parserPath;
		this.fLine = line;
	}
	
	/**
	 * Builds an EDT-form path; the one-argument fromString passes a null defFileClass.
	 */
	private RfElementPath(String name, int offset, Class defFileClass, String defFileName, String nature){
		this.fName = name;
		this.fOffset = offset;
		this.fDefFileClass = defFileClass;
		this.fDefFileName = defFileName;
		this.fNatureID = nature;
	}
	
	/**
	 * Returns 0 for both a null and an empty segment list.
	 */
	public int size() {
		if (fSegments != null && !fSegments.isEmpty()) {
			return fSegments.size();
		}		
		return 0;
	}

	@SuppressWarnings("checkstyle:HiddenField")
	@Override
	public String toString() {
		// Writes five tokens, "nature file class name offset", which matches the five-token check
		// in fromString.
		if (hasEDTNature(fNatureID)) {
			StringBuilder buf = new StringBuilder();
			buf.append(fNatureID).append(SEGMENT_SEPARATOR);
			buf.append(fDefFileName).append(SEGMENT_SEPARATOR);
			// Writes "<ANY>" if the definition file class was never set, as for an EDT path built
			// without a declaration.
			buf.append(fDefFileClass == null ? "<ANY>" : fDefFileClass.getName()).append(SEGMENT_SEPARATOR);
			buf.append(fName).append(SEGMENT_SEPARATOR);
			buf.append(fOffset);
			return buf.toString();
		}
		
		if (fSegments == null || fSegments.isEmpty()) {
			return ""; //$NON-NLS-1$
		}

		StringBuilder buf = new StringBuilder();
		
		buf.append(fNatureID).append(SEGMENT_SEPARATOR);
		 
		Iterator<Segment> it = fSegments.iterator();
		while (it.hasNext()) {
			Segment seg = it.next();
			buf.append(seg.fName);
			buf.append(SEGMENT_SEPARATOR);
			buf.append(seg.fClass == null ? "<ANY>" : seg.fClass.getName());
			if (it.hasNext()) {
				buf.append(SEGMENT_SEPARATOR);
			}
		}
		buf.append(SEGMENT_SEPARATOR).append(fParserPath == null ? NO_PATH_TEXT : fParserPath.toString());
		buf.append(SEGMENT_SEPARATOR).append(fLine);
		
		return buf.toString();
	}
	
	@Override
	public String toNiceString() {
		// For example, name x at offset 40 in file a.v gives "x@40 in a.v". An offset of -1 is
		// left out, and so is a null file name.
		if (hasEDTNature(fNatureID)) {
			StringBuilder buf = new StringBuilder();
			buf.append(fName);
			
			if (fOffset != -1) {
				buf.append("@").append(fOffset); //$NON-NLS-1$
			}
			if (fDefFileName != null) {
				buf.append(" in ").append(fDefFileName); //$NON-NLS-1$
			}
			return buf.toString();
		}
		
		if (fSegments == null || fSegments.isEmpty()) {
			return ""; //$NON-NLS-1$
		}

		StringBuilder buf = new StringBuilder();
		 
		// Joins segment names with '.', such as "pkg.sig", with no nature, classes or line.
		Iterator<Segment> it = fSegments.iterator();
		while (it.hasNext()) {
			Segment seg = it.next();
			buf.append(seg.fName);
			if (it.hasNext()) {
				buf.append(NAME_SEPARATOR);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Shows at most the last two names, joined by "::" or ".".
	 */
	public String toElabNiceString() {
		if (hasEDTNature(fNatureID)) {
			return "";
		}
	
		if (fSegments == null || fSegments.isEmpty())
			return "";
	
		if (fSegments.size() == 1)
			return fSegments.get(0).fName;
	
		Segment lastSegment = fSegments.get(fSegments.size() - 1);
		Segment oneLastSegment = fSegments.get(fSegments.size() - 2);
		if (oneLastSegment == null) {
			return lastSegment.fName;
		}
	
		// isVhdl holds when the VHDL nature ID ends with this path's nature ID, which includes the
		// case where the two are equal.
		boolean isVhdl = LanguageKind.VHDL.NATURE_ID.endsWith(fNatureID);
		boolean isOneLastPackage = oneLastSegment.fClass != null &&
			(IRfPackageElement.class.isAssignableFrom(oneLastSegment.fClass) ||
			 IRfClassElement.class.isAssignableFrom(oneLastSegment.fClass));
		String dot;
		/*
		 *  Packages are delimited in VHDL by "." and in VLOG by "::". This condition checks if 
		 *  the one before last segment is a package (and !isVhdl for vlog) 
		 */
		if (isOneLastPackage && !isVhdl) { 
			// For example, a path ending in (pkg, a package class) then (sig, any class) gives
			// "pkg::sig" outside VHDL and "pkg.sig" in VHDL.
			dot = "::";
		} else {
			dot = ".";
		}
		
		return oneLastSegment.fName + dot + lastSegment.fName;
	}
	
	/**
	 * Prefers the cached element's name. Otherwise it returns fName for EDT paths or the last
	 * segment's name, and "" when there is neither.
	 */
	public String getElementName() {
		if (cachedElement != null && cachedElement.getName() != null) {
			return cachedElement.getName();
		}
		
		if (hasEDTNature(fNatureID)) {
			return fName;
		}
		
		if (fSegments == null || fSegments.isEmpty()) {
			return "";
		}

		Segment lastSegment = fSegments.get(fSegments.size() - 1);
		if (lastSegment == null) {
			return "";
		}
		
		return lastSegment.fName;
	}

	/**
	 * Any exception, such as a class the loader of c cannot find or a line that is not a number,
	 * makes the result null.
	 */
	public static RfElementPath fromString(String str, Class<?> c) {
		try {
			if (str == null) {
				return null;
			}
	
			String[] tokens = SPLIT_PATTERN.split(str);
			if (hasEDTNature(tokens[0])) {
				if (tokens.length != 5) {
					return null;
				}
				
				String nature = tokens[0];
				String fileName = tokens[1];
				Class defFileClass = c.getClassLoader().loadClass(tokens[2]);
				String name = tokens[3];
				int offset = Integer.parseInt(tokens[4]);
				return new RfElementPath(name, offset, defFileClass, fileName, nature);
			}
			
			// there must be an odd number of tokens (nature, (name, class)*, parser path, line)
			if (tokens.length % 2 == 0) {
				return null;
			}
			
			String natureID = tokens[0];
			
			// Leaves out the nature token plus the trailing parser path and line. For example, 7
			// tokens give (7 - 3) / 2 = 2 segments, with names at tokens 1 and 3 and classes at
			// tokens 2 and 4.
			int segCount = (tokens.length - 3) / 2;
			List<Segment> segments = new ArrayList<>(segCount);
			for (int i = 0; i < segCount; i++) {
				String name = tokens[i * 2 + 1];
				@SuppressWarnings("unchecked")
				Class<? extends IRfNamedElement> clas = (Class<? extends IRfNamedElement>)c.getClassLoader().loadClass(tokens[i * 2 + 2]);
				segments.add(new Segment(name, clas));
			}
			ParserPath parserPath = null;
			// The parser path is the second-to-last token and the line is the last.
			String parserPathString = tokens[tokens.length - 2];
			if (parserPathString != null) {
				parserPath = new ParserPath(parserPathString);
			}
			
			int line = Integer.parseInt(tokens[tokens.length - 1]);
			return new RfElementPath(segments, natureID, parserPath, line);
		} catch (Exception e) {
			// something ain't right...
			return null;
		}
	}

	/**
	 * Reads text without class information. In EDT form the class token is skipped and the
	 * definition file class stays null. Otherwise each token after the nature becomes a segment
	 * name with a null class, so "N a b" yields segments a and b that match any kind.
	 */
	public static RfElementPath fromString(String str) {
		try {
			if (str == null) {
				return null;
			}
	
			String[] tokens = SPLIT_PATTERN.split(str);
			if (tokens == null || tokens.length == 0) {
				return null;
			}
			
			if (hasEDTNature(tokens[0])) {
				if (tokens.length != 5) {
					return null;
				}
				
				String nature = tokens[0];
				String fileName = tokens[1];
				String name = tokens[3];
				int offset = Integer.parseInt(tokens[4]);
				return new RfElementPath(name, offset, null, fileName, nature);
			}
			
			// the nature is followed by segment names only, without classes
			List<Segment> segments = new ArrayList<>(tokens.length - 1);
			for (int i = 1; i < tokens.length; i++) {
				segments.add(new Segment(tokens[i], null));
			}
			return new RfElementPath(segments, tokens[0]);
		} catch (Exception e) {
			// something ain't right...
			return null;
		}
	}
	
	/**
	 * Builds a one-segment path whose null class matches any kind. It returns null when either
	 * argument is null.
	 */
	public static RfElementPath fromName(String name, String natureId) {
		try {
			if (name == null || natureId == null) {
				return null;
			}
			
			return new RfElementPath(Arrays.asList(new Segment(name, null)), natureId);
		} catch (Exception e) {
			// something ain't right...
			return null;
		}
	}
	
	public static RfElementPath fromVLOGPredefined(String name) {
		return fromName(name, LanguageKind.VLOG.NATURE_ID);
	}
	
	private List<Segment> getSegments() {
		return fSegments;
	}

	private String getNatureId() {
		return fNatureID;
	}
	
	private String getRawName(){
		return fName;
	}

	/**
	 * Checks if the given RfElementPath is valid and not empty
	 * @param path
	 * @return
	 */
	public static boolean isValid(RfElementPath path) {
		// An EDT path needs its name plus the definition class and the class name; any other path
		// needs at least one segment.
		if (path == null) {
			return false;
		}
		if (hasEDTNature(path.getNatureId())) {
			return (path.getRawName() != null && path.getDefClass() != null && 
					path.getDefClassName() != null);
		}
		if (path.getSegments() == null || path.getSegments().isEmpty()) {
			return false;
		}
		return true;
	}
	
	
	@NotNull
	public static final RfElementPath path(IRfNamedElement name) {
		if (name == null) {
			return UNKNOWN_ELEMENT_PATH;
		} else {
			return new RfElementPath(name);
		}
	}
	

	/**
	 * Returns null when either argument is null.
	 */
	public static final RfElementPathInProject pathInProject(RfElementPath path, IProject project) {
		if (path == null || project == null) {
			return null;
		} else {
			return new RfElementPathInProject(path, project);
		}
	}

	/**
	 * path never returns null, so the result is null here only when no project is found for the
	 * element.
	 */
	public static final RfElementPathInProject pathInProject(IRfNamedElement elem) {
		return pathInProject(RfElementPath.path(elem),
				DVTUtilsCommon.INSTANCE.getProject(elem));
	}
	
	@SuppressWarnings("checkstyle:EmptyForIteratorPad")
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		
		if (hasEDTNature(fNatureID)) {
			result = prime * result + ((fName == null) ? 0 : fName.hashCode());
			result = prime * result + ((fOffset < 0) ? 0 : fOffset);
			result = prime * result + ((fDefFileName == null) ? 0 : fDefFileName.hashCode());
			result = prime * result + ((fDefFileClass == null) ? 0 : fDefFileClass.hashCode());
			result = prime * result + ((fVirtualOffset < 0) ? 0 : fVirtualOffset);
			return result;
		}
		if (fSegments == null || fSegments.isEmpty()) {
			return result;
		}

		for (int i = fSegments.size() - 1; i >= 0; i--) {
			Segment seg = fSegments.get(i);
			result = prime * result + (seg == null ? 0 : seg.hashCode());
		}
		return result;
	}
	
	@SuppressWarnings("checkstyle:EmptyForIteratorPad")
	public static int segmentHashCode(Class<? extends IRfNamedElement> fClass2, String fName2) {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fClass2 == null) ? 0 : fClass2.hashCode());
		result = prime * result + ((fName2 == null) ? 0 : fName2.hashCode());
		return result;
	}

	@SuppressWarnings("checkstyle:NeedBraces")
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RfElementPath other = (RfElementPath)obj;
		
		// Compares both offsets, the name, the file name and the file class. A null name, file
		// name or file class on this side makes the paths unequal unless they are the very same
		// object.
		if (hasEDTNature(fNatureID)) {
			if (fOffset!=other.getOffset())
				return false;
			if (fVirtualOffset!=other.fVirtualOffset){
				return false;
			}
			
			if (fName==null) 
				return false;
			
			if(!fName.equals(other.getRawName())){
				return false;
			}
			
			if (fDefFileName==null) {
				return false;
			}
			
			if(!fDefFileName.equals(other.getDefClassName())) {
				return false;
			}
			
			if(fDefFileClass==null) {
				return false;
			}
			
			if (!fDefFileClass.equals(other.getDefClass())) {
				return false;
			}

			return true;
		}
		
		// The size check returns early; the list comparison then checks each segment with
		// Segment.equals.
		if (size() != other.size()) {
			return false;
		}
		
		if (fSegments == null) {
			if (other.fSegments != null) {
				return false;
			}
		} else if (!fSegments.equals(other.fSegments)) {
			return false;
		}
		
		return true;
	}


  private final static char SPACE_SEPARATOR = ' ';
  private final static char DOT_SEPARATOR = '.';
  
  private String getNatureID() {
    return fNatureID;
  }
  
  private String getName() {
    return fName;
  }


}
