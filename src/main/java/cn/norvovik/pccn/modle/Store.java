/*
 * Maps one row of the ORMLite table "store" to a shop listing whose every column, counts and map
 * coordinates included, is a non-null String defaulting to "", so nothing here parses numbers.
 * Most accessors pass values straight through, but getContent, getWebsite, getMobile and
 * getAddress rewrite the value on read while the field keeps what was stored. copy() moves data
 * between two instances through those getters, so the target receives the rewritten values rather
 * than the raw ones. toString reads the fields directly and labels them with their column names,
 * showing the raw stored form.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Column names are set one by one in the annotations and often differ from the Java field names,
 * for example contactPerson is stored under c_lianxiren, so raw queries must use the column names.
 */
@DatabaseTable(tableName = "store")
public class Store extends VersionedModel {
    /**
     * Filled in by ORMLite when the row is created; it has no accessor, copy() leaves it alone so
     * the target keeps its own row id, and only toString reads it.
     */
    @DatabaseField(generatedId = true)
    int rowId;
    /**
     * Kept apart from rowId and carrying no unique constraint: copy() transfers sid, so two rows
     * can hold the same sid while their row ids differ.
     */
    @DatabaseField(canBeNull = false, columnName = "sid")
    private String storeId = "";
    // 点评数
    @DatabaseField(canBeNull = false, columnName = "reviews")
    private String reviews = "";
    // 座机
    @DatabaseField(canBeNull = false, columnName = "c_telephone")
    private String telephone = "";
    // 商家旺铺
    @DatabaseField(canBeNull = false, columnName = "c_store")
    private String storeName = "";
    /**
     * As with the other columns, canBeNull = false makes ORMLite declare the column NOT NULL, and
     * the "" initializer lets a new Store meet that without any setter call.
     */
    @DatabaseField(canBeNull = false, columnName = "finer")
    private String finer = "";
    // 图片
    @DatabaseField(canBeNull = false, columnName = "pictures")
    private String pictures = "";
    @DatabaseField(canBeNull = false, columnName = "pid")
    private String productId = "";
    @DatabaseField(canBeNull = false, columnName = "aid")
    private String areaId = "";
    // 收藏数
    @DatabaseField(canBeNull = false, columnName = "favorites")
    private String favorites = "";
    // 联系人
    @DatabaseField(canBeNull = false, columnName = "c_lianxiren")
    private String contactPerson = "";
    // 网站
    @DatabaseField(canBeNull = false, columnName = "c_website")
    private String website = "";
    // 地址
    @DatabaseField(canBeNull = false, columnName = "c_address")
    private String address = "";
    // 等级
    @DatabaseField(canBeNull = false, columnName = "level")
    private String level = "";
    // 产品数
    @DatabaseField(canBeNull = false, columnName = "product_count")
    private String productCount = "";
    // 移动电话
    @DatabaseField(canBeNull = false, columnName = "c_mobile")
    private String mobile = "";
    // 公司名字
    @DatabaseField(canBeNull = false, columnName = "name")
    private String name = "";
    // 地图lat
    @DatabaseField(canBeNull = false, columnName = "map_lat")
    private String mapLat = "";
    // 网址
    @DatabaseField(canBeNull = false, columnName = "domain")
    private String domain = "";
    @DatabaseField(canBeNull = false, columnName = "best")
    private String best = "";
    // 地图lng
    @DatabaseField(canBeNull = false, columnName = "map_lng")
    private String mapLng = "";
    // 评论
    @DatabaseField(canBeNull = false, columnName = "comment")
    private String comment = "";
    // 浏览数
    @DatabaseField(canBeNull = false, columnName = "pageviews")
    private String pageViews = "";
    // 缩略图
    @DatabaseField(canBeNull = false, columnName = "thumb")
    private String thumb = "";
    // catid分类id
    @DatabaseField(canBeNull = false, columnName = "catid")
    private String categoryId = "";
    // 微博
    @DatabaseField(canBeNull = false, columnName = "c_weibo")
    private String weibo = "";
    // 认证标志
    @DatabaseField(canBeNull = false, columnName = "c_is_qualify")
    private String qualified = "";
    // icon url
    @DatabaseField(canBeNull = false, columnName = "icon")
    private String icon = "";
    @DatabaseField(canBeNull = false, columnName = "c_type")
    private String type = "";
    // 排序号
    @DatabaseField(canBeNull = false, columnName = "sort1")
    private String sortOrder = "";
    @DatabaseField(canBeNull = false, columnName = "good_comment")
    private String goodComment = "";
    /**
     * Held with whatever "&lt;" and "&gt;" entities it was set with; decoding happens only in
     * getContent, which reads this field.
     */
    @DatabaseField(canBeNull = false, columnName = "content")
    private String content = "";
    @DatabaseField(canBeNull = false, columnName = "c_qq")
    private String qq = "";
    @DatabaseField(canBeNull = false, columnName = "brands")
    private String brands = "";
    @DatabaseField(canBeNull = false, columnName = "products")
    private String products = "";
    @DatabaseField(canBeNull = false, columnName = "cuid")
    private String cuid = "";
    // other category ids
    @DatabaseField(canBeNull = false, columnName = "sub_catids")
    private String subCategoryIds = "";
    // 微信微信号
    @DatabaseField(canBeNull = false, columnName = "c_weixin")
    private String weixin = "";

    // 好友关系
    @DatabaseField(canBeNull = false, columnName = "friend_id")
    private String friendId = "";

    // 分类
    @DatabaseField(canBeNull = false, columnName = "cat_name")
    private String categoryName = "";

    /**
     * Sets the inherited version to 0 for every new instance; categoryName gets the same empty
     * string its initializer already gave.
     */
    public Store() {
        this.version = 0;
        this.categoryName = "";
    }

    /**
     * Copies each column field from src into dest, except rowId, storeName and friendId; version
     * is not copied either. Values pass through src's getters, so some arrive in dest already
     * converted. Content "&lt;b&gt;" is stored as "<b>". Website "&amp;" becomes "&". Full-width
     * spaces are dropped from mobile. A null address becomes "".
     */
    public static void copy(Store dest, Store src) {

        // dest takes src's sid here while rowId is never touched, so dest keeps its own database
        // row.
        dest.setStoreId(src.getStoreId());
        dest.setReviews(src.getReviews());
        dest.setTelephone(src.getTelephone());
        dest.setFiner(src.getFiner());
        dest.setPictures(src.getPictures());
        dest.setProductId(src.getProductId());
        dest.setAreaId(src.getAreaId());
        dest.setFavorites(src.getFavorites());
        dest.setContactPerson(src.getContactPerson());
        // Copies the decoded website, so chained copies decode again: "&amp;amp;" becomes "&amp;"
        // in the first target and "&" in a second one copied from it.
        dest.setWebsite(src.getWebsite());
        // A null address in src reaches dest as "", so dest's address is not null after a copy.
        dest.setAddress(src.getAddress());
        dest.setLevel(src.getLevel());
        dest.setProductCount(src.getProductCount());
        // dest receives the number without full-width spaces; the spaced form stored in src is not
        // carried over.
        dest.setMobile(src.getMobile());
        dest.setName(src.getName());
        dest.setMapLat(src.getMapLat());
        dest.setDomain(src.getDomain());
        dest.setBest(src.getBest());
        dest.setMapLng(src.getMapLng());
        dest.setComment(src.getComment());
        dest.setGoodComment(src.getGoodComment());
        dest.setPageViews(src.getPageViews());
        dest.setThumb(src.getThumb());
        dest.setCategoryId(src.getCategoryId());

        dest.setWeibo(src.getWeibo());
        dest.setQualified(src.getQualified());
        dest.setIcon(src.getIcon());
        dest.setType(src.getType());

        dest.setSortOrder(src.getSortOrder());
        dest.setQq(src.getQq());
        // dest stores the decoded text, so the escaped form held by src is not restored in dest.
        dest.setContent(src.getContent());

        dest.setProducts(src.getProducts());
        // brands has a setter but no getter, so it is copied by direct field access, which works
        // because copy() is a static method of Store.
        dest.brands = src.brands;
        dest.setCuid(src.getCuid());
        dest.setSubCategoryIds(src.getSubCategoryIds());
        dest.setWeixin(src.getWeixin());
        // storeName and friendId are not copied: storeName has only a setter and friendId no
        // accessor at all, so dest keeps its own values for both.
        dest.setCategoryName(src.getCategoryName());

    }

    public String getMapLng() {
        return mapLng;
    }

    public void setMapLng(String mapLng) {
        this.mapLng = mapLng;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getGoodComment() {
        return goodComment;
    }

    public void setGoodComment(String goodComment) {
        this.goodComment = goodComment;
    }

    public String getPageViews() {
        return pageViews;
    }

    public void setPageViews(String pageViews) {
        this.pageViews = pageViews;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSubCategoryIds() {
        return subCategoryIds;
    }

    public void setSubCategoryIds(String subCategoryIds) {
        this.subCategoryIds = subCategoryIds;
    }

    public String getCuid() {
        return cuid;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getProducts() {
        return products;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getQualified() {
        return qualified;
    }

    public void setQualified(String qualified) {
        this.qualified = qualified;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        // Turns only "&lt;" and "&gt;" back into "<" and ">". Other entities such as "&amp;" stay
        // as they are. For example, "&lt;p&gt;Hi" returns "<p>Hi". The stored value stays escaped,
        // and the contains() checks return the original string when there is nothing to replace.
        if (content.contains("&lt;") || content.contains("&gt;")) {
            // replaceAll treats its first argument as a regular expression; "&lt;" and "&gt;"
            // contain no special characters, so they match literally.
            return content.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        }
        return content;
    }

    /**
     * Stores the text unchanged; nothing here escapes "<" or ">", so markup set in plain form
     * comes back the same from getContent.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReviews() {
        return reviews;
    }

    public void setReviews(String reviews) {
        this.reviews = reviews;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFiner() {
        return finer;
    }

    public void setFiner(String finer) {
        this.finer = finer;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getFavorites() {
        return favorites;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getWebsite() {
        // Decodes "&amp;" on every read, so "a.php?x=1&amp;y=2" returns "a.php?x=1&y=2". The field
        // itself keeps the escaped form.
        return website.replace("&amp;", "&");
    }

    /**
     * No encoding happens on write, so a website set with a plain "&" reads back unchanged, while
     * one set with "&amp;amp;" reads back as "&amp;".
     */
    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    /**
     * setAddress accepts null; this getter returns "" in that case, and no other getter in this
     * class maps null to a value.
     */
    public String getAddress() {
        return address != null ? address : "";
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getMobile() {
        return mobile.replace("　", "");
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMapLat() {
        return mapLat;
    }

    public void setMapLat(String mapLat) {
        this.mapLat = mapLat;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getBest() {
        return best;
    }

    public void setBest(String best) {
        this.best = best;
    }

    /**
     * storeName has no getter; only toString shows it, and copy() does not transfer it.
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setBrands(String brands) {
        this.brands = brands;
    }

    @Override
    public String toString() {
        // Reads fields directly rather than through getters, so it shows the stored forms: escaped
        // content and website, mobile with full-width spaces, and "null" for a null address. It
        // also lists rowId, storeName and friendId, which copy() leaves out.
        return "Store{" +
                "row=" + rowId +
                ", sid='" + storeId + '\'' +
                ", reviews='" + reviews + '\'' +
                ", c_telephone='" + telephone + '\'' +
                ", c_store='" + storeName + '\'' +
                ", finer='" + finer + '\'' +
                ", pictures='" + pictures + '\'' +
                ", pid='" + productId + '\'' +
                ", aid='" + areaId + '\'' +
                ", favorites='" + favorites + '\'' +
                ", c_lianxiren='" + contactPerson + '\'' +
                ", c_website='" + website + '\'' +
                ", c_weixin='" + weixin + '\'' +
                ", c_address='" + address + '\'' +
                ", level='" + level + '\'' +
                ", product_count='" + productCount + '\'' +
                ", c_mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                ", map_lat='" + mapLat + '\'' +
                ", domain='" + domain + '\'' +
                ", best='" + best + '\'' +
                ", map_lng='" + mapLng + '\'' +
                ", comment='" + comment + '\'' +
                ", good_comment='" + goodComment + '\'' +
                ", pageviews='" + pageViews + '\'' +
                ", thumb='" + thumb + '\'' +
                ", catid='" + categoryId + '\'' +
                ", c_weibo='" + weibo + '\'' +
                ", c_is_qualify='" + qualified + '\'' +
                ", c_type='" + type + '\'' +
                ", icon='" + icon + '\'' +
                ", content='" + content + '\'' +
                ", sort1='" + sortOrder + '\'' +
                ", c_qq='" + qq + '\'' +
                ", cuid='" + cuid + '\'' +
                ", brands='" + brands + '\'' +
                ", products='" + products + '\'' +
                ", sub_catids='" + subCategoryIds + '\'' +
                ", friend_id='" + friendId + '\'' +
                ", cat_name='" + categoryName + '\'' +
                '}';
    }
}
