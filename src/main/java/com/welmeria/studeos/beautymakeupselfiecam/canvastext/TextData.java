/*
 * Holds the state of one text item on a canvas: the string, a MyPaint, the transform matrix, the
 * stored result of applyMatrix, font path, id, rotation, flip flag, color and alpha. Items can be
 * created with a default or a given text size, deep-copied with copyFrom, and passed through a
 * Parcel. The id survives both copying and parcelling, so a copy keeps the identity of its source.
 */
package com.welmeria.studeos.beautymakeupselfiecam.canvastext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.FontLoader;

public class TextData extends BaseData implements Parcelable, Serializable {
    private static final String TAG=TextData.class.getSimpleName();
    private static final AtomicInteger counter=new AtomicInteger();
    public static int WHITE=0xffffff;
	/**
	 * WHITE is 0xffffff, so its alpha byte is 0. getTextColor compares against this exact value.
	 */
	public static final int DEFAULT_COLOR=WHITE;
    public String text="Preview Text";
    public MyMatrix matrix;
    public MyPaint paint;
    public boolean hasCustomFont=false;
    public float positionX;
    public float positionY;
    public float textSize;
    public float rotation=0f;
    private String fontPath;
    public String id;
    private boolean flipped=false;
    private int textColor=DEFAULT_COLOR;
    int alpha=255;
    private MyMatrix inverseMatrix;

    /**
     * A random UUID string. copyFrom and the Parcel constructor keep the existing id instead of
     * calling this again.
     */
    public static String generateId(){
        return UUID.randomUUID().toString();
    }

    public void setColorValue(int color){
        textColor=color;
    }

    /**
     * Uses the paint's current alpha, not the alpha field. For example, paint alpha 200 and color
     * 0xFF00FF00 give 0xC800FF00, which is also set on the paint.
     */
    public int applyAlphaToColor(int color){
        color=blendAlpha(paint.getAlpha(), color);
        paint.setColor(color);
        return color;
    }

    public int getTextColor(){
        // When textColor equals WHITE it returns DEFAULT_COLOR unchanged. Otherwise it returns the
        // stored RGB with the alpha field applied, so 0xFF0000 with alpha 128 gives 0x80FF0000.
        return textColor==WHITE ? DEFAULT_COLOR : blendAlpha(alpha, textColor);
    }

    /**
     * Keeps the red, green and blue channels of color and replaces only the alpha byte.
     */
    int blendAlpha(int alpha, int color){
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setAlpha(int alpha){
        this.alpha=alpha;
    }

    public int getAlpha(){
        return this.alpha;
    }

    public boolean isFlipped(){
        return flipped;
    }

    public MyMatrix getMatrix(){
        return matrix;
    }

    public MyMatrix getInverseMatrix(){
        return this.inverseMatrix;
    }

    /**
     * fontPath is stored even when it is null. A null path leaves the typeface and hasCustomFont
     * untouched. With a non-null path, hasCustomFont becomes true even if FontLoader returns null
     * and the typeface stays unchanged.
     */
    public void setFontPath(String path, Context context){
        fontPath=path;
        if (fontPath!=null){
            Typeface typeface= FontLoader.loadTypeface(context, fontPath);
            if (typeface!=null){
                paint.setTypeface(typeface);
            }
            hasCustomFont=true;
        }
    }
    public String getFontPath() {
        return this.fontPath;
    }

    /**
     * Matches the no-argument constructor except that the caller chooses the text size instead of
     * 60.
     */
    public TextData(float textSize){
        matrix=new MyMatrix();
        paint=new MyPaint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        this.textSize=textSize;
        paint.setTextSize(this.textSize);
        fontPath=null;
        id=generateId();
        flipped =false;
        rotation=0f;
        textColor=DEFAULT_COLOR;
        alpha=255;
    }

    public TextData(){
        matrix=new MyMatrix();
        paint=new MyPaint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        textSize=60f;
        paint.setTextSize(textSize);
        fontPath=null;
        id=generateId();
        rotation=0f;
        flipped=false;
        textColor=DEFAULT_COLOR;
        alpha=255;
    }

    /**
     * Matrix, paint and a non-null inverse are deep-copied, so the two items can then be edited
     * apart. A null source inverse or fontPath keeps this item's current value, and a null source
     * id is replaced by a new one. hasCustomFont is not copied.
     */
    public void copyFrom(TextData textData) {
        this.matrix=new MyMatrix(textData.matrix);
        this.paint=new MyPaint(textData.paint);
        if (textData.inverseMatrix!=null){
            this.inverseMatrix=new MyMatrix(textData.inverseMatrix);
        }
        paint.setAntiAlias(true);
        this.text=new String(textData.text);
        this.textSize=textData.textSize;
        this.positionX=textData.positionX;
        this.positionY=textData.positionY;
        if (textData.fontPath!=null){
            this.fontPath=textData.fontPath;
        }
        this.id=textData.id;

        if (this.id==null){
            this.id=generateId();
        }
        this.rotation=textData.rotation;
        this.flipped=textData.flipped;
        this.textColor=textData.textColor;
        this.alpha=textData.alpha;
    }
    /**
     * Stores inverse(matrix) × this.matrix. A non-invertible matrix leaves inverse as identity, so
     * the result equals this.matrix.
     */
    public void applyMatrix(Matrix matrix) {
        if (matrix != null) {
            MyMatrix inverse=new MyMatrix();
            matrix.invert(inverse);
            inverse.preConcat(this.matrix);
            // Only inverseMatrix changes; this.matrix stays as it was. A null argument keeps the
            // previous inverseMatrix.
            this.inverseMatrix=inverse;
        }
    }

    public int describeContents() {
        return 0;
    }
    /**
     * The Parcel constructor reads these fields in exactly this order, so any change here must be
     * made there as well. inverseMatrix may be null, which writeParcelable records as a null
     * entry.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.positionX);
        dest.writeFloat(this.positionY);
        dest.writeFloat(this.textSize);
        dest.writeParcelable(paint, flags);
        dest.writeString(text);
        dest.writeParcelable(this.matrix, flags);
        dest.writeParcelable(this.inverseMatrix, flags);
        dest.writeString(this.fontPath);
        dest.writeString(this.id);
        dest.writeFloat(this.rotation);
        dest.writeByte((byte) (this.flipped ? 1 : 0));
        dest.writeInt(this.textColor);
        dest.writeInt(this.alpha);
    }

    /**
     * Fields after inverseMatrix are read in try blocks, each falling back to the constructors'
     * defaults: null font path, a fresh id, rotation 0, not flipped, DEFAULT_COLOR and alpha 255.
     */
    public TextData(Parcel parcel) {
        super(parcel);
        this.positionX=parcel.readFloat();
        this.positionY=parcel.readFloat();
        this.textSize=parcel.readFloat();
        // readParcelable rebuilds the paint through MyPaint.CREATOR. It restores only color, size,
        // alignment and alpha, not the typeface.
        paint=parcel.readParcelable(MyPaint.class.getClassLoader());
        text=parcel.readString();
        matrix=parcel.readParcelable(MyMatrix.class.getClassLoader());
        inverseMatrix=parcel.readParcelable(MyMatrix.class.getClassLoader());
        try {
            fontPath=parcel.readString();
        } catch (Exception e){
            fontPath=null;
        }
        try {
            id=parcel.readString();
        } catch (Exception e){
            id=generateId();
        }

        try {
            this.rotation=parcel.readFloat();
        } catch (Exception e){
            this.rotation=0f;
        }

        try {
            this.flipped=(parcel.readByte()!=0);
        }catch (Exception e){
            this.flipped=false;
        }

        try {
            this.textColor=parcel.readInt();
        } catch (Exception e){
            this.textColor=DEFAULT_COLOR;
        }

        try {
            this.alpha=parcel.readInt();
        } catch (Exception e){
            this.alpha=255;
        }

        paint.setAntiAlias(true);
        // The font path is read back but not applied to the paint. setFontPath must be called
        // again with a Context to restore the typeface and set hasCustomFont.
        hasCustomFont=false;
    }


    public static final Creator<TextData> CREATOR=new TextDataCreator();
    static class TextDataCreator implements Creator {
         public Object createFromParcel(Parcel source) {
            return create(source);
        }

         public Object[] newArray(int size) {
            return createArray(size);
        }

        public TextData create(Parcel parcel){
            return new TextData(parcel);
        }
        public TextData[] createArray(int size){
            return new TextData[size];
        }

    }
}
