<#import "_specador_common.ftl" as c>
<@c.title "Macros"/>

<@c.members "Defines" defines![]/>
<@c.members "Defined control defines" definedControlDefines![]/>
<@c.members "Undefined control defines" undefinedControlDefines![]/>
<@c.members "Include guards" ifndefGuards![]/>
<#list macros![] as type, list>
<@c.members type?cap_first + " macros" list/>
</#list>
