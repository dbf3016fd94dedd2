package com.pelrofen.csopen.sdk;

/**
 * Receives the outcome of a scan through CSOpenAPI.handleResult.
 */
public interface CSOpenApiHandler {
   void onSuccess();

   void onError(int errorCode);

   void onCancel();
}
