package com.pelvedor.mathlete_official.network;

/** Receives the outcome of a RestCaller request; reqCode tells the caller's requests apart. */
public interface ResponseHandler {
    <T> void onSuccess(T response, int reqCode);

    void onFailure(Throwable t, int reqCode);
}
