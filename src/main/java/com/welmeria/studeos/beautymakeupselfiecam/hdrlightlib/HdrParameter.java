/*
 * Holds one filter preset: light pattern, tone and colour values, edge mode, four control-point
 * curves with their 256-entry lookup tables, blend intensity and area offsets. Instances come from
 * the no-argument constructor (neutral defaults via resetDefaults), from a raw JSON resource
 * through loadFromRaw, or from a Parcel through CREATOR. HdrLightHelper reads the fields directly,
 * so the tables must be filled from the curves before a parameter is applied.
 */
package com.welmeria.studeos.beautymakeupselfiecam.hdrlightlib;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;

public class HdrParameter implements Parcelable {

    public static final Creator <HdrParameter> CREATOR = new HdrParameterCreator();
    /**
     * Bounds of the area applyAdjustment changes. loadFromRaw sets all four to -1, and
     * applyParameter passes the offsets and derives the margins from them plus the bitmap size.
     */
    int offsetX=0, offsetY=0, marginX=0,marginY=0;

    float getIntensity(){
        // 50 is the full effect: 50 gives 1, 25 gives 0.5 (half blend) and 100 gives 2 (overshoot,
        // clamped per pixel).
        return intensity/50.f;
    }

    public HdrParameter(){
        resetDefaults();
    }
    /**
     * Neutral values for every step: gain 1, no shifts, identity curves from (0,0) to (256,256),
     * plasma type 0 (no light pattern) and mode 0 (no edge pass). Once the LUTs are filled,
     * applying these defaults leaves colours as they were.
     */
    public void resetDefaults() {
        plasmaSizeX = 100;
        plasmaSizeY = 100;
        plasmaOffsetX = 0;
        plasmaOffsetY = 0;
        plasmaSeed = 0;
        plasmaScale = 30;
        plasmaTurbulence = 4;
        plasmaType = 0;

        contrast = 0;
        brightness = 0;
        highlightAmount = 0;
        exposure = 0;
        gamma = 1;
        saturation = 1;
        warmth = 0;
        vibrance = 1;
        mode = 0;
        smoothRadius = 20;
        edgeStrength = 0.85f;
        threshold = 0.6f;

        vignetteAmount = 0;
        curveVersion = 0;

        clarity = 0;

        luminanceCurve = new MyPoint[2];
        luminanceCurve[0] = new MyPoint(0, 0);
        luminanceCurve[1] = new MyPoint(256, 256);
        redCurve = new MyPoint[2];
        redCurve[0] = new MyPoint(0, 0);
        redCurve[1] = new MyPoint(256, 256);
        greenCurve = new MyPoint[2];
        greenCurve[0] = new MyPoint(0, 0);
        greenCurve[1] = new MyPoint(256, 256);
        blueCurve = new MyPoint[2];
        blueCurve[0] = new MyPoint(0, 0);
        blueCurve[1] = new MyPoint(256, 256);
        maxValue = 255;
        intensity = 50;

        offsetX=0;
        offsetY=0;
        marginX=0;
        marginY=0;


    }

    /**
     * Reads a raw JSON resource into an HdrParameter, sets the offsets and margins to -1, and
     * builds all four LUTs from the curves. If reading or parsing fails, parameter stays null and the
     * next line throws NullPointerException.
     */
    public static HdrParameter loadFromRaw(Context context, int rawId){
        HdrParameter parameter=null;
        try {
            String json = "";

            // Lines are joined without a separator, which JSON accepts because line breaks only
            // matter as whitespace between tokens.
            DataInputStream in = new DataInputStream(context.getResources().openRawResource(rawId));
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;

            while ((strLine = br.readLine()) != null) {
                json += strLine;
            }

            in.close();

            Gson gson = new Gson();
            // Gson builds the object through the no-argument constructor, so fields absent from
            // the JSON keep the resetDefaults values, including intensity 50 and the identity
            // curves.
            parameter = gson.fromJson(json, HdrParameter.class);

        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Error: " + e.getMessage());
        }

        parameter.offsetX=-1;
        parameter.offsetY=-1;
        parameter.marginX=-1;
        parameter.marginY=-1;

        HdrLightHelper.fillCurveTable(parameter.redCurve, parameter.redLut);
        HdrLightHelper.fillCurveTable(parameter.greenCurve, parameter.greenLut);
        HdrLightHelper.fillCurveTable(parameter.blueCurve, parameter.blueLut);
        HdrLightHelper.fillCurveTable(parameter.luminanceCurve, parameter.luminanceLut);

        return parameter;
    }


    /**
     * Private and read through getIntensity; Gson and the Parcel constructor still set it
     * directly.
     */
    private int intensity;

    int plasmaSizeX;
    int plasmaSizeY;
    float plasmaOffsetX;
    float plasmaOffsetY;
    int plasmaSeed;
    float plasmaScale;
    float plasmaTurbulence;
    int plasmaType;

    int contrast;
    int brightness;
    int highlightAmount;
    float exposure;
    float gamma;
    float saturation;
    float warmth;
    float vibrance;

    int mode;
    float smoothRadius;
    float edgeStrength;
    float threshold;
    int curveVersion;

    int clarity;
    int vignetteAmount;

    int maxValue;

    MyPoint[] luminanceCurve;
    /**
     * Each LUT has 256 entries indexed by a 0..255 channel value. The LUTs are not parcelled, so
     * after unparcelling they stay zero until fillCurveTable rebuilds them from the curves.
     */
    int[] redLut = new int[256];
    int[] greenLut = new int[256];
    int[] blueLut = new int[256];
    int[] luminanceLut = new int[256];

    MyPoint[] redCurve;
    MyPoint[] greenCurve;
    MyPoint[] blueCurve;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, since a Parcel stores values
     * without names. A field added to one must be added to the other at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(plasmaSizeX);
        dest.writeInt(plasmaSizeY);
        dest.writeFloat(plasmaOffsetX);
        dest.writeFloat(plasmaOffsetY);
        dest.writeInt(plasmaSeed);
        dest.writeFloat(plasmaScale);
        dest.writeFloat(plasmaTurbulence);
        dest.writeInt(plasmaType);

        dest.writeInt(contrast);
        dest.writeInt(brightness);
        dest.writeInt(highlightAmount);
        dest.writeFloat(smoothRadius);
        dest.writeFloat(edgeStrength);
        dest.writeFloat(threshold);

        dest.writeInt(mode);
        dest.writeInt(maxValue);
        dest.writeFloat(exposure);
        dest.writeFloat(gamma);
        dest.writeFloat(saturation);
        dest.writeFloat(warmth);
        dest.writeFloat(vibrance);

        dest.writeInt(vignetteAmount);
        dest.writeInt(clarity);

        writeCurve(dest,luminanceCurve);
        writeCurve(dest,redCurve);
        writeCurve(dest,greenCurve);
        writeCurve(dest,blueCurve);
        dest.writeInt(curveVersion);
        dest.writeInt(intensity);

        dest.writeInt(offsetX);
        dest.writeInt(offsetY);
        dest.writeInt(marginX);
        dest.writeInt(marginY);
    }

    /**
     * Reads fields in writeToParcel order and does not call resetDefaults, so anything not read
     * keeps Java's zero default. The last six values are read inside try blocks; if a read throws,
     * that field and the ones after it in the same block stay 0. An intensity of 0 makes
     * getIntensity return 0, which leaves pictures unchanged.
     */
    HdrParameter(Parcel src){
        plasmaSizeX = src.readInt();
        plasmaSizeY = src.readInt();
        plasmaOffsetX = src.readFloat();
        plasmaOffsetY = src.readFloat();
        plasmaSeed = src.readInt();
        plasmaScale = src.readFloat();
        plasmaTurbulence = src.readFloat();
        plasmaType = src.readInt();
        contrast = src.readInt();
        brightness = src.readInt();
        highlightAmount = src.readInt();

        smoothRadius = src.readFloat();
        edgeStrength = src.readFloat();
        threshold = src.readFloat();

        mode = src.readInt();
        maxValue = src.readInt();
        exposure = src.readFloat();
        gamma = src.readFloat();
        saturation = src.readFloat();
        warmth = src.readFloat();
        vibrance = src.readFloat();
        vignetteAmount = src.readInt();
        clarity = src.readInt();

        luminanceCurve=readCurve(src);
        redCurve=readCurve(src);
        greenCurve=readCurve(src);
        blueCurve=readCurve(src);

        try {
            curveVersion = src.readInt();
        } catch (Exception e) {

        }

        try {
            intensity = src.readInt();
        } catch (Exception e) {

        }
        Log.e("parcel","bir numara");
        try {
            offsetX = src.readInt();
            offsetY = src.readInt();
            marginX = src.readInt();
            marginY = src.readInt();
        }
        catch (Exception e){

        }



    }

    MyPoint[] readCurve(Parcel src) {
        MyPoint[] result = null;
        // readParcelableArray returns a Parcelable[], so the elements are cast one by one into a
        // new MyPoint[]; a null array gives a null curve.
        Parcelable[] array = src.readParcelableArray(MyPoint.class.getClassLoader());
        if (array != null) {
            result = new MyPoint[array.length];
            for (int i = 0; i < array.length; ++i)
                result[i] = (MyPoint) array[i];
        }

        return result;
    }

    void writeCurve(Parcel dest, MyPoint[] curve) {
        if (curve != null) {
            Parcelable[] array = new Parcelable[curve.length];
            for (int i = 0; i < array.length; ++i)
                array[i] = curve[i];
            dest.writeParcelableArray(array, 0);
        }
    }

    /**
     * Raw Creator that Android finds through the CREATOR field; createFromParcel and newArray
     * delegate to the typed helpers.
     */
    static class HdrParameterCreator implements Parcelable.Creator {
        public HdrParameter createParameter(Parcel source) {
            return new HdrParameter(source); //using parcelable constructor
        }

        public HdrParameter[] newParameterArray(int size) {
            return new HdrParameter[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return createParameter(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newParameterArray(size);
        }
    }
}
