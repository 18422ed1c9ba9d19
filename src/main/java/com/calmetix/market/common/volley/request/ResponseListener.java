/*
 * Joins Volley's success and error callbacks so one object receives both.
 */
package com.calmetix.market.common.volley.request;

import com.android.volley.Response;

public interface ResponseListener<T> extends Response.Listener<T> , Response.ErrorListener{
}
