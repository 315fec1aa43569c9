Waiver,Check,File,Line,Details
<#list linter.waivers as waiver>
<#list waiver.waivedFailures as hit>
"${waiver.name?replace('"', '""')}","${hit.check.name?replace('"', '""')}","<#if hit.file??>${hit.file.name?replace('"', '""')}</#if>",${hit.line?c},"${(hit.details!"")?replace('"', '""')}"
</#list>
</#list>
