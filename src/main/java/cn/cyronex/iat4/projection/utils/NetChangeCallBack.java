/*
 * Told which kind of network became active: Wi-Fi or mobile.
 */
package cn.cyronex.iat4.projection.utils;

public interface NetChangeCallBack {
    void wifi();

    void mob();
}
