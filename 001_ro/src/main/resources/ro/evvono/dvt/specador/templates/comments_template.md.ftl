<#list elements as element>
# ${element.title}

<#if element.titleComment?has_content>
${element.titleComment}

</#if>
<#list element.subtitles as subtitle>
## ${subtitle}

<#list element.items[subtitle?index] as item>
### ${item}

<#assign itemComment = element.comments[subtitle?index][item?index]!"">
<#if itemComment?has_content>
${itemComment}

</#if>
</#list>
</#list>
</#list>
