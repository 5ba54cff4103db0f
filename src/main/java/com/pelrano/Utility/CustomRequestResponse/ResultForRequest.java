/*
 * A Result that also carries the request it answers (for example the search text), so an
 * observer can drop answers to requests that are no longer current.
 */
package com.pelrano.Utility.CustomRequestResponse;

public class ResultForRequest<R, T> extends Result<T> {

    private R request;

    public R getRequest() {
        return request;
    }

    public void setRequest(R request) {
        this.request = request;
    }
}
