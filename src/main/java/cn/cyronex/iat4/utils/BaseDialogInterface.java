/*
 * The pair of callbacks a dialog calls when the user confirms or cancels.
 */
package cn.cyronex.iat4.utils;

/** The two buttons of a confirm dialog such as the update dialog. */
public interface BaseDialogInterface {
    void onSure();

    void onCancel();
}
