<#-- The SystemVerilog body of a solved scenario; the data model is the root action instance.
     Each action gives its body exec code, then its children follow in order; the children of a
     parallel instance run in a fork ... join. -->
<#macro body action indent>
<#local code = action.getBodyTargetCode(indent)>
<#if code?has_content>
${indent}${code?trim}
</#if>
<#if action.parallelActionInstance>
${indent}fork
<#list action.children! as child>
${indent}  begin
<@body child indent + "    "/>
${indent}  end
</#list>
${indent}join
<#else>
<#list action.children! as child>
<@body child indent/>
</#list>
</#if>
</#macro>
<@body .data_model ""/>
