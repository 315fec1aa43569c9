/*
 * Holds the application's icons as public static ImageDescriptor constants, each built once, when
 * the class is first initialized, by passing a folder constant and a file name to
 * Utils.createImageDescriptor. The T_ string constants name the icon folders, and every descriptor
 * call except DVT_SPLASH's takes one of them as its first argument. Callers read the fields
 * directly, and a single DVTImageCache instance is exposed through imageCache. Static fields
 * initialize in source order, so a field that copies another descriptor must stay below it. Many
 * fields name the same folder and file, so replacing one image file changes every icon that names
 * it.
 */
package ro.evvono.dvt.ui;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This class containes references to the icons used in this application
 */
public class DVTImages {

	/**
	 * Shared image cache
	 */
	public static final DVTImageCache imageCache = new DVTImageCache();

	/** relative icon path for icons used in the action bar and tool bars. */
	public static final String T_ACT = "act16"; //$NON-NLS-1$	

	/** relative icon path for icons used in the action bar and tool bars. */
	public static final String T_ACT32 = "act32"; //$NON-NLS-1$

	/** relative icon path for debug icons */
	public static final String T_DBG16 = "dbg16"; //$NON-NLS-1$

	/**
	 * Folder for enabled debug-control icons, written as T_DBG16 plus an e level. The seven
	 * *_ENABLED run-control fields pass it, while the breakpoint and watchpoint fields keep
	 * T_DBG16 and put e/ inside the file name instead. As a compile-time constant String it is
	 * copied into any class that reads it, so a changed value reaches those classes only after
	 * they are recompiled, and reading it does not start DVTImages' static initialization.
	 */
	public static final String T_DBG16_E = "dbg16/e"; //$NON-NLS-1$

	/**
	 * Disabled counterpart of T_DBG16_E. Each *_DISABLED run-control field below names the same
	 * file as its *_ENABLED partner and differs only in this folder.
	 */
	public static final String T_DBG16_D = "dbg16/d"; //$NON-NLS-1$

	/** relative icon path for launch icons. */
	public static final String T_LAUNCH = "launch16"; //$NON-NLS-1$

	/** relative icon path for icons used for objects in views. */
	public static final String T_OBJ = "obj16"; //$NON-NLS-1$

	/** relative icon path for overlay icons. */
	public static final String T_OVR = "ovr16"; //$NON-NLS-1$

	/** relative icon path for wizard banners. */
	public static final String T_WIZ = "wizard"; //$NON-NLS-1$

	/**
	 * First descriptor in source order. Static initializers run top to bottom when any
	 * non-constant member of DVTImages is first touched, so reading this field builds every
	 * descriptor in the class. If a Utils.createImageDescriptor call throws, class initialization
	 * fails with ExceptionInInitializerError and later uses of DVTImages fail with
	 * NoClassDefFoundError. The file set_top_file.png does not follow the field name, so look it
	 * up by file name when replacing the image.
	 */
	public static final ImageDescriptor ADD_TO_BUILD_CONFIG = Utils
			.createImageDescriptor(T_ACT, "set_top_file.png"); //$NON-NLS-1$
	/**
	 * The //$NON-NLS-1$ tag after a literal tells the Eclipse string externalization check not to
	 * flag it. The tags have no run-time effect, so lines without them load the same way.
	 */
	public static final ImageDescriptor ALL_CO = Utils.createImageDescriptor(
			T_ACT, "all_co.png"); //$NON-NLS-1$
	/**
	 * Names the same folder and file as SORT_ALPHAB further down, so both sort actions show one
	 * picture, and replacing alphab_sort.png changes both.
	 */
	public static final ImageDescriptor ALPHAB_SORT = Utils
			.createImageDescriptor(T_ACT, "alphab_sort.png"); //$NON-NLS-1$
	/**
	 * Same folder and file as OVM_ARROW_LEFT_RIGHT_IMG; synced_lr.png pairs with synced_rl.png
	 * below for the opposite direction.
	 */
	public static final ImageDescriptor ARROW_LEFT_RIGHT_IMG = Utils
			.createImageDescriptor(T_ACT, "synced_lr.png"); //$NON-NLS-1$
	/**
	 * Mirror of the field above; shares synced_rl.png with OVM_ARROW_RIGHT_LEFT_IMG.
	 */
	public static final ImageDescriptor ARROW_RIGHT_LEFT_IMG = Utils
			.createImageDescriptor(T_ACT, "synced_rl.png"); //$NON-NLS-1$
	
	/**
	 * assert_obj.png is also read by OUTLINE_ASSUME_IMMEDIATE, so the two show the same icon.
	 */
	public static final ImageDescriptor ASSERT = Utils.createImageDescriptor(
			T_OBJ, "assert_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor ASSIGNMENT_PATTERN = Utils
			.createImageDescriptor(T_OBJ, "assignment_pattern.png"); //$NON-NLS-1$
	
	/**
	 * Same folder and file as OUTLINE_ASSUME_CONCURRENT.
	 */
	public static final ImageDescriptor ASSUME = Utils.createImageDescriptor(
			T_OBJ, "assume_obj.png"); //$NON-NLS-1$

	/**
	 * The disabled and enabled trace breakpoint icons share the file name trace_br.png. They
	 * differ only in the d/ or e/ prefix carried inside the file argument, below the plain T_DBG16
	 * folder.
	 */
	public static final ImageDescriptor BREAKPOINT_TRACE_LINE_DISABLED = Utils
			.createImageDescriptor(T_DBG16, "d/trace_br.png"); //$NON-NLS-1$
	/**
	 * Enabled partner of the field above; keep the two file names identical apart from the prefix
	 * so the pair stays matched.
	 */
	public static final ImageDescriptor BREAKPOINT_TRACE_LINE_ENABLED = Utils
			.createImageDescriptor(T_DBG16, "e/trace_br.png"); //$NON-NLS-1$

	/**
	 * The three enabled watchpoint kinds (access, modification and both) each read an e/ file
	 * whose name matches a d/ file in the disabled group below.
	 */
	public static final ImageDescriptor ACCESS_WATCHPOINT_ENABLED = Utils
			.createImageDescriptor(T_DBG16, "e/access_watchpoint.png"); //$NON-NLS-1$
	public static final ImageDescriptor MODIF_WATCHPOINT_ENABLED = Utils
			.createImageDescriptor(T_DBG16, "e/modification_watchpoint.png"); //$NON-NLS-1$
	/**
	 * Split over two lines only for length; the argument is still the T_DBG16 folder with an e/
	 * file name.
	 */
	public static final ImageDescriptor ACCESSMODIF_WATCHPOINT_ENABLED = Utils
			.createImageDescriptor(T_DBG16,
					"e/accessmodification_watchpoint.png"); //$NON-NLS-1$
	/**
	 * Disabled watchpoint group; each entry mirrors one enabled entry above, with d/ in place of
	 * e/.
	 */
	public static final ImageDescriptor ACCESS_WATCHPOINT_DISABLED = Utils
			.createImageDescriptor(T_DBG16, "d/access_watchpoint.png"); //$NON-NLS-1$
	public static final ImageDescriptor MODIF_WATCHPOINT_DISABLED = Utils
			.createImageDescriptor(T_DBG16, "d/modification_watchpoint.png"); //$NON-NLS-1$
	public static final ImageDescriptor ACCESSMODIF_WATCHPOINT_DISABLED = Utils
			.createImageDescriptor(T_DBG16,
					"d/accessmodification_watchpoint.png"); //$NON-NLS-1$

	/**
	 * Line breakpoint trio: disabled reads d/ln_br.png, enabled reads e/ln_br.png, and failed
	 * reads its own file from the e/ level, so the failed state has no d/ form here.
	 */
	public static final ImageDescriptor BREAKPOINT_LINE_DISABLED = Utils
			.createImageDescriptor(T_DBG16, "d/ln_br.png"); //$NON-NLS-1$
	public static final ImageDescriptor BREAKPOINT_LINE_ENABLED = Utils
			.createImageDescriptor(T_DBG16, "e/ln_br.png"); // $NON-NLS-1$
	public static final ImageDescriptor BREAKPOINT_LINE_FAILED = Utils
			.createImageDescriptor(T_DBG16, "e/ln_fail_br.png"); // $NON-NLS-1$

	/**
	 * A .gif where most entries read .png. The extension travels in the file argument, so renaming
	 * the file means editing this string as well.
	 */
	public static final ImageDescriptor C_FILE = Utils.createImageDescriptor(
			T_OBJ, "c_file_obj.gif"); //$NON-NLS-1$
	/**
	 * Also a .gif, read from the object folder like C_FILE.
	 */
	public static final ImageDescriptor C_ROOT = Utils.createImageDescriptor(
			T_OBJ, "c_root_obj.gif"); //$NON-NLS-1$

	public static final ImageDescriptor CATEGORY_SORT = Utils
			.createImageDescriptor(T_ACT, "category_sort.png"); //$NON-NLS-1$

	/**
	 * Qualifies the folder as DVTImages.T_ACT; inside this class that is the same constant as the
	 * bare T_ACT used elsewhere, so both spellings read one folder. The caller and callee pair use
	 * .gif files.
	 */
	public static final ImageDescriptor CALLER_HIERARCHY = Utils
			.createImageDescriptor(DVTImages.T_ACT, "ch_callers.gif"); //$NON-NLS-1$

	public static final ImageDescriptor CALLEE_HIERARCHY = Utils
			.createImageDescriptor(DVTImages.T_ACT, "ch_callees.gif"); //$NON-NLS-1$

	/**
	 * check_obj.png is shared with OUTLINE_ASSERT_IMMEDIATE.
	 */
	public static final ImageDescriptor CHECK = Utils.createImageDescriptor(
			T_OBJ, "check_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor CLASS_HIERARCHY_COLLECT = Utils
			.createImageDescriptor(DVTImages.T_ACT,
					"class_hierarchy_collect.png"); //$NON-NLS-1$

	public static final ImageDescriptor CLASS_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "class_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor CLEAR_QUICK_SEARCH = Utils
			.createImageDescriptor(T_ACT, "clear_quick_search.png"); //$NON-NLS-1$

	/**
	 * Three fields read collapse_tree.png from the action folder: this one, COLLAPSE_TREE and
	 * SHOW_ACTIVE_PREPROCESSING, so all three look alike.
	 */
	public static final ImageDescriptor COLLAPSE_ALL_ACTION = Utils
			.createImageDescriptor(DVTImages.T_ACT, "collapse_tree.png"); //$NON-NLS-1$

	/**
	 * Same folder and file as COLLAPSE_ALL_ACTION.
	 */
	public static final ImageDescriptor COLLAPSE_TREE = Utils
			.createImageDescriptor(DVTImages.T_ACT, "collapse_tree.png"); //$NON-NLS-1$

	public static final ImageDescriptor CONNECT_PORTS = Utils
			.createImageDescriptor(DVTImages.T_ACT, "connect_ports.png"); //$NON-NLS-1$

	/**
	 * Coverage icons for cross, bin, item and transition each read their own file from the object
	 * folder.
	 */
	public static final ImageDescriptor COVER_CROSS = Utils
			.createImageDescriptor(T_OBJ, "coverage_cross_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor COVER_BIN = Utils.createImageDescriptor(
			T_OBJ, "coverage_bin.png"); //$NON-NLS-1$

	public static final ImageDescriptor COVER_ITEM = Utils
			.createImageDescriptor(T_OBJ, "coverage_item_obj.png"); //$NON-NLS-1$
	public static final ImageDescriptor COVER_TRANSITION = Utils
			.createImageDescriptor(T_OBJ, "coverage_transition_obj.png"); //$NON-NLS-1$

	/**
	 * Read from the wizard folder, unlike CREATE_NEW_FOLDER_IMG just below, which reads from
	 * T_OBJ.
	 */
	public static final ImageDescriptor CREATE_LINKED_FOLDER_WIZ = Utils
			.createImageDescriptor(T_WIZ, "create_linked_folder_wiz.png"); //$NON-NLS-1$

	public static final ImageDescriptor CREATE_NEW_FOLDER_IMG = Utils
			.createImageDescriptor(T_OBJ, "create_new_folder.png"); //$NON-NLS-1$

	/**
	 * The double-arrow variants read synced_lr2.png and synced_rl2.png; OVM_DARROW_LEFT_RIGHT_IMG
	 * and OVM_DARROW_RIGHT_LEFT_IMG name the same two files.
	 */
	public static final ImageDescriptor DARROW_LEFT_RIGHT_IMG = Utils
			.createImageDescriptor(T_ACT, "synced_lr2.png"); //$NON-NLS-1$
	public static final ImageDescriptor DARROW_RIGHT_LEFT_IMG = Utils
			.createImageDescriptor(T_ACT, "synced_rl2.png"); //$NON-NLS-1$

	public static final ImageDescriptor DEBUG_ARRAY_PARTITION = Utils
			.createImageDescriptor(T_OBJ, "arraypartition_obj.png"); //$NON-NLS-1$

	/**
	 * Reads straight from T_DBG16 with no e/ or d/ level, as do the two thread state icons after
	 * it, so these have no enabled or disabled forms.
	 */
	public static final ImageDescriptor DEBUG_TARGET = Utils
			.createImageDescriptor(T_DBG16, "debugt_obj.png"); //$NON-NLS-1$

	/**
	 * Running and suspended thread icons, a pair read from the same debug folder.
	 */
	public static final ImageDescriptor THREAD_RUNNING = Utils
			.createImageDescriptor(T_DBG16, "thread_running.png"); //$NON-NLS-1$
	public static final ImageDescriptor THREAD_SUSPENDED = Utils
			.createImageDescriptor(T_DBG16, "thread_suspended.png"); //$NON-NLS-1$

	/**
	 * First of seven enabled run-control fields: resume, suspend, terminate, step into, step over,
	 * step return and drop to frame, each read through T_DBG16_E.
	 */
	public static final ImageDescriptor RESUME_ENABLED = Utils
			.createImageDescriptor(T_DBG16_E, "resume.png"); //$NON-NLS-1$
	public static final ImageDescriptor SUSPEND_ENABLED = Utils
			.createImageDescriptor(T_DBG16_E, "suspend.png"); //$NON-NLS-1$
	public static final ImageDescriptor TERMINATE_ENABLED = Utils
			.createImageDescriptor(T_DBG16_E, "terminate.png"); //$NON-NLS-1$
	public static final ImageDescriptor STEP_INTO_ENABLED = Utils
			.createImageDescriptor(T_DBG16_E, "stepinto.png"); //$NON-NLS-1$
	public static final ImageDescriptor STEP_OVER_ENABLED = Utils
			.createImageDescriptor(T_DBG16_E, "stepover.png"); //$NON-NLS-1$
	public static final ImageDescriptor STEP_RETURN_ENABLED = Utils
			.createImageDescriptor(T_DBG16_E, "stepreturn.png"); //$NON-NLS-1$
	public static final ImageDescriptor DROP_TO_FRAME_ENABLED = Utils
			.createImageDescriptor(T_DBG16_E, "drop_to_frame.png"); //$NON-NLS-1$

	/**
	 * Disabled set, in the same order and with the same file names as the enabled set above; only
	 * the folder T_DBG16_D differs.
	 */
	public static final ImageDescriptor RESUME_DISABLED = Utils
			.createImageDescriptor(T_DBG16_D, "resume.png"); //$NON-NLS-1$
	public static final ImageDescriptor SUSPEND_DISABLED = Utils
			.createImageDescriptor(T_DBG16_D, "suspend.png"); //$NON-NLS-1$
	public static final ImageDescriptor TERMINATE_DISABLED = Utils
			.createImageDescriptor(T_DBG16_D, "terminate.png"); //$NON-NLS-1$
	public static final ImageDescriptor STEP_INTO_DISABLED = Utils
			.createImageDescriptor(T_DBG16_D, "stepinto.png"); //$NON-NLS-1$
	public static final ImageDescriptor STEP_OVER_DISABLED = Utils
			.createImageDescriptor(T_DBG16_D, "stepover.png"); //$NON-NLS-1$
	public static final ImageDescriptor STEP_RETURN_DISABLED = Utils
			.createImageDescriptor(T_DBG16_D, "stepreturn.png"); //$NON-NLS-1$
	public static final ImageDescriptor DROP_TO_FRAME_DISABLED = Utils
			.createImageDescriptor(T_DBG16_D, "drop_to_frame.png"); //$NON-NLS-1$

	/**
	 * Search declarations icon read from the action folder, even though its file name ends in
	 * _obj.
	 */
	public static final ImageDescriptor DECLARATIONS = Utils
			.createImageDescriptor(T_ACT, "search_decl_obj.png"); //$NON-NLS-1$

	/**
	 * The preproc_define_as family: plain, computed, instance, as-instance and computed-instance,
	 * each a separate file in the object folder.
	 */
	public static final ImageDescriptor DEFINE_AS = Utils
			.createImageDescriptor(T_OBJ, "preproc_define_as.png"); //$NON-NLS-1$

	public static final ImageDescriptor DEFINE_AS_COMPUTED = Utils
			.createImageDescriptor(T_OBJ, "preproc_define_as_computed.png"); //$NON-NLS-1$

	/**
	 * Reads preproc_define_inst.png, which differs from DEFINE_AS_INSTANCE's
	 * preproc_define_as_inst.png only by the as_ part, so check which one a change is meant for.
	 */
	public static final ImageDescriptor DEFINE_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "preproc_define_inst.png"); //$NON-NLS-1$

	public static final ImageDescriptor DEFINE_AS_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "preproc_define_as_inst.png"); //$NON-NLS-1$

	/**
	 * Split only for length; the file name ends in _computed_inst, joining the computed and
	 * instance forms.
	 */
	public static final ImageDescriptor DEFINE_INSTANCE_AS_COMPUTED = Utils
			.createImageDescriptor(T_OBJ,
					"preproc_define_as_computed_inst.png"); //$NON-NLS-1$

	public static final ImageDescriptor DELETE_TEMPLATE = Utils
			.createImageDescriptor(T_ACT, "delete_template.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_ADD_CORRECTION = Utils
			.createImageDescriptor(T_OBJ, "add_correction.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_CORRECTION_RENAME = Utils
			.createImageDescriptor(T_OBJ, "correction_rename.png"); //$NON-NLS-1$
	/**
	 * Reads build_config_tree_alt.png, a file no other field here names.
	 */
	public static final ImageDescriptor SHOW_BUILD_CONFIG = Utils
			.createImageDescriptor(T_OBJ, "build_config_tree_alt.png"); //$NON-NLS-1$
	/**
	 * instance_obj_alt_alt.png is named by this field alone.
	 */
	public static final ImageDescriptor BC_INVOCATION = Utils
			.createImageDescriptor(T_OBJ, "instance_obj_alt_alt.png"); //$NON-NLS-1$

	/**
	 * Build-config module icons come in four looks: normal, gray, black transparent and linked.
	 * The E, SLN, SDL, PSS, VHDL and VLOG module groups below use the same set of four.
	 */
	public static final ImageDescriptor DESC_BC_MODULE = Utils
			.createImageDescriptor(T_OBJ, "buildfile.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_BC_MODULE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "buildfile_gray.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_BC_MODULE_BLACK_TRANSPARENT = Utils
			.createImageDescriptor(T_OBJ, "buildfile_black_transparent.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_BC_MODULE_LINKED = Utils
			.createImageDescriptor(T_OBJ, "buildfile_linked.png"); //$NON-NLS-1$

	/**
	 * Module icons on the e_file_ pattern. The gray and linked files put their suffix before _obj,
	 * while the black transparent file puts it after.
	 */
	public static final ImageDescriptor DESC_E_MODULE = Utils
			.createImageDescriptor(T_OBJ, "e_file_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_E_MODULE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "e_file_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_E_MODULE_BLACK_TRANSPARENT = Utils
			.createImageDescriptor(T_OBJ, "e_file_obj_black_transparent.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_E_MODULE_LINKED = Utils
			.createImageDescriptor(T_OBJ, "e_file_linked_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_ERROR_TASK = Utils
			.createImageDescriptor(T_OBJ, "error_tsk.png"); //$NON-NLS-1$

	/**
	 * Plain folder.png; DESC_CLOSED_FOLDER near the end reads a separate closed_folder.png.
	 */
	public static final ImageDescriptor DESC_FOLDER = Utils
			.createImageDescriptor(T_OBJ, "folder.png"); //$NON-NLS-1$

	/**
	 * Reads smartmode_co.png; the field name and the file name differ.
	 */
	public static final ImageDescriptor DESC_INFO_TIP = Utils
			.createImageDescriptor(T_OBJ, "smartmode_co.png"); //$NON-NLS-1$

	/**
	 * Reads from T_LAUNCH, the folder that the language and perspective fields near the end also
	 * use.
	 */
	public static final ImageDescriptor DESC_LAUNCH_MAIN_TAB = Utils
			.createImageDescriptor(T_LAUNCH, "launch_main_tab.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_NEVER_TRANSLATE = Utils
			.createImageDescriptor(T_OBJ, "never_translate.png"); //$NON-NLS-1$

	/**
	 * Extends, implements, overrides and shadows each come as an object icon from T_OBJ and an
	 * overlay from T_OVR. The pairs use different files, such as extend_co.png here and
	 * extend_ovr.png next.
	 */
	public static final ImageDescriptor DESC_OBJ_EXTENDS = Utils
			.createImageDescriptor(T_OBJ, "extend_co.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_EXTENDS = Utils
			.createImageDescriptor(T_OVR, "extend_ovr.png"); //$NON-NLS-1$

	/**
	 * The object file is implm_co.png while the overlay is impl_ovr.png; the spellings differ, so
	 * copy them exactly.
	 */
	public static final ImageDescriptor DESC_OBJ_IMPLEMENTS = Utils
			.createImageDescriptor(T_OBJ, "implm_co.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_IMPLEMENTS = Utils
			.createImageDescriptor(T_OVR, "impl_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OBJ_OVERRIDES = Utils
			.createImageDescriptor(T_OBJ, "over_co.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_OVERRIDES = Utils
			.createImageDescriptor(T_OVR, "over_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OBJ_SHADOWS = Utils
			.createImageDescriptor(T_OBJ, "shad_co.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_SHADOWS = Utils
			.createImageDescriptor(T_OVR, "shad_ovr.png"); //$NON-NLS-1$
	/**
	 * Object icon only; unlike the four kinds above, it has no DESC_OVR_ partner.
	 */
	public static final ImageDescriptor DESC_OBJ_FACTORY_OVERRIDES = Utils
			.createImageDescriptor(T_OBJ, "factory_over_co.png"); //$NON-NLS-1$

	/**
	 * Test-file overlays (active, ignored active, ignored imported, ignored test, imported and
	 * plain test) each read a separate file in T_OVR.
	 */
	public static final ImageDescriptor DESC_OVR_ACTIVE_TEST_FILE = Utils
			.createImageDescriptor(T_OVR, "active_test_file_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_ENCRYPTED = Utils
			.createImageDescriptor(T_OVR, "deprecated.png"); // $NON-NLS-1$

	/**
	 * Same folder and file as OVR_ERROR below, so both overlays are identical.
	 */
	public static final ImageDescriptor DESC_OVR_ERROR = Utils
			.createImageDescriptor(T_OVR, "error_co.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_IGNORED_ACTIVE_TEST_FILE = Utils
			.createImageDescriptor(T_OVR, "ignored_active_test_file_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_IGNORED_IMPORTED_FILE = Utils
			.createImageDescriptor(T_OVR, "ignored_imported_file_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_IGNORED_TEST_FILE = Utils
			.createImageDescriptor(T_OVR, "ignored_test_file_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_IMPORTED_FILE = Utils
			.createImageDescriptor(T_OVR, "imported_file_ovr.png"); //$NON-NLS-1$

	/**
	 * Reads link_ovr.png; OVR_SYMLINK later reads a different file, symlink_ovr.png.
	 */
	public static final ImageDescriptor DESC_OVR_LINK = Utils
			.createImageDescriptor(T_OVR, "link_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_TEST_FILE = Utils
			.createImageDescriptor(T_OVR, "test_file_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_OVR_WARNING = Utils
			.createImageDescriptor(T_OVR, "warning_co.png"); //$NON-NLS-1$

	/**
	 * The sln_file images serve three groups: DESC_SLN_MODULE, DESC_SDL_MODULE and DESC_PSS_MODULE
	 * each name the same four files. The three module kinds are therefore drawn alike, and giving
	 * one kind a new image needs its own file name.
	 */
	public static final ImageDescriptor DESC_SLN_MODULE = Utils
			.createImageDescriptor(T_OBJ, "sln_file_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_SLN_MODULE_BLACK_TRANSPARENT = Utils
			.createImageDescriptor(T_OBJ, "sln_file_obj_black_transparent.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_SLN_MODULE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "sln_file_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_SLN_MODULE_LINKED = Utils
			.createImageDescriptor(T_OBJ, "sln_file_linked_obj.png"); //$NON-NLS-1$

	/**
	 * SDL module icons reuse the four sln_file files listed under DESC_SLN_MODULE.
	 */
	public static final ImageDescriptor DESC_SDL_MODULE = Utils
			.createImageDescriptor(T_OBJ, "sln_file_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_SDL_MODULE_BLACK_TRANSPARENT = Utils
			.createImageDescriptor(T_OBJ, "sln_file_obj_black_transparent.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_SDL_MODULE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "sln_file_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_SDL_MODULE_LINKED = Utils
			.createImageDescriptor(T_OBJ, "sln_file_linked_obj.png"); //$NON-NLS-1$

	/**
	 * PSS module icons reuse the same four sln_file files as well.
	 */
	public static final ImageDescriptor DESC_PSS_MODULE = Utils
			.createImageDescriptor(T_OBJ, "sln_file_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_PSS_MODULE_BLACK_TRANSPARENT = Utils
			.createImageDescriptor(T_OBJ, "sln_file_obj_black_transparent.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_PSS_MODULE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "sln_file_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_PSS_MODULE_LINKED = Utils
			.createImageDescriptor(T_OBJ, "sln_file_linked_obj.png"); //$NON-NLS-1$

	/**
	 * VHDL module icons read the vlog_file files that DESC_VLOG_MODULE and its variants also name:
	 * four files shared by eight fields.
	 */
	public static final ImageDescriptor DESC_VHDL_MODULE = Utils
			.createImageDescriptor(T_OBJ, "vlog_file_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_VHDL_MODULE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "vlog_file_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_VHDL_MODULE_BLACK_TRANSPARENT = Utils
			.createImageDescriptor(T_OBJ, "vlog_file_obj_black_transparent.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_VHDL_MODULE_LINKED = Utils
			.createImageDescriptor(T_OBJ, "vlog_file_linked_obj.png"); //$NON-NLS-1$

	/**
	 * VLOG group; its four files are the ones the VHDL group above also reads.
	 */
	public static final ImageDescriptor DESC_VLOG_MODULE = Utils
			.createImageDescriptor(T_OBJ, "vlog_file_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_VLOG_MODULE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "vlog_file_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_VLOG_MODULE_BLACK_TRANSPARENT = Utils
			.createImageDescriptor(T_OBJ, "vlog_file_obj_black_transparent.png"); //$NON-NLS-1$

	/**
	 * Only two pvlog_file variants exist here, black transparent and linked; there is no plain or
	 * gray PVLOG field.
	 */
	public static final ImageDescriptor DESC_PVLOG_MODULE_BLACK_TRANSPARENT = Utils
			.createImageDescriptor(T_OBJ, "pvlog_file_obj_black_transparent.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_PVLOG_MODULE_LINKED = Utils
			.createImageDescriptor(T_OBJ, "pvlog_file_linked_obj.png"); //$NON-NLS-1$

	/**
	 * Linked VLOG module icon, placed after the PVLOG pair although it belongs to the VLOG group.
	 */
	public static final ImageDescriptor DESC_VLOG_MODULE_LINKED = Utils
			.createImageDescriptor(T_OBJ, "vlog_file_linked_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESIGN_HIERARCHY = Utils
			.createImageDescriptor(DVTImages.T_ACT, "design_hierarchy.png"); //$NON-NLS-1$

	/**
	 * Beta variant; reads design_beta.png rather than a design_hierarchy_ file.
	 */
	public static final ImageDescriptor DESIGN_HIERARCHY_BETA = Utils
	.createImageDescriptor(DVTImages.T_ACT, "design_beta.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor DESIGN_HIERARCHY_TOP = Utils
			.createImageDescriptor(DVTImages.T_ACT, "design_hierarchy_top.png"); //$NON-NLS-1$

	/**
	 * The one descriptor whose folder argument is a literal rather than a T_ constant, so changes
	 * to the T_ folder names leave it untouched.
	 */
	public static final ImageDescriptor DVT_SPLASH = Utils
			.createImageDescriptor("", "splash.png"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final ImageDescriptor DIAGRAMS = Utils.createImageDescriptor(
			T_OBJ, "diagrams.png"); //$NON-NLS-1$

	/** the e language icon */
	public static final ImageDescriptor E_LANGUAGE = Utils
			.createImageDescriptor(T_LAUNCH, "e_perspective.png"); //$NON-NLS-1$

	/**
	 * Same folder and file as E_LANGUAGE just above.
	 */
	public static final ImageDescriptor E_PERSPECTIVE = Utils
			.createImageDescriptor(T_LAUNCH, "e_perspective.png"); //$NON-NLS-1$

	public static final ImageDescriptor EDIT_TEMPLATE = Utils
			.createImageDescriptor(T_ACT, "edit_template.png");

	public static final ImageDescriptor EDITOR_EMULATION = Utils
			.createImageDescriptor(T_ACT, "editor_emulation.png");
	/**
	 * Same file as EXPAND_TREE. One uses the bare T_ACT and the other DVTImages.T_ACT, which are
	 * the same constant.
	 */
	public static final ImageDescriptor EXPAND_ALL_ACTION = Utils
			.createImageDescriptor(T_ACT, "expand_tree.png");

	public static final ImageDescriptor EXPAND_TREE = Utils
			.createImageDescriptor(DVTImages.T_ACT, "expand_tree.png"); //$NON-NLS-1$

	public static final ImageDescriptor EXPECT = Utils.createImageDescriptor(
			T_OBJ, "expect_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor EXT_TOOLS_WIZ = Utils
			.createImageDescriptor(T_WIZ, "ext_tools_wiz.png"); //$NON-NLS-1$

	/**
	 * Reads rebuild_checks.png; the REBUILD_ fields further down read the other rebuild files.
	 */
	public static final ImageDescriptor EXTENDED_CHECKS = Utils
			.createImageDescriptor(T_ACT, "rebuild_checks.png"); //$NON-NLS-1$

	public static final ImageDescriptor FILE_WITH_ERROR = Utils
			.createImageDescriptor(T_ACT, "file_with_error.png"); //$NON-NLS-1$

	public static final ImageDescriptor FILTER = Utils
			.createImageDescriptor(T_ACT, "filter.png"); //$NON-NLS-1$

	public static final ImageDescriptor MODULE_SELECT = Utils
			.createImageDescriptor(T_OBJ, "module_select.png"); //$NON-NLS-1$

	public static final ImageDescriptor FORMAT_SOURCE_ACTION = Utils
			.createImageDescriptor(T_ACT, "source_format.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor FORMAT_SPECIFIER = Utils
			.createImageDescriptor(T_OBJ, "format_specifier.png"); //$NON-NLS-1$

	/**
	 * Three gui_filters files, all from the action folder: the plain one, _mini and
	 * _mini_disabled.
	 */
	public static final ImageDescriptor GUI_FILTERS_ICON = Utils
			.createImageDescriptor(T_ACT, "gui_filters.png");

	public static final ImageDescriptor GUI_FILTERS_ICON_MINI = Utils
			.createImageDescriptor(T_ACT, "gui_filters_mini.png");

	public static final ImageDescriptor GUI_FILTERS_ICON_MINI_DISABLED = Utils
			.createImageDescriptor(T_ACT, "gui_filters_mini_disabled.png");

	public static final ImageDescriptor HIDE_GENERATES = Utils
			.createImageDescriptor(T_ACT, "hide_generates.png"); //$NON-NLS-1$

	/**
	 * hierarchy_co, inher_co, sub_co and super_co are separate action-folder files, read by four
	 * fields spread through the class.
	 */
	public static final ImageDescriptor HIERARCHY_CO = Utils
			.createImageDescriptor(DVTImages.T_ACT, "hierarchy_co.png"); //$NON-NLS-1$

	public static final ImageDescriptor HISTORY_LIST = Utils
			.createImageDescriptor(DVTImages.T_ACT, "history_list.png"); //$NON-NLS-1$

	public static final ImageDescriptor HTML_EXPORT_WIZARD = Utils
			.createImageDescriptor(T_WIZ, "html_export_wizard.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_PREVIEW = Utils
			.createImageDescriptor(T_OBJ, "preview.png"); //$NON-NLS-1$

	/**
	 * Graphviz viewer icons (help plus four zoom actions) are all read from the object folder
	 * rather than the action folder.
	 */
	public static final ImageDescriptor IMG_GRAPHVIZ_HELP = Utils
			.createImageDescriptor(T_OBJ, "graphviz_help.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_GRAPHVIZ_ZOOM_FIT_CANVAS = Utils
			.createImageDescriptor(T_OBJ, "graphviz_zoom_fit_canvas.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_GRAPHVIZ_ZOOM_IN = Utils
			.createImageDescriptor(T_OBJ, "graphviz_zoom_in.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_GRAPHVIZ_ZOOM_ORIGINAL = Utils
			.createImageDescriptor(T_OBJ, "graphviz_zoom_original.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_GRAPHVIZ_ZOOM_OUT = Utils
			.createImageDescriptor(T_OBJ, "graphviz_zoom_out.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_LINTER = Utils
			.createImageDescriptor(T_OBJ, "linter.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_OBJS_ENV_VAR = Utils
			.createImageDescriptor(T_OBJ, "envvar_obj.png"); //$NON-NLS-1$

	/**
	 * ovm.png is named by three fields: this one, OVM_FIELD_REGISTERED and OVM_LINTER_ICON.
	 */
	public static final ImageDescriptor IMG_OVM = Utils.createImageDescriptor(
			T_OBJ, "ovm.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_TAB_CONNECTION = Utils
			.createImageDescriptor(T_OBJ, "connection_tab.png"); //$NON-NLS-1$

	/**
	 * The file is main_tab.png, not a filter-named file, so search by file name when replacing it.
	 */
	public static final ImageDescriptor IMG_TAB_FILTER = Utils
			.createImageDescriptor(T_OBJ, "main_tab.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_PREFERENCES = Utils
			.createImageDescriptor(T_OBJ, "graphviz_preferences.png"); //$NON-NLS-1$

	/**
	 * The only IMG_TAB_GRAPHVIZ_ entry read from T_ACT; it shares refresh_template.png with
	 * REFRESH.
	 */
	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_REFRESH = Utils
			.createImageDescriptor(T_ACT, "refresh_template.png"); //$NON-NLS-1$

	/**
	 * saveAs.png here and showLegend.png below keep mixed case in their file names; copy the exact
	 * spelling.
	 */
	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_SAVEAS = Utils
			.createImageDescriptor(T_OBJ, "saveAs.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_COPY = Utils
			.createImageDescriptor(T_OBJ, "copy.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_SELECT = Utils
			.createImageDescriptor(T_OBJ, "graphviz_select.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_SHOWLEGEND = Utils
			.createImageDescriptor(T_OBJ, "showLegend.png"); //$NON-NLS-1$

	/**
	 * OVM report tab icons for architecture, checks and statistics, each matched by a *_BUTTON
	 * icon in the wizard folder further down.
	 */
	public static final ImageDescriptor IMG_TAB_OVM_ARCH = Utils
			.createImageDescriptor(T_OBJ, "ovm_report_architecture_tab.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_TAB_OVM_CHECKS = Utils
			.createImageDescriptor(T_OBJ, "ovm_report_checks_tab.png"); //$NON-NLS-1$

	public static final ImageDescriptor IMG_TAB_OVM_STATS = Utils
			.createImageDescriptor(T_OBJ, "ovm_report_statistics_tab.png"); //$NON-NLS-1$

	/**
	 * Waiver icons mix folders: WAIVERS and PREWAIVER come from T_OBJ, WAIVE from T_ACT.
	 */
	public static final ImageDescriptor WAIVERS = Utils.createImageDescriptor(
			T_OBJ, "waivers.png");
	public static final ImageDescriptor WAIVE = Utils.createImageDescriptor(
			T_ACT, "waive.png");
	public static final ImageDescriptor PREWAIVER = Utils.createImageDescriptor(
			T_OBJ, "pre_waiver.png");

	/**
	 * uvm.png is named by four fields: this one, UVM, UVM_FIELD_REGISTERED and UVM_LINTER_ICON.
	 */
	public static final ImageDescriptor IMG_UVM = Utils.createImageDescriptor(
			T_OBJ, "uvm.png"); //$NON-NLS-1$

	public static final ImageDescriptor INFORMATION = Utils
			.createImageDescriptor(T_OBJ, "information.png"); //$NON-NLS-1$

	public static final ImageDescriptor INHER_CO = Utils
			.createImageDescriptor(DVTImages.T_ACT, "inher_co.png"); //$NON-NLS-1$

	public static final ImageDescriptor INSERT_TEMPLATE = Utils
			.createImageDescriptor(T_ACT, "insert_template.png");

	public static final ImageDescriptor INSPECT_LAYOUT = Utils
			.createImageDescriptor(T_ACT, "inspect_layout.png");

	/**
	 * The two bitfield layout icons are .gif files with align names: alignbottom for the V layout
	 * and alignleft for the H layout.
	 */
	public static final ImageDescriptor INSPECT_BITFIELD_V_LAYOUT = Utils
			.createImageDescriptor(T_OBJ, "alignbottom.gif");

	public static final ImageDescriptor INSPECT_BITFIELD_H_LAYOUT = Utils
			.createImageDescriptor(T_OBJ, "alignleft.gif");

	public static final ImageDescriptor INSTANCE_LOOP = Utils
			.createImageDescriptor(T_OBJ, "instance_loop_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor INSTANCE_TREE_COLLECT = Utils
			.createImageDescriptor(DVTImages.T_ACT,
					"instance_tree_collect.png"); //$NON-NLS-1$

	public static final ImageDescriptor KEYBOARD_SHORTCUTS = Utils
			.createImageDescriptor(T_ACT, "keyboard_shortcuts.png");

	public static final ImageDescriptor KEYWORD_OBJ = Utils
			.createImageDescriptor(T_OBJ, "keyword_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor LINT_WIZARD = Utils
			.createImageDescriptor(T_WIZ, "lint_wizard.png"); //$NON-NLS-1$

	public static final ImageDescriptor MACROS = Utils
			.createImageDescriptor(T_ACT, "macros.png"); //$NON-NLS-1$

	public static final ImageDescriptor METHOD_LAYERS_COLLECT = Utils
			.createImageDescriptor(DVTImages.T_ACT,
					"method_layers_collect.png"); //$NON-NLS-1$

	public static final ImageDescriptor METHOD_TYPE = Utils
			.createImageDescriptor(T_OBJ, "method_type.png"); //$NON-NLS-1$

	/**
	 * The NEW_..._WIZ icons read from T_WIZ, while NEW_TEMPLATE among them reads from T_ACT.
	 */
	public static final ImageDescriptor NEW_EMPTY_FILE_WIZ = Utils
			.createImageDescriptor(T_WIZ, "new_empty_file_wiz.png"); //$NON-NLS-1$

	/**
	 * The Graphviz class diagram wizard reads new_diagram_wiz.png, whose name does not mention
	 * Graphviz.
	 */
	public static final ImageDescriptor NEW_GRAPHVIZ_CLASS_DIAGRAM_WIZ = Utils
			.createImageDescriptor(T_WIZ, "new_diagram_wiz.png"); //$NON-NLS-1$

	public static final ImageDescriptor NEW_PROJECT_WIZ = Utils
			.createImageDescriptor(T_WIZ, "new_project_wiz.png"); //$NON-NLS-1$
	public static final ImageDescriptor NEW_TEMPLATE = Utils
			.createImageDescriptor(T_ACT, "new_template.png"); //$NON-NLS-1$
	public static final ImageDescriptor NEW_TEMPLATE_DVT_PROJECT_WIZ = Utils
			.createImageDescriptor(T_WIZ, "new_template_dvt_project_wiz.png"); //$NON-NLS-1$
	public static final ImageDescriptor NONE = Utils.createImageDescriptor(
			T_OBJ, "none.png"); //$NON-NLS-1$

	/**
	 * Start of the OUTLINE_ group, whose entries read from T_OBJ. always_obj.png is shared with
	 * OUTLINE_PROCESS.
	 */
	public static final ImageDescriptor OUTLINE_ALWAYS = Utils
			.createImageDescriptor(T_OBJ, "always_obj.png"); //$NON-NLS-1$

	/**
	 * Design instance icon, and a warning form that reads a separate _warn_ file.
	 */
	public static final ImageDescriptor OUTLINE_ANY_DESIGN_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "any_design_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ANY_DESIGN_INSTANCE_WARNING = Utils
			.createImageDescriptor(T_OBJ, "any_design_instance_warn_obj.png"); //$NON-NLS-1$	

	/**
	 * Many outline kinds have a _gray_ file beside the normal one, here architecture_obj and
	 * architecture_gray_obj.
	 */
	public static final ImageDescriptor OUTLINE_ARCHITECTURE = Utils
			.createImageDescriptor(T_OBJ, "architecture_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ARCHITECTURE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "architecture_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ARGUMENT = Utils
			.createImageDescriptor(T_OBJ, "argument_obj.png"); //$NON-NLS-1$

	/**
	 * Assertion kinds are split into concurrent, immediate and immediate deferred. The immediate
	 * form reuses check_obj.png, the file CHECK also reads.
	 */
	public static final ImageDescriptor OUTLINE_ASSERT_CONCURRENT = Utils
			.createImageDescriptor(T_OBJ, "assert_concurrent.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ASSERT_IMMEDIATE = Utils
			.createImageDescriptor(T_OBJ, "check_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ASSERT_IMMEDIATE_DEFERRED = Utils
			.createImageDescriptor(T_OBJ, "assert_immediate_deferred.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ASSIGN = Utils
			.createImageDescriptor(T_OBJ, "assign_obj.png"); //$NON-NLS-1$

	/**
	 * The assume kinds follow the assert layout but reuse existing files: concurrent shares
	 * assume_obj.png with ASSUME, and immediate shares assert_obj.png with ASSERT.
	 */
	public static final ImageDescriptor OUTLINE_ASSUME_CONCURRENT = Utils
			.createImageDescriptor(T_OBJ, "assume_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ASSUME_IMMEDIATE = Utils
			.createImageDescriptor(T_OBJ, "assert_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ASSUME_IMMEDIATE_DEFERRED = Utils
			.createImageDescriptor(T_OBJ, "assume_immediate_deferred.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ATTRIBUTE = Utils
			.createImageDescriptor(T_OBJ, "attribute_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_BLOCK = Utils
			.createImageDescriptor(T_OBJ, "block_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_BUFFER_PORT = Utils
			.createImageDescriptor(T_OBJ, "buffer_port.png"); //$NON-NLS-1$

	/**
	 * checker_obj.png is named by both OUTLINE_CHECKER and OUTLINE_VUNIT.
	 */
	public static final ImageDescriptor OUTLINE_CHECKER = Utils
			.createImageDescriptor(T_OBJ, "checker_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_CHECKER_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "checker_instance_obj.png"); //$NON-NLS-1$

	/**
	 * Class, its gray form, and the interface class pair below read four separate files.
	 */
	public static final ImageDescriptor OUTLINE_CLASS = Utils
			.createImageDescriptor(T_OBJ, "class_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_CLASS_GRAY = Utils
			.createImageDescriptor(T_OBJ, "class_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_INTERFACE_CLASS_GRAY = Utils
			.createImageDescriptor(T_OBJ, "interface_class_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_INTERFACE_CLASS = Utils
			.createImageDescriptor(T_OBJ, "interface_class_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_CLOCKING = Utils
			.createImageDescriptor(T_OBJ, "clocking_obj.png"); //$NON-NLS-1$

	/**
	 * Component trio of normal, gray and instance files; entity, configuration, program and
	 * primitive below follow the same trio.
	 */
	public static final ImageDescriptor OUTLINE_COMPONENT = Utils
			.createImageDescriptor(T_OBJ, "component_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_COMPONENT_GRAY = Utils
			.createImageDescriptor(T_OBJ, "component_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_COMPONENT_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "component_instance_obj.png"); //$NON-NLS-1$

	/**
	 * Condition icons read generate_obj.png and generate_gray_obj.png; the file names say generate
	 * though the field names say condition.
	 */
	public static final ImageDescriptor OUTLINE_CONDITION = Utils
			.createImageDescriptor(T_OBJ, "generate_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_CONDITION_GRAY = Utils
			.createImageDescriptor(T_OBJ, "generate_gray_obj.png"); //$NON-NLS-1$
	
	/**
	 * Reads conditional.png, a different file from the condition pair above and from the
	 * OVR_CONDITIONAL overlay.
	 */
	public static final ImageDescriptor OUTLINE_CONDITIONAL = Utils
			.createImageDescriptor(T_OBJ, "conditional.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor OUTLINE_CONFIGURATION = Utils
			.createImageDescriptor(T_OBJ, "configuration_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_CONFIGURATION_GRAY = Utils
			.createImageDescriptor(T_OBJ, "configuration_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_CONFIGURATION_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "configuration_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_CONSTANT = Utils
			.createImageDescriptor(T_OBJ, "constant_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_CONSTRAINT = Utils
			.createImageDescriptor(T_OBJ, "constraint_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_CONSTRUCTOR = Utils
			.createImageDescriptor(T_OBJ, "constructor_obj.png"); //$NON-NLS-1$

	/**
	 * coverage_obj.png is shared by OUTLINE_COVER and OUTLINE_COVERGROUP; the three cover
	 * assertion kinds after it have their own files.
	 */
	public static final ImageDescriptor OUTLINE_COVER = Utils
			.createImageDescriptor(T_OBJ, "coverage_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_COVER_CONCURRENT = Utils
			.createImageDescriptor(T_OBJ, "cover_concurrent.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_COVER_IMMEDIATE = Utils
			.createImageDescriptor(T_OBJ, "cover_immediate.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_COVER_IMMEDIATE_DEFERRED = Utils
			.createImageDescriptor(T_OBJ, "cover_immediate_deferred.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_COVERGROUP = Utils
			.createImageDescriptor(T_OBJ, "coverage_obj.png"); //$NON-NLS-1$

	/**
	 * Default field icon, a separate file from OUTLINE_FIELD further down.
	 */
	public static final ImageDescriptor OUTLINE_DEFAULT_FIELD = Utils
			.createImageDescriptor(T_OBJ, "field_default_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ENTITY = Utils
			.createImageDescriptor(T_OBJ, "entity_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ENTITY_GRAY = Utils
			.createImageDescriptor(T_OBJ, "entity_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ENTITY_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "entity_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_EVENT = Utils
			.createImageDescriptor(T_OBJ, "event_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_FIELD = Utils
			.createImageDescriptor(T_OBJ, "field_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_FILE = Utils
			.createImageDescriptor(T_OBJ, "file_obj.png"); //$NON-NLS-1$

	/**
	 * The fork-join block and its process read two files.
	 */
	public static final ImageDescriptor OUTLINE_FORK_JOIN = Utils
			.createImageDescriptor(T_OBJ, "fork_join_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_FORK_JOIN_PROCESS = Utils
			.createImageDescriptor(T_OBJ, "fork_join_process_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_FUNCTION = Utils
			.createImageDescriptor(T_OBJ, "function_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_GENERIC = Utils
			.createImageDescriptor(T_OBJ, "generic_obj.png"); //$NON-NLS-1$

	/**
	 * Port direction icons (in, out, inout, buffer, linkage, no-direction, interface, modport, ref
	 * and multi-direction) each read their own file. The short names in_port and out_port differ
	 * from the field names.
	 */
	public static final ImageDescriptor OUTLINE_INOUT_PORT = Utils
			.createImageDescriptor(T_OBJ, "inout_port.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_INPUT_PORT = Utils
			.createImageDescriptor(T_OBJ, "in_port.png"); //$NON-NLS-1$

	/**
	 * The interface group reads interface_obj, interface_gray_obj, interface_instance_obj and
	 * interface_instance_gray_obj.
	 */
	public static final ImageDescriptor OUTLINE_INTERFACE = Utils
			.createImageDescriptor(T_OBJ, "interface_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_INTERFACE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "interface_gray_obj.png"); //$NON-NLS-1$

	/**
	 * The modport icon reads mod_port.png, spelled with an underscore.
	 */
	public static final ImageDescriptor OUTLINE_MODPORT = Utils
			.createImageDescriptor(T_OBJ, "mod_port.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_INTERFACE_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "interface_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_INTERFACE_INSTANCE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "interface_instance_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_INTERFACE_PORT = Utils
			.createImageDescriptor(T_OBJ, "interface_port.png"); //$NON-NLS-1$

	/**
	 * Reads method_obj.png, the same file as OUTLINE_METHOD.
	 */
	public static final ImageDescriptor OUTLINE_LET = Utils
			.createImageDescriptor(T_OBJ, "method_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_LIBRARY = Utils
			.createImageDescriptor(T_OBJ, "library_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_LINKAGE_PORT = Utils
			.createImageDescriptor(T_OBJ, "linkage_port.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_LIST = Utils
			.createImageDescriptor(T_OBJ, "list_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_METHOD = Utils
			.createImageDescriptor(T_OBJ, "method_obj.png"); //$NON-NLS-1$

	/**
	 * Module group of normal, gray, instance, dummy instance and gray instance files.
	 */
	public static final ImageDescriptor OUTLINE_MODULE = Utils
			.createImageDescriptor(T_OBJ, "module_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_MODULE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "module_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_MODULE_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "module_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_DUMMY_MODULE_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "dummy_module_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_MODULE_INSTANCE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "module_instance_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_NODIR_PORT = Utils
			.createImageDescriptor(T_OBJ, "no_dir_port.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_ON_EVENT = Utils
			.createImageDescriptor(T_OBJ, "on_event_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_OUTPUT_PORT = Utils
			.createImageDescriptor(T_OBJ, "out_port.png"); //$NON-NLS-1$

	/**
	 * Predefined SLN entries come as a full predefined_ file and a half_predefined_ file, here for
	 * action; component, token, struct and unit use the same pairing.
	 */
	public static final ImageDescriptor OUTLINE_PACTION = Utils
			.createImageDescriptor(T_OBJ, "predefined_sln_action_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PACTION_HALF = Utils
			.createImageDescriptor(T_OBJ, "half_predefined_sln_action_obj.png"); //$NON-NLS-1$

	/**
	 * Constructor, event, field, method and task have a predefined_ file but no half form.
	 */
	public static final ImageDescriptor OUTLINE_PCONSTRUCTOR = Utils
			.createImageDescriptor(T_OBJ, "predefined_constructor_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PCOMPONENT = Utils
			.createImageDescriptor(T_OBJ, "predefined_sln_component_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PCOMPONENT_HALF = Utils
			.createImageDescriptor(T_OBJ,
					"half_predefined_sln_component_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PEVENT = Utils
			.createImageDescriptor(T_OBJ, "predefined_event_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PFIELD = Utils
			.createImageDescriptor(T_OBJ, "predefined_field_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PMETHOD = Utils
			.createImageDescriptor(T_OBJ, "predefined_method_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PTASK = Utils
			.createImageDescriptor(T_OBJ, "predefined_task_obj.png"); //$NON-NLS-1$

	/**
	 * Primitive trio of normal, gray and instance.
	 */
	public static final ImageDescriptor OUTLINE_PRIMITIVE = Utils
			.createImageDescriptor(T_OBJ, "primitive_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PRIMITIVE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "primitive_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PRIMITIVE_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "primitive_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PROCEDURE = Utils
			.createImageDescriptor(T_OBJ, "procedure_obj.png"); //$NON-NLS-1$

	/**
	 * Shares always_obj.png with OUTLINE_ALWAYS.
	 */
	public static final ImageDescriptor OUTLINE_PROCESS = Utils
			.createImageDescriptor(T_OBJ, "always_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PROGRAM = Utils
			.createImageDescriptor(T_OBJ, "program_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PROGRAM_GRAY = Utils
			.createImageDescriptor(T_OBJ, "program_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PROGRAM_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "program_instance_obj.png"); //$NON-NLS-1$

	/**
	 * The black-box instance icons put _gray after _obj in blackbox_obj_gray.png, the reverse of
	 * most gray files.
	 */
	public static final ImageDescriptor OUTLINE_BBOX_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "blackbox_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_BBOX_INSTANCE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "blackbox_obj_gray.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PROPERTY = Utils
			.createImageDescriptor(T_OBJ, "property_obj.png"); //$NON-NLS-1$

	/**
	 * Predefined struct reads three files: full, gray and half.
	 */
	public static final ImageDescriptor OUTLINE_PSTRUCT = Utils
			.createImageDescriptor(T_OBJ, "predefined_struct_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PSTRUCT_GRAY = Utils
			.createImageDescriptor(T_OBJ, "predefined_struct_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PSTRUCT_HALF = Utils
			.createImageDescriptor(T_OBJ, "half_predefined_struct_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PTOKEN = Utils
			.createImageDescriptor(T_OBJ, "predefined_sln_token_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PTOKEN_HALF = Utils
			.createImageDescriptor(T_OBJ, "half_predefined_sln_token_obj.png"); //$NON-NLS-1$

	/**
	 * Predefined unit reads four files: full, gray, half and instance.
	 */
	public static final ImageDescriptor OUTLINE_PUNIT = Utils
			.createImageDescriptor(T_OBJ, "predefined_unit_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PUNIT_GRAY = Utils
			.createImageDescriptor(T_OBJ, "predefined_unit_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PUNIT_HALF = Utils
			.createImageDescriptor(T_OBJ, "half_predefined_unit_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PUNIT_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "predefined_unit_instance_obj.png"); //$NON-NLS-1$

	/**
	 * Reads ref_port.png, so it belongs with the port icons by file name, though not by field
	 * name.
	 */
	public static final ImageDescriptor OUTLINE_REF = Utils
			.createImageDescriptor(T_OBJ, "ref_port.png"); //$NON-NLS-1$

	/**
	 * Shares property_obj.png with OUTLINE_PROPERTY.
	 */
	public static final ImageDescriptor OUTLINE_RESTRICT = Utils
			.createImageDescriptor(T_OBJ, "property_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_SEQUENCE = Utils
			.createImageDescriptor(T_OBJ, "sequence_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_SEQUENCE_ITEM = Utils
			.createImageDescriptor(T_OBJ, "sequence_item_obj.png"); //$NON-NLS-1$

	/**
	 * Shares wire_obj.png with OUTLINE_WIRE.
	 */
	public static final ImageDescriptor OUTLINE_SIGNAL = Utils
			.createImageDescriptor(T_OBJ, "wire_obj.png"); //$NON-NLS-1$

	/**
	 * Reads sln_action_obj.png, which PSS_ACTION also reads; the _EXTEND form likewise has a PSS
	 * twin.
	 */
	public static final ImageDescriptor OUTLINE_SLN_ACTION = Utils
			.createImageDescriptor(T_OBJ, "sln_action_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_SLN_ACTION_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "sln_action_extend.png"); //$NON-NLS-1$

	/**
	 * Assigns the OUTLINE_SLN_ACTION reference itself, not a new descriptor, so the gray form
	 * looks the same and compares equal with ==. This line must stay below OUTLINE_SLN_ACTION: a
	 * plain forward reference does not compile, and a qualified one read before its initializer
	 * has run would give null.
	 */
	public static final ImageDescriptor OUTLINE_SLN_ACTION_GRAY = OUTLINE_SLN_ACTION;

	/**
	 * Component pair, shared with PSS_COMPONENT and PSS_COMPONENT_EXTEND.
	 */
	public static final ImageDescriptor OUTLINE_SLN_COMPONENT = Utils
			.createImageDescriptor(T_OBJ, "sln_component_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_SLN_COMPONENT_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "sln_component_extend.png"); //$NON-NLS-1$

	/**
	 * Alias of OUTLINE_SLN_COMPONENT, with the same ordering rule as OUTLINE_SLN_ACTION_GRAY.
	 */
	public static final ImageDescriptor OUTLINE_SLN_COMPONENT_GRAY = OUTLINE_SLN_COMPONENT;

	/**
	 * The SLN token has a normal and an _extend file and, unlike action and component, no _GRAY
	 * alias.
	 */
	public static final ImageDescriptor OUTLINE_SLN_TOKEN = Utils
			.createImageDescriptor(T_OBJ, "sln_token_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_SLN_TOKEN_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "sln_token_extend.png"); //$NON-NLS-1$

	/**
	 * The SDL agent, scenario and role icons use sdl_ files of their own rather than sln_ ones.
	 */
	public static final ImageDescriptor OUTLINE_SDL_AGENT = Utils
			.createImageDescriptor(T_OBJ, "sdl_agent_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_SDL_AGENT_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "sdl_agent_extend.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_SDL_SCENARIO = Utils
			.createImageDescriptor(T_OBJ, "sdl_scenario_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_SDL_ROLE = Utils
			.createImageDescriptor(T_OBJ, "sdl_role_obj.png"); //$NON-NLS-1$

	/**
	 * Struct group of normal, extend, extend gray, gray, when and when gray; the unit group below
	 * has the same six plus instance.
	 */
	public static final ImageDescriptor OUTLINE_STRUCT = Utils
			.createImageDescriptor(T_OBJ, "struct_obj.png"); //$NON-NLS-1$

	/**
	 * The extend and when files drop _obj (struct_extend.png, struct_when.png), while their gray
	 * forms keep it.
	 */
	public static final ImageDescriptor OUTLINE_STRUCT_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "struct_extend.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_STRUCT_EXTEND_GRAY = Utils
			.createImageDescriptor(T_OBJ, "struct_extend_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_STRUCT_GRAY = Utils
			.createImageDescriptor(T_OBJ, "struct_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_STRUCT_WHEN = Utils
			.createImageDescriptor(T_OBJ, "struct_when.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_STRUCT_WHEN_GRAY = Utils
			.createImageDescriptor(T_OBJ, "struct_when_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_TASK = Utils
			.createImageDescriptor(T_OBJ, "task_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_RANDMOMIZE_WITH = Utils
			.createImageDescriptor(T_OBJ, "randomize_with.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_TRACE_MULTIDIR_PORT = Utils
			.createImageDescriptor(T_OBJ, "multi_dir_port.png"); //$NON-NLS-1$

	/**
	 * Type, type parameter, local parameter, parameter and enum item each read their own file.
	 */
	public static final ImageDescriptor OUTLINE_TYPE = Utils
			.createImageDescriptor(T_OBJ, "type_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_TYPE_PARAM = Utils
			.createImageDescriptor(T_OBJ, "type_param_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_LOCAL_PARAM = Utils
			.createImageDescriptor(T_OBJ, "local_param_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_PARAM = Utils
			.createImageDescriptor(T_OBJ, "param_obj.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor OUTLINE_ENUM_ITEM = Utils
			.createImageDescriptor(T_OBJ, "enum_item_obj.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor OUTLINE_TYPE_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "type_extend_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_UNIT = Utils
			.createImageDescriptor(T_OBJ, "unit_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_UNIT_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "unit_extend.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_UNIT_EXTEND_GRAY = Utils
			.createImageDescriptor(T_OBJ, "unit_extend_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_UNIT_GRAY = Utils
			.createImageDescriptor(T_OBJ, "unit_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_UNIT_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "unit_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_UNIT_WHEN = Utils
			.createImageDescriptor(T_OBJ, "unit_when.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_UNIT_WHEN_GRAY = Utils
			.createImageDescriptor(T_OBJ, "unit_when_gray_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_VARIABLE = Utils
			.createImageDescriptor(T_OBJ, "variable_obj.png"); //$NON-NLS-1$

	/**
	 * Shares checker_obj.png with OUTLINE_CHECKER.
	 */
	public static final ImageDescriptor OUTLINE_VUNIT = Utils
			.createImageDescriptor(T_OBJ, "checker_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor OUTLINE_WIRE = Utils
			.createImageDescriptor(T_OBJ, "wire_obj.png"); //$NON-NLS-1$

	/**
	 * Overlay whose file, outside_package.png, has no _ovr suffix, unlike most T_OVR files.
	 */
	public static final ImageDescriptor OVR_OUTSIDE_PACKAGE = Utils
			.createImageDescriptor(T_OVR, "outside_package.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_PHYSICAL_CLASS = Utils
			.createImageDescriptor(T_OVR, "physical_ovr.png"); //$NON-NLS-1$

	/**
	 * Wizard-folder button icons for the OVM report: architecture, checks, export and open HTML,
	 * statistics and waivers.
	 */
	public static final ImageDescriptor OVM_ARCHITECTURE_BUTTON = Utils
			.createImageDescriptor(T_WIZ,
					"ovm_report_architecture_button.png"); //$NON-NLS-1$
	/**
	 * Repeats the synced_lr.png and synced_rl.png files of ARROW_LEFT_RIGHT_IMG and
	 * ARROW_RIGHT_LEFT_IMG under OVM names.
	 */
	public static final ImageDescriptor OVM_ARROW_LEFT_RIGHT_IMG = Utils
			.createImageDescriptor(T_ACT, "synced_lr.png"); //$NON-NLS-1$
	public static final ImageDescriptor OVM_ARROW_RIGHT_LEFT_IMG = Utils
			.createImageDescriptor(T_ACT, "synced_rl.png"); //$NON-NLS-1$
	public static final ImageDescriptor OVM_AUTOFIX = Utils
			.createImageDescriptor(T_OBJ, "ovm_autofix.png"); //$NON-NLS-1$

	/**
	 * The automatic and manual status icons read ovm_automatic_sts.png and ovm_manual_sts.png.
	 */
	public static final ImageDescriptor OVM_AUTOMATIC = Utils
			.createImageDescriptor(T_OBJ, "ovm_automatic_sts.png");

	public static final ImageDescriptor OVM_CHECK_PROPERTIES = Utils
			.createImageDescriptor(T_ACT, "ovm_check_properties.png");
	public static final ImageDescriptor OVM_CHECKS_BUTTON = Utils
			.createImageDescriptor(T_WIZ, "ovm_report_checks_button.png"); //$NON-NLS-1$
	public static final ImageDescriptor OVM_COMPONENT = Utils
			.createImageDescriptor(T_OBJ, "ovm_component_obj.png"); //$NON_NLS-1$ n
	/**
	 * Repeats the synced_lr2 and synced_rl2 files of DARROW_LEFT_RIGHT_IMG and
	 * DARROW_RIGHT_LEFT_IMG.
	 */
	public static final ImageDescriptor OVM_DARROW_LEFT_RIGHT_IMG = Utils
			.createImageDescriptor(T_ACT, "synced_lr2.png"); //$NON-NLS-1$
	public static final ImageDescriptor OVM_DARROW_RIGHT_LEFT_IMG = Utils
			.createImageDescriptor(T_ACT, "synced_rl2.png"); //$NON-NLS-1$
	public static final ImageDescriptor OVM_EXPORT_HTML_BUTTON = Utils
			.createImageDescriptor(T_WIZ,
					"ovm_report_export_open_html_button.png"); //$NON-NLS-1$
	/**
	 * Field state icons: corrupted and warning have their own files, while registered reuses
	 * ovm.png. The UVM group later repeats this pattern with uvm files.
	 */
	public static final ImageDescriptor OVM_FIELD_CORRUPTED = Utils
			.createImageDescriptor(T_OBJ, "ovm_field_corrupted.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_FIELD_REGISTERED = Utils
			.createImageDescriptor(T_OBJ, "ovm.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_FIELD_WARNING = Utils
			.createImageDescriptor(T_OBJ, "ovm_field_warning.png"); //$NON-NLS-1$

	/**
	 * Another name for ovm.png, alongside IMG_OVM and OVM_FIELD_REGISTERED.
	 */
	public static final ImageDescriptor OVM_LINTER_ICON = Utils
			.createImageDescriptor(T_OBJ, "ovm.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_MANUAL = Utils
			.createImageDescriptor(T_OBJ, "ovm_manual_sts.png");

	/**
	 * The three mark-as actions and OVM_RESTORE_DEFAULTS read from T_ACT32 rather than T_ACT; no
	 * other fields here use that folder.
	 */
	public static final ImageDescriptor OVM_MARK_AS_FAILED = Utils
			.createImageDescriptor(T_ACT32, "mark_as_failed.png");

	/**
	 * Not applied is drawn with mark_as_unknown.png; the status icon OVM_STATUS_NOT_APPLIED
	 * likewise reads unknown_sts.png.
	 */
	public static final ImageDescriptor OVM_MARK_AS_NOT_APPLIED = Utils
			.createImageDescriptor(T_ACT32, "mark_as_unknown.png");

	public static final ImageDescriptor OVM_MARK_AS_PASSED = Utils
			.createImageDescriptor(T_ACT32, "mark_as_passed.png");

	public static final ImageDescriptor OVM_OPEN_HTML_BUTTON = Utils
			.createImageDescriptor(T_WIZ, "ovm_report_open_html_button.png"); //$NON-NLS-1$

	/**
	 * Refresh, rerun and refresh failed for the OVM report each read their own action-folder file.
	 */
	public static final ImageDescriptor OVM_REPORT_REFRESH = Utils
			.createImageDescriptor(T_ACT, "ovm_report_refresh.png"); //$NON-NLS-1$

	  public static final ImageDescriptor OVM_REPORT_RERUN = Utils.createImageDescriptor(T_ACT,
	      "ovm_report_rerun.png");
	
	public static final ImageDescriptor OVM_REPORT_REFRESH_FAILED = Utils
			.createImageDescriptor(T_ACT, "ovm_report_refresh_failed.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_RESTORE_DEFAULTS = Utils
			.createImageDescriptor(T_ACT32, "ovm_restore_defaults.png");

	/**
	 * Statistics icons (plain, category and disabled) each read their own file.
	 */
	public static final ImageDescriptor OVM_STATISTICS = Utils
			.createImageDescriptor(T_OBJ, "ovm_stats.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_STATISTICS_BUTTON = Utils
			.createImageDescriptor(T_WIZ, "ovm_report_statistics_button.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_STATISTICS_CATEGORY = Utils
			.createImageDescriptor(T_OBJ, "ovm_stats_cat.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_STATISTICS_DISABLED = Utils
			.createImageDescriptor(T_OBJ, "ovm_stats_disabled.png"); //$NON-NLS-1$

	/**
	 * Status icons for disabled, error, hit, info, not applied, passed and warning read _sts files
	 * from the object folder.
	 */
	public static final ImageDescriptor OVM_STATUS_DISABLED = Utils
			.createImageDescriptor(T_OBJ, "disabled_sts.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_STATUS_ERROR = Utils
			.createImageDescriptor(T_OBJ, "error_sts.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_STATUS_HIT = Utils
			.createImageDescriptor(T_OBJ, "hit_sts.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_STATUS_INFO = Utils
			.createImageDescriptor(T_OBJ, "info_sts.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_STATUS_NOT_APPLIED = Utils
			.createImageDescriptor(T_OBJ, "unknown_sts.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_STATUS_PASSED = Utils
			.createImageDescriptor(T_OBJ, "passed_sts.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_STATUS_WARNING = Utils
			.createImageDescriptor(T_OBJ, "warning_sts.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_SUMMARY = Utils
			.createImageDescriptor(T_OBJ, "ovm_summary.png"); //$NON-NLS-1$

	/**
	 * ovm2uvm.png is read twice, here from T_ACT and in OVM_TO_UVM_WIZARD from T_WIZ, so each of
	 * the two folders needs a file of that name.
	 */
	public static final ImageDescriptor OVM_TO_UVM = Utils
			.createImageDescriptor(T_ACT, "ovm2uvm.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_TO_UVM_WIZARD = Utils
			.createImageDescriptor(T_WIZ, "ovm2uvm.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_WAIVERS_BUTTON = Utils
			.createImageDescriptor(T_WIZ, "ovm_report_waivers_button.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVM_WAIVERS_WIZARD = Utils
			.createImageDescriptor(T_WIZ, "waivers_wizard.png"); //$NON-NLS-1$

	/**
	 * Start of the OVR_ overlays read from T_OVR, most of them from _ovr files.
	 */
	public static final ImageDescriptor OVR_ALSO = Utils
			.createImageDescriptor(T_OVR, "also_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_ARRAY = Utils
			.createImageDescriptor(T_OVR, "array_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_EMPTY = Utils
			.createImageDescriptor(T_OVR, "empty_ovr.png"); //$NON-NLS-1$

	/**
	 * Same file as DESC_OVR_ERROR.
	 */
	public static final ImageDescriptor OVR_ERROR = Utils
			.createImageDescriptor(T_OVR, "error_co.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_EVENT = Utils
			.createImageDescriptor(T_OVR, "event_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_EXTERN = Utils
			.createImageDescriptor(T_OVR, "extern_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_FIRST = Utils
			.createImageDescriptor(T_OVR, "first_ovr.png"); //$NON-NLS-1$

	/**
	 * The target overlays come in green, mixed and red, spread through the group, each read from a
	 * target_overlay_ file.
	 */
	public static final ImageDescriptor OVR_TARGET_GREEN = Utils
			.createImageDescriptor(T_OVR, "target_overlay_green.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_INLINE = Utils
			.createImageDescriptor(T_OVR, "inline_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_INLINE_ONLY = Utils
			.createImageDescriptor(T_OVR, "inline_only_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_TARGET_MIXED = Utils
			.createImageDescriptor(T_OVR, "target_overlay_mixed.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_ONLY = Utils
			.createImageDescriptor(T_OVR, "only_ovr.png"); //$NON-NLS-1$

	/**
	 * Visibility overlays for package, private, protected and public.
	 */
	public static final ImageDescriptor OVR_PACKAGE = Utils
			.createImageDescriptor(T_OVR, "package_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_PRIVATE = Utils
			.createImageDescriptor(T_OVR, "private_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_PROTECTED = Utils
			.createImageDescriptor(T_OVR, "protected_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_PUBLIC = Utils
			.createImageDescriptor(T_OVR, "public_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_PURE = Utils
			.createImageDescriptor(T_OVR, "pure_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_SYMLINK = Utils
			.createImageDescriptor(T_OVR, "symlink_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_STATIC = Utils
			.createImageDescriptor(T_OVR, "static_ovr.png"); //$NON-NLS-1$

	/**
	 * Conditional overlay, plus a disabled variant whose suffix follows _ovr:
	 * conditional_ovr_disabled.png.
	 */
	public static final ImageDescriptor OVR_CONDITIONAL = Utils
			.createImageDescriptor(T_OVR, "conditional_ovr.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor OVR_CONDITIONAL_DISABLED = Utils
			.createImageDescriptor(T_OVR, "conditional_ovr_disabled.png"); //$NON-NLS-1$
	
	/**
	 * Trigger overlay and its suppressed variant, trigger_suppressed_ovr.png.
	 */
	public static final ImageDescriptor OVR_TRIGGER = Utils.createImageDescriptor(
			T_OVR, "trigger_ovr.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor OVR_SUPPRESSED_TRIGGER = Utils.createImageDescriptor(
			T_OVR, "trigger_suppressed_ovr.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor OVR_TARGET_RED = Utils
			.createImageDescriptor(T_OVR, "target_overlay_red.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_TLM_PORTS = Utils
			.createImageDescriptor(T_OVR, "tlm_ports_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor OVR_UNDEFINED = Utils
			.createImageDescriptor(T_OVR, "undefined_ovr.png"); //$NON-NLS-1$

	/**
	 * package.png is shared by OUTLINE_PACKAGE and OUTLINE_CONTEXT; PACKAGE_BLUE and PACKAGE_GRAY
	 * read other files.
	 */
	public static final ImageDescriptor OUTLINE_PACKAGE = Utils
			.createImageDescriptor(T_OBJ, "package.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor OUTLINE_CONTEXT = Utils
			.createImageDescriptor(T_OBJ, "package.png"); //$NON-NLS-1$

	public static final ImageDescriptor PACKAGE_BLUE = Utils
			.createImageDescriptor(T_OBJ, "package_blue.png"); //$NON-NLS-1$

	public static final ImageDescriptor PACKAGE_GRAY = Utils
			.createImageDescriptor(T_OBJ, "package_gray.png"); //$NON-NLS-1$

	public static final ImageDescriptor PIN_ACTION = Utils
			.createImageDescriptor(T_ACT, "pin.png"); //$NON-NLS-1$

	/**
	 * Port icons named by kind and direction, with _i, _o and _io in the file names. Buffer,
	 * interface and method have in and out only, while event and simple also have inout.
	 */
	public static final ImageDescriptor PORT_BUFFER_IN = Utils
			.createImageDescriptor(T_OBJ, "port_buffer_i_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_BUFFER_OUT = Utils
			.createImageDescriptor(T_OBJ, "port_buffer_o_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_EVENT_IN = Utils
			.createImageDescriptor(T_OBJ, "port_event_i_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_EVENT_INOUT = Utils
			.createImageDescriptor(T_OBJ, "port_event_io_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_EVENT_OUT = Utils
			.createImageDescriptor(T_OBJ, "port_event_o_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_INTERFACE_IN = Utils
			.createImageDescriptor(T_OBJ, "port_interface_i_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_INTERFACE_OUT = Utils
			.createImageDescriptor(T_OBJ, "port_interface_o_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_METHOD_IN = Utils
			.createImageDescriptor(T_OBJ, "port_method_i_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_METHOD_OUT = Utils
			.createImageDescriptor(T_OBJ, "port_method_o_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_SIMPLE_IN = Utils
			.createImageDescriptor(T_OBJ, "port_simple_i_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_SIMPLE_INOUT = Utils
			.createImageDescriptor(T_OBJ, "port_simple_io_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PORT_SIMPLE_OUT = Utils
			.createImageDescriptor(T_OBJ, "port_simple_o_obj.png"); //$NON-NLS-1$

	/**
	 * POWER_DOMAIN is an object icon, while POWER_DOMAINS, the plural, reads a different file from
	 * the action folder.
	 */
	public static final ImageDescriptor POWER_DOMAIN = Utils
			.createImageDescriptor(T_OBJ, "power_domain.png"); //$NON-NLS-1$

	public static final ImageDescriptor POWER_DOMAINS = Utils
			.createImageDescriptor(T_ACT, "power_domains.png"); //$NON-NLS-1$

	/**
	 * Power domain children: instances, isolation strategies and retention rules in the plural,
	 * then a single strategy and rule.
	 */
	public static final ImageDescriptor POWER_DOMAIN_INSTANCES = Utils
			.createImageDescriptor(T_OBJ, "instances.png"); //$NON-NLS-1$

	public static final ImageDescriptor POWER_DOMAIN_IS_STRATEGIES = Utils
			.createImageDescriptor(T_OBJ, "isolation_strategies.png"); //$NON-NLS-1$

	public static final ImageDescriptor POWER_DOMAIN_R_RULES = Utils
			.createImageDescriptor(T_OBJ, "retention_rules.png"); //$NON-NLS-1$

	public static final ImageDescriptor POWER_DOMAIN_IS_STRATEGY = Utils
			.createImageDescriptor(T_OBJ, "isolation_strategy.png"); //$NON-NLS-1$

	public static final ImageDescriptor POWER_DOMAIN_R_RULE = Utils
			.createImageDescriptor(T_OBJ, "retention_rule.png"); //$NON-NLS-1$

	public static final ImageDescriptor PREDEFINED_DVT_PROJECT = Utils
			.createImageDescriptor(T_OBJ, "predefined_dvt_project.png"); //$NON-NLS-1$

	public static final ImageDescriptor PREDEFINED_DVT_PROJECT_WIZ = Utils
			.createImageDescriptor(T_WIZ, "predefined_dvt_project_wiz.png"); //$NON-NLS-1$

	public static final ImageDescriptor PREPEND_LIBRARY = Utils
			.createImageDescriptor(T_ACT, "prepend_library.png"); //$NON-NLS-1$

	public static final ImageDescriptor PREPEND_PACKAGE = Utils
			.createImageDescriptor(T_ACT, "prepend_package.png"); //$NON-NLS-1$

	/**
	 * Preprocessor icons for define, directive, ifdef, ifndef, ifndef undef and undef.
	 */
	public static final ImageDescriptor PREPROC_DEFINE = Utils
			.createImageDescriptor(T_OBJ, "preproc_define.png"); //$NON-NLS-1$

	public static final ImageDescriptor PREPROC_DIRECTVIE = Utils
			.createImageDescriptor(T_OBJ, "preproc_directive.png"); //$NON-NLS-1$

	public static final ImageDescriptor PREPROC_IFDEF = Utils
			.createImageDescriptor(T_OBJ, "preproc_ifdef.png"); //$NON-NLS-1$

	/**
	 * ifndef reuses preproc_ifdef.png, the file PREPROC_IFDEF reads, while the undefined form
	 * reads preproc_ifdef_gray.png.
	 */
	public static final ImageDescriptor PREPROC_IFNDEF = Utils
			.createImageDescriptor(T_OBJ, "preproc_ifdef.png"); //$NON-NLS-1$

	public static final ImageDescriptor PREPROC_IFNDEF_UNDEF = Utils
			.createImageDescriptor(T_OBJ, "preproc_ifdef_gray.png"); //$NON-NLS-1$

	public static final ImageDescriptor PREPROC_UNDEF = Utils
			.createImageDescriptor(T_OBJ, "preproc_undefine.png"); //$NON-NLS-1$

	public static final ImageDescriptor PRINT_STACK_TRACE = Utils
			.createImageDescriptor(T_ACT, "stack_trace.png"); //$NON-NLS-1$

	/**
	 * PSS action and component reuse the sln_ files of OUTLINE_SLN_ACTION and
	 * OUTLINE_SLN_COMPONENT, including their _extend files.
	 */
	public static final ImageDescriptor PSS_ACTION = Utils
			.createImageDescriptor(T_OBJ, "sln_action_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_ACTION_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "sln_action_extend.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_COMPONENT = Utils
			.createImageDescriptor(T_OBJ, "sln_component_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_COMPONENT_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "sln_component_extend.png"); //$NON-NLS-1$

	/**
	 * The PSS struct kinds buffer, resource, state and stream each have a pss_struct_ file and an
	 * _extend file; the pool icons further down cover the same four kinds.
	 */
	public static final ImageDescriptor PSS_STRUCT_BUFFER = Utils
			.createImageDescriptor(T_OBJ, "pss_struct_buffer.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_STRUCT_BUFFER_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "pss_struct_buffer_extend.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor PSS_STRUCT_RESOURCE = Utils
			.createImageDescriptor(T_OBJ, "pss_struct_resource.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_STRUCT_RESOURCE_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "pss_struct_resource_extend.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_STRUCT_STATE = Utils
			.createImageDescriptor(T_OBJ, "pss_struct_state.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_STRUCT_STATE_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "pss_struct_state_extend.png"); //$NON-NLS-1$	

	public static final ImageDescriptor PSS_STRUCT_STREAM = Utils
			.createImageDescriptor(T_OBJ, "pss_struct_stream.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_STRUCT_STREAM_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "pss_struct_stream_extend.png"); //$NON-NLS-1$	

	public static final ImageDescriptor PSS_COMPONENT_INSTANCE = Utils
	.createImageDescriptor(T_OBJ, "pss_component_instance.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor PSS_ACTION_HANDLE_FIELD = Utils
	.createImageDescriptor(T_OBJ, "pss_action_handle_field.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor PSS_SYMBOL = Utils
			.createImageDescriptor(T_OBJ, "pss_symbol.png"); //$NON-NLS-1$

	/**
	 * Pool icons, one for each PSS struct kind above.
	 */
	public static final ImageDescriptor PSS_POOL_OF_BUFFER = Utils
			.createImageDescriptor(T_OBJ, "pss_pool_of_buffer.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_POOL_OF_RESOURCE = Utils
			.createImageDescriptor(T_OBJ, "pss_pool_of_resource.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor PSS_POOL_OF_STATE = Utils
			.createImageDescriptor(T_OBJ, "pss_pool_of_state.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_POOL_OF_STREAM = Utils
			.createImageDescriptor(T_OBJ, "pss_pool_of_stream.png"); //$NON-NLS-1$

	/**
	 * The lock and share resource icons read separate files.
	 */
	public static final ImageDescriptor PSS_LOCK_RESOURCE = Utils
			.createImageDescriptor(T_OBJ, "pss_lock_resource.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_SHARE_RESOURCE = Utils
			.createImageDescriptor(T_OBJ, "pss_share_resource.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_ACTIVITY = Utils
			.createImageDescriptor(T_OBJ, "pss_activity.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_EXEC_BLOCK = Utils
			.createImageDescriptor(T_OBJ, "pss_exec_block.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_ACTIVITY_DATA_FIELD = Utils
			.createImageDescriptor(T_OBJ, "pss_activity_data_field.png"); //$NON-NLS-1$

	/**
	 * MSDL actor, scenario and modifier each have a plain and an _extend file; the scenario
	 * invocation below has no extend form.
	 */
	public static final ImageDescriptor MSDL_ACTOR = Utils
			.createImageDescriptor(T_OBJ, "msdl_actor.png"); //$NON-NLS-1$

	public static final ImageDescriptor MSDL_ACTOR_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "msdl_actor_extend.png"); //$NON-NLS-1$

	public static final ImageDescriptor MSDL_SCENARIO = Utils
			.createImageDescriptor(T_OBJ, "msdl_scenario.png"); //$NON-NLS-1$

	public static final ImageDescriptor MSDL_SCENARIO_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "msdl_scenario_extend.png"); //$NON-NLS-1$

	public static final ImageDescriptor MSDL_MODIFIER = Utils
			.createImageDescriptor(T_OBJ, "msdl_modifier.png"); //$NON-NLS-1$

	public static final ImageDescriptor MSDL_MODIFIER_EXTEND = Utils
			.createImageDescriptor(T_OBJ, "msdl_modifier_extend.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor MSDL_SCENARIO_INVOCATION = Utils
			.createImageDescriptor(T_OBJ, "msdl_scenario_invocation.png"); //$NON-NLS-1$


	public static final ImageDescriptor QUICK_RUN = Utils
			.createImageDescriptor(T_ACT, "quick_run.png"); //$NON-NLS-1$

	/**
	 * Rebuild actions (external, full, tests and internal) each read a rebuild_ file, with plain
	 * rebuild.png for the full one.
	 */
	public static final ImageDescriptor REBUILD_EXTERNAL = Utils
			.createImageDescriptor(T_ACT, "rebuild_ext.png"); //$NON-NLS-1$

	public static final ImageDescriptor REBUILD_FULL = Utils
			.createImageDescriptor(T_ACT, "rebuild.png"); //$NON-NLS-1$

	public static final ImageDescriptor REBUILD_TESTS = Utils
			.createImageDescriptor(T_ACT, "rebuild_tests.png"); //$NON-NLS-1$

	public static final ImageDescriptor REBUILD_INTERNAL = Utils
			.createImageDescriptor(T_ACT, "rebuild_int.png"); //$NON-NLS-1$

	/**
	 * Notification icons come in dark and light pairs, one file for each. The lazy resources pair
	 * near the end follows the same pattern.
	 */
	public static final ImageDescriptor F_DB_OUT_OF_SYNC_NOTIFICATION_DARK = Utils
			.createImageDescriptor(T_ACT, "sync_db_dark.png"); //$NON-NLS-1$
	public static final ImageDescriptor F_DB_OUT_OF_SYNC_NOTIFICATION_LIGHT = Utils
			.createImageDescriptor(T_ACT, "sync_db_light.png"); //$NON-NLS-1$
	public static final ImageDescriptor F_RESOURCE_MONITOR_NOTIFICATION_DARK = Utils
			.createImageDescriptor(T_ACT, "resource_monitor_dark.png"); //$NON-NLS-1$
	public static final ImageDescriptor F_RESOURCE_MONITOR_NOTIFICATION_LIGHT = Utils
			.createImageDescriptor(T_ACT, "resource_monitor_light.png"); //$NON-NLS-1$
	/**
	 * The linting waivers notification has a single file, with no dark or light variant.
	 */
	public static final ImageDescriptor F_LINTING_WAIVERS = Utils
			.createImageDescriptor(T_ACT, "linting_waivers_floating.png"); //$NON-NLS-1$

	/**
	 * Shares refresh_template.png with IMG_TAB_GRAPHVIZ_REFRESH.
	 */
	public static final ImageDescriptor REFRESH = Utils
			.createImageDescriptor(T_ACT, "refresh_template.png"); //$NON-NLS-1$

	/**
	 * Report issue uses two folders: the action icon from T_ACT here and the title image from
	 * T_WIZ next.
	 */
	public static final ImageDescriptor REPORT_ISSUE_IMAGE = Utils
			.createImageDescriptor(T_ACT, "report_issue.png"); //$NON-NLS-1$

	public static final ImageDescriptor REPORT_ISSUE_TITLE = Utils
			.createImageDescriptor(T_WIZ, "report_issue_title.png"); //$NON-NLS-1$

	public static final ImageDescriptor RESUME_SIMULATION = Utils
			.createImageDescriptor(T_ACT, "resume_simulation.png"); //$NON-NLS-1$

	public static final ImageDescriptor REVERSE_ORDER = Utils
			.createImageDescriptor(T_ACT, "reverse_order.png"); //$NON-NLS-1$

	public static final ImageDescriptor SCRIPT_REFACTOR = Utils
			.createImageDescriptor(T_ACT, "script_refactoring.png"); //$NON-NLS-1$

	/**
	 * The next and previous search arrows read search_next_a.png and search_prev_a.png.
	 */
	public static final ImageDescriptor SEARCH_NEXT_A = Utils
			.createImageDescriptor(T_ACT, "search_next_a.png"); //$NON-NLS-1$

	public static final ImageDescriptor SEARCH_PREV_A = Utils
			.createImageDescriptor(T_ACT, "search_prev_a.png"); //$NON-NLS-1$

	public static final ImageDescriptor SET_ACTIVE_BUILD_CONFIG = Utils
			.createImageDescriptor(T_ACT, "set_active_build_config.png"); //$NON-NLS-1$

	/**
	 * Third name for collapse_tree.png, alongside COLLAPSE_ALL_ACTION and COLLAPSE_TREE.
	 */
	public static final ImageDescriptor SHOW_ACTIVE_PREPROCESSING = Utils
			.createImageDescriptor(T_ACT, "collapse_tree.png"); //$NON-NLS-1$

	public static final ImageDescriptor SHOW_BUILD_LOG_FILE = Utils
			.createImageDescriptor(T_ACT, "show_log.png"); //$NON-NLS-1$

	public static final ImageDescriptor SHOW_BUILD_REPORT = Utils
			.createImageDescriptor(T_ACT, "show_report.png"); //$NON-NLS-1$

	public static final ImageDescriptor SHOW_FIRST_LEVEL = Utils
			.createImageDescriptor(DVTImages.T_ACT, "show_1_level.png"); //$NON-NLS-1$

	public static final ImageDescriptor SHOW_HIDE_PORTS = Utils
			.createImageDescriptor(DVTImages.T_ACT, "show_hide_ports.png"); //$NON-NLS-1$

	public static final ImageDescriptor SHOW_PREDEFINED = Utils
			.createImageDescriptor(T_ACT, "show_predefined.png"); //$NON-NLS-1$

	public static final ImageDescriptor SHOW_PUBLIC = Utils
			.createImageDescriptor(T_ACT, "show_public.png"); //$NON-NLS-1$

	/**
	 * SLN instance icons for component, executable, place and thread; the SDL instance fields
	 * below read the same four files.
	 */
	public static final ImageDescriptor SLN_COMPONENT_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "sln_component_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor SLN_EXECUTABLE_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "sln_executable_instance_obj.png"); //$NON-NLS-1$

	/**
	 * SLN_LANGUAGE, SLN_PERSPECTIVE, SDL_LANGUAGE and SDL_PERSPECTIVE all read sln_perspective.png
	 * from T_LAUNCH.
	 */
	public static final ImageDescriptor SLN_LANGUAGE = Utils
			.createImageDescriptor(T_LAUNCH, "sln_perspective.png"); //$NON-NLS-1$

	public static final ImageDescriptor SLN_PERSPECTIVE = Utils
			.createImageDescriptor(T_LAUNCH, "sln_perspective.png"); //$NON-NLS-1$

	public static final ImageDescriptor SLN_PLACE_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "sln_place_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor SLN_THREAD_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "sln_thread_instance_obj.png"); //$NON-NLS-1$

	/**
	 * Same four sln_ instance files as the SLN group above.
	 */
	public static final ImageDescriptor SDL_COMPONENT_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "sln_component_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor SDL_EXECUTABLE_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "sln_executable_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor SDL_LANGUAGE = Utils
			.createImageDescriptor(T_LAUNCH, "sln_perspective.png"); //$NON-NLS-1$

	public static final ImageDescriptor SDL_PERSPECTIVE = Utils
			.createImageDescriptor(T_LAUNCH, "sln_perspective.png"); //$NON-NLS-1$

	public static final ImageDescriptor SDL_PLACE_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "sln_place_instance_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor SDL_THREAD_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "sln_thread_instance_obj.png"); //$NON-NLS-1$

	/**
	 * Start of the SPECADOR_ group, all read from T_OBJ; their file names share no common prefix,
	 * for example author.png here.
	 */
	public static final ImageDescriptor SPECADOR_AUTHOR = Utils
			.createImageDescriptor(T_OBJ, "author.png"); //$NON-NLS-1$

	/**
	 * SPECADOR_TITLE and SPECADOR_COPYRIGHT read .gif files, as does SPECADOR_SOURCE_CODE.
	 */
	public static final ImageDescriptor SPECADOR_TITLE = Utils
			.createImageDescriptor(T_OBJ, "appinfo_category.gif"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_COPYRIGHT = Utils
			.createImageDescriptor(T_OBJ, "simpletype_obj.gif"); //$NON-NLS-1$

	/**
	 * Reads remove_correction.png, whose name pairs with add_correction.png, read by
	 * DESC_ADD_CORRECTION.
	 */
	public static final ImageDescriptor SPECADOR_REMOVE_ATTACH = Utils
			.createImageDescriptor(T_OBJ, "remove_correction.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_BROWSE = Utils
			.createImageDescriptor(T_OBJ, "filenav_nav.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_WEB_BROWSER = Utils
			.createImageDescriptor(T_OBJ, "internal_browser.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_OUTPUT_PATH = Utils
			.createImageDescriptor(T_OBJ, "configure_output_folder.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_SOURCE_CODE = Utils
			.createImageDescriptor(T_OBJ, "source_editor.gif"); //$NON-NLS-1$

	/**
	 * presentation-categorized.png uses hyphens; keep the exact spelling.
	 */
	public static final ImageDescriptor SPECADOR_ADVANCED = Utils
			.createImageDescriptor(T_OBJ, "presentation-categorized.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_FORMATTER = Utils
			.createImageDescriptor(T_OBJ, "autoform_menu.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_FILTERS = Utils
			.createImageDescriptor(T_OBJ, "filter_resource_funnel.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_COMMENT_TAG = Utils
			.createImageDescriptor(T_OBJ, "segment_edit.png"); //$NON-NLS-1$

	/**
	 * hierarchicalLayout.png keeps mixed case.
	 */
	public static final ImageDescriptor SPECADOR_TABLE_OF_CONTENT = Utils
			.createImageDescriptor(T_OBJ, "hierarchicalLayout.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_ADD_OTHERS = Utils
			.createImageDescriptor(T_OBJ, "add_to_buildpath.png"); //$NON-NLS-1$

	/**
	 * Filter paths and include paths read two funnel files, filter_folder_funnel and
	 * filter_project_funnel; SPECADOR_FILTERS reads a third, filter_resource_funnel.
	 */
	public static final ImageDescriptor SPECADOR_FILTER_PATHS = Utils
			.createImageDescriptor(T_OBJ, "filter_folder_funnel.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_INCLUDE_PATHS = Utils
			.createImageDescriptor(T_OBJ, "filter_project_funnel.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_INSTANCE_PARAMS = Utils
			.createImageDescriptor(T_OBJ, "all_instances.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_FILTER_PRIVATE = Utils
			.createImageDescriptor(T_OBJ, "filter_private.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_OUTPUT = Utils
			.createImageDescriptor(T_OBJ, "specador_output.png"); //$NON-NLS-1$

	/**
	 * Clean and do-not-clean output read folder_clean.png and folder_fill.png.
	 */
	public static final ImageDescriptor SPECADOR_CLEAN_OUTPUT = Utils
			.createImageDescriptor(T_OBJ, "folder_clean.png"); //$NON-NLS-1$

	public static final ImageDescriptor SPECADOR_DO_NOT_CLEAN_OUTPUT = Utils
			.createImageDescriptor(T_OBJ, "folder_fill.png"); //$NON-NLS-1$

	/**
	 * XMLFile.png keeps mixed case; the new preference file icon reads new_xml.png.
	 */
	public static final ImageDescriptor SPECADOR_PREFERENCE_FILE = Utils
			.createImageDescriptor(T_OBJ, "XMLFile.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor SPECADOR_NEW_PREFERENCE_FILE = Utils
			.createImageDescriptor(T_OBJ, "new_xml.png"); //$NON-NLS-1$

	/**
	 * Search hit icons for read, write and read-write, with the saved search icon between them.
	 */
	public static final ImageDescriptor SEARCH_READ_HIT = Utils
			.createImageDescriptor(T_OBJ, "search_r_hit.png"); //$NON-NLS-1$

	public static final ImageDescriptor SEARCH_WRITE_HIT = Utils
			.createImageDescriptor(T_OBJ, "search_w_hit.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor SAVED_SEARCH_QUERY = Utils
			.createImageDescriptor(T_OBJ, "saved_search.png"); //$NON-NLS-1$

	public static final ImageDescriptor SEARCH_READ_WRITE_HIT = Utils
			.createImageDescriptor(T_OBJ, "search_rw_hit.png"); //$NON-NLS-1$

	/**
	 * Trace actions read from the action folder: drive, drive and load, full hierarchy, load,
	 * content as list, show path and show root.
	 */
	public static final ImageDescriptor TRACE_DRIVE = Utils
			.createImageDescriptor(T_ACT, "trace_drive.png"); //$NON-NLS-1$

	public static final ImageDescriptor TRACE_DRIVE_AND_LOAD = Utils
			.createImageDescriptor(T_ACT, "trace_drive_and_load.png"); //$NON-NLS-1$

	public static final ImageDescriptor TRACE_IN_FULL_HIERARCHY = Utils
			.createImageDescriptor(T_ACT, "trace_in_full_hierarchy.png"); //$NON-NLS-1$

	public static final ImageDescriptor TRACE_LOAD = Utils
			.createImageDescriptor(T_ACT, "trace_load.png"); //$NON-NLS-1$

	public static final ImageDescriptor TRACE_SHOW_CONTENT_AS_LIST = Utils
			.createImageDescriptor(T_ACT, "trace_content_as_list.png"); //$NON-NLS-1$

	public static final ImageDescriptor TRACE_SHOW_PATH = Utils
			.createImageDescriptor(T_ACT, "trace_show_path.png"); //$NON-NLS-1$

	public static final ImageDescriptor TRACE_SHOW_ROOT = Utils
			.createImageDescriptor(T_ACT, "trace_show_root.png"); //$NON-NLS-1$

	/**
	 * The trace why icons come from the object folder: port connection, reader and writer headers,
	 * and writer and reader matches.
	 */
	public static final ImageDescriptor TRACE_WHY_PORT_CONNECTION = Utils
			.createImageDescriptor(T_OBJ, "trace_why_port_connection.png"); //$NON-NLS-1$

	public static final ImageDescriptor TRACE_WHY_READERS_HEADER = Utils
			.createImageDescriptor(T_OBJ, "trace_why_readers_header.png"); //$NON-NLS-1$

	public static final ImageDescriptor TRACE_WHY_WRITERS_HEADER = Utils
			.createImageDescriptor(T_OBJ, "trace_why_writers_header.png"); //$NON-NLS-1$

	public static final ImageDescriptor TRACE_WHY_WRITER_MATCH = Utils
			.createImageDescriptor(T_OBJ, "trace_why_writer_match.png"); //$NON-NLS-1$

	public static final ImageDescriptor TRACE_WHY_READER_MATCH = Utils
			.createImageDescriptor(T_OBJ, "trace_why_reader_match.png"); //$NON-NLS-1$

	public static final ImageDescriptor SORT_ADDRESS = Utils
			.createImageDescriptor(T_ACT, "address_sort.png");

	/**
	 * Shares alphab_sort.png with ALPHAB_SORT.
	 */
	public static final ImageDescriptor SORT_ALPHAB = Utils
			.createImageDescriptor(T_ACT, "alphab_sort.png");

	public static final ImageDescriptor SORT_EXEC = Utils
			.createImageDescriptor(T_ACT, "exec_sort.png");

	/**
	 * Reads terminate_enable.png from the action folder, a different file from the debug
	 * TERMINATE_ENABLED, which reads terminate.png through T_DBG16_E.
	 */
	public static final ImageDescriptor STOP_CURRENT_BUILD_PROCESS = Utils
			.createImageDescriptor(T_ACT, "terminate_enable.png"); //$NON-NLS-1$

	public static final ImageDescriptor SUB_CO = Utils.createImageDescriptor(
			T_ACT, "sub_co.png"); //$NON-NLS-1$

	public static final ImageDescriptor SUPER_CO = Utils.createImageDescriptor(
			T_ACT, "super_co.png"); //$NON-NLS-1$

	public static final ImageDescriptor SWAP = Utils.createImageDescriptor(
			T_OBJ, "swap.png"); //$NON-NLS-1$

	public static final ImageDescriptor SYNCED = Utils.createImageDescriptor(
			T_ACT, "synced.png"); //$NON-NLS-1$

	public static final ImageDescriptor TABLE = Utils.createImageDescriptor(
			T_OBJ, "table.png"); //$NON-NLS-1$

	/**
	 * Template icons are split across folders: TEMPLATE and TEMPLATE_CATEGORY from T_ACT,
	 * TEMPLATE_OBJ and TEMPLATES from T_OBJ.
	 */
	public static final ImageDescriptor TEMPLATE = Utils.createImageDescriptor(
			T_ACT, "template.png"); //$NON-NLS-1$	

	public static final ImageDescriptor TEMPLATE_CATEGORY = Utils
			.createImageDescriptor(T_ACT, "template_category.png"); //$NON-NLS-1$

	public static final ImageDescriptor TEMPLATE_OBJ = Utils
			.createImageDescriptor(T_OBJ, "template_obj.png"); //$NON-NLS-1$	

	public static final ImageDescriptor TEMPLATES = Utils.createImageDescriptor(
			T_OBJ, "templates.png"); //$NON-NLS-1$	
	
	public static final ImageDescriptor TOGGLE_MARK_OCCURRENCES = Utils
			.createImageDescriptor(T_ACT, "mark_occurrences.png"); //$NON-NLS-1$	

	public static final ImageDescriptor TRANSPARENT = Utils
			.createImageDescriptor(T_OBJ, "transparent.png"); //$NON-NLS-1$	

	public static final ImageDescriptor TYPES = Utils.createImageDescriptor(
			T_OBJ, "types.png"); //$NON-NLS-1$

	/**
	 * uvm.png again, one of four names for it, alongside IMG_UVM, UVM_FIELD_REGISTERED and
	 * UVM_LINTER_ICON.
	 */
	public static final ImageDescriptor UVM = Utils.createImageDescriptor(T_OBJ,
			"uvm.png"); //$NON-NLS-1$

	/**
	 * The UVM field state icons mirror the OVM ones: corrupted and warning have files of their
	 * own, and registered reuses uvm.png.
	 */
	public static final ImageDescriptor UVM_FIELD_CORRUPTED = Utils
			.createImageDescriptor(T_OBJ, "uvm_field_corrupted.png"); //$NON-NLS-1$

	public static final ImageDescriptor UVM_FIELD_REGISTERED = Utils
			.createImageDescriptor(T_OBJ, "uvm.png"); //$NON-NLS-1$

	public static final ImageDescriptor UVM_FIELD_WARNING = Utils
			.createImageDescriptor(T_OBJ, "uvm_field_warning.png"); //$NON-NLS-1$

	public static final ImageDescriptor UVM_LINTER_ICON = Utils
			.createImageDescriptor(T_OBJ, "uvm.png"); //$NON-NLS-1$

	public static final ImageDescriptor VARIABLES_VIEW_DESIGN_PARENT = Utils
			.createImageDescriptor(T_OBJ, "any_design_parent_obj.png"); //$NON-NLS-1$

	/**
	 * static_member_ovr.png is a separate file from static_ovr.png, which OVR_STATIC reads.
	 */
	public static final ImageDescriptor VARIABLES_VIEW_STATIC_MEMBERS_DECORATOR = Utils
			.createImageDescriptor(T_OVR, "static_member_ovr.png"); //$NON-NLS-1$

	public static final ImageDescriptor VERIFICATION_HIERARCHY_TOP = Utils
			.createImageDescriptor(DVTImages.T_ACT,
					"verification_hierarchy_top.png"); //$NON-NLS-1$

	/**
	 * The language and perspective fields come in pairs that read one T_LAUNCH file each: VHDL,
	 * PSS and VLOG here, E and SLN/SDL earlier.
	 */
	public static final ImageDescriptor VHDL_LANGUAGE = Utils
	.createImageDescriptor(T_LAUNCH, "vhdl_perspective.png"); //$NON-NLS-1$

	public static final ImageDescriptor VHDL_PERSPECTIVE = Utils
	.createImageDescriptor(T_LAUNCH, "vhdl_perspective.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_LANGUAGE = Utils
	.createImageDescriptor(T_LAUNCH, "pss_perspective.png"); //$NON-NLS-1$

	public static final ImageDescriptor PSS_PERSPECTIVE = Utils
	.createImageDescriptor(T_LAUNCH, "pss_perspective.png"); //$NON-NLS-1$	
	
	public static final ImageDescriptor VLOG_LANGUAGE = Utils
	.createImageDescriptor(T_LAUNCH, "vlog_perspective.png"); //$NON-NLS-1$

	public static final ImageDescriptor VLOG_PERSPECTIVE = Utils
	.createImageDescriptor(T_LAUNCH, "vlog_perspective.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor WHATS_NEW_IMAGE = Utils
			.createImageDescriptor(T_ACT, "whats_new.png"); //$NON-NLS-1$

	/**
	 * Reads warning_obj.png from the wizard folder, separate from the overlay warning_co.png and
	 * the status warning_sts.png.
	 */
	public static final ImageDescriptor WARNING_ICON = Utils
			.createImageDescriptor(T_WIZ, "warning_obj.png"); //$NON_NLS-1$

	/**
	 * XVM icons for class component, component instance, object instance, root, test, registered
	 * field and virtual interface.
	 */
	public static final ImageDescriptor XVM_CLASS_COMPONENT = Utils
			.createImageDescriptor(T_OBJ, "xvm_class_component_obj.png"); //$NON_NLS-1$

	public static final ImageDescriptor XVM_COMPONENT_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "xvm_component_instance_obj.png"); //$NON_NLS-1$

	public static final ImageDescriptor XVM_OBJECT_INSTANCE = Utils
			.createImageDescriptor(T_ACT, "xvm_object_instancet_obj.png"); //$NON_NLS-1$

	public static final ImageDescriptor XVM_ROOT = Utils.createImageDescriptor(
			T_OBJ, "xvm_root_obj.png"); //$NON_NLS-1$

	public static final ImageDescriptor XVM_TEST = Utils.createImageDescriptor(
			T_OBJ, "xvm_test_obj.png"); //$NON_NLS-1$

	/**
	 * Reads field_registered.png, a different file from the ovm.png and uvm.png used by the OVM
	 * and UVM registered fields.
	 */
	public static final ImageDescriptor XVM_FIELD_REGISTERED = Utils
			.createImageDescriptor(T_OBJ, "field_registered.png"); //$NON_NLS-1$

	public static final ImageDescriptor XVM_VIRTUAL_INTERFACE = Utils
			.createImageDescriptor(T_OBJ, "virtual_interface.png"); //$NON_NLS-1$

	/*
	 * MISC
	 */
	public static final ImageDescriptor DESC_OBJ_TSEARCH_DPDN = Utils
			.createImageDescriptor(T_OBJ, "tsearch_dpdn_obj.png"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_SEARCH_LINE = Utils
			.createImageDescriptor(T_OBJ, "line_match.png"); //$NON-NLS-1$	
	
	public static final ImageDescriptor REFACTORING_CONNECT_HIDE_SIDE_EFFECTS = Utils
	.createImageDescriptor(T_OBJ, "show_side_effects.png"); //$NON-NLS-1$
	
	/**
	 * The outline view icon is read from T_OBJ, while LAYERS_VIEW after it reads from T_ACT.
	 */
	public static final ImageDescriptor OUTLINE_VIEW = Utils
			.createImageDescriptor(T_OBJ, "outline_co.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor LAYERS_VIEW = Utils
	.createImageDescriptor(T_ACT, "layers.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor LINKED_RENAME = Utils
	.createImageDescriptor(T_ACT, "linked_rename.png"); //$NON-NLS-1$
	
	/**
	 * The new, duplicate and delete config actions read three _config files from the action
	 * folder.
	 */
	public static final ImageDescriptor NEW_CONFIG = Utils
	.createImageDescriptor(T_ACT, "new_config.png"); //$NON-NLS-1$
	public static final ImageDescriptor DUPLICATE_CONFIG = Utils
	.createImageDescriptor(T_ACT, "duplicate_config.png"); //$NON-NLS-1$
	public static final ImageDescriptor DELETE_CONFIG = Utils
	.createImageDescriptor(T_ACT, "delete_config.png"); //$NON-NLS-1$
	
	/**
	 * show-hide-unnamed_block.png mixes hyphens and underscores; keep the exact spelling.
	 */
	public static final ImageDescriptor SHOW_HIDE_UNNAMED_BLOCKS = Utils
			.createImageDescriptor(T_OBJ, "show-hide-unnamed_block.png"); //$NON-NLS-1$

	/**
	 * Block icons for else, loop, case item, initial, begin-end and case; begin-end_block.png also
	 * mixes hyphens and underscores.
	 */
	public static final ImageDescriptor ELSE = Utils
	.createImageDescriptor(T_OBJ, "else.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor LOOP_BLOCK = Utils
	.createImageDescriptor(T_OBJ, "loop_block.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor CASE_ITEM = Utils
	.createImageDescriptor(T_OBJ, "case_item.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor INITIAL_BLOCK = Utils
	.createImageDescriptor(T_OBJ, "initial_block.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor BEGIN_END_BLOCKS = Utils
	.createImageDescriptor(T_OBJ, "begin-end_block.png"); //$NON-NLS-1$

	public static final ImageDescriptor CASE = Utils
	.createImageDescriptor(T_OBJ, "case.png"); //$NON-NLS-1$
	
	/**
	 * UVM test debug and run read testdebug_build_phase.png and testrun_build_phase.png; plain
	 * X_TEST_RUN reads testrun.png.
	 */
	public static final ImageDescriptor X_TEST_DEBUG_UVM = Utils
			.createImageDescriptor(T_OBJ, "testdebug_build_phase.png"); //$NON-NLS-1$	
	
	public static final ImageDescriptor X_TEST_RUN_UVM = Utils
			.createImageDescriptor(T_OBJ, "testrun_build_phase.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor X_TEST_RUN = Utils
			.createImageDescriptor(T_OBJ, "testrun.png"); //$NON-NLS-1$
	
	/**
	 * Reads verification_hierarchy.png; VERIFICATION_HIERARCHY_TOP reads a separate _top file.
	 */
	public static final ImageDescriptor X_TREE = Utils
			.createImageDescriptor(DVTImages.T_ACT, "verification_hierarchy.png"); //$NON-NLS-1$
	
	/**
	 * Register and register block read xvm_register.png and xvm_registers_block.png, the second
	 * one plural.
	 */
	public static final ImageDescriptor XVM_REGISTER = Utils
.createImageDescriptor(T_OBJ, "xvm_register.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor XVM_REGISTER_BLOCK = Utils
	.createImageDescriptor(T_OBJ, "xvm_registers_block.png"); //$NON-NLS-1$
	
	/**
	 * Factory override view and its chain icon; the chain reads chaining.png.
	 */
	public static final ImageDescriptor XVM_FACTORY_OVERRIDE = Utils
	.createImageDescriptor(T_OBJ, "factory_overrides_view.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor XVM_FACTORY_OVERRIDE_CHAIN = Utils
	.createImageDescriptor(T_OBJ, "chaining.png"); //$NON-NLS-1$
	
	/**
	 * Config db view plus its set and get icons: three files.
	 */
	public static final ImageDescriptor XVM_CONFIG_DB = Utils
	.createImageDescriptor(T_OBJ, "config_db_view.png"); //$NON-NLS-1$

	public static final ImageDescriptor XVM_CONFIG_DB_SET = Utils
	.createImageDescriptor(T_OBJ, "config_db_set.png"); //$NON-NLS-1$
	public static final ImageDescriptor XVM_CONFIG_DB_GET = Utils
	.createImageDescriptor(T_OBJ, "config_db_get.png"); //$NON-NLS-1$

	/**
	 * Closed folder; DESC_FOLDER reads the plain folder.png.
	 */
	public static final ImageDescriptor DESC_CLOSED_FOLDER = Utils
	.createImageDescriptor(T_OBJ, "closed_folder.png"); //$NON-NLS-1$
	
	/**
	 * Lazy resources notification in light and dark forms, the same two-file pattern as
	 * F_DB_OUT_OF_SYNC_NOTIFICATION_DARK and _LIGHT.
	 */
	public static final ImageDescriptor F_LAZY_RESOURCES_NOTIFICATION_LIGHT = Utils
	.createImageDescriptor(T_ACT, "lazy_resources_light.png"); //$NON-NLS-1$
	public static final ImageDescriptor F_LAZY_RESOURCES_NOTIFICATION_DARK = Utils
	.createImageDescriptor(T_ACT, "lazy_resources_dark.png"); //$NON-NLS-1$
	
	/**
	 * Factory override form of the XVM component instance, a separate file from the one
	 * XVM_COMPONENT_INSTANCE reads.
	 */
	public static final ImageDescriptor XVM_COMPONENT_FACTORY_OVERRIDE_INSTANCE = Utils
			.createImageDescriptor(T_OBJ, "xvm_component_instance_factory_override_obj.png"); //$NON-NLS-1$
	
	/**
	 * The wave viewer icons start here, mostly from T_OBJ; WAVE_WIEW_DETACH_ATTACH reads from
	 * T_ACT.
	 */
	public static final ImageDescriptor WAVE_FILE = Utils
	.createImageDescriptor(T_OBJ, "wave_file.png"); //$NON-NLS-1$

	public static final ImageDescriptor WAVE_ADD = Utils
	.createImageDescriptor(T_OBJ, "wave_add.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor WAVE_ADD_ALL = Utils
	.createImageDescriptor(T_OBJ, "wave_add_all.png"); //$NON-NLS-1$
	
	/**
	 * Wave export and import read export_config.png and import_config.png.
	 */
	public static final ImageDescriptor WAVE_EXPORT = Utils
	.createImageDescriptor(T_OBJ, "export_config.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor WAVE_IMPORT = Utils
	.createImageDescriptor(T_OBJ, "import_config.png"); //$NON-NLS-1$
	
	/**
	 * Wavedrom export has a light theme file and a dark theme file.
	 */
	public static final ImageDescriptor WAVEFORM_EXPORT_AS_WAVEDROM_LIGHT_THEME = Utils
	.createImageDescriptor(T_OBJ, "export_as_wavedrom_light_theme.png"); //$NON-NLS-1$

	public static final ImageDescriptor WAVEFORM_EXPORT_AS_WAVEDROM_DARK_THEME = Utils
	.createImageDescriptor(T_OBJ, "export_as_wavedrom_dark_theme.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor WAVE_COUNT_EDGES = Utils
	.createImageDescriptor(T_OBJ, "count_edges.png"); //$NON-NLS-1$

	/**
	 * JUMP_TO_TIME and JUMP_TO_TIME_LOGVIEWER read separate files.
	 */
	public static final ImageDescriptor WAVE_JUMP_TO_TIME = Utils
	.createImageDescriptor(T_OBJ, "jump_to_time.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor WAVE_SEPARATOR = Utils
	.createImageDescriptor(T_OBJ, "separator.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor WAVE_SIGNAL_GROUPS = Utils
	.createImageDescriptor(T_OBJ, "signal_groups.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor WAVE_FIT_CURSORS = Utils
	.createImageDescriptor(T_OBJ, "zoom_to_fit_cursors.png"); //$NON-NLS-1$

	/**
	 * The file name wave-view-signals-panel-detach.png uses hyphens; keep the exact spelling.
	 */
	public static final ImageDescriptor WAVE_WIEW_DETACH_ATTACH = Utils
	.createImageDescriptor(T_ACT, "wave-view-signals-panel-detach.png"); //$NON-NLS-1$

	public static final ImageDescriptor WAVE_FILE_PIN = Utils
	.createImageDescriptor(T_OBJ, "wave_file_pin.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor WAVE_NEW_GROUP = Utils
	.createImageDescriptor(T_OBJ, "wave_new_group.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor WAVE_JUMP_TO_TIME_LOGVIEWER = Utils
	.createImageDescriptor(T_OBJ, "jump_to_time_logviewer.png"); //$NON-NLS-1$

	/**
	 * Color mode icons in light and dark forms.
	 */
	public static final ImageDescriptor WAVEFORM_COLOR_MODE_LIGHT_THEME = Utils
	.createImageDescriptor(T_OBJ, "color_mode_light.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor WAVEFORM_COLOR_MODE_DARK_THEME = Utils
	.createImageDescriptor(T_OBJ, "color_mode_dark.png"); //$NON-NLS-1$
	
	/**
	 * Log viewer icons in plain, gray and pin forms; WAVE_FILE and WAVE_FILE_PIN are the wave
	 * counterparts, with no gray form.
	 */
	public static final ImageDescriptor LOGVIEWER_FILE = Utils
	.createImageDescriptor(T_OBJ, "logviewer.png"); //$NON-NLS-1$

	public static final ImageDescriptor LOGVIEWER_FILE_GRAY = Utils
	.createImageDescriptor(T_OBJ, "logviewer_gray.png"); //$NON-NLS-1$

	
	public static final ImageDescriptor LOGVIEWER_FILE_PIN = Utils
	.createImageDescriptor(T_OBJ, "logviewer_pin.png"); //$NON-NLS-1$

	/**
	 * The AI assistant icons read hyphenated ai- files from the object folder, each declared on a
	 * single line.
	 */
	public static final ImageDescriptor AI_ASSISTANT = Utils.createImageDescriptor(T_OBJ, "ai-assistant.png"); //$NON-NLS-1$
	public static final ImageDescriptor AI_NEW_CHAT = Utils.createImageDescriptor(T_OBJ, "ai-new-chat.png"); //$NON-NLS-1$
	public static final ImageDescriptor AI_SAVE_BLUEPRINT = Utils.createImageDescriptor(T_OBJ, "ai-save-blueprint.png"); //$NON-NLS-1$
	public static final ImageDescriptor AI_BLUEPRINTS_LIBRARY = Utils.createImageDescriptor(T_OBJ, "ai-blueprints-library.png"); //$NON-NLS-1$
	public static final ImageDescriptor AI_SHOW_HISTORY = Utils.createImageDescriptor(T_OBJ, "ai-show-history.png"); //$NON-NLS-1$
	public static final ImageDescriptor AI_SHOW_LAST_CHAT = Utils.createImageDescriptor(T_OBJ, "ai-show-last-chat.png"); //$NON-NLS-1$
	/**
	 * Reads more.png, a file without the ai- prefix.
	 */
	public static final ImageDescriptor AI_SHOW_MORE = Utils.createImageDescriptor(T_OBJ, "more.png"); //$NON-NLS-1$

	/**
	 * The notifications icon reads comment.png from the object folder.
	 */
	public static final ImageDescriptor SHOW_NOTIFICATIONS = Utils.createImageDescriptor(T_OBJ, "comment.png"); //$NON-NLS-1$
	
}
