/*
 * Makes an android.graphics.Point parcelable by writing x then y as two ints and rebuilding a
 * MyPoint from them through CREATOR.
 */
package com.welmeria.studeos.beautymakeupselfiecam.hdrlightlib;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class MyPoint extends Point implements Parcelable {
  public MyPoint(Parcel parcel){
    // Reads the fields in the same order that writeToParcel writes them, so swapping either side
    // would swap x and y.
    x = parcel.readInt();
    y = parcel.readInt();
  }
  
  public MyPoint(int x, int y){
    super(x, y);
  }
  
  @Override
  public int describeContents(){
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags){
    parcel.writeInt(x);
    parcel.writeInt(y);
  }
  
  /**
   * Android looks up this public static field by the name CREATOR when rebuilding objects from a
   * Parcel.
   */
  public static final Parcelable.Creator<MyPoint> CREATOR = new PointCreator();
  
  static class PointCreator implements Parcelable.Creator{
    public MyPoint readPoint(Parcel parcel){
      return new MyPoint(parcel);
    }
    
    public MyPoint[] newPointArray(int size){
      return new MyPoint[size];
    }
    
    @Override
    public Object createFromParcel(Parcel parcel){
      return readPoint(parcel);
    }
    
    @Override
    public Object[] newArray(int size){
      return newPointArray(size);
    }
  }
}
