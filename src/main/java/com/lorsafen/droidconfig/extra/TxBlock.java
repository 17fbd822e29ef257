/*
 * Sends each command through usb.transfer and hands the reply to ask. ask splits the reply on ';',
 * keeping empty fields, and accepts it only when the first field is the expected tag and the field
 * count matches. The ID? and CFG? replies are copied into the ConfigStructure given at
 * construction, the same object the screens read. CFG;... is built from that object, and VAL?
 * returns a double.
 */
package com.lorsafen.droidconfig.extra;

/**
 * The transmitter's commands: ID? and CFG? fill the shared configuration, CFG;... sends it back
 * and VAL? reads the present value. A reply without its tag or with the wrong field count fails.
 */
public class TxBlock {

    private USB usb;
    private ConfigStructure config;

    TxBlock(USB usb, ConfigStructure config) {
        this.usb = usb;
        this.config = config;
    }

    public boolean getDeviceIdentification() {
        // A reply such as "ID;SN-1;2.10" has 3 fields; a serial containing ';' gives 4 fields and
        // fails.
        String[] fields = ask("ID?", "ID", 3);
        if (fields == null) {
            return false;
        }
        config.setSerialNumber(fields[1]);
        config.setFirmwareVersion(fields[2]);
        return true;
    }

    public boolean getDeviceConfiguration() {
        String[] fields = ask("CFG?", "CFG", 8);
        if (fields == null) {
            return false;
        }
        // The int fields are set one at a time, so a number that fails to parse leaves the earlier
        // codes already changed and the three strings untouched.
        try {
            config.setSensorType(Integer.parseInt(fields[1]));
            config.setUnitType(Integer.parseInt(fields[2]));
            config.setOutputType(Integer.parseInt(fields[3]));
            config.setOutputErrorAction(Integer.parseInt(fields[4]));
        } catch (NumberFormatException e) {
            return false;
        }
        config.setUserLowestLimitRange(fields[5]);
        config.setUserHighestLimitRange(fields[6]);
        config.setUserZeroOffset(fields[7]);
        return true;
    }

    public boolean sendDeviceConfiguration() {
        String command = "CFG;" + config.getSensorType() + ";" + config.getUnitType() + ";"
                + config.getOutputType() + ";" + config.getOutputErrorAction() + ";"
                + config.getUserLowestLimitRange() + ";" + config.getUserHighestLimitRange() + ";"
                + config.getUserZeroOffset();
        // Succeeds only when the reply is exactly "OK".
        return ask(command, "OK", 1) != null;
    }

    /**
     * The present reading, or NaN when the device gives none.
     */
    public double getDeviceReading() {
        String[] fields = ask("VAL?", "VAL", 2);
        try {
            // For example, "VAL;36.6" gives 36.6; a null from ask or text that is not a number
            // gives NaN.
            return fields == null ? Double.NaN : Double.parseDouble(fields[1]);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private String[] ask(String command, String tag, int count) {
        String reply = usb.transfer(command);
        if (reply == null) {
            return null;
        }
        // The -1 limit keeps trailing empty fields, so "CFG;9;0;0;0;0.0;100.0;" still counts 8
        // fields. An empty reply gives one empty field, which fails the tag check.
        String[] fields = reply.split(";", -1);
        return fields.length == count && fields[0].equals(tag) ? fields : null;
    }
}
