/*
 * Two navigation targets, RegisterActivity and Chat, with no attached behavior.
 */
package com.pelrano;

public enum NavigateTo {
    RegisterActivity,
    Chat
}
