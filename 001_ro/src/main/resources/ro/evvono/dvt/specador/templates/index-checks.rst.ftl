<#import "_specador_common.ftl" as c>
<@c.title "Checks"/>

<@c.members "Checks" checks "plain"/>
