<#list root.ports as port>
${vlog.signal(port, "logic")}
</#list>
