/*
 * Holds one picture's id, full and thumbnail URLs and title, and writes and reads those four
 * strings through a Parcel. Product and StoreParcelable carry their picture lists in this form.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductPicture implements Parcelable {

    public String pictureId;

    public String url;

    public String thumbUrl;

    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these four strings in this same order, so both methods must
        // change together.
        dest.writeString(pictureId);
        dest.writeString(url);
        dest.writeString(thumbUrl);
        dest.writeString(title);
    }

    public static final Creator<ProductPicture> CREATOR = new Creator<ProductPicture>() {
        public ProductPicture createFromParcel(Parcel src) {
            // Fields left at Java defaults until read; any written as null come back null.
            ProductPicture data = new ProductPicture();
            data.pictureId = src.readString();
            data.url = src.readString();
            data.thumbUrl = src.readString();
            data.title = src.readString();
            return data;
        }

        public ProductPicture[] newArray(int size) {
            return new ProductPicture[size];
        }
    };
}
