# Build configuration quick reference
#
# A build file lists the files to compile and the compiler options, as on a simulator's command
# line.

# Invocations: each +dvt_init starts a new compilation
+dvt_init                         # start a compilation (+dvt_init+<compat_mode> follows a tool's rules)
+dvt_init_auto                    # scan the project and compile the files found (auto-config)
+dvt_init_from_simlog+<log_file>  # take the compilation from a simulator log
+dvt_prepend_init                 # options that apply to every following invocation

# Files and options
-f <file>                         # read more arguments from a file
+dvt_include_build+<file>         # include another build file
-top <name>                       # name the top of the design
-work <library>                   # compile the following files into a library
<#if autoconfig>

# Auto-config
+dvt_autoconfig_scan_root+<dir>   # scan this folder instead of the compilation root
+dvt_autoconfig_timeout+<seconds> # stop auto-config after this many seconds (0: never)
+dvt_autoconfig_follow_symlinks+<max_nested>  # descend into symlinks
+dvt_autoconfig_debug+SCAN        # print the scanning progress in the console
</#if>
<#if vlog>

# SystemVerilog / Verilog
+incdir+<dir>                     # search included files in a folder
+define+<name>=<value>            # define a macro
-y <dir>                          # library folder searched for missing modules
-v <file>                         # library file searched for missing modules
+libext+<ext>                     # extensions of the library folder's files
+systemverilogext+<ext>           # compile files with this extension as SystemVerilog
</#if>
<#if vhdl>

# VHDL
+dvt_init_xilinx+<lib>            # add a Xilinx library
+dvt_init_uvvm                    # add the UVVM library
+dvt_init_osvvm                   # add the OSVVM library
</#if>
<#if e>

# e
-snpath <dir>                     # search path of e files
-snload <file>                    # load an e file
-sndefine <name>                  # define an e preprocessor name
+dvt_e_sn_which+<version>         # version of the e language
</#if>
<#if PSS>

# PSS
-pss <file>                       # compile a PSS file
+dvt_pss_target_lang+<lang>       # language of the generated target code
+dvt_pss_target_file_dir+<dir>    # folder of the generated target code
</#if>
<#if SLN>

# SLN
-sln <file>                       # compile an SLN file
</#if>
<#if MSDL>

# M-SDL
<file>.sdl                        # files with the .sdl extension compile as M-SDL
</#if>
