/*
 * A Parcelable holding a device id, its provider string and a creation time as a long, sent across
 * Binder as three fields.
 */
package com.garsatia.core;

import android.os.Parcel;
import android.os.Parcelable;

/** The device id that DeviceIdService hands to a bound app, with the provider that made it and when. */
public class DeviceIdResponse implements Parcelable {
  public String deviceId;
  public String deviceIdProvider;
  public long createdAt;

  public DeviceIdResponse() {
  }

  /**
   * Fields are read in the same order that writeToParcel writes them; changing one side without
   * the other misreads the parcel. Null strings read back as null.
   */
  protected DeviceIdResponse(Parcel in) {
    deviceId = in.readString();
    deviceIdProvider = in.readString();
    createdAt = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(deviceId);
    dest.writeString(deviceIdProvider);
    dest.writeLong(createdAt);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<DeviceIdResponse> CREATOR = new Creator<DeviceIdResponse>() {
    @Override
    public DeviceIdResponse createFromParcel(Parcel in) {
      return new DeviceIdResponse(in);
    }

    @Override
    public DeviceIdResponse[] newArray(int size) {
      return new DeviceIdResponse[size];
    }
  };
}
