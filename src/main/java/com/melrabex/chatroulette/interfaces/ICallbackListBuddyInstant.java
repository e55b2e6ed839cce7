package com.melrabex.chatroulette.interfaces;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.List;

/**
 * Receives a page of people: a result code (0 for success) and the page, null when there is none.
 */
public interface ICallbackListBuddyInstant {
    /**
     * Check code before reading list; on failure the list may be null.
     */
    void updateList(int code, List<Buddy> list);
}
