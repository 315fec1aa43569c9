<#list linter.autocorrectEdits as edit>
${edit.check.name} ${edit.path}:${edit.line?c} ${edit.type} ${edit.content!""}
</#list>
