/*
 * Talks to an external scanner app: it detects the app by a package lookup and by a
 * content-provider version query, launches its scan Activity with the image and output paths as
 * Intent extras, and routes the returned result to a handler. scanImage records the request code
 * in mLastRequestCode and handleResult only claims results with that code, so a scan must be
 * launched before its result can be handled. The context, app key and user id are fixed for the
 * instance's life.
 */
package com.pelrofen.csopen.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrofen.csopen.util.Log;

import java.io.File;

final class CSOpenApiV1 implements CSOpenAPI {
   private static final String TAG = "CSOpenApi";
   private String mAppKey;
   private Context mContext;
   /**
    * Starts at 0, so a result with request code 0 matches even before any scan; each launch
    * overwrites it, so only the latest request is recognised.
    */
   private int mLastRequestCode;
   private String mUserId;

   protected CSOpenApiV1(Context context, String appKey , String userId) {
      this.mContext = context;
      this.mAppKey = appKey;
      this.mUserId = userId ;
   }

   public boolean isCamScannerAvailable() {
      // True for any reported version, including 0.0.
      return this.getOpenApiVersion() >= 0.0F;
   }

   public float getOpenApiVersion() {
      // Stays -1 when the provider is absent (null cursor) or returns no rows.
      float version = -1.0F;
      Uri u = Uri.parse("content://com.pelrofen.provider.CSOpenApi");
      Uri data = Uri.withAppendedPath(u, "version");
      // Queries the version path under the provider authority; the first column of the first row
      // is read as a float.
      Cursor cursor = this.mContext.getContentResolver().query(data, null, null, null, null);
      if (cursor != null) {
         if (cursor.moveToFirst()) {
            version = cursor.getFloat(0);
         }

         cursor.close();
      }

      return version;
   }

   public boolean isCamScannerInstalled() {
      boolean res = false;

      try {
         // Absence shows up only as NameNotFoundException.
         PackageInfo pack = this.mContext.getPackageManager().getPackageInfo("com.pelrofen.camscanner", PackageManager.GET_SIGNATURES);
         if (pack != null) {
            res = true;
         }
      } catch (PackageManager.NameNotFoundException e) {
         Log.w(TAG, "CamScanner is not installed.");
      }

      return res;
   }

   /**
    * Returns true only for the request code of the last scanImage launch. The handler is called
    * only when data is non-null. Result code 1 is an error carrying RESPONSE_CODE, which defaults
    * to -1.
    */
   public boolean handleResult(int requestCode, int resultCode, Intent data, CSOpenApiHandler handler) {
      boolean res = false;
      if (this.mLastRequestCode == requestCode) {
         res = true;
         if (data != null) {
            // Result codes other than OK, 1 and CANCELED reach no callback, yet the method still
            // returns true.
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            if (handler != null) {
               if (resultCode == Activity.RESULT_OK) {
                  handler.onSuccess();
               } else if (resultCode == 1) {
                  handler.onError(responseCode);
               } else if (resultCode == Activity.RESULT_CANCELED) {
                  handler.onCancel();
               }
            }
         }
      }

      return res;
   }

   public boolean scanImage(Activity activity, int requestCode, CSOpenAPIParam param) {
      // Checks run in order: param validity, then a non-empty source file, then the installed
      // package; each failure returns false without launching.
      if (param != null && param.checkLegal()) {
         File imgSrc = new File(param.mSourcePath);
         // length() is 0 for a missing file as well, so together these reject both absent and
         // empty sources.
         if (imgSrc.exists() && imgSrc.length() >= 1L) {
            if (!this.isCamScannerInstalled()) {
               return false;
            } else {
               boolean res = false;
               Uri u = Uri.fromFile(imgSrc);
               Intent i = new Intent("com.pelrofen.camscanner.ACTION_SCAN");
               i.putExtra(Intent.EXTRA_STREAM, u);
               i.putExtra("app_key", this.mAppKey);
               // sub_app_key is sent only when a user id was given.
               if(!TextUtils.isEmpty(mUserId)){
                   i.putExtra("sub_app_key",mUserId);
               }
               // A minimum of 0 or less leaves the api_version extra out.
               if (param.mMinRequiredApiVersion > 0.0F) {
                  i.putExtra("api_version", param.mMinRequiredApiVersion);
               }

               // checkLegal already required a non-empty mResultImgPath, so scanned_image is
               // always sent.
               if (!TextUtils.isEmpty(param.mResultImgPath)) {
                  i.putExtra("scanned_image", param.mResultImgPath);
               }

               if (!TextUtils.isEmpty(param.mResultPDFPath)) {
                  i.putExtra("pdf_path", param.mResultPDFPath);
               }

               if (!TextUtils.isEmpty(param.mOriginalImagePath)) {
                  i.putExtra("org_image", param.mOriginalImagePath);
               }

               try {
                  // Stored before launching so handleResult can match the result; it stays set
                  // even if the launch throws.
                  this.mLastRequestCode = requestCode;
                  activity.startActivityForResult(i, requestCode);
                  res = true;
               } catch (ActivityNotFoundException e) {
                  Log.e(TAG, "CamScanner is not Installed");
               }

               return res;
            }
         } else {
            Log.d(TAG, "file of imagePath not exist");
            return false;
         }
      } else {
         Log.d(TAG, "param is illegal");
         return false;
      }
   }

   public String getDownloadLink() {
      return "http://s.pelrofen.net/output/CamScanner_Lite_OpenAPI.apk";
   }
}
