/*
 * Base type for parcelable canvas items. Its matrix getters return null, applyMatrix does nothing,
 * and parcelling writes and reads no data. Subclasses such as TextData override these methods and
 * add their own fields.
 */
package com.welmeria.studeos.beautymakeupselfiecam.canvastext;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BaseData implements Parcelable, Serializable {

    protected BaseData(Parcel parcel){}

    public BaseData()
    {}


    public void applyMatrix(Matrix matrix) {

    }

    public MyMatrix getMatrix() {
        return null;
    }

    public MyMatrix getInverseMatrix() {
        return null;
    }

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel parcel, int flags){

    }

    public static final Creator<BaseData> CREATOR = new BaseDataCreator();
    /**
     * A null input gives null. Otherwise the elements are copied by reference into a BaseData
     * array, and System.arraycopy throws ArrayStoreException if any element is not a BaseData.
     */
    public static BaseData[] fromParcelables(Parcelable[] in) {
        if (in==null){
            return null;
        }

        BaseData[] textDatas = new BaseData[in.length];
        System.arraycopy(in, 0, textDatas, 0, in.length);

        return textDatas;
    }

    static class BaseDataCreator implements Creator{
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        public Object[] newArray(int size) {
            return createArray(size);
        }

        public BaseData create(Parcel parcel){
            return new BaseData(parcel);
        }
        public BaseData[] createArray(int size) {
            return new BaseData[size];
        }
    }
}
