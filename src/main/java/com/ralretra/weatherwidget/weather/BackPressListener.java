/*
 * Lets a parent fragment pass a back press to the topmost child fragment on its child back stack,
 * popping that stack when the child does not handle the press itself.
 */
package com.ralretra.weatherwidget.weather;

import android.support.v4.app.FragmentManager;

import com.ralretra.weatherwidget.fragments.BaseFragment;

public class BackPressListener
    implements OnBackPressListener {
  private BaseFragment parentFragment;



  public BackPressListener(BaseFragment parentFragment) {
    this.parentFragment = parentFragment;
  }

  @Override
  public boolean onBackPressed() {
    if (parentFragment == null) return false;
    int childCount = parentFragment.getChildFragmentManager().getBackStackEntryCount();

    // With one entry or fewer it returns false, so the default back action runs; the fragment at
    // index count minus one must implement OnBackPressListener or the cast throws.
    if (childCount > 1) {
      FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
      // get the listener
      OnBackPressListener backPressListener = (OnBackPressListener) childFragmentManager.getFragments().get(childCount - 1);

      // The child gets first refusal, and true is returned whether the child consumed the press or
      // a pop happened.
      if (!backPressListener.onBackPressed()) {
        // ask the children pop!
        childFragmentManager.popBackStackImmediate();
        childFragmentManager.executePendingTransactions();

      }

      return true;
    }
    return false;

  }
}
