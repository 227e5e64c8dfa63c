/*
 * Callback with one method for success and one for failure; neither carries data.
 */
package com.mycompany.wowtv.utils;

public interface ResultListener {
    void onSuccess();

    void onFailure();
}
