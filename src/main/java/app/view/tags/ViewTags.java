/*
 * Attaches a ViewOwner to a view under the ownerTagKey tag id. A null view fails the Kotlin null
 * check.
 */
package app.view.tags;

import android.view.View;

import fendelor.apps.navBrowser.R;

import kotlin.jvm.internal.Intrinsics;

public final class ViewTags {
  public static final void setViewOwner(View view, ViewOwner viewOwner) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    view.setTag(R.id.ownerTagKey, viewOwner);
  }
}
