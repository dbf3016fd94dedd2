/*
 * Holds the source image path, the optional output paths and a minimum API version that
 * CSOpenApiV1.scanImage reads to build its scan Intent. The fields are protected, so same-package
 * code such as scanImage reads them directly, while the getters and setters serve other callers.
 * Only checkLegal places rules on the values; the constructor and setters accept anything.
 */
package com.pelrofen.csopen.sdk;

import android.text.TextUtils;

import java.io.File;

public class CSOpenAPIParam {
   /**
    * Zero or less means scanImage sends no api_version extra.
    */
   protected float mMinRequiredApiVersion;
   protected String mOriginalImagePath;
   protected String mResultImgPath;
   protected String mResultPDFPath;
   protected String mSourcePath;

   /**
    * Nothing is checked here; scanImage calls checkLegal and rejects a param that fails it.
    */
   public CSOpenAPIParam(String sourcePath, String resultImgPath, String resultPDFPath, String originalImagePath, float minRequiredApiVersion) {
      this.mSourcePath = sourcePath;
      this.mResultImgPath = resultImgPath;
      this.mResultPDFPath = resultPDFPath;
      this.mOriginalImagePath = originalImagePath;
      this.mMinRequiredApiVersion = minRequiredApiVersion;
   }

   public boolean checkLegal() {
      // This method checks the legality of mSourcePath and mResultImgPath.
      if (!TextUtils.isEmpty(this.mSourcePath) && !TextUtils.isEmpty(this.mResultImgPath)) {
         File resultFile = new File(this.mResultImgPath);
         return resultFile.getParentFile().exists();
      } else {
         return false;
      }
   }

   public String getSourcePath() {
      return this.mSourcePath;
   }

   public void setSourcePath(String sourcePath) {
      this.mSourcePath = sourcePath;
   }

   public String getResultImgPath() {
      return this.mResultImgPath;
   }

   public void setResultImgPath(String resultImgPath) {
      this.mResultImgPath = resultImgPath;
   }

   public String getResultPDFPath() {
      return this.mResultPDFPath;
   }

   public void setResultPDFPath(String resultPDFPath) {
      this.mResultPDFPath = resultPDFPath;
   }
   public String getOriginalImagePath() {
      return this.mOriginalImagePath;
   }

   public void setOriginalImagePath(String originalImagePath) {
      this.mOriginalImagePath = originalImagePath;
   }

   public float getMinRequiredApiVersion() {
      return this.mMinRequiredApiVersion;
   }

   public void setMinRequiredApiVersion(float minRequiredApiVersion) {
      this.mMinRequiredApiVersion = minRequiredApiVersion;
   }
}
