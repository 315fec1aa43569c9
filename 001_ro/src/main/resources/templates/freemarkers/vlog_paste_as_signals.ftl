<#list root.ports as port>
${vlog.signal(port, port.interfacePort?then("", (port.data.netType?has_content)?then(port.data.netType, port.data.type)))}
</#list>
