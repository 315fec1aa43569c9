/*
 * Supplies icons and text for the sequence tree view. Column 0 shows an icon and a label, and
 * further columns show a node's comment abbreviated with a limit of 100; getImage and getText
 * simply use column 0. Sequence tree nodes are labeled through joinQualifiedLabel, with a package
 * prefix when the wrapper asks for one. Other named reflection elements defer to a
 * TypesViewLabelProvider built with the same plugin config.
 */
package ro.evvono.edt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.ELabelProvider;
import ro.evvono.edt.base.model.reflection.views.ELanguageElement;
import ro.evvono.edt.base.model.reflection.views.ESequenceTreeNode;
import ro.evvono.edt.base.model.reflection.views.TypesViewLabelProvider;
import ro.evvono.edt.core.EPluginConfig;

public class EUVMSequenceTreeViewLabelProvider extends ELabelProvider
{

  /**
   * Used only for named reflection elements that are not sequence tree nodes or language elements.
   */
  private TypesViewLabelProvider typesLabelProvider;

  public EUVMSequenceTreeViewLabelProvider()
  {
    super(EPluginConfig.getInstance());
    this.typesLabelProvider = new TypesViewLabelProvider(EPluginConfig.getInstance());
  }

  @Override
  public Image getImage(Object element)
  {
    return getColumnImage(element, 0);
  }

  @Override
  public String getText(Object element)
  {
    // Null text, as for an element that no branch of getColumnText handles, becomes an empty
    // string.
    String text = getColumnText(element, 0);
    if (text == null)
      return "";
    else
      return text;
  }

 /**
   * Generates the node's display label based on its name and its package. Expected display format: "package::seqName".
   * @param seqName sequence name
   * @param pkgName package name.
   * 
   * @return the node's display label
   */
  private String joinQualifiedLabel(String seqName, String pkgName)
  {
    StringBuilder tableViewstructureStringBuilder = new StringBuilder("");
    // E.g. ("seq", "pkg") gives "pkg::seq", ("seq", "") gives "seq", and a null or empty seqName
    // gives "" whatever the package.
    boolean isNameValid = seqName != null && !seqName.isEmpty();
    boolean isPkgValid = pkgName != null && !pkgName.isEmpty();

    if (isNameValid == true)
    {
      if (isPkgValid == true)
      {
        tableViewstructureStringBuilder.append(pkgName);
        tableViewstructureStringBuilder.append("::");
      }

      tableViewstructureStringBuilder.append(seqName);
    }

    return tableViewstructureStringBuilder.toString(); 
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex)
  {
    Image res = null;

    // Anything that is not a tree wrapper gets the NONE image, while wrappers that match no case
    // below get null.
    if (! (element instanceof AbstractRfTreeElementWrapper))
      return DVTImages.imageCache.getImage(DVTImages.NONE);

    AbstractRfTreeElementWrapper wrapper = (AbstractRfTreeElementWrapper) element;
    Object rfElement = wrapper.getRfElement();
    if (rfElement instanceof ESequenceTreeNode && columnIndex == 0)
    {

      RfStruct sequence = ((ESequenceTreeNode) rfElement).getSequence();
      // A node without a sequence struct is a fork or branch node, so its icon comes from its node
      // type.
      if (sequence == null)
      {
        switch (((ESequenceTreeNode) rfElement).getNodeType())
        {

        case ALL_OF:
        case FIRST_OF:
        {
          res = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FORK_JOIN);
          break;
        }
        case PROCESS:
        case METHOD_CALL:
          res = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FORK_JOIN_PROCESS);
          break;

        default:
          break;
        }
      }
      else if (sequence.isSequence())
      {
        res = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
      }
      else if (sequence.isLike("any_sequence_item"))
      {
        res = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE_ITEM);
      }

    }
    else if (rfElement instanceof ELanguageElement && columnIndex == 0)
    {
      res = DVTImages.imageCache.getImage(DVTImages.E_LANGUAGE);
    }

    return res;
  }

  @Override
  public String getColumnText(Object element, int columnIndex)
  {
    String res = null;
    if (! (element instanceof IDVTElementWrapper))
      return "";
    AbstractRfTreeElementWrapper wrapper = (AbstractRfTreeElementWrapper) element;
    Object rfElement = wrapper.getRfElement();

    // Matched wrappers are set in bold before the text is chosen, whatever the element type.
    if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null && columnIndex == 0)
      setBoldFont(wrapper);

    if (rfElement instanceof ELanguageElement && columnIndex == 0)
    {
      return (String) ((ELanguageElement) rfElement).getInfo();
    }
    else if (rfElement instanceof ESequenceTreeNode)
    {
      String pkgName = "";
      // The package prefix is added only when PREPEND_TEXT holds "package" and the node has a
      // sequence; otherwise pkgName stays empty and joinQualifiedLabel shows the bare label.
      if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT) == "package")
      {
        RfStruct seq = ((ESequenceTreeNode) rfElement).getSequence();
        
        if (seq != null)
          pkgName = seq.getPackageName();
      }
      
      String seqName = ((ESequenceTreeNode) rfElement).getLabel();
      switch (columnIndex)
      {
        case 0:
          return joinQualifiedLabel(seqName, pkgName);
        default:
          String comment = ((ESequenceTreeNode) rfElement).getCommentBlock();
          // Columns after the first show the node's comment, with a null comment treated as empty.
          return ViewsUtils.abbreviateText(comment != null ? comment : "", 100, true);
      }
    }
    else if (rfElement instanceof String)
    {
      // String elements show no text in any column.
      return "";
    }
    else if (rfElement instanceof RfNamedElement && columnIndex == 0)
    {
      return typesLabelProvider.getText(wrapper);
    }
    return res;
  }

  @Override
  public String getTextForSearch(Object element)
  {
    StringBuilder sb = new StringBuilder();
    // The search text is the column 0 and column 1 texts joined by a space, so a search can match
    // a sequence's label or its comment.
    sb.append(getColumnText(element, 0)).append(" ").append(getColumnText(element, 1));
    return sb.toString();
  }

}
