/*
 * Base for requests whose reply carries a list. getJSONResult sends the request to the subclass
 * URL and keeps the JSON reply. On result 0 it walks the reply's DATA array through iterator() and
 * turns each element into an item with the subclass's getItem. The items collect in mListResult
 * for getResultList, and the raw reply stays available through getJSONObjectResult. iterator()
 * reads the stored reply, so it only returns items after getJSONResult has run.
 */
package com.melrabex.chatroulette.request;

import common.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class IRequestIter<T> extends IRequest implements Iterable<T>{

    protected JSONObject response;
    final protected ArrayList<T> mListResult = new ArrayList<T>();
    protected static final String TAG="IRequestIter";
    public IRequestIter(final boolean addSessionId) {
        super(addSessionId);
    }
    public int getJSONResult() {
        try {
            if (sSessionId == null && mAddSessionId) {
                return JSType.RESULT_ERROR_NOT_CONNECTED;
            }
            // The second argument is true, so these requests are always sent as GET.
            response = request.getJSON(getRequestURL(), true);
            final int result = response.getInt(JSType.RESULT);
            if (result == 0) {
                // A null iterator means DATA was missing or unreadable; an element whose getItem
                // threw comes back null and is skipped, so the list can be shorter than the array.
                final Iterator<T> it=iterator();
                if (it!=null) {
                    while(it.hasNext()){
                        T t = it.next();
                        // mListResult is never cleared here, so a second getJSONResult call
                        // appends to the earlier results.
                        if(t!=null) mListResult.add(t);
                    }
                    return 0;
                }else{
                    Log.e(TAG,"server should return more than 1 result here but 0 is returned!!!!");
                    return JSType.RESULT_CODE_UNKNOWN_ERROR;
                }
            } else {
                return result;
            }
        } catch (Exception ex) {
            Log.e(getClass(), "ERROR in getJSONResult()", ex);
            return JSType.RESULT_CODE_UNKNOWN_ERROR;
        }
    }

    /**
     * The cursor is kept on the request object, not inside the iterator; each call to iterator()
     * sets it back to the start, so the items can be walked again.
     */
    protected int lastIndex;
    protected int currentIndex = -1;
    
    @Override
    public Iterator<T> iterator(){
    	try {
    		// With org.json a missing or non-array key throws rather than returning null, so such
    		// a reply, or a null response, ends in the catch below.
    		final JSONArray array = response.getJSONArray(JSType.DATA);
    		if(array==null) return null;
    		// Example: three elements give lastIndex 2; next() moves currentIndex from -1 to 0, 1,
    		// 2, and hasNext() turns false at 2. An empty array gives lastIndex -1, so nothing is
    		// read.
    		lastIndex = array.length()-1;
    		currentIndex = -1;
            return new Iterator<T>(){
                @Override
                public boolean hasNext() {
                    return currentIndex < lastIndex;
                }
                @Override
                public T next() {
                    try {
                        return getItem(array.getJSONObject(++currentIndex));
                    } catch (Exception ex) {
                        Log.e(TAG, "ERROR in Event.next!!!()", ex);
                        return null; // should not reach here
                    }
                }
				@Override
				public void remove() {
				}
            };
    	} catch (Exception ex) {
    		Log.e(getClass(), "ERROR in iterator()", ex);
    		return null;
        }
    }

    protected abstract T getItem(JSONObject json)throws Exception;
    /**
     * get the result list
     * @return
     */
    public ArrayList<T> getResultList() {
        return mListResult;
    }

    /**
     * get full JSON result
     * @return
     */
    public JSONObject getJSONObjectResult(){
    	return response;
    }
}
