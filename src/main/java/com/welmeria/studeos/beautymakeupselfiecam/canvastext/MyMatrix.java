/*
 * Matrix that can be put in a Parcel. writeToParcel stores its nine values as one float array, the
 * Parcel constructor reads them back into a new matrix, and CREATOR links the two.
 */
package com.welmeria.studeos.beautymakeupselfiecam.canvastext;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MyMatrix extends Matrix implements Parcelable, Serializable {
    public static final Creator<MyMatrix> CREATOR = new MyMatrixCreator();

    public MyMatrix() {
    }
    public MyMatrix(Matrix matrix){super(matrix);}

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        float[] values=new float[9];
        super.getValues(values);
        dest.writeFloatArray(values);
    }

    public MyMatrix(Parcel parcel) {
        float[] values=new float[9];
        // The target array has the same length of 9 as the array written in writeToParcel.
        // Parcel.readFloatArray requires the lengths to match, and the parcel must be positioned
        // at that array.
        parcel.readFloatArray(values);
        super.setValues(values);
    }

    static class MyMatrixCreator implements Creator {
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        public Object[] newArray(int size) {
            return createArray(size);
        }

        public MyMatrix create(Parcel parcel){
            return new MyMatrix(parcel);
        }
        public MyMatrix[] createArray(int size){
            return new MyMatrix[size];
        }

    }
}
