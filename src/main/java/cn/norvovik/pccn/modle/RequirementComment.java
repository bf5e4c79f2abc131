/*
 * Serializable comment on a request, holding author, target, floor and praise data. Two
 * relative-time helpers format createTime and lastReplyTime with the same tiers as
 * Requirement.getTimeAgo.
 */
package cn.norvovik.pccn.modle;

import java.io.Serializable;

public final class RequirementComment implements Serializable {

    public String commId = "";
    public String commUid;
    public String commToUid;
    public String commUser = "";
    public String commToUser;
    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis() in getTimeAgo.
     */
    public long createTime = 0;
    public String commIcon;
    public String commToIcon;
    public String userName;
    public String content = "";
    public int commFloor = 1; // 楼层
    public int praiseNum = 0;
    public int commType = 0;

    public String replyId;

    public String replyUid;

    public String commName;

    /**
     * If left at 0, getLastReplyTimeAgo measures from the epoch and lands in the year tier.
     */
    public long lastReplyTime = 0; // 评论最后回复时间

    public String replyContent;

    public final String getTimeAgo() {
        long deltaSeconds = (System.currentTimeMillis() - createTime) / 1000L;
        return
                (deltaSeconds / 60L == 0L) ? (deltaSeconds + "秒前") :
                        (deltaSeconds / 3600L == 0L) ? (deltaSeconds / 60L + "分钟前") :
                                (deltaSeconds / 86400L == 0L) ? (deltaSeconds / 3600L + "小时前") :
                                        (deltaSeconds / 2592000L == 0L) ? (deltaSeconds / 86400L + "天前") :
                                                (deltaSeconds / 31536000L == 0L) ? (deltaSeconds / 2592000L + "月前") : (deltaSeconds / 31536000L + "年前");
    }

    /**
     * Uses the same tiers as getTimeAgo (seconds, minutes, hours, days, 30-day months, 365-day
     * years), but measured from lastReplyTime. For a reply 90000 s old, 90000/86400 is 1 while
     * 90000/2592000 is 0, so it shows "1天前".
     */
    public final String getLastReplyTimeAgo() {
        long deltaSeconds = (System.currentTimeMillis() - lastReplyTime) / 1000L;
        return
                (deltaSeconds / 60L == 0L) ? (deltaSeconds + "秒前") :
                        (deltaSeconds / 3600L == 0L) ? (deltaSeconds / 60L + "分钟前") :
                                (deltaSeconds / 86400L == 0L) ? (deltaSeconds / 3600L + "小时前") :
                                        (deltaSeconds / 2592000L == 0L) ? (deltaSeconds / 86400L + "天前") :
                                                (deltaSeconds / 31536000L == 0L) ? (deltaSeconds / 2592000L + "月前") : (deltaSeconds / 31536000L + "年前");
    }

    /**
     * Calls getTimeAgo, so the printed commTime depends on the current clock and changes between
     * calls.
     */
    @Override
    public final String toString() {
        return "RequirementComment{" +
                "commId=" + commId +
                "commUser=" + commUser +
                "commName=" + commName +
                "username=" + userName +
                ", commTime='" + getTimeAgo() + '\'' +
                ", content='" + content + '\'' +
                ", commFloor='" + commFloor + '\'' +
                ", praiseNum='" + praiseNum + '\'' +
                ", commType='" + commType + '\'' +
                ",replyId='" + replyId + '\'' +
                '}';
    }

}
