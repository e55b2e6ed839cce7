package com.melrabex.chatroulette.interfaces;

/**
 * Result of a background task: a result code (0 for success) and its data, null on failure.
 * May be called off the UI thread.
 */
public interface UpdateListener {
    /**
     * The type of data depends on the task; post to the UI thread before touching views.
     */
    void onUpdate(int code, Object data);
}
