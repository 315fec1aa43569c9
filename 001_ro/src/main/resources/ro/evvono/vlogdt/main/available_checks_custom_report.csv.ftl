Check,Title,Category,Status,Labels
<#list linter.checks as check>
"${check.name?replace('"', '""')}","${(check.title!"")?replace('"', '""')}","${(check.category!"")?replace('"', '""')}",${check.status},"${check.labels?join(' ')}"
</#list>
