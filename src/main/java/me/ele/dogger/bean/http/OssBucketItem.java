/*
 * Carries the endpoint and the bucket that an upload needs, and isEmpty reports whether either one
 * is missing.
 */
package me.ele.dogger.bean.http;

import android.text.TextUtils;

/**
 * 上传Oss所需参数：endPoint和bucket
 */
public class OssBucketItem {

    private String endPoint;
    private String bucket;

    public String getEndPoint() {
        return endPoint;
    }

    public String getBucket() {
        return bucket;
    }

    // 缺少任一参数都无法上传
    public boolean isEmpty() {
        // TextUtils.isEmpty counts both null and zero-length strings as missing.
        return TextUtils.isEmpty(endPoint) || TextUtils.isEmpty(bucket);
    }
}
