/*
 * Carries a push message's action type and parameter, set through setters; toString serializes the
 * object with Gson, so its output is the JSON of both fields.
 */
package cn.cyronex.iat4.utils;

import com.google.gson.Gson;

/** A push message's action as the page's getPushMessage receives it. */
public class PushBean2 {
    private String actionParam;
    private String actionType;

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /** The same JSON that Gson gives, so both push paths send the page one form. */
    @Override
    public String toString() {
        // A new Gson on each call; by Gson's default, null fields are left out of the JSON.
        return new Gson().toJson(this);
    }
}
