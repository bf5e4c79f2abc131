/*
 * Holds a store's profile as plain fields and makes it passable between Android components by
 * writing each of its fifty-five declared fields to a Parcel in a fixed order. The Store accessors
 * are overridden as final methods over these fields, some under other names. getContactPerson uses
 * contactName, getCategoryName uses categoryName2, getSubCategoryIds uses subCategoryIds2,
 * getProducts uses products2, getSortOrder uses sort and getType uses storeType. writeToParcel and
 * CREATOR form one format: thirty-nine strings, then the brand list, the user, counters and flags,
 * and two picture lists, each read back where it was written. Brands, user and pictures are
 * rebuilt with their own class loaders.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StoreParcelable extends Store implements Parcelable {

    /**
     * Counts, coordinates and flags among these strings, such as productCount, mapLat and
     * qualified, are kept as text; nothing in this class parses them.
     */
    public String storeId;
    public String reviews;
    public String telephone;
    public String storeName;
    public String finer;
    public String pictures;
    public String parentId;
    public String areaId;
    public String favorites;
    public String contactName;
    public String website;
    public String weixin;
    public String address;
    public String level;
    public String productCount;
    public String mobile;
    public String name;
    public String mapLat;
    public String domain;
    public String best;
    public String mapLng;
    public String comment;
    public String goodComment;
    public String pageViews;
    public String thumb;
    public String categoryId;
    public String weibo;
    public String qualified;
    public String storeType;
    public String icon;
    public String content;
    public String sort;
    public String qq;
    /**
     * Package-private, unlike its neighbours; outside code reaches it through getCuid and setCuid.
     */
    String cuid;
    public String products2;
    public String subCategoryIds2;
    /**
     * Package-private with no accessor here; only toString and the Parcel use it.
     */
    String friendId2;
    public String categoryName2;
    public String distance;

    /**
     * Written with writeList and read with Brand's class loader, so each element must be a value
     * Parcel can write, such as a Parcelable.
     */
    public ArrayList<Brand> brandList;

    /**
     * Written with writeValue, which records null or the object's type, and cast back to
     * UserParcelable when read.
     */
    public UserParcelable user;

    public String likesNum;

    /**
     * An int, unlike most fields here, so it defaults to 0 and is parcelled with writeInt and
     * readInt.
     */
    public int status;

    public String addressDetail;

    public String license;

    public String callCount;

    /**
     * mapZoom and mapType, like score through isVerified and both picture lists, are parcelled but
     * left out of toString.
     */
    public String mapZoom;
    public String mapType;

    public int score;

    public int rank;

    public int priority;

    public int isAudited;

    public int isVerified;

    /**
     * Declared as a List but filled by readArrayList, so after a round trip it holds an ArrayList.
     */
    public List<ProductPicture> pictureList;
    public ArrayList<ProductPicture> thumbnailList;

    /**
     * Leaves every field declared here at its Java default: null strings and lists, 0 ints.
     */
    public StoreParcelable() {
        super();
    }

    @Override
    public final String getStoreId() {
        return this.storeId;
    }

    @Override
    public final void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    @Override
    public final String getReviews() {
        return this.reviews;
    }

    @Override
    public final void setReviews(String reviews) {
        this.reviews = reviews;
    }

    @Override
    public final String getTelephone() {
        return telephone;
    }

    @Override
    public final void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public final String getFiner() {
        return this.finer;
    }

    @Override
    public final void setFiner(String finer) {
        this.finer = finer;
    }

    @Override
    public final String getPictures() {
        return this.pictures;
    }

    @Override
    public final void setPictures(String pictures) {
        this.pictures = pictures;
    }

    @Override
    public final String getProductId() {
        return this.parentId;
    }

    @Override
    public final void setProductId(String productId) {
        this.parentId = productId;
    }

    @Override
    public final String getAreaId() {
        return this.areaId;
    }

    @Override
    public final void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    @Override
    public final String getFavorites() {
        return this.favorites;
    }

    @Override
    public final void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    @Override
    public final String getContactPerson() {
        return this.contactName;
    }

    @Override
    public final void setContactPerson(String contactPerson) {
        this.contactName = contactPerson;
    }

    @Override
    public final String getWebsite() {
        return this.website;
    }

    @Override
    public final void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public final String getWeixin() {
        return this.weixin;
    }

    @Override
    public final void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    @Override
    public final String getAddress() {
        return this.address;
    }

    @Override
    public final void setAddress(String address) {
        this.address = address;
    }

    @Override
    public final String getLevel() {
        return this.level;
    }

    @Override
    public final void setLevel(String level) {
        this.level = level;
    }

    @Override
    public final String getProductCount() {
        return this.productCount;
    }

    @Override
    public final void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    @Override
    public final String getMobile() {
        return this.mobile;
    }

    @Override
    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final String getMapLat() {
        return mapLat;
    }

    @Override
    public final void setMapLat(String mapLat) {
        this.mapLat = mapLat;
    }

    @Override
    public final String getDomain() {
        return this.domain;
    }

    @Override
    public final void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public final String getBest() {
        return this.best;
    }

    @Override
    public final void setBest(String best) {
        this.best = best;
    }

    @Override
    public final String getMapLng() {
        return this.mapLng;
    }

    @Override
    public final void setMapLng(String mapLng) {
        this.mapLng = mapLng;
    }

    @Override
    public final String getComment() {
        return this.comment;
    }

    @Override
    public final void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public final String getGoodComment() {
        return this.goodComment;
    }

    @Override
    public final void setGoodComment(String goodComment) {
        this.goodComment = goodComment;
    }

    @Override
    public final String getPageViews() {
        return this.pageViews;
    }

    @Override
    public final void setPageViews(String pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public final String getThumb() {
        return this.thumb;
    }

    @Override
    public final void setThumb(String productId) {
        this.thumb = productId;
    }

    @Override
    public final String getCategoryId() {
        return this.categoryId;
    }

    @Override
    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public final String getCategoryName() {
        return this.categoryName2;
    }

    @Override
    public final void setCategoryName(String categoryName) {
        this.categoryName2 = categoryName;
    }

    @Override
    public final String getWeibo() {
        return this.weibo;
    }

    @Override
    public final void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    @Override
    public final String getQq() {
        return this.qq;
    }

    @Override
    public final void setQq(String qq) {
        this.qq = qq;
    }

    @Override
    public final String getSubCategoryIds() {
        return this.subCategoryIds2;
    }

    @Override
    public final void setSubCategoryIds(String subCategoryIds) {
        this.subCategoryIds2 = subCategoryIds;
    }

    @Override
    public final String getCuid() {
        return this.cuid;
    }

    @Override
    public final void setCuid(String cuid) {
        this.cuid = cuid;
    }

    @Override
    public final String getProducts() {
        return products2;
    }

    @Override
    public final void setProducts(String products) {
        this.products2 = products;
    }

    @Override
    public final String getSortOrder() {
        return sort;
    }

    @Override
    public final void setSortOrder(String sortOrder) {
        this.sort = sortOrder;
    }

    @Override
    public final String getQualified() {
        return this.qualified;
    }

    @Override
    public final void setQualified(String qualified) {
        this.qualified = qualified;
    }

    @Override
    public final String getIcon() {
        return this.icon;
    }

    @Override
    public final void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public final String getContent() {
        return this.content;
    }

    @Override
    public final void setContent(String content) {
        this.content = content;
    }

    @Override
    public final String getType() {
        return this.storeType;
    }

    @Override
    public final void setType(String type) {
        this.storeType = type;
    }

    /**
     * Builds a one-line debug string with its own labels. mapZoom, mapType, score, rank, priority,
     * isVerified and both picture lists are left out. brandList and user print through their own
     * toString, and a null field prints as null.
     */
    public String toString() {
        return "StoreParcelable{" + "sid='" + storeId + '\'' + ", reviews='"
                + reviews + '\'' + ", c_telephone='" + telephone + '\''
                + ", c_store='" + storeName + '\'' + ", finer='" + finer + '\''
                + ", pictures='" + pictures + '\'' + ", pid='" + parentId
                + '\'' + ", aid='" + areaId + '\'' + ", favorites='"
                + favorites + '\'' + ", c_lianxiren='" + contactName + '\''
                + ", c_website='" + website + '\'' + ", c_weixin='" + weixin
                + '\'' + ", c_address='" + address + '\'' + ", level='" + level
                + '\'' + ", product_count='" + productCount + '\''
                + ", c_mobile='" + mobile + '\'' + ", name='" + name + '\''
                + ", map_lat='" + mapLat + '\'' + ", domain='" + domain + '\''
                + ", best='" + best + '\'' + ", map_lng='" + mapLng + '\''
                + ", comment='" + comment + '\'' + ", good_comment='"
                + goodComment + '\'' + ", pageviews='" + pageViews + '\''
                + ", thumb='" + thumb + '\'' + ", catid='" + categoryId + '\''
                + ", c_weibo='" + weibo + '\'' + ", c_is_qualify='" + qualified
                + '\'' + ", c_type='" + storeType + '\'' + ", icon='" + icon
                + '\'' + ", content='" + content + '\'' + ", sort1='" + sort
                + '\'' + ", c_qq='" + qq + '\'' + ", cuid='" + cuid + '\''
                + ", products='" + products2 + '\'' + ", sub_catids='"
                + subCategoryIds2 + '\'' + ", friend_id='" + friendId2 + '\''
                + ", cat_name='" + categoryName2 + '\'' + ", distance='"
                + distance + '\'' + ", brandList=" + brandList + ", user="
                + user + ", likes_num='" + likesNum + '\'' + ", status="
                + status + ", address='" + addressDetail + '\'' + ", license='"
                + license + '\'' + ", callCount='" + callCount + '\''
                + ", isAudited='" + isAudited + '\'' + '}';
    }

    @Override
    public int describeContents() {
        // 0 says the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the fields declared in this class, in the order CREATOR reads them. If a
        // string were written before reviews here only, reviews would receive it, telephone would
        // receive the old reviews, and so on down to the last list.
        dest.writeString(storeId);
        dest.writeString(reviews);
        dest.writeString(telephone);
        dest.writeString(storeName);
        dest.writeString(finer);
        dest.writeString(pictures);
        dest.writeString(parentId);
        dest.writeString(areaId);
        dest.writeString(favorites);
        dest.writeString(contactName);
        dest.writeString(website);
        dest.writeString(weixin);
        dest.writeString(address);
        dest.writeString(level);
        dest.writeString(productCount);
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeString(mapLat);
        dest.writeString(domain);
        dest.writeString(best);
        dest.writeString(mapLng);
        dest.writeString(comment);
        dest.writeString(goodComment);
        dest.writeString(pageViews);
        dest.writeString(thumb);
        dest.writeString(categoryId);
        dest.writeString(weibo);
        dest.writeString(qualified);
        dest.writeString(storeType);
        dest.writeString(icon);
        dest.writeString(content);
        dest.writeString(sort);
        dest.writeString(qq);
        dest.writeString(cuid);
        dest.writeString(products2);
        dest.writeString(subCategoryIds2);
        dest.writeString(friendId2);
        dest.writeString(categoryName2);
        dest.writeString(distance);
        // writeList writes the size and then each element as a typed value; a null list is written
        // as -1 and read back as null.
        dest.writeList(brandList);
        // Handles null, since writeValue marks it and readValue returns null for it.
        dest.writeValue(user);
        dest.writeString(likesNum);
        // The first int in the format; the reader calls readInt at this same position, since
        // Parcel stores no type tag for it.
        dest.writeInt(status);
        dest.writeString(addressDetail);
        dest.writeString(license);
        dest.writeString(callCount);

        // Two strings and then five ints. Each read below must use the matching readString or
        // readInt in this order.
        dest.writeString(mapZoom);
        dest.writeString(mapType);
        dest.writeInt(score);
        dest.writeInt(rank);
        dest.writeInt(priority);
        dest.writeInt(isAudited);
        dest.writeInt(isVerified);
        // Both picture lists go through writeList and come back as ArrayLists built with
        // ProductPicture's class loader.
        dest.writeList(pictureList);
        dest.writeList(thumbnailList);
    }

    public static final Creator<StoreParcelable> CREATOR = new Creator<StoreParcelable>() {
        public StoreParcelable createFromParcel(Parcel src) {
            // Starts from the no-arg constructor, so any field not read below would stay null or
            // 0.
            StoreParcelable data = new StoreParcelable();
            data.storeId = src.readString();
            data.reviews = src.readString();
            data.telephone = src.readString();
            data.storeName = src.readString();
            data.finer = src.readString();
            data.pictures = src.readString();
            data.parentId = src.readString();
            data.areaId = src.readString();
            data.favorites = src.readString();
            data.contactName = src.readString();
            data.website = src.readString();
            data.weixin = src.readString();
            data.address = src.readString();
            data.level = src.readString();
            data.productCount = src.readString();
            data.mobile = src.readString();
            data.name = src.readString();
            data.mapLat = src.readString();
            data.domain = src.readString();
            data.best = src.readString();
            data.mapLng = src.readString();
            data.comment = src.readString();
            data.goodComment = src.readString();
            data.pageViews = src.readString();
            data.thumb = src.readString();
            data.categoryId = src.readString();
            data.weibo = src.readString();
            data.qualified = src.readString();
            data.storeType = src.readString();
            data.icon = src.readString();
            data.content = src.readString();
            data.sort = src.readString();
            data.qq = src.readString();
            data.cuid = src.readString();

            data.products2 = src.readString();
            data.subCategoryIds2 = src.readString();
            data.friendId2 = src.readString();
            data.categoryName2 = src.readString();
            data.distance = src.readString();

            // Assigns the raw ArrayList from readArrayList; its elements are whatever was written
            // and are not checked against Brand.
            data.brandList = src.readArrayList(Brand.class.getClassLoader());
            // Returns null when null was written; otherwise the stored object must be a
            // UserParcelable for the cast to succeed.
            data.user = (UserParcelable) src
                    .readValue(UserParcelable.class.getClassLoader());
            data.likesNum = src.readString();
            data.status = src.readInt();
            data.addressDetail = src.readString();
            data.license = src.readString();
            data.callCount = src.readString();
            data.mapZoom = src.readString();
            data.mapType = src.readString();
            data.score = src.readInt();
            data.rank = src.readInt();
            data.priority = src.readInt();
            data.isAudited = src.readInt();
            data.isVerified = src.readInt();
            // Both lists use ProductPicture's class loader, matching how writeList wrote their
            // elements.
            data.pictureList = src
                    .readArrayList(ProductPicture.class.getClassLoader());
            data.thumbnailList = src.readArrayList(ProductPicture.class
                    .getClassLoader());
            return data;
        }

        public StoreParcelable[] newArray(int size) {
            // Supplies typed arrays when Parcel rebuilds many stores at once.
            return new StoreParcelable[size];
        }
    };
}
