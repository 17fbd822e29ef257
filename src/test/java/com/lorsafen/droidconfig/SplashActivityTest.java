/*
 * Checks each way the splash can end. Each test attaches a simulated device with a product id and
 * a permission flag, then launches the splash with its LoginTask held in loginTasks. Running that
 * task either starts a screen or leaves only a toast. Product 1040 opens MainActivity and 3093
 * opens RHTusbActivity. An unknown product, a refused permission, no device, a silent device or a
 * bad ID reply each show their own toast. Two tests cover the USB attach and permission
 * broadcasts.
 */
package com.lorsafen.droidconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import com.lorsafen.droidconfig.extra.DataDevice;
import com.lorsafen.droidconfig.stubs.SimulatedTransmitter;
import com.lorsafen.droidconfig.stubs.TransmitterConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransmitterConnection.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The splash's LoginTask queues here and runs only when runAll is called.
     */
    private final PausedExecutorService loginTasks = new PausedExecutorService();

    private SimulatedTransmitter attach(int product, boolean permission) {
        return SimulatedTransmitter.attach(app, product, permission);
    }

    /** Launches the splash and returns the latest toast; nothing may have been started. */
    private String failedStart() {
        // Runs the task and the main looper, then checks that no activity was started.
        SplashActivity splash = StartApp.launchSplash(loginTasks).get();
        loginTasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startReadsTheTransmitterAndOpensMainWithItsSerial() {
        attach(1040, true).serial = "SN-42";
        SplashActivity splash = StartApp.launchSplash(loginTasks).get();
        // The success toast is already the latest one right after setup, before the LoginTask has
        // run.
        assertEquals(app.getString(R.string.msg_leitura_sucesso), ShadowToast.getTextOfLatestToast());

        Activity next = StartApp.openNext(splash, loginTasks);
        assertTrue(next instanceof MainActivity);
        assertEquals("SN-42", ((MainActivity) next).fConfig.sensorSerial.getText().toString());
    }

    @Test
    public void startErrorsAreToastedAndNothingOpens() {
        // With no device attached, the splash reports that it found none.
        assertEquals(app.getString(R.string.err_nenhum_disp), failedStart());

        // Each attach replaces SimulatedTransmitter.attached, so the later cases within this test
        // talk to a new device.
        attach(1040, false);
        failedStart();
        // The expected toast is the permission message with the word "false" appended to it.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.err_no_permission) + false));

        attach(1234, true);
        failedStart();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.err_unknow_device)));

        attach(1040, true).silent = true;
        assertEquals(app.getString(R.string.err_leitura_disp), failedStart());

        // The next case expects the same text as the one before, so the toasts are cleared to make
        // sure that this start shows its own toast.
        ShadowToast.reset();
        // The ';' turns the ID reply into 4 fields, so TxBlock rejects it.
        attach(1040, true).serial = "not;a serial";
        assertEquals(app.getString(R.string.err_leitura_disp), failedStart());
    }

    @Test
    public void backOnMainGivesResultZeroAndClosesTheSplash() {
        attach(1040, true);
        SplashActivity splash = StartApp.launchSplash(loginTasks).get();
        Activity main = StartApp.openNext(splash, loginTasks);

        // Back on MainActivity finishes it with result code 0, and passing that result to the
        // splash finishes the splash too.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(0, shadowOf(main).getResultCode());
        shadowOf(splash).receiveResult(new Intent(splash, MainActivity.class), shadowOf(main).getResultCode(), null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rhtDeviceOpensItsOwnScreenWithItsSerial() {
        // Product 3093 is the RHT device and opens RHTusbActivity.
        attach(3093, true).serial = "RHT-7";
        Activity next = StartApp.openNext(StartApp.launchSplash(loginTasks).get(), loginTasks);

        assertTrue(next instanceof RHTusbActivity);
        assertEquals("RHT-7", ((TextView) next.findViewById(R.id.rht_serial_view)).getText().toString());
    }

    @Test
    public void usbAttachedBroadcastOpensTheDeviceAndFinishesALauncherSplash() {
        // The splash is launched before the device is attached, so only the broadcast can open the
        // device.
        SplashActivity splash = StartApp.launchSplash(loginTasks).get();
        assertFalse(splash.isFinishing());
        attach(1040, true);
        UsbDevice device = ((UsbManager) app.getSystemService(Context.USB_SERVICE)).getDeviceList().values().iterator().next();

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // The application object is the DataDevice, so the broadcast's device and connection are
        // stored there.
        assertSame(device, ((DataDevice) app).getDeviceFound());
        assertNotNull(((DataDevice) app).getUsbDeviceConnection());
    }

    @Test
    public void permissionGrantOpensTheDevice() {
        // With permission refused, the start opens no connection, which is checked below.
        attach(1040, false);
        failedStart();
        UsbDevice device = ((UsbManager) app.getSystemService(Context.USB_SERVICE)).getDeviceList().values().iterator().next();
        DataDevice dataDevice = (DataDevice) app;
        assertNull(dataDevice.getUsbDeviceConnection());

        // The broadcast carries the device and a grant, which is what makes the app open the
        // connection.
        app.sendBroadcast(new Intent("com.lorsafen.droidconfig.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(device, dataDevice.getDeviceFound());
        assertNotNull(dataDevice.getUsbDeviceConnection());
    }
}
