// Stand-in for the Facebook SDK's Sharer: only its Result, which carries the id of the new post.
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
