<?xml version="1.0" encoding="UTF-8"?>
<arch:architecture xmlns:arch="http://www.xml-schemas.example/fusasu/xml/architecture">
  <arch:component name="Supply">
    <arch:output name="Power" type="1" strength="STRONG_HIGH" />
  </arch:component>
  <arch:component name="Controller">
    <arch:output name="PumpCmd" type="1" strength="WEAK_HIGH" />
  </arch:component>
  <arch:component name="Pump1">
    <arch:output name="Run" type="2" />
  </arch:component>
  <arch:component name="Pump2">
    <arch:output name="Run" type="2" />
  </arch:component>
  <arch:net label="PowerBus" type="BUS">
    <arch:writer component="Supply" output="Power" />
    <arch:reader component="Pump1" output="Run" />
    <arch:reader component="Pump2" output="Run" />
  </arch:net>
  <arch:net label="ControlLine" type="WIRE">
    <arch:writer component="Controller" output="PumpCmd" />
  </arch:net>
</arch:architecture>
