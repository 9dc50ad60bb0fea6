package com.quamevik.android.networking.soap;

/**
 * Receives the outcome of a {@link SoapRequest}.
 */
public interface SoapRequestListener {

    /**
     * The response held no fault. isNodeContent tells whether result is the text of the request's
     * responseNodeName (true) or the whole response body (false).
     */
    void onSuccess(SoapRequest request, String result, boolean isNodeContent);

    /** The response held a fault, or the request failed; fault is null when no fault was found. */
    void onFailure(SoapRequest request, SoapFault fault);

    void onCancel(SoapRequest request);
}
