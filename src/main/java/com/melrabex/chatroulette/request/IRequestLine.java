/*
 * Base for requests that answer with one JSON object. getJSONResult sends the request as GET or
 * not, following the constructor flag, stores the reply in the public response field, and returns
 * its RESULT code. The timeout variant also switches the shared base URL to the backup on an
 * unknown host and retries once. getMessageId then reads the time stamp from the stored reply.
 */
package com.melrabex.chatroulette.request;

import com.velbetro.sayhi.Config;

import common.utils.Log;

import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * a request that only has 1 line return <br>
 * this class should be extended only
 */
public abstract class IRequestLine extends IRequest {
    private final boolean mIsGet;
    public JSONObject response;
    public IRequestLine(final boolean addSessionId, final boolean isGet) {
        super(addSessionId);
        mIsGet = isGet;
    }
    protected JSONObject getJSON() {
        return request.getJSON(getRequestURL(), mIsGet);
    }
    public int getJSONResult() {
        try {
        	if (mAddSessionId) {
        		if (sSessionId == null) return JSType.RESULT_ERROR_NOT_CONNECTED;
        	}
            response = getJSON();
        	if (response == null) {
        	   return JSType.RESULT_ERROR_NULL_OBJECT;
        	}
        	return response.getInt(JSType.RESULT);
        } catch (Exception ex) {
            Log.e(getClass(), "ERROR in getJSONResult()", ex);
            return JSType.RESULT_CODE_UNKNOWN_ERROR;
        }
    }
    
    /**
     * request with a timeout, switching to the backup url on an unknown host
     */
    public int getJSONResult(final int timeout) {
        try {
            if (mAddSessionId) {
                if (sSessionId == null) {
                    return JSType.RESULT_ERROR_NOT_CONNECTED;
                }
            }
            response = request.getJSON(getRequestURL(), mIsGet, timeout);
            if (response == null) {
               return JSType.RESULT_ERROR_NULL_OBJECT;
            }
            return response.getInt(JSType.RESULT);
        } catch (UnknownHostException unknownE) {
            // auto-respond to unknown host exception
            if (getRequestURL().startsWith(Config.URL)) {
                Config.URL = Config.URL_BACKUP;
                try {
                    response = request.getJSON(getRequestURL(), mIsGet, timeout);
                    if (response == null) {
                       return JSType.RESULT_ERROR_NULL_OBJECT;
                    }
                    return response.getInt(JSType.RESULT);
                } catch (Exception ex2) {
                    Log.e(TAG, ex2);
                }
            }
        } catch (Exception ex) {
            Log.e(getClass(), "ERROR in getJSONResult()", ex);
        }
        // Reached after any other exception, a failed retry, or an unknown host on an address that
        // does not start with Config.URL.
        return JSType.RESULT_CODE_UNKNOWN_ERROR;
    }

    // the message id is the time stamp returned in the response
    public long getMessageId() {
        try {
            // Falls back to 0 when no reply is stored yet or the reply has no time stamp.
            return response.getLong(JSType.TIME_STAMP);
        } catch (Exception ex) {
            Log.e(getClass(), ex);
        }
        return 0;
    }
}
