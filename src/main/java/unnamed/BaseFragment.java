package unnamed;

import android.app.Fragment;

/**
 * Common base of the pages that MainActivity and StatusFragment show in the fragment container.
 */
public class BaseFragment extends Fragment {
}
