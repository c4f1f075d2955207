package app.view.tags;

import android.view.View;

import runtime.Resources2;

public final class ViewTags {
  /**
   * Stores the owner as a view tag under the shared owner tag key.
   */
  public static final void setViewOwner(View view, ViewOwner viewOwner) {
    Resources2.checkNotNullParameter(view, "<this>");
    view.setTag(CorrectionHelper.ownerTagKey, viewOwner);
  }
}
