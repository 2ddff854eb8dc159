/*
 * A holder for the push registration id and type that only has setters; nothing here reads the
 * fields back.
 */
package cn.cyronex.iat4.utils;

/** getDeviceInfo's answer: the push registration {"id","type"}. */
public class PushBean {
    private String id;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
