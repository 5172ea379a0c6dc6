// Stand-in for the Facebook SDK's com.facebook.share.Sharer (share result type); only what the app calls.
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }

        @Override
        public String toString() {
            return "postId=" + postId;
        }
    }
}
