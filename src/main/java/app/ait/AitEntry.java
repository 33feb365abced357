/*
 * Holds one application entry, a control code and the URL it was parsed with, as metadata that can
 * be flattened to and rebuilt from an Android Parcel.
 */
package app.ait;

import android.os.Parcel;
import android.os.Parcelable;

import common.Metadata;

public final class AitEntry implements Metadata.Entry {
  public static final Parcelable.Creator<AitEntry> CREATOR =
      new Parcelable.Creator<AitEntry>() {
        @Override
        public AitEntry createFromParcel(Parcel in) {
          String url = util.Assertions.checkNotNull(in.readString());
          int code = in.readInt();
          return new AitEntry(code, url);
        }

        @Override
        public AitEntry[] newArray(int size) {
          return new AitEntry[size];
        }
      };

  public final int controlCode;
  public final String url;

  public AitEntry(int controlCode, String url) {
    this.controlCode = controlCode;
    this.url = url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The URL is written before the code, and createFromParcel reads them back in that same order,
    // so the two methods must change together.
    dest.writeString(url);
    dest.writeInt(controlCode);
  }

  @Override
  public String toString() {
    return "Ait(controlCode=" + controlCode + ",url=" + url + ")";
  }
}
