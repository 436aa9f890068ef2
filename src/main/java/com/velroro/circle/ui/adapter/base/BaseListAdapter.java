/*
 * Declares a list adapter whose subclasses set, append and return their data as untyped objects.
 */
package com.velroro.circle.ui.adapter.base;

import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter
{

    public abstract void setData(Object data);

    public abstract void addData(Object data);

    public abstract Object getData();
}
