package ro.evvono.dvt.diagrams.wavedrom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Model for bit fields diagram
 */
public class BitFieldModel {

  /**
   * Default bitfield template
   */
  public static final String DEFAULT_TEMPLATE = "{reg: [{}], config:{bits:32}}";
  
  /**
   * Formats in which the bit fields table can be exported
   */
  public enum BitFieldTableExportFormat {
    CSV,
    MarkDown,
    AsciiDoc,
    rST
  }

  /**
   * Number of bits taken by a folded field
   */
  private static final int COLLAPSED_BITS = 3;
  
  /**
   * Struct, union, enum, field legend for non-reg bit field view
   */
  private static final String LEGEND_STRUCT = "legend: {struct: 4, union: 7, enum: 5, field: 3}";
  /**
   * Record, array, enum, scalar legend for non-reg bit field view
   */
  private static final String LEGEND_RECORD = "legend: {record: 4, array: 6, enum: 5, scalar: 3}";

  /**
   * Path of register or struct model
   */
  private String path;
  /**
   * Offset of register or struct model
   */
  private int offset;
  /**
   * Name of register or struct model
   */
  private String name;
  /**
   * Size of register or struct model
   */
  private int size;
  /**
   * Total bits of the last built diagram
   */
  private int totalBits;
  /**
   * All fields of a register or struct model
   */
  private Map<Integer, List<BitField>> fields = new HashMap<>();
  /**
   * Input register or struct model
   */
  private IBitFieldRegister register;
  /**
   * View mode of the generated model
   */
  public BitfieldViewMode viewMode;

  /**
   * Constructor
   *
   * @param register register or struct model
   * @param e reference element
   * @param size size of the entity
   * @param fields fields of the entity
   */
  public BitFieldModel(IBitFieldRegister register, IRfNamedElement e, int size, Map<Integer, List<BitField>> fields) {
    this.register = register;
    this.size = size;
    this.fields = fields;
    viewMode = PrefConst.getBitfieldViewMode();
    // A type alias supplies its own name and declaration location. Otherwise the register itself
    // must be an IRfNamedElement for the casts below.
    if (e instanceof IRfTypeAliasElement) {
      name = e.getName();
      offset = e.getDeclaration().getStartOffset();
      path = e.getDeclaration().getParserPath().path;
    } else {
      name = ((IRfNamedElement)register).getName();
      offset = ((IRfNamedElement)register).getDeclaration().getStartOffset();
      path = ((IRfNamedElement)register).getDeclaration().getParserPath().path;
    }
  }
  
  /**
   * Factory method to generate another bit field model
   * @param bit other bit field model
   * @param viewMode new view mode of the model
   * @return new bit field model 
   */
  public BitFieldModel withViewMode(BitFieldModel bit, BitfieldViewMode viewMode) {
    // The copy shares the fields map and register with the source model, so changes to that map
    // are seen by both. It is built from the bit argument, not from this instance.
    BitFieldModel b = new BitFieldModel();
    b.register = bit.register;
    b.size = bit.size;
    b.fields = bit.fields;
    b.name = bit.name;
    b.offset = bit.offset;
    b.path = bit.path;
    b.viewMode = viewMode;
    return b;
  }
  
  /**
   * Private constructor
   */
  private BitFieldModel() {

  }

  /**
   * Used to distinguish between register based bitfield and other kinds of structs
   *
   * @return true when the bitfield is register based, false otherwise
   */
  public boolean isRegisterBased() {
    return (register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.VLOG_UVM_REG
        || register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.ELANG_VR_AD);
  }

  /**
   * Build one or more diagrams; in split mode each one covers 32 bits
   * The returned list starts with the diagram of the most significant bits
     */
  private List<String> buildPages() {
    List<String> diagrams = new ArrayList<>();
    StringBuilder diagramBuilder = new StringBuilder();
    int lanes = 0;
    int diagramSize = 32;
    // Padding added to the most significant page so that the total size is a multiple of 32 bits
    int fillSize = 0;
    int sizeLeft = size;
    
    // Split mode pads the width up to the next multiple of 32, e.g. a size of 40 becomes 64 with
    // fillSize 24, so every page spans exactly 32 bits. Sizes of 32 or less are never padded.
    if (viewMode == BitfieldViewMode.SPLIT && sizeLeft > diagramSize && sizeLeft % diagramSize != 0) {
      int newLen = (sizeLeft / diagramSize + 1) * diagramSize;
      fillSize = newLen - sizeLeft;
      sizeLeft = newLen;
    }
    
    // Pages are built from the most significant end down. In split mode the first page starts 32
    // bits below the padded size; in other modes one page covers the whole range from 0.
    int startPos = viewMode == BitfieldViewMode.SPLIT ? Math.max(0, sizeLeft - diagramSize) : 0;
    int endPos = sizeLeft;

    // Each pass emits one page and then moves the window 32 bits lower, so the list starts with
    // the most significant page. With a size of 64 the pages cover 32..64 and then 0..32.
    while (endPos > 0) {
      List<String> labels = new ArrayList<>();
      int compressedCount = 0;
      diagramBuilder.append("{reg: [\n");
      boolean wasHole = false;
      entries:
      for (Map.Entry<Integer, List<BitField>> f : fields.entrySet()) {
        int beginLoc = startPos;
        int endLoc = endPos;
        for (BitField bf : f.getValue()) {
          if (beginLoc == endLoc) {
            break;
          }
          // add hole info
          int holeLen = bf.getPosition() - beginLoc;
          if (holeLen > 0) {
            diagramBuilder.append("{bits:" + holeLen + ", type: 1},\n");
            beginLoc = bf.getPosition();
          }
          // Fields that end at or below the page's lower bound belong to a lower page and are
          // skipped.
          if (bf.getPosition() + bf.getSize() <= beginLoc) {
            continue;
          }
          // Fields are expected in ascending position order. The first field at or past the upper
          // bound ends this lane, and nothing above the page is drawn.
          if (bf.getPosition() >= endLoc) {
            break;
          }
          // Fields that straddle a page border are clipped on both sides. For example, a field at
          // 28 of size 8 on page 32..64 contributes 4 bits, because 36 − 32 = 4.
          int len = bf.getSize();
          if (bf.getPosition() < beginLoc) {
            len -= beginLoc - bf.getPosition();
          }
          if (bf.getPosition() + bf.getSize() > endLoc) {
            len -= bf.getPosition() + bf.getSize() - endLoc;
          }
          if (bf.getName().isEmpty() && !isRegisterBased()) {
            // The page width excludes the padding. An unnamed field that fills the whole page,
            // right after a lane that was also entirely a hole, drops this lane before it is
            // counted, so runs of empty lanes collapse into one.
            if (wasHole && len == endPos - startPos - fillSize) {
              // a whole-page hole already follows a whole-page hole: this lane is skipped
              continue entries;
            } else {
              diagramBuilder.append("{bits:").append(len).append("}").append(",\n");
              if (len == endPos - startPos - fillSize) {
                wasHole = true;
              }
            }
          } else {
            // A folded reserved field is drawn as COLLAPSED_BITS wide and labelled "...". Its true
            // length is still used below to advance the cursor.
            diagramBuilder.append("{bits:")
              .append(isFoldedField(bf) ? COLLAPSED_BITS : len)
              .append(',')
              .append("name:'")
              .append(isFoldedField(bf) ? "..." : bf.getName())
              .append('\'').append(',')
              .append("type:").append(bf.getColorIndex()).append(',');
            if (isRegisterBased()) {
              diagramBuilder.append("attr:'").append(bf.getAccess()).append('\'');
              if (isFoldedField(bf)) {
                // Counts the bits hidden by folding so that the config bit total shrinks to match
                // what is drawn.
                compressedCount += len - COLLAPSED_BITS;
              }
            } else {
              diagramBuilder.append("rect: {parent:'").append(bf.getParent()).append('\'').append('}');
            }
            diagramBuilder.append("},\n");
            wasHole = false;
          }
          beginLoc += len;
       }
        // The padding is appended to every lane of the page it applies to, which is only the
        // first, most significant page; fillSize is reset to 0 after that page.
        if (fillSize > 0) {
          diagramBuilder.append("{bits:").append(fillSize).append("}").append(",\n");
        }
        ++lanes;
        if (lanes == 1) {
          labels.add("'↪'");
        } else {
          labels.add("' '");
        }
      }
      diagramBuilder.append("]\n");
      // The total is the page width times the lane count, minus the folded bits of all lanes. For
      // example, a 32-bit page with one 10-bit reserved field folded to 3 gives 32 − 7 = 25.
      totalBits = (endPos - startPos) * lanes - compressedCount;

      int hspace;
      // In the non-register linked view the width grows with size, 25 units per bit, but never
      // drops below 900.
      if (!isRegisterBased() && viewMode == BitfieldViewMode.LINKED) {
        hspace = Math.max(this.size * 25, 900);
      } else {
        hspace = 900;
      }

      String legend = "";
      // The legend is added only to the first, most significant page of a non-register diagram.
      // VHDL records get record/array names; everything else gets struct/union names.
      if (!isRegisterBased() && diagrams.isEmpty()) {
        legend = ((IRfNamedElement)this.register).getLanguageKind() == LanguageKind.VHDL ? LEGEND_RECORD : LEGEND_STRUCT;
      }

      // Margin and left lane labels appear only when split mode actually produces more than one
      // 32-bit page. The offset makes the bit numbering start at the page's low bound, and hflip
      // puts the MSB on the left.
      diagramBuilder.append(',')
              .append("config:{")
              .append("bits:").append(totalBits).append(',')
              .append(this.size > 32 && viewMode == BitfieldViewMode.SPLIT ? "margin: {left: 20}," : "")
              .append("lanes: ").append(lanes).append(',')
              .append("hspace: ").append(hspace).append(',')
              .append("offset: ").append(startPos).append(',')
              .append(this.size > 32 && viewMode == BitfieldViewMode.SPLIT
                      ? "label: {left: [" + labels.stream().collect(Collectors.joining(",")) + "]},"
                      : "")
              .append("sparse: true, compact: true").append(',')
              .append("hflip: true").append(',')
              .append(this.size > 999 ? "fontsize: 10" : "fontsize: 12").append(',')
              .append("trim: 7").append(',')
              .append(legend)
              .append('}')
              .append('}')
              .append('\n');
      diagrams.add(diagramBuilder.toString());
      // Resets the per-page state. Padding applies only to the first page emitted.
      fillSize = 0;
      diagramBuilder.setLength(0);
      lanes = 0;
      endPos = startPos;
      startPos = Math.max(0, startPos - diagramSize);
    }

    return diagrams;
  }

  /**
   * Generate HTML code for external preview
   *
   * @param darkMode flag for dark mode
   * @return generated html code
   */
  public String toHtmlTable(boolean darkMode) {
    return isRegisterBased() ?
        (register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.VLOG_UVM_REG ?
            buildUvmHtml(darkMode) : buildRegisterHtml(darkMode)) : buildNamedHtml(darkMode);
  }

  /**
   * Generate html for register
   * @param darkMode flag for dark mode
   * @return generated html code
   */
  private String buildRegisterHtml(boolean darkMode) {
    StringBuilder names = new StringBuilder();
    // The table height is 20 units per non-reserved row plus one header row, taken from the lane
    // keyed 0 only. Other lanes still add rows without adding height.
    int height = (int)((fields.get(0).stream().filter(f -> !f.isReserved()).count() + 1) * 20);
    names.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" width=\"900\" height=\"" +
        height + "\">");
    names.append("<div " + (darkMode ? "class=\"dark-mode\"" : "") + " xmlns=\"http://www.w3.org/1999/xhtml\">");
    names.append("<table style=\"text-align: start;\" width=\"900px\" >")
            .append("<thead>")
            .append("<tr>")
            .append("<th style= \"width: 25%;\">Field</th>")
            .append("<th style= \"width: 15%;\">Type</th>")
            .append("<th style= \"width: 15%;\">Position</th>")
            .append("<th style= \"width: 15%;\">Size</th>")
            .append("<th style= \"width: 15%;\">Access</th>")
            .append("<th style= \"width: 15%;\">Reset</th>")
            .append("</thead>")
            .append("<tbody>");
    for (var entry : fields.entrySet()) {
      entry.getValue().stream().filter(f -> !f.isReserved()).forEach(f ->
              names.append("<tr>")
              .append("<td title=\"" + f.getName() + "\">" + f.getName() + "</td>")
              .append("<td>" + f.getType() + "</td>")
              .append("<td>" + f.getPosition() + "</td>")
              .append("<td>" + f.getSize() + "</td>")
              .append("<td>" + f.getAccess() + "</td>")
              .append("<td>" + f.getReset() + "</td>")
              .append("</tr>")
      );
    }
    names.append("</tbody>")
            .append("</table>")
            .append("</div>")
            .append("</foreignObject>");
    return names.toString();
  }

  /**
   * Build a list of all bitfields
   *
   * @return all bitfields from all register fields of a struct
   */
  public List<BitField> getAllFields() {
    List<BitField> allFields = fields.values().stream()
            .flatMap(List::stream)
            .collect(Collectors.toList());

    if (!isRegisterBased()) {
      // sort by start position
      allFields.sort((first, second) -> first.getPosition() - second.getPosition());
    }

    return allFields;
  }

  /**
   * Generate html for named field type
   * @param darkMode flag for dark mode
   * @return generated html code
   */
  public String buildNamedHtml(boolean darkMode) {
    StringBuilder names = new StringBuilder();
    List<BitField> allFields = getAllFields();

    // Height counts named fields plus the header row, 20 units each. This matches the rows
    // emitted, since unnamed fields are skipped.
    int height = (int)(allFields.stream().filter(f -> !f.getName().isEmpty()).count() + 1) * 20;

    names.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" width=\"900\" height=\"" +
            height + "\">");
    names.append("<div " + (darkMode ? "class=\"dark-mode\"" : "") + " xmlns=\"http://www.w3.org/1999/xhtml\">");
    names.append("<table style=\"margin: auto; text-align: start;\" width=\"900px\" >")
            .append("<thead>")
            .append("<tr>")
            .append("<th style=\"width: 40%\">Name</th>")
            .append("<th style=\"width: 40%\">Type</th>")
            .append("<th style=\"width: 10%\">Position</th>")
            .append("<th style=\"width: 10%\">Size</th>")
            .append("</thead>")
            .append("<tbody>");

    for (BitField f : allFields) {
      if (f.getName().isEmpty()) {
        continue;
      }

      names.append("<tr>")
              .append("<td title=\"" + f.getName() + "\">" + f.getStyledParent() + f.getName() + "</td>")
              .append("<td title=\"" + f.getType() + "\">" + f.getType() + "</td>")
              .append("<td>" + f.getPosition() + "</td>")
              .append("<td>" + f.getSize() + "</td>")
              .append("</tr>");
    }

    names.append("</tbody>")
            .append("</table>")
            .append("</div>")
            .append("</foreignObject>");

    return names.toString();
  }

  /**
   * Generate html for UVM register
   * @param darkMode flag for dark mode
   * @return generated html code
   */
  public String buildUvmHtml(boolean darkMode) {
    StringBuilder names = new StringBuilder();
    int height = (int)((fields.get(0).stream().filter(f -> !f.isReserved()).count() + 1) * 20);
    names.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" width=\"900\" height=\"" +
        height + "\">");
    names.append("<div " + (darkMode ? "class=\"dark-mode\"" : "") + " xmlns=\"http://www.w3.org/1999/xhtml\">");
    names.append("<table style=\"text-align: start;\" width=\"900px\" >")
            .append("<thead>")
            .append("<tr>")
            .append("<th style= \"width: 20%;\">Field</th>")
            .append("<th style= \"width: 5%;\">Size</th>")
            .append("<th>Position</th>")
            .append("<th style= \"width: 7%;\">Access</th>")
            .append("<th>Volatility</th>")
            .append("<th style= \"width: 7%;\">Reset</th>")
            .append("<th style= \"width: 12%;\">Has Reset</th>")
            .append("<th style= \"width: 15%;\">Randomized</th>")
            .append("<th>Accessible</th>")
            .append("</thead>")
            .append("<tbody>");
    for (var entry : fields.entrySet()) {
      entry.getValue().stream().filter(f -> !f.isReserved()).forEach(f ->
          names.append("<tr>")
              .append("<td title=\"" + f.getName() + "\">" + f.getName() + "</td>")
              .append("<td>" + f.getSize() + "</td>")
              .append("<td>" + f.getPosition() + "</td>")
              .append("<td>" + f.getAccess() + "</td>")
              .append("<td>" + f.getVolatility() + "</td>")
              .append("<td>" + f.getReset() + "</td>")
              .append("<td>" + f.getHasReset() + "</td>")
              .append("<td>" + f.getRandomized() + "</td>")
              .append("<td>" + f.getAccessible() + "</td>")
              .append("</tr>")
      );
    }
    names.append("</tbody>")
            .append("</table>")
            .append("</div>")
            .append("</foreignObject>");
    return names.toString();
  }

  /**
   * Facade method to export the table in external formats
   *
   * @param format format of the exported table
   * @return the exported fields table into the required format
   */
  public String exportTable(BitFieldTableExportFormat format) {
    switch (format) {
      case CSV:
        return exportCsv();
      case MarkDown:
        return  exportMarkdown();
      case AsciiDoc:
        return exportAsciiDoc();
      case rST:
        return exportRst();
    }
    // Reached only if a new format constant is added without a case above.
    return "";
  }

  /**
   * Exports the register to CSV
   *
   * @return the generated CSV
   */
  private String exportCsv() {
    StringBuilder builder = new StringBuilder();

    List<String> headers = register.getBitFieldKind().getTableHeaders();
    builder.append(headers.stream().collect(Collectors.joining(", "))).append('\n');
    getAllFields().stream().filter(f -> !f.getName().isEmpty()).forEach(f ->
        builder.append(IntStream.range(0, headers.size()).mapToObj(j -> cellText(f, j))
            .collect(Collectors.joining(", "))).append("\n"));

    return builder.toString();
  }

  /**
   * Exports register table to MarkDown
   *
   * @return generated MarkDown table
   */
  private String exportMarkdown() {
    StringBuilder builder = new StringBuilder("| ");
    List<String> headers = register.getBitFieldKind().getTableHeaders();
    List<Integer> colWidths = columnWidths();
    IntStream.range(0, headers.size()).forEach(i ->
        builder.append(headers.get(i)).append(StringUtils.repeat(" ", colWidths.get(i) - headers.get(i).length())).append("| "));
    builder.append("\n");
    IntStream.range(0, headers.size()).forEach(i ->
            builder.append("|:").append(StringUtils.repeat("-", colWidths.get(i) - 1)).append(":"));
    builder.append("|\n");

    // MarkDown table rows are enclosed in pipes (|)
    getAllFields().stream().filter(f -> !f.getName().isEmpty()).forEach(f -> {
          builder.append("| ");
          IntStream.range(0, headers.size()).forEach(j ->
              builder.append(cellText(f, j)).append(StringUtils.repeat(" ", colWidths.get(j) - cellText(f, j).length())).append("| "));
          builder.append("\n");
        });

    return builder.toString();
  }

  /**
   * Exports register table to AsciiDoc
   *
   * @return the generated AsciiDoc
   */
  private String exportAsciiDoc() {
    StringBuilder builder = new StringBuilder();
    List<String> headers = register.getBitFieldKind().getTableHeaders();
    List<Integer> colLengths = columnWidths();

    Integer width = 10;
    builder.append("[%header,cols=\"");
    builder.append(width).append(StringUtils.repeat(", " + width , headers.size() - 1));
    builder.append("\"]\n|===").append("\n");

    IntStream.range(0, headers.size()).forEach(i -> builder.append("| ").append(headers.get(i)).append(StringUtils.repeat(" " , colLengths.get(i) - headers.get(i).length())));
    builder.append("\n");

    getAllFields().stream().filter(f -> !f.getName().isEmpty()).forEach(f -> {
      IntStream.range(0, headers.size()).forEach(j ->
          builder.append("| ").append(cellText(f, j)).append(StringUtils.repeat(" ", colLengths.get(j) - cellText(f, j).length())));
          builder.append("\n");
      });
    builder.append("|===");

    return builder.toString();
  }

  /**
   * Exports register table to reStructuredText (rST)
   *
   * @return the generated rST
   */
  private String exportRst() {
    StringBuilder builder = new StringBuilder(".. list-table:: Bit Fields of ").append(getName2()).append("\n");

    List<String> headers = register.getBitFieldKind().getTableHeaders();
    builder.append("   :widths: ");
    headers.stream().forEach(h -> builder.append(10).append(" "));
    builder.append("\n");
    builder.append("   :header-rows: 1\n");

    builder.append("   * - ").append(headers.stream().collect(Collectors.joining("\n     - "))).append("\n");

    getAllFields().stream().filter(f -> !f.getName().isEmpty()).forEach(f -> {
      builder.append("   * - ");
      builder.append(IntStream.range(0, headers.size()).mapToObj(j -> cellText(f, j))
          .collect(Collectors.joining("\n     - "))).append("\n");
    });

    return builder.toString();
  }

  /**
   * Get the text of one field cell based on its column
   *
   * @param field input field that needs its cell text
   * @param colNr the position of field desired content
   *
   * @return a text based on the desired column
   */
  private String cellText(BitField field, int colNr) {
    switch (colNr) {
      case 0: {
        return field.getParent().isEmpty() ? field.getName() : field.getParent() + "." + field.getName();
      }
      case 1:
        return (register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.VLOG_UVM_REG ? 
            String.valueOf(field.getSize()) : field.getType());
      case 2:
        return String.valueOf(field.getPosition());
      case 3:
        return (register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.VLOG_UVM_REG ?
            (field.getAccess()) : String.valueOf(field.getSize()));
      case 4: {
        return (register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.ELANG_VR_AD ?
            (field.getAccess()) : String.valueOf(field.getVolatility()));
      }
      case 5: {
        return String.valueOf(field.getReset());
      }
      case 6: {
        return String.valueOf(field.getHasReset());
      }
      case 7: {
        return String.valueOf(field.getRandomized());
      }
      case 8: {
        return String.valueOf(field.getAccessible());
      }
      default:
        return "";
    }
  }

  /**
   * Compute all column widths of bit fields table
   *
   * @return a list of column widths
   */
  private List<Integer> columnWidths() {
    Integer padding = 4;
    List<String> headers = register.getBitFieldKind().getTableHeaders();
    List<Integer> colWidths = new ArrayList<>(headers.size());
    List<BitField> allFields = fields.values().stream().flatMap(List::stream).collect(Collectors.toList());

    ListIterator<String> listIterator = headers.listIterator();
    while (listIterator.hasNext()) {
      // The widest non-reserved cell is looked up for the column at nextIndex before next()
      // advances the iterator. Reordering the calls below would shift every column by one.
      Optional<BitField> widestField = allFields.stream().filter(f -> !f.isReserved()).max(Comparator.comparing(f -> (cellText(f, listIterator.nextIndex())).length()));
      // There were some bit fields otherwise default width is used
      if (widestField.isPresent()) {
        // Get the max from header and selected column content
        int maxCol = Math.max(cellText(widestField.get(), listIterator.nextIndex()).length(), listIterator.next().length()) + padding;
        colWidths.add(maxCol);
      } else {
        colWidths.add(listIterator.next().length() + padding);
      }
    }
    return colWidths;
  }

  /**
   * Returns the name of struct/register
   *
   * @return the name of struct/register
   */
  public String getName2() {
    return name;
  }

  /**
   * @return path of model
   */
  public String getPath() {
    return path;
  }

  /**
   * @return offset
   */
  public int getOffset() {
    return offset;
  }

  /**
   * @return size
   */
  public int getSize() {
    return size;
  }

  /**
   * @return JSON with the bit indices of the fields in the diagram and in the register,
   *         or null when the model is not register based or is split
   */
  public String getBitIndexJson() {
    // The index mapping is only meaningful when folding can occur in a single unsplit diagram of a
    // register.
    if (!isRegisterBased()) {
      return null;
    }

    if (viewMode == BitfieldViewMode.SPLIT) {
      return null;
    }

    JSONObject o = new JSONObject();
    JSONArray old = new JSONArray();
    JSONArray younew = new JSONArray();

    try {
      int compressedCount = 0;
      // For each field, the start and end bit are written in drawn coordinates (old, shifted left
      // by previously folded bits) and in real coordinates (new), as pairs. Only the lane keyed 0
      // is used. For example, a reserved field at 4 of size 10 that is folded maps 4..13 to 4..6,
      // and the next field at 14 maps to drawn index 7.
      for (BitField f : fields.get(0)) {
        int bits = f.getSize();
        if (isFoldedField(f)) {
          bits = COLLAPSED_BITS;
        }
        old.put(f.getPosition() - compressedCount);
        younew.put(f.getPosition());

        old.put(f.getPosition() - compressedCount + bits - 1);
        younew.put(f.getPosition() + f.getSize() - 1);
        if (isFoldedField(f)) {
          compressedCount += (f.getSize() - COLLAPSED_BITS);
        }
      }
      o.put("oldIndices", old);
      o.put("newIndices", younew);
    } catch (JSONException e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return o.toString();
  }

  /**
   * @return true if fields is empty, false otherwise
   */
  public boolean isEmpty2() {
    return fields.isEmpty();
  }

  /**
   * @return list of diagram pages
   */
  public List<String> getDiagramPages() {
    return buildPages();
  }

  /**
   * @return diagram header
   */
  public String getDiagramHeader() {
    return register.getBitFieldDiagramHeader();
  }

  /**
   * Decides whether or not a {@link BitField field} should be rendered as folded or not
   * @param bf bit field to check whether it is folded.
   * @return true if folded mode is on, it is a register based field 
   *         and the size of it is greater than {@link BitFieldModel#COLLAPSED_BITS}, false otherwise.
   */
  private boolean isFoldedField(BitField bf) {
    // Only reserved register fields in linked view are folded, and only if they are wider than
    // COLLAPSED_BITS, so folding always saves at least one bit.
    return viewMode == BitfieldViewMode.LINKED &&
           isRegisterBased() &&
           bf.isReserved() &&
           bf.getSize() > COLLAPSED_BITS;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // The hash uses a subset of what equals compares (path is left out), which is still consistent
    // with equals.
    return Objects.hash(offset, fields, name, size, viewMode.toString());
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    BitFieldModel other = (BitFieldModel) obj;
    return Objects.equals(path, other.path)
        && offset == other.offset
        && Objects.equals(fields, other.fields)
        && Objects.equals(name, other.name)
        && size == other.size
        && viewMode.equals(other.viewMode);
  }

}
