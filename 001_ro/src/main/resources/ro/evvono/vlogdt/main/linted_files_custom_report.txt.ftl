<#list linter.files as file>
${file.name}
</#list>
