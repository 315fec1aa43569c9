<#-- The build problems, one a line -->
<#list builder.allProblems as problem>
${problem.severity} ${problem.file!""}:${problem.line} ${problem.message}
</#list>
