<#-- all: the rule pool; custom (when given): the ruleset being edited, its rules start selected -->
<#assign selected = {}>
<#if custom??>
<#list custom.children as category>
<#list category.children as rule>
<#assign selected = selected + {rule.id: rule.severity}>
</#list>
</#list>
</#if>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Ruleset Editor</title>
<link rel="stylesheet" href="editor.css">
<script src="editor.js"></script>
</head>
<body>
<h1>Ruleset Editor</h1>
<p>Rule pool: ${all.ruleset?html}<#if custom??>, ruleset: ${custom.ruleset?html}</#if></p>
<p><label>Ruleset name <input id="ruleset-name" value="${((custom.ruleset)!"")?html}"></label>
<input type="hidden" id="ruleset-version" value="${all.rulesetVersion}">
<input type="hidden" id="ruleset-library" value="${all.xvm}"></p>
<#list all.children as category>
<h2>${category.name?html}</h2>
<table class="category" data-name="${category.name?html}">
<thead><tr><th></th><th>Rule</th><th>Title</th><th>Severity</th></tr></thead>
<tbody>
<#list category.children as rule>
<#assign severity = selected[rule.id]!rule.severity>
<tr class="rule" data-id="${rule.id?html}">
<td><input type="checkbox"<#if selected[rule.id]??> checked</#if>></td>
<td>${rule.id?html}</td>
<td title="${(rule.description!"")?html}">${(rule.title!"")?html}</td>
<td><select><#list ["ERROR", "WARNING", "INFO"] as s><option<#if s == severity> selected</#if>>${s}</option></#list></select></td>
</tr>
</#list>
</tbody>
</table>
</#list>
<p><button id="generate">Generate ruleset</button></p>
<textarea id="ruleset" rows="20" cols="100" readonly></textarea>
<p><a id="download" download="ruleset.xml" href="#">Save ruleset.xml</a></p>
</body>
</html>
