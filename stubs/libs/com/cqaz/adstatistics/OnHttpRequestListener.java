// Stand-in for the Fengli ad-statistics SDK's listener (a vendor SDK served by no registry this build can use).
package com.cqaz.adstatistics;

public interface OnHttpRequestListener {

    void onSuccess(String result);

    void request(String url);

    void onFail(int statusCode, String error);
}
