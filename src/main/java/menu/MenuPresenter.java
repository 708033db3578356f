package menu;

import android.content.res.Resources;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

/**
 * Keeps the drawer's menu list clear of the status bar: while the drawer lies behind the status
 * bar the list is padded down by the bar's height, otherwise it starts at the top.
 */
public class MenuPresenter {
  public final NavigationView navigationView;
  public boolean behindStatusBar = false;

  public MenuPresenter(NavigationView navigationView) {
    this.navigationView = navigationView;
  }

  public void refresh() {
    // NavigationView holds its menu list as its first child.
    View menuView = navigationView.getChildAt(0);
    if (menuView == null) {
      return;
    }
    int top = 0;
    if (behindStatusBar) {
      Resources resources = navigationView.getResources();
      int id = resources.getIdentifier("status_bar_height", "dimen", "android");
      if (id > 0) {
        top = resources.getDimensionPixelSize(id);
      }
    }
    menuView.setPadding(menuView.getPaddingLeft(), top, menuView.getPaddingRight(), menuView.getPaddingBottom());
  }
}
