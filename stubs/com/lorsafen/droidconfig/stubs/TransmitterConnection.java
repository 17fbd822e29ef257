package com.lorsafen.droidconfig.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Robolectric shadow of UsbDeviceConnection for the stand-in: OUT transfers go to the attached
 * SimulatedTransmitter and IN transfers are answered by it.
 */
@Implements(UsbDeviceConnection.class)
public class TransmitterConnection extends ShadowUsbDeviceConnection {

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            SimulatedTransmitter.attached.receive(buffer, length);
            return length;
        }
        return SimulatedTransmitter.attached.send(buffer, length);
    }
}
