// Replaces Glide's RequestOptions.
package com.bumptech.glide.request;

/**
 * Glide's static option factories are absent here.
 */
public class RequestOptions extends BaseRequestOptions {
    public RequestOptions() {
    }
}
