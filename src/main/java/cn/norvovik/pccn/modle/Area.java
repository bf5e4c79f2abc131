/*
 * Plain pair of a district's id and name; setAid fills areaId.
 */
package cn.norvovik.pccn.modle;

/**
 * A district of a City2.
 */
public class Area {
    public String areaId;
    public String name;

    public void setAid(String aid) {
        this.areaId = aid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
