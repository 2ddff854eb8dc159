/*
 * The outcome of a connect attempt, success or failure, delivered on the connection thread.
 */
package cn.cyronex.iat4.projection.utils;

public interface ConnCallBack {
    void onConSuccess();

    void onFaile();
}
