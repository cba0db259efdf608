<?xml version="1.0" encoding="UTF-8"?>
<AdapterType Name="LINK">
  <InterfaceList>
    <EventInputs>
      <Event Name="REQ"/>
    </EventInputs>
    <EventOutputs>
      <Event Name="CNF"/>
    </EventOutputs>
  </InterfaceList>
</AdapterType>
