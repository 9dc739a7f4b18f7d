/*
 * Single-method callback contract that receives an AppearanceFontFragment instance from whoever
 * calls it.
 */
package app.home;

public interface FontFragmentListener {
    void onFontFragment(AppearanceFontFragment appearanceFontFragment);
}
