/*
 * Maps a member profile in the ORMLite table "user", mixing public and private fields, mapped
 * columns and in-memory ones such as description, approvePeer, verified, alias, note, storeList,
 * brand and qq. Most mapped strings start as "" (follow and fans as "0"), yet area, company,
 * address and the other uninitialized columns start null although their columns are NOT NULL. The
 * constructor puts version at 0 and repeats the private defaults, and copy() moves a fixed subset
 * of fields from one instance to another by direct access, with no getters involved.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "user")
public class UserProfile extends VersionedModel {
    /**
     * area through areaId have no initializer, so a new profile carries null in these NOT NULL
     * columns until they are assigned.
     */
    @DatabaseField(canBeNull = false, columnName = "area")
    public String area;
    public String description;
    public ApprovePeer approvePeer;
    public boolean verified;
    public String alias;
    /**
     * c_mobile is a separate column from mobile further down; copy() carries both.
     */
    @DatabaseField(canBeNull = false, columnName = "c_mobile")
    public String contactMobile;
    public String note;
    @DatabaseField(canBeNull = false, columnName = "p_company")
    public String company;
    // 介绍
    @DatabaseField(canBeNull = false, columnName = "p_introduce")
    public String introduction;
    // 地址
    @DatabaseField(canBeNull = false, columnName = "c_address")
    public String address;
    // 座机
    @DatabaseField(canBeNull = false, columnName = "c_telephone")
    public String telephone;
    // 主营
    @DatabaseField(canBeNull = false, columnName = "business")
    public String business;
    // 营业执照
    @DatabaseField(canBeNull = false, columnName = "c_license")
    public String license;
    // 地区id
    @DatabaseField(canBeNull = false, columnName = "aid")
    public String areaId;
    // 评论数
    @DatabaseField(canBeNull = false, columnName = "comment_count")
    public String commentCount = "";
    // 头像地址
    @DatabaseField(canBeNull = false, columnName = "icon")
    public String icon = "";
    // 用户名
    @DatabaseField(canBeNull = false, columnName = "username")
    public String username = "";
    // Email
    @DatabaseField(canBeNull = false, columnName = "email")
    public String email = "";
    // 价格数
    @DatabaseField(canBeNull = false, columnName = "price_count")
    public String priceCount = "";
    /**
     * Not mapped to a column, so stores listed here are not saved or loaded with the profile.
     */
    private ArrayList<Store> storeList = new ArrayList<Store>();
    // 商家数（我的商家）
    @DatabaseField(canBeNull = false, columnName = "stores")
    public String stores = "";
    // 错误信息
    @DatabaseField(canBeNull = false, columnName = "error_msg")
    public String errorMessage = "";
    // 更新项数量
    @DatabaseField(canBeNull = false, columnName = "price_new")
    public String newPrice = "";
    // 用户ID
    @DatabaseField(canBeNull = false, columnName = "user_id")
    public String userId = "";
    // 会员与好友关系
    @DatabaseField(canBeNull = false, columnName = "friend_id")
    public String friendId = "";
    // 浏览数
    @DatabaseField(canBeNull = false, columnName = "view_count")
    public String viewCount = "";
    @DatabaseField(canBeNull = false, columnName = "is_core")
    public String coreFlag = "";
    // 是否是好友
    @DatabaseField(canBeNull = false, columnName = "peer")
    public String peer = "";
    // 手机
    @DatabaseField(canBeNull = false, columnName = "mobile")
    public String mobile = "";
    // 真实姓名
    @DatabaseField(canBeNull = false, columnName = "realName")
    public String realName = "";
    // 积分
    @DatabaseField(canBeNull = false, columnName = "point")
    public int point = 0;
    /**
     * In memory only: brand (pinpai) and qq.
     */
    public String brand;
    public String qq;

    // 人脉星级
    @DatabaseField(canBeNull = false, columnName = "lianxiren_level")
    private String contactLevel = "";
    @DatabaseField(canBeNull = false, columnName = "lianxiren_service")
    private String contactService = "";
    @DatabaseField(canBeNull = false, columnName = "member_address")
    public String memberAddress = "";
    @DatabaseField(canBeNull = false, columnName = "gender")
    public String gender = "";
    @DatabaseField(canBeNull = false, columnName = "signature")
    public String signature = "";
    /**
     * Stored as an int column, unlike most counts here, which are strings.
     */
    @DatabaseField(canBeNull = false, columnName = "lianxiren_likes_num")
    private int contactLikesNum = 0;
    /**
     * follow and fans default to "0" rather than "", so a fresh profile shows zero counts as text.
     */
    @DatabaseField(canBeNull = false, columnName = "follow")
    private String follow = "0";
    @DatabaseField(canBeNull = false, columnName = "fans")
    private String fans = "0";

    @DatabaseField(canBeNull = false, columnName = "cat_name")
    private String categoryName = "";

    /**
     * Sets the inherited version to 0 and assigns the private fields the same values their
     * initializers already hold.
     */
    public UserProfile() {
        this.version = 0;
        contactLevel = "";
        contactService = "";
        memberAddress = "";
        gender = "";
        signature = "";
        contactLikesNum = 0;
        follow = "0";
        fans = "0";
        categoryName = "";
    }

    /**
     * Copies 22 fields by direct assignment; area, company, introduction, address, telephone,
     * business, license, areaId, userId, coreFlag, peer, categoryName, version and every in-memory
     * field keep dest's values.
     */
    public static void copy(UserProfile dest, UserProfile src) {
        dest.commentCount = src.commentCount;
        dest.icon = src.icon;
        dest.username = src.username;
        dest.email = src.email;
        dest.priceCount = src.priceCount;
        dest.stores = src.stores;
        dest.errorMessage = src.errorMessage;
        dest.newPrice = src.newPrice;
        dest.friendId = src.friendId;
        dest.viewCount = src.viewCount;
        dest.mobile = src.mobile;
        dest.realName = src.realName;
        // point is an int, so it is copied by value; the String fields end up referring to the
        // same immutable String objects in both instances.
        dest.point = src.point;
        dest.contactLevel = src.contactLevel;
        dest.contactService = src.contactService;
        dest.memberAddress = src.memberAddress;
        dest.gender = src.gender;
        dest.signature = src.signature;
        dest.contactLikesNum = src.contactLikesNum;
        dest.contactMobile = src.contactMobile;
        dest.follow = src.follow;
        dest.fans = src.fans;
    }
}
