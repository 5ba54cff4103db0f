/*
 * Failure kinds a result reports; chat paging stops on error.
 */
package com.pelrano.Utility.CustomRequestResponse;

public enum ErrorMessage {
    error,
    dataDidNotChange,
    invalidateData
}
