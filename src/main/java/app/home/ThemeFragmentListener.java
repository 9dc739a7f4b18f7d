/*
 * Single-method callback contract that receives an AppearanceFragment instance from whoever calls
 * it.
 */
package app.home;

public interface ThemeFragmentListener {
    void onThemeFragment(AppearanceFragment appearanceFragment);
}
