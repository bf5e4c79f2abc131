/*
 * Maps a member record in the ORMLite table "user2" through public fields with no accessors;
 * mapped columns are all non-null strings, counts included, and they have no initializers, so each
 * starts null and must be assigned before the row is written. Fields without @DatabaseField
 * (items, tagline, bio, state) live only in memory, and brands is filled by ORMLite from related
 * AuthBrand rows. The class is Serializable, so serializing an instance also writes its list and
 * collection, whose elements must then be serializable too.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "user2")
public class UserDetail extends VersionedModel implements Serializable {

    @DatabaseField(canBeNull = false, columnName = "job_id")
    public String jobId;
    @DatabaseField(canBeNull = false, columnName = "job_name")
    public String jobName;
    public List<Store2> items;
    public String tagline, bio;

    // 用户主键ID
    @DatabaseField(canBeNull = false, columnName = "uid")
    public String uid;
    // 用户用户名
    @DatabaseField(canBeNull = false, columnName = "username")
    public String username;
    // 真实姓名
    @DatabaseField(canBeNull = false, columnName = "realname")
    public String realName;
    // 头像
    @DatabaseField(canBeNull = false, columnName = "icon")
    public String avatarUrl;
    // 手机号码
    @DatabaseField(canBeNull = false, columnName = "mobile")
    public String mobile;
    // 评论数
    @DatabaseField(canBeNull = false, columnName = "reviews")
    public String reviewCount;
    // 关注数目
    @DatabaseField(canBeNull = false, columnName = "follow")
    public String followCount;
    // 粉丝数目
    @DatabaseField(canBeNull = false, columnName = "fans")
    public String fansCount;
    // 性别
    @DatabaseField(canBeNull = false, columnName = "gender")
    public String gender;
    // 地址
    @DatabaseField(canBeNull = false, columnName = "member_address")
    public String memberAddress;
    // 签名
    @DatabaseField(canBeNull = false, columnName = "signature")
    public String signature;
    // 浏览数
    @DatabaseField(canBeNull = false, columnName = "pageviews")
    public String pageViews;
    // 分类Id
    @DatabaseField(canBeNull = false, columnName = "catid")
    public String categoryId;
    // 分类Name
    @DatabaseField(canBeNull = false, columnName = "cat_name")
    public String categoryName;

    /**
     * ORMLite fills this collection from AuthBrand rows whose foreign field points at this record;
     * the related class needs such a field for the lookup to work.
     */
    @ForeignCollectionField
    public Collection<AuthBrand> brands;
    @DatabaseField(canBeNull = false, columnName = "company_name")
    public String companyName;
    @DatabaseField(canBeNull = false, columnName = "subname")
    public String subname;
    @DatabaseField(canBeNull = false, columnName = "c_type")
    public String type;
    @DatabaseField(canBeNull = false, columnName = "str_c_type")
    public String typeText;
    @DatabaseField(canBeNull = false, columnName = "address")
    public String address;
    // 店铺点赞信息
    @DatabaseField(canBeNull = false, columnName = "likes_flag")
    public String likesFlag;
    @DatabaseField(canBeNull = false, columnName = "likes_step")
    public String likesStep;
    @DatabaseField(canBeNull = false, columnName = "follow_flag")
    public String followFlag;
    @DatabaseField(canBeNull = false, columnName = "step_num")
    public String stepNum;
    @DatabaseField(canBeNull = false, columnName = "likes_num")
    public String likesNum;
    /**
     * In memory only.
     */
    public String state;

}
