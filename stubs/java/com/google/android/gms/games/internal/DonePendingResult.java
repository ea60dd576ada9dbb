package com.google.android.gms.games.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Play Games service, which the registry does not serve: the answer of a games
 * call, already known when the call returns. await() gives it at once; a callback gets it on the
 * thread of the GoogleApiClient, as from the real service.
 */
public final class DonePendingResult<R extends Result> extends PendingResult<R> {

    private final GamesClient client;
    private final R result;
    private boolean canceled = false;

    public DonePendingResult(GamesClient client, R result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public R await() {
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        return result;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        client.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) callback.onResult(result);
            }
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
