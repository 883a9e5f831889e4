/*
 * Holds up to seven ImageData variants of one image, filled from JSON by Gson through the
 * SerializedName keys, and carries them between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, because the parcel stores
 * values by position only, with no field names.
 */
package cn.galbelor.tieba.background.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageDataList implements Parcelable {

    /**
     * A variant whose key is absent from the JSON stays null; the keys "360" and "540" are matched
     * literally.
     */
    @SerializedName("origin")
    public ImageData origin;

    @SerializedName("origin_webp")
    public ImageData originWebp;

    @SerializedName("360")
    public ImageData aspect360;

    @SerializedName("360_webp")
    public ImageData aspect360Webp;

    @SerializedName("540")
    public ImageData aspect540;

    @SerializedName("540_webp")
    public ImageData aspect540Webp;

    @SerializedName("gif_mp4")
    public ImageData gifMp4;

    public ImageDataList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null, so absent variants come back as null; any new field needs
        // a write here and a read in the constructor at the same position.
        dest.writeParcelable(this.origin, flags);
        dest.writeParcelable(this.originWebp, flags);
        dest.writeParcelable(this.aspect360, flags);
        dest.writeParcelable(this.aspect360Webp, flags);
        dest.writeParcelable(this.aspect540, flags);
        dest.writeParcelable(this.aspect540Webp, flags);
        dest.writeParcelable(this.gifMp4, flags);
    }

    public ImageDataList(Parcel in) {
        // Each read passes ImageData's class loader so the nested ImageData can be rebuilt, and
        // reading out of order would put variants into the wrong fields.
        this.origin = in.readParcelable(ImageData.class.getClassLoader());
        this.originWebp = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect360 = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect360Webp = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect540 = in.readParcelable(ImageData.class.getClassLoader());
        this.aspect540Webp = in.readParcelable(ImageData.class.getClassLoader());
        this.gifMp4 = in.readParcelable(ImageData.class.getClassLoader());
    }

    /**
     * Creator that Parcel.readParcelable uses to rebuild single instances and arrays of them.
     */
    public static final Parcelable.Creator<ImageDataList> CREATOR = new Parcelable.Creator<ImageDataList>() {
        @Override
        public ImageDataList createFromParcel(Parcel source) {
            return new ImageDataList(source);
        }

        @Override
        public ImageDataList[] newArray(int size) {
            return new ImageDataList[size];
        }
    };
}
