{
  "checks": [
<#list linter.checks as check>
    {
      "check": "${check.name?json_string}",
      "title": "${(check.title!"")?json_string}",
      "category": "${(check.category!"")?json_string}",
      "status": "${check.status}",
      "hits": ${check.hits?size?c}
    }<#sep>,</#sep>
</#list>
  ]
}
