package com.lorsafen.droidconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorsafen.droidconfig.stubs.SimulatedTransmitter;
import com.lorsafen.droidconfig.stubs.TransmitterConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransmitterConnection.class)
public class SplashActivityTest {

    private final PausedExecutorService loginTasks = new PausedExecutorService();

    private SimulatedTransmitter attach(int product, boolean permission) {
        return SimulatedTransmitter.attach(RuntimeEnvironment.getApplication(), product, permission);
    }

    @Test
    public void startReadsTheTransmitterAndOpensMainWithItsSerial() {
        attach(1040, true).serial = "SN-42";
        ActivityController<SplashActivity> splash = StartApp.launchSplash(loginTasks);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_leitura_sucesso), ShadowToast.getTextOfLatestToast());

        Activity next = StartApp.openNext(splash.get(), loginTasks);
        assertTrue(next instanceof MainActivity);
        assertEquals("SN-42", ((MainActivity) next).fConfig.sensorSerial.getText().toString());
    }
}
