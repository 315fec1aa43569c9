<#-- The build problems (when the build handed its data on) and the lint failures, one a line -->
<#if builder??>
<#list builder.allProblems as problem>
${problem.severity} ${problem.file!""}:${problem.line} ${problem.message}
</#list>
</#if>
<#list linter.hits?filter(hit -> hit.severity != "DISABLED") as hit>
${hit.severity} <#if hit.file??>${hit.file.name}</#if>:${hit.line?c} ${hit.check.name}: ${hit.details}
</#list>
