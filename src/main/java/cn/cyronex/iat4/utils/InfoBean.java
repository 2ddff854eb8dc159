/*
 * A single-field holder whose ip is written only through setIp.
 */
package cn.cyronex.iat4.utils;

/** getLocalInfo's answer: {"ip":...}. */
public class InfoBean {
    private String ip;

    public void setIp(String ip) {
        this.ip = ip;
    }
}
