/*
 * Callback that reports a timestamp for the conversation partner given by conversator_id.
 */
package com.pelrano.chat.repository;

interface ReceivedMessageDelegate {
    void updateObserverTimestamp(String conversator_id, long timestamp);
}
