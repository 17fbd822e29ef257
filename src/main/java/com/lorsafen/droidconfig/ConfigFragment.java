/*
 * Shows and edits the configuration of a device held by a DataDevice, and writes it back over USB.
 * onCreateView binds the views and attaches one listener per spinner plus a Write button listener.
 * onActivityCreated then calls populate(), which copies the stored configuration into the fields
 * and spinners, so setDataDevice must have been called by then. The sensor listener fills the
 * range, minimum span and zero-offset bounds from a fixed Celsius table, and the unit listener
 * converts the shown values between Celsius and Fahrenheit; both share isCelsius, isFahrenheit and
 * isFirstTime. Spinner choices go into the configuration at once, while Write validates the limits
 * and offset, pauses the host MainActivity's chart thread, sends the configuration and then
 * resumes the chart.
 */
package com.lorsafen.droidconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsafen.droidconfig.extra.DataDevice;
import com.lorsafen.droidconfig.extra.Helper;
import com.lorsafen.droidconfig.extra.USB;

/**
 * The Write path casts getActivity() to MainActivity, so the host activity must be one. The view
 * fields below stay null until onCreateView has run.
 */
public class ConfigFragment extends Fragment {
    /**
     * Serial and firmware are filled from the configuration in populate(); the model text is set
     * once in onCreateView.
     */
    TextView sensorSerial, sensorFirmware, sensorModel;
    /**
     * Hold the selected sensor's full range as set by SensorSelector, in the displayed unit.
     * writeBtnOnClick parses these texts as the reference for the user limits, so they must stay
     * numeric.
     */
    TextView sensorRangeLeft, sensorRangeRight;
    /**
     * The minimum span between the two user limits and the bounds for the zero offset. They are
     * also shown in the displayed unit and are parsed by the write checks.
     */
    TextView sensorMinRange, sensorMinZeroOffset, sensorMaxZeroOffset;
    /**
     * Seven unit labels that are always given the same text: °C, °F or mV.
     */
    TextView tempUnit1, tempUnit2, tempUnit3, tempUnit4, tempUnit5, tempUnit6, tempUnit7;
    /**
     * Must be set through setDataDevice before onActivityCreated, because populate() and every
     * listener read or write its configuration.
     */
    DataDevice dataDevice;
    USB usb;
    /**
     * Editable user range and zero offset. Write copies their text into the configuration, and the
     * two limits are swapped on load and on write when output type 1 is chosen.
     */
    EditText userLowestLimit, userHighestLimit, userZeroOffset;
    /**
     * The positions of both spinners are used directly as the sensor type and unit type numbers in
     * the configuration.
     */
    Spinner unitSpinner, sensorSpinner;
    /**
     * Its position is stored as the output error action as soon as it is picked.
     */
    Spinner failureSpinner;
    /**
     * Its position is stored as the output type at once. Position 1 also decides whether Write
     * swaps the two limits.
     */
    Spinner outputSpinner;
    Button writeBtn;
    /**
     * isCelsius and isFahrenheit are always set together as opposites. They describe the unit of
     * the temperatures currently displayed (while mV is shown, of those to come), not the spinner.
     */
    private boolean isCelsius = true, isFahrenheit = false;
    /**
     * Starts true and is set false by SensorSelector once a sensor other than the stored one is
     * picked. Nothing in this class sets it back, so from then on every sensor choice resets the
     * user limits, even a return to the loaded sensor.
     */
    private boolean isFirstTime = true;

    /**
     * Takes no arguments; the DataDevice is handed in afterwards through setDataDevice.
     */
    public static ConfigFragment newInstance(){
        return new ConfigFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field that populate() touches is already bound.
        populate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_config, container, false);

        writeBtn = (Button) rootView.findViewById(R.id.button_write);
        // See writeBtnOnClick for the order of the checks and of the send.
        writeBtn.setOnClickListener(new writeBtnOnClick());
        tempUnit1 = (TextView) rootView.findViewById(R.id.temp_view1);
        tempUnit2 = (TextView) rootView.findViewById(R.id.temp_view2);
        tempUnit3 = (TextView) rootView.findViewById(R.id.temp_view3);
        tempUnit4 = (TextView) rootView.findViewById(R.id.temp_view4);
        tempUnit5 = (TextView) rootView.findViewById(R.id.temp_view5);
        tempUnit6 = (TextView) rootView.findViewById(R.id.temp_view6);
        tempUnit7 = (TextView) rootView.findViewById(R.id.temp_view7);
        sensorSerial = (TextView) rootView.findViewById(R.id.serial_view);
        sensorFirmware = (TextView) rootView.findViewById(R.id.firmware_view);
        sensorModel = (TextView) rootView.findViewById(R.id.model_view);
        // The model label is fixed text and is never read from the configuration.
        sensorModel.setText("TxBlock-USB 4-20mA");
        sensorRangeLeft = (TextView) rootView.findViewById(R.id.sensor_range_left_view);
        sensorRangeRight = (TextView) rootView.findViewById(R.id.sensor_range_rigt_view);
        sensorMinRange = (TextView) rootView.findViewById(R.id.sensor_minrange_view);
        sensorMinZeroOffset = (TextView) rootView.findViewById(R.id.minoffset_view);
        sensorMaxZeroOffset = (TextView) rootView.findViewById(R.id.maxoffset_view);
        userLowestLimit = (EditText) rootView.findViewById(R.id.lowestlimit_edit);
        userHighestLimit = (EditText) rootView.findViewById(R.id.highestlimit_edit);
        userZeroOffset = (EditText) rootView.findViewById(R.id.zero_edit);
        unitSpinner = (Spinner)rootView.findViewById(R.id.units_spinner);
        sensorSpinner = (Spinner)rootView.findViewById(R.id.sensors_spinner);
        failureSpinner = (Spinner)rootView.findViewById(R.id.output_error_action_spinner);
        outputSpinner = (Spinner)rootView.findViewById(R.id.output_type_spinner);

        // Each listener writes the picked position into the configuration; the unit listener does
        // so only when the position differs. The sensor and unit listeners also redraw the ranges
        // and labels.
        unitSpinner.setOnItemSelectedListener(new UnitSelector());
        sensorSpinner.setOnItemSelectedListener(new SensorSelector());
        failureSpinner.setOnItemSelectedListener(new OutputFailureSelector());
        outputSpinner.setOnItemSelectedListener(new OutputTypeSelector());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Only stores the reference. The fields are filled later by populate() when the activity is
     * created.
     */
    public void setDataDevice(DataDevice dataDevice){
        this.dataDevice = dataDevice;
    }

    /**
     * Copies the stored configuration to the screen. When the sensor and unit listeners are later
     * called with these stored positions, both compare against the stored value: the sensor
     * listener then keeps the loaded limits and the unit listener changes nothing.
     */
    private void populate(){
        sensorSerial.setText(dataDevice.getConfiguracao().getSerialNumber());
        sensorFirmware.setText(dataDevice.getConfiguracao().getFirmwareVersion());

        //If OutputType is 1 than reverse scale so highest limit will be lower than lowest limit
        if(dataDevice.getConfiguracao().getOutputType() == 1){
            // Example: stored highest 4 and lowest 20 with output type 1 put 4 in the lowest field
            // and 20 in the highest field. writeBtnOnClick swaps them back before sending.
            userLowestLimit.setText(dataDevice.getConfiguracao().getUserHighestLimitRange());
            userHighestLimit.setText(dataDevice.getConfiguracao().getUserLowestLimitRange());
        }
        else{
            userLowestLimit.setText(dataDevice.getConfiguracao().getUserLowestLimitRange());
            userHighestLimit.setText(dataDevice.getConfiguracao().getUserHighestLimitRange());
        }

        // The zero offset is shown as stored and is never converted here.
        userZeroOffset.setText(dataDevice.getConfiguracao().getUserZeroOffset());
        // The stored numbers are used directly as spinner positions. The sensor spinner is set
        // before the unit spinner.
        sensorSpinner.setSelection(dataDevice.getConfiguracao().getSensorType());
        unitSpinner.setSelection(dataDevice.getConfiguracao().getUnitType());

        // Unit type 1 means Fahrenheit, and every other stored value means Celsius; the flags are
        // set to match the labels. For a stored millivolt sensor, the sensor listener replaces
        // these labels with mV when it runs.
        if(dataDevice.getConfiguracao().getUnitType() == 1){
            isCelsius = false;
            isFahrenheit = true;
            tempUnit1.setText("°F");
            tempUnit2.setText("°F");
            tempUnit3.setText("°F");
            tempUnit4.setText("°F");
            tempUnit5.setText("°F");
            tempUnit6.setText("°F");
            tempUnit7.setText("°F");
        }
        else{
            isCelsius = true;
            isFahrenheit = false;
            tempUnit1.setText("°C");
            tempUnit2.setText("°C");
            tempUnit3.setText("°C");
            tempUnit4.setText("°C");
            tempUnit5.setText("°C");
            tempUnit6.setText("°C");
            tempUnit7.setText("°C");
        }
        failureSpinner.setSelection(dataDevice.getConfiguracao().getOutputErrorAction());
        // OutputTypeSelector stores this same position back into the configuration when it is
        // called.
        outputSpinner.setSelection(dataDevice.getConfiguracao().getOutputType());
    }

    /**
     * Redraws the range, span and offset views for the picked position. It uses Celsius table
     * values and converts them to Fahrenheit when the flags say so. Positions 0 to 13 are
     * temperature sensors, and any other position falls to the millivolt case.
     */
    public class SensorSelector implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The zero-offset hint is 0 for every sensor.
            userZeroOffset.setHint("0");
            // The sensor type is stored in the configuration as soon as it is selected, not when
            // Write is pressed. A sensor other than the stored one ends the first time.
            if(pos != dataDevice.getConfiguracao().getSensorType()) isFirstTime = false;
            // Stored before the table is applied, so UnitSelector's millivolt test (sensor type
            // above 13) sees the new sensor.
            dataDevice.getConfiguracao().setSensorType(pos);

            // Each case puts the range into both the text and the hint of the range views, and
            // into the hints of the user limit fields. Positions 3 and 4 share one set of values,
            // and so do positions 9 to 12.
            switch(pos) {
                case 0:
                    sensorRangeLeft.setText("0");
                    sensorRangeLeft.setHint("0");
                    userLowestLimit.setHint("0");
                    sensorRangeRight.setText("50.0");
                    sensorRangeRight.setHint("50.0");
                    userHighestLimit.setHint("50.0");
                    // The user limits are reset to the sensor's full range only when isFirstTime
                    // is false, that is once another sensor than the loaded one was picked.
                    // Otherwise the limits loaded by populate() stay in the fields.
                    if(!isFirstTime){
                        userLowestLimit.setText("0");
                        userHighestLimit.setText("50.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("5.0");
                    sensorMinZeroOffset.setText("-2.5");
                    sensorMaxZeroOffset.setText("2.5");
                    break;
                case 1:
                    sensorRangeLeft.setText("-150.0");
                    sensorRangeLeft.setHint("-150.0");
                    userLowestLimit.setHint("-150.0");
                    sensorRangeRight.setText("1370.0");
                    sensorRangeRight.setHint("1370.0");
                    userHighestLimit.setHint("1370.0");
                    // Example: the configuration holds sensor 1 with limits 0 and 500. The first
                    // call with pos 1 matches, so 0 and 500 stay. Picking 5 clears the flag, and
                    // picking 1 again then leaves -150.0 and 1370.0 in the fields.
                    if(!isFirstTime){
                        userLowestLimit.setText("-150.0");
                        userHighestLimit.setText("1370.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("100.0");
                    sensorMinZeroOffset.setText("-76.0");
                    sensorMaxZeroOffset.setText("76.0");
                    break;
                case 2:
                    sensorRangeLeft.setText("-100.0");
                    sensorRangeLeft.setHint("-100.0");
                    userLowestLimit.setHint("-100.0");
                    sensorRangeRight.setText("760.0");
                    sensorRangeRight.setHint("760.0");
                    userHighestLimit.setHint("760.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-100.0");
                        userHighestLimit.setText("760.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("100.0");
                    sensorMinZeroOffset.setText("-43.0");
                    sensorMaxZeroOffset.setText("43.0");
                    break;
                case 3:
                    sensorRangeLeft.setText("-50.0");
                    sensorRangeLeft.setHint("-50.0");
                    userLowestLimit.setHint("-50.0");
                    sensorRangeRight.setText("1760.0");
                    sensorRangeRight.setHint("1760.0");
                    userHighestLimit.setHint("1760.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-50.0");
                        userHighestLimit.setText("1760.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("400.0");
                    sensorMinZeroOffset.setText("-90.5");
                    sensorMaxZeroOffset.setText("90.5");
                    break;
                case 4:
                    sensorRangeLeft.setText("-50.0");
                    sensorRangeLeft.setHint("-50.0");
                    userLowestLimit.setHint("-50.0");
                    sensorRangeRight.setText("1760.0");
                    sensorRangeRight.setHint("1760.0");
                    userHighestLimit.setHint("1760.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-50.0");
                        userHighestLimit.setText("1760.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("400.0");
                    sensorMinZeroOffset.setText("-90.5");
                    sensorMaxZeroOffset.setText("90.5");
                    break;
                case 5:
                    sensorRangeLeft.setText("-160.0");
                    sensorRangeLeft.setHint("-160.0");
                    userLowestLimit.setHint("-160.0");
                    sensorRangeRight.setText("400.0");
                    sensorRangeRight.setHint("400.0");
                    userHighestLimit.setHint("400.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-160.0");
                        userHighestLimit.setText("400.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("100.0");
                    sensorMinZeroOffset.setText("-28.0");
                    sensorMaxZeroOffset.setText("28.0");
                    break;
                case 6:
                    sensorRangeLeft.setText("-270.0");
                    sensorRangeLeft.setHint("-270.0");
                    userLowestLimit.setHint("-270.0");
                    sensorRangeRight.setText("1300.0");
                    sensorRangeRight.setHint("1300.0");
                    userHighestLimit.setHint("1300.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-270.0");
                        userHighestLimit.setText("1300.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("100.0");
                    sensorMinZeroOffset.setText("-78.5");
                    sensorMaxZeroOffset.setText("78.5");
                    break;
                case 7:
                    sensorRangeLeft.setText("-90.0");
                    sensorRangeLeft.setHint("-90.0");
                    userLowestLimit.setHint("-90.0");
                    sensorRangeRight.setText("720.0");
                    sensorRangeRight.setHint("720.0");
                    userHighestLimit.setHint("720.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-90.0");
                        userHighestLimit.setText("720.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("100.0");
                    sensorMinZeroOffset.setText("-40.5");
                    sensorMaxZeroOffset.setText("40.5");
                    break;
                case 8:
                    sensorRangeLeft.setText("500.0");
                    sensorRangeLeft.setHint("500.0");
                    userLowestLimit.setHint("500.0");
                    sensorRangeRight.setText("1820.0");
                    sensorRangeRight.setHint("1820.0");
                    userHighestLimit.setHint("1820.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("500.0");
                        userHighestLimit.setText("1820.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("400.0");
                    sensorMinZeroOffset.setText("-66.0");
                    sensorMaxZeroOffset.setText("66.0");
                    break;
                case 9:
                    sensorRangeLeft.setText("-200.0");
                    sensorRangeLeft.setHint("-200.0");
                    userLowestLimit.setHint("-200.0");
                    sensorRangeRight.setText("650.0");
                    sensorRangeRight.setHint("650.0");
                    userHighestLimit.setHint("650.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-200.0");
                        userHighestLimit.setText("650.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("40.0");
                    sensorMinZeroOffset.setText("-42.5");
                    sensorMaxZeroOffset.setText("42.5");
                    break;
                case 10:
                    sensorRangeLeft.setText("-200.0");
                    sensorRangeLeft.setHint("-200.0");
                    userLowestLimit.setHint("-200.0");
                    sensorRangeRight.setText("650.0");
                    sensorRangeRight.setHint("650.0");
                    userHighestLimit.setHint("650.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-200.0");
                        userHighestLimit.setText("650.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("40.0");
                    sensorMinZeroOffset.setText("-42.5");
                    sensorMaxZeroOffset.setText("42.5");
                    break;
                case 11:
                    sensorRangeLeft.setText("-200.0");
                    sensorRangeLeft.setHint("-200.0");
                    userLowestLimit.setHint("-200.0");
                    sensorRangeRight.setText("650.0");
                    sensorRangeRight.setHint("650.0");
                    userHighestLimit.setHint("650.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-200.0");
                        userHighestLimit.setText("650.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("40.0");
                    sensorMinZeroOffset.setText("-42.5");
                    sensorMaxZeroOffset.setText("42.5");
                    break;
                case 12:
                    sensorRangeLeft.setText("-200.0");
                    sensorRangeLeft.setHint("-200.0");
                    userLowestLimit.setHint("-200.0");
                    sensorRangeRight.setText("650.0");
                    sensorRangeRight.setHint("650.0");
                    userHighestLimit.setHint("650.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-200.0");
                        userHighestLimit.setText("650.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("40.0");
                    sensorMinZeroOffset.setText("-42.5");
                    sensorMaxZeroOffset.setText("42.5");
                    break;
                case 13:
                    sensorRangeLeft.setText("-30.0");
                    sensorRangeLeft.setHint("-30.0");
                    userLowestLimit.setHint("-30.0");
                    sensorRangeRight.setText("120.0");
                    sensorRangeRight.setHint("120.0");
                    userHighestLimit.setHint("120.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("-30.0");
                        userHighestLimit.setText("120.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("40.0");
                    sensorMinZeroOffset.setText("-7.5");
                    sensorMaxZeroOffset.setText("7.5");
                    break;
                // Reached by any position outside 0 to 13. It uses the same numbers as case 0, but
                // they are never converted, since mV is not a temperature.
                default:  //MILLIVOLT
                    sensorRangeLeft.setText("0");
                    sensorRangeLeft.setHint("0");
                    userLowestLimit.setHint("0");
                    sensorRangeRight.setText("50.0");
                    sensorRangeRight.setHint("50.0");
                    userHighestLimit.setHint("50.0");
                    if(!isFirstTime){
                        userLowestLimit.setText("0");
                        userHighestLimit.setText("50.0");
                        isFirstTime = false;
                    }
                    sensorMinRange.setText("5.0");
                    sensorMinZeroOffset.setText("-2.5");
                    sensorMaxZeroOffset.setText("2.5");
                    tempUnit1.setText("mV");
                    tempUnit2.setText("mV");
                    tempUnit3.setText("mV");
                    tempUnit4.setText("mV");
                    tempUnit5.setText("mV");
                    tempUnit6.setText("mV");
                    tempUnit7.setText("mV");
                    // Returns early so the labels keep mV and no temperature conversion runs. The
                    // flags stay as they are for the next temperature sensor.
                    return;
            }

            // A temperature sensor shows the unit the flags hold, also after a millivolt sensor.
            String unit = isFahrenheit ? "°F" : "°C";
            tempUnit1.setText(unit);
            tempUnit2.setText(unit);
            tempUnit3.setText(unit);
            tempUnit4.setText(unit);
            tempUnit5.setText(unit);
            tempUnit6.setText(unit);
            tempUnit7.setText(unit);

            // The table values above are Celsius. They are converted when the flags say Fahrenheit
            // is shown; the user limits only when they were reset to the table above.
            if(!isCelsius && isFahrenheit) {
                // Limits kept from the configuration while isFirstTime is true are left as loaded.
                // Only limits just reset from the Celsius table are converted.
                if(!isFirstTime) {
                    userLowestLimit.setText(Helper.convertC2F(userLowestLimit.getText().toString()));
                    userHighestLimit.setText(Helper.convertC2F(userHighestLimit.getText().toString()));
                }
                // Each of these views was just filled with a Celsius table value, so each is
                // converted once per selection.
                sensorRangeLeft.setText(Helper.convertC2F((String) sensorRangeLeft.getText()));
                sensorRangeRight.setText(Helper.convertC2F((String) sensorRangeRight.getText()));
                sensorMinRange.setText(Helper.convertC2F((String) sensorMinRange.getText()));
                sensorMinZeroOffset.setText(Helper.convertC2F((String) sensorMinZeroOffset.getText()));
                sensorMaxZeroOffset.setText(Helper.convertC2F((String) sensorMaxZeroOffset.getText()));
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Converts all shown temperatures when the unit changes, reading the flags as the unit now on
     * screen, and stores the new unit type at once. Position 0 is Celsius, and any other position
     * is Fahrenheit.
     */
    public class UnitSelector implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // A call with the stored position, as after populate()'s setSelection, changes
            // nothing, so values already in that unit are not converted again.
            if(pos != dataDevice.getConfiguracao().getUnitType()) {
                dataDevice.getConfiguracao().setUnitType(pos);

                // Millivolt values are not temperatures: only the flags follow the unit, for the
                // next temperature sensor picked.
                if (dataDevice.getConfiguracao().getSensorType() > 13) {
                    // Example: with sensor type 14, pos 1 sets isCelsius false and isFahrenheit
                    // true and leaves the mV values alone. Picking a temperature sensor next
                    // converts its table to Fahrenheit.
                    isCelsius = pos < 1;
                    isFahrenheit = !isCelsius;
                }
                //Celsius
                else if (pos < 1) {
                    tempUnit1.setText("°C");
                    tempUnit2.setText("°C");
                    tempUnit3.setText("°C");
                    tempUnit4.setText("°C");
                    tempUnit5.setText("°C");
                    tempUnit6.setText("°C");
                    tempUnit7.setText("°C");
                    // Converts only when the flags say Fahrenheit is on screen, so no value is
                    // converted twice. The user limits are converted along with the sensor values,
                    // whatever their origin.
                    if(!isCelsius && isFahrenheit) {
                        sensorRangeLeft.setText(Helper.convertF2C((String) sensorRangeLeft.getText()));
                        sensorRangeRight.setText(Helper.convertF2C((String) sensorRangeRight.getText()));
                        sensorMinRange.setText(Helper.convertF2C((String) sensorMinRange.getText()));
                        sensorMinZeroOffset.setText(Helper.convertF2C((String) sensorMinZeroOffset.getText()));
                        sensorMaxZeroOffset.setText(Helper.convertF2C((String) sensorMaxZeroOffset.getText()));
                        userLowestLimit.setText(Helper.convertF2C(userLowestLimit.getText().toString()));
                        userHighestLimit.setText(Helper.convertF2C(userHighestLimit.getText().toString()));
                    }
                    // The flags are updated after the conversion because the test above must read
                    // the unit shown before this choice.
                    isCelsius = true;
                    isFahrenheit = false;
                }
                //Fahrenheit
                else {
                    tempUnit1.setText("°F");
                    tempUnit2.setText("°F");
                    tempUnit3.setText("°F");
                    tempUnit4.setText("°F");
                    tempUnit5.setText("°F");
                    tempUnit6.setText("°F");
                    tempUnit7.setText("°F");
                    // Mirrors the Celsius branch: it converts from Celsius only when Celsius is on
                    // screen.
                    if(isCelsius && !isFahrenheit) {
                        sensorRangeLeft.setText(Helper.convertC2F((String) sensorRangeLeft.getText()));
                        sensorRangeRight.setText(Helper.convertC2F((String) sensorRangeRight.getText()));
                        sensorMinRange.setText(Helper.convertC2F((String) sensorMinRange.getText()));
                        sensorMinZeroOffset.setText(Helper.convertC2F((String) sensorMinZeroOffset.getText()));
                        sensorMaxZeroOffset.setText(Helper.convertC2F((String) sensorMaxZeroOffset.getText()));
                        userLowestLimit.setText(Helper.convertC2F(userLowestLimit.getText().toString()));
                        userHighestLimit.setText(Helper.convertC2F(userHighestLimit.getText().toString()));
                    }
                    isCelsius = false;
                    isFahrenheit = true;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Stores the chosen output error action position at once; nothing on screen changes.
     */
    public class OutputFailureSelector implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            dataDevice.getConfiguracao().setOutputErrorAction(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Stores the output type position at once. The limit fields are not swapped here: populate()
     * swaps them on load and writeBtnOnClick swaps them on write, both for position 1.
     */
    public class OutputTypeSelector implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            dataDevice.getConfiguracao().setOutputType(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Checks the fields against the shown sensor limits. Only if every check passes does it send
     * the configuration over USB, with the chart thread paused.
     */
    public class writeBtnOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v){
            // The field texts go into the configuration before any check. A refused write
            // therefore still leaves them stored there, in screen order.
            dataDevice.getConfiguracao().setUserHighestLimitRange(userHighestLimit.getText().toString());
            dataDevice.getConfiguracao().setUserLowestLimitRange(userLowestLimit.getText().toString());
            dataDevice.getConfiguracao().setUserZeroOffset(userZeroOffset.getText().toString());

            // An empty or non-numeric field is refused before the checks.
            try {
                // The parsed values are discarded; these calls only test the text. A refusal
                // reuses the write-failure message.
                Double.parseDouble(dataDevice.getConfiguracao().getUserHighestLimitRange());
                Double.parseDouble(dataDevice.getConfiguracao().getUserLowestLimitRange());
                Double.parseDouble(dataDevice.getConfiguracao().getUserZeroOffset());
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), R.string.err_write_info, Toast.LENGTH_LONG).show();
                return;
            }

            // The checks run in order and only the first failure is shown. Each compares against
            // the sensor limits shown on screen, which are in the unit currently displayed.
            if(Double.parseDouble(dataDevice.getConfiguracao().getUserHighestLimitRange()) > Double.parseDouble(sensorRangeRight.getText().toString())) {
                Toast.makeText(getActivity(), R.string.err_max_lim, Toast.LENGTH_LONG).show();
            }
            else if(Double.parseDouble(dataDevice.getConfiguracao().getUserLowestLimitRange()) < Double.parseDouble(sensorRangeLeft.getText().toString())){
                Toast.makeText(getActivity(), R.string.err_min_lim, Toast.LENGTH_LONG).show();
            }
            else if((Double.parseDouble(dataDevice.getConfiguracao().getUserHighestLimitRange()) - Double.parseDouble(dataDevice.getConfiguracao().getUserLowestLimitRange())) < Double.parseDouble(sensorMinRange.getText().toString())){
                Toast.makeText(getActivity(), R.string.err_range_maxmin, Toast.LENGTH_LONG).show();
            }
            else if(Double.parseDouble(dataDevice.getConfiguracao().getUserZeroOffset()) > Double.parseDouble(sensorMaxZeroOffset.getText().toString())) {
                Toast.makeText(getActivity(), R.string.err_zero_max, Toast.LENGTH_LONG).show();
            }
            else if(Double.parseDouble(dataDevice.getConfiguracao().getUserZeroOffset()) < Double.parseDouble(sensorMinZeroOffset.getText().toString())) {
                Toast.makeText(getActivity(), R.string.err_zero_min, Toast.LENGTH_LONG).show();
             }
            else {
                //Pause chartThread in main
                ((MainActivity) getActivity()).pauseChartThread();

                // The one-second wait comes after the pause and runs on the thread that delivered
                // the click. An interrupt only prints the stack trace, and the write goes on.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //If OutputType is 1 than reverse scale so highest limit will be lower than lowest limit
                if(outputSpinner.getSelectedItemPosition() == 1){
                    // Example: a lowest field of 4 and a highest field of 20 with output type 1
                    // store highest 4 and lowest 20.
                    dataDevice.getConfiguracao().setUserHighestLimitRange(userLowestLimit.getText().toString());
                    dataDevice.getConfiguracao().setUserLowestLimitRange(userHighestLimit.getText().toString());
                }
                else{
                    // Set again from the fields, so both branches leave the two limits in the
                    // order to be sent.
                    dataDevice.getConfiguracao().setUserHighestLimitRange(userHighestLimit.getText().toString());
                    dataDevice.getConfiguracao().setUserLowestLimitRange(userLowestLimit.getText().toString());
                }

                // The result of sendDeviceConfiguration only picks which toast appears. The chart
                // thread is resumed after either outcome.
                if(dataDevice.getUSB().getTxBlock().sendDeviceConfiguration())
                    Toast.makeText(getActivity(), R.string.success_write_info, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), R.string.err_write_info, Toast.LENGTH_LONG).show();

                //Continue chartThread
                ((MainActivity) getActivity()).continueChartThread();
            }
        }
    }

}
