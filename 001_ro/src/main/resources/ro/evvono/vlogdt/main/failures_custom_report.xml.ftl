<?xml version="1.0" encoding="UTF-8"?>
<failures>
<#list linter.hits?filter(hit -> hit.severity != "DISABLED") as hit>
  <failure severity="${hit.severity}" check="${hit.check.name?xml}" file="<#if hit.file??>${hit.file.name?xml}</#if>" line="${hit.line?c}">${(hit.details!"")?xml}</failure>
</#list>
</failures>
