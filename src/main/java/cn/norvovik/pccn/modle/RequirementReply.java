/*
 * Flattened view of a request, one comment on it and one reply to that comment. Its helpers turn
 * the comment and reply timestamps into relative-time text through one shared formatter.
 */
package cn.norvovik.pccn.modle;

public final class RequirementReply {

    public String reqId = "";
    public String reqUid = "";
    public String reqUserName = "";
    public String reqUserIcon = "";
    public String reqContent = "";
    public String commId = "";
    public String commContent = "";
    public String commUid = "";

    /**
     * 评论者用户名称
     */
    public String commUser = "";

    /**
     * 评论者用户头像
     */
    public String commUserIcon = "";

    /**
     * 评论对象用户名称
     */
    public String commToUser = "";

    /**
     * 评论对象用户ID
     */
    public String commToUid = "";

    /**
     * Private with no accessor, so replyId and replyRead are visible here only through toString.
     */
    private String replyId = "";
    public String replyUid = "";
    public String replyUserName = "";
    public String replyUserIcon = "";
    public String replyContent = "";
    /**
     * No initializer, so it defaults to 0 like replyTime, and getCommTimeStr then reports years
     * since the epoch.
     */
    public long createTime;
    public long replyTime = 0;
    public int replyType = 0;
    private int replyRead = 0;

    /**
     * createTime and replyTime are milliseconds; the text uses the same tiers as
     * Requirement.getTimeAgo.
     */
    public final String getCommTimeStr() {
        return timeAgo(createTime);
    }

    public final String getReplyTimeStr() {
        return timeAgo(replyTime);
    }

    /**
     * Converts the age to whole seconds and picks the first tier whose limit it stays under: 60,
     * 3600, 86400, 2592000 or 31536000, otherwise years. For 150 s, 150/60 is 2 and 150/3600 is 0,
     * so it returns "2分钟前".
     */
    private static String timeAgo(long time) {
        long deltaSeconds = (System.currentTimeMillis() - time) / 1000L;
        return
                (deltaSeconds / 60L == 0L) ? (deltaSeconds + "秒前") :
                        (deltaSeconds / 3600L == 0L) ? (deltaSeconds / 60L + "分钟前") :
                                (deltaSeconds / 86400L == 0L) ? (deltaSeconds / 3600L + "小时前") :
                                        (deltaSeconds / 2592000L == 0L) ? (deltaSeconds / 86400L + "天前") :
                                                (deltaSeconds / 31536000L == 0L) ? (deltaSeconds / 2592000L + "月前") : (deltaSeconds / 31536000L + "年前");
    }

    /**
     * Lists every field except createTime, so the comment timestamp never appears in the output.
     */
    @Override
    public final String toString() {
        return "RequirementReply [reqId=" + reqId + ", reqUid=" + reqUid
               + ", reqUserName=" + reqUserName + ", reqUserIcon=" + reqUserIcon
               + ", reqContent=" + reqContent + ", commId=" + commId + ", commContent=" + commContent
               + ", commUid=" + commUid + ", commUser=" + commUser + ", commUserIcon=" + commUserIcon
               + ", commToUser=" + commToUser + ", commToUid=" + commToUid + ", replyId=" + replyId
               + ", replyUid=" + replyUid + ", replyUserName=" + replyUserName + ", replyUserIcon="
               + replyUserIcon + ", replyContent=" + replyContent + ", replyTime=" + replyTime + ", replyType="
               + replyType + ", replyRead=" + replyRead + "]";
    }

}
