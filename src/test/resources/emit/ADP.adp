<?xml version="1.0" encoding="UTF-8"?>
<AdapterType Name="ADP">
  <InterfaceList>
    <EventInputs><Event Name="REQ"><With Var="X"/></Event></EventInputs>
    <EventOutputs><Event Name="CNF"><With Var="Y"/></Event></EventOutputs>
    <InputVars><VarDeclaration Name="X" Type="REAL"/></InputVars>
    <OutputVars><VarDeclaration Name="Y" Type="PT"/></OutputVars>
  </InterfaceList>
</AdapterType>
