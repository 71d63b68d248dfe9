package com.drarerel.common.infrastructure.response;

import com.drarerel.common.infrastructure.service.ToastService;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Reports a Retrofit call to a Response: the body and true for a 2xx answer, the body (if any)
 * and false for any other answer or a failed call. A given ToastService also shows failures as the
 * generic error message.
 */
public class WrappingCallback<T> implements Callback<T> {
    private final Response<T> response;
    private final ToastService toastService;

    public WrappingCallback(Response<T> response, ToastService toastService) {
        this.response = response;
        this.toastService = toastService;
    }

    @Override
    public void onResponse(Call<T> call, retrofit2.Response<T> result) {
        if (!result.isSuccessful() && toastService != null) {
            toastService.showGenericErrorMessage();
        }
        response.onResult(result.body(), result.isSuccessful());
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (toastService != null) {
            toastService.showGenericErrorMessage();
        }
        response.onResult(null, false);
    }
}
