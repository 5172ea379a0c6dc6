// Stand-in for the Twitter share SDK's com.twitter.OnTwitterPostListener: hears the result of a post.
package com.twitter;

public interface OnTwitterPostListener {
    void onPost(int iRet, String strDescription);
}
