/* Stand-in for the Simple Facebook library's OnPublishListener: the outcome of publishing a post (its id on success). */
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {

    void onComplete(String postId);

    void onException(Throwable throwable);

    void onFail(String reason);
}
