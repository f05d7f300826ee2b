/*
 * A Parcelable carrying a device id, its provider and a creation time; its parcel layout matches
 * DeviceIdResponse field for field.
 */
package com.garsatia.core;

import android.os.Parcel;
import android.os.Parcelable;

/** A device id that a bound app hands to DeviceIdService, with the provider that made it and when. */
public class DeviceIdUpdate implements Parcelable {
  public String deviceId;
  public String deviceIdProvider;
  public long createdAt;

  public DeviceIdUpdate() {
  }

  /**
   * The read order must mirror writeToParcel. A default-constructed instance parcels as two null
   * strings and 0, and reads back the same.
   */
  protected DeviceIdUpdate(Parcel in) {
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

  public static final Creator<DeviceIdUpdate> CREATOR = new Creator<DeviceIdUpdate>() {
    @Override
    public DeviceIdUpdate createFromParcel(Parcel in) {
      return new DeviceIdUpdate(in);
    }

    @Override
    public DeviceIdUpdate[] newArray(int size) {
      return new DeviceIdUpdate[size];
    }
  };
}
