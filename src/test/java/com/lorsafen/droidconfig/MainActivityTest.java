/*
 * Drives the main screen against SimulatedTransmitter. Each test sets the device's state, then
 * start() lets the splash read it and builds MainActivity. The checks cover the tab titles, the
 * fields and spinners of the Config tab, unit labels and °C/°F conversion, the writes and their
 * toasts, and the chart's pause, resume and clear. Spinner picks and clicks are followed by idle()
 * so their main-looper work runs before the asserts.
 */
package com.lorsafen.droidconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.jjoe64.graphview.series.LineGraphSeries;
import com.lorsafen.droidconfig.stubs.SimulatedTransmitter;
import com.lorsafen.droidconfig.stubs.TransmitterConnection;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransmitterConnection.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh device, with product
     * 1040 (which opens MainActivity) and permission granted.
     */
    private final SimulatedTransmitter device = SimulatedTransmitter.attach(app, 1040, true);
    private MainActivity main;
    private ConfigFragment config;

    /**
     * Tests must change the device before calling this, since the splash reads ID? and CFG? during
     * the start.
     */
    private void start() {
        PausedExecutorService loginTasks = new PausedExecutorService();
        main = (MainActivity) StartApp.openNext(StartApp.launchSplash(loginTasks).get(), loginTasks);
        config = main.fConfig;
    }

    private static void idle() {
        // Runs whatever is queued on the main looper without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private void assertUnits(String unit) {
        // All seven unit labels must agree.
        for (TextView label : new TextView[] {config.tempUnit1, config.tempUnit2, config.tempUnit3,
                config.tempUnit4, config.tempUnit5, config.tempUnit6, config.tempUnit7}) {
            assertEquals(unit, text(label));
        }
    }

    private void write(String lowest, String highest) {
        config.userLowestLimit.setText(lowest);
        config.userHighestLimit.setText(highest);
        config.writeBtn.performClick();
        idle();
    }

    @Test
    public void mainScreenHasTwoTabsAndTheConfigTabShowsTheDevice() {
        // These values replace the device's defaults so that each field can be told apart on
        // screen.
        device.serial = "SN-1";
        device.firmware = "2.10";
        device.sensorType = 3;
        device.outputErrorAction = 1;
        device.lowest = "10.0";
        device.highest = "900.0";
        device.zero = "1.5";
        start();

        assertEquals(2, main.mViewPager.getAdapter().getCount());
        assertEquals(app.getString(R.string.configuracao), main.mAppSectionsPagerAdapter.getPageTitle(0));
        assertEquals(app.getString(R.string.diagnostico), main.mAppSectionsPagerAdapter.getPageTitle(1));
        assertEquals("SN-1", text(config.sensorSerial));
        assertEquals("2.10", text(config.sensorFirmware));
        assertEquals("TxBlock-USB 4-20mA", text(config.sensorModel));
        assertEquals("10.0", text(config.userLowestLimit));
        assertEquals("900.0", text(config.userHighestLimit));
        assertEquals("1.5", text(config.userZeroOffset));
        // The spinner positions equal the codes that the device sent, for example sensorType 3
        // selects position 3.
        assertEquals(3, config.sensorSpinner.getSelectedItemPosition());
        assertEquals(0, config.unitSpinner.getSelectedItemPosition());
        assertEquals(1, config.failureSpinner.getSelectedItemPosition());
        assertEquals(0, config.outputSpinner.getSelectedItemPosition());
        assertUnits("°C");
    }

    @Test
    public void reversedOutputShowsSwappedLimitsAndFahrenheitShowsItsLabelsAndRanges() {
        // With the default limits of 0.0 and 100.0, reversed output shows 100.0 as the lowest
        // limit and 0.0 as the highest.
        device.outputType = 1;
        device.unitType = 1;
        start();

        assertEquals("100.0", text(config.userLowestLimit));
        assertEquals("0.0", text(config.userHighestLimit));
        assertEquals(1, config.outputSpinner.getSelectedItemPosition());
        assertUnits("°F");
        // Sensor 9's upper range of 650 °C is shown in °F: 650 × 9/5 + 32 = 1202.0.
        assertEquals("1202.0", text(config.sensorRangeRight));
    }

    @Test
    public void pickingASensorSetsItsRangesAndMillivoltsSwitchesTheLabels() {
        start();
        config.sensorSpinner.setSelection(1);
        idle();
        assertEquals("-150.0", text(config.sensorRangeLeft));
        assertEquals("1370.0", text(config.sensorRangeRight));
        assertEquals("100.0", text(config.sensorMinRange));
        assertEquals("-76.0", text(config.sensorMinZeroOffset));
        assertEquals("76.0", text(config.sensorMaxZeroOffset));

        // Sensor 14 is a millivolt input: its labels become mV, and a later switch to unit 1
        // changes neither the labels nor the 50.0 range.
        config.sensorSpinner.setSelection(14);
        idle();
        assertEquals(14, main.getDataDevice().getConfiguracao().getSensorType());
        assertEquals("50.0", text(config.sensorRangeRight));
        assertUnits("mV");

        config.unitSpinner.setSelection(1);
        idle();
        assertEquals(1, main.getDataDevice().getConfiguracao().getUnitType());
        assertEquals("50.0", text(config.sensorRangeRight));
        assertUnits("mV");
    }

    @Test
    public void pickingFahrenheitConvertsTheShownValuesAndCelsiusConvertsThemBack() {
        Locale locale = Locale.getDefault();
        // The German locale would print ',' as the decimal mark; the '.' results below show the
        // conversion ignores the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            start();
            config.unitSpinner.setSelection(1);
            idle();
            assertUnits("°F");
            assertEquals(1, main.getDataDevice().getConfiguracao().getUnitType());
            // -200 × 9/5 + 32 = -328.0, 100 becomes 212.0, and the zero offset limit 42.5 becomes
            // 76.5 + 32 = 108.5.
            assertEquals("-328.0", text(config.sensorRangeLeft));
            assertEquals("1202.0", text(config.sensorRangeRight));
            assertEquals("212.0", text(config.userHighestLimit));
            assertEquals("108.5", text(config.sensorMaxZeroOffset));

            // Converting back gives (108.5 - 32) × 5/9 = 42.5, so the round trip returns the
            // starting values.
            config.unitSpinner.setSelection(0);
            idle();
            assertUnits("°C");
            assertEquals("-200.0", text(config.sensorRangeLeft));
            assertEquals("650.0", text(config.sensorRangeRight));
            assertEquals("100.0", text(config.userHighestLimit));
            assertEquals("42.5", text(config.sensorMaxZeroOffset));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void writeSendsTheConfigurationAndToastsSuccess() {
        start();
        write("-50.0", "300.0");
        assertEquals(app.getString(R.string.success_write_info), ShadowToast.getTextOfLatestToast());
        assertEquals("-50.0", device.lowest);
        assertEquals("300.0", device.highest);
    }

    @Test
    public void outputErrorActionAndReversedOutputPicksReachTheWrite() {
        start();
        config.failureSpinner.setSelection(1);
        config.outputSpinner.setSelection(1);
        idle();
        // The screen's 20.0 and 80.0 reach the device swapped because the reversed output was
        // picked.
        write("20.0", "80.0");
        assertEquals(1, device.outputErrorAction);
        assertEquals(1, device.outputType);
        assertEquals("80.0", device.lowest);
        assertEquals("20.0", device.highest);
    }

    @Test
    public void rejectedWritesLeaveTheDeviceUnchangedAndEachFailureIsToasted() {
        start();
        // 700 is above sensor 9's 650 °C upper range.
        write("0.0", "700.0");
        assertEquals(app.getString(R.string.err_max_lim), ShadowToast.getTextOfLatestToast());
        // A span of only 30 is rejected with its own message, and the device keeps its highest
        // limit of 100.0.
        write("0.0", "30.0");
        assertEquals(app.getString(R.string.err_range_maxmin), ShadowToast.getTextOfLatestToast());
        assertEquals("100.0", device.highest);
        // An empty limit fails as well, and the device keeps its lowest limit of 0.0.
        write("", "300.0");
        assertEquals(app.getString(R.string.err_write_info), ShadowToast.getTextOfLatestToast());
        assertEquals("0.0", device.lowest);

        // A silent device sends no reply, so the write fails with err_write_info.
        device.silent = true;
        write("0.0", "300.0");
        assertEquals(app.getString(R.string.err_write_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chartPlotsReadingsPausesResumesAndClears() {
        start();
        LineGraphSeries<?> series = main.fChart.series;
        device.reading = 36.6;
        // x starts at 0, so a highest x of at least 1 means at least two ticks were plotted.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(36.6, series.getHighestValueY(), 0);
        double plotted = series.getHighestValueX();
        assertTrue(plotted >= 1);

        // After the pause, three more seconds must add no point.
        main.pauseChartThread();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(plotted, series.getHighestValueX(), 0);

        // Selecting the page alone does not resume the chart; the steps below let the scroll
        // settle.
        main.mViewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Drawing ends a pager's scroll on a device; here it is stepped by hand, so the tab strip's
        // listener sees the scroll settle on page 1 and resumes the chart.
        main.mViewPager.computeScroll();
        main.mViewPager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(series.getHighestValueX() > plotted);

        // One tick after the clear, the series holds a single point, so its lowest and highest x
        // are equal.
        main.fChart.setLimparGrafico(true);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(series.getLowestValueX(), series.getHighestValueX(), 0);
    }
}
