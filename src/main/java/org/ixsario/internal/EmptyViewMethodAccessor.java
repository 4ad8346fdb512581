/*
 * Declares two setters that each take a View to use as the empty view.
 */
package org.ixsario.internal;

import android.view.View;

@SuppressWarnings("all")
public interface EmptyViewMethodAccessor {
  public abstract void setEmptyViewInternal(View emptyView);
  public void setEmptyView(View emptyView);
}
