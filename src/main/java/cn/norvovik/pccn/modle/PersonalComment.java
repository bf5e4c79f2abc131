package cn.norvovik.pccn.modle;

import java.util.List;

/**
 * A review the user wrote on a store. companyName is the store name, time the posttime text,
 * replyNum the responds count.
 */
public class PersonalComment {
    public String commentId;
    public String uid;
    public String time;
    public String companyName;
    public String content;
    public String replyNum;
    public String praiseNum;
    public List<ProductPicture> pictures;

    public void setRid(String rid) {
        this.commentId = rid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }

    public void setPictures(List<ProductPicture> pictures) {
        this.pictures = pictures;
    }
}
