package com.lorsafen.droidconfig.extra;

import android.app.Activity;
import android.hardware.usb.UsbDeviceConnection;

/**
 * The link to the device: one ASCII command out, one reply in, each ended by '\r', over the
 * connection and endpoints that the splash stored in DataDevice.
 */
public class USB {

    private static final int TIMEOUT = 1000;

    private DataDevice dataDevice;
    private TxBlock txBlock;

    public USB(DataDevice dataDevice, ConfigStructure config, Activity activity) {
        this.dataDevice = dataDevice;
        this.txBlock = new TxBlock(this, config);
    }

    public TxBlock getTxBlock() {
        return txBlock;
    }

    /**
     * Sends a command and returns the reply without its '\r', or null when either transfer fails.
     */
    String transfer(String command) {
        UsbDeviceConnection connection = dataDevice.getUsbDeviceConnection();
        byte[] out = (command + "\r").getBytes();
        if (connection.bulkTransfer(dataDevice.getUsbEndpointOUT(), out, out.length, TIMEOUT) < 0) {
            return null;
        }
        StringBuilder reply = new StringBuilder();
        byte[] in = new byte[64];
        while (reply.indexOf("\r") < 0) {
            int read = connection.bulkTransfer(dataDevice.getUsbEndpointIN(), in, in.length, TIMEOUT);
            if (read < 0) {
                return null;
            }
            reply.append(new String(in, 0, read));
        }
        return reply.substring(0, reply.indexOf("\r"));
    }
}
