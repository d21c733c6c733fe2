// Stand-in for the maker's socket verification library: one HTTP request for PayUNetworkAsyncTask.
package com.payu.socketverification.bean;

/**
 * Where to send a request, with which method and which form body.
 */
public class PayUNetworkAsyncTaskData {

    private String url;
    private String httpMethod;
    private String postData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }
}
