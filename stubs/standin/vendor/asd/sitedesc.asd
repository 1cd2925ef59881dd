<?xml version="1.0"?>
<thinwizard latest_build_no="109" latest_version="3.07.0" latest_build_date="2007-06-01">
  <biosstate detectionstring="[\s\S]*TESTBOX BIOS MODE[\s\S]*"/>
  <paramlist name="otherServers">
    <paramgroup id="General" id_list="PrintServer|General"><param id="NODE_NAME" id_list="PrintServer|NODE_NAME" type="text, 16"/></paramgroup>
  </paramlist>
  <boxtype name="PrintServer" configFileLocation="config">
    <paramgroup id="General"><param id="NODE_NAME" type="text, 16"/></paramgroup>
  </boxtype>
  <boxtype name="oemPrintServer" configFileLocation="config">
    <boxmodel name="TB100" nohttp="true" noflashload="false" supportsConfig="true" detectionstring="(TestBox) TB100 FTP server V(\d+\.\d+)">
      <software revision="1.00" fileurl="tb100_100.bin" release="2001-01-01"/>
      <software revision="1.10" fileurl="tb100_110.bin" release="2001-06-01"/>
    </boxmodel>
  </boxtype>
  <boxtype name="oemStorageServer" configFileLocation="config"/>
</thinwizard>
