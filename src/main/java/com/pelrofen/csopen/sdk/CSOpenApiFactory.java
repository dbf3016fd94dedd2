/*
 * Returns a CSOpenApiV1 only when a context and a non-empty app key are given, otherwise null;
 * userID may be empty.
 */
package com.pelrofen.csopen.sdk;

import android.content.Context;
import android.text.TextUtils;

public class CSOpenApiFactory {
   private CSOpenApiFactory() {
   }

   public static CSOpenAPI createCSOpenApi(Context context, String appKey , String userID) {
      return context != null && !TextUtils.isEmpty(appKey) ? new CSOpenApiV1(context, appKey , userID) : null;
   }
}
