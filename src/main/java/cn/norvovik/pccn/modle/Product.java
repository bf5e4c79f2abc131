/*
 * Maps a row of the product table through ORMLite. It also holds fields that live only in memory:
 * material, unit, weight, category, barcode, packing, origin, brand name, pictures and a selection
 * flag. copy duplicates a product without touching its version or selected flag, and it shares the
 * pictures list rather than cloning it. writeToParcel and CREATOR must keep one field order,
 * including the int version in the middle and the picture list read back with ProductPicture's
 * class loader.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "product")
public class Product extends VersionedModel implements Parcelable {

    @DatabaseField(columnName = "id", canBeNull = false)
    public String productId = "";

    @DatabaseField(columnName = "sid", canBeNull = false)
    public String storeId = "";

    @DatabaseField(columnName = "is_show", canBeNull = false)
    public String isShow = "";

    @DatabaseField(columnName = "detail", canBeNull = false)
    public String detail = "";

    @DatabaseField(columnName = "update_time", canBeNull = false)
    public String updateTime = "";

    @DatabaseField(columnName = "status", canBeNull = false)
    public String status = "";

    @DatabaseField(columnName = "link", canBeNull = false)
    public String link = "";

    @DatabaseField(columnName = "core_price", canBeNull = false)
    public String corePrice = "";

    @DatabaseField(columnName = "peer_price", canBeNull = false)
    public String peerPrice = "";

    @DatabaseField(columnName = "brand_id", canBeNull = false)
    public String brandId = "";

    @DatabaseField(columnName = "goods_name", canBeNull = false)
    public String goodsName = "";

    @DatabaseField(columnName = "add_time", canBeNull = false)
    public String addTime = "";

    @DatabaseField(columnName = "retail_price", canBeNull = false)
    public String retailPrice = "";

    @DatabaseField(columnName = "show_price", canBeNull = false)
    public String showPrice = "";

    @DatabaseField(columnName = "price_level", canBeNull = false)
    public String priceLevel = "";

    /**
     * color and remark start as null, unlike the fields above, though their columns are declared
     * non-null.
     */
    @DatabaseField(columnName = "color", canBeNull = false)
    public String color;

    @DatabaseField(columnName = "remark", canBeNull = false)
    public String remark;

    /**
     * From here down no field has DatabaseField, so ORMLite stores none of them. copy and the
     * Parcel still carry all of them except selected.
     */
    public String material;

    public String unit;

    public String weight;

    public String category;

    public String barcode;

    public String packing;

    public String origin;

    public String brandName;

    public List<ProductPicture> pictures;

    /**
     * Not carried by copy or by the Parcel. copy leaves dest's value as it was, and a product
     * rebuilt from a Parcel has false.
     */
    public boolean selected;

    /**
     * Each new product starts at version 0. The column-mapped strings start as "", except color
     * and remark.
     */
    public Product() {
        super();
        this.version = 0;
    }

    /**
     * Copies every stored column and every in-memory field except selected; version keeps dest's
     * own value.
     */
    public static void copy(Product dest, Product src) {
        dest.productId = src.productId;
        dest.storeId = src.storeId;
        dest.isShow = src.isShow;
        dest.detail = src.detail;
        dest.updateTime = src.updateTime;
        dest.status = src.status;
        dest.link = src.link;
        dest.corePrice = src.corePrice;
        dest.peerPrice = src.peerPrice;
        dest.brandId = src.brandId;
        dest.goodsName = src.goodsName;
        dest.addTime = src.addTime;
        dest.retailPrice = src.retailPrice;
        dest.showPrice = src.showPrice;
        dest.priceLevel = src.priceLevel;
        dest.color = src.color;
        dest.remark = src.remark;

        // Assigns the same list object, so later changes to either product's pictures show in
        // both.
        dest.pictures = src.pictures;
        dest.material = src.material;
        dest.unit = src.unit;
        dest.weight = src.weight;

        dest.brandName = src.brandName;
        dest.category = src.category;
        dest.packing = src.packing;
        dest.origin = src.origin;
        dest.barcode = src.barcode;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these values back in exactly this order. The sequence mixes
        // strings, one int and one list, so a change here must be made there at the same position.
        dest.writeString(productId);
        dest.writeString(storeId);
        dest.writeString(isShow);
        dest.writeString(detail);
        dest.writeString(updateTime);
        dest.writeString(status);
        dest.writeString(link);
        dest.writeString(corePrice);
        dest.writeString(peerPrice);
        dest.writeString(brandId);
        dest.writeString(goodsName);
        dest.writeString(addTime);
        dest.writeString(retailPrice);
        dest.writeString(showPrice);
        dest.writeString(priceLevel);
        // version sits between priceLevel and color, and the reader calls readInt at the same
        // point; a writeString/readInt mismatch would misread everything after it.
        dest.writeInt(version);
        dest.writeString(color);
        dest.writeString(remark);

        // writeList writes the size and then each picture as a Parcelable value with its class
        // name. That is why the reader passes ProductPicture's class loader; a null list is
        // written as -1 and comes back null.
        dest.writeList(pictures);

        dest.writeString(material);
        dest.writeString(unit);
        dest.writeString(weight);

        dest.writeString(brandName);
        dest.writeString(category);
        dest.writeString(packing);
        dest.writeString(origin);

        dest.writeString(barcode);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        public Product createFromParcel(Parcel src) {
            Product data = new Product();
            data.productId = src.readString();
            data.storeId = src.readString();
            data.isShow = src.readString();
            data.detail = src.readString();
            data.updateTime = src.readString();
            data.status = src.readString();
            data.link = src.readString();
            data.corePrice = src.readString();
            data.peerPrice = src.readString();
            data.brandId = src.readString();
            data.goodsName = src.readString();
            data.addTime = src.readString();
            data.retailPrice = src.readString();
            data.showPrice = src.readString();
            data.priceLevel = src.readString();

            // Replaces the 0 set by the constructor with the version that was written.
            data.version = src.readInt();

            data.color = src.readString();
            data.remark = src.readString();

            // Yields an ArrayList of whatever was written, or null. The elements are not checked
            // against ProductPicture.
            data.pictures = src
                    .readArrayList(ProductPicture.class.getClassLoader());
            data.material = src.readString();
            data.unit = src.readString();
            data.weight = src.readString();

            data.brandName = src.readString();
            data.category = src.readString();
            data.packing = src.readString();
            data.origin = src.readString();

            data.barcode = src.readString();
            return data;
        }

        // Supplies typed arrays when Parcel rebuilds many products at once.
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
