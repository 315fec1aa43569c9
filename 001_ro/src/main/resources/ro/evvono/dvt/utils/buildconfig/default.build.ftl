<#if autoconfig>
# Auto-config: the project's source files are found, ordered and compiled by scanning the project.
+dvt_init_auto
<#else>
+dvt_init
</#if>
