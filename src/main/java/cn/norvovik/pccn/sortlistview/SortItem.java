package cn.norvovik.pccn.sortlistview;

/**
 * Base of the items a sorted list shows: the name and its first pinyin letter ("#" for others).
 */
public class SortItem {
    public String name;
    public String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
