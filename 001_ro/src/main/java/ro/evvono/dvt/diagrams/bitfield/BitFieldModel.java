/*
 * Holds a register's bit fields, grouped into lists under integer keys, and turns them into
 * diagram payloads: buildLanes writes text register descriptions, one per chunk of bits, and toSvg
 * writes an HTML table inside an SVG foreignObject. The register kind decides the output:
 * VLOG_UVM_REG and ELANG_VR_AD registers get their own table layouts, abbreviated reserved gaps
 * and an index mapping, and all other kinds get a simple table and a legend. View mode, lane width
 * and pixels per bit are read from preferences at construction and again by reloadPrefs, and they
 * take part in equals and hashCode. getHeaders, getRows and getCell expose the same fields to a
 * generic table view.
 */
package ro.evvono.dvt.diagrams.bitfield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister.BitFieldKind;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.diagrams.tables.ITableRowData;
import ro.evvono.dvt.diagrams.tables.ITableWrapper;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;

public final class BitFieldModel implements JavascriptDiagramPayload, ITableWrapper {
	/**
	 * An empty 32-bit register in the same reg/config shape that buildLanes produces.
	 */
	public static final String EMPTY_TEMPLATE = "{reg: [{}], config:{bits: 32}}";
	/**
	 * Width in bits at which an abbreviated reserved field is drawn instead of its real size.
	 */
	private static final int ELLIPSIS_BITS = 3;
	/**
	 * Legend numbers match BitField.Color indices, which are used as each field's type, e.g. 4 is
	 * BLUE and 7 is PURPLE; buildLanes uses the record legend for VHDL registers.
	 */
	private static final String LEGEND_STRUCT = "legend: {struct: 4, union: 7, enum: 5, field: 3}";
	private static final String LEGEND_RECORD = "legend: {record: 4, array: 6, enum: 5, scalar: 3}";

	/**
	 * Each entry becomes one lane in every chunk that buildLanes writes; buildLanes expects each
	 * list in ascending position order, because it fills the space before each field starting from
	 * where the previous field ended.
	 */
	private Map<Integer, List<BitField>> fields = new HashMap<>();
	private IBitFieldRegister register;
	private String name;
	private String path;
	private int offset;
	private int diagramSize;
	/**
	 * Total bit width of the last chunk written, recomputed by buildLanes and not carried over by
	 * copy().
	 */
	private int configBits;
	/**
	 * Public and overwritten by reloadPrefs; buildLanes and the index mapping read them afresh on
	 * every call.
	 */
	public BitfieldViewMode viewMode;
	public int bitsPerLane;
	public int hspaceFactor;


	/**
	 * A type alias names the diagram after itself and its own declaration; any other element
	 * defers to the register, which must then also be an IRfNamedElement or the cast fails.
	 */
	public BitFieldModel(IBitFieldRegister register, IRfNamedElement element, int diagramSize, Map<Integer, List<BitField>> mapFields) {
		this.register = register;
		this.diagramSize = diagramSize;
		this.fields = mapFields;
		this.viewMode = PrefConst.getBitfieldViewMode();
		this.bitsPerLane = PrefConst.getBitfieldSplitModeLaneWidth();
		this.hspaceFactor = PrefConst.getBitfieldPixelsPerBit();
		if (element instanceof IRfTypeAliasElement) {
			name = element.getName();
			offset = element.getDeclaration().getStartOffset();
			path = element.getDeclaration().getParserPath().path;
		} else {
			name = ((IRfNamedElement) register).getName();
			offset = ((IRfNamedElement) register).getDeclaration().getStartOffset();
			path = ((IRfNamedElement) register).getDeclaration().getParserPath().path;
		}
	}

	private BitFieldModel() {
	}

	/**
	 * The copy shares the register and the fields map with the original, so changes to the lists
	 * show in both; configBits is left at 0 until buildLanes runs.
	 */
	public static BitFieldModel copy(BitFieldModel orig) {
		BitFieldModel copy = new BitFieldModel();
		copy.register = orig.register;
		copy.diagramSize = orig.diagramSize;
		copy.fields = orig.fields;
		copy.name = orig.name;
		copy.path = orig.path;
		copy.offset = orig.offset;
		copy.viewMode = orig.viewMode;
		copy.bitsPerLane = orig.bitsPerLane;
		copy.hspaceFactor = orig.hspaceFactor;
		return copy;
	}

	/**
	 * Returns this so a refresh can be chained; because these values feed equals and hashCode,
	 * both can change after the call.
	 */
	public BitFieldModel reloadPrefs() {
		this.viewMode = PrefConst.getBitfieldViewMode();
		this.bitsPerLane = PrefConst.getBitfieldSplitModeLaneWidth();
		this.hspaceFactor = PrefConst.getBitfieldPixelsPerBit();
		return this;
	}

	public boolean isVrOrUvmRegister() {
		return register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.VLOG_UVM_REG ||
			       register.getBitFieldKind() == BitFieldKind.ELANG_VR_AD;
	}

	/**
	 * Build a list of register descriptions, one string for each range of bits.
	 */
	private List<String> buildLanes() {
		final int MIN_HSPACE = 900;
		ArrayList<String> svgLanes = new ArrayList<>();
		StringBuilder bitsSequence = new StringBuilder();
		int padding = 0;
		int right = diagramSize;
		// In SPLIT mode the top is rounded up to a whole number of lanes: diagramSize 40 with
		// 32-bit lanes gives right 64 and padding 24, which is filled after the fields in the
		// first chunk only.
		if (viewMode == BitfieldViewMode.SPLIT && diagramSize > bitsPerLane && diagramSize % bitsPerLane != 0) {
			int newRight = (diagramSize / bitsPerLane + 1) * (bitsPerLane);
			padding = newRight - diagramSize;
			right = newRight;
		}
		// Chunks are written from the highest range downward; outside SPLIT mode the single chunk
		// spans 0 to diagramSize.
		int left = viewMode == BitfieldViewMode.SPLIT ? Math.max(0, right - bitsPerLane) : 0;
		int newRight = right;
		
		int configurationWidth;
		// Linked diagrams of other register kinds scale at 25 pixels per bit, e.g. 64 bits gives
		// 1600; all other cases use the lane width times pixels per bit, and neither result drops
		// below 900.
		if (!isVrOrUvmRegister() && viewMode == BitfieldViewMode.LINKED) {
			configurationWidth = Math.max(diagramSize * 25, 900);
		} else {
			configurationWidth = Math.max(MIN_HSPACE, Math.min(bitsPerLane, diagramSize) * hspaceFactor);
		}

		// Each pass writes one chunk covering bits left to newRight, then moves the window down by
		// bitsPerLane until newRight reaches 0.
		while (newRight > 0) {
			List<String> lanesLabels = new ArrayList<String>();
			int hspaceExtra = 0;
			bitsSequence.append("{reg: [\n");
			int lanesPerSubdiagram = 0;

			boolean gapWasPrinted = false;
			entries:
			for (Map.Entry<Integer, List<BitField>> entry : fields.entrySet()) {
				// currentBit tracks how far this lane is filled, and newLeft is the chunk's upper
				// bound.
				int currentBit = left;
				int newLeft = newRight;
				Iterator<BitField> iter = entry.getValue().iterator();
				while (iter.hasNext()) {
					BitField bitfield = iter.next();
					if (currentBit != newLeft) {

						// The space before the field is filled with an unnamed block of type 1,
						// which is the BLACK index.
						if (bitfield.getPosition() - currentBit > 0) {
							bitsSequence
															.append("{bits:")
															.append(bitfield.getPosition() - currentBit)
															.append(", type: 1},\n");
							currentBit = bitfield.getPosition();
						}
						// Fields ending at or below the filled point lie below this chunk and are
						// skipped.
						if (bitfield.getPosition() + bitfield.getSize() <= currentBit) {
							continue;
						}
						// Clips the field to the chunk: with a chunk from 32 to 64, a field at 28
						// of size 8 loses the 4 bits below 32 and is drawn as 4 bits.
						if (bitfield.getPosition() < newLeft) {
							int bits = bitfield.getSize();
							if (bitfield.getPosition() < currentBit) {
								bits -= currentBit - bitfield.getPosition();
							}
							if (bitfield.getPosition() + bitfield.getSize() > newLeft) {
								bits -= (bitfield.getPosition() + bitfield.getSize() - newLeft);
							}
							// Outside UVM/VR registers, unnamed fields become bare blocks with no
							// name or type.
							if (bitfield.getName().isEmpty() && !isVrOrUvmRegister()) {
								if (gapWasPrinted && bits == newRight - left - padding) {
									// a gap covering the whole range was already printed: this entry adds no lane
									continue entries;
								}
								bitsSequence.append("{bits:").append(bits).append("}").append(",\n");
								// Records a gap that fills the whole unpadded chunk, e.g. 32 bits
								// over 0 to 32, so that later lanes holding the same full-width
								// gap are dropped.
								if (bits == newRight - left - padding) {
									gapWasPrinted = true;
								}
							} else {
								// An abbreviated reserved field is drawn as 3 bits labelled with
								// an ellipsis.
								bitsSequence.append("{bits:").append(isAbbreviated(bitfield) ? ELLIPSIS_BITS : bits).append(',')
												.append("name:'").append(isAbbreviated(bitfield) ? "..." : bitfield.getName()).append('\'').append(',')
												.append("type:").append(bitfield.getColorIndex()).append(',');
								if (isVrOrUvmRegister()) {
									bitsSequence.append("attr:'").append(bitfield.getAccess()).append('\'');
									if (isAbbreviated(bitfield)) {
										// Adds up the bits hidden by ellipses so that configBits
										// can be reduced by them.
										hspaceExtra += bits - ELLIPSIS_BITS;
									}
								} else {
									bitsSequence.append("rect: {parent:'").append(bitfield.getParent()).append('\'').append('}');
								}
								bitsSequence.append("},\n");
								gapWasPrinted = false;
							}
							currentBit += bits;
						} else {
							// This field and any later ones start at or above the chunk top, so
							// they belong to higher chunks.
							break;
						}
					} else {
						// The lane is already filled up to the chunk top.
						break;
					}

				}
				// Padding is nonzero only while the first chunk is written, so only the top lanes
				// are padded.
				if (padding > 0) {
					bitsSequence.append("{bits:").append(padding).append("}").append(",\n");
				}
				// The first lane of each chunk gets the marker label and the rest get a blank one;
				// the labels are written only in SPLIT mode when there are more bits than one lane
				// holds.
				if (lanesPerSubdiagram == 0) {
					lanesLabels.add("'\u21AA'");
				} else {
					lanesLabels.add("' '");
				}
				lanesPerSubdiagram++;
			}
			bitsSequence.append("]\n");
			// Total bits across all lanes of this chunk, less the bits dropped by ellipses in all of
			// them (hspaceExtra is already summed over the lanes).
			this.configBits = (newRight - left) * lanesPerSubdiagram - hspaceExtra;

			// The legend is added only to the first chunk, and never for UVM/VR registers.
			String legend = !isVrOrUvmRegister() && svgLanes.isEmpty()
					? ((IRfNamedElement) register).getLanguageKind() == LanguageKind.VHDL
							? LEGEND_RECORD
							: LEGEND_STRUCT
					: "";
			// For two lanes over 0 to 32 with nothing abbreviated, bits is 64; offset numbers the
			// chunk from its lower bound.
			bitsSequence.append(',')
										.append("config:{")
										.append("bits:").append(configBits).append(',')
										.append(diagramSize > bitsPerLane && viewMode == BitfieldViewMode.SPLIT ? "margin: {left: 20}," : "")
										.append("lanes: ").append(lanesPerSubdiagram).append(',')
										.append("hspace: ").append(configurationWidth).append(',')
										.append("offset: ").append(left).append(',')
										.append(diagramSize > bitsPerLane && viewMode == BitfieldViewMode.SPLIT ? "label: {left: [" : "")
										.append(diagramSize > bitsPerLane && viewMode == BitfieldViewMode.SPLIT ? lanesLabels.stream().collect(Collectors.joining(",")) + "]}," : "")
										.append("sparse: true, compact: true").append(',')
										.append("hflip: true").append(',')
										.append("fontsize: 12").append(',')
										.append("trim: 7").append(',')
										.append(legend)
										.append('}')
										.append('}')
										.append('\n');

			svgLanes.add(bitsSequence.toString());
			// Resetting padding here keeps every lower chunk unpadded.
			padding = 0;
			bitsSequence.setLength(0);

			newRight = left;
			left = Math.max(0, left - bitsPerLane);
		}

		return svgLanes;
	}

	/**
	 * Build an SVG representation of the bitfields.
	 *
	 * @param darkTheme whether the dark-mode style is used
	 * @return The representation as a svg string.
	 */
	public String toSvg(boolean darkTheme) {
		// UVM registers get buildUvmTable, ELANG_VR_AD registers get buildElangTable, and all
		// others get buildSimpleTable.
		return isVrOrUvmRegister() ? 
				register.getBitFieldKind() == BitFieldKind.VLOG_UVM_REG ? buildUvmTable(darkTheme) : buildElangTable(darkTheme) :
				buildSimpleTable(darkTheme);
	}

	private String buildElangTable(boolean darkTheme) {
		final int HEIGTH_PER_ROW = 20;
		final int WIDTH_TOTAL = 900;
		StringBuilder svgBodyBuilder = new StringBuilder();
		// The row count comes from the list under key 0, which must be present, plus one header
		// row, so 4 non-reserved fields give a height of 100 pixels; the body still prints every
		// list.
		long fullsize = fields.get(0).stream().filter(it -> !it.isReserved()).count() + 1;
		int height = (int) (fullsize * HEIGTH_PER_ROW);
		svgBodyBuilder
			.append(new StringBuilder()
				.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" ")
				.append("width=\"").append(WIDTH_TOTAL).append("\" ")
				.append("height=\"").append(height).append("\">").toString())
			.append(new StringBuilder()
				.append("<div ").append(darkTheme ? "class=\"dark-mode\"" : "").append(" xmlns=\"http://www.w3.org/1999/xhtml\">").toString())
			.append("<table style=\"text-align: start;\" width=\"900px\" >")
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
		for (Map.Entry<Integer, List<BitField>> entry : fields.entrySet()) {
			entry.getValue().stream()
					.filter(it -> !it.isReserved())
					.forEach(field -> {
						svgBodyBuilder.append("<tr>")
								.append(new StringBuilder().append("<td title=\"").append(field.getName()).append("\">")
										.append(field.getName()).append("</td>").toString())
								.append(new StringBuilder().append("<td>")
										.append(field.getType()).append("</td>").toString())
								.append(new StringBuilder().append("<td>")
										.append(field.getPosition()).append("</td>").toString())
								.append(new StringBuilder()
										.append("<td>")
										.append(field.getSize())
										.append("</td>").toString())
								.append(new StringBuilder().append("<td>")
										.append(field.getAccess()).append("</td>").toString())
								.append(new StringBuilder()
										.append("<td>")
										.append(field.getReset()).append("</td>").toString())
								.append("</tr>");
					});
		}
		svgBodyBuilder.append("</tbody>")
									.append("</table>")
									.append("</div>")
									.append("</foreignObject>");
		return svgBodyBuilder.toString();
	}
	
	public List<BitField> getAllFields() {
		// Flattens every list; only rows of registers other than UVM/VR are sorted by position,
		// the rest keep map and list order.
		List<BitField> rows = this.fields.values().stream().flatMap(List::stream).collect(Collectors.toList());
		if (!isVrOrUvmRegister()) {
			rows.sort((a, b) -> a.getPosition() - b.getPosition());
		}
		return rows;
	}

	/**
	 * Generate a table containing the default columns (name, type, position, size) of the given bitfield.
	 * 
	 * @param darkTheme The theme of the svg
	 * @return A svg of the table representing the bitfield register
	 */
	public String buildSimpleTable(boolean darkTheme) {
		StringBuilder svgBodyBuilder = new StringBuilder();
		List<BitField> rows = getAllFields();
		// Height counts only named rows, the same ones printed below, plus a header row, so 5
		// named rows give 120 pixels.
		long fullsize = rows.stream().filter(it -> !it.getName().isEmpty()).count() + 1;
		final int HEIGTH_PER_ROW = 20;
		final int WIDTH_TOTAL = 900;
		int height = (int) (fullsize * HEIGTH_PER_ROW);
		svgBodyBuilder
			.append(new StringBuilder()
					.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" ")
					.append("width=\"").append(WIDTH_TOTAL).append("\" ").append("height=\"").append(height).append("\">").toString())
			.append(new StringBuilder().append("<div ").append(darkTheme ? "class=\"dark-mode\"" : "").append(" xmlns=\"http://www.w3.org/1999/xhtml\">").toString())
			.append("<table style=\"margin: auto; text-align: start;\" width=\"").append(WIDTH_TOTAL).append("px\" >")
			.append("<thead>")
			.append("<tr>")
			.append("<th style=\"width: 40%\">Name</th>")
			.append("<th style=\"width: 40%\">Type</th>")
			.append("<th style=\"width: 10%\">Position</th>")
			.append("<th style=\"width: 10%\">Size</th>")
			.append("</thead>")
			.append("<tbody>");

		for (BitField field : rows) {
			if (!field.getName().isEmpty()) {
				svgBodyBuilder.append("<tr>")
						.append(new StringBuilder()
								.append("<td title=\"").append(field.getName()).append("\">")
								.append(field.getStyledParent())
								.append(field.getName()).append("</td>").toString())
						.append(new StringBuilder()
								.append("<td title=\"").append(field.getType()).append("\">")
								.append(field.getType()).append("</td>").toString())
						.append(new StringBuilder()
								.append("<td>").append(field.getPosition()).append("</td>").toString())
						.append(new StringBuilder()
								.append("<td>").append(field.getSize()).append("</td>").toString())
						.append("</tr>");
			}

		}
		svgBodyBuilder
			.append("</tbody>")
			.append("</table>")
			.append("</div>")
			.append("</foreignObject>");
		return svgBodyBuilder.toString();
	}

	public String buildUvmTable(boolean darkTheme) {
		StringBuilder svgBodyBuilder = new StringBuilder();
		
		final int HEIGTH_PER_ROW = 20;
		final int WIDTH_TOTAL = 900;
		// Height counts the non-reserved fields under key 0 plus a header row, as in
		// buildElangTable.
		long fullsize = fields.get(0).stream().filter(it-> !it.isReserved()).count() + 1;
		int height = (int) (fullsize * HEIGTH_PER_ROW);

		svgBodyBuilder
			.append(new StringBuilder()
				.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" ")
				.append("width=\"").append(WIDTH_TOTAL).append("\" ")
				.append("height=\"").append(height).append("\">").toString())
			.append(new StringBuilder()
				.append("<div ").append(darkTheme ? "class=\"dark-mode\"" : "").append(" xmlns=\"http://www.w3.org/1999/xhtml\">").toString())
			.append("<table style=\"text-align: start;\" width=\"900px\" >")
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

		for (Map.Entry<Integer, List<BitField>> entry : fields.entrySet()) {
			entry.getValue().stream().filter(it -> !it.isReserved()).forEach(field -> {
					svgBodyBuilder
						.append("<tr>")
						.append(new StringBuilder()
								.append("<td title=\"").append(field.getName()).append("\">")
								.append(field.getName())
								.append("</td>").toString())
						.append(new StringBuilder()
								.append("<td>")
								.append(field.getSize())
								.append("</td>").toString())
						.append(new StringBuilder()
								.append("<td>").append(field.getPosition()).append("</td>").toString())
						.append(new StringBuilder()
								.append("<td>").append(field.getAccess())
								.append("</td>").toString())
						.append(new StringBuilder()
								.append("<td>").append(field.getVolatility())
								.append("</td>").toString())
						.append(new StringBuilder()
								.append("<td>").append(field.getReset())
								.append("</td>").toString())
						.append(new StringBuilder()
								.append("<td>").append(field.getHasReset())
								.append("</td>").toString())
						.append(new StringBuilder()
								.append("<td>").append(field.getRandomized())
								.append("</td>").toString())
						.append(new StringBuilder()
								.append("<td>").append(field.getAccessible())
								.append("</td>").toString())
						.append("</tr>");
					});
		}
		svgBodyBuilder
			.append("</tbody>")
			.append("</table>")
			.append("</div>")
			.append("</foreignObject>");
		return svgBodyBuilder.toString();
	}

	@Override
	public List<String> getHeaders() {
		return register.getBitFieldKind().getTableHeaders();
	}

	@Override
	public List<BitField> getRows() {
		return getAllFields();
	}

	/**
	 * Column meaning depends on the register kind: for UVM registers column 1 is size and column 3
	 * is access, otherwise column 1 is type and column 3 is size; column 4 is access for
	 * ELANG_VR_AD registers and volatility for all others.
	 */
	@Override
	public String getCell(ITableRowData row, int colIndex) {
		
		if (!(row instanceof BitField)) 
			return "";
		
		BitField field = (BitField) row;
		
		switch (colIndex) {
		case 0:
			// Qualified name, e.g. parent ctrl and name en give ctrl.en.
			return field.getParent().isEmpty() ? field.getName() : field.getParent() + "." + field.getName();
		case 1:
			return this.register.getBitFieldKind() == BitFieldKind.VLOG_UVM_REG ? String.valueOf(field.getSize()) : field.getType();
		case 2:
			return String.valueOf(field.getPosition());
		case 3:
			return this.register.getBitFieldKind() == BitFieldKind.VLOG_UVM_REG ? field.getAccess() : String.valueOf(field.getSize());
		case 4:
			return this.register.getBitFieldKind() == BitFieldKind.ELANG_VR_AD? field.getAccess() : String.valueOf(field.getVolatility());
		case 5:
			return String.valueOf(field.getReset());
		case 6:
			return String.valueOf(field.getHasReset());
		case 7:
			return String.valueOf(field.getRandomized());
		case 8:
			return String.valueOf(field.getAccessible());
		default:
			return "";
		}
	}

	public String getName3() {
		return name;
	}

	@Override
	public String getTableName() {
		return new StringBuilder().append("Bit Fields table of ").append(name).toString();
	}

	public String getPath() {
		return path;
	}

	public int getOffset() {
		return offset;
	}

	public int getSize() {
		return diagramSize;
	}

	/**
	 * Maps drawn bit indices to real ones for UVM/VR registers outside SPLIT mode, and returns
	 * null in every other case.
	 */
	public String getIndexMappingJson() {
		if (!isVrOrUvmRegister()) {
			return null;
		}
		if (this.viewMode == BitfieldViewMode.SPLIT) {
			return null;
		}
		JSONObject json = new JSONObject();

		JSONArray arr1 = new JSONArray();
		JSONArray arr2 = new JSONArray();
		try {
			// alamana sums the bits removed by ellipses so far; in LINKED mode a reserved field at
			// 0 of size 10 is drawn at 0 to 2 and adds 7, so a next field at 10 of size 2 maps
			// drawn 3 to 4 onto real 10 to 11.
			int alamana = 0;
			// Only the list under key 0 is mapped, and each field adds a start pair and an end
			// pair.
			for (BitField b : this.fields.get(0)) {
				int width = b.getSize();
				int correctedWidth = isAbbreviated(b) ? ELLIPSIS_BITS : b.getSize();
				arr1.put(b.getPosition() - alamana);
				arr2.put(b.getPosition());
				arr1.put(b.getPosition() - alamana + correctedWidth - 1);
				arr2.put(b.getPosition() + width - 1);
				if (isAbbreviated(b)) {
					alamana += width - ELLIPSIS_BITS;
				}
			}
			json.put("oldIndices", arr1);
			json.put("newIndices", arr2);
		} catch (JSONException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return json.toString();
	}

	@Override
	public boolean isValid() {
		// A model is valid when at least one lane list is present, even if that list is empty.
		return !fields.isEmpty();
	}

	public List<String> getLanes() {
		return buildLanes();
	}

	public String getDiagramHeader() {
		return register.getBitFieldDiagramHeader();
	}

	/**
	 * True only in LINKED mode, for a reserved field of a UVM/VR register that is wider than 3
	 * bits; a 3-bit reserved field is drawn at its real size.
	 */
	private boolean isAbbreviated(BitField field) {
		if (this.viewMode != BitfieldViewMode.LINKED || !this.isVrOrUvmRegister() || !field.isReserved()
				|| field.getSize() <= ELLIPSIS_BITS) {
			return false;
		}
		return true;
	}

	/**
	 * Path is compared by equals but left out here, which still gives equal models equal hashes;
	 * configBits and register take part in neither method.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(offset, fields, name, diagramSize, bitsPerLane, hspaceFactor, this.viewMode.toString());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final BitFieldModel other = (BitFieldModel) obj;

		if (Objects.equals(this.path, other.path)
				&& this.offset == other.offset
				&& Objects.equals(this.fields, other.fields)
				&& Objects.equals(this.name, other.name)
				&& this.diagramSize == other.diagramSize
				&& this.viewMode.equals(other.viewMode)
				&& this.bitsPerLane == other.bitsPerLane
				&& this.hspaceFactor == other.hspaceFactor) {
			return true;
		}

		return false;
	}

	@Override
	public String getContent() {
		return "bitfield";
	}

}
