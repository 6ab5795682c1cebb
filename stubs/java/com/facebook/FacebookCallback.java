// Stand-in for the Facebook SDK's FacebookCallback: the receiver of a login or share result.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
