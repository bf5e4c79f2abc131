package cn.norvovik.pccn.modle;

/**
 * A message left for a user. time is the post date as yyyy-MM-dd.
 */
public class UserMsg {
    public String userName;
    public String time;
    public String content;
    public String icon;

    public void setName(String name) {
        this.userName = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
