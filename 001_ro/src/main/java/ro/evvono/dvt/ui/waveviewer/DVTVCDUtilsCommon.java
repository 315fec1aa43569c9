/*
 * Collects the shared constants and helpers of a waveform viewer for VCD and DST dumps. These
 * include UI labels, config keys, colors and VCD keywords, decoders for DST binary data (varints,
 * zigzag values, NUL-terminated strings, raw-deflate blocks and a metadata block), and formatters
 * that cut bits or bit ranges out of value strings and render them in a radix. Value-change
 * searches combine a signal's detected clocks with its loaded changes; when those do not reach far
 * enough, they slide the parser's view window with setView and applyAction and read the changes it
 * feeds in. recordSingleBitTransition builds those clocks by moving alternating changes out of a
 * signal's modification deque into clock records, and tree helpers find parents, groups and
 * neighbours of signal table rows while shifting their index fields on insert and removal. Many
 * static helpers call back into the concrete subclass through DVTVCDUtils.getInstance() for the
 * project, theme, canvas state and user messages.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.diagrams.wave.DVTOpenMode;
import ro.evvono.dvt.diagrams.wave.RefreshAction;
import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableModel;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.WSWTRenderer;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTUtilsCommon;

import tcl.lang.Util;

/**
 * Subclasses supply the project, editor, source-management and canvas hooks declared abstract
 * below. Static helpers call those hooks on DVTVCDUtils.getInstance(), while instance methods such
 * as addGroupSignals and getCurrentViewport call them on this object.
 */
public abstract class DVTVCDUtilsCommon {
	/**
	 * Wave viewer supported file formats
	 */
	public static enum WaveFileFormat {
		VCD,
		DST,
		ALL_TYPES;
	}
	
	/**
	 * Expects the extension without its dot. The built-in vcd, dst and wcfg extensions must match
	 * exactly, so "VCD" fails this first test, while the extensions configured in preferences are
	 * compared ignoring case. False is returned only after every configured extension has been
	 * tried.
	 */
	public static boolean isWaveFileExtension(String extension) {
		if(VCD_EXTENSION.equals(extension) || DST_EXTENSION.equals(extension) || WCFG_EXTENSION.equals(extension)) {
			return true;
		}
		for(String ext : PrefConst.getWaveformViewerExtensions()) {
			if(extension.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Project the concrete viewer is bound to; getCurrentViewport looks up the editor for it, and
	 * getSignalImage reads it through DVTVCDUtils.getInstance().
	 */
	public abstract IProject getProject();
	
	public abstract void refreshSignalSource(String source, String refreshType);
	
	public abstract void removeSignalSource(String source, String refreshType);
	
	/**
	 * setViewportRange calls this with the viewer title as first argument and a formatted range
	 * warning as second argument each time it refuses or clamps a requested range.
	 */
	public abstract void renameSignalSource(String source, String refreshType);
	
	public abstract void openDiagramForSource(String source, String refreshType, WaveDiagramEditor editor);
	
	/**
	 * Checks whether the waveform viewer features can be used for the given project.
	 */
	public static boolean isViewerAvailableForProject(IProject project) {
		// Either an editor is registered for the project in the wave view factory or the project
		// is a batch project; any other project is refused.
		if(DVTWaveViewIDEFactory.getInstance().hasEditor(project) || DVTStartupConstants.isBatchProject(project)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Boolean.parseBoolean yields true only for the text "true" in any letter case, so an unset
	 * variable (null) or any other value leaves DST conversion enabled.
	 */
	public static final boolean disableDstConversion = Boolean.parseBoolean(System.getenv("DVT_DISABLE_DST_CONVERSION"));

	/**
	 * Whether the refresh action is disabled while the viewport applies a new range to a VCD/DST
	 * parser; read like disableDstConversion.
	 */
	public static final boolean disableRefreshDuringUpdate = Boolean.parseBoolean(System.getenv("DVT_DISABLE_REFRESH_DURING_UPDATE"));
	
	public static final int defaultBatchSize = 5;
	
	public static final String VCD_EXTENSION =  "vcd";
	public static final String DST_EXTENSION = "dst";
	
	/**
	 * Style 0 is the plain SWT font style; measureTimeWidth measures time labels with this 7-point
	 * font, so changing it changes the label widths it reports.
	 */
	public static FontData defaultFont() {
		return FontFactory.getInstance().getFontData("Sans", 7, 0);
	}
	
	public static final String GENERATE_DIAGRAM_ERROR_MESSAGE = "Could not generate diagram!";
	
	public static final String LICENSE_UNAVAILABLE_MESSAGE = "License not available";
	
	public static final String NO_CURRENT_VIEWER_MESSAGE = "No current waveform viewer";
	
	public static final int DEFAULT_START_INDEX = 0;
	
	public static final int MAX_ZOOM_LEVEL = 100;
	public static final int MAX_PAN_LEVEL = 100;
	
	public static enum UserActions {
		ZOOM_IN(0),
		PAN_LEFT(1),
		PAN_RIGHT(2),
		ZOOM_OUT(3);
		
		UserActions(int id) {
			this.id = id;
		}
		private final int id;
		
		public int getId() {
			return id;
		}
	}
	
	/**
	 * Time Scales defined as $timescale in vcd file
	 */
	public static enum TimeScales {
		/**
		 * exponentOf10 counts powers of ten above one femtosecond: NANO_SECOND has 6 because 1 ns
		 * is 10^6 fs, and SECOND has 15. getTimeScaleExponent counts the other way, from one
		 * second down.
		 */
		FEMTO_SECOND("fs", 0),
		PICO_SECOND("ps", 3),
		NANO_SECOND("ns", 6),
		MICRO_SECOND("us", 9),
		MILI_SECOND("ms", 12),
		SECOND("s", 15);
		
		TimeScales(String literal, int value) {
			this.name = literal;
			this.exponentOf10 = value;
		}
		private final String name;
		private final int exponentOf10;
		
		public String getName() {
			return name;
		}
		
		public int getExponentOf10(){
			return exponentOf10;
		}
		
		/**
		 * Exact, case-sensitive lookup of the VCD unit text: "ns" gives NANO_SECOND while "NS" or
		 * "sec" give null, so callers must handle a null unit.
		 */
		public static TimeScales getTimeUnit(String label) {
			if(TimeScales.FEMTO_SECOND.getName().equals(label)) {
				return TimeScales.FEMTO_SECOND;
			}
			if(TimeScales.PICO_SECOND.getName().equals(label)) {
				return TimeScales.PICO_SECOND;
			}
			if (TimeScales.NANO_SECOND.getName().equals(label)) {
				return TimeScales.NANO_SECOND;
			}
			if (TimeScales.MICRO_SECOND.getName().equals(label)) {
				return TimeScales.MICRO_SECOND;
			}
			if (TimeScales.MILI_SECOND.getName().equals(label)) {
				return TimeScales.MILI_SECOND;
			}
			if (TimeScales.SECOND.getName().equals(label)) {
				return TimeScales.SECOND;
			}
			
			return null;
		}
	}
	
	public static final String TIMESCALE_KEYWORD = "$timescale";
	
	public static final String SCOPE_KEYWORD = "$scope";
	public static final String UPSCOPE_KEYWORD = "$upscope";
	
	public static final String DUMPVARS_KEYWORD = "$dumpvars";
	public static final String DUMPON_KEYWORD = "$dumpon";
	public static final String DUMPOFF_KEYWORD = "$dumpoff";
	public static final String DUMPALL_KEYWORD = "$dumpall";
	
	public static final String VAR_KEYWORD = "$var";
	
	public static final String END_KEYWORD = "$end";
	
	public static final String ENDDEFINITIONS_KEYWORD = "$enddefinitions";
	/**
	 * Evaluates to "$enddefinitions $end", the complete line that closes a VCD header.
	 */
	public static final String ENDDEFINITIONS_LINE = ENDDEFINITIONS_KEYWORD + " " + END_KEYWORD;
	
	public static final String COMMENT_KEYWORD = "$comment";
	
	/**
	 * The multipliers 1, 10 and 100 that the VCD $timescale keyword accepts before its unit;
	 * getTimeNumber returns null for any other value, such as 5.
	 */
	public static enum TimeNumbers {
		ONE(1),
		TEN(10),
		HUNDRED(100);
		
		TimeNumbers(int val){
			this.value = val;
		}
		private final int value;
		
		public int getValue() {
			return value;
		}
		
		public static TimeNumbers getTimeNumber(int val) {
			if(TimeNumbers.ONE.getValue() == val) {
				return TimeNumbers.ONE;
			}
			if(TimeNumbers.TEN.getValue() == val) {
				return TimeNumbers.TEN;
			}
			if(TimeNumbers.HUNDRED.getValue() == val) {
				return TimeNumbers.HUNDRED;
			}
			
			return null;
		}
	}
	
	public static final String EMPTY_STRING = "";
	public static final String SPACE = " ";
	public static final String PERCENT_SIGN = "%";
	public static final String COMMA = ",";
	public static final String DOT = ".";
	public static final String ELLIPSIS = "...";
	public static final String OPEN_BRACKET = "[";
	public static final String CLOSE_BRACKET = "]";
	
	public static final String PATH_SEPARATOR = "/";
	
	public static final String DASH_SEPARATOR = " - ";
	public static final String COLON = ":";
	public static final String AT = "@";
	
	public static final String HIERARCHY_SEPARATOR = "/";
	
	public static final int MAX_RECENTS_COUNT = 100;
	
	/**
	 * Length of the platform line break: 1 where it is "\n" and 2 where it is "\r\n".
	 */
	public static final int LINE_SEPARATOR_LENGTH = System.lineSeparator().length();
	
	/**
	 * With matches(), DIGITS_PATTERN needs the whole input to be digits, while
	 * CONTAINS_DIGITS_PATTERN accepts any text holding at least one digit, such as "bus3".
	 */
	public static final Pattern DIGITS_PATTERN = Pattern.compile("[0-9]+");
	public static final Pattern CONTAINS_DIGITS_PATTERN = Pattern.compile(".*[0-9]+.*");
	/**
	 * The capture group is one run of digits. isAscendingNumberPair, parseFirstNumber and
	 * parseRangeBounds call find() on it repeatedly, so "[15:8]" yields 15 and then 8; a minus
	 * sign is never part of the match.
	 */
	public static final Pattern NUMBER_GROUP_PATTERN = Pattern.compile("(\\d+)");
	public static final Pattern CONTAINS_Z_PATTERN = Pattern.compile(".*[zZ]+.*");
	public static final Pattern CONTAINS_X_PATTERN = Pattern.compile(".*[xX]+.*");
	public static final Pattern DOT_PATTERN = Pattern.compile("\\.");
	/**
	 * getSignalValueAt accepts a non-real value only when every character is one of 0, 1, x, X, z
	 * or Z, as in "01xz"; any other text is shown as "X".
	 */
	public static final Pattern VALUE_CHARS_PATTERN = Pattern.compile("[zZxX01]+");
	/**
	 * Accepts an optional leading minus, digits, an optional fraction and an optional exponent:
	 * "-1.5e-3" and "42" match, while ".5" and "+1" do not.
	 */
	public static final Pattern REAL_NUMBER_PATTERN = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
	/**
	 * Splits dotted paths with bracket indexes: on "a.b[3].c" successive find() calls return "a",
	 * "b", "[3]" and "c", since dots never belong to a token.
	 */
	public static final Pattern TOKEN_PATTERN = Pattern.compile("\\[[^\\]]+\\]|[^.\\[\\]]+");
	
	public static final int MAX_CACHE_SIZE = 1000;

	public static final int RETRY_LIMIT = 5;
	
	public static final int DST_VERSION_ENCODING_LENGTH = 7;
	
	public static final int MAX_TABLE_ROWS = 200;
	
	public static final String UPDATE_SIGNAL_TABLE_JOB_NAME = "Update Signals Table Job";
	public static final String UPDATE_VIEWER_MODEL_JOB_NAME = "Update Waveform Viewer Model";
	
	public static final String NO_WRITE_PERMISSION_MESSAGE = "No writing permissions";
	public static final String CANNOT_CREATE_DST_MESSAGE = "Cannot create .dst file in current directory.";
	public static final String EMPTY_GROUP_NAME_MESSAGE = "Group name can not be empty!";
	public static final String DUPLICATE_GROUP_NAME_MESSAGE = "Group name already exists!";
	public static final String NO_EXISTING_FILE_MESSAGE = "No existing file";
	public static final String NO_SOURCE_FILES_MESSAGE = "Could not find any specified Waveform Viewer source files (vcd/dst)!";
	
	public static final TimeScales DEFAULT_TIME_UNIT = TimeScales.PICO_SECOND;
	
	public static final int DEFAULT_COLUMN_WIDTH = 80;
	
	public static final long MINIMUM_STEP = 1L;
	public static final int INVALID_INDEX = -100;
	
	public static final long TIMEOUT_MILLIS = 10000L;
	public static final int TIMEOUT_RESULT = -2;
	
	public static final int SIGNAL_FIELD_WIDTH = 7;
	public static final String BINARY_PREFIX = "'b";
	public static final String REAL_TYPE = "real";
    public static final int DECIMAL_RADIX = 10;
    public static final int BINARY_RADIX = 2;
    public static final int REALTIME_TYPE_CODE = 19;
    public static final int FIELD_TYPE_OFFSET = 3;
    
    /**
     * Largest pixel distance between the pointer and a value change at which getSnapTimeAtX moves
     * to the change instead of keeping the raw time under the pointer.
     */
    private static final long SNAP_DISTANCE = 50L;
    
    public static final int MIN_ROW_HEIGHT = 1;
    public static final int MIN_COLUMN_COUNT = 3;
    public static final int SCROLL_STEP = 10;
    public static final int TICK_COUNT = 10;
    
    public static final int LABEL_WIDTH = 12;
    public static final int SMALL_GAP = 4;
    public static final int MEDIUM_GAP = 8;
    public static final int ARROW_SIZE = 5;
    public static final int DOT_SIZE = 4;
    public static final int ICON_SIZE = 16;
    public static final int CLOSE_ICON_SIZE = 15;
    public static final int GROUP_INDENT = 1;
    public static final int SEPARATOR_HEIGHT = 3;
    public static final int DRAG_THRESHOLD = 3;
    
    public static final int DEFAULT_ROW_HEIGHT = 14;
    
    public static final int CLICK_COUNT = 2;
    
    public static final String TIME_LABEL_PREFIX = "T=";
    
    public static final int DEFAULT_PADDING = 5;
    public static final int MIN_ZOOM_LEVEL = -100;
    
    /**
     * formatValueWithRadix and formatStructValue strip OPTIM_END_MARKER from the start of a value
     * before formatting it.
     */
    public static final String OPTIM_START_MARKER = "DVT_WAVE_OPTIM_START";
    public static final String OPTIM_END_MARKER = "DVT_WAVE_OPTIM_END";
    
    public static final int ROW_MARGIN_SIZE = 2;
	public static final int ICON_SPACING = 4;
	public static final int CURSOR_HANDLE_SIZE = 6;
	public static final int LABEL_PADDING = 5;
	public static final int BORDER_WIDTH = 2;

	// Canvas color palette
	public static final RGB redColor = ColorFactory.getInstance().createRGB(255, 0, 0);
	/**
	 * The palette is built once at class load through ColorFactory; getWaveColor and getTextColor
	 * choose among these colors depending on the theme.
	 */
	public static final RGB greenColor = ColorFactory.getInstance().createRGB(0, 255, 0);
	public static final RGB lightBlueColor = ColorFactory.getInstance().createRGB(127, 127, 255);
	public static final RGB grayColor = ColorFactory.getInstance().createRGB(110, 110, 110);
	public static final RGB blackColor = ColorFactory.getInstance().createRGB(0, 0, 0);
	public static final RGB whiteColor = ColorFactory.getInstance().createRGB(255, 255, 255);
	public static final RGB cyanColor = ColorFactory.getInstance().createRGB(116, 255, 255);
	public static final RGB blueColor = ColorFactory.getInstance().createRGB(0, 0, 255);
	public static final RGB orangeColor = ColorFactory.getInstance().createRGB(200, 160, 0);
	public static final RGB lightGrayColor = ColorFactory.getInstance().createRGB(190, 190, 190);
	public static final RGB purpleColor = ColorFactory.getInstance().createRGB(211, 0, 235);
	public static final RGB pinkColor = ColorFactory.getInstance().createRGB(255, 0, 30);

	public static final float halfAlpha = 0.5f;
	public static final float highAlpha = 0.8f;
	
	/**
	 * 32 * 1024 * 1024 = 33,554,432 bytes.
	 */
	public static final int MAX_MEMORY_BYTES = 32 * 1024 * 1024;
	public static final long DEFAULT_BUFFER_SIZE = 8;
	
	public static final int DEFAULT_LINE_WIDTH = 1;
	public static final int THICK_LINE_WIDTH = 3;
	public static final int CURSOR_LINE_WIDTH = 3;
	
	public static final int LABEL_FONT_SIZE = 14;
	
	public static final String TIME_PREFIX = " T=";
	
	public static final int MAX_LINE_COUNT = 10000;
	public static final int MAX_RECORD_COUNT = 10000;
	
	/**
	 * On "$timescale 1 ns $end" group 1 is "1" and group 2 is "ns". The unit must be lowercase
	 * letters following the number, so "$timescale ns 1 $end" and "1 NS" do not match.
	 */
	public static final Pattern TIMESCALE_PATTERN = Pattern.compile("\\$timescale\\s+([0-9]+)\\s*([a-z]+)\\s*\\$end");
	public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
	
	// VCD variable type codes
	public static final byte EVENT_VAR_TYPE = 0x00;
	/**
	 * These are the codes getVarTypeCode returns for VCD $var type keywords and getVarTypeName
	 * maps back to text. No keyword uses 0x12, and both directions treat anything unknown as wire.
	 */
	public static final byte INTEGER_VAR_TYPE = 0x01;
	public static final byte PARAMETER_VAR_TYPE = 0x02;
	public static final byte REAL_VAR_TYPE = 0x03;
	public static final byte REG_VAR_TYPE = 0x04;
	public static final byte SUPPLY0_VAR_TYPE = 0x05;
	public static final byte SUPPLY1_VAR_TYPE = 0x06;
	public static final byte TIME_VAR_TYPE = 0x07;
	public static final byte TRI_VAR_TYPE = 0x08;
	public static final byte TRIAND_VAR_TYPE = 0x09;
	public static final byte TRIOR_VAR_TYPE = 0x0a;
	public static final byte TRIREG_VAR_TYPE = 0x0b;
	public static final byte TRI0_VAR_TYPE = 0x0c;
	public static final byte TRI1_VAR_TYPE = 0x0d;
	public static final byte WAND_VAR_TYPE = 0x0e;
	public static final byte WIRE_VAR_TYPE = 0x0f;
	public static final byte WOR_VAR_TYPE = 0x10;
	public static final byte PORT_VAR_TYPE = 0x11;
	public static final byte REALTIME_VAR_TYPE = 0x13;
	
	public static final String UNKNOWN_TIME_UNIT = "[time unit N/A]";
	public static final String UNKNOWN_FILE_NAME = "[file name N/A]";

	public static final String ACTUAL_VALUE_LABEL = "Actual value : ";
	public static final String INDENT_TEXT = "   ";
	public static final String NEWLINE_TEXT = "\n";
	public static final String WAVEFORM_VALUE_COMMENT = "// Waveform value: ";
	public static final String NEXT_CHANGE_VALUE_LABEL = "Next Change Value: ";
    public static final String PREV_CHANGE_VALUE_LABEL = "Prev Change Value: ";
    public static final String NO_CHANGE_FOUND_MESSAGE = "No change found";
    public static final String NOT_AVAILABLE_TEXT = "N/A";
	
	public static final int MILLION_UNITS = 1000000;
	public static final int HUNDRED_THOUSAND = 100000;
	
	public static final String CONVERT_TO_DST_TITLE = "Waveform: Convert %s to DST";
	
	public static final String REFRESH_DST_ACTION = "Refresh DST file";
	
	/**
	 * MessageFormat pattern: {0} takes the source file, {1} the project and {2} the list of
	 * unmatched signal paths, as the text itself reads.
	 */
	public static final String DESIGN_HIERARCHY_MISMATCH_MESSAGE = "The following VCD signal paths from {0}"
			+ " have not been found in the design hierarchy elaborated by DVT for project {1}:"
			+ "\n\n" + "{2}"
			+ "\n\n" + "Some functionalities might not work as intended.";
	public static final String DESIGN_HIERARCHY_MISMATCH_TITLE = "Design Hierarchy Mismatch";
	
	public static final String HIERARCHY_VERIFY_FAILED_MESSAGE = "Could not verify if the VCD signal paths from {0}"
			+ " can be found in the design hierarchy elaborated by DVT for project {1}."
			+ "\n\n" + "Reason: build is not finished or project not restored.";
	
	public static enum Cursors {
		PRIMARY,
		SECONDARY;
	}
	
	public static final String WAVEFORM_VIEWER_LABEL = "Waveform Viewer";
	public static final String SET_VIEWER_INPUT_FAILED_MESSAGE = "Could not set current waveform viewer as input!"
																	+ "\nSelected project is null or doesn't exist!";
	
	public static final String SEPARATOR_LABEL = "Separator";
	public static final String ABOVE_LABEL = "Above";
	public static final String BELOW_LABEL = "Below";
	public static final String NAME_LABEL = "Name";
	public static final String CHOOSE_NAME_HINT = "Choose a name";
	public static final String POSITION_LABEL = "Position";
	
	public static final String CREATE_SEPARATOR_DIALOG_CLASS = "ro.evvono.dvt.ui.waveviewer.WaveViewerCreateSeparatorDialog";
	public static final String CREATE_SEPARATOR_DIALOG_TITLE = "Waveform Viewer Create Separator Dialog";
	
	/**
	 * One static map shared by every user of the class; ConcurrentHashMap lets several threads
	 * read and write it without outside locking.
	 */
	public static final ConcurrentHashMap<String, Object> jobCache = new ConcurrentHashMap<>();
    
    public static final int MAX_CACHED_JOBS = 2000;
    
	/**
	 * Orders paths first by their index arrays compared position by position, then by segment
	 * count, then by compareSegments. With indexes [1,4] and [1,2,7], the second position gives 4
	 * - 2 = 2, so the shorter path sorts after the longer one; only paths equal over their shared
	 * prefix fall through to the length test.
	 */
	public static final Comparator<TreePath> TREE_PATH_COMPARATOR = (p1, p2) -> {
        int[] elements1 = p1.getIndexes();
        int[] elements2 = p2.getIndexes();
        
        // Compare arrays element by element
        int minLength = Math.min(elements1.length, elements2.length);
        for (int i = 0; i < minLength; i++) {
            int diff = elements1[i] - elements2[i];
            if (diff != 0) {
                return diff;
            }
        }
        
        // If all compared elements are equal, the path with fewer segments comes first
        int lengthDiff = p1.getSegments().length - p2.getSegments().length;
        if (lengthDiff != 0) {
            return lengthDiff;
        }
        
        // Otherwise compare by key
        return p1.compareSegments(p2);
    };
	
	/**
	 * Matches the literal text ${dump_file}; the dollar sign and braces are escaped because they
	 * are special in regular expressions.
	 */
	private static final Pattern dumpFilePlaceholderPattern = Pattern.compile("\\$\\{dump_file\\}");
	
	/**
	 * Each item owns a fixed number of bytes in the DST metadata block, laid out in declaration
	 * order: one byte for IncompleteHierarchy, then 4 * 1024 = 4096 bytes for VCDFilePath.
	 * readDstMetadata walks the values in this order, so inserting an item before an existing one
	 * shifts where the later ones are read.
	 */
	enum DSTMetadataItem {
		IncompleteHierarchy(1),
		VCDFilePath(1024 * 4);
		int dimension;
		
		DSTMetadataItem(int dimension) {
			this.dimension = dimension;
		}

		public int getDimension() {
			return dimension;
		}
		
		/**
		 * Sum of all slot sizes, 1 + 4096 = 4097 bytes with the current items.
		 */
		public static int getAllMetadataSize() {
			return Arrays.stream(DSTMetadataItem.values())
		             .map(DSTMetadataItem::getDimension)
		             .reduce(0, Integer::sum);
		}
	}
	/**
	 * Reads the metadata block: its total size followed by the values of the known items, in declaration order.
	 * Bytes left over after the known items are skipped.
	 */
	public static Map<DSTMetadataItem, Object> readDstMetadata(ByteBuffer buffer) {
        // EnumMap keeps the items in declaration order; items that are not reached because the
        // declared size ran out are absent from the map.
        Map<DSTMetadataItem, Object> metadataMap = new EnumMap<>(DSTMetadataItem.class);

        // Read all metadata
        int metadataItemsSize = buffer.getInt();
        
        // The int read first is the byte size of the item area, in the buffer's current byte
        // order. An item is read whole whenever the remaining size is positive, even if that size
        // is smaller than its slot. With size 2, the byte is read, 1 remains, and all 4096 path
        // bytes are then read as well.
        for(DSTMetadataItem metadata : DSTMetadataItem.values()) {
        	if(metadataItemsSize <= 0) {
        		break;
        	}
        	metadataItemsSize -= metadata.dimension;
        	// The value type follows the slot size; the 4- and 8-byte cases serve items of those
        	// sizes, which the current enum does not declare.
        	switch(metadata.dimension) {
        		case 1:
        			metadataMap.put(metadata, buffer.get());
        			break;
        		case 4:
        			metadataMap.put(metadata, buffer.getInt());
        			break;
        		case 8:
        			metadataMap.put(metadata, buffer.getLong());
        			break;
        		case 1024 * 4:
        			byte[] bytes = new byte[1024 * 4];
                    buffer.get(bytes);
                    // The bytes are decoded with the platform default charset, and trim() drops
                    // leading and trailing characters up to U+0020, which includes the NUL bytes
                    // padding the 4096-byte slot.
                    metadataMap.put(metadata, new String(bytes).trim());
        			break;
    			default:
        			break;
        	}
        }
        
        // If we have leftover metadata, ignore it
    	while (metadataItemsSize > 0) {
            // With a declared size of 4100, both items take 4097 bytes and this loop skips the
            // remaining 3. The buffer is then left at the start of whatever follows the metadata.
            buffer.get();
    		metadataItemsSize--;
        }

        return metadataMap;
    }
	
	/**
	 * Decodes an unsigned little-endian base-128 varint: each byte gives 7 bits, lowest group
	 * first, and a set 0x80 bit means another byte follows. Bytes 0xAC 0x02 give 0x2C | (0x02 <<
	 * 7) = 44 + 256 = 300. Running off the buffer throws BufferUnderflowException from get().
	 */
	public static int readVarint(ByteBuffer buffer) {
	    int value = 0;
	    int shift = 0;
	    byte byteValue;
	    do {
	        byteValue = buffer.get();
	        value |= (byteValue & 0x7F) << shift;
	        shift += 7;
	    } while ((byteValue & 0x80) != 0);
	    return value;
	}

	/**
	 * Same encoding as readVarint but read from a stream. Its read() returns 0 to 255 per byte or
	 * -1 at the end, and -1 becomes an EOFException instead of being decoded.
	 */
	public static int readVarintFromStream(ByteArrayInputStream inputStream) throws IOException {
	    int value = 0;
	    int shift = 0;
	    int byteValue;
	    do {
	        byteValue = inputStream.read();
	        if (byteValue == -1) {
	            throw new EOFException("Unexpected end of stream while reading varint");
	        }
	        value |= (byteValue & 0x7F) << shift;
	        shift += 7;
	    } while ((byteValue & 0x80) != 0);
	    return value;
	}
	
	/**
	 * Reads a zigzag-encoded signed varint, where even encodings are non-negative and odd ones
	 * negative: encoded 4 decodes to 2, and encoded 3 to (3 >>> 1) ^ -1 = -2.
	 */
	public static int readSignedVarintFromStream(ByteArrayInputStream inputStream) throws IOException {
        int value = 0;
        int shift = 0;
        int b;

        do {
            b = inputStream.read();
            if (b == -1) {
	            throw new EOFException("Unexpected end of stream while reading svarint");
            }
            value |= (b & 0x7F) << shift;
            shift += 7;
            // The check runs after the shift grows; a 32-bit zigzag value can need five bytes
            // (shift 35), so only a sixth byte throws.
            if (shift > 35) {
                throw new IOException("Variable length quantity is too long");
            }
        } while ((b & 0x80) != 0);

        // Zigzag decode the value
        return (value >>> 1) ^ -(value & 1);
    }

	/**
	 * Buffer counterpart of readSignedVarintFromStream with the same six-byte limit; a single byte
	 * 0x01 decodes to -1 and 0x02 to 1. Running off the buffer throws BufferUnderflowException
	 * rather than EOFException.
	 */
	public static int readSignedVarint(ByteBuffer buffer) throws IOException {
	    int value = 0;
	    int shift = 0;
	    byte byteValue;
	    do {
	        byteValue = buffer.get();
	        value |= (byteValue & 0x7F) << shift;
	        shift += 7;
	        if (shift > 35) {
	            throw new IOException("Variable length quantity is too long");
	        }
	    } while ((byteValue & 0x80) != 0);
	    // Convert to signed value
	    return (value >>> 1) ^ -(value & 1);
	}
	
	/**
	 * Reads a NUL-terminated string and leaves the buffer just past the terminator, so consecutive
	 * calls walk a block of packed strings. Each byte becomes one char, with no charset decoding.
	 */
	public static String readCString(ByteBuffer buffer) {
        StringBuilder sb = new StringBuilder();
        byte currentByte;

        while ((currentByte = buffer.get()) != 0) {
            sb.append((char) currentByte);
        }

        return sb.toString();
    }
	
	/**
	 * Inflates raw deflate data, since Inflater(true) expects no zlib header or checksum, and
	 * returns exactly uncompressedSize bytes. Output beyond that size is never read, and a stream
	 * that ends early raises EOFException.
	 */
	public static byte[] inflateBytes(byte[] compressedData, int uncompressedSize) throws IOException {
        if (uncompressedSize < 0) {
            throw new IOException("Invalid uncompressed size: " + uncompressedSize);
        }
        // Create input stream from compressed data
        ByteArrayInputStream bais = new ByteArrayInputStream(compressedData);
        // Use `Inflater` with no-wrap mode to avoid zlib headers
        InflaterInputStream iis = new InflaterInputStream(bais, new Inflater(true));

        // Collect the decompressed data as it is produced
        ByteArrayOutputStream decompressedData = new ByteArrayOutputStream(Math.min(uncompressedSize, compressedData.length));
        // The output buffer starts no larger than the compressed input, so a large declared size
        // does not allocate that much up front; it grows as chunks are written. Reads are capped
        // at what is still missing: with 10000 bytes expected and a full first read of 8192, the
        // second read asks for at most 1808.
        byte[] chunk = new byte[8192];
        int offset = 0;
        int bytesRead;

        // Read data from the inflater stream and store it in the output buffer
        while (offset < uncompressedSize && (bytesRead = iis.read(chunk, 0, Math.min(chunk.length, uncompressedSize - offset))) != -1) {
            decompressedData.write(chunk, 0, bytesRead);
            offset += bytesRead;
        }

        iis.close();
        // offset falls short only when the deflate stream ended first, as with a 100-byte
        // declaration and 60 inflated bytes.
        if (offset < uncompressedSize) {
            throw new EOFException("Unexpected end of compressed data");
        }
        return decompressedData.toByteArray();
    }
	
	/**
	 * Decodes count consecutive NUL-terminated strings from the start of the inflated bytes.
	 * Asking for 3 strings from 2 bytes is rejected up front, while a count that passes but lacks
	 * terminators underflows inside readCString.
	 */
	public static String[] readStrings(int count, byte[] inflatedBytes) {
        if (count > inflatedBytes.length) {
            // every string needs at least its terminating zero byte
            throw new BufferUnderflowException();
        }
        String[] strings = new String[count];
        ByteBuffer buffer = ByteBuffer.wrap(inflatedBytes);

        for (int i = 0; i < count; i++) {
            strings[i] = readCString(buffer);
        }

        return strings;
    }
	
	/**
	 * Block layout, read in order: a varint, one compression type byte, the uncompressed length as
	 * a long, the compressed length as a long, then the compressed payload. On return, the buffer
	 * is positioned just after the payload.
	 */
	public static byte[] readCompressedBlock(ByteBuffer buffer) throws IOException {
        int uncompressedSize = readVarint(buffer);
        byte compressionType = buffer.get();
        long uncompressedCheck = buffer.getLong();
        long compressedCheck = buffer.getLong();

        // The compressed length must fit in what is left of the buffer and the uncompressed length
        // in an int, so the casts to int below cannot wrap.
        if (compressedCheck < 0 || compressedCheck > buffer.remaining()) {
            throw new IOException("Invalid compressed block size: " + compressedCheck);
        }
        if (uncompressedCheck < 0 || uncompressedCheck > Integer.MAX_VALUE) {
            throw new IOException("Invalid uncompressed block size: " + uncompressedCheck);
        }

        byte[] compressedBytes = new byte[(int) compressedCheck];
        buffer.get(compressedBytes);

        // Equal lengths mark a stored block whose payload is returned as is. Otherwise the payload
        // is inflated; for example, 40 payload bytes declaring 100 are inflated to 100 bytes.
        if (compressedCheck != uncompressedCheck) {
            // Decompression required
            return inflateBytes(compressedBytes, (int) uncompressedCheck);
        } else {
            // No decompression needed
            return compressedBytes;
        }
    }
	
	public static final byte SMALL_INTEGER_CODE = 0x01;
	public static final byte SMALL_REAL_CODE = 0x03;
	public static final byte NEGATIVE_FOUR_CODE = (byte) 0xFC;
	public static final byte NEGATIVE_THREE_CODE = (byte) 0xFD;
	public static final byte NEGATIVE_TWO_CODE = (byte) 0xFE;
	public static final byte NEGATIVE_ONE_CODE = (byte) 0xFF;
	public static final byte NEGATIVE_FIVE_CODE = (byte) 0xFB;
	
	public static final int PROGRESS_INTERVAL = 500;
	
	public static final String UNKNOWN_VALUE_CHAR = "X";
	public static final String HIGH_Z_VALUE_CHAR = "Z";
	public static final String HEX_PREFIX = "'h";
	public static final String NOT_PRINTABLE_ASCII_TEXT = "[not printable ascii]";
	
	// Context menu actions and messages
	public static final String REFRESH_VIEWER_ACTION = "Refresh Waveform Viewer";
	public static final String ZOOM_FIT_CURSORS_ACTION = "Zoom To Fit Cursors";
	public static final String ZOOM_FIT_CANVAS_ACTION = "Zoom To Fit Canvas";
	public static final String START_BEFORE_MIN_MESSAGE = "Start time is less than the minimum time [{0}{1}]";
	public static final String END_BEFORE_MIN_MESSAGE = "End time is less than the minimum time [{0}{1}]";
	public static final String START_AFTER_MAX_MESSAGE = "Start time exceeds the maximum time [{0}{1}]";
	public static final String END_AFTER_MAX_MESSAGE = "End time exceeds the maximum time [{0}{1}]";
	public static final String WAVEFORM_VIEWER_TITLE = "Waveform Viewer";
	
	public static final String ADD_ALL_SIGNALS_ACTION = "Add All Signals";
	public static final String ADD_SIGNAL_ACTION = "Add Signal";
	public static final String ADD_PORTS_ACTION = "Add Ports";
	public static final String ADD_WITH_DRIVERS_ACTION = "Add With Drivers";
	public static final String SIGNAL_NOT_FOUND_IN_VCD_MESSAGE = "Could not find the selected signal in the VCD file.";
	public static final String DRIVERS_NOT_FOUND_MESSAGE = "Could not find drivers for the selected signal.";
	public static final String PLACE_CURSOR_HINT = "Please place the cursor on the signal/instance/design you want to add to the Waveform Viewer.";
	public static final String ADD_WITH_LOADS_ACTION = "Add With Loads";
	public static final String LOADS_NOT_FOUND_MESSAGE = "Could not find loads for the selected signal.";
	
	public static final String REVEAL_ACTION = "Reveal";
	
	public static final String CREATE_WAVEDROM_ACTION = "Create WaveDrom Diagram";
	public static final String EXPORT_WAVEDROM_ACTION = "Export as WaveDrom";
	public static final String[] JSON_FILE_FILTERS = new String[]{"*.json"};
	public static final String EXPORTING_WAVEDROM_TITLE = "Exporting WaveDrom";
	
	public static final String DETACH_ACTION = "Detach";
	public static final String REATTACH_ACTION = "Reattach";
	
	public static final String JUMP_TO_LOG_TIME_ACTION = "Jump To Time in Log Viewer";
	public static final String INVALID_LOG_TIME_PREFIX = "Simulation time is not valid in ";
	public static final String NO_CURRENT_LOG_MESSAGE = "No current log file";
	public static final String NO_CURSOR_PLACED_MESSAGE = "No cursor placed";
	
	public static final String AFTER_LABEL = "After";
	public static final String BEFORE_LABEL = "Before";
	public static final String TO_TOP_LABEL = "To top";
	public static final String TO_BOTTOM_LABEL = "To bottom";
	
	public static final String RENAME_GROUP_ACTION = "Rename Group";
	public static final String REMOVE_ACTION = "Remove";
	public static final String ADD_SEPARATOR_ACTION = "Add Separator";
	public static final String EMPTY_SEPARATOR_NAME = "__dvt_empty_separator";
	
	public static final String CHANGE_RADIX_ACTION = "Change Signal Radix";
	public static final String BASE_2_LABEL = "Base 2";
	public static final String BASE_8_LABEL = "Base 8";
	public static final String BASE_10_LABEL = "Base 10";
	public static final String BASE_16_LABEL = "Base 16";
	public static final String ASCII_LABEL = "ASCII";
	public static final String ENUM_RADIX_LABEL = "Enum Item";
	public static final String BASE_2_STR = "2";
	public static final String BASE_8_STR = "8";
	public static final String BASE_10_STR = "10";
	public static final String BASE_16_STR = "16";
	public static final String ASCII_STR = "ASCII";
	public static final String ENUM_STR = "ENUM";
	public static final String UNDEFINED_ITEM_POSTFIX = "[undefined enum item]";
	
	/**
	 * LinkedHashMap keeps the insertion order 2, 8, 10, 16, ASCII for anything iterating the map;
	 * single-digit bases get an extra space so "Base  2: " lines up with "Base 10: ".
	 */
	public static final Map<String, String> RADIX_LABEL_MAP = new LinkedHashMap<>();
    static {
    	RADIX_LABEL_MAP.put(BASE_2_STR, "Base  2: ");
    	RADIX_LABEL_MAP.put(BASE_8_STR, "Base  8: ");
    	RADIX_LABEL_MAP.put(BASE_10_STR, "Base 10: ");
    	RADIX_LABEL_MAP.put(BASE_16_STR, "Base 16: ");
    	RADIX_LABEL_MAP.put(ASCII_STR, "Ascii: ");
    }
	
	public static final String CHANGE_COLOR_ACTION = "Change Color";
	public static final String TEXT_COLOR_ACTION = "Text Color";
	public static final String WAVES_COLOR_ACTION = "Waves Color";
	public static final String BACKGROUND_COLOR_ACTION = "Background Color";
	
	public static final String JUMP_TO_CHANGE_ACTION = "Jump To Change";
	public static final String NEXT_CHANGE_ACTION = "Next Change";
	public static final String NEXT_CHANGE_SHORTCUT_LABEL = "Next Change\t( Ctrl+] )";
    public static final String PREV_CHANGE_ACTION = "Prev Change";
    public static final String PREV_CHANGE_SHORTCUT_LABEL = "Prev Change\t( Ctrl+[ )";
	public static final String JUMP_TO_CHANGE_TIMEOUT_MESSAGE = "Jump To Change canceled due to time out!";
	
	public static final String MOVE_TO_GROUP_ACTION = "Move To Group";
	
	public static final String CHANGE_THEME_ACTION = "Change Theme";
	
	public static final String CURSORS_OPERATIONS_ACTION = "Cursors Operations";
	public static final String COUNT_EDGES_RESULTS_TITLE = "Count Edges Results";
	public static final String FIT_CURSORS_ACTION = "Fit Cursors";
	public static final String COUNT_EDGES_ACTION = "Count Edges";
	public static final String TIME_LABEL = "Time: ";
	public static final String EDGES_LABEL = "Edges: ";
	public static final String POSEDGES_LABEL = "Posedges: ";
	public static final String NEGEDGES_LABEL = "Negedges: ";
	public static final String TIME_HIGH_LABEL = "Time High: ";
	public static final String TIME_LOW_LABEL = "Time Low: ";
	public static final String DUTY_CYCLE_LABEL = "Duty Cycle: ";
	public static final String METRIC_NOT_APPLICABLE_MESSAGE = "Metric not applicable";
	public static final String COUNTING_EDGES_TITLE = "Counting Edges";
	
	public static final String ZERO_TEXT = "0";
	public static final String ONE_TEXT = "1";
	
	public static final String JUMP_TO_TIME_ACTION = "Jump To Time";
	public static final String JUMP_ACTION = "Jump";
	
	public static final String EXPORT_CONFIG_ACTION = "Export Current Config";
	public static final String IMPORT_CONFIG_ACTION = "Import Config";
	public static final String EXPORTING_CONFIG_TITLE = "Exporting current configuration";
	public static final String IMPORTING_CONFIG_TITLE = "Importing configuration";
	public static final String IMPORT_FAILED_MESSAGE = "Import failed due to poorly formated config file!";
	
	public static final String WCFG_EXTENSION = "wcfg";
	public static final String WCFG_FILTER = "*.wcfg";
	
	public static final String DEFAULT_CONFIG_SUFFIX = "_default";
	public static final String VCD_PATH_KEY = "vcdPath";
	public static final String DST_PATH_KEY = "dstPath";
	public static final String MISSING_SOURCE_TEXT = "missing source";
	public static final String LOWEST_VISIBLE_TIME_KEY = "lowestVisibleTime";
	public static final String HIGHEST_VISIBLE_TIME_KEY = "highestVisibleTime";
	public static final String PRIMARY_CURSOR_TIME_KEY = "primaryCursorTime";
	public static final String SECONDARY_CURSOR_TIME_KEY = "secondaryCursorTime";
	public static final String MARKERS_KEY = "markers";
	public static final String MARKER_LABEL_KEY = "markerLabel";
	public static final String MARKER_TIME_KEY = "markerTime";
	public static final String ELEMENTS_KEY = "elements";
	public static final String ELEMENT_NAME_KEY = "elementName";
	public static final String ELEMENT_DESIGN_PATH_KEY = "elementDesignPath";
	public static final String SIGNAL_RADIX_KEY = "signalRadix";
	public static final String WAVE_COLOR_KEY = "waveColor";
	public static final String TEXT_COLOR_KEY = "textColor";
	public static final String BACKGROUND_COLOR_KEY = "backgroundColor";
	public static final String CHILDREN_KEY = "children";
	public static final String NODE_ORDER_ID_KEY = "nodeOrderId";
	public static final String START_INDEX_KEY = "startIndex";
	public static final String END_INDEX_KEY = "endIndex";
	public static final String INDEX_KEY = "index";
	public static final String BITWIDTH_KEY = "bitwidth";
	public static final String IS_BIG_ENDIAN_KEY = "isBigEndian";
	public static final String TYPE_KEY = "type";
	public static final String DEFAULT_KEY = "default";
	public static final String ELEMENT_TYPE_KEY = "elementType";
	public static final String GROUP_KEY = "group";
	public static final String SEPARATOR_KEY = "separator";
	public static final String SIGNAL_KEY = "signal";
	public static final String SINGLE_BIT_KEY = "sb";
	public static final String SINGLE_BIT_CHILD_KEY = "sbc";
	public static final String MULTI_BIT_KEY = "mb";
	public static final String MULTI_BIT_CHILD_KEY = "mbc";
	public static final String STRING_KEY = "str";
	public static final String MULTI_DIMENSIONAL_KEY = "md";
	
	public static final int FORMAT_VERSION = 2;
	
	// Viewport action and cursor paths
    public static final String panActionPath = "viewport/action/pan";
    public static final String zoomActionPath = "viewport/action/zoom";
    public static final String resizeActionPath = "viewport/action/resize";
    public static final String cursorsPath = "viewport/cursors";
	
	//
	// Signal Dialog Constants
	//
	public static final String FILTER_BY_NAME_LABEL = "Filter by: name";
	public static final String FILTER_BY_HIERARCHY_LABEL = "Filter by: hierarchical name .signal";
	public static final String SELECT_ELEMENT_HINT = "Select an element to see its signals.";
	public static final String NO_SIGNALS_LABEL = "No signals.";
	public static final String NO_MATCHES_LABEL = "No matches found.";
	public static final String DESIGN_PANEL_TITLE = "Design Panel";
	public static final String DEFAULT_GROUP_NAME = "default";
	public static final String ADD_GROUP_SIGNAL_ACTION = "Add Group/Signal";
	public static final String ADD_NEW_GROUP_ACTION = "Add New Group";
	public static final String OPEN_DESIGN_PANEL_ACTION = "Open Design Panel";
	public static final String CLOSE_DESIGN_PANEL_ACTION = "Close Design Panel";
	public static final String OPEN_DECLARATION_ACTION = "Open Declaration";
	public static final String OPEN_CONNECTION_ACTION = "Open Connection";
	public static final String COPY_HIERARCHY_PATH_ACTION = "Copy Hierarchy Path";
	public static final String TRACE_DRIVE_LOAD_ACTION = "Trace Drive and Load";
	public static final String TRACE_ACTION = "Trace";
	public static final String ADD_NEW_GROUP_LABEL = "Add new group";
	public static final String SELECT_GROUP_LABEL = "Select Group ...";
	public static final String AVAILABLE_SIGNALS_TITLE = "Available Signals";
	public static final String SIGNALS_TITLE = "Signals";
	public static final String VALUE_COLUMN_TITLE = "Value";
	public static final String SIGNAL_DIALOG_TITLE = "Waveform Viewer Signal Dialog";
	public static final String CANCEL_BUTTON_LABEL = "Cancel";
	public static final String ADD_TO_DIAGRAM_LABEL = "Add to Diagram";
	public static final String REMOVE_FROM_DIAGRAM_LABEL = "Remove from Diagram";
	public static final String ADD_BUTTON_LABEL = "Add";
	public static final String ADD_ALL_BUTTON_LABEL = "Add All";
	public static final String ADD_GROUP_BUTTON_LABEL = "Add Group";
	public static final int DIALOG_WIDTH = 210;
	public static final String SET_VIEWER_ACTION_LABEL = "Set current waveform viewer";
	public static final String SET_VIEWER_INPUT_ACTION_LABEL = "Set current wave as input for selected project";
	public static final String UNSET_VIEWER_ACTION_LABEL = "Unset current waveform viewer";
	public static final String UNSET_VIEWER_INPUT_ACTION_LABEL = "Unset current waveform viewer as input for selected project";
	
	
	/**
	 * atIndexPattern matches tokens like "@(12)@", which getSignalDisplayName removes;
	 * rangePattern matches "[7:0]"; bracketIndexPattern captures the digits of "[3]" in group 1.
	 */
	public static final Pattern atIndexPattern = Pattern.compile("@\\(\\d+\\)@");
	public static final Pattern rangePattern = Pattern.compile("\\[\\d+\\:\\d+\\]");
	public static final Pattern bracketIndexPattern = Pattern.compile("\\[(\\d+)\\]");
	
	/**
	 * Returns true at the first group found; an empty list gives false.
	 */
	public static boolean containsGroupElement(List<WSignalsTableElement> elems) {
		for (WSignalsTableElement elem : elems) {
			if (elem instanceof WSignalsTableGroup) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Converts an x pixel to a time and, when a signal row is given, snaps to the nearest value
	 * change of that signal within SNAP_DISTANCE pixels. Pixels at or beyond either canvas edge
	 * map straight to the view start or end.
	 */
	public static long getSnapTimeAtX(int x, WSignalsTableSignal elem, WViewport viewport, boolean reverse) {
		if(x <= 0) {
			return viewport.getViewStart();
		}
		else if(x >= viewport.getCanvasWidth()) {
			return viewport.getViewEnd();
		}
		
		long viewportTime = 0L;
		// Forward use truncates and reverse use rounds. With 2.5 pixels per unit and x = 7, x /
		// ppu = 2.8 gives 2 units forward and 3 in reverse, added to the view start.
		if(!reverse) {
			viewportTime = (long) (x / viewport.getPixelsPerUnit());
		} else {
			viewportTime = Math.round(x / viewport.getPixelsPerUnit());
		}
		long targetTime =  viewport.getViewStart() + viewportTime;
		
		// If no signal element is selected, return the target time directly without snapping
		if(elem == null) {
			return targetTime;
		}
		
		DVTVCDParser parser = viewport.getCanvas().getParser();
		// The wrapper is looked up in the model's signal map with elem.getType() as key. When it
		// has a modification queue, the queue cursor is moved to the target time and the queue
		// replaces the plain modification list as the change source.
		DVTVCDSignalWrapper wrapper = parser.getModel().getSignals().get(elem.getType());
		TreeMap<Long, DVTVCDVarClockInfo> threadMap = wrapper.getClockInfos();
		Iterable<DVTVCDVarModificationByTime> changesIterable = wrapper.getModifications();
		DVTVarModifQueue varModifQueue = wrapper.getQueue();
		if (varModifQueue != null) {
			varModifQueue.setCursor(targetTime);
			changesIterable = varModifQueue;
		}
		
		// findPreviousChangeTime scans forward from its start time and findNextChangeTime scans
		// backward. previousCandidateTime is therefore the first change at or after the target,
		// and nextCandidateTime the last change at or before it; the one-unit offsets let both
		// include a change exactly at the target. Each is -1 when nothing is found.
		long previousCandidateTime = findPreviousChangeTime(threadMap, changesIterable, targetTime - 1, parser, viewport, wrapper, elem);
		long nextCandidateTime = findNextChangeTime(threadMap, changesIterable, targetTime + 1, parser, viewport, wrapper, elem);
		
		//convert to viewport space
		long previousCandidateX = (previousCandidateTime != -1L) ? (long) ((previousCandidateTime - viewport.getViewStart())*viewport.getPixelsPerUnit()) : -1L;
		// Both candidates are converted to pixels relative to the view start; a -1 time stays -1
		// so the tests below can reject it.
		long nextCandidateX = (nextCandidateTime != -1L) ? (long) ((nextCandidateTime - viewport.getViewStart())*viewport.getPixelsPerUnit()) : -1L;
		
		// The later change wins when it is closer than the earlier one, lies on the canvas and is
		// within SNAP_DISTANCE. With x = 100, a later change at 120 and an earlier one at 70, 20 <
		// 30 selects the later one. With the later change at 200 and the earlier at 90, the
		// earlier one is taken, being 10 pixels away.
		if((previousCandidateX - x < x - nextCandidateX) && previousCandidateX <= viewport.getCanvasWidth() && previousCandidateX != -1L && (previousCandidateX - x <= SNAP_DISTANCE)) {
			return previousCandidateTime;
		}
		else if(nextCandidateX >= 0 && x - nextCandidateX <= SNAP_DISTANCE) {
			return nextCandidateTime;
		}
		
		// Neither change is close enough, so the unsnapped time under the pointer is kept.
		return targetTime;
	}
	
	/**
	 * Aligns an x coordinate to the closest time unit of the viewport.
	 */
	public static int alignXToTimeGrid(int x, WViewport viewport) {
		// Rounds x to the nearest whole time unit and back to pixels. With 2.5 pixels per unit, x
		// = 7 gives round(2.8) = 3 units, 7.5 pixels, truncated to 7, and x = 6 gives 2 units and
		// 5 pixels. Coordinates outside the canvas clamp to 0 or the canvas width.
		if (x <= 0) {
			return 0;
		}
		if (x >= viewport.getCanvasWidth()) {
			return viewport.getCanvasWidth();
		}
		return (int) (Math.round(x / viewport.getPixelsPerUnit()) * viewport.getPixelsPerUnit());
	}
	
	/**
	 * Returns MISSING_SOURCE_TEXT instead of null when the canvas has no parser or the parser has
	 * no file path, so callers compare with that text rather than test for null.
	 */
	public static String getSourcePath(WViewport viewport) {
		DVTVCDParser parser = viewport.getCanvas().getParser();
		if (parser == null) {
			return MISSING_SOURCE_TEXT;
		}
		String sourcePath = parser.getFilePath();
		if (sourcePath == null) {
			return MISSING_SOURCE_TEXT;
		}
		return sourcePath;
	}
	
	/**
	 * Only FSTReader parsers yield a name here, namely the string returned by their findEndTime().
	 * Any other parser, or a null result, gives MISSING_SOURCE_TEXT.
	 */
	public static String getFstSourceName(WViewport viewport) {
		DVTVCDParser parser = viewport.getCanvas().getParser();
		if (!(parser instanceof FSTReader)) {
			return MISSING_SOURCE_TEXT;
		}
		String sourcePath = ((FSTReader) parser).findEndTime();
		if (sourcePath == null) {
			return MISSING_SOURCE_TEXT;
		}
		return sourcePath;
	}
	
	/**
	 * The FST name takes precedence; the parser file path is used only when the FST name is
	 * missing.
	 */
	public static String getEffectiveSourcePath(WViewport viewport) {
		String sourcePath = getFstSourceName(viewport);
		if (MISSING_SOURCE_TEXT.equals(sourcePath)) {
			return getSourcePath(viewport);
		}
		return sourcePath;
	}
	
	/**
	 * Null-tolerant existence check of a plain file-system path.
	 */
	public static boolean fileExists(String filePath) {
		if (filePath == null) {
			return false;
		}
		return new File(filePath).exists();
	}
	
	/**
	 * Takes the parent of the parser's file path, falling back to the parent of the FST name when
	 * that path is missing or getParentPath gives null.
	 */
	public static String getSourceDirectory(WViewport viewport) {
		String sourcePath = getSourcePath(viewport);
		String fstSourcePath = getFstSourceName(viewport);
		String directory = null;
		if (sourcePath != null && !MISSING_SOURCE_TEXT.equals(sourcePath)) {
			directory = BaseUtils.getParentPath(sourcePath);
		}
		if (directory == null) {
			directory = BaseUtils.getParentPath(fstSourcePath);
		}
		return directory;
	}
	
	/**
	 * Scans forward and returns the time of the first displayed change after currentTime,
	 * preferring a clock edge or clock start that comes first. -1 means none, and TIMEOUT_RESULT
	 * (-2) means the search exceeded TIMEOUT_MILLIS. When the change is not among the loaded
	 * changes, the parser window is moved forward step by step, and the finally block puts the
	 * original window back.
	 */
	public static long findPreviousChangeTime(TreeMap<Long, DVTVCDVarClockInfo> threadMap, Iterable<DVTVCDVarModificationByTime> changesIterable, 
			long currentTime, DVTVCDParser parser, WViewport viewport, DVTVCDSignalWrapper wrapper, WSignalsTableElement elem)
	{
		long dumpsStart = parser.getFirstTime();
		long dumpsEnd = parser.getEndTime();
		
		// First try to find it in the clock map
		long clockEdgeTime = findPreviousClockEdge(currentTime, threadMap);
		// An active clock gives its next edge directly; a -1 result from the helper fails this
		// test whenever the first dump time is 0 or more.
		if(clockEdgeTime >= dumpsStart) {
			return clockEdgeTime;
		}
		
		// Start of the first clock after the current time
		long nextClockActiveStart = findNextClockStart(currentTime, threadMap);

		DVTVCDVarModificationByTime nextChange = null;
		// Loaded changes are consulted only when currentTime lies inside the viewport's visible
		// range; outside it, the parser window search below is used.
		if(currentTime > viewport.getViewEnd() || currentTime < viewport.getViewStart()) {
			nextChange = null;
		}
		else {
			nextChange = findNextChangeModification(currentTime, changesIterable, wrapper, elem);
		}
		
		// If we find the cached change, return it only if we are sure that there isn't a clock with start greater than change 
		if(nextChange != null) {
			// A clock starting at or before the found change takes priority: with a change at 300
			// and a clock starting at 250, 250 is returned.
			if(nextClockActiveStart >= dumpsStart && nextChange.getTime() >= nextClockActiveStart) {
				return nextClockActiveStart;
			} else {
				return nextChange.getTime();
			}
		}
		
		// The search window keeps the width of the parser's current view and may only move up to
		// the next clock start, or to the end of the dumps when no clock follows.
		long windowSize = parser.getViewEnd() - parser.getViewStart();
		
		// if the next is a clock, then we shouldn't search outside of the dumps block
		long searchWindowLimit = (nextClockActiveStart >= dumpsStart) ? nextClockActiveStart : dumpsEnd;
		
		long searchWindowStart = currentTime + 1;
		long searchWindowEnd = currentTime + windowSize + 1;
		
		// Fits the first window below the limit. With currentTime 500, width 100 and limit 550,
		// the window [501, 601] becomes [450, 550]. When the limit is too close to the dump start,
		// for example limit 80 with dumps from 0, the window becomes [0, 100] instead.
		if(searchWindowEnd > searchWindowLimit && searchWindowLimit - windowSize < dumpsStart) {
			// the window starting from the next element would exceed the limit, so use the beginning of the dumps section
			searchWindowStart = dumpsStart;
			searchWindowEnd = dumpsStart + windowSize;			
		}else if(searchWindowEnd > searchWindowLimit) {
			// the window starting from the next element would exceed the limit, so end it at the limit
			searchWindowStart = searchWindowLimit - windowSize;
			searchWindowEnd = searchWindowLimit;
		}
		
		// The caller's parser view is saved here and restored in the finally block, including on
		// the timeout return.
		long originalWindowStart = parser.getViewStart();
		long originalWindowEnd = parser.getViewEnd();
		
		/* reinitialize the start of the window */
		parser.setView(searchWindowStart, searchWindowEnd);
		// After applyAction, the code expects the parser to have fed the changes of the new window
		// into changesIterable, which hasPendingChanges then inspects.
		parser.applyAction();
		
		try {
			/* from this point on, we expect to get the results from the parser */
			long startTime = System.currentTimeMillis();
			
			boolean hasPendingChanges = hasPendingChanges(currentTime, changesIterable, true);
			// Each pass slides both window ends forward by the window width (at least 1), clamps
			// the end at the limit and reloads. This repeats until the last loaded change lies
			// after currentTime, the limit is reached or 10 seconds pass.
			while(!hasPendingChanges && searchWindowEnd < searchWindowLimit) {// we could not yet find any nextChange
				// check if we are out of time
				if((System.currentTimeMillis() - startTime > TIMEOUT_MILLIS)) {
					return TIMEOUT_RESULT;
				}
				
				// new window is at least the size of the first window
				searchWindowStart = searchWindowStart + (windowSize > 0 ? windowSize : 1);
				searchWindowEnd = searchWindowEnd + (windowSize > 0 ? windowSize : 1);
				
				// don't exceed the limit
				if(searchWindowEnd > searchWindowLimit) {
					searchWindowEnd = searchWindowLimit;
					searchWindowStart = searchWindowLimit - windowSize;
				}
				
				// change the time search window
				parser.setView(searchWindowStart, searchWindowEnd);
				parser.applyAction();
				
				// try again
				hasPendingChanges = hasPendingChanges(currentTime, changesIterable, true);
			}
	
			// limit reached without finding a change, return the start of the next clock (or -1)
			if(!hasPendingChanges) {
				// No change was loaded past currentTime before the limit, so the next clock start
				// is returned, or -1 when there is none.
				return nextClockActiveStart;
			}
			
			// The helper is rerun over the changes loaded for the window that succeeded.
			DVTVCDVarModificationByTime prevChange = findNextChangeModification(currentTime, changesIterable, wrapper, elem);
			
			// no change for this signal, fall back to the start of the next clock (or -1)
			if(prevChange == null) {
				return nextClockActiveStart;
			}
			
			// The change wins when no later clock exists or the clock starts after it; otherwise
			// the clock start, which comes first, is returned.
			if(nextClockActiveStart < dumpsStart || nextClockActiveStart > prevChange.getTime()) { 
				return prevChange.getTime();
			}
			
			// the next clock starts before the change, use its start time
			return nextClockActiveStart;
		} finally {
			// restore the original parser window
			parser.setView(originalWindowStart, originalWindowEnd);
			parser.applyAction();
		}
	}

	private static DVTVCDVarModificationByTime findNextChangeModification(long currentTime, Iterable<DVTVCDVarModificationByTime> changesIterable,
			DVTVCDSignalWrapper wrapper, WSignalsTableElement elem) {
		DVTVCDVarModificationByTime prevVarModification = null;
		String prevValue = null;
		String nextValue = null;
		
		for(DVTVCDVarModificationByTime mod : changesIterable) {
			if(currentTime < mod.getTime()) {
				// A first modification with nothing before it in the iterable is returned without
				// a value comparison.
				if(prevVarModification == null) {
					// no prev change, return the mod
					return mod;
				}
				
				// Single-bit child rows compare one bit and multi-bit child rows a bit range. A
				// hidden wrapper sends single-bit child rows to the whole-value comparison in the
				// last branch.
				if(elem instanceof WSignalsTableSingleBitChildSignal && !wrapper.isHidden()) {
	        		// prevValue is computed once, from the last modification at or before
	        		// currentTime, and stays fixed, because entries skipped as equal leave the
	        		// displayed value unchanged.
	        		if(prevValue == null) {
	        			prevValue = DVTVCDUtils.bitValueAt(((WSignalsTableSingleBitChildSignal)elem).getBitIndex(), prevVarModification.getValue(), Integer.parseInt(wrapper.getWidth()), wrapper.isSelected());
	        		}
	        		
	        		nextValue = DVTVCDUtils.bitValueAt(((WSignalsTableSingleBitChildSignal)elem).getBitIndex(), mod.getValue(), Integer.parseInt(wrapper.getWidth()), wrapper.isSelected());
		        }
	        	else if(elem instanceof WSignalsTableMultiBitChildSignal) {
		        	if(prevValue == null) {
		        		prevValue = DVTVCDUtils.bitRangeValue(((WSignalsTableMultiBitChildSignal)elem).getMsbIndex(), ((WSignalsTableMultiBitChildSignal)elem).getLsbIndex(), prevVarModification.getValue(), Integer.parseInt(wrapper.getWidth()));
		        	}
		        	
		        	nextValue = DVTVCDUtils.bitRangeValue(((WSignalsTableMultiBitChildSignal)elem).getMsbIndex(), ((WSignalsTableMultiBitChildSignal)elem).getLsbIndex(), mod.getValue(), Integer.parseInt(wrapper.getWidth()));
		        } else {
		        	if(prevValue == null) {
		        		// For whole rows, the starting value is the signal value at currentTime,
		        		// which also takes clocks and the default value into account.
		        		prevValue = DVTVCDUtils.getSignalValueAt(wrapper, currentTime);
		        	}
		        	
		        	nextValue = mod.getValue();
		        }
		        	
		        if(!nextValue.equals(prevValue)){
		        	// the displayed value really changes here
		        	return mod;
		        }
			}
			prevVarModification = mod;
		}
		
		/* No next change found */
		return null;
	}
	
	/**
	 * Walks clocks in key order and returns the next edge of the clock covering timeValue (start
	 * <= timeValue < end). It stops with -1 at the first clock starting after timeValue, so keys
	 * are expected to ascend with start times. Clocks [0,100) and [200,300) with timeValue 150
	 * give -1.
	 */
	private static long findPreviousClockEdge(long timeValue, TreeMap<Long, DVTVCDVarClockInfo> timeClockMap) {
		if(timeClockMap == null || timeClockMap.isEmpty()) {
			return -1L;
		}
		
		for(DVTVCDVarClockInfo clock : timeClockMap.values()) {
			if(clock.getStartTime() > timeValue) {
				// clock starts after the timeValue
				return -1L;
			}
			
			/* clock starts in the past */
			
			if(clock.getStartTime() <= timeValue && clock.getEndTime() > timeValue) {
				/* clock is active, we can calculate the value immediately */
				return clock.nextEdge(timeValue);
			}
			
			/* clock was active, but in the past, so we'll continue the search */
		}
		
		return -1L;
	}
	
	/**
	 * Returns the start of the first clock, in key order, that starts strictly after timeValue,
	 * whether or not a clock is active at timeValue. With clocks starting at 0 and 200, timeValue
	 * 150 gives 200 and 250 gives -1.
	 */
	private static long findNextClockStart(long timeValue, TreeMap<Long, DVTVCDVarClockInfo> timeClockMap) {
		if(timeClockMap == null || timeClockMap.isEmpty()) {
			return -1L;
		}
		
		for(DVTVCDVarClockInfo clock : timeClockMap.values()) {
			
			/* this is the first clock encountered with a larger start time
			 * this shall be returned regardless if the timeValue falls inside or outside of clock period */
			if(clock.getStartTime() > timeValue) {
				return clock.getStartTime();
			}
		}
		
		return -1L;
	}
	
	/**
	 * Tells the window loops whether the parser has loaded changes reaching past currentTime. In
	 * reverse mode the newest queued change must lie after it; otherwise the oldest must lie
	 * before it. Only a ConcurrentLinkedDeque is treated as window-fed, and any other iterable
	 * counts as already complete.
	 */
	private static boolean hasPendingChanges(long currentTime, Iterable<DVTVCDVarModificationByTime> changesIterable, boolean reverse) {
		if(!(changesIterable instanceof ConcurrentLinkedDeque)) {
			// changes are not fed by the parser window, consider them available
			return true;
		}
		
		ConcurrentLinkedDeque<DVTVCDVarModificationByTime> deque = (ConcurrentLinkedDeque<DVTVCDVarModificationByTime>) changesIterable;
		if(deque.isEmpty()) {
			/* queue not yet populated */
			return false;
		}
		
		// check if the last element has time greater than the current time
		if(reverse) {
			if(deque.getLast().getTime() > currentTime) {
				return true;
			}
			return false;
		}
		
		// check if the first element has time less than the current time
		if(deque.getFirst().getTime() < currentTime) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Scans backward and returns the time at which the displayed value in effect just before
	 * currentTime began, or a clock's previous edge or clock end when that is later. It falls back
	 * to the dump start or -1, and returns TIMEOUT_RESULT after TIMEOUT_MILLIS.
	 */
	public static long findNextChangeTime(TreeMap<Long, DVTVCDVarClockInfo> threadMap, Iterable<DVTVCDVarModificationByTime> changesIterable,
			long currentTime, DVTVCDParser parser, WViewport viewport, DVTVCDSignalWrapper wrapper, WSignalsTableElement elem)
	{
		long dumpsStart = parser.getFirstTime();
		
		// An active clock (start < currentTime <= end) answers with its previous edge when that
		// lies at or after the first dump time.
		long clockEdgeTime = findClockEdgeBefore(currentTime, threadMap);
		if(clockEdgeTime >= dumpsStart) {
			return clockEdgeTime;
		}
		
		long lastClockEndTime = findLastClockEndBefore(currentTime, threadMap);
		
		DVTVCDVarModificationByTime prevChange = null;
		if(currentTime > viewport.getViewEnd() || currentTime < viewport.getViewStart()) {
			prevChange = null;
		}
		else {
			prevChange = findLastChangeBefore(currentTime, changesIterable, wrapper, elem);
		}
		
		// If we find the cached change, return it only if there isn't a clock ending after it
		if(prevChange != null) {
			// A clock ending at or after the found change overrides it: a change at 120 and a
			// clock ending at 150 give 150.
			if(lastClockEndTime >= dumpsStart && prevChange.getTime() <= lastClockEndTime) {
				return lastClockEndTime;
			} else {
				return prevChange.getTime();
			}
		}
		
		// The window has the width of the parser's current view and may not start before the last
		// clock end, or before the dump start when there is no such clock.
		long windowSize = parser.getViewEnd() - parser.getViewStart();
		
		// if the previous is a clock, then we shouldn't search before its end
		long searchWindowLimit = (lastClockEndTime >= dumpsStart) ? lastClockEndTime : dumpsStart;
		
		// The first window ends one unit before currentTime; if it would start below the limit, it
		// is moved up to [limit, limit + width]. With currentTime 1000, width 100 and limit 950,
		// [899, 999] becomes [950, 1050] and the loop below does not run.
		long prevWindowStart = currentTime - windowSize - 1;
		long prevWindowEnd = currentTime - 1;
		
		// don't exceed the limit
		if(prevWindowStart < searchWindowLimit) {
			prevWindowStart = searchWindowLimit;
			prevWindowEnd = searchWindowLimit + windowSize;
		}
		
		parser.setView(prevWindowStart, prevWindowEnd);
		parser.applyAction();
		
		long startTime = System.currentTimeMillis();

		boolean hasPendingChanges = hasPendingChanges(currentTime, changesIterable, false);
		// Slides both ends back by the window width on each pass, clamping the start at the limit.
		// This repeats until the oldest loaded change lies before currentTime, the start reaches
		// the limit, or the timeout passes.
		while(!hasPendingChanges && prevWindowStart > searchWindowLimit) {// we could not yet find any prevChange
			// check if we are out of time
			if((System.currentTimeMillis() - startTime > TIMEOUT_MILLIS)) {
				return TIMEOUT_RESULT;
			}
			
			// not yet. calculate new window
			prevWindowStart = prevWindowStart - windowSize;
			prevWindowEnd = prevWindowEnd - windowSize;
			
			// don't exceed the limit
			if(prevWindowStart < searchWindowLimit) {
				prevWindowStart = searchWindowLimit;
				prevWindowEnd = searchWindowLimit + windowSize;
			}
			
			// change window in parser
			parser.setView(prevWindowStart, prevWindowEnd);
			parser.applyAction();
			
			hasPendingChanges = hasPendingChanges(currentTime, changesIterable, false);
		}

		// limit reached without finding the value, return the clock end or the dumps start
		if(!hasPendingChanges) {
			// Nothing was loaded before currentTime, so the last clock end is used if it lies
			// within the dumps, otherwise the dump start.
			if(lastClockEndTime >= dumpsStart) {
				return lastClockEndTime;
			}
			return dumpsStart;
		}
		
		prevChange = findLastChangeBefore(currentTime, changesIterable, wrapper, elem);
		
		// no change for this signal, fall back to the end of the previous clock (or -1)
		if(prevChange == null) {
			// The loaded changes hold nothing before currentTime for this row, so the last clock
			// end is returned, which is -1 when no clock ended earlier.
			return lastClockEndTime;
		}
		
		// As with the cached change, a clock ending at or after the change wins; otherwise the
		// change time is returned.
		if(lastClockEndTime >= dumpsStart && lastClockEndTime >= prevChange.getTime()) { 
			return lastClockEndTime;
		}
		
		return prevChange.getTime();
	}
	
	/**
	 * Mirror of findPreviousClockEdge with the bounds shifted by one: returns the previous edge of
	 * the clock covering currentTime with start < currentTime <= end, and -1 as soon as a clock
	 * starts at or after currentTime.
	 */
	private static long findClockEdgeBefore(long currentTime, TreeMap<Long, DVTVCDVarClockInfo> threadMap) {
		if(threadMap == null || threadMap.isEmpty()) {
			return -1L;
		}
		
		for(DVTVCDVarClockInfo clock : threadMap.values()) {
			if(clock.getStartTime() >= currentTime) {
				// no clock can calculate the previous value
				return -1L;
			}
			
			/* clock starts in the past */
			
			if(clock.getStartTime() < currentTime && clock.getEndTime() >= currentTime) {
				/* clock is active, we can calculate the value immediately */
				return clock.previousEdge(currentTime);
			}
			
			/* clock was active, but in the past, so we'll continue the search */
		}
		
		return -1L;
	}
	

	/**
	 * Keeps the end of each clock that ends at or before currentTime and stops at the first one
	 * ending later. With clocks ending at 100 and 300, currentTime 200 gives 100; if the first
	 * clock already ends after currentTime, the result is -1.
	 */
	private static long findLastClockEndBefore(long currentTime, TreeMap<Long, DVTVCDVarClockInfo> timeClockMap) {
		if(timeClockMap == null || timeClockMap.isEmpty()) {
			return -1L;
		}
		
		long lastClockEndTime = -1L;
		for(DVTVCDVarClockInfo clock : timeClockMap.values()) {
			
			/* this is the first clock encountered with a larger end time
			 * the previous one shall be returned */
			if(clock.getEndTime() > currentTime) {
				return lastClockEndTime;
			}
			
			lastClockEndTime = clock.getEndTime();
		}
		
		return lastClockEndTime;
	}
	
	private static DVTVCDVarModificationByTime findLastChangeBefore(long currentTime, Iterable<DVTVCDVarModificationByTime> changesIterable,
			DVTVCDSignalWrapper wrapper, WSignalsTableElement elem) {
		DVTVCDVarModificationByTime prevVarModification = null;
		String prevValue = null;
		String nextValue = null;
		
		for(DVTVCDVarModificationByTime mod : changesIterable) {
			if(mod.getTime() >= currentTime) {
				// elements are sorted by time, the remaining ones are not before the current time
				return prevVarModification;
			}
			
			if(prevVarModification != null) {
				if(elem instanceof WSignalsTableSingleBitChildSignal && !wrapper.isHidden()) {
		        	prevValue = DVTVCDUtils.bitValueAt(((WSignalsTableSingleBitChildSignal)elem).getBitIndex(), prevVarModification.getValue(), Integer.parseInt(wrapper.getWidth()), wrapper.isSelected());
		        	
		        	nextValue = DVTVCDUtils.bitValueAt(((WSignalsTableSingleBitChildSignal)elem).getBitIndex(), mod.getValue(), Integer.parseInt(wrapper.getWidth()), wrapper.isSelected());
		        } else if(elem instanceof WSignalsTableMultiBitChildSignal) {
		        	prevValue = DVTVCDUtils.bitRangeValue(((WSignalsTableMultiBitChildSignal)elem).getMsbIndex(), ((WSignalsTableMultiBitChildSignal)elem).getLsbIndex(), prevVarModification.getValue(), Integer.parseInt(wrapper.getWidth()));
		        	
		        	nextValue = DVTVCDUtils.bitRangeValue(((WSignalsTableMultiBitChildSignal)elem).getMsbIndex(), ((WSignalsTableMultiBitChildSignal)elem).getLsbIndex(), mod.getValue(), Integer.parseInt(wrapper.getWidth()));
		        } else {
		        	prevValue = prevVarModification.getValue();
		        	
		        	nextValue = mod.getValue();
		        }
		        
		        
		        if(!nextValue.equals(prevValue)){
		        	// the displayed value really changes here
		        	prevVarModification = mod;
		        }
			}
			else {
				prevVarModification = mod;
			}
		}
		
		return prevVarModification;
	}
	
	/**
	 * Formats a binary value in the given radix.
	 * @param value the binary value
	 * @param width the bit width of the signal
	 * @param type the signal type
	 * @param radix one of the radix keys (2, 8, 10, 16, ASCII)
	 * @return the formatted value, the raw value if it can't be formatted or an empty string on error
	 */
	public static String formatValueWithRadix(String value, String width, String type, String radix) {
		// The optimisation marker prefix is removed before any formatting, so the radix and ASCII
		// conversions see only the bits.
		if (value.startsWith(OPTIM_END_MARKER)) {
			value = value.substring(OPTIM_END_MARKER.length());
		}
		if (value == null || value.isEmpty()) {
			return value;
		}
		if (REAL_TYPE.equals(type)) {
			return value;
		}
		// The bits are parsed as a sized Verilog literal built from the width: width "8" and value
		// "1010" become "8'b1010". An unparsable or undefined result returns the raw value.
		DVTNumber number = ELUtils.parseVlogBitVector(width + BINARY_PREFIX + value, null, null);
		if (DVTNumber.isNullOrUndefined(number)) {
			return value;
		}
		try {
			switch (radix) {
				case BASE_2_STR:
					return number.formatInContext(null, 2, false, false);
				case BASE_8_STR:
					return number.formatInContext(null, 8, false, false);
				case BASE_10_STR:
					return number.formatInContext(null, 10, false, false);
				case BASE_16_STR:
					return number.formatInContext(null, 16, false, false);
				// ASCII needs fully known bits, so values containing x or z are returned raw. The
				// decimal value becomes big-endian two's-complement bytes: 65 gives 0x41 and "A",
				// while 200 gives 0x00 0xC8, whose leading zero byte fails the printable test.
				case ASCII_STR:
					if (value.toUpperCase().contains(UNKNOWN_VALUE_CHAR) || value.toUpperCase().contains(HIGH_Z_VALUE_CHAR)) {
						return value;
					}
					String decimalValue = number.formatSized(10, true, -1, false, false);
					byte[] bytes = new BigInteger(decimalValue).toByteArray();
					if (!isPrintableAscii(bytes)) {
						return value + SPACE + NOT_PRINTABLE_ASCII_TEXT;
					}
					return new String(bytes, IDVTConstants.AsciiCharset);
				default:
					return value;
			}
		} catch (Exception e) {
			// Any formatting exception is logged and yields an empty string rather than the raw
			// value.
			DVTLogger.INSTANCE.logError(e);
			return EMPTY_STRING;
		}
	}
	
	/**
	 * Only struct signals that carry struct type information are formatted; every other signal,
	 * and a struct without a type, gets the stripped raw value.
	 */
	public static String formatStructValue(String value, WSignalsTableMultiBitSignal signal) {
		if (value.startsWith(OPTIM_END_MARKER)) {
			value = value.substring(OPTIM_END_MARKER.length());
		}
		if (value == null || value.isEmpty()) {
			return value;
		}
		if (signal instanceof WSignalsTableStructSignal) {
			WSignalsTableStructSignal structSignal = (WSignalsTableStructSignal) signal;
			if (!structSignal.hasStructType()) {
				return value;
			}
			return structSignal.formatValue(value);
		}
		return value;
	}
	
	/**
	 * Accepts bytes 32 to 127. Because Java bytes are signed, values 0x80 and above are negative
	 * and are rejected by the first test. An empty array counts as printable.
	 */
	public static boolean isPrintableAscii(byte[] bytes) {
		for (byte b : bytes) {
			if (b < 32 || b > 127) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Get signal value at departure time
	 * @param wrapper The signal wrapper object
	 * @param departureTime The time where the value of the signal is desired
	 * @return the formatted value string
	 */
	public static String getSignalValueAt(DVTVCDSignalWrapper wrapper, long departureTime) {
		// Returns "" for a missing wrapper. The value is resolved in this order: a clock covering
		// the time, the last change at or before it, the end value of a clock that ended after
		// that change, then the wrapper default.
		if(wrapper == null) {
			return "";
		}
		
		// With a modification queue present, its cursor is set to the requested time and the queue
		// is iterated instead of the stored modification list.
		Iterable<DVTVCDVarModificationByTime> changesIterable = wrapper.getModifications();
		DVTVarModifQueue varModifQueue = wrapper.getQueue(); 
		if(varModifQueue != null) {
			changesIterable = varModifQueue;
			varModifQueue.setCursor(departureTime);
		}
		String result = null;
		long lastValueChangeTime = -1L;
		DVTVCDVarClockInfo threadVarClock = DVTVCDUtilsCommon.findClockInfoAt(wrapper, departureTime);
		// findClockInfoAt may return a clock that has already ended, so containsTime decides
		// whether the clock value applies; the clock value is a number rendered as text, such as
		// "1".
		if(threadVarClock != null && threadVarClock.containsTime(departureTime)) {
			result = String.valueOf(threadVarClock.valueAt(departureTime));
		}
		
		if(result == null) {
			if (changesIterable == null) {
				return "";
			}
			
			if(varModifQueue != null) {
				// Both loops keep the last change at or before departureTime and stop at the first
				// later one, relying on time order: changes "0"@5, "1"@10, "0"@20 at time 15 give
				// "1".
				for(DVTVCDVarModificationByTime change : changesIterable) {
					/* changes are ordered by time, keep the last one not after the departure time */
					long changeTimestamp = change.getTime();
					if(changeTimestamp <= departureTime) {
						result = change.getValue();
						lastValueChangeTime = changeTimestamp;
					}else {
						break;
					}
				}
			}
			else {
				for(DVTVCDVarModificationByTime change : changesIterable) {
					/* changes are ordered by time, keep the last one not after the departure time */
					if(change.getTime() <= departureTime) {
						result = change.getValue();
						lastValueChangeTime = change.getTime();
					}else {
						break;
					}
				}
			}
			// A clock that ended after the last change found still drives the value, so its value
			// at its end time replaces the change value.
			if (threadVarClock != null && threadVarClock.getEndTime() > lastValueChangeTime) {
				result = Long.toString(threadVarClock.valueAt(threadVarClock.getEndTime()));
			}
			
			if (threadVarClock != null && threadVarClock.getEndTime() > lastValueChangeTime) {
				result = Long.toString(threadVarClock.valueAt(threadVarClock.getEndTime()));
			}
		}
       
		// No clock and no change at or before the time: the wrapper's default value is used, and
		// "" when that is missing too.
		if (result == null) {
			result = wrapper.getDefaultValue();
		}
        // Real signals must look like a number, and other signals may only use 0, 1, x and z
        // characters; anything else is shown as "X".
        if (result == null) {
        	return "";
        }else if(REAL_TYPE.equals(wrapper.getType()) && !REAL_NUMBER_PATTERN.matcher(result).matches()) {
        	return UNKNOWN_VALUE_CHAR;
        }
        else if(!REAL_TYPE.equals(wrapper.getType()) && !VALUE_CHARS_PATTERN.matcher(result).matches()) {
        	// value not compliant with the VCD format
        	return UNKNOWN_VALUE_CHAR;
        }
        // Values longer than the declared width keep their rightmost characters, so "10110" with
        // width 3 becomes "110". The width text must parse as an int.
        int resultSize = result.length();
        int fieldWidth = Integer.parseInt(wrapper.getWidth());
        if (resultSize > fieldWidth) {
        	result = result.substring(resultSize - fieldWidth);
        }
        return result;
	}
	
    /**
     * Elements wider than one bit take a bit range from the metadata's start and end indexes;
     * one-bit elements take a single bit, with the direction taken from wrapper.isSelected().
     */
    public static String getMultiDimBitValue(DVTVCDSignalWrapper wrapper, String currentValue, WMultiDimensionalMetadata metadata) {
        int dimension = metadata.getWidth();
        if (dimension > 1) {
        	return bitRangeValue(metadata.getStartIndex(), metadata.getEndIndex(), currentValue, dimension);
        } else {
        	return bitValueAt(metadata.getStartIndex(), currentValue, dimension, wrapper.isSelected());
        }
    }
	
	/**
	 * Get only index element from a string vector
	 * @param vectorIndex
	 * @param departureValue
	 * @param maxFieldSize
	 * @return the formatted value string
	 */
	public static String bitValueAt(int vectorIndex, String departureValue, int maxFieldSize, boolean direction /*true : downto*/) {
		// In downto mode the index is mirrored across the field width. With width 8, index 0
		// becomes 7 and, in an 8-character value, reads the leftmost character; otherwise index 0
		// reads the rightmost character.
		if(direction == true) {
			vectorIndex = maxFieldSize - vectorIndex - 1;
		}
		
        // A value shorter than the requested position is treated as left-extended, as VCD allows:
        // its first character repeats, except that a leading 1 extends with 0. "x1" asked for bit
        // 5 gives "x", "10" gives "0", and an empty value gives "0".
        if(!isBitIndexInRange(vectorIndex, departureValue)){
        	
        	if(departureValue.isEmpty()) {
        		return "0";
        	}
        	
        	char charToReturn = departureValue.charAt(0);
        	
        	/* bits missing from the value take the value of its first char, with 1 read as 0 */
        	if(charToReturn == '1') {
        		charToReturn = '0';
        	}
        	
        	return String.valueOf(charToReturn);
        }else {
        	// Bit i counted from the right sits at string index length - 1 - i; for "1101" and i =
        	// 1 that is index 2, the character "0".
        	departureValue = departureValue.substring(departureValue.length() - 1 - vectorIndex, departureValue.length() - vectorIndex);
        	
        	return String.valueOf(departureValue.charAt(0));
        }
        
	}
	
    /**
     * Don't support LSB mode for raw waveform values
     * @param startIndex
     * @param endIndex
     * @param departureValue
     * @param maxFieldSize
     * @return bit range using vcd format downto
     */
    public static String bitRangeValue(int startIndex, int endIndex, String departureValue, int maxFieldSize) {
        // An ascending pair (start below end) is mirrored across maxFieldSize into downto order:
        // with width 8, [0, 3] becomes [7, 4].
        if(startIndex < endIndex) {
        	startIndex = maxFieldSize - startIndex - 1;
        	endIndex = maxFieldSize - endIndex - 1;
        }
        
        // Only the lower bound has to be present. When it is missing, the value is left-extended
        // as in bitValueAt and a single character is returned.
        if(!isBitIndexAvailable(endIndex, departureValue)){
        	
        	if(departureValue.isEmpty()) {
        		return "0";
        	}
        	
        	char charToReturn = departureValue.charAt(0);
        	
        	/* bits missing from the value take the value of its first char, with 1 read as 0 */
        	if(charToReturn == '1') {
        		charToReturn = '0';
        	}
        	
        	return String.valueOf(charToReturn);
        }else {
        	/*
        	 * 11010011
        	 * s = 3, e = 2
        	 *     *^^
        	 * */
        	departureValue = departureValue.substring(departureValue.length() - 1 - startIndex >= 0 ? departureValue.length() - 1 - startIndex : 0, departureValue.length() - endIndex);
        	
        	// The substring taken above runs from index length - 1 - start, clamped at 0, to
        	// length - end, so "11010011" with start 3 and end 2 gives [4, 6), "00". A start
        	// beyond the value is cut to the characters available: "101" with start 5 and end 1
        	// gives "10".
        	return departureValue;
        }
    }
    
    /**
     * True when the index addresses a character of the value, i.e. index <= length - 1;
     * isBitIndexInRange below applies the same test.
     */
    private static boolean isBitIndexAvailable(int index, String value) {
    	if((value.length() - 1 - index) >= 0) {
    		return true;
    	}
    	
    	return false;
    }
    
    private static boolean isBitIndexInRange(int index, String value) {
    	if((value.length() - 1 - index) >= 0) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Return the element instance attached to a tree path
     * used in label provider and elements tree
     * @param path -> tree path pointing to an element
     * @return concrete instance of an element or null in case of error
     */
    public static WSignalsTableElement getElementFromPath(TreePath path) {
	    // A path whose element is itself a TreePath is unwrapped one level. Null paths, null
	    // elements and elements that are not table elements give null.
	    if (path == null) {
	        return null;
	    }
	
	    Object element = path.getElement();
	    if (element == null) {
	        return null;
	    }
	
		if (element instanceof TreePath) {
		    element = ((TreePath)element).getElement();
		}
		
		if (!(element instanceof WSignalsTableElement)) {
		    return null;
		}
		
		return (WSignalsTableElement)element;
    }
    
    /**
     * Returns null, not an empty list, for a null or empty input; paths that do not resolve to a
     * table element are dropped.
     */
    public static List<WSignalsTableElement> getElementsFromPaths(List<TreePath> paths) {
    	if (paths == null || paths.isEmpty()) {
    		return null;
    	}
    	
    	List<WSignalsTableElement> elements = new ArrayList<WSignalsTableElement>();
    	
    	for (TreePath path : paths) {
    		WSignalsTableElement elem = DVTVCDUtils.getElementFromPath(path);
    		if (elem == null) {
    			continue;
    		}
    		
    		elements.add(elem);
    	}
    	
    	return elements;
    }

	/**
	 * Retrieve all elements in the tree (including hierarchical ones).
	 * @param model
	 * @param iterator 
	 * @return
	 */
	public static List<WSignalsTableElement> getAllElements(WaveViewerSignalTableModel model, AbstractTreeIterator iterator) {
		// Starts from the root, so the result lists elements depth-first in tree order and omits
		// the descendants of collapsed paths.
		return collectElements(TreePath.ROOT, model, iterator);
	}
	
	/**
	 * Recursively collect elements from the tree
	 * @param parentPath The parent path to start from
	 * @param model The tree model
	 * @param iterator The tree iterator for accessing paths
	 */
	private static List<WSignalsTableElement> collectElements(TreePath parentPath, WaveViewerSignalTableModel model, AbstractTreeIterator iterator) {
	    // Requests every child of the parent at once (range 0 to Integer.MAX_VALUE) with a monitor
	    // that reports nothing. Each element is added before its subtree, giving pre-order, and
	    // the recursion depth equals the tree depth.
	    List<TreePath> children = model.getChildren(parentPath, 0, Integer.MAX_VALUE, new NullProgressMonitor());
	    
	    List<WSignalsTableElement> elements = new ArrayList<>();
	    
	    for (TreePath child : children) {
	        WSignalsTableElement elem = getElementFromPath(child);
	        if (elem == null) {
	            continue;
	        }
	        
	        elements.add(elem);
	        
	        // Don't descend into collapsed elements
            if (iterator.getCollapsedPaths().contains(child)) {
                continue;
            }
	    	
	    	// Recursively collect elements
            elements.addAll(collectElements(child, model, iterator));
	    }
	    return elements;
	}
	
	/**
	 * Removes the first element whose index equals index, then decrements the index of every
	 * element the iterator visits after it, so indexes 0,1,2,3 with index 1 become 0,1,2. Elements
	 * before the removed one keep their index, and if no index matches, nothing changes.
	 */
	public static void removeElementAtIndex(TreeSet<WSignalsTableElement> elements, int index) {
	    Iterator<WSignalsTableElement> it = elements.iterator();
	    while (it.hasNext()) {
	        WSignalsTableElement element = it.next();
	        if (index == element.getIndex()) {
	            it.remove(); // Safe removal of the element
	            break;
	        }
	    }
	    
	    // Decrement the index of subsequent elements
        while (it.hasNext()) {
            WSignalsTableElement element = it.next();
            element.setIndex(element.getIndex() - 1);
        }
	}

	/**
	 * Maps a VCD $var type keyword to its byte code, case-sensitively; an unknown keyword such as
	 * "WIRE" or "logic" falls back to the wire code 0x0f.
	 */
	public static byte getVarTypeCode(String scopeDeclarationLine) {
		switch(scopeDeclarationLine) {
			case "event":
				return EVENT_VAR_TYPE;
			case "integer":
				return INTEGER_VAR_TYPE;
			case "parameter":
				return PARAMETER_VAR_TYPE;
			case "real": 
				return REAL_VAR_TYPE;
			case "reg": 
				return REG_VAR_TYPE;
			case "supply0": 
				return SUPPLY0_VAR_TYPE;
			case "supply1": 
				return SUPPLY1_VAR_TYPE;
			case "time": 
				return TIME_VAR_TYPE;
			case "tri": 
				return TRI_VAR_TYPE;
			case "triand": 
				return TRIAND_VAR_TYPE;
			case "trior": 
				return TRIOR_VAR_TYPE;
			case "trireg": 
				return TRIREG_VAR_TYPE;
			case "tri0": 
				return TRI0_VAR_TYPE;
			case "tri1": 
				return TRI1_VAR_TYPE;
			case "wand": 
				return WAND_VAR_TYPE;
			case "wire": 
				return WIRE_VAR_TYPE;
			case "wor":
				return WOR_VAR_TYPE;
			case "port": 
				return PORT_VAR_TYPE;
			case "realtime": 
				return REALTIME_VAR_TYPE;
			default:
				return WIRE_VAR_TYPE;
		}
	}
	
	/**
	 * Reverse of getVarTypeCode for the same codes; 0x12 and any other unlisted code come back as
	 * "wire".
	 */
	public static String getVarTypeName(byte typeCode) {
		switch(typeCode) {
		case 0x00: return "event";
		case 0x01: return "integer";
		case 0x02: return "parameter";
		case 0x03: return "real";
		case 0x04: return "reg";
		case 0x05: return "supply0";
		case 0x06: return "supply1";
		case 0x07: return "time";
		case 0x08: return "tri";
		case 0x09: return "triand";
		case 0x0a: return "trior";
		case 0x0b: return "trireg";
		case 0x0c: return "tri0";
		case 0x0d: return "tri1";
		case 0x0e: return "wand";
		case 0x0f: return "wire";
		case 0x10: return "wor";
		case 0x11: return "port";
		case 0x13: return "realtime";
		default: return "wire";
		}
	}

	/**
	 * Returns the power of ten below one second for a unit: "ns" gives 9, i.e. 10^-9 s. TimeScales
	 * counts up from femtoseconds instead, so for each unit the two exponents sum to 15 (ns: 9 +
	 * 6). An unknown unit defaults to 9.
	 */
	public static byte getTimeScaleExponent(String unit) {
		switch (unit) {
		case "fs":	return (byte) 0x0f; // 15
		case "ps":	return (byte) 0x0c; // 12
		case "ns":	return (byte) 0x09; // 9
		case "us":	return (byte) 0x06; // 6
		case "ms":	return (byte) 0x03; // 3
		case "s":	return (byte) 0x00; // 0
		default:	return (byte) 0x09; // 9
		}
	}

	/**
	 * Every element whose index is at or above the new element's index moves up by one before the
	 * new element is added, so indexes 0,1,2 with an insert at 1 become 0,2,3 plus the new 1.
	 */
	public static void insertElementShifting(TreeSet<WSignalsTableElement> elementSet, WSignalsTableElement newElem) {
		int insertPosition = newElem.getIndex();
		
		for (WSignalsTableElement elem : elementSet) {
			int elemPosition = elem.getIndex();
			// Skip elements with order id < insert position
			if (elemPosition < insertPosition) {
				continue;
			}
			
			// Shift all subsequent elements by one
			elem.setIndex(elemPosition + 1);
		}
		
		elementSet.add(newElem); 
	}
	
	/**
	 * Feeds one value change of a single-bit signal to clock detection. It returns true when the
	 * change is absorbed by a clock, either an existing one or one detected now from the last four
	 * queued changes, and false otherwise. Non-binary values and changes that do not fit the
	 * current clock end that clock at timeStamp.
	 */
	public static boolean recordSingleBitTransition(DVTVCDSignalWrapper wrapper, long timeStamp, String value) {
        TreeMap<Long, DVTVCDVarClockInfo> threadMap = wrapper.getClockInfos();
        ConcurrentLinkedDeque<DVTVCDVarModificationByTime> changesIterable = wrapper.getModifications();
        
        if (!value.equals("0") && !value.equals("1")) {
        	// Not a clock value, break the clock at this time and return false
        	wrapper.breakClockAt(timeStamp);
            return false;
        }

        DVTVCDVarClockInfo lastThreadVar = null;
        // Attempt to retrieve the most recent clock
        if (threadMap != null && !threadMap.isEmpty()) {
        	// The clock with the highest key is taken as the most recent one.
        	lastThreadVar = threadMap.lastEntry().getValue();
        }
         
        // If there is a clock being calculated and active, then the first check is in relation to that clock
        // If this check is OK, add it to the clock and return
        if(lastThreadVar != null && 
        	(!lastThreadVar.isEnded() || lastThreadVar.getEndTime() >= timeStamp)) {

            // Check if an active clock covers the timeStamp
            if (DVTVCDUtilsCommon.hasClockInfoAt(wrapper, timeStamp)) {
                return true;
            }
            
            // Check if the timeStamp is before the start of the last clock
            if (timeStamp < lastThreadVar.getStartTime()) {
                return false;
            }
            
            // From here on, the change lies at or after the clock start but outside the clock. An
            // ended clock cannot grow, and an open clock accepts only a change exactly one period
            // after its current end.
            long nextTimestamp = timeStamp;
            
            if(lastThreadVar.isEnded()) {
            	return false;
            }
            
            // For active clocks, check if the values comply with the established clock
            if (nextTimestamp == lastThreadVar.getEndTime() + lastThreadVar.getPeriod()) {// the bit value should follow the previous clock period
            	// The expected value flips every period from the initial value. A clock starting
            	// at 0 with period 5 and initial value 0 expects 1 at time 15, since (15 - 0) / 5
            	// = 3 is odd; a different value ends the clock there.
            	long clockPeriodCount = (timeStamp - lastThreadVar.getStartTime()) / lastThreadVar.getPeriod();
    			long val = lastThreadVar.getInitialValue();
    			if(clockPeriodCount % 2 == 1){
    				val = 1 - val;
    			}
    			if(Integer.parseInt(value) != val) { // not value of active signal
    				wrapper.breakClockAt(timeStamp);
    				return false;
    			}

    			// All checks passed, update the clock
    			lastThreadVar.extendTo(timeStamp);
    			return true;
    		}
            
            // timestamp is not aligned with the clock period
            wrapper.breakClockAt(timeStamp);
            // A change that is not exactly one period after the clock end ends the clock at that
            // time.
            return false;
            
        } else {
            // Attempt to establish a new clock at timeStamp by iterating backward through the queue
            // Requires four consecutive alternating changes with the same period
            int backwardLimit = 4;
            // matchingTimeStamp holds the common period found between the changes and is -1 until
            // the first gap is measured. timeDifference ends as the time of the oldest change
            // examined.
            long matchingTimeStamp = -1, timeDifference = 0;
            int matchingValue = 0;
            
            if(changesIterable.isEmpty()) {
            	return false;
            }
            
            // Changes are taken from the newest end and put at the front of tempDeque, so
            // tempDeque stays in time order and can be restored or handed over intact.
            ConcurrentLinkedDeque<DVTVCDVarModificationByTime> tempDeque = new ConcurrentLinkedDeque<>();
            
            long currentTimeStamp = timeStamp;
            String currentValue = value;
            // Walks back over up to four changes; each must be 0 or 1, differ from the newer value
            // and be spaced by the same period. With queued 0@10, 1@15, 0@20, 1@25 and a new 0 at
            // 30, all four gaps are 5, and a clock with period 5 starting at 10 with value 0 is
            // recorded.
            while (backwardLimit > 0 && !changesIterable.isEmpty()) {
                DVTVCDVarModificationByTime change = changesIterable.pollLast();
                tempDeque.addFirst(change);
                timeDifference = change.getTime();
                
                // Unreachable timestamps, ignore all values
                if (timeDifference > currentTimeStamp) {
                    break;
                }
                
                String prevValue = change.getValue();
                
                if (prevValue.equals("0") || prevValue.equals("1")) {
                	// Both values are known to be "0" or "1" here, so the parse cannot fail.
                	if(Integer.parseInt(currentValue) == Integer.parseInt(prevValue)) {
                		// a clock cannot have the same value twice in a row
                		break;
                	}
                	
            		long currentClockPeriod = (currentTimeStamp - timeDifference);
            		
            		if(matchingTimeStamp == -1) {
            			matchingTimeStamp = currentClockPeriod;
            		}else if(currentClockPeriod != matchingTimeStamp) {
            			// if the clock period is altered, break
            			break;
            		}
                	
                    matchingValue = Integer.parseInt(prevValue);
                    // Update values for the next iteration
                    currentTimeStamp = timeDifference;
                    currentValue = prevValue;
                    backwardLimit--;
                    continue;
                } else {
                    break;
                }
            }
            
            
            // Fewer than four matches: the removed changes, including the one that broke the
            // pattern, go back to the end of the queue in their original order.
            if (backwardLimit > 0) {
            	// Not enough matching values in the queue,
            	// so put the original values back
            	for(DVTVCDVarModificationByTime val : tempDeque) {
            		changesIterable.addLast(val);
            	}
            	return false;
            }
            
            // All iterations were successful - clock detected
            wrapper.addClockInfo(matchingTimeStamp, timeDifference, matchingValue, tempDeque);
            // On success the four changes stay out of the modification queue; addClockInfo
            // received them together with the period, the oldest time and its value.
            return true;
        }
    }
	
	/**
	 * True only when a clock exists at or below the timestamp and also contains it.
	 */
	public static boolean hasClockInfoAt(DVTVCDSignalWrapper wrapper, long timestamp) {
        DVTVCDVarClockInfo threadVar = findActiveClockInfoAt(wrapper, timestamp);
        return threadVar != null;
    }
	
	/**
	 * Finds the clock active at start, then checks that the same clock also contains timestamp,
	 * i.e. that one clock spans both times.
	 */
	public static boolean isClockActiveAt(DVTVCDSignalWrapper wrapper, long start, long timestamp) {
		DVTVCDVarClockInfo threadVar = findActiveClockInfoAt(wrapper, start);
        return threadVar != null && threadVar.containsTime(timestamp);
	}
	
	/**
	 * Returns the clock keyed exactly at the timestamp, else the one with the greatest key below
	 * it. With keys 0 and 200, timestamp 150 returns the clock at 0 even if it ended at 100, which
	 * is why findActiveClockInfoAt and getSignalValueAt test containsTime.
	 */
	public static DVTVCDVarClockInfo findClockInfoAt(DVTVCDSignalWrapper wrapper, long timestamp) {
		TreeMap<Long, DVTVCDVarClockInfo> threadMap = wrapper.getClockInfos();
        if (threadMap == null || threadMap.isEmpty()) {
            return null;
        }
        
        DVTVCDVarClockInfo threadVar = threadMap.get(timestamp);
        if (threadVar != null) {
            return threadVar;
        }
        
        Map.Entry<Long, DVTVCDVarClockInfo> lowerEntry = threadMap.lowerEntry(timestamp);
        if (lowerEntry == null) {
            return null;
        } else {
            return lowerEntry.getValue();
        }
	}
	
	public static DVTVCDVarClockInfo findActiveClockInfoAt(DVTVCDSignalWrapper wrapper, long timestamp) {
		DVTVCDVarClockInfo threadVar = findClockInfoAt(wrapper, timestamp);
        if (threadVar != null && threadVar.containsTime(timestamp)) {
            return threadVar;
        }
        return null;
	}
	
	/**
	 * The table refresh runs on the calling thread, while the canvas repaint is only queued.
	 */
	public static void refreshViewAndCanvas(WaveViewerSignalTableView view, WCanvas canvas) {
	    view.refresh();
	    repaintCanvasAsync(canvas);
	}

	/**
	 * The renderer is fetched on the calling thread, and render() runs later on the SWT display
	 * thread through asyncExec. The method therefore returns before painting and can be called
	 * from background jobs.
	 */
	public static void repaintCanvasAsync(WCanvas canvas) {
		WSWTRenderer renderer = canvas.getRenderer();
	    Display.getDefault().asyncExec(() -> {
	        renderer.render();
	    });
	}
	
	/**
	 * Climbs the tree through getElementTreePath, recursing through non-group parents until it
	 * reaches a group. Returns null when the element has no path or the parent segment is not a
	 * table element, as at the root.
	 */
	public static WSignalsTableGroup getParentGroup(WSignalsTableElement element) {
	    if (element == null) {
	        return null;
	    }
	    
	    // Get the TreePath for the current element
	    TreePath path = getElementTreePath(element);
	    if (path == null) {
	        return null;
	    }
	    
	    // Get the parent element
	    Object parentSegment = path.getElement();
	    if (!(parentSegment instanceof WSignalsTableElement)) {
	        return null; // Parent is not a WSignalsTableElement, return null
	    }
	    
	    // Check if the parent is a WSignalsTableGroup
	    if (!(parentSegment instanceof WSignalsTableGroup)) {
	        return getParentGroup((WSignalsTableElement) parentSegment);
	    }
	    
	    return (WSignalsTableGroup) parentSegment;
	}

	/**
	 * Returns the parent of the element's own tree path, whose element is the containing row;
	 * getParentGroup and getParentElement read the parent from it.
	 */
	public static TreePath getElementTreePath(WSignalsTableElement element) {
		if (element == null) {
			return null;
		}
		TreePath rawTreePath = element.getTreePath();
	    if (rawTreePath == null) {
	        return null;
	    }
	    return rawTreePath.getParentPath();
	}
	
	/**
	 * Collects the labels of the groups among the table's elements, plus the groups containing
	 * each other element; the HashSet collapses duplicate labels. Returns null when there is no
	 * table or it has no elements.
	 */
	public static Set<String> getSelectedGroupNames(WaveDiagramEditor editor) {
		WaveViewerSignalTableView table = editor.createSignalTableView();
        if (table == null) {
            return null;
        }
        List<WSignalsTableElement> elements = table.getElements();
        if (elements == null || elements.isEmpty()) {
            return null;
        }
        
        Set<String> groupNames = new HashSet<>();
        for (WSignalsTableElement element : elements) {
        	if (element instanceof WSignalsTableGroup) {
        		groupNames.add(element.getLabel());
        		continue;
        	}
        	
            WSignalsTableGroup group = getParentGroup(element);
            if (group == null) {
                continue;
            }

            groupNames.add(group.getLabel());
        }
        
        return groupNames;
	}
	
	/**
	 * Copies the parser model's signal wrappers in the insertion order of the model map; an editor
	 * without a WCanvas gives an empty list.
	 */
	public static List<DVTVCDSignalWrapper> getSignalWrappers(WaveDiagramEditor editor) {
		if (editor == null) {
			return Collections.emptyList();
		}
		Canvas canvas = editor.getCanvas();
		if (!(canvas instanceof WCanvas)) {
            return Collections.emptyList();
        }
        LinkedHashMap<String, DVTVCDSignalWrapper> sigMap = ((WCanvas) canvas).getParser().getModel().getSignals();
        List<DVTVCDSignalWrapper> values = new ArrayList<DVTVCDSignalWrapper>();
        for (Map.Entry<String, DVTVCDSignalWrapper> entry :  sigMap.entrySet()) {
        	values.add(entry.getValue());
        }
        
        return values;
	}
	
	/**
	 * Resolves the scope behind a tree path to its signals through the parser model, returned in
	 * the TreeMap's key order; every missing link along the way yields an empty list.
	 */
	protected static List<DVTVCDSignalWrapper> getScopeSignalWrappers(TreePath path, WaveDiagramEditor editor) {
		Object pathElement = path.getElement();
		if(!(pathElement instanceof DVTVCDHierarchicalScope)) {
			return Collections.emptyList();
		}

		DVTVCDHierarchicalScope hierarchicalScope = (DVTVCDHierarchicalScope)pathElement;
		ElementPath hierarchicalScopePath = hierarchicalScope.getPath();
        if (hierarchicalScopePath == null || hierarchicalScopePath.isEmpty()) {
            return Collections.emptyList();
        }
        DVTVCDParser parser = editor.getParser();
        if (parser == null) {
        	return Collections.emptyList();
        }
        DVTVCDModel modelInfo = parser.getModel();
        if (modelInfo == null) {
        	return Collections.emptyList();
        }
        DVTWaveHierarchicalScopeInfo hierarchicalScopeInfo = modelInfo.getScopeInfo(hierarchicalScopePath);
        if (hierarchicalScopeInfo == null) {
        	return Collections.emptyList();
        }
        TreeMap<String, DVTVCDSignalWrapper> scopeSignalsMap = hierarchicalScopeInfo.getSignals();
        if (scopeSignalsMap == null || scopeSignalsMap.isEmpty()) {
        	return Collections.emptyList();
        }
        
        return scopeSignalsMap.values().stream().collect(Collectors.toList());
	}
	
	/**
	 * A fresh empty TreeMap stands in for a missing editor, canvas, parser or model, so callers
	 * can iterate without null checks.
	 */
	public static TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> getHierarchyScopeMap(WaveDiagramEditor editor) {
		if (editor == null) {
			return new TreeMap<>();
		}
		Canvas canvas = editor.getCanvas();
		if (!(canvas instanceof WCanvas)) {
            return new TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo>();
        }
		DVTVCDParser parser = ((WCanvas) canvas).getParser();
		if (parser == null) {
			return new TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo>();
		}
		DVTVCDModel model = parser.getModel();
		if (model == null) {
			return new TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo>();
		}
        
        return model.getSortedScopeInfos();
	}
	
	/**
	 * Adds one variable to the scope for each visible signal that has a path and a non-empty name;
	 * hidden signals are skipped, and paths not pointing at a scope are ignored.
	 */
	public static void addScopeVariables(TreePath path, WaveDiagramEditor editor) {
		if(!(path.getElement() instanceof DVTVCDHierarchicalScope)) {
			return;
		}
		
		DVTVCDHierarchicalScope hierarchicalScope = (DVTVCDHierarchicalScope) path.getElement();
		List<DVTVCDSignalWrapper> sigValues = getScopeSignalWrappers(path, editor);
        for (DVTVCDSignalWrapper sigWrapper : sigValues) {
        	if (sigWrapper.isHidden()) {
        		continue;
        	}
        	WSignalElementPath sigPath = sigWrapper.getPath();
        	if (sigPath == null) {
        		continue;
        	}
        	String sigName = sigPath.getName();
        	if (sigName == null || sigName.isEmpty()) {
        		continue;
        	}
        	hierarchicalScope.addVariable(new DVTVCDHierarchicalVar(sigName, sigPath, sigWrapper.getType(), sigPath.getSuffix()));
        }
	}
	
	/**
	 * Starts from the image of the signal type and replaces it with the matching design element's
	 * image only when the project exists, has an editor and the element is found.
	 */
	public static Image getSignalImage(String sigType, WSignalElementPath signalPath) {
		Image sigImg = WaveViewerSignalType.getSignalTypeFromString(sigType).getImage();
		if (signalPath == null) {
			return sigImg;
		}
		
		IProject project = DVTVCDUtils.getInstance().getProject();
		if(project == null || !project.exists()) {
			return sigImg;
		}
		
		if (!DVTWaveViewIDEFactory.getInstance().hasEditor(project)) {
            return sigImg;
        }
		
        IRfNamedElement referencedElement = findDesignElement(signalPath, project);
        if (referencedElement == null) {
        	return sigImg;
        }
        
        return referencedElement.getImage();
	}
	
	/**
	 * A TreePath is unwrapped to its element first; only signal rows have a path, and anything
	 * else gives null.
	 */
	public static WSignalElementPath getSignalPath(Object element) {
		if(element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
        if (!(element instanceof WSignalsTableSignal)) {
           return null;
        }
        return ((WSignalsTableSignal) element).getPath();
    }
	
	/**
	 * True for a separator with no parent element, i.e. one placed at the top level; separators
	 * inside a group and all other elements give false.
	 */
	public static boolean isEmptySeparator(WSignalsTableElement element) {
	    if (!(element instanceof WSignalsTableSeparator)) {
	        return false;
	    }
	    
	    // Only separators without a parent element qualify
	    if (getParentElement(element) != null) {
	        return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Moves every existing element up one index to free index 0 for the new default group, then
	 * adds the group to the viewport. With a null canvas, nothing is shifted and null is returned.
	 */
	public static WSignalsTableGroup createDefaultGroup(TreeSet<WSignalsTableElement> allElements, WCanvas canvas) {
		if (canvas == null) {
			return null;
		}
		// increment signal index as we add default group
		for (WSignalsTableElement elem : allElements) {
			elem.setIndex(elem.getIndex() + 1); // shift the signals
		}
		
		
		WSignalsTableGroup group = new WSignalsTableGroup(0, DEFAULT_GROUP_NAME, null, null);
		// Add default group to viewport
		canvas.getViewport().addElement(group);
		
		return group;
	}
	
	/**
	 * Besides creating the group, gives it a tree path under the root when it has none, then makes
	 * it the iterator's root, selection and current path.
	 */
	public static WSignalsTableGroup addDefaultGroupToView(WCanvas canvas, TreeSet<WSignalsTableElement> allElements) {
		WSignalsTableGroup defaultGroup = DVTVCDUtilsCommon.createDefaultGroup(allElements, canvas);
		if (defaultGroup == null) {
			return null;
		}
        // if the group has not yet been added to the tree, create a tree path for it
        if (defaultGroup.getTreePath() == null) {
            TreePath newPath = TreePath.createPath(TreePath.ROOT, new String[] { defaultGroup.getLabel() }, new int[] { defaultGroup.getIndex() }, DVTVCDUtils.TREE_PATH_COMPARATOR);
            defaultGroup.setTreePath(newPath);
            newPath.setElement(defaultGroup);
        }
        
        TreePath treePath = defaultGroup.getTreePath();
        MultipleSelectionTreeIterator iterator = (MultipleSelectionTreeIterator) canvas.getSignalTable().getLazyTree().getIterator();
        
        List<TreePath> wrapper = new ArrayList<>();
        wrapper.add(treePath);
        
        // select and reveal the new group
        iterator.setRootPath(treePath);
        iterator.setSelectedPaths(wrapper);
        iterator.setCurrentPath(treePath);
        
        return defaultGroup;
	}

	/**
	 * Adds the named signals to targetGroup, first creating the default group when none is given
	 * and the name is DEFAULT_GROUP_NAME; any other missing group gives null. The viewport state
	 * is restored only when the primary cursor has been placed (time 0 or more), and the table and
	 * canvas are refreshed last.
	 */
	public WSignalsTableGroup addGroupSignals(WCanvas oldCanvas, WSignalsTableGroup targetGroup, String targetGroupName, Set<String> allSelectedSignalNames) {
		// prepare objects required in the process
		WCanvas canvas = oldCanvas;
		DVTVCDParser visibleParser = canvas.getParser();
		LinkedHashMap<String, DVTVCDSignalWrapper> allSignalsValues = visibleParser.getModel().getSignals();
		WViewport viewport = canvas.getViewport();
		
		// used only for default group
        if (targetGroup == null && DEFAULT_GROUP_NAME.equals(targetGroupName)) {
        	targetGroup = DVTVCDUtilsCommon.addDefaultGroupToView(canvas, viewport.getElements());
        }
        
        if (targetGroup == null) {
        	return null;
        }
        
        addSignalsToGroup(targetGroup, allSignalsValues, allSelectedSignalNames, visibleParser.getProject());
        
        // The group is added to the viewport here as well, also when it already existed.
        viewport.addElement(targetGroup);
        
        WCursor cursor = viewport.getPrimaryCursor();
        if (cursor != null && cursor.getTime() >= 0L) {
        	restoreViewportState(viewport, oldCanvas, allSelectedSignalNames);
        }
        
        refreshViewAndCanvas(oldCanvas.getSignalTable(), oldCanvas);
		
		return targetGroup;
	}
	
	public static void addSignalsToGroup(WSignalsTableGroup group, LinkedHashMap<String, DVTVCDSignalWrapper> allSignalsValues,
			Set<String> signalNames, IProject project) {
		// Indexes continue after the group's existing children and grow only for signals actually
		// added: with 3 children, an unknown name followed by "b" gives "b" index 3.
		int index = group.getChildren().size();
		for (String sigName : signalNames) {
			if (sigName == null || !addSignalToGroup(group, sigName, index, allSignalsValues, project)) {
				continue;
			}
			index++;
		}
	}
	
	/**
	 * Unknown names and hidden signals are refused with false, leaving the group unchanged.
	 */
	public static boolean addSignalToGroup(WSignalsTableGroup group, String sigName, int index,
			LinkedHashMap<String, DVTVCDSignalWrapper> allSignalsValues, IProject project) {
		DVTVCDSignalWrapper sigWrapper = allSignalsValues.get(sigName);
		if (sigWrapper != null && !sigWrapper.isHidden()) {
			group.getChildren().add(WSignalsTableElementsFactory.INSTANCE.createSignal(index, sigWrapper, project));
			return true;
		}
		return false;
	}
	
	/**
	 * Called from addGroupSignals once signals have been added, with the names of the signals
	 * requested.
	 */
	public abstract void restoreViewportState(WViewport oldViewport, WCanvas oldCanvas, Set<String> allSelectedSignalNames);
	
	/**
	 * Returns the first group in the given set whose label equals groupName exactly; groups nested
	 * inside other elements are not searched.
	 */
	public static WSignalsTableGroup findGroupByName(String groupName, TreeSet<WSignalsTableElement> allElements) {
		for (WSignalsTableElement elem : allElements) {
			if (!(elem instanceof WSignalsTableGroup)) {
				continue;
			}
			
			if (groupName.equals(elem.getLabel())) {
				return (WSignalsTableGroup)elem;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Finds the element after elem in display order without descending into it: the next sibling
	 * among the parent's children or, when elem is last, the element after its parent,
	 * recursively. Top-level elements use the next higher element of the given set, and null is
	 * returned past the end.
	 */
	public static WSignalsTableElement getNextElement(TreeSet<WSignalsTableElement> elements, WSignalsTableElement elem) {
	    if (elem == null) return null;

	    // Get the parent of the current element
	    WSignalsTableElement parent = DVTVCDUtils.getParentElement(elem);

	    // If the parent is not expandable (i.e., the element is at the root level)
	    if (!(parent instanceof ISignalsTableExpandableElement)) {
	        // Return the next element at the root level, if it exists
	        return elements.higher(elem);
	    }

	    // If the parent is expandable, find the next sibling within the parent
	    ISignalsTableExpandableElement expandableParent = (ISignalsTableExpandableElement) parent;

	    // Get the sibling set of the current element (i.e., children of the parent)
	    TreeSet<WSignalsTableElement> siblingSet = expandableParent.getChildren();

	    // Get the next sibling within the parent
	    WSignalsTableElement nextSibling = siblingSet.higher(elem);
	    if (nextSibling != null) {
	        return nextSibling; // Return the next sibling if it exists
	    }

	    // If there is no next sibling, recursively go up the hierarchy
	    return getNextElement(elements, parent);
	}
	
	/**
	 * Reads the element of the parent path; null when the element has no tree path.
	 */
	public static WSignalsTableElement getParentElement(WSignalsTableElement elem) {
		TreePath elemTreePath = getElementTreePath(elem);
		if (elemTreePath == null) {
			return null;
		}
		
		return (WSignalsTableElement) elemTreePath.getElement();
	}
	
	/**
	 * True when any element is an instance of type, subclasses included.
	 */
	public static boolean containsInstanceOf(List<WSignalsTableElement> elements, Class<? extends WSignalsTableElement> type) {
		if (elements.stream().filter(type::isInstance).findFirst().orElse(null) == null) {
			return false;
		}
		return true;
	}


	/**
	 * Compares the first two numbers in the text: "[0:7]" gives true, while "[7:0]", "[3]", null
	 * and the $end keyword give false.
	 */
	public static boolean isAscendingNumberPair(String range) {
		if(range == null || range.equals(END_KEYWORD)) {
			return false;
		}
		Matcher matcher = DVTVCDUtilsCommon.NUMBER_GROUP_PATTERN.matcher(range);
		if(!matcher.find()) {
			return false;
		}
		String firstNrStr = matcher.group();
		if(!matcher.find()) {
			return false;
		}
		String secondNrStr = matcher.group();
		
		int firstNrInt =  Integer.valueOf(firstNrStr);
		int secondNrInt =  Integer.valueOf(secondNrStr);
		
		if(firstNrInt < secondNrInt) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first run of digits as an int, ignoring signs: "a-5" gives 5, and text without
	 * digits or null gives -1.
	 */
	public static int parseFirstNumber(String input) {
        if (input == null) {
            return -1;
        }
        Matcher matcher = DVTVCDUtilsCommon.NUMBER_GROUP_PATTERN.matcher(input);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group());  // Return the first number found
        }
        return -1;  // Return -1 if no number is found
    }

	/**
	 * Resolves the deepest instance on the signal's path, then looks up the signal name within it.
	 */
	public static IRfNamedElement findDesignElement(WSignalElementPath sigPath, IProject project) {		
		IRfNamedElement result = findDesignElementByPath(sigPath, project);
		return findChildElementByName(sigPath.getName(), result);
    }

	/**
	 * Reads the first two numbers in the name as [first, second], so "data[15:8]" gives {15, 8}.
	 * Missing or single numbers fall back to the full width: {0, width - 1} for big endian and
	 * {width - 1, 0} otherwise, so width 8 gives {0, 7} or {7, 0}.
	 */
	public static int[] parseRangeBounds(String elementName, boolean bigEndian, int bitWidth) {
		int[] defaultRange = bigEndian ? new int[]{0, bitWidth - 1} : new int[]{bitWidth - 1, 0};
		if (elementName == null) {
			return defaultRange;
		}
		
		int[] result = new int[2];
		Matcher matcher = DVTVCDUtilsCommon.NUMBER_GROUP_PATTERN.matcher(elementName);
		if(!matcher.find()) {
			return defaultRange;
		}
		String firstNrStr = matcher.group();
		result[0] = Integer.parseInt(firstNrStr);
		if(!matcher.find()) {
			return defaultRange;
		}
		String secondNrStr = matcher.group();
		result[1] = Integer.parseInt(secondNrStr);
		return result;
	}
	
	/**
	 * The instance chain runs along the element path; its last entry is the deepest element, and
	 * null is returned when the chain is empty.
	 */
	public static IRfNamedElement findDesignElementByPath(WSignalElementPath sigPath, IProject project) {
		List<IRfNamedElement> pathList = DesignPathManager.getInstance().getInstanceChain(project, sigPath.getElementPath());
		if (pathList == null || pathList.isEmpty()) {
			return null;
		}
		
		return pathList.get(pathList.size() - 1);
	}
	
	/**
	 * Strips any bracketed suffix first, so "mem[3]" is looked up as "mem". Parameters (sorted)
	 * are searched before ports (sorted), and the first exact name match wins; otherwise a field
	 * or instance of that name in the design is looked up.
	 */
	public static IRfNamedElement findChildElementByName(String childName, IRfNamedElement parent) {
		if (childName.contains(OPEN_BRACKET)) {
			childName = childName.substring(0, childName.indexOf('['));
		}
		
		if (parent == null) {
			return null;
		}

		List<IRfNamedElement> results = new ArrayList<>();
		// A design element parent serves as its own design; other parents are mapped to their
		// design through DesignUtils.
		IRfNamedElement design = parent instanceof IRfDesignElement ? parent : DesignUtils.getDesign(DesignUtils.DesignRequest.of(parent, parent));
		if (design == null) {
			return null;
		}
		
		// top level params
		Collection<? extends IRfNamedElement> params = parent instanceof IRfDesignElement ? parent.getLocalParameters() : design.getLocalParameters();
		if (params != null && !params.isEmpty()) {
			List<IRfNamedElement> paramList = new ArrayList<>(params);
			Collections.sort(paramList, new DHViewUtilsCommon.SignalViewComparator(null, true));
			results.addAll(paramList);
		}
		
		// ports
		List<IRfPortElement> ports = DesignUtils.getPorts(DesignUtils.DesignRequest.of(design, design), false, null);
		if(!ports.isEmpty()) {
			Collections.sort(ports, new DHViewUtilsCommon.SignalViewComparator(null, true));
			results.addAll(ports);
		}
		
		for(IRfNamedElement namedElem : results) {
			if(namedElem.getName().equals(childName)) {
				return namedElem;
			}
		}
		
		return DesignUtils.getFieldOrInstanceByName(childName, DesignUtils.DesignRequest.of(design));
	}

	/**
	 * Opens the declaration or the connection of the first selected signal.
	 * 
	 * @param project
	 * @param selectedRows
	 * @param openMode
	 */
	public static void openSignalSource(IProject project, List<WSignalsTableElement> selectedRows, DVTOpenMode openMode) {
		// Acts on the first selected row only, and only when it is a signal whose path resolves to
		// both a design element and an enclosing instance; every failed check returns without
		// action.
		if(project == null || !project.exists()) {
			return;
		}
		
		if (!DVTWaveViewIDEFactory.getInstance().hasEditor(project)) {
            return;
        }
		
		if(selectedRows == null || selectedRows.isEmpty()) {
			return;
		}
		
		WSignalsTableElement element = selectedRows.get(0);
		
		if(!(element instanceof WSignalsTableSignal)) {
			return;
		}
		
        WSignalElementPath sigPath = getSignalPath(element);
        if(sigPath == null) {	
        	return;
        }
        
        // go to exact path followed by field/signal
        if (sigPath.getElementPath() == null) {
        	return;
        }
        
        IRfNamedElement instanceOrDefelement = DVTVCDUtils.findDesignElement(sigPath, project);
        if (instanceOrDefelement == null) {
        	return;
        }
		
        IRfNamedElement design = DVTVCDUtils.findDesignElementByPath(sigPath, project);
        if(design == null) {
        	return;
        }
        
		DesignUtils.DesignRequest designInstance = DesignUtils.DesignRequest.of(design, true);
        
        // The declaration's file is marked through markDeclarationOpened before any navigation
        // happens.
        markDeclarationOpened(design);
		
		if(openMode == DVTOpenMode.CONNECTION) {
			// Parameters and type parameters use the generic connection navigation and return;
			// other elements open the port connection result in the design hierarchy.
			if(instanceOrDefelement instanceof IRfFieldElement && (((IRfFieldElement)instanceOrDefelement).isParameter() || ((IRfFieldElement)instanceOrDefelement).isTypeParameter()) && designInstance != null) {
				DVTRfUtils.goToGenericConnectionOrDeclarationFromWaveViewer((IRfFieldElement) instanceOrDefelement, design.getRfProject(), sigPath, true);
				return;
			}
			DVTVCDUtils.openInDesignHierarchy(sigPath, DVTRfUtils.goToPortConnectionOrDeclaration(instanceOrDefelement, designInstance, new LinkedHashMap<>(), true));
		}
		else if(openMode == DVTOpenMode.DECLARATION) {
			DVTRfUtils.goToDeclaration(instanceOrDefelement, true);
			DVTVCDUtils.openInDesignHierarchy(sigPath, DVTOpenMode.DECLARATION);
		}
	}

	/**
	 * Sets a session property on the resource of the element's declaration file. A missing
	 * declaration, file or resource ends the call quietly, and any exception is logged, not
	 * thrown.
	 */
	public static void markDeclarationOpened(IRfNamedElement designElem) {
		try {
			if(designElem == null) {
				return;
			}
			IRfDefElement def = designElem.getDeclaration();
			if (def == null) {
				return;
			}
			
			if (def.getDefFile() == null) {
				return;
			}
			
			IResource resource = (IResource) def.getDefFile().getAdapter(IResource.class);
			if(resource == null) {
				return;
			}
			
			resource.setSessionProperty(IDVTConstants.InhibitDhBreadcrumbUpdateName, new Object());
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


	/**
	 * Reads the dump file backwards in 4096-byte blocks decoded as UTF-8 and stops at the first
	 * line starting with '#', which in VCD introduces a simulation time. Without such a line,
	 * including when reading fails, the viewport refresh action runs and the monitor is cancelled.
	 */
	public static boolean hasTimestampInTail(WCanvas canvas, String possibleDumpFile, IProgressMonitor monitor) {
		boolean hasTimestampInTail = false;
		
		Path path = Path.of(possibleDumpFile);

        // Using ReversedLinesFileReader to read file in reverse order
        try (ReversedLinesFileReader reader = new ReversedLinesFileReader(path.toFile(), 4096, StandardCharsets.UTF_8)) {
            String line;

            // Look for a timestamp line, starting from the end of the file
            while ((line = reader.readLine()) != null) {
                // Check if the line starts with '#'
                if (line.startsWith("#")) {
                	hasTimestampInTail = true;
                	break;
                }
            }
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        
        if (!hasTimestampInTail) {
        	canvas.getViewport().runAction(RefreshAction.class, true);
        	monitor.setCanceled(true);
        	return hasTimestampInTail;
        }
        
        
        return hasTimestampInTail;
	}
	
	public abstract void applyTimeRange(long fromTime, long toTime, WCanvas canvas);
	
	/**
	 * Formats the time value and time scale unit (ex. 10 ms).
	 */
	public static String formatTimeWithUnit(long timeValue, TimeScales timeUnit) {
		// Joins with one space, so 10 and NANO_SECOND give "10 ns".
		return timeValue + SPACE + timeUnit.getName();
	}
	
	/**
	 * Width in pixels of the formatted time label, measured in the default 7-point font.
	 */
	public static int measureTimeWidth(long time, TimeScales timeUnit) {
		String timeStampLabel = formatTimeWithUnit(time, timeUnit);
		FontData fontData = DVTVCDUtils.defaultFont();
		Point labelSize = FontFactory.getInstance().measureString(timeStampLabel, fontData);
		return labelSize.x;
	}

	/**
	 * Climbs with ElementPath.upperPathOf and keeps the last non-empty ancestor before it yields
	 * null or an empty path; a path without any upper path is returned as is.
	 */
	public static ElementPath getRootElementPath(ElementPath designElemPath) {
		if (designElemPath == null) {
            return null;
        }
        ElementPath upperPath = ElementPath.upperPathOf(designElemPath);
        if (upperPath == null) {
            return designElemPath;
        }

        ElementPath rootPath = upperPath;
        while (upperPath != null && !upperPath.isEmpty()) {
            rootPath = upperPath;
            upperPath = ElementPath.upperPathOf(upperPath);
        }
        
        return rootPath;
	}

	/**
	 * Port names in the order DesignUtils returns them, skipping null and empty names; a null
	 * element or no ports gives an empty list.
	 */
	public static  List<String> getPortNames(IRfNamedElement designElemInstance) {
        if (designElemInstance == null) {
            return Collections.emptyList();
        }
        
		List<IRfPortElement> ports = DesignUtils.getPorts(DesignUtils.DesignRequest.of(designElemInstance), false, new HashMap<>());
		if (ports == null || ports.isEmpty()) {
			return Collections.emptyList();
		}
		
        List<String> portNames = new ArrayList<String>();
        for (IRfPortElement port : ports) {
            String name = port.getName();
            if (name == null || name.isEmpty()) {
                continue;
            }
            portNames.add(name);
        }
        
        return portNames;
    }
	
	/**
	 * Builds a short text for messages: "group 'x'" for groups, "separator" for the unnamed
	 * separator and "separator 'x'" for named ones, and the label for other non-signals. Signals
	 * give their path joined with "/", and completePath switches to formatPathSeparated with "/"
	 * and ".".
	 */
	public static String describeElement(Object elementRaw, boolean completePath) {
		if (elementRaw instanceof TreePath) {
			elementRaw = ((TreePath)elementRaw).getElement();
		}
		
		if (!(elementRaw instanceof WSignalsTableElement)) {
			return EMPTY_STRING;
		}
		
		WSignalsTableElement element = (WSignalsTableElement)elementRaw;
		
		if(element instanceof WSignalsTableGroup) {
			return new StringBuilder().append("group '").append(element.getLabel()).append("'").toString();
		}
		
		if(element instanceof WSignalsTableSeparator) {
			if (element.getLabel().equals(EMPTY_SEPARATOR_NAME)) {
				return SEPARATOR_KEY;
			}
			return new StringBuilder().append("separator '").append(element.getLabel()).append("'").toString();
		}
		
		if(!(element instanceof WSignalsTableSignal)) {
			return element.getLabel();
		}
		
		WSignalsTableSignal signal = (WSignalsTableSignal)element;
		
		if (!completePath) {
			return signal.getPath().formatPath(PATH_SEPARATOR);
		}
		
		return signal.getPath().formatPathSeparated(PATH_SEPARATOR, DOT);
		
	}
	
	/**
	 * Extract changes for a specific signal element in the given time range.
	 * 
	 * @param parser the VCD parser
	 * @param wrapper the signal wrapper
	 * @param elem the signal element (null for full signal)
	 * @param fromT start time
	 * @param toT end time
	 * @return ordered map of times to values
	 */
	public static TreeMap<Long, String> getChangesForElement(DVTVCDParser parser, DVTVCDSignalWrapper wrapper, WSignalsTableElement elem, long fromT, long toT) {
		// Chooses the parser query by row kind. Without a row, the wrapper width decides: 1 uses
		// getChangesInRange, more than 1 uses getChangesFromTime, and a missing, unparsable or
		// non-positive width gives an empty map.
		if(parser == null) {
			return new TreeMap<Long, String>();
		}
		
		// Get width of signal
		if(elem == null) {
			String wrapperWidth = wrapper.getWidth();
			if(wrapperWidth == null || wrapperWidth.isEmpty()) {
				return new TreeMap<Long, String>();
			}
			
			Integer wrapperWidthValue = Integer.valueOf(-1);
			try{
				wrapperWidthValue = Integer.valueOf(wrapperWidth);
			}catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return new TreeMap<Long, String>();
			}
			
			// Invalid wrapperWidth
			if(wrapperWidthValue.intValue() < 1) {
				return new TreeMap<Long, String>();
			}
			
			if(wrapperWidthValue.intValue() == 1) {
				// single bit signal
				return parser.getChangesInRange(wrapper, fromT, toT);
			}
			
			if(wrapperWidthValue.intValue() > 1) {
				// multibit signal
				return parser.getChangesFromTime(wrapper, fromT, toT);
			}
		}
		
		// Single-bit child rows ask for the changes of one bit through its index; the child type
		// is tested before the plain single-bit type.
		if(elem instanceof WSignalsTableSingleBitChildSignal) {
			WSignalsTableSingleBitChildSignal childSignal = (WSignalsTableSingleBitChildSignal) elem;
			return parser.getFormattedChanges(wrapper, fromT, toT, childSignal.getBitIndex());
		}
		
		if(elem instanceof WSignalsTableSingleBitSignal) {
			return parser.getChangesInRange(wrapper, fromT, toT);
		}
		
		if(elem instanceof WSignalsTableMultiBitSignal) {
			WSignalsTableMultiBitSignal multiSignal =  (WSignalsTableMultiBitSignal) elem;
			// Msb and lsb both 0 mark the full signal row, which gets all changes; any other pair
			// asks for the formatted slice between the two indexes.
			int s = multiSignal.getMsbIndex();
			int e = multiSignal.getLsbIndex();
			
			// full signal row
			if(s == 0 && s == e) {
				return parser.getChangesFromTime(wrapper, fromT, toT);
			}else {
				return parser.getFormattedChangesWithWidth(wrapper, fromT, toT, s, e);
			}
		}
		
		return new TreeMap<Long, String>();
    }


	/**
	 * True when either cursor exists and is visible on the canvas.
	 */
	public boolean isCursorOnCanvas(WCanvas canvas) {
		WViewport viewport = canvas.getViewport();
        if(viewport == null) {
        	return false;
        }
        
        WCursor cursor1 = viewport.getPrimaryCursor();
        WCursor cursor2 = viewport.getSecondaryCursor();

        if((cursor1 != null && cursor1.isVisible(canvas)) || (cursor2 != null && cursor2.isVisible(canvas))) {
        	return true;
        }
	    
		return false;
	}

	/**
	 * 
	 * @param canvas
	 * @return a query like "timestamp >= 10 && timestamp <= 100".
	 * If a cursor is missing or no cursor is on canvas, null is returned.
	 * If only one cursor is on canvas, a query with only one condition is generated.
	 * If both cursors are on canvas, a query with two conditions is generated, from the earlier to the later cursor.
	 */
	public String getCursorTimeQuery(WCanvas canvas) {
		// Both cursors must exist even if only one is visible. With cursors at 100 and 10 both
		// visible, the query is "timestamp >= 10 && timestamp <= 100"; with only the one at 10
		// visible, it is "timestamp >= 10".
		WViewport viewport = canvas.getViewport();
        if(viewport == null) {
        	return null;
        }
        
        WCursor cursor1 = viewport.getPrimaryCursor();
        WCursor cursor2 = viewport.getSecondaryCursor();
        
        if(cursor1 == null || cursor2 == null) {
        	return null;
        }
        
        if(!cursor1.isVisible(canvas) && !cursor2.isVisible(canvas)) {
        	return null;
        }

        DVTStringBuilder queryBuilder = new DVTStringBuilder();
        
        if(cursor1.isVisible(canvas) && cursor2.isVisible(canvas)) {
        	// both are on canvas
    		long startTime = cursor1.getTime() < cursor2.getTime() ? cursor1.getTime() : cursor2.getTime();
    		long endTime = cursor1.getTime() > cursor2.getTime() ? cursor1.getTime() : cursor2.getTime();
    		queryBuilder.append("timestamp >= ")
				.append(startTime)
				.append(" && ")
				.append("timestamp <= ")
				.append(endTime);
        }
        else {
        	long onlyCursorTime = cursor1.isVisible(canvas) ? cursor1.getTime() : cursor2.getTime();
    		queryBuilder.append("timestamp >= ")
    			.append(onlyCursorTime);
        }
        
        if (queryBuilder.getCharCount() == 0) {
        	return null;
        }
        
		return queryBuilder.toString();
	}
	
	/**
	 * Both bounds are inclusive: with dumps from 0 to 1000, times 0 and 1000 are inside and 1001
	 * is not. No parser means false.
	 */
	public static boolean isTimeInsideSimulation(long time, WCanvas canvas) {
		DVTVCDParser parser = canvas.getParser();
		if (parser == null) {
			return false;
		}
		
		long firstTime = parser.getFirstTime();
		long lastTime = parser.getEndTime();
		
		if (time < firstTime || time > lastTime) {
			return false;
		}
		
		return true;
	}

	/**
	 * Looks up the editor for this instance's project; null when there is none or its canvas is
	 * not a WCanvas.
	 */
	public WViewport getCurrentViewport() {
		WaveDiagramEditor currentEditor = DVTWaveViewIDEFactory.getInstance().getEditor(getProject());
		if (currentEditor == null) {
			return null;
		}
		Canvas diagramCanvas = currentEditor.getCanvas();
		if (!(diagramCanvas instanceof WCanvas)) {
			return null;
		}

		return ((WCanvas) diagramCanvas).getViewport();
	}

	/**
	 * Returns the unit text of the parser's time scale, or UNKNOWN_TIME_UNIT for a null viewport
	 * or scale.
	 */
	public static String getTimeUnitName(WViewport viewport) {
		if (viewport == null) {
            return UNKNOWN_TIME_UNIT;
        }
		TimeScales tu = viewport.getCanvas().getParser().getTimeScales();
        if (tu == null) {
            return UNKNOWN_TIME_UNIT;
        }
		
        return tu.getName();
	}

	/**
	 * Prefers the parser file path and falls back to the FST name; only the file name part is
	 * returned, with UNKNOWN_FILE_NAME when neither yields one.
	 */
	public static String getFileName(WViewport viewport) {
		if (viewport == null) {
			return UNKNOWN_FILE_NAME;
		}

		String srcPath = DVTVCDUtils.getSourcePath(viewport);
		if (srcPath == null || srcPath.isEmpty() || MISSING_SOURCE_TEXT.equals(srcPath)) {
			srcPath = DVTVCDUtils.getFstSourceName(viewport);
		}
		

		if (srcPath == null || srcPath.isEmpty() || MISSING_SOURCE_TEXT.equals(srcPath)) {
			return UNKNOWN_FILE_NAME;
		}

		String fileName = BaseUtils.getFileName(srcPath);
		
        if (fileName == null || fileName.isEmpty()) {
			return UNKNOWN_FILE_NAME;
		}

		return fileName;
	}

	/**
	 * Top-level signals and signals outside any group show their plain label. Others get the
	 * hierarchical prefix with every "@(n)@" token removed, so "a@(3)@.b" becomes "a.b".
	 */
	public static String getSignalDisplayName(ISignalsTableHierarchialElement element) {
		if (!(element instanceof WSignalsTableSignal)) {
			return "";
		}
		
		WSignalsTableSignal sig = (WSignalsTableSignal) element;
		if (element.getParentElement() == null) {
			return sig.getLabel();
		}
		
		WSignalsTableGroup parent = getParentGroup(sig);
		if(parent == null) {
			return sig.getLabel();
		}
		
		String sigLbl = element.getHierarchicalPrefix() + sig.getLabel();
		Matcher m = atIndexPattern.matcher(sigLbl);
		return m.replaceAll(EMPTY_STRING);
	}

	/**
	 * Always keeps the last character, so "000" gives "0" and "0012" gives "12"; null or empty
	 * input gives null.
	 */
	public static String stripLeadingZeros(String numberString) {
        if (numberString == null || numberString.isEmpty()) {
            return null;
        }
        
        int i = 0;
        final int length = numberString.length();
        while (i < length - 1 && numberString.charAt(i) == '0') {
        	i++;
        }
        return numberString.substring(i);
    }
	
	/**
	 * Builds multi-dimensional layout data from the design type of the signal. Endianness comes
	 * from the path suffix: an ascending range such as "[0:7]" is big endian with start bit 0,
	 * otherwise the start bit is bitSize - 1. Failures are logged and give null.
	 */
	public static WMultiDimensionalMetadata getMultiDimensionalMetadata(IProject iProject, WSignalElementPath elementPath) {
        try {
        	if (iProject == null) {
        		return null;
        	}
            IRfNamedElement namedElem = DVTVCDUtils.findDesignElement(elementPath, iProject);
        	if (!(namedElem instanceof IRfAssociatedTypeElement)) {
        		return null;
        	}
        	IRfAssociatedTypeElement field = (IRfAssociatedTypeElement)namedElem;
            IWaveViewerComputedMultiDimensionalElement fieldInfo = field.getWaveViewerComputedStructAssociatedType(elementPath.getElementPath());
            if (fieldInfo == null) {
            	return null;
            }
            if (fieldInfo.getBitSize() < 1) {
            	return null;
            }
            boolean isBigEndian = DVTVCDUtils.isAscendingNumberPair(elementPath.getSuffix());
            
            return fieldInfo.getMultiDimensionalMetadata(elementPath.getName(), isBigEndian, isBigEndian ? 0 : fieldInfo.getBitSize() - 1);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("Failed to get info for struct: " + elementPath + "/" + elementPath.getName(), e);
            return null;
        }
	}
	
	/**
	 * Start bit of the element at the given index of a multi dimensional signal.
	 */
	public static int getElementStartBit(WMultiDimensionalMetadata metadata, int index, boolean bigEndian, int bitWidth) {
		// Big endian: element index times element width, so width 4 and index 2 start at bit 8.
		// Otherwise elements are counted from the top: with 16 bits and width 4, index 0 starts at
		// 16 - 3 * 4 - 1 = 3 and index 3 at 15.
		int dimension = metadata.getWidth();
		if (bigEndian) {
			return index * dimension;
		}
		return bitWidth - (bitWidth / dimension - 1 - index) * dimension - 1;
	}
	
	/**
	 * End bit of the element at the given index of a multi dimensional signal.
	 */
	public static int getElementEndBit(WMultiDimensionalMetadata metadata, int index, boolean bigEndian, int bitWidth) {
		// Big endian: index 2 of width 4 ends at bit 11. Otherwise, with 16 bits and width 4,
		// index 0 ends at 16 - 4 * 4 = 0 and index 3 at 12, so index 0 spans bits 3 down to 0.
		int dimension = metadata.getWidth();
		if (bigEndian) {
			return (index + 1) * dimension - 1;
		}
		return bitWidth - (bitWidth / dimension - 1 - index + 1) * dimension;
	}

	/**
	 * Checks only the direct parent, so an element inside a subgroup of a selected group gives
	 * false.
	 */
	public static boolean isInSelectedGroup(WSignalsTableElement elem, Set<WSignalsTableElement> selectedGroups) {
	    if (!(elem instanceof ISignalsTableHierarchialElement)) {
	    	return false;
	    }
	    ISignalsTableHierarchialElement hierarchyElem = (ISignalsTableHierarchialElement) elem;
        ISignalsTableExpandableElement parent = hierarchyElem.getParentElement();
        if(parent != null && parent instanceof WSignalsTableElement) {
        	if (selectedGroups.contains((WSignalsTableElement) parent)) {
        		return true;
        	}
        }
        
        return false;
	}
	
    /**
     * ${dump_file} becomes "$1" inside the bash -c string and the path is passed as its own argument;
     * inside a cmd /c string it is replaced by the path in double quotes.
     */
    public static List<String> buildShellCommand(String cmd, String dumpFile) {
		// On Unix the result is bash -c '<cmd>' bash <dumpFile>: the placeholder becomes "$1", and
		// the extra arguments set $0 to bash and $1 to the file, so the path reaches the shell as
		// its own argument. Elsewhere it is cmd /c with the quoted path written into the command.
		List<String> shellCommand = new ArrayList<>();

		// Check the operating system
		boolean unix = Util.isUnix();
		if (unix) {
			shellCommand.add("bash");
			shellCommand.add("-c");
		} else {
			shellCommand.add("cmd");
			shellCommand.add("/c");
		}

		// Replace ${dump_file} with the path argument, or with the quoted full path for cmd
		Matcher matcher = dumpFilePlaceholderPattern.matcher(cmd);
		// quoteReplacement is needed because replaceAll would otherwise read "$1" as a group
		// reference and backslashes in Windows paths as escapes. For "conv ${dump_file} -o out",
		// the Unix command becomes conv "$1" -o out.
		String commandWithDumpFile = matcher.replaceAll(Matcher.quoteReplacement(unix ? "\"$1\"" : "\"" + dumpFile + "\""));

		shellCommand.add(commandWithDumpFile);
		if (unix) {
			// $0 and $1 of the bash -c string
			shellCommand.add("bash");
			shellCommand.add(dumpFile);
		}
		
		return shellCommand;
    }
	
	/**
	 * Emits the prefix as the first token when the input starts with it, then removes every
	 * occurrence of the prefix and splits the rest with TOKEN_PATTERN: "top.a[2].b" with prefix
	 * "top" gives "top", "a", "[2]", "b".
	 */
	public static String[] splitWithPrefix(String input, String prefix) {
        List<String> tokens = new ArrayList<>();
        
        // Handle the prefix first
        if (input.startsWith(prefix)) {
            tokens.add(prefix);
        }
        
        // Remove the prefix from the input for further processing
        String remaining = input.replace(prefix, "");
        
        // Pattern to match:
        // 1. Anything inside square brackets
        // 2. Sequences without dots or brackets
        Matcher matcher = TOKEN_PATTERN.matcher(remaining);
        
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        
        return tokens.toArray(new String[0]);
    }
	
	/**
	 * Applies a range to an active canvas after checking it against the dump times. Ranges lying
	 * fully outside are refused with a message, and ranges overlapping an edge are clamped with a
	 * message. With dumps from 0 to 1000, (-50, 400) becomes (0, 400), while (1200, 1500) is
	 * refused.
	 */
	public static boolean setViewportRange(WCanvas canvas, long startTime, long endTime) {
		if (!DVTVCDUtils.getInstance().isCanvasActive(canvas)) { 
			return false;
		}
		WViewport viewport = canvas.getViewport();
		if (viewport == null) {
			return false;
		}
		
		DVTVCDParser wvParser = canvas.getParser();
		if (wvParser == null) {
			return false;
		}
		
		TimeScales timeScale = wvParser.getTimeScales();
		String timeUnitStr = EMPTY_STRING;
		if (timeScale != null) {
			timeUnitStr = timeScale.getName();
		}
		
		long simEndTime = wvParser.getEndTime();
		if (startTime >= simEndTime) {
			// MessageFormat formats the long with locale grouping, so 10000 can appear as "10,000"
			// in the message.
			String startAfterMaxMsg = MessageFormat.format(START_AFTER_MAX_MESSAGE, simEndTime, timeUnitStr);
			DVTVCDUtils.getInstance().renameSignalSource(WAVEFORM_VIEWER_TITLE, startAfterMaxMsg);
			return false;
		}
		long simStartTime = wvParser.getFirstTime();
		if (endTime <= simStartTime) {
			String endBeforeMinMsg = MessageFormat.format(END_BEFORE_MIN_MESSAGE, simStartTime, timeUnitStr);
			DVTVCDUtils.getInstance().renameSignalSource(WAVEFORM_VIEWER_TITLE, endBeforeMinMsg);
			return false;
		}
		if (startTime < simStartTime) {
			String startBeforeMinMsg = MessageFormat.format(START_BEFORE_MIN_MESSAGE, simStartTime, timeUnitStr);
			DVTVCDUtils.getInstance().renameSignalSource(WAVEFORM_VIEWER_TITLE, startBeforeMinMsg);
			startTime = simStartTime;
		}
		if (endTime > simEndTime) {
			String endAfterMaxMsg = MessageFormat.format(END_AFTER_MAX_MESSAGE, simEndTime, timeUnitStr);
			DVTVCDUtils.getInstance().renameSignalSource(WAVEFORM_VIEWER_TITLE, endAfterMaxMsg);
			endTime = simEndTime;
		}
		
		viewport.setRange(startTime, endTime);
		return true;
	}

	/**
	 * Blocks until the process exits. A non-zero exit code yields a message with the full command
	 * line and the process error output, and interruption or a read error yields one with the
	 * stack trace. An empty string means success, and non-empty messages are also logged.
	 */
	public static String buildConversionError(String filePath, List<String> shellCommand, Process process) {
		String conversionError = EMPTY_STRING;
		try {
			// Wait for the process to complete
			int exitCode = process.waitFor();
			
			// Check the exit code for success
			if (exitCode != 0) {
				// Read the error stream of the process
				InputStream errorStream = process.getErrorStream();
			    String errorMessage = new String(errorStream.readAllBytes(), StandardCharsets.UTF_8);
				errorStream.close();
				
				StringBuilder strbld = new StringBuilder();
				strbld.append("Execution of:\n");
				for(String entry : shellCommand) {
					strbld.append(" ")
							.append(entry);
				}
				strbld.append(NEWLINE_TEXT)
						.append(NEWLINE_TEXT)
						.append("Finished with error:\n ")
						.append(errorMessage);
				
				conversionError = new StringBuilder()
						.append("The conversion from ")
						.append(filePath)
						.append(" to DST couldn't complete successfully!")
						.append(SPACE)
						.append(strbld.toString())
						.toString();
			}
		} catch (InterruptedException | IOException e) {
			conversionError = new StringBuilder()
				.append("The conversion from ")
				.append(filePath)
				.append(" to DST couldn't complete successfully!")
				.append(SPACE)
				.append(DVTUtilsCommon.INSTANCE.getStackTrace(e))
				.toString();
		}
		
		if (!conversionError.isEmpty()) {
			DVTLogger.INSTANCE.logError(conversionError);
		}
		return conversionError;
	}
	
	protected abstract void loadWaveFile(String file, IProject project, FSTReader fstReader);

	/**
	 * Green on the dark theme and blue otherwise; getTextColor pairs white with the dark theme and
	 * black with the light one.
	 */
	public RGB getWaveColor() {
		return DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.greenColor : DVTVCDUtils.blueColor;
	}

	public RGB getTextColor() {
		return DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.whiteColor : DVTVCDUtils.blackColor;
	}
	
	/**
	 * A null color falls back to the theme's text color; other colors are passed through
	 * ColorFactory.getColor.
	 */
	public RGB getAdjustedColor(RGB color) {
		if (color == null) {
        	return getTextColor();
        }
		
		return ColorFactory.getInstance().getColor(color);
	}
	
	/**
	 * setViewportRange checks this through DVTVCDUtils.getInstance() before applying any range.
	 */
	public abstract boolean isCanvasActive(Canvas canvas);
	
	public abstract int countTreeNodes(LazyTree tree);
	
	public abstract String resolveSourcePath(String path);
	
	public abstract WaveDiagramEditor findEditor(DVTVCDParser parser);
	
}
