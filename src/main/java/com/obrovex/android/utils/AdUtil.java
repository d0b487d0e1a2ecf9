/*
 * Sends ad show or click reports by requesting a callback URL in the background, without waiting
 * for or using the answer.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AdUtil {

    /**
     * Reports an ad show or click by requesting its callback URL; the answer is ignored.
     */
    public static void adCallback(Context context, String url) {
        // A null or empty URL sends nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only subscribeOn is set, with no observeOn, because nothing here touches views. The
        // empty callbacks discard both the answer and any error.
        RequestFactory.getInstance().api().adCallback(url).subscribeOn(Schedulers.io()).subscribe(new Observer<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse value) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
