package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.jetbrains.annotations.NotNull;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.search.ISearchQueryElement;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * A relative path to an element enterely based on names and meant to be relative to a IRfSingleLangProject element.
 *
 */
public class RfElementPath extends RfElementPathBase implements Serializable {
  
  private final static long serialVersionUID = 1L;

  private final static char SPACE_SEPARATOR = ' ';
  private final static char DOT_SEPARATOR = '.';
  private static final String NO_PATH_TEXT = "no_available_path";
  public final static Pattern SPLIT_PATTERN = Pattern.compile(Character.toString(SPACE_SEPARATOR));
  public static final RfElementPath UNKNOWN_ELEMENT_PATH = new RfElementPath(Collections.emptyList(), "ro.evvono.dvt.dvtnature");
  
  /**
   * Holds segment information as a class and a name reference
   *
   */
  public static class Segment implements Serializable {
    
    private final static long serialVersionUID = 1L;
    
    private Class<? extends IRfNamedElement> fClass;
    private String fName;
      
    public Segment() {
    }

    public Segment(IRfNamedElement element) {
      fClass = element.getCustomClass();
      fName = element.elementPathName();
    }

    public Segment(String sname, Class sclass) {
      this.fClass = sclass;
      this.fName = sname;
    }
    
    @Override
    public int hashCode() {
      return segmentHashCode(fClass, fName);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      Segment other = (Segment) obj;
      if (fClass != other.fClass)
        return false;
      if (fName == null) {
        if (other.fName != null)
          return false;
      } else if (!fName.equals(other.fName))
        return false;
      return true;
    }

  }
  
  private List<Segment> fSegments;
  
  private String fNatureID;
  
  private transient IRfNamedElement cachedElement;
  
  private String fName;
  
  private int fVirtualOffset = -1;
  
  private ParserPath fParserPath;
  
  private int fLine = -1;
  
 
  /**
   * @param project
   * @return the deserialized named element based on the path
   */
  public synchronized IRfNamedElement toNamedElement(final IProject project) {
    
    // check cache first
    if (cachedElement != null) {
      // A cached element that lost all its definitions is dropped and resolved again, unless it is
      // predefined, which has no definitions to keep.
      if (cachedElement.hasNoDefs(false) && !cachedElement.isPredefined()) {
        cachedElement = null;
      } else {
        return cachedElement;
      }
    }

    if (project == null) {
      return null;
    }
    
    // get the project LanguageKind element
    final IRfSingleLangProject proj = RfMixedLangManager.getInstance().getRfSingleLangProject(project, fNatureID, false);
    if (proj == null) {
      return null;
    }
    
    // EDT-style paths are not segment based: they resolve by looking up the defining file by name
    // and class, then the element by name and offsets inside it.
    if (RfElementPathBase.hasEDTNature(fNatureID)) {
      cachedElement = (IRfNamedElement) proj;
      IRfNamedElement fileDef = cachedElement.elementPathMember(fDefFileName, true, false, true, false, null, new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(new Class[]{fDefFileClass})), 
          null, null, -1);
      
      // With no file definition the name is looked up as a package; the cache keeps the project
      // here, not the package.
      if (fileDef == null) {
        // special case for packages: no file def exists
         return proj.getPackage(fName);
      }
      
      // The file found must have exactly the recorded class, not a subclass.
      if (fDefFileClass != null && !fDefFileClass.equals(fileDef.getClass())) {
        cachedElement=null;
        return null;
      }
      if (!(fileDef instanceof IRfFileDef)) {
        cachedElement=null;
        return null;
      }
      IRfFileDef fd = (IRfFileDef) fileDef;
      IRfNamedElement ret = fd.getNamedElement(fName, fOffset, fVirtualOffset);
      if (ret == null) {
        return null;
      }
      cachedElement = ret;
      return ret;
    }

    if (fSegments == null || fSegments.isEmpty()) {
      cachedElement = null;
      return null;
    }

    // the actual ret object to move the search deeper
    cachedElement = (IRfNamedElement) proj;
    
    boolean isfirstElement=true;
    // Segments run from the outermost scope down; each lookup starts from the element the previous
    // segment resolved to, and only the first lookup is flagged as first.
    for (Segment seg : fSegments) {
      
      // A segment without a class matches a member of any class; fromString(String) builds such
      // segments.
      HashSet<Class<? extends IRfNamedElement>> aClass = (seg.fClass == null) ? 
          null : new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(new Class[]{seg.fClass}));
     
      IRfNamedElement t = cachedElement;

      // Type aliases are followed to their translated type so members are searched in the real
      // type, not the alias.
      if (cachedElement instanceof IRfTypeAliasElement) {
        IRfNamedElement translatedElem = ((IRfTypeAliasElement)cachedElement).getTranslatedType();
        if (translatedElem != null) {
          t=translatedElem;
        }
      }
      
      cachedElement = t.elementPathMember(
          seg.fName, isfirstElement, false, true, false, null, aClass, 
          null, fParserPath, fLine);

      // Any unresolved segment fails the whole path, and the cache is left null so the next call
      // retries.
      if (cachedElement == null) {
        cachedElement=null;
        return null;
      }

      isfirstElement=false;
    }
    
    return cachedElement;
    
  }
    
  
  /**
   * Inner construction is base on the IRfNamedElement
   * parentSearch goes up the scope hierarchy and adds the proper members to the segments list
   * 
   * @param elem the element whose path is built
   */
  private RfElementPath(IRfNamedElement elem) {
    
    // Filled from the element outward, so it holds innermost first and is reversed at the end.
    List<Segment> segmentsFromParents = new ArrayList<Segment>(16);
    
    // save offsets of this element for later deserialization
    IRfDefElement def = elem.getDeclaration();
    if (def != null) {
      fVirtualOffset = def.getStartVirtualOffset();
    }
    
    fParserPath = elem.getMacroParserPath();
    fLine = elem.getLine();
    
    // parent scope search
    
    IRfNamedElement t = elem;
    // Walks up enclosing scopes up to, but not including, the project, whose nature becomes the
    // path's nature.
    while (t != null && !(t instanceof IRfSingleLangProject)) {
      segmentsFromParents.add(new Segment(t));
      t = (IRfNamedElement) t.getEnclosingScope();
      if (t instanceof IRfSingleLangProject) {
        fNatureID = ((IRfSingleLangProject)t).getNature();
      }
    }
    
    // test if element has nature but is not IRfSingleLangProject yet
    if (fNatureID == null && !(elem instanceof ISearchQueryElement) && elem.getLanguageKind() != null) {
      fNatureID = elem.getLanguageKind().NATURE_ID;
    }
    
    // For EDT natures the segments are discarded and only name, offset and defining file identify
    // the element.
    if (RfElementPathBase.hasEDTNature(fNatureID) && elem != null) {
      fOffset = elem.getOffset();
      fName = elem.getName();
      IRfDefElement defe = elem.getDeclaration();
      if (defe == null) {
        return;
      }
      IRfFileDef fileDefScope = defe.getDefFile();
      if (!(fileDefScope instanceof IRfNamedElement)) {
        return;
      }
      fDefFileName = ((IRfNamedElement)fileDefScope).getName();
      fDefFileClass = (Class<? extends IRfNamedElement>) ((IRfNamedElement)fileDefScope).getClass();
    } else {
      if (segmentsFromParents.isEmpty()) {
        return;
      }
      if (fSegments == null) {
        fSegments = new ArrayList<Segment>(segmentsFromParents.size());
      }
      // adds segments in reverse order so the segments will go from top to down
      for (int i = segmentsFromParents.size() - 1; i >= 0; --i) {
        fSegments.add(segmentsFromParents.get(i));
      }
    }
  }
  
  private RfElementPath(List<Segment> segments, String nature) {
    this.fSegments = segments;
    this.fNatureID = nature;
  }
  
  private RfElementPath(List<Segment> segments, String nature, ParserPath parserPath, int line) {
    this.fSegments = segments;
    this.fNatureID = nature;
    this.fParserPath = parserPath;
    this.fLine = line;
  }
  
  private RfElementPath(String name, int offset, Class fileDefClass, String fileDefName, String nature) {
    this.fName=name;
    fOffset=offset;
    fDefFileClass=fileDefClass;
    fDefFileName=fileDefName;
    fNatureID=nature;
  }
  
  public int size() {
    if (fSegments == null || fSegments.isEmpty()) {
      return 0;
    } else {
      return fSegments.size();
    }
  }

  /**
   * 
   * Actual format is: nature name1 class1 name2 class2 ... parserPath line
   * 
   * 
   * @return a formatted string if there is a RfElementPath
   */
  @Override
  public String toString() {
    
    // EDT format is "nature fileName fileClass name offset", exactly five tokens, as fromString
    // expects.
    if (RfElementPathBase.hasEDTNature(fNatureID)) {
      StringBuilder SB = new StringBuilder();
      SB.append(fNatureID).append(SPACE_SEPARATOR);
      SB.append(fDefFileName).append(SPACE_SEPARATOR);
      SB.append(fDefFileClass.getName()).append(SPACE_SEPARATOR);
      SB.append(fName).append(SPACE_SEPARATOR);
      SB.append(fOffset);
      return SB.toString(); 
    }
    
    // An empty path prints as an empty string, which fromString cannot turn back into a path.
    if (fSegments == null || fSegments.isEmpty()) {
      return "";
    }
    
    StringBuilder SB = new StringBuilder();
    SB.append(fNatureID).append(SPACE_SEPARATOR);
    for (Iterator<Segment> iter = fSegments.iterator(); iter.hasNext();) {
      Segment seg = iter.next();
      
      SB.append(seg.fName);
      SB.append(SPACE_SEPARATOR);
      // Segments without a class print "<ANY>", which fromString(String, Class) cannot load as a
      // class and so rejects the whole string.
      SB.append(seg.fClass == null ? "<ANY>" : seg.fClass.getName());
      if (iter.hasNext()) {
        SB.append(SPACE_SEPARATOR);
      }
    }
    
    //add parser path and line
    SB.append(SPACE_SEPARATOR).append((fParserPath == null) ? NO_PATH_TEXT : fParserPath.toString());
    SB.append(SPACE_SEPARATOR).append(fLine);
 
    return SB.toString();
  }
  
  /**
   * 
   * Returns a string mainly for user representation of the element path
   * 
   * @return
   */
  @Override
  public String toNiceString() {
    
    if (RfElementPathBase.hasEDTNature(fNatureID)) {
      StringBuilder SB = new StringBuilder();
      SB.append(fName);
      if (fOffset != -1) {
        SB.append("@").append(fOffset);
      }
      if (fDefFileName != null) {
        SB.append(" in ").append(fDefFileName);
      }
      
       return SB.toString();
    }
    
    if (fSegments == null || fSegments.isEmpty()) {
      return "";
    }
    
    StringBuilder SB = new StringBuilder();
    for (Iterator<Segment> iter = fSegments.iterator(); iter.hasNext(); ) {
      Segment s = iter.next();
      SB.append(s.fName);
      if (iter.hasNext()) {
        SB.append(DOT_SEPARATOR);
      }
    }
    
    return SB.toString();
    
  }
  
  /**
   * 
   * Returns a string mainly for user representation of the element path
   * 
   * @return
   */
  public String toElabNiceString() {
    
    if (RfElementPathBase.hasEDTNature(fNatureID)) {
      return "";
    }
    
    if (fSegments == null || fSegments.isEmpty()) {
      return "";
    }
    
    if (fSegments.size()==1) {
      return fSegments.get(0).fName;
    }
    
    // Only the last two segments are shown, for example "pkg::cls" or "ent.arch".
    Segment lastSegm = fSegments.get(fSegments.size() - 1);
    Segment prevLastSegm = fSegments.get(fSegments.size() - 2);
    
    if (prevLastSegm == null) {
      return lastSegm.fName;
    }
    
    // VHDL scopes always use a dot; elsewhere a package or class parent uses "::".
    boolean scopeSepparatorIsDot = LanguageKind.VHDL.NATURE_ID.endsWith(fNatureID);
    boolean prevLastScopeSeparatorIsDoubleColon = prevLastSegm.fClass == null ?
        false :
          IRfPackageElement.class.isAssignableFrom(prevLastSegm.fClass)
          ||
          IRfClassElement.class.isAssignableFrom(prevLastSegm.fClass);
        
    StringBuilder ret = new StringBuilder();
    ret.append(prevLastSegm.fName);
    ret.append(prevLastScopeSeparatorIsDoubleColon && !scopeSepparatorIsDot ? "::" : ".");
    ret.append(lastSegm.fName);

    return ret.toString();
    
  }
  
  /**
   * @return the element name
   */
  public String getElementName() {
    // A resolved element's name takes priority over the stored name.
    if ( (this.cachedElement != null) && (this.cachedElement.getName() != null) ){
      return this.cachedElement.getName();
    }
    if (RfElementPathBase.hasEDTNature(fNatureID)) {
      return fName;
    }
    
    if (fSegments == null || fSegments.isEmpty()) {
      return "";
    }
    
    Segment segm = fSegments.get(fSegments.size() - 1);
    if (segm == null) {
      return "";
    } else {
      return segm.fName;
    }
  }
  
  /**
   * 
   * Creates a RfElementPath back from the string representation obtained using
   * toString(). The nature is also used to recreate the path. Any failure while parsing
   * or loading the segment classes results in null.
   * @param str
   * @param owner - a class whose ClassLoader is used to load the segment classes
   */
  @SuppressWarnings("rawtypes")
  public static RfElementPath fromString(String str, Class<?> owner) {
    try {
      if (str == null) {
        return null;
      }
      
      // maybe store a static final array to minimize allocations
      String[] res = SPLIT_PATTERN.split(str); 
      // An empty or null-class EDT token fails loadClass and the catch turns it into null.
      if (hasEDTNature(res[0])) {
        if (res.length != 5) {
          return null;
        }
        
        Class customClass = owner.getClassLoader().loadClass(res[2]);
        return new RfElementPath(res[3], Integer.parseInt(res[4]), customClass, res[1], res[0]);
      }

      // A valid segment string has an odd token count: with 2 segments, 1 + 4 + 2 = 7 tokens, and
      // segnum = (7 - 3) / 2 = 2.
      if (res.length % 2 == 0) {
        return null;
      }

      final String nature = res[0];
      final int segnum = (res.length - 3) / 2;
      List<Segment> segments = new ArrayList<Segment>(segnum);

      for (int i = 0; i < segnum; ++i) {
        String sname = res[i * 2 + 1];
        Class sclass = owner.getClassLoader().loadClass(res[i * 2 + 2]);
        segments.add(new Segment(sname, sclass));
      }

      ParserPath parserPath = null;
      // The parser path token is never null after split, so a path is always built, even from
      // NO_PATH_TEXT.
      String sPath = res[res.length - 2];
      if (sPath != null) {
        parserPath = new ParserPath(sPath);
      }

      int pathLine = Integer.parseInt(res[res.length - 1]);

      return new RfElementPath(segments, nature, parserPath, pathLine);
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * 
   * Creates a RfElementPath from a space separated string: the nature followed by the segment names.
   * The segments are created without a class. Any failure while parsing results in null.
   * @param str
   * @return
   */
  public static RfElementPath fromString(String str) {
    try {
      if (str == null) {
        return null;
      }
      // maybe store a static final array to minimize allocations
      String[] res = SPLIT_PATTERN.split(str);
      if (res == null || res.length == 0) {
        return null;
      }
      
      // special EDT case
      if (hasEDTNature(res[0])) {
        if (res.length != 5) {
          return null;
        }
        // The file class is unknown here, so toNamedElement accepts a file of any class.
        return new RfElementPath(res[3], Integer.parseInt(res[4]), null, res[1], res[0]);      
      } 
      
      // Every token after the nature becomes a class-free segment; no parser path or line is read.
      List<Segment> segments = new ArrayList<Segment>(res.length - 1);
      for (int i = 1; i < res.length; ++i) {
        segments.add(new Segment(res[i], null));
      }
      return new RfElementPath(segments, res[0]);
    } catch (Exception e) {
      return null;
    }
  }
  

  public static RfElementPath fromName(String name, String nature) {
    try {
      if (name == null || nature == null) {
        return null;
      }
      return new RfElementPath(Arrays.asList(new Segment[]{new Segment(name, null)}), nature);
    } catch (Exception e) {
      return null;
    }
  }
  
  public static RfElementPath fromVLOGPredefined(String name) {
    return fromName(name, LanguageKind.VLOG.NATURE_ID);
  }
  
  private List<Segment> getSegments() {
    return fSegments;
  }
  
  private String getNatureID() {
    return fNatureID;
  }
  
  private String getName() {
    return fName;
  }
  
  /**
   * EDT paths need a name and the defining file's class and name; other paths need at least one
   * segment.
   */
  public static boolean isValid(RfElementPath path) {
    if (path == null) {
      return false;
    } 
    if (hasEDTNature(path.getNatureID())) {
      if (path.getName() == null || path.getDefClass() == null  
          || path.getDefClassName() == null) {
        return false;
      } 
      return true;
    }
    if (path.getSegments() == null || path.getSegments().isEmpty()) {
      return false;
    }
    return true;
  }
  
  @NotNull
  public static final RfElementPath path(/*@aquire*/ IRfNamedElement element) {
    if (element == null) {
      return UNKNOWN_ELEMENT_PATH;
    }
    return new RfElementPath(element);
  }
  
  public static final RfElementPathInProject pathInProject(/*@aquire*/ RfElementPath path, /*@aquire*/ IProject project) {
    if (path==null || project==null) return null;
    return new RfElementPathInProject(path, project);
  }

  public static final RfElementPathInProject pathInProject(/*@aquire*/ IRfNamedElement element) {
    return pathInProject(path(element), DVTUtilsCommon.INSTANCE.getProject(element));
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    if (RfElementPathBase.hasEDTNature(fNatureID)) {
      result = prime * result + ((fName == null) ? 0 : fName.hashCode());
      // Negative offsets hash as zero, since -1 marks an unknown offset.
      result = prime * result + ((fOffset < 0) ? 0 : fOffset);
      result = prime * result + ((fDefFileName == null) ? 0 : fDefFileName.hashCode());
      result = prime * result + ((fDefFileClass == null) ? 0 : fDefFileClass.hashCode());
      result = prime * result + ((fVirtualOffset < 0) ? 0 : fVirtualOffset);
      return result;
    } else if (fSegments == null || fSegments.isEmpty()) {
      return result;
    }
    // compute the hashCode from the last segment to the first
    int index = fSegments.size() - 1;
    // at least one segment exists here
    while (index >= 0) {
      // Segments are hashed from the last to the first; this agrees with equals because list
      // equality is order sensitive.
      Segment seg = fSegments.get(index--);
      result = prime * result + ((seg == null) ? 0 : seg.hashCode());
    }
    
    return result;
  }
  
  public static int segmentHashCode(Class<? extends IRfNamedElement> fClass, String fName) {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((fClass == null) ? 0 : fClass.hashCode());
    result = prime * result + ((fName == null) ? 0 : fName.hashCode());
    return result;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    RfElementPath other = (RfElementPath) obj;
    
    // The branch is chosen by this path's nature only; an EDT path with a null name or file never
    // equals anything, not even an equal copy.
    if (RfElementPathBase.hasEDTNature(this.fNatureID)) {
      
      if (fOffset != other.getOffset()) {
        return false;
      }
      
      if (fVirtualOffset != other.fVirtualOffset) {
        return false;
      }
      
      if (fName == null) {
        return false;
      } else if (!fName.equals(other.getName())) {
        return false;
      } 
      
      if (fDefFileName == null) {
        return false;
      } else if (!fDefFileName.equals(other.getDefClassName())) {
        return false;
      }
      
      if (fDefFileClass == null) {
        return false;
      } else if (!fDefFileClass.equals(other.getDefClass())) {
        return false;
      }
      
    } else {
      
      if (this.size() != other.size()) {
        return false;
      }
      
      if (fSegments == null) {
        if (other.fSegments != null)
          return false;
      } else if (!fSegments.equals(other.fSegments))
        return false;
    }
    
    return true;
  }
   
}
