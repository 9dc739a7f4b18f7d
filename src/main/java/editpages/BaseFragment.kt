package editpages

import androidx.fragment.app.Fragment

/**
 * The edit-pages screen's base. EditPagesFragment injects nothing and takes the scan's view model
 * from the activity's factory, so this is a plain fragment.
 */
abstract class BaseFragment : Fragment()
