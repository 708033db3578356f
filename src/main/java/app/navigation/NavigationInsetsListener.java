/*
 * Keeps a NavigationView's top and bottom inset foregrounds matched to where it sits, rechecked on
 * each global layout pass of the tree it is registered on. The top foreground follows whether the
 * view's top edge is at screen y 0. That flag also goes to a MenuPresenter built on the same view,
 * which is refreshed only when the flag changes. The bottom foreground needs the hosting Activity,
 * found by unwrapping the view's context.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.google.android.material.navigation.NavigationView;

import menu.MenuPresenter;

public class NavigationInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final NavigationView navigationView;
  /**
   * Reused on every pass so getLocationOnScreen can fill it without allocating; index 1 holds the
   * y coordinate.
   */
  public final int[] location = new int[2];
  public final MenuPresenter menuPresenter;

  public NavigationInsetsListener(NavigationView navigationView) {
    this.navigationView = navigationView;
    this.menuPresenter = new MenuPresenter(navigationView);
  }

  @Override
  public void onGlobalLayout() {
    navigationView.getLocationOnScreen(location);
    boolean atTop = location[1] == 0;
    if (menuPresenter.behindStatusBar != atTop) {
      menuPresenter.behindStatusBar = atTop;
      menuPresenter.refresh();
    }
    navigationView.setDrawTopInsetForeground(atTop);
    Context context = navigationView.getContext();
    Activity activity = null;
    // Unwraps wrapper contexts until an Activity turns up; a context that is not a ContextWrapper
    // ends the search with no Activity.
    while (true) {
      if (!(context instanceof ContextWrapper)) {
        break;
      }
      if (context instanceof Activity) {
        activity = (Activity) context;
        break;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }

    // The bottom foreground is drawn only when the content view is exactly as tall as the
    // navigation view and the navigation bar color has non-zero alpha.
    if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      boolean isFillerInNavigation =
          activity.findViewById(android.R.id.content).getHeight() == navigationView.getHeight();
      boolean isFillerTransparent =
          Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
      navigationView.setDrawBottomInsetForeground(isFillerInNavigation && isFillerTransparent);
    }
  }
}
