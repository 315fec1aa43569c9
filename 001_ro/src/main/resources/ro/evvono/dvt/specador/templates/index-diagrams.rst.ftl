<#import "_specador_common.ftl" as c>
<@c.title "Diagrams"/>

<#list diagrams as id, caption>
* :ref:`${caption} <${id}>`
</#list>
