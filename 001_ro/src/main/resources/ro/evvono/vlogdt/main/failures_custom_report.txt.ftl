<#-- One line per failure: the hits that are not waived -->
<#list linter.hits?filter(hit -> hit.severity != "DISABLED") as hit>
${hit.severity} ${hit.check.name} <#if hit.file??>${hit.file.name}</#if>:${hit.line?c} ${hit.details}
</#list>
