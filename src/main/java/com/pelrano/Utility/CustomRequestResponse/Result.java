/*
 * What a repository publishes through LiveData: the data, or an ErrorMessage telling why it is
 * missing or unchanged. A null error message means the data is a normal, new result.
 */
package com.pelrano.Utility.CustomRequestResponse;

public class Result<T> {

    private T data;

    private ErrorMessage errorMessage;

    public T get() {
        return data;
    }

    public void set(T data) {
        this.data = data;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
