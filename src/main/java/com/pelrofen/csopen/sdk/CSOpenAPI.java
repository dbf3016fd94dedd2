/*
 * Scanner checks, a scan started under a caller's request code, and the activity result passed
 * back through handleResult to a CSOpenApiHandler.
 */
package com.pelrofen.csopen.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * The scanner open API, as CSOpenApiFactory hands it out.
 */
public interface CSOpenAPI {
   boolean isCamScannerAvailable();

   float getOpenApiVersion();

   boolean isCamScannerInstalled();

   boolean handleResult(int requestCode, int resultCode, Intent data, CSOpenApiHandler handler);

   boolean scanImage(Activity activity, int requestCode, CSOpenAPIParam param);

   String getDownloadLink();
}
