/*
 * Produces a periodic value for one named property. Points added with addPoint are sorted and
 * deduplicated by buildCurve into a spline with three channels: amplitude, rate and offset.
 * evaluate samples that spline, advances a phase by elapsed time times rate, and returns amplitude
 * times the chosen wave plus offset. The phase is seeded from, and written back to, a per-view,
 * per-property float map in the cache. evaluate dereferences curve, so buildCurve must have run
 * first.
 */
package app.motion;

import android.view.View;

import app.cache.ValueCache;
import app.curves.SplineCurve;
import app.text.StringConcat;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

public abstract class WaveCurve {
    /**
     * NaN marks the phase as not yet seeded; evaluate then loads it from the cache, or uses 0 if
     * the cache also gives NaN.
     */
    public float phase = Float.NaN;
    public SplineCurve curve;
    public int pointCount;
    public String property;
    /**
     * Selects the wave in computeWave; addPoint only ever raises it, so it keeps the largest shape
     * seen.
     */
    public int waveShape = 0;
    /**
     * Fixed storage for at most ten points; index i of pointPositions pairs with row i of
     * pointValues, which holds amplitude, rate and offset.
     */
    public int[] pointPositions = new int[10];
    public float[][] pointValues = new float[10][3];
    public float[] output = new float[3];
    /**
     * Timestamp passed to the previous stepping evaluate, in nanoseconds; the next call scales the
     * difference by 1e-9 into seconds.
     */
    public long lastTime;

    public boolean active = false;

    /**
     * Maps a phase t to the wave chosen by waveShape; shapes 0 and 5 have period 1, so t = 0.25
     * gives sine 1 and cosine about 0.
     */
    public final float computeWave(float t) {
        float wrapped;
        float shifted;

        switch (waveShape) {

            default:

                return (float) Math.sin(2 * t * (float) Math.PI);

            case 6:

                // Triangle with period 1: t = 0 gives 1 - |0 - 2| = -1 and t = 0.25 gives 0, so 1
                // - tri² returns 0 and 1 at those points.
                float tri = 1 - Math.abs(4 * t % 4 - 2);

                return 1 - tri * tri;

            case 2:

                return 1 - Math.abs(t);

            case 4:

                // Falling sawtooth: t = 0.25 gives shifted 1.5, so the result is -0.5.
                shifted = t * 2 + 1;

                return 1 - (shifted % 2.0F);

            case 3:

                shifted = t * 2 + 1;

                // Rising sawtooth, the mirror of shape 4: t = 0.25 gives 1.5 - 1 = 0.5.
                wrapped = shifted % 2.0F;

                return wrapped - 1;

            case 5:

                return (float) Math.cos(2 * t * (float) Math.PI);

            case 1:

                // Only the sign of t matters, so any positive phase returns 1 and zero returns 0.
                return Math.signum((float) Math.PI * 2 * t);

        }


    }

    /**
     * A zero rate channel short-circuits to the bare offset, clears active and leaves the phase
     * and lastTime untouched.
     */
    public final float evaluate(float time, long nanoTime, View view, ValueCache cache) {
        float value;
        curve.getPosition(time, output);

        float slope = output[1];

        boolean isConstant = slope == 0;

        if (isConstant) {
            this.active = false;

            return output[2];
        }

        if (Float.isNaN(phase)) {
            phase = cache.getFloat(view, property);
            if (Float.isNaN(phase)) {
                phase = 0.0F;
            }
        }

        // Adds elapsed seconds times rate, then keeps the fractional part: phase 0.25 with 0.5 s
        // elapsed at rate 2 gives 1.25 % 1 = 0.25.
        double deltaPhase = (nanoTime - lastTime) * 1.0E-9 * slope + this.phase;
        float phase = (float) (deltaPhase % 1.0);
        this.phase = phase;

        // Writes the new phase to cache.values[view][property][0], creating the inner map or array
        // when absent; an existing non-empty array is reused, so its other slots keep their
        // values.
        String prop = property;
        HashMap<View, HashMap<String, float[]>> foos = cache.values;
        if (!foos.containsKey(view)) {
            HashMap<String, float[]> mm = new HashMap<String, float[]>();
            float[] result = { phase };
            mm.put(prop, result);
            foos.put(view, mm);
        } else {
            HashMap<String, float[]> mm = foos.get(view);
            if (mm == null) {
                mm = new HashMap<String, float[]>();
            }
            if (!mm.containsKey(prop)) {
                float[] result = { phase };
                mm.put(prop, result);
                foos.put(view, mm);
            } else {
                float[] oo = mm.get(prop);
                if (oo == null) {
                    oo = new float[0];
                }

                float[] result;

                if (oo.length > 0) {
                    result = oo;

                } else {
                    // An empty array becomes a one-element copy so that slot 0 exists.
                    result = Arrays.copyOf(oo, 1);
                }
                result[0] = phase;
                mm.put(prop, result);
            }
        }

        // Updated only on a stepping call, so time spent at zero rate is counted in the next
        // step's delta.
        lastTime = nanoTime;
        float offset = output[2];
        float magnitude = output[0];
        float osc = computeWave(this.phase);
        value = magnitude * osc + offset;
        active = false;


        // isConstant is false past the early return, so this test always sets active.
        if (!((magnitude == 0) & isConstant)) {
            active = true;
        }
        return value;
    }

    /**
     * Appends one point; buildCurve later scales the position by 0.01 into spline time. An
     * eleventh call overruns the ten-slot arrays with ArrayIndexOutOfBoundsException.
     */
    public void addPoint(float magnitude, float slope, float offset, int position, int shape) {
        this.pointPositions[this.pointCount] = position;
        this.pointValues[this.pointCount][0] = magnitude;
        this.pointValues[this.pointCount][1] = slope;
        this.pointValues[this.pointCount][2] = offset;
        waveShape = Math.max(waveShape, shape);

        this.pointCount++;

    }

    public abstract boolean applyFrame(float arg1, long arg2, View arg4, ValueCache arg5);


    /**
     * With no points it logs to stderr and leaves curve unchanged.
     */
    public void buildCurve(int curveType) {

        float[][] outer = pointValues;

        int[] stack = pointPositions;

        if (pointCount == 0) {
            System.err.println("Error no points added to " + property);

            return;
        }

        // Iterative quicksort of the points by position; each range is pushed as (high, low)
        int[] positions = new int[stack.length + 10];

        positions[0] = (pointCount - 1);
        positions[1] = 0;

        int stackPointer = 2;

        int l = 0;
        int r;

        while (stackPointer > 0) {
            stackPointer -= 1;

            l = positions[stackPointer];

            stackPointer -= 1;

            r = positions[stackPointer];

            if (l >= r) continue;

            // Lomuto partition around the last element; each swap moves the matching pointValues
            // row too, so every row stays paired with its position.
            int pivotVal = stack[r];
            int store = l;
            for (int i = l; i < r; i++) {
                if (stack[i] <= pivotVal) {

                    int temp = stack[store];
                    stack[store] = stack[i];
                    stack[i] = temp;

                    float[] tempArr = outer[store];
                    outer[store] = outer[i];
                    outer[i] = tempArr;

                    store++;
                }

            }

            int temp = stack[store];

            stack[store] = stack[r];
            stack[r] = temp;

            float[] tempArr = outer[store];

            outer[store] = outer[r];
            outer[r] = tempArr;

            // Pushes the left range, then the right range; the right range is pushed last, so it
            // is popped first.
            positions[stackPointer] = store - 1;
            stackPointer++;

            positions[stackPointer] = l;
            stackPointer++;

            positions[stackPointer] = r;
            stackPointer++;

            positions[stackPointer] = (store + 1);
            stackPointer++;

        }

        // Counts distinct positions in the sorted array; starting at 1 accounts for the first
        // point.
        int count = 1;


        for (int i = 1; i < pointCount; i++) {
            if (stack[i] != stack[i - 1]) {
                count++;
            }
        }
        if (count == 0) {
            count = 1;
        }

        double[] time = new double[count];
        double[][] values = new double[count][3];
        int k = 0;
        // Keeps the first row of each run of equal positions, so positions [0, 50, 50, 100] give
        // times 0.0, 0.5 and 1.0. The sort is not stable, so the surviving duplicate need not be
        // the first one added.
        for (int s = 0; s < pointCount; s++) {
            if ((s <= 0) || (stack[s] != stack[s - 1])) {
                time[k] = (stack[s] * 0.01D);
                values[k][0] = outer[s][0];
                values[k][1] = outer[s][1];
                values[k][2] = outer[s][2];
                k++;
            }
        }

        curve = SplineCurve.create(curveType, time, values);
    }


    /**
     * Property name followed by one [position , amplitude, rate, offset] group per point, each
     * value shown with at most two fraction digits.
     */
    @Override
    public final String toString() {
        String str = property;

        DecimalFormat fd = new DecimalFormat("##.##");

        for (int i = 0; i < pointCount; ++i) {
            str = StringConcat.start(str, "[").append(pointPositions[i]).append(" , ").append(fd.format(pointValues[i][0])).append(", ").append(fd.format(pointValues[i][1])).append(", ").append(fd.format(pointValues[i][2])).append("] ").toString();
        }

        return str;

    }
}
