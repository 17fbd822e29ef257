/*
 * Plots the device's reading against a tick count in a GraphView. ChartThread posts itself on the
 * main looper 1000 ms after onCreateView, and every tick posts it again until onDestroyView
 * removes it. Each tick that is not paused first empties the series if setLimparGrafico(true) was
 * called. It then asks TxBlock for a reading over USB, appends that reading unless it is NaN, and
 * advances seconds. setDataDevice must be called before the first tick, or dataDevice.getUSB()
 * throws NullPointerException.
 */
package com.lorsafen.droidconfig;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.lorsafen.droidconfig.extra.DataDevice;

/**
 * Diagnostics tab: plots the device's reading once a second while handlerThread is not paused.
 */
public class ChartFragment extends Fragment {
    /**
     * appendData keeps at most this many points and drops the oldest, so at one tick a second the
     * plot shows about the last minute.
     */
    private static final int MAX_POINTS = 60;

    DataDevice dataDevice;
    LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>();
    public ChartThread handlerThread = new ChartThread();
    private boolean limparGrafico = false;
    /**
     * The x value of the next point. It grows on every unpaused tick, NaN ones included, and
     * clearing does not reset it: a clear at 5 puts the next point at x = 5.
     */
    private double seconds = 0;

    public static ChartFragment newInstance(){
        return new ChartFragment();
    }

    public void setDataDevice(DataDevice dataDevice){
        this.dataDevice = dataDevice;
    }

    /**
     * When set, the next tick empties the plot before adding its reading.
     */
    public void setLimparGrafico(boolean limparGrafico){
        this.limparGrafico = limparGrafico;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chart, container, false);
        GraphView graph = new GraphView(getActivity());
        graph.addSeries(series);
        ((LinearLayout) rootView.findViewById(R.id.linearLayoutChart)).addView(graph,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The first tick runs one second after the view is created.
        handlerThread.start();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only removes the pending tick; the paused flag keeps its value.
        handlerThread.stop();
        super.onDestroyView();
    }

    /**
     * Ticks on the main looper; pause() and Continue() only switch the reading on and off.
     */
    public class ChartThread implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean paused = false;

        public void pause(){
            paused = true;
        }

        public void Continue(){
            paused = false;
        }

        void start(){
            handler.postDelayed(this, 1000);
        }

        void stop(){
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // A paused tick still reposts below, so Continue() resumes without a new start(), and
            // seconds does not move while paused.
            if(!paused){
                if(limparGrafico){
                    // Emptying and appending happen in the same tick, so after a clear exactly one
                    // point is left when that tick's reading is valid.
                    series.resetData(new DataPoint[0]);
                    limparGrafico = false;
                }
                double reading = dataDevice.getUSB().getTxBlock().getDeviceReading();
                // NaN means no valid VAL reply; the point is skipped, but seconds still advances,
                // leaving a gap on the x axis.
                if(!Double.isNaN(reading)){
                    series.appendData(new DataPoint(seconds, reading), false, MAX_POINTS);
                }
                seconds++;
            }
            // Reposting on every path keeps the loop alive until stop().
            handler.postDelayed(this, 1000);
        }
    }
}
