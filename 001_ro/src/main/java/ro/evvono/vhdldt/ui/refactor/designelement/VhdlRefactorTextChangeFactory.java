/*
 * Builds text insertions for VHDL refactorings that add a port, a generic or a signal to a design
 * element, and that add the matching port map or generic map associations to the instances of that
 * element. createChange handles one selected component or architecture, and createChanges handles
 * a batch of selected instances grouped by file. Each builder opens the file's document through
 * the shared DocManager, locates an insertion offset by scanning for keywords and delimiters, and
 * returns a zero-length TextChange holding the generated text, or null when any offset is out of
 * range. Every builder disconnects all documents in a finally block, so no document stays
 * connected between calls.
 */
package ro.evvono.vhdldt.ui.refactor.designelement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.connect.DocManager;

public class VhdlRefactorTextChangeFactory
{

  /**
   * Shared by every builder; each call fetches documents through it and releases them all in its
   * own finally block, so calls must not be nested.
   */
  private DocManager docManager;

  public VhdlRefactorTextChangeFactory()
  {
    docManager = new DocManager();
  }

  /**
   * Dispatches on both the element type and the operation: a component with ADD_PORT or
   * ADD_GENERIC, or an architecture with ADD_WIRE. Any other operation on those two types yields
   * null, and any other element type throws.
   */
  public TextChange createChange( RefactorInputWrapper wrapInputElement )
  {
    TextChange tc = null;
    RefactorDesignElementOperation operation = wrapInputElement.getOperation();
    if (wrapInputElement.getElement() instanceof RfComponent) {
      if (operation == RefactorDesignElementOperation.ADD_PORT) {
        tc = createPortChange( (RfNamedElement) wrapInputElement.getElement(), wrapInputElement );
      } else if (operation == RefactorDesignElementOperation.ADD_GENERIC) {
        tc = createGenericChange( wrapInputElement );
      }
    } else if (wrapInputElement.getElement() instanceof RfArchitecture) {
      if (operation == RefactorDesignElementOperation.ADD_WIRE) {
        // For port name s1 and description std_logic_vector the text reads "signal s1 :
        // std_logic_vector " followed by the port type passed through ensurePrefixSuffix with "("
        // and ")" and a closing semicolon.
        tc = createWireChange( ( (RfNamedElement) wrapInputElement.getElement() ), "signal " //$NON-NLS-1$
                               + wrapInputElement.getPortName()
                               + " : " + wrapInputElement.getDescription() + " " //$NON-NLS-1$ //$NON-NLS-2$
                               + DVTRefactorDesignElementUtils.ensurePrefixSuffix( wrapInputElement.getPortType(),
                                                                         "(", ")" ) //$NON-NLS-1$ //$NON-NLS-2$
                               + ";" );//$NON-NLS-1$
      }
    } else
      throw new RuntimeException( "Unknown tree change" ); //$NON-NLS-1$
    // Null here means the operation did not match or a builder could not place the text.
    return tc;
  }

  /**
   * Works in two passes: first the selected elements are grouped by file, then each group is
   * wrapped as instances and turned into port map or generic map changes. The monitor is checked
   * before every element in both passes, so cancelling throws OperationCanceledException and
   * returns no partial list.
   */
  public List<TextChange> createChanges( List<RefactorInputWrapper> listOfSelectedInputs,
                                         IProgressMonitor monitor )
  {
    List<TextChange> changes = new ArrayList<TextChange>();
    // A HashMap gives no file order, so the order of the returned changes across files does not
    // follow the selection order.
    Map<IFile, List<RfNamedElement>> fileToInstances = new HashMap<IFile, List<RfNamedElement>>();

    for (RefactorInputWrapper rf : listOfSelectedInputs) {
      if (monitor.isCanceled()) {
        throw new OperationCanceledException();
      }

      IFile file = (IFile) rf.getElement().getFileAdapter();
      List<RfNamedElement> instances = fileToInstances.get( rf.getElement().getFileAdapter() );

      // First element seen for a file creates that file's list; later elements of the same file
      // are appended in selection order.
      if (instances == null) {
        instances = new ArrayList<RfNamedElement>();
        fileToInstances.put( file, instances );
      }
      instances.add( (RfNamedElement) rf.getElement() );
    }

    for (Map.Entry<IFile, List<RfNamedElement>> e : fileToInstances.entrySet()) {
      if (monitor.isCanceled()) {
        throw new OperationCanceledException();
      }

      IFile file = e.getKey();
      // Every element in the group is cast to RfInstance inside wrapInstances, so the batch path
      // expects only instances in the selection.
      List<VhdlRefactorRfInstanceWrapper> instances = wrapInstances( e.getValue() );

      for (VhdlRefactorRfInstanceWrapper i : instances) {
        if (monitor.isCanceled()) {
          throw new OperationCanceledException();
        }

        // The match is by object identity, so the wrapper found is the first selected input
        // holding this exact instance.
        RefactorInputWrapper rf = findWrapperFor( listOfSelectedInputs, i.getInstance() );
        if (rf == null)
          continue;
        TextChange tc = null;
        if (rf.getOperation() == RefactorDesignElementOperation.ADD_PORT) {
          String fixme = rf.isEnabled() ? " --FIXME: inside block\n" : "";
          tc = createPortMapChange( file, i, rf, fixme );
        } else if (rf.getOperation() == RefactorDesignElementOperation.ADD_GENERIC) {
          String fixme = rf.isEnabled() ? " --FIXME: inside block\n" : "";
          tc = createGenericMapChange( file, i, rf, fixme );
        }
        // Instances whose operation is neither ADD_PORT nor ADD_GENERIC, or whose builder failed,
        // are dropped silently.
        if (tc != null)
          changes.add( tc );
      }

    }

    return changes;
  }

  /**
   * Places the signal declaration right after the "is" keyword that follows the architecture's
   * start offset, so it lands at the top of the declarative part.
   */
  private TextChange createWireChange( RfNamedElement componentInstance, String wireDeclaration )
  {
    try {
      IDocument doc = docManager.getDocument( (IFile) componentInstance.getFileAdapter() );

      if (doc == null)
        return null;

      int offset = componentInstance.getStartOffset();
      // An offset outside the document means the model no longer matches the text, so no change is
      // produced.
      if (offset < 0 || offset > doc.getLength())
        return null;

      // The "is" keyword is searched for only within 100 characters of the architecture start.
      int archIsOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd( doc, "is", offset,
                                                                          offset + 100, false );
      if (archIsOffset < 0 || archIsOffset > doc.getLength())
        return null;

      String lineSep = System.lineSeparator();
      String indentation = DVTDocumentUtils.getLineIndent( offset, doc );
      // The declaration gets its own line with the architecture line's indentation, and a trailing
      // line separator plus indentation keeps the text that followed "is" on a new line.
      String wire = lineSep + indentation + wireDeclaration + lineSep + indentation;
      return new TextChange( (IFile) componentInstance.getFileAdapter(), archIsOffset, 0, wire );
    } finally {
      docManager.disconnectAll();
    }
  }

  /**
   * Adds a port declaration to a component. With existing ports, it is appended after the last
   * one, before the list's closing parenthesis. Without ports, it goes into an empty port list, or
   * a new port clause is created after "is", the name or the generic list.
   */
  private TextChange createPortChange( RfNamedElement hierarchyElement,
                                       RefactorInputWrapper input )
  {
    try {
      if (hierarchyElement == null)
        return null;
      IFile elementFile = (IFile) hierarchyElement.getFileAdapter();
      IDocument doc = docManager.getDocument( elementFile );
      if (doc == null)
        return null;

      String declaration;
      String portDir = DVTRefactorDesignElementUtils.ensurePrefixSuffix( input.getPortType(), "(", //$NON-NLS-1$
                                                               ")" ); //$NON-NLS-1$
      // An empty target name gives no direction part; otherwise a trailing space separates it from
      // the type.
      String portName = input.getTargetName().isEmpty() ? ""
                                                        : input.getTargetName() + " ";
      String portPrefixPart = VhdlQuickFixUtil.getInstance().applyCapitalization( portName, false );
      String declPart = VhdlQuickFixUtil.getInstance().applyCapitalization( input.getDescription(), true );
      // With source name clk and target name in, the text begins "clk : in " after capitalization,
      // then the capitalized description, then the port type wrapped in parentheses.
      declaration = input.getSourceName() + " : "
                    + portPrefixPart + declPart + portDir; // generated declaration

      // The declaration's start and end offsets bound every later search for keywords inside this
      // element.
      RfDefElement def = hierarchyElement.getDeclaration();
      if (def == null)
        return null;

      int offsetFrom = def.getStartOffset();
      int offsetTo = def.getEndOffset();

      if (offsetFrom < 0 || offsetTo < 0)
        return null;

      int offset;

      // The last element of this list is taken as the last port in the text, so the new port is
      // appended after it.
      List<?> ports = hierarchyElement.getPortsWithPrefix( "", 2, true );
      boolean hasPorts = !ports.isEmpty();
      Collection params = null;
      if (hierarchyElement instanceof RfComponent)
        params = ( (RfComponent) hierarchyElement ).getLocalParameters();
      boolean hasParams = params != null && !params.isEmpty();

      String lastPortPart_first_part = ""; // first part
      String lastPortPart_last_part = ""; // second part //$NON-NLS-1$

      if (hasPorts) { // the new port is appended after the declarations of the previous ports

        // getting here the last used port declaration
        RfDefElement lastPortDef = ( (RfPort) ports.get( ports.size() - 1 ) ).getDeclaration();
        if (lastPortDef == null)
          return null;

        // this is the end offset of the last port declaration
        int lastPortEnd = lastPortDef.getEndOffset();
        if (lastPortEnd < 0)
          return null;
        // The search window runs from the last port to the end of the element; for an element
        // ending at 500 and a last port ending at 430 it is 70 characters.
        int maxOffset = def.getEndOffset() - lastPortEnd; // max offset

        // look after the end of the last used port declaration to find a
        // semicolon ';'
        int offsetOfSemicolon = DVTDocumentUtils.scanForChar( ';', lastPortEnd, true,
                                                           maxOffset, doc, "__vhdl_partitioning" );

        // Without a semicolon after the last port inside the element, there is no place to
        // continue the list.
        if (offsetOfSemicolon < 0)
          return null;

        // from the last semicolon we look for a parenthesis ')' - end of
        // port list
        offset = DVTDocumentUtils.scanForChar( ')', offsetOfSemicolon, false,
                                            maxOffset, doc, "__vhdl_partitioning" );
        // we now have the offset of the end of the port list
        offset--; // we decrement it so it does not point the parenthesis
        // ')' anymore

        if (offset < 0)
          return null;

        // The whitespace that follows the previous port is reused as the separator, so the new
        // port lines up with it.
        lastPortPart_first_part = DVTRefactorDesignElementUtils.readWhitespaceAfterDelimiter( doc, lastPortEnd - 1, offsetFrom,
                                                                               "__vhdl_partitioning" );
        String portListEndPart = DVTRefactorDesignElementUtils.getWhitespaceBefore( offset - 1, doc );
        // The inserted text is the old port's separator and "; " (which ends the previous last
        // port), then the new declaration, then the whitespace that stood before the closing
        // parenthesis, keeping the list's layout.
        lastPortPart_first_part = DVTStringUtil.truncateEnd( lastPortPart_first_part,
                                                             portListEndPart.length() ) + "; ";

        // placed after the new declaration, before the closing parenthesis
        lastPortPart_last_part = portListEndPart;
      } else { // the case when there are no ports - will return offset for a
        // port list
        offset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd( doc, "is", offsetFrom, offsetTo,
                                                                false );
        // scanForKeywordEnd returning 0 or the range end is taken to mean "not found". In that case
        // the insertion falls back to just after the element name.
        if (offset == 0 || offset == offsetTo) // no IS in this
          // entity?
          offset = offsetFrom + hierarchyElement.getName().length();

        // The spaces around "port" keep the search from matching the word inside a longer
        // identifier.
        int portListOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd( doc, " port ",
                                                                            offset, offsetTo,
                                                                            false );
        // this is the case when there is no port list at all
        String portPrefixPart_;
        // Both 0 and the range end count as "no port list", the same convention used for "is"
        // above.
        if ((portListOffset == 0 || portListOffset == offsetTo)) {
          // A port clause must follow the generic clause, so the insertion point moves past the
          // semicolon that ends the generic list; offset++ steps past that semicolon.
          if (hasParams) {
            offset = getLastEndOffset( params );
            if (offset < 0 || offset > doc.getLength())
              return null;
            offset = findPortListEnd( offset, doc );
            if (offset < 0)
              return null;
            offset = DVTDocumentUtils.scanForChar( ';', offset, true, 100, doc,
                                                "__vhdl_partitioning" );
            offset++;
          }
          portPrefixPart_ = VhdlQuickFixUtil.getInstance().applyCapitalization( " port ", false );
          // The declaration becomes a whole clause, e.g. " port (clk : in ...);" after
          // capitalization of the keyword.
          declaration = portPrefixPart_ + "(" + declaration + ");";
        } else { // the case when a port list exists but holds no ports
          // The port list already exists but is empty, so the insertion point is taken from its
          // opening parenthesis, searched within 100 characters.
          offset = DVTDocumentUtils.scanForChar( '(', portListOffset, true, 100,
                                              doc, "__vhdl_partitioning" );
        }
      }

      if (offset < 0)
        return null;

      // The change inserts without replacing anything (length 0); the first and last parts are
      // empty unless ports already existed.
      return new TextChange( elementFile, offset, 0, lastPortPart_first_part + declaration
                                                     + lastPortPart_last_part ); // change
    } catch (BadLocationException | BadPartitioningException e) {
      DVTLogger.INSTANCE.logError( e );
      return null;
    } finally {
      docManager.disconnectAll();
    }
  }

  /**
   * Same plan as createPortChange, applied to the component's generics: append after the last
   * generic, fill an empty generic list, or create a generic clause after "is" or the name.
   */
  @SuppressWarnings({"null"})
  private TextChange createGenericChange( RefactorInputWrapper input )
  {
    try {
      RfNamedElement hierarchyElement = (RfNamedElement) input.getElement();
      if (hierarchyElement == null)
        return null;
      IFile elementFile = (IFile) hierarchyElement.getFileAdapter();
      IDocument doc = docManager.getDocument( elementFile );
      if (doc == null)
        return null;

      String declaration;
      String portDir = DVTRefactorDesignElementUtils.ensurePrefixSuffix( input.getPortType(), "(", ")" ); //$NON-NLS-1$ //$NON-NLS-2$
      // A non-empty label becomes the default value, e.g. label 8 gives " := 8" at the end of the
      // declaration.
      String defaultLabel = input.getLabel().isEmpty() ? ""
                                                       : " := " + input.getLabel();
      String declPart = VhdlQuickFixUtil.getInstance().applyCapitalization( input.getDescription(), true );
      // For source name WIDTH, description integer and label 8, the text is "WIDTH : " plus the
      // capitalized description, the wrapped type and " := 8".
      declaration = input.getSourceName() + " : "
                    + declPart + portDir + defaultLabel; // generated declaration

      int offsetFrom = hierarchyElement.getDeclaration().getStartOffset();
      int offsetTo = hierarchyElement.getDeclaration().getEndOffset();

      if (offsetFrom < 0 || offsetTo < 0)
        return null;

      int offset;

      Collection ports = null;
      if (hierarchyElement instanceof RfComponent)
        ports = ( (RfComponent) hierarchyElement ).getLocalParameters();
      // Only components report local parameters; for other elements the generic list counts as
      // empty.
      boolean hasPorts = ports != null && !ports.isEmpty();

      String portCompCorTot = ""; // first part
      String portComplete = ""; // second part //$NON-NLS-1$

      if (ports != null && hasPorts) { // the new generic is appended after the
                                       // declarations of the previous generics

        // getting here the last used generic declaration
        int lastEndOffset = getLastEndOffset( ports );

        // The last generic's end offset has to lie inside the document before it can start a scan.
        if (lastEndOffset < 0 || lastEndOffset > doc.getLength())
          return null;

        // try to get the end of the generic list
        offset = findPortListEnd( lastEndOffset, doc );

        if (offset < 0)
          return null;

        // offset is now just before the closing parenthesis ')'
        String portCompMini = DVTRefactorDesignElementUtils.readWhitespaceAfterDelimiter( doc, lastEndOffset, offsetFrom,
                                                                           "__vhdl_partitioning" );
        String portCorr = DVTRefactorDesignElementUtils.getWhitespaceBefore( offset - 1, doc );
        // As for ports: the old generic's trailing whitespace, trimmed by the length of the
        // whitespace before ')', then "; ", so the previous last generic is terminated before the
        // new one.
        portCompCorTot = DVTStringUtil.truncateEnd( portCompMini, portCorr.length() ) + "; ";

        // placed after the new declaration, before the closing parenthesis
        portComplete = portCorr;
      } else { // the case when there are no generics - will return offset for a
        // generic list

        offset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd( doc, " generic ", offsetFrom,
                                                                offsetTo, false );
        DVTDocumentUtils.getLineIndent( offsetFrom, doc );
        // No " generic " keyword within the element, so a new generic clause is needed right after
        // "is" or, failing that, after the name.
        if (offset == 0 || offset == offsetTo) {
          int searchEnd = offsetFrom + 100;
          offset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd( doc, "is", offsetFrom, searchEnd, false );

          // An "is" search that returned 0 or stopped exactly at the 100-character window end
          // triggers the name-length fallback.
          if (offset == 0 || offset == searchEnd)
            offset = offsetFrom + hierarchyElement.getName().length();
          // The capitalized keyword wraps the declaration into a full clause such as " generic
          // (WIDTH : integer := 8);".
          String genericList = VhdlQuickFixUtil.getInstance().applyCapitalization( " generic ", false );
          declaration = genericList + "(" + declaration + ");";

        } else {
          // A generic list exists but is empty, so insertion is tied to its opening parenthesis
          // within 100 characters.
          offset = DVTDocumentUtils.scanForChar( '(', offset, true, 100, doc,
                                              "__vhdl_partitioning" );
        }
      }

      if (offset < 0)
        return null;

      // Zero-length insertion of the separator, the declaration and the closing whitespace; the
      // separator and closing parts stay empty when no generics existed.
      return new TextChange( elementFile, offset, 0, portCompCorTot + declaration + portComplete ); // change
    } catch (BadLocationException | BadPartitioningException e) {
      DVTLogger.INSTANCE.logError( e );
      return null;
    } finally {
      docManager.disconnectAll();
    }
  }

  /**
   * Walks the whole collection to reach its last element in iteration order; returns -1 for an
   * empty collection or when that element has no declaration.
   */
  private int getLastEndOffset( Collection<? extends IRfNamedElement> ports )
  {
    // getting here the last used port declaration
    Iterator<? extends IRfNamedElement> it = ports.iterator();
    IRfNamedElement port = null;
    while (it.hasNext())
      port = it.next();
    if (port == null)
      return -1;
    IRfDefElement def = port.getDeclaration();
    if (def == null)
      return -1;

    return def.getEndOffset();
  }

  /**
   * Starting one character after the given offset, finds the next semicolon within 100 characters,
   * then the ')' scanned from that semicolon, and returns one before it. A negative input or a
   * missing semicolon gives -1.
   */
  private int findPortListEnd( int offset, IDocument doc ) throws BadLocationException,
                                                          BadPartitioningException
  {
    if (offset < 0)
      return -1;
    int maxOffset = 100;
    int offsetOfSemicolon = DVTDocumentUtils.scanForChar( ';', offset + 1, true,
                                                       maxOffset, doc, "__vhdl_partitioning" );
    if (offsetOfSemicolon < 0)
      return -1;

    // from the last semicolon we look for a parenthesis ')' - end of
    // port list
    offset = DVTDocumentUtils.scanForChar( ')', offsetOfSemicolon, false,
                                        maxOffset, doc, "__vhdl_partitioning" );

    offset--;
    return offset;
  }

  /**
   * Adds "source => port" to an instance's port map: after the last association if the map has
   * any, inside an empty "port map (" otherwise, or as a new port map clause before the instance's
   * semicolon.
   */
  private TextChange createPortMapChange( IFile file, VhdlRefactorRfInstanceWrapper instance,
                                          RefactorInputWrapper rf, String comment )
  {
    try {
      // With source name clk and port name sys_clk the association reads "clk => sys_clk".
      String instPortMap = rf.getSourceName() + " => " + rf.getPortName();
      RfInstance instElement = instance.getInstance();
      if (instElement == null)
        return null;
      IDocument doc = docManager.getDocument( (IFile) instElement.getFileAdapter() );
      if (doc == null)
        return null;

      int offset = -1;
      String beforeInstPortMap = "";
      if (instance.hasConnections()) {
        int lastAssocOffset = instance.getLastConnectionIndex();
        // The last connection offset must lie inside the document before it can seed the search
        // for the closing parenthesis.
        if (lastAssocOffset < 0 || lastAssocOffset > doc.getLength())
          return null;
        // closing parenthesis of the existing port map
        offset = DVTDocumentUtils.scanForChar( ')', lastAssocOffset, true, 100, doc,
                                            "__vhdl_partitioning" );
        if (offset < 0)
          return null;
        beforeInstPortMap = DVTRefactorDesignElementUtils.readWhitespaceAfterDelimiter( doc, lastAssocOffset,
                                                                         instElement.getDeclaration().getStartOffset(),
                                                                         "__vhdl_partitioning" );
        String portMapEndPart = DVTRefactorDesignElementUtils.getWhitespaceBefore( offset - 1, doc );
        beforeInstPortMap = DVTStringUtil.truncateEnd( beforeInstPortMap, portMapEndPart.length() );
        // The new association is joined with ", " after the previous one, followed by the optional
        // comment and the whitespace that stood before ')'.
        instPortMap = beforeInstPortMap + ", " + instPortMap + comment + portMapEndPart;
      } else {
        // With no connections, the search for "port map" is limited to the instance's own
        // declaration.
        offset = instElement.getDeclaration().getEndOffset();
        int offset_start = instElement.getDeclaration().getStartOffset();
        // counting the length until it finds the port map offset
        int offset_portMap = VhdlQuickFixUtil.getInstance().scanForKeywordEnd( doc, "port map",
                                                                            offset_start, offset, false );
        // reuse the leading text of the instance line
        String offset_prev_line_text = DVTDocumentUtils.getLineIndent( offset_start, doc );

        // A "port map" keyword found inside the instance means an empty map exists, so the text
        // goes right after its '('; no comma is needed there.
        if (offset_portMap > 0 && offset_portMap < offset)
          offset = DVTDocumentUtils.scanForChar( '(', offset_portMap, true, 100, doc,
                                              "__vhdl_partitioning" ) + 1;
        else {
          offset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd( doc, ";", offset_start, offset, false );
          // No port map at all: a whole clause is built from the instance line's indentation, the
          // capitalized keyword and the association in parentheses, placed where ";" is found; the
          // comment is not added in this case.
          instPortMap = offset_prev_line_text + " "
                        + VhdlQuickFixUtil.getInstance().applyCapitalization( "port map", false )
                        + " (" + instPortMap + ")";
        }
      }

      return new TextChange( file, offset, 0, instPortMap ); // change
    } catch (BadLocationException | BadPartitioningException e) {
      DVTLogger.INSTANCE.logError( e );
      return null;
    } finally {
      docManager.disconnectAll();
    }
  }

  /**
   * Like createPortMapChange but for generic associations; a new generic map clause must come
   * before any port map, so its placement depends on where "port map" is.
   */
  private TextChange createGenericMapChange( IFile file, VhdlRefactorRfInstanceWrapper instance,
                                             RefactorInputWrapper rf, String comment )
  {
    try {
      String instPortMap = rf.getSourceName() + " => " + rf.getPortName();
      RfInstance instElement = instance.getInstance();
      if (instElement == null)
        return null;

      IDocument doc = docManager.getDocument( (IFile) instElement.getFileAdapter() );
      if (doc == null)
        return null;

      int offset = -1;
      // isGrouped is used here as "the instance already has a generic map", and hasConnections as
      // "it has a port map".
      boolean hasGenericMap = instance.isGrouped();
      boolean hasPortMap = instance.hasConnections();
      String beforeInstPortMap = "";
      if (hasGenericMap) {
        int lastAssocOffset = instance.getLastParameterIndex();
        if (lastAssocOffset < 0)
          return null;
        // closing parenthesis of the existing generic map
        offset = DVTDocumentUtils.scanForChar( ')', lastAssocOffset, true, 100, doc,
                                            "__vhdl_partitioning" );
        if (offset < 0)
          return null;
        beforeInstPortMap = DVTRefactorDesignElementUtils.readWhitespaceAfterDelimiter( doc, lastAssocOffset,
                                                                         instElement.getDeclaration().getStartOffset(),
                                                                         "__vhdl_partitioning" );
        String genericMapEndPart = DVTRefactorDesignElementUtils.getWhitespaceBefore( offset - 1, doc );
        beforeInstPortMap = DVTStringUtil.truncateEnd( beforeInstPortMap, genericMapEndPart.length() );
        // Same joining as for ports: previous separator, ", ", the new association, the optional
        // comment, then the whitespace before ')'.
        instPortMap = beforeInstPortMap + ", " + instPortMap + comment + genericMapEndPart;
      } else {
        offset = instElement.getDeclaration().getEndOffset();
        int offset_start = instElement.getDeclaration().getStartOffset();
        // Either bound being negative means the instance has no usable text range.
        if (offset_start < 0 || offset < 0)
          return null;

        // counting the length until it finds the generic map offset
        int offset_genericMap = VhdlQuickFixUtil.getInstance().scanForKeywordEnd( doc, "generic map",
                                                                               offset_start, offset, false );
        // reuse the leading text of the instance line
        String offset_prev_line_text = DVTDocumentUtils.getLineIndent( offset_start, doc );

        // An existing but empty generic map receives the association right after its '('.
        if (offset_genericMap > 0 && offset_genericMap < offset)
          offset = DVTDocumentUtils.scanForChar( '(', offset_genericMap, true, 100, doc,
                                              "__vhdl_partitioning" ) + 1;
        else {
          int offset_portMap = VhdlQuickFixUtil.getInstance().scanForKeywordEnd( doc, "port map",
                                                                              offset_start, offset, false );
          // With a port map, the clause is inserted at the start of "port map"; if the keyword
          // scan reported 128 for a keyword beginning at 120, subtracting 8 gives 120. Without a
          // port map in range, it goes where ";" is found.
          if (hasPortMap)
            offset = offset_portMap - "port map".length();
          else if (offset_portMap < 0 || offset_portMap >= offset)
            offset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd( doc, ";", offset_start, offset, false );
          else
            offset = offset_portMap - "port map".length();
          // The new clause carries the instance line's indentation, the capitalized keyword, the
          // association in parentheses and a trailing space before the optional comment, so the
          // following port map stays separated.
          instPortMap = offset_prev_line_text
                        + " "
                        + VhdlQuickFixUtil.getInstance().applyCapitalization( "generic map",
                                                                     false ) + " ("
                        + instPortMap + ") " + comment;
        }
      }

      if (offset < 0)
        return null;

      return new TextChange( file, offset, 0, instPortMap ); // change
    } catch (BadLocationException | BadPartitioningException e) {
      DVTLogger.INSTANCE.logError( e );
      return null;
    } finally {
      docManager.disconnectAll();
    }
  }

  /**
   * Compares by reference, not equals, so only the very object taken from a selected input
   * matches; returns null if none matches.
   */
  private RefactorInputWrapper findWrapperFor( List<RefactorInputWrapper> listOfSelectedInputs,
                                               RfNamedElement in )
  {
    for (RefactorInputWrapper input : listOfSelectedInputs) {
      if (input.getElement() == in)
        return input;
    }

    return null;
  }

  /**
   * Each element is cast to RfInstance, so a non-instance in the list raises ClassCastException;
   * the order of the input list is kept.
   */
  private List<VhdlRefactorRfInstanceWrapper> wrapInstances( List<RfNamedElement> list )
  {
    List<VhdlRefactorRfInstanceWrapper> result = new ArrayList<VhdlRefactorRfInstanceWrapper>();
    for (RfNamedElement o : list)
      result.add( new VhdlRefactorRfInstanceWrapper( (RfInstance) o ) );
    return result;
  }

}
