package com.melrabex.chatroulette.interfaces;

import com.melrabex.chatroulette.structs.Group;

import java.util.List;

/**
 * Callbacks of a group search, possibly off the UI thread.
 */
public interface ITaskCallbackGroup {

    /**
     * A page of groups; msg is an optional message.
     */
    void updateList(int code, List<Group> list, String msg);

    /**
     * A single result or, with a null group, an error code and the message to show.
     */
    void update(int code, Group group, String msg);
}
