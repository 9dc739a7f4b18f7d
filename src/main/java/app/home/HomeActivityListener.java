/*
 * Single-method callback contract that receives a HomeActivity instance from whoever calls it.
 */
package app.home;

import com.belmerix.speechify2.screens.home.HomeActivity;

public interface HomeActivityListener {
    void onHomeActivity(HomeActivity homeActivity);
}
