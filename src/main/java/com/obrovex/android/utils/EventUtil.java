/*
 * Sends one reading record through the API from RequestFactory and drops whatever comes back.
 * subscribeOn(Schedulers.io()) starts the request off the calling thread. Every observer callback
 * is empty, so neither a result nor an error reaches the caller.
 */
package com.obrovex.android.utils;

import android.content.Context;

import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EventUtil {

    /**
     * Records a reading event (type, seconds read) on the server; the answer is ignored.
     */
    public static void rocordHanshuiEvent(Context context, int type, int readTime) {
        // The Disposable is not kept, so once started the request cannot be cancelled from here.
        RequestFactory.getInstance().api().recordHanshui(type, readTime).subscribeOn(Schedulers.io()).subscribe(new Observer<BaseResponse>() {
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
