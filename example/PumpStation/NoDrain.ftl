<?xml version="1.0" encoding="UTF-8"?>
<ft:faulttree xmlns:ft="http://www.faulttree-tool.example/fusasu/xml/faulttree" xmlns:com="http://www.xml-schemas.example/fusasu/xml/common" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://www.faulttree-tool.example/fusasu/xml/faulttree https://www.faulttree-tool.example/fusasu/xml/faulttree.xsd">
  <com:packMember>
    <com:intlDescriptions>
      <com:intlDescription lang="english">Why the tank is not drained</com:intlDescription>
    </com:intlDescriptions>
    <com:lastmodified>2026-12-17T12:09:54Z</com:lastmodified>
  </com:packMember>
  <com:systemModelParams>
    <com:calcVal>H</com:calcVal>
    <com:evaluationMode>STEADYSTATE</com:evaluationMode>
    <com:transient_dt>-1.0</com:transient_dt>
  </com:systemModelParams>
  <ft:ftType>QUANTITATIVE</ft:ftType>
  <ft:algParams monteCarlo="false" calcAllGates="true">
    <ft:unavailAlg>UNAVAIL_BDD</ft:unavailAlg>
    <ft:unavailMode>SAFE</ft:unavailMode>
    <ft:unrelAlg>UNREL_BDD</ft:unrelAlg>
    <ft:unrelMode>DIRECT</ft:unrelMode>
    <ft:occRateAlg>OCCRATE_PI_W</ft:occRateAlg>
  </ft:algParams>
  <ft:gate name="TE" type="OR" secondLine="">
    <com:intlDescriptions>
      <com:intlDescription lang="english">The tank is not drained</com:intlDescription>
    </com:intlDescriptions>
    <ft:treeBasicEvent name="PowerLoss" suffix="" negated="false" partiality="ALL" />
    <ft:gate name="BothPumps" type="AND" secondLine="">
      <com:intlDescriptions>
        <com:intlDescription lang="english">Both pumps fail</com:intlDescription>
      </com:intlDescriptions>
      <ft:treeBasicEvent name="Pump1" suffix="" negated="false" partiality="ALL" />
      <ft:treeBasicEvent name="Pump2" suffix="" negated="false" partiality="ALL" />
    </ft:gate>
    <ft:gate name="Sensors" type="COMBINATION" secondLine="" m="2">
      <com:intlDescriptions>
        <com:intlDescription lang="english">2 of 3 level sensors fail</com:intlDescription>
      </com:intlDescriptions>
      <ft:treeBasicEvent name="Sensor1" suffix="" negated="false" partiality="ALL" />
      <ft:treeBasicEvent name="Sensor2" suffix="" negated="false" partiality="ALL" />
      <ft:treeBasicEvent name="Sensor3" suffix="" negated="false" partiality="ALL" />
    </ft:gate>
  </ft:gate>
  <ft:treeVisParams>
    <ft:xOffset>5</ft:xOffset>
    <ft:yOffset>5</ft:yOffset>
    <ft:eventWidth>118</ft:eventWidth>
    <ft:headerXpos>5</ft:headerXpos>
  </ft:treeVisParams>
</ft:faulttree>
