<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${ruleset?html}</title>
<style>
body { font-family: sans-serif; margin: 1em; }
.rule { margin: 0 0 1em 1em; }
.description, .parameters { white-space: pre-wrap; }
</style>
</head>
<body>
<h1>${ruleset?html}</h1>
<p>Version ${version!""} - ${date}</p>
<#list children as category>
<h2 id="item${category.index?c}">${category.name?html}</h2>
<#if (category.description!"")?has_content>
<p>${category.description?html}</p>
</#if>
<#list category.children as rule>
<div class="rule" id="item${rule.index?c}">
<h3>${rule.id?html}<#if (rule.title!"")?has_content>: ${rule.title?html}</#if></h3>
<p>Severity: ${rule.severity?html}<#if rule.disable> (disabled)</#if></p>
<#if rule.label??>
<p>Labels: ${rule.label?join(", ")?html}</p>
</#if>
<#if (rule.description!"")?has_content>
<div class="description">${rule.description?html}</div>
</#if>
<#if (rule.parameters!"")?has_content>
<h4>Parameters</h4>
<div class="parameters">${rule.parameters?html}</div>
</#if>
<#if (rule.autocorrectParameters!"")?has_content>
<h4>Autocorrect parameters</h4>
<div class="parameters">${rule.autocorrectParameters?html}</div>
</#if>
</div>
</#list>
</#list>
</body>
</html>
