Build run time: ${linter.buildRunTime?c} ms
Lint run time: ${linter.lintRunTime?c} ms
License wait time: ${linter.licenseWaitTime?c} ms
<#list linter.checks as check>
${check.name} ${check.runTime?c} ms
</#list>
