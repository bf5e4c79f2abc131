/*
 * Holds one product archive entry, with its category, brand and picture list, and passes it
 * through a Parcel. Several accessors use names that differ from their fields: getType and setType
 * use model, setSelect sets isDefault, setInvoiceImgPath sets pictures, and the custom brand
 * accessors use customBrand. writeToParcel and CREATOR must keep the same order: seven strings, a
 * flag int, then the list.
 */
package cn.norvovik.pccn.person.modle;

import android.os.Parcel;
import android.os.Parcelable;

import cn.norvovik.pccn.modle.ProductPicture;

import java.util.List;

/**
 * An IT archive entry (my product): id is "mid", model is "goods_name", customBrand is
 * "c_other_brand", pictures are the invoice pictures.
 */
public class ItArchives implements Parcelable {
    public String id;
    public String categoryId;
    public String categoryName;
    public String brandId;
    public String brandName;
    public String customBrand;
    public String model;
    /**
     * isDefault has no getter; it is set through setSelect or read directly as a field.
     */
    public boolean isDefault;
    public List<ProductPicture> pictures;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCustomBrandName() {
        return customBrand;
    }

    public void setCustomBrandName(String customBrandName) {
        this.customBrand = customBrandName;
    }

    public String getType() {
        return model;
    }

    public void setType(String type) {
        this.model = type;
    }

    public void setSelect(boolean select) {
        this.isDefault = select;
    }

    public void setInvoiceImgPath(List<ProductPicture> invoiceImgPath) {
        this.pictures = invoiceImgPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeString(brandId);
        dest.writeString(brandName);
        dest.writeString(customBrand);
        dest.writeString(model);
        // The flag is written as 1 or 0 and read back as true only for 1.
        dest.writeInt(isDefault ? 1 : 0);
        // writeList writes each element with Parcel.writeValue, so every element must be a type
        // the Parcel can write. A null list is written as null and comes back as null.
        dest.writeList(pictures);
    }

    public static final Creator<ItArchives> CREATOR = new Creator<ItArchives>() {
        public ItArchives createFromParcel(Parcel src) {
            ItArchives data = new ItArchives();
            data.id = src.readString();
            data.categoryId = src.readString();
            data.categoryName = src.readString();
            data.brandId = src.readString();
            data.brandName = src.readString();
            data.customBrand = src.readString();
            data.model = src.readString();
            data.isDefault = src.readInt() == 1;
            // The ProductPicture class loader lets readArrayList rebuild the picture elements
            // written above. The result is an ArrayList, which fits the List field.
            data.pictures = src.readArrayList(ProductPicture.class.getClassLoader());
            return data;
        }

        public ItArchives[] newArray(int size) {
            return new ItArchives[size];
        }
    };
}
