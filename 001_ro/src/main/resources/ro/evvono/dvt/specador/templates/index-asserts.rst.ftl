<#import "_specador_common.ftl" as c>
<@c.title "Assertions"/>

<@c.members "Immediate assertions" immediateAssertions false "completeAssertionName"/>
<@c.members "Concurrent assertions" concurrentAssertions false "completeAssertionName"/>
