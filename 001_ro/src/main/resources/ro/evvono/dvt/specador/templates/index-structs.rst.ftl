<#import "_specador_common.ftl" as c>
<@c.title "Structures"/>

<@c.members "Structures" structs/>
