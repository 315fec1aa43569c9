<#assign includes = attributes![]>
<#function include name>
  <#return includes?seq_contains("complete_rule_info") || includes?seq_contains(name)>
</#function>
<?xml version="1.0" encoding="UTF-8"?>
<ruleset version="${rulesetVersion}" name="${ruleset?xml}" library="${xvm}">
<#list children as category>
  <category name="${category.name?xml}"<#if (category.description!"")?has_content> description="${category.description?xml}"</#if>>
<#list category.children as rule>
    <rule id="${rule.id?xml}"<#if include("name")> name="${(rule.name!"")?xml}"</#if><#if include("title")> title="${(rule.title!"")?xml}"</#if><#if include("severity") && ["ERROR", "WARNING", "INFO"]?seq_contains(rule.severity)> severity="${rule.severity}"</#if><#if include("disable")> disable="${rule.disable?c}"</#if><#if include("description")> description="${(rule.description!"")?xml}"</#if><#if includes?seq_contains("commented_parameters") && (rule.parameters!"")?has_content>>
${rule.parameters}
    </rule>
<#else>/>
</#if>
</#list>
  </category>
</#list>
</ruleset>
