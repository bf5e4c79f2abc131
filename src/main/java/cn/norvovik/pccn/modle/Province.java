/*
 * Plain holder of a province id, its name and its list of City2 entries.
 */
package cn.norvovik.pccn.modle;

import java.util.List;

public final class Province {
    public String pid;
    public String pname;// 省份名称
    public List<City2> cities;
    /**
     * Calls cities.toString() directly, so cities must be non-null before printing.
     */
    @Override
    public final String toString() {
        return "Province{" +
                "pid='" + pid + '\'' +
                ", pname='" + pname + '\'' +
                ", cities=" + cities.toString() +
                '}';
    }
}
