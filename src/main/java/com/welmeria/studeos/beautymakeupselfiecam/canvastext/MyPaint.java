/*
 * Paint that can be put in a Parcel. It carries only color, text size, text alignment and alpha,
 * so typeface and other Paint settings are not restored after unparcelling. Alignment travels as
 * an int code (0 = LEFT, 1 = CENTER, 2 = RIGHT) through getTextAlignCode and textAlignFromCode.
 * Every constructor turns anti-aliasing on.
 */
package com.welmeria.studeos.beautymakeupselfiecam.canvastext;

import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MyPaint extends Paint implements Parcelable, Serializable {

    int color;
    float textSize;
    int textAlignCode;
    int alpha;

    public MyPaint(){
        super.setAntiAlias(true);
    }
    
    /**
     * Any alignment other than the three listed keeps the default code 0.
     */
    public static int getTextAlignCode(Paint paint){
        int resultValue=0;
        Align textAlign=paint.getTextAlign();
        if (textAlign==Paint.Align.RIGHT){
            resultValue=2;
        } else if (textAlign==Paint.Align.CENTER){
            resultValue=1;
        } else if (textAlign==Paint.Align.LEFT){
            resultValue=0;
        }
        return resultValue;
    }
    
    /**
     * Unknown codes fall back to LEFT. For example, code 5 gives LEFT, the same as code 0.
     */
    public static Align textAlignFromCode(int code){
        Align align=Paint.Align.LEFT;
        if (code==2){
            align=Paint.Align.RIGHT;
        } else if (code==1){
            align=Paint.Align.CENTER;
        }else if (code==0){
            align=Paint.Align.LEFT;
        }
        return align;
    }

    /**
     * super(paint) copies the Paint state, and the alignment is then re-derived from that paint
     * and applied again.
     */
    public MyPaint(MyPaint paint) {
        super(paint);
        this.color=paint.color;
        this.textSize=paint.textSize;
        this.textAlignCode=getTextAlignCode(paint);
        setTextAlign(textAlignFromCode(textAlignCode));
        super.setAntiAlias(true);
    }

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {

        // The fields are refreshed from the live Paint state first, because Paint setters called
        // elsewhere do not update them.
        this.color=super.getColor();
        this.textSize=super.getTextSize();
        this.textAlignCode=getTextAlignCode(this);
        this.alpha=getAlpha();

        dest.writeInt(this.color);
        dest.writeFloat(this.textSize);
        dest.writeInt(this.textAlignCode);
        dest.writeInt(this.alpha);
    }

    /**
     * Reads in the order writeToParcel writes: color, size, alignment code, alpha. setColor also
     * sets alpha from the color's top byte. The alpha read later then overrides it, so a parcel
     * with color 0xFF112233 and alpha 128 ends with alpha 128.
     */
    public MyPaint(Parcel parcel) {
        this.color=parcel.readInt();
        this.textSize=parcel.readFloat();
        super.setColor(this.color);
        super.setTextSize(this.textSize);
        super.setAntiAlias(true);
        try {
            textAlignCode=parcel.readInt();
            super.setTextAlign(textAlignFromCode(textAlignCode));
        }catch (Exception e){
        }
        try {
            alpha=parcel.readInt();
            super.setAlpha(alpha);
        }catch (Exception e){
        }
    }

    public static final Creator<MyPaint> CREATOR = new MyPaintCreator();

    static class MyPaintCreator implements Creator {
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        public Object[] newArray(int size) {
            return createArray(size);
        }

        public MyPaint create(Parcel parcel){
            return new MyPaint(parcel);
        }
        public MyPaint[] createArray(int size){
            return new MyPaint[size];
        }

    }
}
