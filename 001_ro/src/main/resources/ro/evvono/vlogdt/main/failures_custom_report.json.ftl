<#-- The hits that are not waived -->
{
  "failures": [
<#list linter.hits?filter(hit -> hit.severity != "DISABLED") as hit>
    {
      "severity": "${hit.severity}",
      "check": "${hit.check.name?json_string}",
      "title": "${(hit.check.title!"")?json_string}",
      "file": "<#if hit.file??>${hit.file.name?json_string}</#if>",
      "line": ${hit.line?c},
      "details": "${(hit.details!"")?json_string}"
    }<#sep>,</#sep>
</#list>
  ]
}
