/*
 * Builds the tree of sequence nodes shown for a struct layer. getSequenceNodesFromLayer finds the
 * layer's AST in its module, runs a SequenceTreeWalker over it and turns the walker's body
 * elements into children. Sequence nodes are kept as they are. Method calls are expanded by
 * recursing into the method layers they resolve to. All-of and first-of blocks get their nested
 * contents from buildActionBlockNodes, which recurses back into getSequenceNodesFromLayer for
 * calls inside them. A set of "parser path + start offset" keys travels down the recursion so a
 * method already on the call chain is not expanded again. Layers picked for calls and by
 * getSortedTcmLayers are filtered by determinant, module index and test visibility, then ordered
 * by addLayerByKind.
 */
package ro.evvono.edt.model.reflection.views;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.edt.base.model.reflection.views.SequenceTreeWalker;
import ro.evvono.edt.base.model.reflection.views.SequenceTreeWalkerNode;
import ro.evvono.edt.base.model.reflection.views.SequenceTreeWalkerNodeType;

/**
 * Stateless helpers: every member is static and works only on its arguments.
 */
public class EUVMSequenceTreeUtils
{

  /**
   * The list of sequence nodes that are contained within this struct
   * 
   * @param rfElement
   *          The layer on which the walker is applied
   * @param callers
   *          Already visited method layers, as "parser path start offset" keys
   * @param callerModIndex
   *          Caller struct position index within modules
   * @param callingTestParserPath
   *          The path of parser from which query was made
   * 
   * @return a list of SequenceTreeWalkerNode.
   */
  public static List<SequenceTreeWalkerNode> getSequenceNodesFromLayer(RfDefElement rfElement, Set<String> callers, int callerModIndex,
      ParserPath callingTestParserPath)
  {
    // Any exception thrown while walking is logged and turned into an empty list, so a failure in
    // one sub-layer only drops that branch from its caller's result.
    try
    {
      if (rfElement == null)
        return Collections.emptyList();
      /** computed list of nodes (children) */
      List<SequenceTreeWalkerNode> children = new ArrayList<>();
      // Each guard below returns an empty list rather than null; the element must live in an
      // RfModule whose project, module info and module AST are all available.
      if (! (rfElement.getDefFile() instanceof RfModule))
        return Collections.emptyList();
      RfModule fileOwner = (RfModule) rfElement.getDefFile();
      RfProject rfProject2 = rfElement.getEdtRfProject();
      if (rfProject2 == null)
        return Collections.emptyList();
      EModuleInfo moduleInfo = rfProject2.getModuleInfo(fileOwner.getModuleReference());
      if (moduleInfo == null)
        return Collections.emptyList();
      AST moduleAST = moduleInfo.getModuleAST();
      if (moduleAST == null)
        return Collections.emptyList();
      // Depth-first search for the AST node whose transient scope is this very element; without it
      // the layer has no body to walk.
      AST structAST = findModuleAst(moduleAST, rfElement);
      if (structAST == null)
        return Collections.emptyList();

      // Copied so that adding keys here never changes the caller's set; orgCallers keeps the
      // incoming keys so they can be restored after each expanded layer.
      Set<String> visitedCallers = new HashSet<String>(callers);
      Set<String> orgCallers = new HashSet<String>(visitedCallers);

      // The walker must be run on the struct member AST first; only after that do
      // getSequenceBodyElements and getElementsByActionBlock hold its results.
      SequenceTreeWalker walker = new SequenceTreeWalker(fileOwner.getEdtRfProject(), fileOwner.getParserPath(), moduleInfo);
      walker.setCommentsPreferences(BuildConfigManager.getCodeCommentsPreferences(rfProject2.getProject()));
      walker.method_struct_member(structAST);
      List<SequenceTreeWalkerNode> sequenceBodyElements = walker.getSequenceBodyElements();

      if (sequenceBodyElements == null)
        return Collections.emptyList();

      Iterator<SequenceTreeWalkerNode> it = sequenceBodyElements.iterator();
      while (it.hasNext())
      {

        SequenceTreeWalkerNode node = it.next();

        if (node == null)
          continue;

        RfNamedElement element = node.getElement();
        // Node types other than the four handled here are dropped from the result.
        switch (node.getNodeType())
        {
          case SEQUENCE:
          {
            children.add(node);
            break;
          }
          case METHOD_CALL:

            // Only layers that match the call's determinant, whose max module index is not above
            // callerModIndex and that are visible from the calling test are expanded, in the order
            // addLayerByKind gives them.
            List<RfMethodLayer> layers = collectMethodLayers(element, node.getMethodDeterminant(), callerModIndex, callingTestParserPath);

            if (layers == null)
              return children;

            Iterator<RfMethodLayer> it2 = layers.iterator();
            List<SequenceTreeWalkerNode> startSequences = null;

            while (it2.hasNext())
            {
              RfDefElement layer = it2.next();

              // Key of a method layer; e.g. a layer in parser path /p/seq.e at offset 120 gives
              // "/p/seq.e 120", the same form as the keys passed in as callers.
              String path = layer.getParserPath().path + " " + layer.getStartOffset();
              // A layer already on the current call chain is skipped, so a method that calls
              // itself, directly or through other methods, ends the recursion instead of looping.
              if (visitedCallers.contains(path))
                continue;
              visitedCallers.add(path);

              // The recursion gets the set with this layer's key added, so calls found inside it
              // see the whole chain above them.
              List<SequenceTreeWalkerNode> subNodes = getSequenceNodesFromLayer(layer, visitedCallers, callerModIndex, callingTestParserPath);
              if (subNodes == null)
                continue;
              // For a call in a start block the node itself is kept and carries the sub-sequences,
              // so a method with several layers adds the node once and it carries the
              // sequences of all expanded layers.
              if (node.isInStartBlock())
              {
                if (startSequences == null)
                {
                  startSequences = new ArrayList<>();
                  children.add(node);
                }
                startSequences.addAll(subNodes);
                node.setSequencesFromStart(startSequences);
              }
              else
                children.addAll(subNodes);

              // Reset to the incoming keys after each layer, so the set holds only the current
              // call chain; without it a second call to the same method later in this body would
              // find its key and be skipped.
              visitedCallers = new HashSet<String>(orgCallers);
            }

            break;
          case ALL_OF:
          case FIRST_OF:
          {
            // The block's children come from the walker's map of action block layers to their
            // contents, which only the walk above fills.
            node.setChildrenActionBlockLayers(buildActionBlockNodes(node.getActionBlockLayer(), walker.getElementsByActionBlock(), callerModIndex,
                callingTestParserPath));
            children.add(node);
            break;
          }
          default:
            break;
        }

      }
      return children;

    }
    catch (Exception e)
    {
      DVTLogger.INSTANCE.logError(e);
      return Collections.emptyList();
    }
  }

  /**
   * Collects the method layers of element that a call with methodDeterminant may reach. A null
   * methodDeterminant accepts every layer; otherwise the layer needs a non-null determinant that
   * methodDeterminant contains. Layers whose max module index exceeds callerModIndex (e.g. 5
   * against a caller at 3) and layers not visible from callingTestParserPath are dropped. The rest
   * are ordered by addLayerByKind, so the list can be empty but is never null.
   */
  private static List<RfMethodLayer> collectMethodLayers(RfNamedElement element, Determinant methodDeterminant, int callerModIndex, ParserPath callingTestParserPath)
  {
    List<RfMethodLayer> mappedReferences = new ArrayList<>();

    for (RfDefElement layer : element.getLayers())
    {
      if (! (layer instanceof RfMethodLayer))
        continue;
      Determinant layerMethodDeterminant = ((RfMethodLayer) layer).getDeterminant();
      if ((methodDeterminant == null || (layerMethodDeterminant != null && methodDeterminant.contains(layerMethodDeterminant, true))) == false)
        continue;
      if (layer.getMaxModuleIndex() > callerModIndex)
        continue;
      if (isVisibleFromPath((RfMethodLayer) layer, callingTestParserPath) == false)
        continue;
      addLayerByKind(mappedReferences, (RfMethodLayer) layer);
    }

    return mappedReferences;
  }

  /**
   * Builds nodes for the recorded contents of actionBlockLayer. Nested action blocks become new
   * nodes typed by nodeTypeOf and filled recursively; method calls become the sequence nodes of
   * each layer of the called method, or are kept carrying those sequences when in a start block;
   * any other node is kept as it is.
   */
  private static List<SequenceTreeWalkerNode> buildActionBlockNodes(RfActionBlockLayer actionBlockLayer,
      Map<RfActionBlockLayer, List<Object>> layerChildren, int callerModIndex, ParserPath callingTestParserPath)
  {
    List<SequenceTreeWalkerNode> computedNodes = new ArrayList<>();

    if (actionBlockLayer == null)
      return Collections.emptyList();
    List<Object> actionBlockChildren = layerChildren.get(actionBlockLayer);
    if (actionBlockChildren == null)
      return Collections.emptyList();
    for (Object object : actionBlockChildren)
    {
      if (object instanceof RfActionBlockLayer)
      {
        SequenceTreeWalkerNode subNode = new SequenceTreeWalkerNode(null, ((RfActionBlockLayer) object).getParserPath(),
            ((RfActionBlockLayer) object).getStartLine(), ((RfActionBlockLayer) object).getEndLine(), ((RfActionBlockLayer) object).getStartOffset(),
            nodeTypeOf((RfActionBlockLayer) object));
        subNode.setChildrenActionBlockLayers(buildActionBlockNodes((RfActionBlockLayer) object, layerChildren, callerModIndex, callingTestParserPath));
        computedNodes.add(subNode);
      }
      else if (object instanceof SequenceTreeWalkerNode)
      {
        if (((SequenceTreeWalkerNode) object).getNodeType() == SequenceTreeWalkerNodeType.METHOD_CALL)
        {
          // collect the sequence nodes of every layer of the called method
          List<? extends RfDefElement> layers = ((SequenceTreeWalkerNode) object).getElement().getLayers();
          if (layers == null)
            continue;
          for (RfDefElement layer : layers)
          {
            // Each layer is expanded with a fresh empty caller set; unlike in collectMethodLayers,
            // the layer itself is not filtered by determinant, module index or visibility, and
            // those checks only apply to calls found inside it.
            List<SequenceTreeWalkerNode> subNodes = getSequenceNodesFromLayer(layer, new HashSet<String>(), callerModIndex, callingTestParserPath);
            if (subNodes == null)
              continue;

            if (((SequenceTreeWalkerNode) object).isInStartBlock())
            {
              ((SequenceTreeWalkerNode) object).setSequencesFromStart(subNodes);
              computedNodes.add((SequenceTreeWalkerNode) object);
            }
            else
              computedNodes.addAll(subNodes);

          }
        }
        else
          computedNodes.add((SequenceTreeWalkerNode) object);
      }
    }
    return computedNodes;

  }

  /**
   * Pre-order search over first-child and next-sibling links: the node itself, then its subtree,
   * then the following siblings and their subtrees; null when nothing matches. Recursion goes one
   * level deeper per sibling as well as per child.
   */
  private static AST findModuleAst(AST initialAst, RfDefElement toSearch)
  {
    if (initialAst == null)
      return null;
    if (isAstForElement(initialAst, toSearch))
      return initialAst;
    AST child = findModuleAst(initialAst.getFirstChild(), toSearch);
    if (child != null)
      return child;
    AST sibling = findModuleAst(initialAst.getNextSibling(), toSearch);
    if (sibling != null)
      return sibling;
    return null;
  }

  /**
   * Matches by identity: the node's transient scope must be the very same object as toSearch, not
   * merely an equal one.
   */
  private static boolean isAstForElement(AST ast, RfDefElement toSearch)
  {
    RfDefElement scope = SemanticUtils.getTransientScope(RfDefElement.class, ast);
    if (scope == toSearch)
      return true;
    return false;
  }

  /**
   * Returns a sorted list with TcmLayers for a given method.
   * 
   * @param structObject
   *          The studied struct
   * @param moduleIndex
   *          The index of the module inside which call is made
   *          
   * @return It could return an empty list if no TcmLayers found for method. Else it returns a list.
   */
  public static List<RfMethodLayer> getSortedTcmLayers(RfStruct structObject, Determinant moduleDeterminant, int moduleIndex, ParserPath callingTestParserPath, String tcmAddition)
  {
    // For each struct layer whose determinant is contained in moduleDeterminant, at most one
    // method child is picked: the first named tcmAddition, with the struct layer's max module
    // index not above moduleIndex, that is visible from callingTestParserPath. A null determinant
    // on either side skips the layer. Picks are combined by addLayerByKind, so a later pick may
    // clear earlier ones.
    if (structObject == null)
      return Collections.emptyList();

    List<RfMethodLayer> tcmLayers = new ArrayList<RfMethodLayer>();
    for (RfDefElement layer : structObject.getLayers())
    {
      if (! (layer instanceof RfStructLayer))
        continue;
      Determinant layerDeterminant = ((RfStructLayer) layer).getDeterminant();
      if (layerDeterminant == null || moduleDeterminant == null || moduleDeterminant.contains(layerDeterminant, true) == false)
        continue;

      List<RfDefElement> children = layer.getChildren();
      if (children == null)
        continue;

      for (RfDefElement method : children)
      {
        if (! (method instanceof RfMethodLayer))
          continue;

        if (layer.getMaxModuleIndex() > moduleIndex)
          continue;
        if (tcmAddition.equals( ((RfMethodLayer) method).getName()) == false)
          continue;

        if (isVisibleFromPath((RfMethodLayer) method, callingTestParserPath) == false)
          continue;

        addLayerByKind(tcmLayers, (RfMethodLayer) method);
        break;
      }

    }

    return tcmLayers;
  }

  // kind 375 goes first, 376 is appended, 377 and 378 replace all layers gathered so far
  private static void addLayerByKind(List<RfMethodLayer> list, RfMethodLayer layer)
  {
    // E.g. adding A (376), then B (375), then C (376) gives [B, A, C]; adding a 377 layer after
    // that leaves only that layer. Layers of any other kind are not added.
    switch (layer.getLayerKind())
    {
    case 375:
    {
      list.add(0, layer);
      break;
    }

    case 376:
    {
      list.add(layer);
      break;
    }
    case 377:
    case 378:
    {
      list.clear();
      list.add(layer);
      break;
    }

    default:
      break;
    }

  }

  /**
   * Computes a node's label
   * 
   * @param methodDeterminant
   *          all its qualifiers but the last one prefix the label
   * @param nodeLabel
   *          the label to decorate
   * @param isInStartBlock
   *          whether the label is prefixed with "start "
   * @return the decorated label
   */
  public static String computeNodeLabel(Determinant methodDeterminant, String nodeLabel, boolean isInStartBlock)
  {
    // A null determinant leaves the label unchanged. Otherwise every qualifier but the last is
    // joined by spaces in front of the label: qualifiers [a, b, c], label "seq" and isInStartBlock
    // true give "start a b seq"; a single qualifier adds nothing but the optional "start ".
    if (methodDeterminant == null)
      return nodeLabel;

    String label = "";

    String[] determinantQualifiers = methodDeterminant.toArray();

    for (int i = 0; i < determinantQualifiers.length - 1; i ++)
    {
      label += (label.isEmpty() ? "" : " ");
      label += determinantQualifiers[i];
    }

    String labelStart = (isInStartBlock ? "start " : "");

    labelStart += (label.isEmpty() ? "" : label + " ");

    return labelStart + nodeLabel;
  }

  public static String getForkNodeString(SequenceTreeWalkerNodeType nodeType)
  {
    // METHOD_CALL gives "start " with a trailing space; node types not listed give an empty
    // string.
    switch (nodeType)
    {
    case ALL_OF:
      return "all of";
    case FIRST_OF:
      return "first of";
    case PROCESS:
      return "branch";
    case METHOD_CALL:
      return "start ";
    default:
      return "";
    }
  }

  private static SequenceTreeWalkerNodeType nodeTypeOf(RfActionBlockLayer actionBlockLayer)
  {
    // Every action block kind other than the two listed is treated as a process branch.
    switch (actionBlockLayer.getLayerKind())
    {
    case 172:
      return SequenceTreeWalkerNodeType.ALL_OF;
    case 173:
      return SequenceTreeWalkerNodeType.FIRST_OF;
    default:
      return SequenceTreeWalkerNodeType.PROCESS;
    }
  }

  /**
   * A null layer or a layer without a project is never visible. With a calling test the answer
   * comes from the project's importedBySameTest on the layer's and the test's parser paths.
   */
  private static boolean isVisibleFromPath(RfMethodLayer layer, ParserPath callingTestParserPath)
  {
    if (layer == null)
      return false;
    RfProject project = layer.getEdtRfProject();
    if (project == null)
      return false;

    ParserPath layerParser = layer.getParserPath();
    if (callingTestParserPath != null)
    {
      return project.importedBySameTest(layerParser, callingTestParserPath);
    }
    else
    {
      Set<?> linkedTestsOfFile = project.getTestFilesForModule(layerParser);

      // without a calling test, only layers of files that belong to no test are visible
      if (linkedTestsOfFile != null && linkedTestsOfFile.isEmpty() == false)
        return false;
      else
        return true;
    }
  }
}
