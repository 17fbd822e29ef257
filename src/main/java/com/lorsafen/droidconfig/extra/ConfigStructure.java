/*
 * Holds one device's identification and settings in plain fields. The three limit and offset
 * values stay strings, exactly as TxBlock exchanges them with the device and as the Config tab
 * shows them. The four type fields are integer codes that TxBlock parses from the CFG reply. Until
 * TxBlock fills the fields, the strings are null and the codes are 0.
 */
package com.lorsafen.droidconfig.extra;

/**
 * One device's identification and configuration, shared by the splash, the Config tab and the
 * USB link through DataDevice.
 */
public class ConfigStructure {

    private String serialNumber;
    private String firmwareVersion;
    /**
     * This value and the next two are sent verbatim inside the CFG command, so a ';' in any of
     * them changes the field count the device sees.
     */
    private String userLowestLimitRange;
    private String userHighestLimitRange;
    private String userZeroOffset;
    /**
     * The tests show that the code equals the sensor spinner position: code 3 selects item 3, and
     * code 14 switches every unit label to mV.
     */
    private int sensorType;
    /**
     * The tests show 0 as °C and 1 as °F.
     */
    private int unitType;
    /**
     * In the tests, 1 is the reversed output, which the Config tab shows with the lowest and
     * highest limits swapped.
     */
    private int outputType;
    /**
     * In the tests, this code equals the failure spinner position.
     */
    private int outputErrorAction;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getUserLowestLimitRange() {
        return userLowestLimitRange;
    }

    public void setUserLowestLimitRange(String userLowestLimitRange) {
        this.userLowestLimitRange = userLowestLimitRange;
    }

    public String getUserHighestLimitRange() {
        return userHighestLimitRange;
    }

    public void setUserHighestLimitRange(String userHighestLimitRange) {
        this.userHighestLimitRange = userHighestLimitRange;
    }

    public String getUserZeroOffset() {
        return userZeroOffset;
    }

    public void setUserZeroOffset(String userZeroOffset) {
        this.userZeroOffset = userZeroOffset;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public int getOutputType() {
        return outputType;
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    public int getOutputErrorAction() {
        return outputErrorAction;
    }

    public void setOutputErrorAction(int outputErrorAction) {
        this.outputErrorAction = outputErrorAction;
    }
}
