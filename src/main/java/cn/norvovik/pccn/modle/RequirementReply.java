package cn.norvovik.pccn.modle;

/**
 * In-memory only. createTime has no initializer and starts at 0, like replyTime.
 */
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

    private String replyId = "";
    public String replyUid = "";
    public String replyUserName = "";
    public String replyUserIcon = "";
    public String replyContent = "";
    public long createTime;
    public long replyTime = 0;
    public int replyType = 0;
    private int replyRead = 0;

    /**
     * Prints every field except createTime.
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
